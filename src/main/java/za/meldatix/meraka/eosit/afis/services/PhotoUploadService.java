/*
 * Shows a system notification for each intent this IntentService handles, using the Notification
 * model passed as its serializable "notification" extra; the model gives both the notification id
 * and the builder that is built and posted.
 */
package za.meldatix.meraka.eosit.afis.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;

import za.meldatix.meraka.eosit.afis.models.Notification;

public class PhotoUploadService extends IntentService {

    private Notification mNotification;

    private NotificationManager mNotificationManager;

    public PhotoUploadService(String name) {
        super(name);
    }

    public PhotoUploadService() {
        // The system creates the service through this no-argument constructor; the string names
        // the worker thread.
        super("za.meldatix.meraka.eosit.afis.photo_upload");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mNotification = (Notification) intent.getSerializableExtra("notification");
        issueNotification(mNotification);
    }

    private void issueNotification(Notification notification){
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the notification already shown under that id.
        mNotificationManager.notify(notification.getId(), notification.getBuilder().build());
    }

}
