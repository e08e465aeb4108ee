package za.meldatix.meraka.eosit.afis.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.io.Serializable;

public class Notification implements Serializable {

	Context mContext;
	Intent mIntent;
	NotificationCompat.Builder builder;

	private int mId;
	private int mTitleId;
	private int mTextId;
	private int mIconId;
	private int mDelay = 0;
	/**
	 * -1 sets every bit, which NotificationCompat treats as DEFAULT_ALL, i.e. sound, vibration and
	 * lights.
	 */
	private int defaults = -1;
	
	public Notification(Context context, int id, int titleId, int textId, int iconId, Intent intent) {

		mContext = context;
		mIntent = intent;
		mId = id;
		mTitleId = titleId;
		mTextId = textId;
		mIconId = iconId;
		// The builder is made once here, and getBuilder hands out the same instance, so addAction
		// and later builder changes affect what gets built.
		builder = new NotificationCompat.Builder(mContext)
				.setSmallIcon(mIconId)
				.setContentTitle(context.getString(mTitleId))
				.setContentText(context.getString(mTextId))
				.setDefaults(defaults);
			
		// Creates the PendingIntent; the notification's id as request code keeps each one's extras
        PendingIntent resultPendingIntent = PendingIntent.getActivity (mContext, mId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
		// Sets the pending intent as the content of the notification. When the user clicks the notification in the Notification Drawer, 
		// The intent launches the activity in the app.
        builder.setContentIntent(resultPendingIntent);
	}

	public NotificationCompat.Builder getBuilder() {
		return builder;
	}

	public int getId() {
		return mId;
	}
	
	public void setDelay(int delay) {
		mDelay  = delay;
	}

	public int getDelay() {
		return mDelay;
	}	

	public void addAction(Action action) {
		builder.addAction(action.mIconId, this.mContext.getString(action.mActionStringId), action.mActionIntent);
	}	
	
	
	/**
	 * Being a non-static inner class, an Action needs an enclosing Notification, as in
	 * notification.new Action(...).
	 */
	public class Action {
		private int mIconId;
		private int mActionStringId;
		private PendingIntent mActionIntent;

		public Action(int actionIconId, int actionStringId, PendingIntent actionIntent) {
			mIconId=actionIconId;
			mActionStringId = actionStringId;
			mActionIntent = actionIntent;
		}
	}	

}
