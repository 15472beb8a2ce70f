/*
 * Runs the startup sequence: an app version check, a logon that downloads configuration, then
 * either a blocking dialog or navigation onward. Each resume starts a version request on a
 * BackgroundProcessor whose listener is this activity. Success or a 404 launches LogonTask, which
 * logs on with credentials from string resources and fetches configuration and data versions. Its
 * result decides between an update dialog, privacy or terms change dialogs, the full agreement
 * dialog, or the welcome video or home screen. The "TetraPrefs" preferences hold the agreement
 * flag and the last accepted privacy and agreement numbers, and mBP is shared by both phases so
 * onDestroy can stop whichever one is current.
 */
package com.quatavel.app.loading;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.home.CardHomeAct;
import com.quatavel.app.signin.PrivacyPolicyActivity;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.FcmMessagingService;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.comms.RestResponse;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.config.ConfigSystem;
import com.velrerix.wfm.common.dialog.AppVersionDialog;
import com.velrerix.wfm.common.entity.ClientXml;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.ClientXmlParser;
import com.velrerix.wfm.common.progress.BackgroundProcessor;
import com.velrerix.wfm.common.util.LocalizationHelper;
import com.varunjohn1990.iosdialogs4android.IOSDialog;
import com.varunjohn1990.iosdialogs4android.IOSDialogButton;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class LoadingAct extends AppCompatActivity implements
		BackgroundProcessor.BackgroundProcessorListener, UserAgreementDialog.LicenseDialogListener, AppVersionDialog.AppVersionDialogListener {

	/**
	 * Preference key read from PREFS; when it is true the welcome video is skipped even if the
	 * configuration enables it.
	 */
	private static final String WELCOME_VIDEO_WATCHED = "FindeeWelcomeVideoWatched";
	/**
	 * Action id given to the version-check processor; the listener callbacks receive it as action
	 * but do not branch on it.
	 */
	private static final int APP_VERSION_CHECK = 1;
	private static final String TAG = "LoadingAct";

	/**
	 * Preferences file and keys for the agreement state; a stored number of 0 means no number was
	 * ever recorded, which turns off the change dialogs.
	 */
	private static final String PREFS = "TetraPrefs";
	private static final String USER_AGREEMENT = "UserAgreement";
	private static final String PRIVACY_NUMBER = "privacy_number";
	private static final String USER_AGREEMENT_NUMBER = "user_agreement_number";

	private Context mContext;
	private AlertDialog mAlertDialog;
	private UserAgreementDialog mUserAgreementDialog;

	/**
	 * Holds the version-check processor first and is then replaced by LogonTask's processor, so
	 * onDestroy and onPostExecute act on the latest one.
	 */
	private BackgroundProcessor mBP;
	boolean mStopped = false;
	
	private LogonTask mLogonTask;
	/**
	 * File name requested by LoadClientXmlTask through RestClient.getClientXml.
	 */
	private static final String CLIENT_XML = "findee.xml";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application context is used for requests, strings and preferences, while dialogs are
		// built on the activity itself, because an AlertDialog needs an activity window.
		mContext = getApplicationContext();

		// Set the activity's content view
		setContentView(R.layout.loading_act);

		// Show the build number
		String buildVersionText = mContext.getString(R.string.copyright_info, "2.20(1023)");
		((TextView)findViewById(R.id.vBuildText)).setText(buildVersionText);

		//Need to Set selected Host
		QuataVelApp.setHostConnection(mContext);
	}

	/**
	 * Starts the chain: the appVersion request result comes back in BackgroundProcessorOK or
	 * BackgroundProcessorError. The change dialogs and the client XML notice call this again, so
	 * the whole sequence reruns from the start.
	 */
	private void appVersionCheck() 
	{
		mBP = new BackgroundProcessor(mContext, LoadingAct.this, APP_VERSION_CHECK);
		int request = RequestManager.appVersion(mContext);
		mBP.start(request);

	}
	
	private void loadingDialogCheck() 
	{
		new LoadClientXmlTask().execute();
	}

	@Override
	public void BackgroundProcessorOK(int action, String output, String sourceName) 
	{
		// The version output is ignored here; any success moves straight on to logon, and the
		// update decision is made later from ConfigSystem.
		new LogonTask().execute(mContext.getString(R.string.ts_logon_id), mContext.getString(R.string.ts_logon_password));
	}

	@Override
	public void BackgroundProcessorError(int action, int code, String reason) 
	{
		// A 401 tagged SESSION_AUTH returns without a dialog and without starting a logon, so
		// nothing more happens until the next call to appVersionCheck.
		if (code == 401 &&
				reason.equals(RestResponse.FailureReasonEnum.SESSION_AUTH.name())) {
			LogF.d(TAG, "Ignoring invalid session. This operation will be retried.");
			return;
		} else if (code == 404) {
			LogF.d(TAG, "No app version found.");
			new LogonTask().execute(mContext.getString(R.string.ts_logon_id), mContext.getString(R.string.ts_logon_password));
		} else {
			// Any other error is fatal: the dialog cannot be cancelled, and its OK clears the
			// session and finishes the activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_loading_failed_title);
			builder.setCancelable(false);

				// Show error on failure
			String message = mContext.getResources().getString(R.string.dialog_loading_failed_body, code, reason);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.btn_ok, (dialog, which) -> {
					// Disconnect from the Host
				RestClient.getInstance(mContext);
				RestClient.clearSession();
					// Exit the app
				finish();
			});

			mAlertDialog = builder.create();
			// isDestroyed only exists from API 17, so older devices fall back to isFinishing;
			// showing a dialog on a dead activity would fail for lack of a window.
			if (Build.VERSION.SDK_INT >= 17) {
				if (isDestroyed()) {
					return;
				}
			}
			else {
				if (isFinishing()) {
					return;
				}
			}
			mAlertDialog.show();
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		mStopped = false;
		
		// Runs on every resume, including the return from PrivacyPolicyActivity, so the checks are
		// repeated each time the screen comes back.
		appVersionCheck();
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		mStopped = true;
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// Stops whichever processor mBP currently holds and cancels the logon task if one is set.
		if (mBP != null) {
			mBP.stop();
		}
		if (mLogonTask != null) {
			mLogonTask.cancel(true);
		}
	}
	
	/**
	 * Logs on and downloads configuration off the UI thread, then decides on the UI thread where
	 * the user goes next.
	 */
	class LogonTask extends AsyncTask<String, Void, Boolean> 
	{
		private RestClient mRestClient;
		private boolean mConfigDataDownloaded = false;

		@Override
		protected void onPreExecute() 
		{
			mRestClient = RestClient.getInstance(mContext);
		}
		
		// returns true if the configuration and data versions were downloaded
		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the logon id and params[1] the password; they are set on the shared
			// client before the requests are queued.
			mRestClient.setUserAndPassword(params[0], params[1]);
			int[] requests = new int[2];
			requests[0] = RequestManager.getConfig(mContext);
			requests[1] = RequestManager.getDataVersions(mContext);
			// No listener is passed, and the status is read straight after start on this
			// background thread. Assigning mBP here replaces the version-check processor.
			mBP = new BackgroundProcessor(mContext, 0);
			mBP.start(requests);
			
			if (mBP.getStatus() == BackgroundProcessor.ProcessorStateEnum.FINISHED_OK) {
				LogF.d(TAG, "Downloaded configuration and system data successfully");
				mConfigDataDownloaded = true;
				return true;
			} else {
				LogF.e(TAG, "Failed to download configuration or system data. Code: " + mBP.getFailureCode() + " Reason: " + mBP.getFailureReason());
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			// Guards against a task whose background step never assigned mBP.
			if (mBP == null) {
				LogF.w(TAG, "Logon Failed. Most likely a bug in the LogonTask or arguments passed to it.");
				return;
			}
			// Checks run in a fixed order: app update, then privacy change, then agreement change,
			// then the agreement flag. Each dialog returns early, so only the first matching
			// condition is shown.
			if (mBP.getStatus() == BackgroundProcessor.ProcessorStateEnum.FINISHED_OK) {

				SharedPreferences preferences = getSharedPreferences(PREFS, MODE_PRIVATE);
				boolean userAgreed = preferences.getBoolean(USER_AGREEMENT, false);
				int savedPrivacyNumber = preferences.getInt(PRIVACY_NUMBER, 0);
				int savedUserAgreementNumber = preferences.getInt(USER_AGREEMENT_NUMBER, 0);

				ConfigSystem configSystem = ConfigManager.getInstance().getConfigSystem(BaseApp.getAppContext());

				// The installed build number is fixed at 1023, so a configured version of 1024
				// shows the update dialog, while 1023 or lower lets the flow continue.
				boolean isNewAppVersionAvailable = (1023 < configSystem.getNewAndroidVersion());
				if (isNewAppVersionAvailable) {
					appUpdateDialog(configSystem.getNewAndroidVersion());
					return;
				}

				// A saved number of 0 skips this dialog, so users who never agreed see the full
				// agreement instead. Example: saved 3 and configured 4 shows the dialog; saved 4
				// does not.
				boolean isPrivacyPolicyChanged = (savedPrivacyNumber < configSystem.getPrivacyPolicyChanged());
				if (savedPrivacyNumber != 0 && isPrivacyPolicyChanged) {
					openPrivacyChangeDialog();
					return;
				}

				boolean isUserAgreementChanged = (savedUserAgreementNumber < configSystem.getUserAgreementChanged());
				if (savedUserAgreementNumber != 0 && isUserAgreementChanged) {
					openAgreementChangeDialog();
					return;
				}

				if (userAgreed) {
					Intent intent;

//					Here The Firebase Token Registration Is Going On:
					FcmMessagingService.registerInBackground(mContext);
					if (mConfigDataDownloaded) {
						LogF.d(TAG, "Loading complete!");
					} else {
						LogF.d(TAG, "Loading complete but data was not fully downloaded.");
					}
					SharedPreferences prefs = getSharedPreferences(PREFS, 0);
					boolean isWelcomeVideoWatched = prefs.getBoolean(WELCOME_VIDEO_WATCHED, false);
					boolean isWelcomeVideoEnabled = false;
					ConfigManager configManager = QuataVelApp.getConfigManager();
					// If there is no manager or ConfigSystem, the welcome video stays disabled and
					// the user goes to CardHomeAct.
					if (configManager != null && configManager.getConfigSystem(mContext) != null) {
						isWelcomeVideoEnabled = configManager.getConfigSystem(mContext).getEnableWelcomeVideos();
					}
					// Both targets get ShowActiveOrder=true and CLEAR_TOP, and finish() then
					// removes the loading screen from the back stack.
					if (!isWelcomeVideoWatched && isWelcomeVideoEnabled) {
						intent = new Intent(LoadingAct.this, WelcomeVideoAct.class);
						intent.putExtra("ShowActiveOrder", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						intent = new Intent(LoadingAct.this, CardHomeAct.class);
						intent.putExtra("ShowActiveOrder", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					finish();
				} else {
					// The agreement fragment is only shown while the activity is alive; otherwise
					// the step is logged and dropped.
					if (isDestroyed() || isFinishing()) {
						LogF.w(TAG, "Original activity is destroyed. Cannot show agreement dialog.");
						return;
					}

					// Once created, the field is never cleared here, so later passes through this
					// branch only log and never show a second copy.
					if (mUserAgreementDialog == null) {
						mUserAgreementDialog = new UserAgreementDialog();
						mUserAgreementDialog.setCancelable(false);
						mUserAgreementDialog.show(getSupportFragmentManager(), "UserAgreementDialogFrag");
					} else {
						LogF.w(TAG, "Agreement already being shown");
					}

				}

			} else if (mBP.getStatus() == BackgroundProcessor.ProcessorStateEnum.STOPPED) {
				// Processor was stopped; nothing to report
				return;
			} else {
				// Something was wrong with the host or the user typed incorrect credentials
				String message;
				
				// A 401 gets the invalid-credentials text; any other code gets a localized message
				// for the failure reason, and the result is then wrapped with the code in the
				// failure body.
				if (mBP.getFailureCode() == 401)
					message = getResources().getString(R.string.logon_invalid_credentials);
				else {
					String errorMessage = LocalizationHelper.getRestResponseMessage(mContext, mBP.getFailureReason());
					message = getResources().getString(R.string.logon_failed_reason, errorMessage);
				}
				
				// mAlertDialog may already hold a dialog from the version check or the client XML
				// notice; in either case this failure dialog is not shown.
				if (mAlertDialog != null) {
					LogF.d(TAG, "Already showing alert dialog");
					return;
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(LoadingAct.this);
				builder.setTitle(R.string.dialog_loading_failed_title);
				builder.setCancelable(false);
				message = mContext.getResources().getString(R.string.dialog_loading_failed_body, mBP.getFailureCode(), message);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Leaving the app clears the session and the queued requests so
								// that nothing from this logon carries over.
								dialog.dismiss();
								
								// Disconnect from the Host
								RestClient.getInstance(mContext);
								RestClient.clearSession();
								
								// Clear any queued requests
								RequestManager.deleteAllRequests(mContext);
								
								// Exit the application by finishing the main activity
								LogF.i(TAG, "Exiting");
								LoadingAct.this.finish();
							}
						}
						);
				
				mAlertDialog = builder.create();
				if (Build.VERSION.SDK_INT >= 17) {
					if (isDestroyed()) {
						return;
					}
				}
				else {
					if (isFinishing()) {
						return;
					}
				}
				mAlertDialog.show();
			}
		}
		
		@Override
		protected void onCancelled(Boolean result) 
		{
			LogF.d(TAG, "LogonTask: onCancelled");
		}
	}
	
	/**
	 * Fetches the client XML and, if it asks for one, shows a loading notice before the version
	 * check. Every other outcome (null response, non-200, parse failure, flag off) falls through
	 * to appVersionCheck at the end.
	 */
	private class LoadClientXmlTask extends AsyncTask<Void, Void, RestResponse>
	{
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected RestResponse doInBackground(Void... params) {
			return RestClient.getInstance(mContext).getClientXml(CLIENT_XML);
		}
		
		@Override
		protected void onPostExecute(RestResponse result) {
			RestResponse rr = result;
			
			if (rr != null) {
				LogF.d(TAG, "Download logon.xml result: " + rr.getHttpCode());
				if (rr.getHttpCode() == HttpURLConnection.HTTP_OK) {
					ClientXml clientXml = ClientXmlParser.parse(rr.getData());
					if (clientXml == null) {
						LogF.w(TAG, "Failed to parse response");
					}
					else {
						if (clientXml.getShowLoadingDialog()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(LoadingAct.this);
							if (clientXml.getLoadingDialogTitle() != null) {
								builder.setTitle(clientXml.getLoadingDialogTitle());
							}
							// The notice can be cancelled, and a back-press dismissal has no
							// listener, so only OK moves on to appVersionCheck.
							builder.setCancelable(true);
							builder.setMessage(clientXml.getLoadingDialogBody());
							
							if (clientXml.getLoadingDialogStyle() != null) {
								// "INFO" and any unknown style get the info icon, "WARNING" gets
								// the warning icon, and a null style leaves the dialog without an
								// icon.
								switch (clientXml.getLoadingDialogStyle()) {
								case "INFO":
									builder.setIcon(R.drawable.ic_action_info_holo_light);
									break;
								case "WARNING":
									builder.setIcon(R.drawable.ic_action_warning_yellow_light);
									break;
								default:
									builder.setIcon(R.drawable.ic_action_info_holo_light);
									break;
								}
							}
							
							builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											appVersionCheck();
											return;
										}
									}
									);
							
							mAlertDialog = builder.create();
							// If the activity is gone, the method returns without calling
							// appVersionCheck, so the chain stops here.
							if (Build.VERSION.SDK_INT >= 17) {
								if (isDestroyed()) {
									return;
								}
							}
							else {
								if (isFinishing()) {
									return;
								}
							}
							mAlertDialog.show();
							
							return;
						}
					}
				}
				else {
					LogF.e(TAG, "Failure code: " + rr.getHttpCode() + ", Failure reason: " + rr.getFailureReason());
				}
			}

			appVersionCheck();
		}
	}

	private void checkUserAgreement() {
	}

	@Override
	public void onLicenseAgree(boolean agree) {
		if (agree) {
			ConfigManager configManager = ConfigManager.getInstance();
			ConfigSystem configSystem = configManager.getConfigSystem(BaseApp.getAppContext());

			// storing agreement status
			SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
			editor.putBoolean(USER_AGREEMENT, true);
			editor.putInt(PRIVACY_NUMBER, configSystem.getPrivacyPolicyChanged());
			editor.putInt(USER_AGREEMENT_NUMBER, configSystem.getUserAgreementChanged());
			// commit writes synchronously, so the values are saved before navigation starts.
			editor.commit();

			Intent intent;

			//					Here The Firebase Token Registration Is Going On:
			FcmMessagingService.registerInBackground(mContext);

			SharedPreferences prefs = getSharedPreferences(PREFS, 0);
			boolean isWelcomeVideoWatched = prefs.getBoolean(WELCOME_VIDEO_WATCHED, false);
			boolean isWelcomeVideoEnabled = false;
			ConfigManager configManager1 = QuataVelApp.getConfigManager();
			if (configManager1 != null && configManager1.getConfigSystem(mContext) != null) {
				isWelcomeVideoEnabled = configManager1.getConfigSystem(mContext).getEnableWelcomeVideos();
			}
			if (!isWelcomeVideoWatched && isWelcomeVideoEnabled) {
				intent = new Intent(LoadingAct.this, WelcomeVideoAct.class);
				intent.putExtra("ShowActiveOrder", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				intent = new Intent(LoadingAct.this, CardHomeAct.class);
				intent.putExtra("ShowActiveOrder", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		finish();
	}

	private void openAgreementChangeDialog() {

		// Button id 1 is Ok and id 2 opens the full agreement; the listener branches on these ids.
		List<IOSDialogButton> iosDialogButtonList = new ArrayList<>();
		iosDialogButtonList.add(new IOSDialogButton(1, "Ok", true, 1));
		iosDialogButtonList.add(new IOSDialogButton(2, "Read Terms Of Use"));

		new IOSDialog.Builder(LoadingAct.this)
				.title("v-Medico")
				.message("We have changes the terms of use")
				.multiOptions(true)
				.multiOptionsListeners((dialog, button) -> {
					dialog.dismiss();
					ConfigManager configManager = ConfigManager.getInstance();
					ConfigSystem configSystem = configManager.getConfigSystem(BaseApp.getAppContext());

					// storing agreement status
					SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
					// The new number is stored for either button, so this dialog does not come
					// back on the next pass.
					editor.putInt(USER_AGREEMENT_NUMBER, configSystem.getUserAgreementChanged());
					editor.commit();
					// Only button 2 opens the full agreement dialog. Its agree handler then stores
					// the values and navigates. With Ok, the listener stores the number and re-runs
					// the checks.
					if (button.getId() == 2) {
						mUserAgreementDialog = new UserAgreementDialog();
						mUserAgreementDialog.setCancelable(false);
						mUserAgreementDialog.show(getSupportFragmentManager(), "UserAgreementDialogFrag");
					} else {
						appVersionCheck();
					}

				})
				.iosDialogButtonList(iosDialogButtonList)
				.build()
				.show();
	}

	/**
	 * The privacy number is stored before branching. Button 2 opens PrivacyPolicyActivity without
	 * continuing here, and coming back resumes this activity, where onResume restarts the checks
	 * without showing the dialog again.
	 */
	private void openPrivacyChangeDialog() {
		List<IOSDialogButton> iosDialogButtonList = new ArrayList<>();
		iosDialogButtonList.add(new IOSDialogButton(1, "Ok", true, 1));
		iosDialogButtonList.add(new IOSDialogButton(2, "Read Privacy Policy"));

		new IOSDialog.Builder(LoadingAct.this)
				.title("v-Medico")
				.message("We have changes the privacy policy")
				.multiOptions(true)
				.multiOptionsListeners((dialog, button) -> {
					dialog.dismiss();

					ConfigManager configManager = ConfigManager.getInstance();
					ConfigSystem configSystem = configManager.getConfigSystem(BaseApp.getAppContext());

					// storing privacy policy status
					SharedPreferences.Editor editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit();
					editor.putInt(PRIVACY_NUMBER, configSystem.getPrivacyPolicyChanged());
					editor.commit();
					if (button.getId() == 2) {
						Intent intent = new Intent(LoadingAct.this, PrivacyPolicyActivity.class);
						startActivity(intent);
					} else {
						appVersionCheck();
					}
				})
				.iosDialogButtonList(iosDialogButtonList)
				.build()
				.show();
	}

	/**
	 * Both buttons call onUpgrade, so the user cannot get past the update dialog and stay in the
	 * app.
	 */
	private void appUpdateDialog(int newVersion) {
		List<IOSDialogButton> iosDialogButtonList = new ArrayList<>();
		iosDialogButtonList.add(new IOSDialogButton(1, "Ok", true, 1));
		iosDialogButtonList.add(new IOSDialogButton(2, "Update v-Medico"));

		new IOSDialog.Builder(LoadingAct.this)
				.title("New Version")
				.message("v-Medico version 1." + newVersion + "(" + newVersion + ")" + " is available on Google Play Store")
				.multiOptions(true)
				.multiOptionsListeners((dialog, button) -> {
					dialog.dismiss();
					onUpgrade();
				})
				.iosDialogButtonList(iosDialogButtonList)
				.build()
				.show();
	}

	@Override
	public void onUpgrade() 
	{
        final String appPackageName = "com.velrerix.medico.app";
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + appPackageName));
        if (marketIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(marketIntent);
        } else {
        	marketIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
            startActivity(marketIntent);
        }
        finish();
	}

	@Override
	public void onCancel() 
	{
		new LogonTask().execute(mContext.getString(R.string.ts_logon_id), mContext.getString(R.string.ts_logon_password));
	}

}
