package za.meldatix.meraka.eosit.afis.application;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import za.meldatix.meraka.eosit.afis.R;
import za.meldatix.meraka.eosit.afis.utilities.GAnalyticsHelper;

/**
 * Application entry point that sets up analytics before any activity starts.
 */
public class AFISApplication extends Application {

	/**
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		GAnalyticsHelper.setUp(this);
	}

	/**
	 * ACRA settings: in DIALOG mode a toast appears at crash time. A dialog then asks the user to
	 * send the report by mail, with an optional comment field.
	 */
	@ReportsCrashes( // Note: See docs for config options
	formKey = "",
			mailTo = "crash-reports@mailhost.example", mode = ReportingInteractionMode.DIALOG,

			resToastText = R.string.crash_toast_text, // optional, displayed as
														// soon as the crash
														// occurs

			resDialogText = R.string.crash_dialog_text, resDialogCommentPrompt =

			R.string.crash_dialog_comment_prompt, // optional. when defined, adds a
													// user text field input with
													// this text resource as a
													// label

			resDialogTitle = R.string.crash_dialog_title, // optional. default
															// is your
															// application name

			resDialogOkToast = R.string.crash_dialog_ok_toast
	// optional. displays a Toast message when the user accepts to send a report.
	)
	public static class AppCrashReporting extends AFISApplication {
		

	      @Override
	      public void onCreate() {
	          super.onCreate();

	          // The following line triggers the initialization of ACRA
	          ACRA.init(this);
	      }
	  }

}
