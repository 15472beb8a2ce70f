package com.velrerix.wfm.common.comms;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.logging.LogF;
import java.io.UnsupportedEncodingException;
import java.security.cert.Certificate;
import java.util.Locale;
import java.util.regex.Pattern;

public class RestClient {
	private static final String TAG = "RestClient";
	private static final String PREFS = "RestClientPrefs";
	private static final String NON_SSL_COOKIE = "JSESSIONID";
	/**
	 * Anchored and followed by "=", so the plain cookie never matches the SSL one: "JSESSIONID=ab"
	 * matches, "JSESSIONIDSSO=ab" does not.
	 */
	private static final String NON_SSL_PATTERN = "^"+NON_SSL_COOKIE+"=.*";
	private static final String SSL_COOKIE = NON_SSL_COOKIE + "SSO";
	private static final String SSL_PATTERN = "^"+SSL_COOKIE+"=.*";
	private static final String HOST_KEY = "Host";
	private static final String BASE_URL = "%s://%s/";
	private static final String REGIONS_URL = "%s://%s:%d/Data/resources/regions";
	private static final String REGION_URL = "%s://%s:%d/Data/resources/regions/region/%s";
	private static final String AREAS_URL = "%s://%s:%d/Data/resources/areas";
	private static final String USERS_URL = "%s://%s:%d/Data/resources/users";
	private static final String USERS_QUERY_URL = "%s://%s:%d/Data/resources/users?inactive=%s";
	private static final String USER_URL = "%s://%s:%d/Data/resources/users/%s";
	/**
	 * These reuse USER_URL, so they take the same four values and only add a fixed suffix.
	 */
	private static final String USER_PASSWORD_URL = USER_URL + "/password";
	private static final String USER_PASSWORD_RESET_URL = USER_URL + "/password/reset";
	private static final String USER_UNLOCK_URL = USER_URL + "/unlock";
	private static final String APP_VERSION_URL = "%s://%s:%d/Ops/resources/version/%s?Platform=Android";
	private static final String PRIORITIES_URL = "%s://%s:%d/Data/resources/priorities?inactive=true";
	private static final String PRIORITY_URL = "%s://%s:%d/Data/resources/priorities/%s";
	private static final String SKILLS_URL = "%s://%s:%d/Data/resources/skills?inactive=true";
	private static final String SKILL_URL = "%s://%s:%d/Data/resources/skills/%s?queryByNumber=true";
	private static final String CONFIG_URL = "%s://%s:%d/Data/resources/config/%s/%s";
	private static final String COST_URL = "%s://%s:%d/Data/resources/costs/%s";
	private static final String COST_CREATE_URL = "%s://%s:%d/Data/resources/costs";
	private static final String PAYMENT_URL = "%s://%s:%d/Ops/resources/payment/%s";
	private static final String PAYMENT_STATE_URL = "%s://%s:%d/Ops/resources/payment/%s/state";
	private static final String WORK_ACTIVITY_URL = "%s://%s:%d/Ops/resources/activity/%s";
	private static final String PUBLIC_WORK_ACTIVITY_URL = "%s://%s:%d/Ops/resources/public/activity/%s";
	private static final String WORK_ACTIVITY_CREATE_URL = "%s://%s:%d/Ops/resources/activity";
	private static final String PUBLIC_WORK_ACTIVITY_CREATE_URL = "%s://%s:%d/Ops/resources/public/activity";
	private static final String WORK_ACTIVITY_STATE_URL = "%s://%s:%d/Ops/resources/activity/%s/state";
	private static final String PUBLIC_WORK_ACTIVITY_STATE_URL = "%s://%s:%d/Ops/resources/public/activity/%s/state";
	private static final String WORK_ACTIVITY_ACCEPT_URL = "%s://%s:%d/Ops/resources/activity/%s/accept";
	private static final String ATTACHMENTS_DOWNLOAD_URL = "%s://%s:%d/attachments/%s/%s";
	private static final String ATTACHMENTS_UPLOAD_URL = "%s://%s:%d/Files/resources/attachments";
	private static final String WORK_ACTIVITY_PAYMENT_STATE_URL = "%s://%s:%d/Ops/resources/payment/%s/state";
	private static final String WORK_ACTIVITY_CODES_URL = "%s://%s:%d/Data/resources/workactivitycodes";
	private static final String WORK_ACTIVITY_CODE_URL = "%s://%s:%d/Data/resources/workactivitycodes/%s";
	private static final String WORK_ACTIVITY_CODE_NEXT_NUM_URL = "%s://%s:%d/Data/resources/workactivitycodes/nextnum";
	private static final String WORK_ACTIVITY_NEXT_NUM_URL = "%s://%s:%d/Ops/resources/activity/nextnum";
	private static final String WORK_ACTIONS_URL = "%s://%s:%d/Data/resources/workactions";
	private static final String WORK_ACTION_URL = "%s://%s:%d/Data/resources/workactions/%s";
	private static final String CUSTOMERS_URL = "%s://%s:%d/Data/resources/customers";
	private static final String CUSTOMER_UPDATE_URL = "%s://%s:%d/Data/resources/customers/%s";
	private static final String CUSTOMER_SUMMARY_URL = "%s://%s:%d/Ops/resources/summary/customers";
	private static final String CUSTOMER_SUMMARY_DELTA_URL = "%s://%s:%d/Ops/resources/summary/customers?since=%s";
	private static final String BUSINESSES_URL = "%s://%s:%d/Data/resources/businesses";
	private static final String BUSINESS_URL = "%s://%s:%d/Data/resources/businesses/%s";
	private static final String BUSINESS_NEXT_NUM_URL = "%s://%s:%d/Data/resources/businesses/nextnum";
	private static final String WORK_ORDER_URL = "%s://%s:%d/Ops/resources/order/%s";
	private static final String WORK_ORDER_STATE_URL = "%s://%s:%d/Ops/resources/order/%s/state";
	private static final String WORK_ORDER_NEXT_NUM_URL = "%s://%s:%d/Ops/resources/order/nextnum";
	private static final String WORK_ORDER_CREATE_URL = "%s://%s:%d/Ops/resources/order";
	private static final String WORK_ORDER_CODES_URL = "%s://%s:%d/Data/resources/workordercodes";
	private static final String WORK_ORDER_CODE_URL = "%s://%s:%d/Data/resources/workordercodes/%s";
	private static final String WORK_ORDER_CODE_NEXT_NUM_URL = "%s://%s:%d/Data/resources/workordercodes/nextnum";
	private static final String WORK_ORDER_SUMMARY_URL = "%s://%s:%d/Ops/resources/summary/orders";
	private static final String WORK_TEMPLATE_URL = "%s://%s:%d/Ops/resources/template/%s";
	private static final String WORK_TEMPLATE_CREATE_URL = "%s://%s:%d/Ops/resources/template";
	private static final String WORK_TEMPLATE_SUMMARY_URL = "%s://%s:%d/Ops/resources/summary/templates";
	private static final String WORK_ACTIVITY_SUMMARY_URL = "%s://%s:%d/Ops/resources/summary/activities";
	private static final String WORK_LIST_URL = "%s://%s:%d/Ops/resources/worklist/%s";
	private static final String WORK_LIST_CREATE_URL = "%s://%s:%d/Ops/resources/worklist";
	private static final String WORK_LIST_SUMMARY_URL = "%s://%s:%d/Ops/resources/worklist";
	private static final String WORK_STEP_URL = "%s://%s:%d/Ops/resources/step/%s";
	private static final String WORK_STEP_CREATE_URL = "%s://%s:%d/Ops/resources/step/%s";
	private static final String WORK_STEP_STATE_URL = "%s://%s:%d/Ops/resources/step/%s/state";
	private static final String ALERT_URL = "%s://%s:%d/Ops/resources/alert/%s";
	private static final String ALERT_SUMMARY_URL = "%s://%s:%d/Ops/resources/summary/alerts";
	private static final String ALERT_ACK_URL = "%s://%s:%d/Ops/resources/alert/acknowledge";
	private static final String TRIP_URL = "%s://%s:%d/Ops/resources/trip/%s";
	private static final String TRIP_CREATE_URL = "%s://%s:%d/Ops/resources/trip";
	private static final String APP_REGISTER_URL = "%s://%s:%d/Ops/resources/user/%s/register";
	private static final String USER_LOGON_URL = "%s://%s:%d/Ops/resources/user/%s/logon";
	private static final String USER_FORCE_SIGNOFF_URL = "%s://%s:%d/Ops/resources/user/%s/forceoff";
	private static final String USER_LOGOFF_URL = "%s://%s:%d/Ops/resources/user/%s/logoff";
	private static final String USER_STATE_URL = "%s://%s:%d/Ops/resources/user/%s/state";
	private static final String USER_POSITION_URL = "%s://%s:%d/Ops/resources/user/%s/position";
	private static final String USER_ACTIVITIES_URL = "%s://%s:%d/Ops/resources/user/%s/activities";
	private static final String USER_ORDERS_URL = "%s://%s:%d/Ops/resources/user/%s/orders";
	private static final String USER_BUSINESSES_URL = "%s://%s:%d/Ops/resources/user/%s/businesses";
	private static final String USER_PRIVILEGES_URL = "%s://%s:%d/Ops/resources/user/%s/privileges";
	private static final String USER_CREDITS_URL = "%s://%s:%d/Ops/resources/user/%s/credits";
	public static final String ZOOM_MEETING_CREATE_URL = "%s://%s:%d/Ops/resources/zoommeeting";
	public static final String ZOOM_MEETING_URL = "%s://%s:%d/Ops/resources/zoommeeting/%s";
	private static final String REMINDER_URL = "%s://%s:%d/Ops/resources/reminder/%s";
	private static final String REMINDERS_SUMMARY_URL = "%s://%s:%d/Ops/resources/reminder";
	private static final String REMINDER_CREATE_URL = "%s://%s:%d/Ops/resources/reminder";
	private static final String CREW_SUMMARY_URL = "%s://%s:%d/Ops/resources/summary/crews";
	private static final String PUBLIC_ACCOUNT_URL = "%s://%s:%d/Ops/resources/public/account";
	private static final String PUBLIC_CUSTOMER_URL = "%s://%s:%d/Ops/resources/public/customer/%s";
	private static final String PUBLIC_CUSTOMER_INVITES_URL = "%s://%s:%d/Ops/resources/public/customer/%s/invites";
	private static final String PUBLIC_CUSTOMER_ACTIVITIES_URL = "%s://%s:%d/Ops/resources/public/customer/%s/activities";
	private static final String PUBLIC_CUSTOMER_CREATE_URL = "%s://%s:%d/Ops/resources/public/customer";
	private static final String PUBLIC_PICKITEMS_URL = "%s://%s:%d/Data/resources/picklists/%s/items?apply_promotions=true";
	private static final String PUBLIC_CHECK_STOCK_URL = "%s://%s:%d/Ops/resources/public/checkstock";
	private static final String PUBLIC_SUGGEST_CREWS_URL = "%s://%s:%d/Ops/resources/public/suggest/crews";
	private static final String PUBLIC_SUGGEST_TAXI_URL = "%s://%s:%d/Ops/resources/public/suggest/taxi";
	private static final String PUBLIC_COST_COMPUTE_URL = "%s://%s:%d/Ops/resources/public/cost/compute";
	private static final String PUBLIC_INVITES_URL = "%s://%s:%d/Ops/resources/public/invites/%s";
	private static final String PUBLIC_INVITE_INFO_URL = "%s://%s:%d/Ops/resources/public/inviteinfo";
	private static final String PUBLIC_CREATE_INVITE_URL = "%s://%s:%d/Ops/resources/public/invites";
	private static final String PUBLIC_CLAIM_INVITE_URL = "%s://%s:%d/Ops/resources/public/invites/%s/claim";
	private static final String PUBLIC_CREW_URL = "%s://%s:%d/Ops/resources/public/crews/%s";
	/**
	 * The last value is appended straight after "crews" with no separator, so it must bring its
	 * own leading "/" or "?". The same holds for the statistics templates ending in
	 * "businesses%s".
	 */
	private static final String PUBLIC_CREW_RADIUS_URL = "%s://%s:%d/Ops/resources/public/crews%s";
	private static final String PUBLIC_PAYMENT_UPDATE_STATE = "%s://%s:%d/Ops/resources/public/payment/%s/state";
	private static final String PUBLIC_WORK_ACTIVITY_NEXT_NUM_URL = "%s://%s:%d/Ops/resources/public/activity/nextnum";
	private static final String PUBLIC_FEEDBACK_CREATE_URL = "%s://%s:%d/Ops/resources/public/feedback";
	private static final String PUBLIC_FEEDBACK_URL = "%s://%s:%d/Ops/resources/public/feedback/%s";
	private static final String PICKLISTS_URL = "%s://%s:%d/Data/resources/picklists";
	private static final String PICKLIST_URL = "%s://%s:%d/Data/resources/picklists/%s";
	private static final String PICKITEMS_URL = "%s://%s:%d/Data/resources/picklists/%s/items";
	private static final String PICKITEM_URL = "%s://%s:%d/Data/resources/picklists/%s/items/%s";
	private static final String PROMOTIONS_URL = "%s://%s:%d/Data/resources/promotions";
	private static final String PROMOTION_NAME_URL = "%s://%s:%d/Data/resources/promotions/name/%s";
	private static final String PROMOTION_NUM_URL = "%s://%s:%d/Data/resources/promotions/number/%s";
	private static final String REGION_COMMISSIONS_URL = "%s://%s:%d/Data/resources/regions/commissions";
	private static final String REGION_COMMISSION_ACTIVIT_CODE_URL = "%s://%s:%d/Data/resources/regions/commission/activitycode/%s";
	private static final String REGION_COMMISSION_CREATE_URL = "%s://%s:%d/Data/resources/regions/commission";
	private static final String REGION_COMMISSION_URL = "%s://%s:%d/Data/resources/regions/commission/%s";
	private static final String STATISTICS_USER_URL = "%s://%s:%d/Ops/resources/statistics/user/%s";
	private static final String STATISTICS_PERIOD_USER_URL = "%s://%s:%d/Ops/resources/statistics/period/user/%s";
	private static final String STATISTICS_USERS_BUSINESSES_URL = "%s://%s:%d/Ops/resources/statistics/period/businesses%s";
	private static final String STATISTICS_PERIOD_BUSINESSES_URL = "%s://%s:%d/Ops/resources/statistics/period/businesses%s";
	private static final String STATISTICS_PERIOD_BUSINESS_URL = "%s://%s:%d/Ops/resources/statistics/period/business/%s";
	private static final String STATISTICS_USERS_BUSINESS_URL = "%s://%s:%d/Ops/resources/statistics/users/business/%s";
	private static final String STATISTICS_FTE_USER_URL = "%s://%s:%d/Ops/resources/statistics/fte/user/%s";
	private static final String STATISTICS_FTE_BUSINESS_URL = "%s://%s:%d/Ops/resources/statistics/fte/business/%s";
	private static final String STATISTICS_FTE_BUSINESSES_URL = "%s://%s:%d/Ops/resources/statistics/fte/businesses%s";
	private static final String APPOINTMENT_WINDOWS_URL = "%s://%s:%d/Data/resources/appointmentwindows";
	private static final String DATA_VERSIONS_URL = "%s://%s:%d/Data/resources/versions";
	private static final String STRIPE_BASE_URL = "https://api.stripe.com/v1/";
	private static final String GOOGLE_DISTANCE_MATRIX_URL = "https://maps.googleapis.com/maps/api/distancematrix/xml?origins=%s&destinations=%s&departure_time=%d&traffic_model=pessimistic&language=%s&key=%s";
	private static final String HTTP = "http";
	private static final String HTTPS = "https";
	private static final int HTTP_TIMEOUT_SECS = 20;
	private static final int MAX_LOG_SIZE = 2000;
	private static final int MAX_MSG_SIZE = 3000000;
	private static final int BUF_SIZE = 10000;
	private static char[] mMsgBuffer;
	private static String mHost = "localhost";
	private static int mPort = 443;
	private static String mUserID;
	private static String mBasicAuthentication;
	private static String mSessionToken;
	private static String mSSLSessionToken;
	private static RestClient mInstance;
	private static SharedPreferences mSettings;
	private static Pattern mSessionPattern;
	private static Pattern mSSLSessionPattern;
	private static Certificate mCertificate;
	private static int mPublicPort = 80;
	private static final Pattern mPatternNoBackendServer = Pattern.compile("No backend server available");
	private static final Pattern mPatternAuthChallenge = Pattern.compile("No authentication challenges");
	private static final Pattern mPatternHostNotVerified = Pattern.compile("Hostname .* was not verified");
	/**
	 * mPublicPort is read once, when the class is initialised, because it is not a constant; later
	 * changes to mPublicPort do not reach this template or the one below. It works only because
	 * mPublicPort is declared above, so it already holds 80.
	 */
	private static final String LOGON_XML_URL = "https://%s:" + mPublicPort + "/public/logon.xml";
	private static final String CLIENT_XML_URL = "https://%s:" + mPublicPort + "/public/%s";

	/** The RestClient singleton so that authentication (session) is maintained. */
	public static synchronized RestClient getInstance(Context context) {
		// The Context from the first call picks the preferences file. Later Context arguments are
		// ignored until clearSession drops the instance.
		if (mInstance == null) {
			mInstance = new RestClient(context);
		}
		return mInstance;
	}

	private RestClient(Context ctx) {
		// Keep HTTP connections alive between requests.
		System.setProperty("http.keepAlive", "true");
		// 3,000,000 chars at 2 bytes each is about 6 MB, held for the life of the instance.
		mMsgBuffer = new char[MAX_MSG_SIZE];
		mSessionPattern = Pattern.compile(NON_SSL_PATTERN);
		mSSLSessionPattern = Pattern.compile(SSL_PATTERN);
		mSettings = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// If no host has been saved, the host name from the app resources is used.
		mHost = mSettings.getString(HOST_KEY, ctx.getString(R.string.host_name));
		mBasicAuthentication = mSettings.getString("BasicAuthentication", null);
		String temp = mSettings.getString("UserID", null);
		if (temp != null) {
			// The stored ID is Base64 of its bytes; see saveSession. It is trimmed here and in
			// resumeSession.
			byte[] blob = Base64.decode(temp.getBytes(), Base64.NO_WRAP);
			try {
				mUserID = new String(blob, "UTF-8");
				mUserID = mUserID.trim();
			} catch (UnsupportedEncodingException e) {
				LogF.e(TAG, "RestClient", e);
			}
		}
		// Runs even when no ID was stored, so BaseApp's user is cleared to null in that case.
		BaseApp.setUserID(mUserID);
		LogF.d(TAG, "RestClient initialized. Host ["+mHost+"], Port ["+mPort+"]");
	}

	public boolean isDevelopmentHost(){
		// The match ignores case, so "Host.Example" and "host.example" are treated as the same
		// development host.
		if(mHost == null){
			return false;
		}

		Context ctx = BaseApp.getAppContext();
		if(mHost.equalsIgnoreCase(ctx.getString(R.string.ts_home_host_name))){
			return true;
		}
		return false;
	}

	/** Get the server host.
	 * @return The host IP address or name.
	 */
	public String getHost() {
		return mHost;
	}

	/** Set and persist the host for the server.
	 * @param host The host IP address or name.
	 */
	public void setHost(String host) {
		mHost = host;
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(HOST_KEY, mHost);
		// commit writes synchronously and blocks the caller until the preferences are on disk.
		editor.commit();
	}

	public static void setCertificate(Certificate certificate) {
		mCertificate = certificate;
	}

	/** Validate password for current user.
	 * Because we use basic authentication on every request, setting a new password
	 * has to involve validating and then resending the new password. This method
	 * validates the supplied password.
	 * @param password
	 * @return True if password matches, false otherwise.
	 */
	public boolean validatePassword(String password) {
		if (password != null && !password.isEmpty()) {
			// This must build the header exactly as setUserAndPassword does, or a correct password
			// will not match.
			byte[] blob = (mUserID + ":" + password).getBytes();
			String credentials = "Basic " + Base64.encodeToString(blob, Base64.NO_WRAP);
			if (mBasicAuthentication == null) return false;
			// Compares with the in-memory header only. Unlike getBasicAuthentication, it does not
			// reload from the preferences when the header is null.
			return mBasicAuthentication.trim().equals(credentials.trim());
		} else {
			return false;
		}
	}

	/** Set user ID and password.
	 * Set the Base 64 encoded string to include in the authentication header when logging on.
	 * For "Basic" authentication, the credentials is "UserID:password" Base 64 encoded,
	 * preceded by "Basic ".
	 * @param userID
	 * @param password
	 */
	public void setUserAndPassword(String userID, String password) {
		// Null for either value drops both the user and the header.
		if (userID == null || password == null ) {
			mBasicAuthentication = null;
			mUserID = null;
			return;
		}
		// An empty value leaves the previous user and header in place; it is only logged.
		if (userID.isEmpty() || password.isEmpty()) {
			LogF.e(TAG, "UserID or password is empty. Not putting in authentication header.");
			return;
		}
		mUserID = userID;
		String credentials = userID + ":" + password;
		byte[] blob = credentials.getBytes();
		// Example: "abc" and "pw" give "abc:pw", then "Basic YWJjOnB3". This is kept in memory
		// only; saveSession persists it.
		mBasicAuthentication = "Basic " + Base64.encodeToString(blob, Base64.NO_WRAP);
	}

	/** Get the new session token.
	 * @return The session token.
	 */
	public String getSessionToken() {
		return mSessionToken;
	}

	/** Save the session token and include it in future requests.
	 * @param token The session token.
	 */
	public void setSessionToken(String token) {
		mSessionToken = token;
	}

	/** Get the new SSL session token.
	 * @return The SSL session token.
	 */
	public String getSSLSessionToken() {
		return mSSLSessionToken;
	}

	/** Save the SSL session token and include it in future requests.
	 * @param token
	 */
	public void setSSLSessionToken(String token) {
		mSSLSessionToken = token;
	}

	/** Get the mobile app user's logon ID.
	 * @return
	 */
	public String getUserID() {
		return mUserID;
	}

	public String getBasicAuthentication() {
		// Lazily restores the header from the preferences. After clearSession the key is gone, so
		// it stays null.
		if(mBasicAuthentication == null){
			mBasicAuthentication = mSettings.getString("BasicAuthentication", null);
		}
		return mBasicAuthentication;
	}

	/** Try to re-create a session from last successful logon. Once we have been logged
	 * in once, those credentials are stored and used for future sessions.
	 * @return True if a session for this user along with a password was
	 * created, false otherwise.
	 */
	public boolean resumeSession() {
		// This only checks that host, user and credentials were all stored. It sets BaseApp's user
		// but not mUserID or mBasicAuthentication; those come from the constructor or
		// getBasicAuthentication.
		String host = mSettings.getString("Host", null);
		String basicAuthentication = mSettings.getString("BasicAuthentication", null);
		String temp = mSettings.getString("UserID", null);
		String userID = null;
		if (temp != null) {
			byte[] blob = Base64.decode(temp.getBytes(), Base64.NO_WRAP);
			try {
				userID = new String(blob, "UTF-8");
				userID = userID.trim();
				LogF.d(TAG, "resumeSession UserID [" + userID + "]");
			} catch (UnsupportedEncodingException e) {
				LogF.e(TAG, "resumeSession", e);
				// An undecodable stored ID is treated as no session.
				return false;
			}
		}
		if (host == null || userID == null || basicAuthentication == null) {
			return false;
		}
		BaseApp.setUserID(userID);
		return true;
	}

	/** Save session credentials for later resuming.
	 * This does not imply staying logged-on.
	 */
	public void saveSession() {
		SharedPreferences.Editor editor = mSettings.edit();
		// Putting null removes the key, so saving after a logout or failed logon erases the stored
		// credentials rather than keeping older ones.
		editor.putString("BasicAuthentication", mBasicAuthentication);
		if (mUserID != null) {
			// The bytes use the platform default charset, while the readers decode as UTF-8. These
			// agree on Android, where the default is UTF-8.
			byte[] blob = mUserID.getBytes();
			String temp = Base64.encodeToString(blob, Base64.NO_WRAP);
			editor.putString("UserID", temp);
		} else {
			// A null value removes the stored ID.
			editor.putString("UserID", null);
		}
		editor.putString(HOST_KEY, mHost);
		editor.commit();
		BaseApp.setUserID(mUserID);
	}

	/** Clear the session.
	 * Forget the session token and the user credentials, both in memory and in the
	 * stored preferences, and drop the singleton instance.
	 */
	public static void clearSession() {
		// Only the plain session token and the credentials are cleared. The SSL session token and
		// the host stay, both in memory and in the preferences.
		mSessionToken = null;
		mUserID = null;
		mBasicAuthentication = null;
		BaseApp.setUserID(mUserID);
		BaseApp.setRegionNum(null);
		// mSettings is set only in the constructor, so getInstance must have run at least once
		// before this is called.
		SharedPreferences.Editor editor = mSettings.edit();
		editor.remove("BasicAuthentication");
		editor.remove("UserID");
		editor.commit();
		// The next getInstance runs the constructor again. It rereads the preferences, which no
		// longer hold credentials, and allocates a new message buffer.
		mInstance = null;
	}

	public String getBaseUrl() {
		// The host is null only if it was set to null, for example via setHost(null). Callers must
		// handle a null URL.
		if (mHost == null) {
			LogF.w(TAG, "getBaseUrl: No host set yet!");
			return null;
		}
		// The base URL carries no port, so the scheme's default port applies instead of mPort.
		return String.format(Locale.US, BASE_URL, HTTPS, mHost);
	}

	public String getBasePublicUrl() {
		if (mHost == null) {
			LogF.w(TAG, "getBasePublicUrl: No host set yet!");
			return null;
		}
		return String.format(Locale.US, BASE_URL, HTTP, mHost);
	}

}
