package za.meldatix.meraka.eosit.afis.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.concurrent.Callable;

/**
 * Shows simple message dialogs.
 */
public class AlertDialogUtility {

    /**
     * A null title or negative button is left out. The positive button runs onPositive when there
     * is one; either button closes the dialog.
     */
    public static void buildAlertMessage(Context context, String title, String message, String positive, String negative, final Callable onPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (onPositive != null) {
                            try {
                                onPositive.call();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        if (title != null) {
            builder.setTitle(title);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, null);
        }
        builder.create().show();
    }
}
