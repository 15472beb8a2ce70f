/*
 * Wraps every call the app makes to its back-end REST server, plus one map distance lookup. Each
 * public method formats an endpoint from mHost and mPort and hands the method, content type, URL
 * and optional XML body to one of three request paths: doRequest or doPublicRequest through
 * doRequestWithToken, doRequestAdmin, or doUpload. Those paths add the session cookie, Basic and
 * Firebase JWT headers, send the request, read the body through readResponse, and fold status
 * codes and exceptions into a RestResponse. Session state lives in static fields shared by the
 * single instance: credentials, cookie tokens captured from 200 responses by setSessionToken, and
 * the host, partly mirrored in SharedPreferences. getInstance must run before clearSession or any
 * request, because it loads the preferences and allocates the read buffer.
 */
package com.velrerix.wfm.common.comms;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.messages.AppRegisterMessage;
import com.velrerix.wfm.common.comms.messages.LogonMessage;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.ConfigModeEnum;
import com.velrerix.wfm.common.entity.ConfigStateEnum;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.UriHelper;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import timber.log.Timber;

/**
 * The constructor is private, so getInstance is the only way to obtain an instance. All mutable
 * state is static, so a new instance created after clearSession still sees the fields clearSession
 * leaves alone, such as mSSLSessionToken, mHost and mCertificate.
 */
public class RestClient {
	private static final String TAG = "RestClient";
	private static final String PREFS = "RestClientPrefs";
	private static final String NON_SSL_COOKIE = "JSESSIONID";
	/**
	 * Both patterns are anchored with ^ and require = right after the cookie name. A cookie
	 * starting JSESSIONIDSSO= therefore does not match this pattern, and one starting JSESSIONID=
	 * does not match SSL_PATTERN, so each Set-Cookie value updates at most one token.
	 */
	private static final String NON_SSL_PATTERN = "^"+NON_SSL_COOKIE+"=.*";
	private static final String SSL_COOKIE = NON_SSL_COOKIE + "SSO";
	private static final String SSL_PATTERN = "^"+SSL_COOKIE+"=.*";
	/**
	 * Preference key for the host. resumeSession reads the same key by its literal text "Host", so
	 * the two must stay equal.
	 */
	private static final String HOST_KEY = "Host";
	/**
	 * Takes only a scheme and a host, with no port. getBaseUrl fills it with https and
	 * getBasePublicUrl with http.
	 */
	private static final String BASE_URL = "%s://%s/";
	/**
	 * The templates below take the scheme, host and port in that order, then any path values. For
	 * example, scheme https, host h, port 443 and number 5 give h:443 followed by the region path
	 * ending in 5.
	 */
	private static final String REGIONS_URL = "%s://%s:%d/Data/resources/regions";
	private static final String REGION_URL = "%s://%s:%d/Data/resources/regions/region/%s";
	private static final String AREAS_URL = "%s://%s:%d/Data/resources/areas";
	private static final String USERS_URL = "%s://%s:%d/Data/resources/users";
	private static final String USERS_QUERY_URL = "%s://%s:%d/Data/resources/users?inactive=%s";
	private static final String USER_URL = "%s://%s:%d/Data/resources/users/%s";
	/**
	 * Built by concatenation when the class loads. These three carry USER_URL's four placeholders
	 * plus a fixed suffix, so a user ID of ann gives the users/ann path followed by /password,
	 * /password/reset or /unlock.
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
	 * There is no slash before the last %s, so the inserted value must bring its own separator,
	 * such as a leading / or ?. The statistics templates ending in businesses%s follow the same
	 * rule.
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
	/**
	 * Takes origins, destinations, an integer departure time, the language and a key, in that
	 * order. Values are inserted exactly as given, so the caller must make them URL-safe.
	 */
	private static final String GOOGLE_DISTANCE_MATRIX_URL = "https://maps.googleapis.com/maps/api/distancematrix/xml?origins=%s&destinations=%s&departure_time=%d&traffic_model=pessimistic&language=%s&key=%s";
	private static final String HTTP = "http";
	private static final String HTTPS = "https";
	/**
	 * 20 seconds. The request helpers pass 20000 ms, either as literals or through
	 * CONNECTION_TIMEOUT and READ_TIMEOUT, which equals 20 * 1000.
	 */
	private static final int HTTP_TIMEOUT_SECS = 20;
	private static final int MAX_LOG_SIZE = 2000;
	/**
	 * 3,000,000 chars, about 6,000,000 bytes as a Java char array at 2 bytes per char.
	 * readResponse uses the same number as its hard cap on the length of one response.
	 */
	private static final int MAX_MSG_SIZE = 3000000;
	/**
	 * readResponse reads in chunks of this many chars (10000), so filling the whole buffer takes
	 * at least 300 reads.
	 */
	private static final int BUF_SIZE = 10000;
	/**
	 * Shared by every response. readResponse is static synchronized, so only one thread fills it
	 * at a time, and it returns a copy, which leaves the array free for the next read.
	 */
	private static char[] mMsgBuffer;
	/**
	 * This value is used only until the constructor replaces it with the stored host or the
	 * host_name resource; setHost can change it later.
	 */
	private static String mHost = "localhost";
	/**
	 * No method here assigns this field, so every endpoint is built with port 443, and the request
	 * helpers then strip the :443 text back out of the URL before connecting.
	 */
	private static int mPort = 443;
	/**
	 * Plain user ID held in memory; it is stored Base64 encoded under the UserID preference. While
	 * it is null, doRequest refuses with NO_SESSION unless the caller passes the public flag.
	 */
	private static String mUserID;
	/**
	 * The complete Authorization header value, "Basic " plus Base64 of userID:password, rather
	 * than the raw password.
	 */
	private static String mBasicAuthentication;
	/**
	 * Values of the JSESSIONID and JSESSIONIDSSO cookies captured from 200 responses. Both go out
	 * together in one COOKIE header whenever mSessionToken is non-null, and a 401 or an
	 * authentication-challenge error clears both.
	 */
	private static String mSessionToken;
	private static String mSSLSessionToken;
	private static RestClient mInstance;
	/**
	 * Assigned only by the constructor. The static clearSession method dereferences it, so
	 * getInstance must have run at least once before clearSession is called.
	 */
	private static SharedPreferences mSettings;
	/**
	 * Compiled by the constructor from NON_SSL_PATTERN and SSL_PATTERN, then used by
	 * setSessionToken to recognise the two session cookies.
	 */
	private static Pattern mSessionPattern;
	private static Pattern mSSLSessionPattern;
	/**
	 * Set through setCertificate and held statically, so the value outlives clearSession and any
	 * later instance.
	 */
	private static Certificate mCertificate;
	private static int mPublicPort = 443;
	/**
	 * Each pattern is matched with find(), so its phrase may appear anywhere in the text.
	 * mPatternNoBackendServer is tested against unparseable error bodies; the other two are tested
	 * against IOException messages that have no cause.
	 */
	private static final Pattern mPatternNoBackendServer = Pattern.compile("No backend server available");
	private static final Pattern mPatternAuthChallenge = Pattern.compile("No authentication challenges");
	private static final Pattern mPatternHostNotVerified = Pattern.compile("Hostname .* was not verified");
	/**
	 * mPublicPort is read once, when the class is initialised, because it is not a constant; later
	 * changes to mPublicPort do not reach this template or the one below. It works only because
	 * mPublicPort is declared above, so it already holds 443.
	 */
	private static final String LOGON_XML_URL = "https://%s:" + mPublicPort + "/public/logon.xml";
	/**
	 * The first %s takes mHost and the second takes the file name that getClientXml receives.
	 */
	private static final String CLIENT_XML_URL = "https://%s:" + mPublicPort + "/public/%s";

	/** The RestClient singleton so that authentication (session) is maintained. */
	public static synchronized RestClient getInstance(Context context) {
		// The method is synchronized on the class, so two threads calling at once still build only
		// one instance. The Context is used only when the instance is first created; later calls
		// ignore it.
		if (mInstance == null) {
			mInstance = new RestClient(context);
		}
		return mInstance;
	}

	/**
	 * Runs once per instance and loads the host and credentials from the RestClientPrefs store, so
	 * a restart picks up the last saved user without any call to resumeSession.
	 */
	private RestClient(Context ctx) {
		// Keep HTTP connections alive between requests.
		System.setProperty("http.keepAlive", "true");
		// Allocated again on each construction, including after clearSession; the new
		// 3,000,000-char array replaces any earlier one.
		mMsgBuffer = new char[MAX_MSG_SIZE];
		mSessionPattern = Pattern.compile(NON_SSL_PATTERN);
		mSSLSessionPattern = Pattern.compile(SSL_PATTERN);
		mSettings = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Falls back to the host_name string resource when no host was ever saved or the saved key
		// was removed.
		mHost = mSettings.getString(HOST_KEY, ctx.getString(R.string.host_name));
		// Loads the stored header value exactly as saved; it was already encoded when
		// setUserAndPassword built it.
		mBasicAuthentication = mSettings.getString("BasicAuthentication", null);
		String temp = mSettings.getString("UserID", null);
		if (temp != null) {
			// The ID is stored Base64 encoded by saveSession; decoding and trimming restore the
			// text, so a stored YW5u becomes ann.
			byte[] blob = Base64.decode(temp.getBytes(), Base64.NO_WRAP);
			try {
				mUserID = new String(blob, "UTF-8");
				mUserID = mUserID.trim();
			} catch (UnsupportedEncodingException e) {
				LogF.e(TAG, "RestClient", e);
			}
		}
		// Publishes the loaded ID, which may be null, to BaseApp so the rest of the app sees the
		// same user as this client.
		BaseApp.setUserID(mUserID);
		LogF.d(TAG, "RestClient initialized. Host ["+mHost+"], Port ["+mPort+"]");
	}

	/**
	 * Compares mHost with the ts_home_host_name resource, ignoring case. A null host returns false
	 * without reading the application Context.
	 */
	public boolean isDevelopmentHost(){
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
		// commit writes synchronously before returning, so the new host survives even if the
		// process ends right after. Only the host changes here; any held session tokens stay set
		// and go out with the next request to the new host.
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(HOST_KEY, mHost);
		editor.commit();
	}

	/**
	 * Static, so it can be called before getInstance; it only stores the value.
	 */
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
		// Rebuilds the header the same way setUserAndPassword does and compares the two strings.
		// For example, user ann with password pw gives Basic YW5uOnB3, which must equal the stored
		// value once both are trimmed. A null or empty password, or no stored header, returns
		// false.
		if (password != null && !password.isEmpty()) {
			// getBytes uses the platform default charset, which is UTF-8 on Android, matching
			// setUserAndPassword so the same input always encodes to the same text.
			byte[] blob = (mUserID + ":" + password).getBytes();
			String credentials = "Basic " + Base64.encodeToString(blob, Base64.NO_WRAP);
			if (mBasicAuthentication == null) return false;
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
		// A null in either argument clears both the user and the header, as a logout would. An
		// empty string instead only logs the problem and leaves the previous user and header in
		// place.
		if (userID == null || password == null ) {
			mBasicAuthentication = null;
			mUserID = null;
			return;
		}
		if (userID.isEmpty() || password.isEmpty()) {
			LogF.e(TAG, "UserID or password is empty. Not putting in authentication header.");
			return;
		}
		mUserID = userID;
		String credentials = userID + ":" + password;
		byte[] blob = credentials.getBytes();
		// NO_WRAP keeps the Base64 output on one line, since a line break inside a header value
		// would corrupt the header. Nothing is persisted until saveSession runs.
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
		// Replaces whatever setSessionToken(Map) last captured; the next request sends this value
		// in the COOKIE header.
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
		if(mBasicAuthentication == null){
			// Falls back to the stored value when memory holds none and caches it. A header
			// cleared by setUserAndPassword(null, ...) therefore comes back here while the saved
			// copy still exists; only clearSession removes that copy.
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
		// Reads straight from preferences and, on success, only publishes the user ID to BaseApp.
		// It does not set mHost, mUserID or mBasicAuthentication; the constructor already loaded
		// those from the same keys.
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
				return false;
			}
		}
		// All three saved values must exist. A saved host without credentials, which is what
		// clearSession leaves behind, returns false.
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
		// Writes the in-memory header, the Base64-encoded user ID and the host in one commit. A
		// null header or user ID is stored as null, which SharedPreferences treats as removing
		// that key.
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString("BasicAuthentication", mBasicAuthentication);
		if (mUserID != null) {
			byte[] blob = mUserID.getBytes();
			// Encoded the same way the constructor and resumeSession decode it, so ann is stored
			// as YW5u.
			String temp = Base64.encodeToString(blob, Base64.NO_WRAP);
			editor.putString("UserID", temp);
		} else {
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
		// Only the plain session token, the user ID and the header are dropped here.
		// mSSLSessionToken and the stored host are left as they are.
		mSessionToken = null;
		mUserID = null;
		mBasicAuthentication = null;
		BaseApp.setUserID(mUserID);
		// Also resets the region number that BaseApp holds, so no region outlives the user.
		BaseApp.setRegionNum(null);
		SharedPreferences.Editor editor = mSettings.edit();
		editor.remove("BasicAuthentication");
		editor.remove("UserID");
		editor.commit();
		// Dropping the instance makes the next getInstance run the constructor again and reload
		// from preferences. The credentials were removed above, so the new instance starts with no
		// user.
		mInstance = null;
	}

	public String getBaseUrl() {
		// mHost is null only after setHost(null); the constructor always fills it. Otherwise the
		// result is the scheme, ://, the host and a trailing slash, with no port.
		if (mHost == null) {
			LogF.w(TAG, "getBaseUrl: No host set yet!");
			return null;
		}
		return String.format(Locale.US, BASE_URL, HTTPS, mHost);
	}

	public String getBasePublicUrl() {
		if (mHost == null) {
			LogF.w(TAG, "getBasePublicUrl: No host set yet!");
			return null;
		}
		// Same shape as getBaseUrl but with the http scheme.
		return String.format(Locale.US, BASE_URL, HTTP, mHost);
	}


	/**
	 * Each constant's name() is passed straight to setRequestMethod, so every constant must spell
	 * an HTTP verb exactly.
	 */
	private enum HttpMethodEnum {
		GET, PUT, POST, DELETE
	}

	/**
	 * Chooses the Content-Type header value; the helpers set that header only when a body is sent.
	 */
	private enum ContentTypeEnum {
		XML, JSON
	}

	public RestResponse appVersion() {
		URL url;
		try {
			// With mPort at 443, this first yields the host followed by :443, which doRequest
			// strips before connecting. The path ends with the app type's enum name and a fixed
			// Android platform query.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/version/%s?Platform=Android",
					"https", mHost, mPort, BaseApp.getAppTypeEnum().name()));
		} catch (MalformedURLException e) {
			// When the java.net.URL constructor rejects the text, the method returns a response
			// carrying only the URL failure reason and no HTTP code, and sends nothing. Most
			// endpoints below handle this case the same way.
			LogF.e("RestClient", "appVersion: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	// corresponds to RestServer Public/logon.xml get
	public RestResponse getLogonXml() {
		URL url;
		try {
			// Uses LOGON_XML_URL, whose port was fixed when the class loaded. doPublicRequest
			// skips the user check, so this works before anyone signs in, and it opens the
			// connection without the HTTPS cast.
			url = new URL(String.format(Locale.US, LOGON_XML_URL, mHost));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getLogonXml: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doPublicRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	// corresponds to RestServer Public/<client-xml> get
	public RestResponse getClientXml(String clientXml) {
		URL url;
		try {
			// Unlike getLogonXml, this goes through doRequest, so mUserID must be set. clientXml
			// is inserted after the public segment without encoding.
			url = new URL(String.format(Locale.US, CLIENT_XML_URL, mHost, clientXml));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getClientXml: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	// Data/Users _/<user-id> get - retrieve information about a user
	public RestResponse getUser(String userID) {
		URL url;
		try {
			// userID is inserted without encoding, unlike getBusiness, which passes its ID through
			// UriHelper.getEncoded, so callers must pass path-safe IDs here.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/users/%s",
					"https", mHost, mPort, userID));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getUser: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	// Data/Users post - create a new user
	public RestResponse createUser(String xml) {
		URL url;
		try {
			// POST of the caller's XML. A null xml sends neither a body nor a Content-Type header.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/users",
					"https", mHost, mPort));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "createUser: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, xml);
	}

	// Data/Users _/<user-id> put - update user information
	public RestResponse updateUser(String userID, String xml) {
		URL url;
		try {
			// PUT of the XML to the same path getUser reads, with the ID again inserted as given.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/users/%s",
					"https", mHost, mPort, userID));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "updateUser: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, xml);
	}

	// Data/Users _/<user-id> delete - delete user
	public RestResponse deleteUser(String userId) {
		URL url;
		try {
			// DELETE with no body; the target is the argument, not the signed-in mUserID.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/users/%s",
					"https", mHost, mPort, userId));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "deleteUser: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null);
	}

	// Ops/User _/<user-id> _/logon put - logon user
	public RestResponse userLogon() {
		URL url;
		String xml;
		try {
			// The path uses the signed-in mUserID, not an argument. With no user, the path
			// contains the text null, but doRequest returns NO_SESSION before connecting.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/user/%s/logon",
					"https", mHost, mPort, mUserID));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "userLogon: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		try {
			// The body comes from LogonMessage, built from the user, app type and device ID. If
			// building it fails, the method returns null rather than a RestResponse, so callers
			// must check for null.
			xml = LogonMessage.logon(mUserID, BaseApp.getAppTypeEnum(), BaseApp.getDeviceID());
		} catch (ParserConfigurationException | TransformerException e) {
			LogF.e("RestClient", "Failed to build Logon message", e);
			return null;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, xml);
	}

	// Ops/User _/<user-id> _/logoff put - logoff user
	public RestResponse userLogoff() {
		URL url;
		String xml;
		try {
			// Mirrors userLogon: same user path, with the logoff resource.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/user/%s/logoff",
					"https", mHost, mPort, mUserID));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "userLogoff: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		try {
			// Built by LogonMessage.logoff from the same three values; a build failure again
			// returns null.
			xml = LogonMessage.logoff(mUserID, BaseApp.getAppTypeEnum(), BaseApp.getDeviceID());
		} catch (ParserConfigurationException | TransformerException e) {
			LogF.e("RestClient", "Failed to build Logoff message", e);
			return null;
		}
		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, xml);
	}

	// Ops/User _/<user-id> _/forceoff put - force user off device
	public RestResponse forceSignOff(String userId) {
		URL url;
		try {
			// The target user is the argument, so one user can act on another user's device
			// session.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/user/%s/forceoff",
					"https", mHost, mPort, userId));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "forceSignOff: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		// An empty but non-null body still makes doRequest set the XML Content-Type and enable
		// output, then write zero characters. A null body would send neither.
		String xml = "";

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, xml);
	}

	// Data/Users _/<user-id> _/password put - user changing their password
	public RestResponse userChangePassword(String oldNewPassword) {
		URL url;
		try {
			// oldNewPassword is sent as the body exactly as given. The held Basic header is not
			// changed here, so after a success the caller must call setUserAndPassword and
			// saveSession, or later requests keep sending the old password.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/users/%s/password",
					"https", mHost, mPort, mUserID));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "userChangePassword: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, oldNewPassword);
	}

	// Data/Users _/<user-id> _/unlock put - unlock user account
	public RestResponse userUnlockAccount(String userId) {
		URL url;
		try {
			// PUT with no body, so no Content-Type is set and output stays off. The target user
			// comes from the argument, not mUserID.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/users/%s/unlock",
					"https", mHost, mPort, userId));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "userUnlockAccount: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, null);
	}

	// Data/Users _/<user-id> _/password/reset put - reset user password
	public RestResponse userResetPassword(String userId) {
		URL url;
		try {
			// Same shape as userUnlockAccount: a bodiless PUT to the reset sub-resource of the
			// given user.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/users/%s/password/reset",
					"https", mHost, mPort, userId));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "userResetPassword: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, null);
	}

	// Ops/User _/<user-id> _/register put - register mobile client
	public RestResponse appRegister(String registrationID) {
		URL url;
		String xml;
		try {
			// Registers under the signed-in user's path; the message is built from the app type,
			// version, device ID and the registrationID argument.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/user/%s/register",
					"https", mHost, mPort, mUserID));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "appRegister: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		try {
			// A build failure returns null instead of a response, as in userLogon.
			xml = AppRegisterMessage.register(BaseApp.getAppTypeEnum(), BaseApp.getVersion(),
					BaseApp.getDeviceID(), registrationID);
		} catch (ParserConfigurationException | TransformerException e) {
			LogF.e("RestClient", "Failed to build AppRegister message", e);
			return null;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, xml);
	}

	// Ops/User _/<user-id> _/register put - unregister mobile client
	public RestResponse appUnregister() {
		URL url;
		String xml;
		try {
			// Same path and verb as appRegister; only the message differs.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/user/%s/register",
					"https", mHost, mPort, mUserID));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "appUnregister: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		try {
			// The unregister message is built from the app type alone; a build failure returns
			// null.
			xml = AppRegisterMessage.unregister(BaseApp.getAppTypeEnum());
		} catch (ParserConfigurationException | TransformerException e) {
			LogF.e("RestClient", "Failed to build AppUnregister message", e);
			return null;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, xml);
	}

	// Ops/User _/<user-id> _/privileges get - returns a list of privileges associated with a user
	public RestResponse getUserPrivileges() {
		URL url;
		try {
			// GET under mUserID; no user means NO_SESSION and no request.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/user/%s/privileges",
					"https", mHost, mPort, mUserID));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getUserPrivileges: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	// Ops/User _/<user-id> _/businesses get - returns a list of businesses associated with a user
	public RestResponse getUserBusinesses() {
		URL url;
		try {
			// GET of the businesses listed under mUserID.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/user/%s/businesses",
					"https", mHost, mPort, mUserID));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getUserBusinesses: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	// Ops/User _/<user-id> _/credits get - returns a list of credits associated with a user
	public RestResponse getUserCredits() {
		URL url;
		try {
			// The URL text is built first in a local, then parsed, but the result equals the
			// inline form used elsewhere.
			String urlString = String.format(Locale.US, "%s://%s:%d/Ops/resources/user/%s/credits",
					"https", mHost, mPort, mUserID);
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getUserCredits: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	// Ops/User _/<user-id> _/state put - update user state
	public RestResponse updateUserState(String stateMessage) {
		URL url;
		try {
			// stateMessage is sent as the PUT body exactly as given, under mUserID's path.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/user/%s/state",
					"https", mHost, mPort, mUserID));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "updateUserState: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, stateMessage);
	}

	// Ops/User _/<user-id> _/position put - update user position
	public RestResponse updateUserPosition(String posMessage) {
		URL url;
		try {
			// posMessage is sent as the PUT body exactly as given; like the other user-scoped
			// calls, a missing user stops it with NO_SESSION.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/user/%s/position",
					"https", mHost, mPort, mUserID));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "updateUserPosition: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, posMessage);
	}

	public RestResponse getAppointmentWindows() {
		URL url;
		try {
			// Plain GET with no path values or query.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/appointmentwindows",
					"https", mHost, mPort));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getAppointmentWindows: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getAreas(String queryUrl) {
		URL url;
		try {
			// queryUrl is appended raw, so it must carry its own leading ?; for example, ?region=5
			// is added right after areas. A null queryUrl adds nothing.
			String urlStr = String.format(Locale.US, "%s://%s:%d/Data/resources/areas",
					"https", mHost, mPort);
			if (queryUrl == null) {
				url = new URL(urlStr);
			} else {
				StringBuilder sb = new StringBuilder(urlStr).append(queryUrl);
				url = new URL(sb.toString());
			}
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getAreas: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getBusinesses(String queryUrl) {
		URL url;
		try {
			// Same append rule as getAreas: the caller supplies the separator, and a null value
			// means no query.
			String urlStr = String.format(Locale.US, "%s://%s:%d/Data/resources/businesses",
					"https", mHost, mPort);
			if (queryUrl == null) {
				url = new URL(urlStr);
			} else {
				StringBuilder sb = new StringBuilder(urlStr).append(queryUrl);
				url = new URL(sb.toString());
			}
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getBusinesses: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getBusiness(String id) {
		URL url;
		try {
			// The ID passes through UriHelper.getEncoded before insertion, unlike getCost, which
			// inserts its ID as given.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/businesses/%s",
					"https", mHost, mPort, UriHelper.getEncoded(id)));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getBusiness: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getConfig(AppTypeEnum app, ConfigStateEnum state, ConfigModeEnum mode) {
		URL url;
		try {
			// app and state must be non-null, because name() is called on both.
			String urlStr = String.format(Locale.US, "%s://%s:%d/Data/resources/config/%s/%s",
					"https", mHost, mPort, app.name(), state.name());
			StringBuilder sb = new StringBuilder(urlStr);
			// CONFIG_DATA_ONLY adds mode=config_data_only and NO_CONFIG_DATA adds
			// mode=no_config_data. Any other mode, including null, adds no query; the ==
			// comparisons do not throw on null.
			if (mode == ConfigModeEnum.CONFIG_DATA_ONLY) {
				sb.append("?mode=config_data_only");
			} else if (mode == ConfigModeEnum.NO_CONFIG_DATA) {
				sb.append("?mode=no_config_data");
			}
			url = new URL(sb.toString());
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getConfig: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse computeCost(String xml) {
		URL url;
		try {
			// Although the path has a public segment, this goes through doRequest, so it still
			// needs mUserID.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/public/cost/compute",
					"https", mHost, mPort));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "computeCost: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, xml);
	}

	public RestResponse getCost(String id) {
		URL url;
		try {
			// GET by ID, inserted without encoding.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/costs/%s",
					"https", mHost, mPort, id));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getCost: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getCostAdmin(String id) {
		URL url;
		try {
			// Same resource as getCost, but sent through doRequestAdmin with testConnection false.
			// That path needs mUserID and replaces the user's Basic header with its own fixed one.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/costs/%s",
					"https", mHost, mPort, id));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getCost: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequestAdmin(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null, false);
	}


	public RestResponse getCosts() {
		URL url;
		try {
			// GET of the whole collection, with no query.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/costs",
					"https", mHost, mPort));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getCosts: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse createCost(String xml) {
		URL url;
		try {
			// POST of the caller's XML to the collection.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/costs",
					"https", mHost, mPort));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "createCost: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, xml);
	}

	public RestResponse updateCost(String id, String xml) {
		URL url;
		try {
			// The ID is passed through UriHelper.getEncoded here, unlike in getCost.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/costs/%s",
					"https", mHost, mPort, UriHelper.getEncoded(id)));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "updateCost: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, xml);
	}

	public RestResponse deleteCost(String id) {
		URL url;
		try {
			// DELETE by encoded ID, with no body.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/costs/%s",
					"https", mHost, mPort, UriHelper.getEncoded(id)));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "deleteBusiness: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getPublicCrew(String id) {
		URL url;
		try {
			// GET of one crew, with the ID inserted as given; a signed-in user is required.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/public/crews/%s",
					"https", mHost, mPort, id));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getPublicCrew: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	/*
	 * An http client that performs a RESTful transaction with an http server.
	 */

	/**
	 * Use the Ops/resources/public/crews resource to query the public crews.
	 *
	 * @param hashedCookie text appended directly to the resource path.
	 *
	 * @return an object containing the http response information if unauthorized or an empty list
	 * otherwise.
	 */
	public RestResponse getPublicCrewRadius( String hashedCookie )
	{
		URL url;
		try {
			// hashedCookie is joined to crews with no separator, so a value such as /abc or
			// ?key=abc must include its leading character.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Ops/resources/public/crews%s", "https", mHost, mPort, hashedCookie ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "getPublicCrewRadius: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}

		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Query for a specific Customer.
	 *
	 * @param bizPublicId Property value.
	 *
	 * @return an empty Customer object or the response text otherwise.
	 */
	public RestResponse getPublicCustomer( String bizPublicId )
	{
		URL url;
		try {
			// Reads from the public customer resource under Ops, while getCustomer below reads
			// from Data. Both insert the ID unencoded.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Ops/resources/public/customer/%s", "https", mHost, mPort, bizPublicId ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "getCustomer: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Query for a specific Customer.
	 *
	 * @param bizPublicId Property value.
	 *
	 * @return an empty Customer object or the response text otherwise.
	 */
	public RestResponse getCustomer( String bizPublicId )
	{
		URL url;
		try {
			// Same argument as getPublicCustomer but a different resource tree.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/customers/%s", "https", mHost, mPort, bizPublicId ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "getCustomer: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Query for a list of Customers.
	 *
	 * @return an empty or populated Customers object or the response text otherwise.
	 */
	public RestResponse getCustomers()
	{
		URL url;
		try {
			// GET of the full customer collection.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/customers", "https", mHost, mPort ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "getCustomers: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Query for a Customer Summary.
	 *
	 * @param uriDate   the date of the query or null if not specified.
	 *
	 * @return an empty or populated Customers object since the date specified by the
	 * query or the response text otherwise.
	 */
	public RestResponse getCustomerSummary( String uriDate )
	{
		URL url;
		try {
			// A null date asks for the whole summary with no query.
			if ( uriDate == null ) {
				url = new URL( String.format( Locale.US, "%s://%s:%d/Ops/resources/summary/customers", "https", mHost, mPort ) );
			}
			else {
				// The date text follows since= unencoded, so a value containing + or : must be
				// encoded by the caller first.
				url = new URL( String.format( Locale.US, "%s://%s:%d/Ops/resources/summary/customers?since=%s", "https", mHost, mPort, uriDate ) );
			}
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "getCustomerSummary: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Use the Data/resources/businesses/nextnum resource to retrieve the next business number.
	 *
	 * @return an object containing the http response information if unauthorized or an empty list
	 * otherwise.
	 */
	public RestResponse getNextBusinessNum()
	{
		URL url;
		try {
			// POST with no body. doRequest then sets no Content-Type and turns output off, so the
			// request carries only the method and headers.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/businesses/nextnum", "https", mHost, mPort ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "getNextBusinessNum: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.POST, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Create a new Business in the database.
	 *
	 * @param content Business item as a string
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse createBusiness( String content )
	{
		URL url;
		try {
			// POST of content as XML to the collection.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/businesses", "https", mHost, mPort ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "createBusiness: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.POST, ContentTypeEnum.XML, url, content );
	}

	/**
	 * Update the Business in the database.
	 *
	 * @param id      Business id
	 * @param content Business item as a string
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse updateBusiness( String id, String content )
	{
		URL url;
		try {
			// The ID is passed through UriHelper.getEncoded, as in deleteBusiness below.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/businesses/%s", "https", mHost, mPort, UriHelper.getEncoded( id ) ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "updateBusiness: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.PUT, ContentTypeEnum.XML, url, content );
	}

	/**
	 * Delete the Business in the database.
	 *
	 * @param id Business id
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse deleteBusiness( String id )
	{
		URL url;
		try {
			// DELETE by encoded ID.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/businesses/%s", "https", mHost, mPort, UriHelper.getEncoded( id ) ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "deleteBusiness: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Create a new Customer in the database.
	 *
	 * @param content Customer item as a string
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse createCustomer( String content )
	{
		URL url;
		try {
			// POST to the Data collection.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/customers", "https", mHost, mPort ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "createCustomer: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.POST, ContentTypeEnum.XML, url, content );
	}

	/**
	 * Create a new Customer in the database.
	 *
	 * @param content Customer item as a string
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse createPublicCustomer( String content )
	{
		URL url;
		try {
			// POST to the Ops public customer resource; it still needs mUserID because it goes
			// through doRequest.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Ops/resources/public/customer", "https", mHost, mPort ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "createPublicCustomer: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.POST, ContentTypeEnum.XML, url, content );
	}

	/**
	 * Update the Customer in the database.
	 *
	 * @param id      Customer id
	 * @param content Customer item as a string
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse updateCustomer( String id, String content )
	{
		URL url;
		try {
			// The ID is inserted unencoded here, unlike updateBusiness.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/customers/%s", "https", mHost, mPort, id ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "updateCustomer: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.PUT, ContentTypeEnum.XML, url, content );
	}

	/**
	 * Update the Customer in the database.
	 *
	 * @param id          Customer id
	 * @param content     Customer item as a string
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse updatePublicCustomer( String id, String content )
	{
		URL url;
		try {
			// PUT to the public resource, ID unencoded.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Ops/resources/public/customer/%s", "https", mHost, mPort, id ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "updatePublicCustomer: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.PUT, ContentTypeEnum.XML, url, content );
	}

	/**
	 * Delete the Customer in the database.
	 *
	 * @param id Customer id
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse deleteCustomer( String id )
	{
		URL url;
		try {
			// DELETE by ID as given.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/customers/%s", "https", mHost, mPort, id ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "deleteCustomer: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Gets the current Data Versions.
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse getDataVersions()
	{
		URL url;
		try {
			// GET of the versions resource.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/versions", "https", mHost, mPort ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "getDataVersions: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Create new Data Versions.
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse createDataVersions()
	{
		URL url;
		try {
			// POST with no body to the same resource that getDataVersions reads.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/versions", "https", mHost, mPort ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "createDataVersions: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.POST, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Use the picklist/{id}/items resource to retrieve entries from the indicated picklist with promotions applied.
	 *
	 * @param id ID of picklist which items are being queried
	 *
	 * @return an object containing the http response information if unauthorized or an empty list
	 * otherwise.
	 */
	public RestResponse getPublicPickItems( String id )
	{
		URL url;
		try {
			// The template already opens the query with apply_promotions=true; the picklist ID is
			// inserted unencoded.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/picklists/%s/items?apply_promotions=true", "https", mHost, mPort, id ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "getPublicPickItems: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Use the picklist/{id}/items resource to retrieve entries from the indicated picklist.
	 *
	 * @param id ID of picklist which items are being queried
	 *
	 * @return an object containing the http response information if unauthorized or an empty list
	 * otherwise.
	 */
	public RestResponse getPickItems( String id )
	{
		URL url;
		try {
			// Same path without the promotions query.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/picklists/%s/items", "https", mHost, mPort, id ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "getPickItems: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Use the picklist/{id}/items resource to retrieve entry from the indicated picklist.
	 *
	 * @param id      ID of picklist when the item is being queried
	 * @param itemId  ID of specific item being queried
	 *
	 * @return an object containing the http response information if unauthorized or an empty list
	 * otherwise.
	 */
	public RestResponse getPickItem( String id, String itemId )
	{
		URL url;
		try {
			// Both IDs are inserted unencoded, the picklist first and then the item.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/picklists/%s/items/%s", "https", mHost, mPort, id, itemId ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "getPickItem: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Creates a new item in the specified picklist.
	 *
	 * @param picklistId  ID of the picklist that will contain the new item
	 * @param data        XML data containing the information to create that item.
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse createPickItem( String picklistId, String data )
	{
		URL url;
		try {
			// POST of data to the items collection of one picklist.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/picklists/%s/items", "https", mHost, mPort, picklistId ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "createPickItem: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.POST, ContentTypeEnum.XML, url, data );
	}

	/**
	 * Modifies an item in the specified picklist.
	 *
	 * @param picklistId  ID of the picklist containing the item to update
	 * @param itemId      ID of the modified item
	 * @param data        XML data containing the information to update that item.
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse updatePickItem( String picklistId, String itemId, String data )
	{
		URL url;
		try {
			// PUT to one item; both IDs are unencoded.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/picklists/%s/items/%s", "https", mHost, mPort, picklistId, itemId ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "updatePickItem: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.PUT, ContentTypeEnum.XML, url, data );
	}

	/**
	 * Removes the reference for an item in the specified picklist.
	 *
	 * @param picklistId  ID of the picklist containing the item to remove
	 * @param itemId      ID of the removed item
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse deletePickItem( String picklistId, String itemId )
	{
		URL url;
		try {
			// DELETE of one item with no body.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/picklists/%s/items/%s", "https", mHost, mPort, picklistId, itemId ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "deletePickItem: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Use the Data/resources/picklists resource to retrieve the Picklists.
	 *
	 * @return an object containing the http response information if unauthorized or an empty list
	 * otherwise.
	 */
	public RestResponse getPickLists()
	{
		URL url;
		try {
			// GET of all picklists.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/picklists", "https", mHost, mPort ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "getPickLists: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Creates a new entry in the database.
	 *
	 * @param data XML data containing the information to create the new PickList.
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse createPickList( String data )
	{
		URL url;
		try {
			// POST of data to the collection.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/picklists", "https", mHost, mPort ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "createPickList: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.POST, ContentTypeEnum.XML, url, data );
	}

	/**
	 * Modifies an entry in the database.
	 *
	 * @param id   ID of the modified PickList
	 * @param data XML data containing the information to update the specified PickList.
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse updatePickList( String id, String data )
	{
		URL url;
		try {
			// PUT to one picklist by unencoded ID.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/picklists/%s", "https", mHost, mPort, id ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "updatePickList: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.PUT, ContentTypeEnum.XML, url, data );
	}

	/**
	 * Removes an entry from the database.
	 *
	 * @param id ID of the removed PickList
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse deletePickList( String id )
	{
		URL url;
		try {
			// DELETE of one picklist by unencoded ID.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/picklists/%s", "https", mHost, mPort, id ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "deletePickList: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Query for a specific Priority.
	 *
	 * @return an empty Priority object or the response text otherwise.
	 */
	public RestResponse getPriority( String priority )
	{
		URL url;
		try {
			// The priority text is inserted unencoded, while updatePriority and deletePriority
			// encode their ID.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/priorities/%s", "https", mHost, mPort, priority ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "getPriority: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Query for a list of Priorities.
	 *
	 * @return an empty or populated Priorities object or the response text otherwise.
	 */
	public RestResponse getPriorities()
	{
		URL url;
		try {
			// The fixed inactive=true query makes the list include inactive entries.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/priorities?inactive=true", "https", mHost, mPort ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "getPriorities: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Create a new Priority in the database.
	 *
	 * @param content Priority item as a string
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse createPriority( String content )
	{
		URL url;
		try {
			// The POST goes to the same URL as getPriorities, with the inactive=true query kept.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/priorities?inactive=true", "https", mHost, mPort ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "createPriority: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.POST, ContentTypeEnum.XML, url, content );
	}

	/**
	 * Update the Priority in the database.
	 *
	 * @param id      priority id
	 * @param content Priority item as a string
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse updatePriority( String id, String content )
	{
		URL url;
		try {
			// The ID is passed through UriHelper.getEncoded.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/priorities/%s", "https", mHost, mPort, UriHelper.getEncoded( id ) ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "updatePriority: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.PUT, ContentTypeEnum.XML, url, content );
	}

	/**
	 * Delete the Priority in the database.
	 *
	 * @param id priority id
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse deletePriority( String id )
	{
		URL url;
		try {
			// DELETE by encoded ID.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/priorities/%s", "https", mHost, mPort, UriHelper.getEncoded( id ) ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "deletePriority: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Use the Data/resources/promotions resource to get the promotion list
	 *
	 * @return an object containing the http response information if unauthorized or an empty list
	 * otherwise.
	 */
	public RestResponse getPromotions()
	{
		URL url;
		try {
			// GET of the promotions collection.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/promotions", "https", mHost, mPort ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "getPromotions: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Use the Data/resources/promotions resource to get a promotions details,
	 * including the promotion number.
	 *
	 * @param name       promotion name
	 * @param body       additional parameters
	 *
	 * @return an object containing the http response information if unauthorized or an empty list
	 * otherwise.
	 */
	public RestResponse getPromotionByName( String name, String body )
	{
		URL url;
		try {
			// name is passed through UriHelper.getEncoded. body is appended to the URL text after
			// it, so a value such as ?active=true becomes part of the query, and the GET carries
			// no payload.
			String start = String.format( Locale.US, "%s://%s:%d/Data/resources/promotions/name/%s", "https", mHost, mPort, UriHelper.getEncoded( name ) );
			if ( body != null ) {
				String uri = new StringBuilder( start ).append( body )
						.toString();
				url = new URL( uri );
			}
			else {
				url = new URL( start );
			}
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "getPromotionByName: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Use the Data/resources/promotions resource to get a promotions details,
	 * including the promotion number.
	 *
	 * @param number promotion number
	 *
	 * @return an object containing the http response information if unauthorized or an empty list
	 * otherwise.
	 */
	public RestResponse getPromotionByNumber( String number )
	{
		URL url;
		try {
			// The number is inserted unencoded into the number sub-path.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/promotions/number/%s", "https", mHost, mPort, number ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "getPromotionByNumber: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	/**
	 * Use the Data/resources/promotions resource to create a promotion.
	 *
	 * @param content Promotion item as a string
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse createPromotion( String content )
	{
		URL url;
		try {
			// POST of content to the collection.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/promotions", "https", mHost, mPort ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "createPromotion: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.POST, ContentTypeEnum.XML, url, content );
	}

	/**
	 * Use the Data/resources/promotions resource to update a promotion.
	 *
	 * @param number  promotion number
	 * @param content Promotion item as a string
	 *
	 * @return an object containing the http response information.
	 */
	public RestResponse updatePromotion( String number, String content )
	{
		URL url;
		try {
			// PUT addresses the promotion by number, unencoded, the same path that
			// getPromotionByNumber reads.
			url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/promotions/number/%s", "https", mHost, mPort, number ) );
		}
		catch ( MalformedURLException e ) {
			LogF.e( "RestClient", "updatePromotion: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.PUT, ContentTypeEnum.XML, url, content );
	}


	// ************************************************************************
	// Promotions API
	// ************************************************************************
	public RestResponse deletePromotion(String forData) {
		URL url;
		try {
			// DELETE by number through the same number sub-path.
			String urlText = String.format(Locale.US, "%s://%s:%d/Data/resources/promotions/number/%s", "https", mHost, mPort, forData);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "deletePickItem: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null);
	}

	// ************************************************************************
	// Regions API
	// Region Commissions API
	// ************************************************************************
	public RestResponse getRegions() {
		URL url;
		try {
			// GET of all regions.
			String urlText = String.format(Locale.US, "%s://%s:%d/Data/resources/regions", "https", mHost, mPort);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getRegions: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getRegion(String number) {
		URL url;
		try {
			// A single region is addressed under region/, with the number inserted unencoded.
			String urlText = String.format(Locale.US, "%s://%s:%d/Data/resources/regions/region/%s", "https", mHost, mPort, number);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getRegion: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getRegionCommissions() {
		URL url;
		try {
			// GET of all region commissions.
			String urlText = String.format(Locale.US, "%s://%s:%d/Data/resources/regions/commissions", "https", mHost, mPort);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getRegionCommissions: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getRegionCommission(String number){
		URL url;
		try {
			// One commission, with the number unencoded.
			String urlText = String.format(Locale.US, "%s://%s:%d/Data/resources/regions/commission/%s", "https", mHost, mPort, number);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getRegionCommission: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getRegionCommissionByActivityCode(String activityCode){
		URL url;
		try {
			// Looks a commission up by activity code instead of number; the code is inserted
			// unencoded.
			String urlText = String.format(Locale.US,
					"%s://%s:%d/Data/resources/regions/commission/activitycode/%s", "https", mHost, mPort, activityCode);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getRegionCommissionByActivityCode: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse createRegion(String jsonData) {
		URL url;
		try {
			// POST to the regions collection. The body goes out with the XML Content-Type whatever
			// its actual format.
			String urlText = String.format(Locale.US, "%s://%s:%d/Data/resources/regions", "https", mHost, mPort);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "createRegion: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, jsonData);
	}

	public RestResponse updateRegion(String number, String jsonData) {
		URL url;
		try {
			// The number is encoded here before insertion, unlike in getRegion.
			String numberEncoded = UriHelper.getEncoded(number);
			String urlText = String.format(Locale.US, "%s://%s:%d/Data/resources/regions/region/%s", "https", mHost, mPort, numberEncoded);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "updateRegion: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, jsonData);
	}

	public RestResponse deleteRegion(String number) {
		URL url;
		try {
			// DELETE by encoded number.
			String numberEncoded = UriHelper.getEncoded(number);
			String urlText = String.format(Locale.US, "%s://%s:%d/Data/resources/regions/region/%s", "https", mHost, mPort, numberEncoded);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "deleteRegion: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null);
	}

	public RestResponse createRegionCommission(String xmlData) {
		URL url;
		try {
			// POST to the commission resource, singular, not the commissions list path.
			String urlText = String.format(Locale.US, "%s://%s:%d/Data/resources/regions/commission", "https", mHost, mPort);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "createRegionCommission: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, xmlData);
	}

	public RestResponse updateRegionCommission(String number, String xmlData) {
		URL url;
		try {
			// PUT by encoded number.
			String numberEncoded = UriHelper.getEncoded(number);
			String urlText = String.format(Locale.US, "%s://%s:%d/Data/resources/regions/commission/%s", "https", mHost, mPort, numberEncoded);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "updateRegionCommission: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, xmlData);
	}

	public RestResponse deleteRegionCommission(String number){
		URL url;
		try {
			// DELETE by encoded number.
			String numberEncoded = UriHelper.getEncoded(number);
			String urlText = String.format(Locale.US, "%s://%s:%d/Data/resources/regions/commission/%s", "https", mHost, mPort, numberEncoded);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "deleteRegionCommission: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null);
	}

	// ************************************************************************
	// Invite API
	// ************************************************************************
	public RestResponse getInviteInfo() {
		URL url;
		try {
			// GET of invite info with no arguments; doRequest still requires a signed-in user.
			String urlText = String.format(Locale.US, "%s://%s:%d/Ops/resources/public/inviteinfo", "https", mHost, mPort);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getInviteInfo: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getInvite(String inviteId) {
		URL url;
		try {
			// One invite by ID, unencoded.
			String urlText = String.format(Locale.US, "%s://%s:%d/Ops/resources/public/invites/%s", "https", mHost, mPort, inviteId);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getInvite: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getInvitesForCustomer(String customerNumber) {
		URL url;
		try {
			// Invites are listed under the customer's number, unencoded.
			String urlText = String.format(Locale.US, "%s://%s:%d/Ops/resources/public/customer/%s/invites", "https", mHost, mPort, customerNumber);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getInvitesForCustomer: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse claimInvite(String inviteId, String xmlData) {
		URL url;
		try {
			// PUT of xmlData to the claim sub-resource of one invite.
			String urlText = String.format(Locale.US, "%s://%s:%d/Ops/resources/public/invites/%s/claim", "https", mHost, mPort, inviteId);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "claimInvite: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, xmlData);
	}

	public RestResponse createInvite(String xmlData) {
		URL url;
		try {
			// POST of xmlData to the invites collection.
			String urlText = String.format(Locale.US, "%s://%s:%d/Ops/resources/public/invites", "https", mHost, mPort);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "createInvite: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, xmlData);
	}

	// ************************************************************************
	// Skills API
	// ************************************************************************
	public RestResponse getSkills(String query) {
		URL url;
		try {
			// The base URL already ends in ?inactive=true, so a query must begin with &. For
			// example, &area=3 gives inactive=true&area=3, while ?area=3 would add a second ?.
			String urlText = String.format(Locale.US, "%s://%s:%d/Data/resources/skills?inactive=true", "https", mHost, mPort);
			if (query == null) {
				url = new URL(urlText);
			} else {
				StringBuilder sb = new StringBuilder(urlText);
				sb.append(query);
				url = new URL(sb.toString());
			}
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getSkills: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getSkill(String number) {
		URL url;
		try {
			// queryByNumber=true is always present, and the number is inserted unencoded.
			String urlText = String.format(Locale.US, "%s://%s:%d/Data/resources/skills/%s?queryByNumber=true", "https", mHost, mPort, number);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getSkill: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse createSkill(String xmlData) {
		URL url;
		try {
			// POST to the URL with the inactive=true query.
			String urlText = String.format(Locale.US, "%s://%s:%d/Data/resources/skills?inactive=true", "https", mHost, mPort);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "createSkill: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, xmlData);
	}

	public RestResponse updateSkill(String number, String xmlData) {
		URL url;
		try {
			// The number is encoded and the queryByNumber=true query is kept for the update.
			String numberEncoded = UriHelper.getEncoded(number);
			String urlText = String.format(Locale.US, "%s://%s:%d/Data/resources/skills/%s?queryByNumber=true", "https", mHost, mPort, numberEncoded);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "updateSkill: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, xmlData);
	}

	public RestResponse deleteSkill(String number) {
		URL url;
		try {
			// DELETE with the same encoded number and query.
			String numberEncoded = UriHelper.getEncoded(number);
			String urlText = String.format(Locale.US, "%s://%s:%d/Data/resources/skills/%s?queryByNumber=true", "https", mHost, mPort, numberEncoded);
			url = new URL(urlText);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "deleteSkill: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null);
	}

	// ************************************************************************
	// Summary API
	// ************************************************************************

	public RestResponse getWorkOrderSummary(String query) {
		URL url;
		try {
			// query is appended raw only when non-null, so it must bring its own ?.
			String path = String.format(Locale.US, "%s://%s:%d/Ops/resources/summary/orders", "https", mHost, mPort);

			StringBuilder sb = new StringBuilder(path);
			if (query != null) {
				sb.append(query);
			}
			url = new URL(sb.toString());
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getWorkOrderSummary: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}
		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	// ************************************************************************
	// WorkAction API
	// ************************************************************************

	public RestResponse getWorkAction(String number) {
		URL url;
		try {
			// The number is encoded before insertion.
			String numberEncoded = UriHelper.getEncoded(number);
			String path = String.format(Locale.US, "%s://%s:%d/Data/resources/workactions/%s", "https", mHost, mPort, numberEncoded);
			url = new URL(path);

		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getWorkAction: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getWorkActions(String query) {
		URL url;
		try {
			// Same raw-append rule as getAreas.
			String path = String.format(Locale.US, "%s://%s:%d/Data/resources/workactions", "https", mHost, mPort);
			if (query == null) {
				url = new URL(path);
			} else {
				StringBuilder sb = new StringBuilder(path).append(query);
				url = new URL(sb.toString());
			}
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getWorkActions: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse createWorkAction(String xmlData) {
		URL url;
		try {
			// POST of xmlData to the collection.
			String path = String.format(Locale.US, "%s://%s:%d/Data/resources/workactions", "https", mHost, mPort);
			url = new URL(path);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "createWorkAction: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}

		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, xmlData);
	}

	public RestResponse updateWorkAction(String number, String xmlData) {
		URL url;
		try {
			// PUT by encoded number.
			String numberEncoded = UriHelper.getEncoded(number);
			String path = String.format(Locale.US, "%s://%s:%d/Data/resources/workactions/%s", "https", mHost, mPort, numberEncoded);
			url = new URL(path);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "updateWorkAction: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, xmlData);
	}

	public RestResponse deleteWorkAction(String number) {
		URL url;
		try {
			// DELETE by encoded number.
			String numberEncoded = UriHelper.getEncoded(number);
			String path = String.format(Locale.US, "%s://%s:%d/Data/resources/workactions/%s", "https", mHost, mPort, numberEncoded);
			url = new URL(path);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "deleteWorkAction: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}

		return doRequest(HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null);
	}

	// ************************************************************************
	// ActivityCode API
	// ************************************************************************
	public RestResponse getWorkActivityCode(String number) {
		URL url;
		try {
			// The number is encoded before insertion.
			String numberEncoded = UriHelper.getEncoded(number);
			String path = String.format(Locale.US, "%s://%s:%d/Data/resources/workactivitycodes/%s", "https", mHost, mPort, numberEncoded);
			url = new URL(path);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getWorkActivityCode: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getWorkActivityCodes(String query) {
		URL url;
		try {
			// query is appended raw when non-null.
			String path = String.format(Locale.US, "%s://%s:%d/Data/resources/workactivitycodes", "https", mHost, mPort);
			if (query == null) {
				url = new URL(path);
			} else {
				StringBuilder sb = new StringBuilder(path);
				sb.append(query);
				url = new URL(sb.toString());
			}
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getWorkActivityCodes: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getNextWorkActivityCodeNum() {
		URL url;
		try {
			// POST with no body to nextnum, like the other next-number calls.
			String path = String.format(Locale.US, "%s://%s:%d/Data/resources/workactivitycodes/nextnum", "https", mHost, mPort);
			url = new URL(path);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getNextWorkActivityCodeNum: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}

		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, null);
	}

	public RestResponse createWorkActivityCode(String xmlData) {
		URL url;
		try {
			// POST of xmlData to the collection.
			String path = String.format(Locale.US, "%s://%s:%d/Data/resources/workactivitycodes", "https", mHost, mPort);
			url = new URL(path);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "createWorkActivityCode: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}

		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, xmlData);
	}

	public RestResponse updateWorkActivityCode(String number, String xmlData) {
		URL url;
		try {
			// PUT by encoded number.
			String numberEncoded = UriHelper.getEncoded(number);
			String path = String.format(Locale.US, "%s://%s:%d/Data/resources/workactivitycodes/%s", "https", mHost, mPort, numberEncoded);
			url = new URL(path);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "updateWorkActivityCode: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, xmlData);
	}

	public RestResponse deleteWorkActivityCode(String number) {
		URL url;
		try {
			// DELETE by encoded number.
			String numberEncoded = UriHelper.getEncoded(number);
			String path = String.format(Locale.US, "%s://%s:%d/Data/resources/workactivitycodes/%s", "https", mHost, mPort, numberEncoded);
			url = new URL(path);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "deleteWorkActivityCode: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}

		return doRequest(HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null);
	}


	// ************************************************************************
	// WorkOrderCode API
	// ************************************************************************
	public RestResponse getWorkOrderCode(String number) {
		URL url;
		try {
			// The number is encoded before insertion.
			String numberEncoded = UriHelper.getEncoded(number);
			String path = String.format(Locale.US, "%s://%s:%d/Data/resources/workordercodes/%s", "https", mHost, mPort, numberEncoded);
			url = new URL(path);
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getWorkOrderCode: " + e.getMessage());
			RestResponse rr = new RestResponse();
			rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return rr;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getWorkOrderCodes(String queryParams) {
		URL url;
		try {
			// queryParams is appended raw when non-null.
			String urlSpecification = String.format(Locale.US, "%s://%s:%d/Data/resources/workordercodes",
					"https", mHost, mPort);
			if (queryParams == null) {
				url = new URL(urlSpecification);
			}
			else {
				StringBuilder builder = new StringBuilder(urlSpecification).append(queryParams);
				url = new URL(builder.toString());
			}
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "getWorkOrderCodes: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}


	public RestResponse getNextWorkOrderCodeNum() {
		URL url;
		try {
			// Bodiless POST to the nextnum resource of the work order codes.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/workordercodes/nextnum",
					"https", mHost, mPort));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "getNextWorkOrderCodeNum: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, null);
	}

	public RestResponse createWorkOrderCode(String workOrderCodeXmlString) {
		URL url;
		try {
			// POST of the caller's XML to the collection.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/workordercodes", "https", mHost, mPort));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "createWorkOrderCode: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, workOrderCodeXmlString);
	}


	public RestResponse updateWorkOrderCode(String code, String workOrderCodeXmlString) {
		URL url;
		try {
			// The code is passed through UriHelper.getEncoded.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/workordercodes/%s", "https", mHost, mPort, UriHelper.getEncoded(code)));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "updateWorkOrderCode: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, workOrderCodeXmlString);
	}


	public RestResponse deleteWorkOrderCode(String code) {
		URL url;
		try {
			// DELETE by encoded code.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/workordercodes/%s", "https", mHost, mPort, UriHelper.getEncoded(code)));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "deleteWorkOrderCode: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null);
	}


	// user support - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public RestResponse getUsers(boolean includeInactive) {
		URL url;
		try {
			// Boolean.valueOf formats as true or false, so the query reads inactive=true or
			// inactive=false.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/users?inactive=%s", "https", mHost, mPort, Boolean.valueOf(includeInactive)));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "getUsers: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}


	// work order support - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public RestResponse getCrewSummary() {
		URL url;
		try {
			// GET of the crew summary with no query.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/summary/crews", "https", mHost, mPort));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "getCrewSummary: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}


	public RestResponse getWorkOrder(String orderId, boolean includeCompletedClosed) {
		URL url;
		try {
			// With includeCompletedClosed true, the URL gains completed_closed=true. False leaves
			// the query off rather than sending false.
			String urlSpecification = String.format(Locale.US, "%s://%s:%d/Ops/resources/order/%s", "https", mHost, mPort, orderId);
			StringBuilder builder = new StringBuilder(urlSpecification);
			if (includeCompletedClosed)
				builder.append("?completed_closed=true");
			url = new URL(builder.toString());
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "getWorkOrder: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}


	public RestResponse getNextOrderNum() {
		URL url;
		try {
			// Bodiless POST to the order nextnum resource.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/order/nextnum", "https", mHost, mPort));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "getNextOrderNum: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, null);
	}


	public RestResponse createWorkOrder(String orderXmlString) {
		URL url;
		try {
			// POST of the order XML.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/order", "https", mHost, mPort));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "createWorkOrder: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, orderXmlString);
	}


	public RestResponse updateWorkOrder(String orderId, String orderXmlString) {
		URL url;
		try {
			// PUT by order ID, unencoded.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/order/%s", "https", mHost, mPort, orderId));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "updateWorkOrder: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, orderXmlString);
	}


	public RestResponse updateWorkOrderState(String orderId, String orderStateXmlString) {
		URL url;
		try {
			// PUT of the state XML to the order's state sub-resource.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/order/%s/state", "https", mHost, mPort, orderId));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "updateWorkOrderState: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, orderStateXmlString);
	}


	public RestResponse deleteWorkOrder(String orderId) {
		URL url;
		try {
			// DELETE by order ID.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/order/%s", "https", mHost, mPort, orderId));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "deleteWorkOrder: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null);
	}


	public RestResponse getUserOrders(String queryParams) {
		URL url;
		try {
			// The path is built from mUserID, and queryParams is appended raw when non-null.
			String urlSpecification = String.format(Locale.US, "%s://%s:%d/Ops/resources/user/%s/orders" , "https", mHost, mPort, mUserID);
			StringBuilder builder = new StringBuilder(urlSpecification);
			if (queryParams != null)
				builder.append(queryParams);
			url = new URL(builder.toString());
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "getUserOrders: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}



// - - work activity support- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -



	public RestResponse getPublicCustomerActivities(String customerId) {
		URL url;
		try {
			// The customer ID is inserted unencoded into the public customer path.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/public/customer/%s/activities", "https", mHost, mPort, customerId));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "getPublicCustomerActivities: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getUserActivities(String userId, String queryParams) {
		URL url;
		try {
			// userId is an argument here, so this can list activities of a user other than the
			// signed-in one.
			String urlSpecification = String.format(Locale.US, "%s://%s:%d/Ops/resources/user/%s/activities", "https", mHost, mPort, userId);
			StringBuilder builder = new StringBuilder(urlSpecification);
			if (queryParams != null) {
				builder.append(queryParams);
			}
			url = new URL(builder.toString());
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "getUserActivities: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getWorkActivitySummary(String queryParams) {
		URL url;
		try {
			// queryParams is appended without a null check, and StringBuilder.append(null) writes
			// the four letters null, so pass an empty string when there is no query.
			String urlSpecification = String.format(Locale.US, "%s://%s:%d/Ops/resources/summary/activities", "https", mHost, mPort);
			StringBuilder builder = new StringBuilder(urlSpecification).append(queryParams);
			url = new URL(builder.toString());
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "getWorkActivitySummary: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getWorkActivity(String activityId) {
		URL url;
		try {
			// GET of one activity by ID, unencoded.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/activity/%s", "https", mHost, mPort, activityId));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "getWorkActivity: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getNextActivityNum() {
		URL url;
		try {
			// Bodiless POST to the activity nextnum resource.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/activity/nextnum", "https", mHost, mPort));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "getNextActivityNum: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getNextPublicActivityNum() {
		URL url;
		try {
			// The public nextnum resource, still sent through doRequest, so a signed-in user is
			// required.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/public/activity/nextnum", "https", mHost, mPort));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "getNextPublicActivityNum: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, null);
	}

	public RestResponse createWorkActivity(String activityXmlString) {
		URL url;
		try {
			// POST of the activity XML.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/activity", "https", mHost, mPort));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "createWorkActivity: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, activityXmlString);
	}


	public RestResponse updateWorkActivity(String activityId, String activityXmlString) {
		URL url;
		try {
			// PUT by activity ID.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/activity/%s", "https", mHost, mPort, activityId));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "updateWorkActivity: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, activityXmlString);
	}


	public RestResponse acceptWorkActivity(String activityId) {
		URL url;
		try {
			// PUT with no body, so no Content-Type is sent.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/activity/%s/accept", "https", mHost, mPort, activityId));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "acceptWorkActivity: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, null);
	}

	public RestResponse updateWorkActivityState(String activityId, String activityTypeXmlString) {
		URL url;
		try {
			// PUT of the state XML for the activity.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/activity/%s/state", "https", mHost, mPort, activityId));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "updateWorkActivityState: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, activityTypeXmlString);
	}

	public RestResponse updatePublicWorkActivityState(String activityId, String activityTypeXmlString) {
		URL url;
		try {
			// Same as updateWorkActivityState but under the public activity path.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/public/activity/%s/state", "https", mHost, mPort, activityId));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "updatePublicWorkActivityState: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, activityTypeXmlString);
	}


	public RestResponse deleteWorkActivity(String activityId) {
		URL url;
		try {
			// DELETE by activity ID.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/activity/%s", "https", mHost, mPort, activityId));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "deleteWorkActivity: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null);
	}


	public RestResponse getPublicWorkActivity(String activityId) {
		URL url;
		try {
			// GET of a public activity by ID.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/public/activity/%s", "https", mHost, mPort, activityId));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "getPublicWorkActivity: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}


	public RestResponse createPublicWorkActivity(String activityXmlString) {
		URL url;
		try {
			// POST to the public activity collection.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/public/activity", "https", mHost, mPort));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "createPublicWorkActivity: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, activityXmlString);
	}


	public RestResponse updatePublicWorkActivity(String activityId, String activityXmlString) {
		URL url;
		try {
			// PUT to one public activity.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/public/activity/%s", "https", mHost, mPort, activityId));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "updatePublicWorkActivity: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, activityXmlString);
	}


	public RestResponse suggestTaxi(String suggestXmlString) {
		URL url;
		try {
			// POST of the request XML to the taxi suggestion resource.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/public/suggest/taxi", "https", mHost, mPort));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "suggestTaxi: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, suggestXmlString);
	}

	public RestResponse suggestCrews(String suggestXmlString) {
		URL url;
		try {
			// POST of the request XML to the crew suggestion resource.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/public/suggest/crews", "https", mHost, mPort));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "suggestCrews: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, suggestXmlString);
	}


	// work activity payment support- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public RestResponse updateWorkActivityPaymentState(String paymentId, String paymentStateXmlString) {
		URL url;
		try {
			// Same path as updatePaymentState below; both PUT the state XML for a payment ID.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/payment/%s/state", "https", mHost, mPort, paymentId));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "updateWorkActivityPaymentState: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, paymentStateXmlString);
	}


	// work list support- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public RestResponse getWorkList(String listId) {
		URL url;
		try {
			// GET of one work list by ID.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/worklist/%s", "https", mHost, mPort, listId));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "getWorkList: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse createWorkList(String workXmlString) {
		URL url;
		try {
			// POST of the XML to the worklist collection.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/worklist", "https", mHost, mPort));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "createWorkList: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, workXmlString);
	}


	public RestResponse updateWorkList(String listId, String workXmlString) {
		URL url;
		try {
			// PUT by list ID.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/worklist/%s", "https", mHost, mPort, listId));
		}
		catch ( MalformedURLException  e ) {
			LogF.e("RestClient", "updateWorkList: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, workXmlString);
	}


	public RestResponse deleteWorkList( String id ) {
		URL url = null;
		try {
			// DELETE by list ID with no body.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/worklist/%s",
							"https",
									mHost,
									mPort,
									id ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "deleteWorkList: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null );
	}
	
	public RestResponse getWorkStep( String id ) {
		URL url = null;
		try {
			// GET of one step by ID.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/step/%s",
							"https",
									mHost,
									mPort,
									id ) );
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "getWorkStep: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}
	
	public RestResponse createWorkStep( String data ) {
		URL url = null;
		try {
			// The POST goes to step with no ID segment.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/step",
							"https",
									mHost,
									mPort ) );
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "createWorkStep: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.POST, ContentTypeEnum.XML, url, data );
	}

	public RestResponse updateWorkStepState( String id, String data ) {
		URL url = null;
		try {
			// PUT of data to the step's state sub-resource.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/step/%s/state",
							"https",
									mHost,
									mPort,
									id ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "updateWorkStepState: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.PUT, ContentTypeEnum.XML, url, data );
	}

	public RestResponse deleteWorkStep( String id ) {
		URL url = null;
		try {
			// DELETE by step ID.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/step/%s",
							"https",
									mHost,
									mPort,
									id ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "deleteWorkStep: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null );
	}

	public RestResponse getPayment( String id ) {
		URL url = null;
		try {
			// GET of one payment.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/payment/%s",
							"https",
									mHost,
									mPort,
									id ) );
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "getPayment: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}
	
	public RestResponse updatePaymentState( String id, String data ) {
		URL url = null;
		try {
			// PUT of the state data for a payment.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/payment/%s/state",
							"https",
									mHost,
									mPort,
									id ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "updatePaymentState: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.PUT, ContentTypeEnum.XML, url, data );
	}
	
	public RestResponse updatePublicPaymentState( String id, String data ) {
		URL url = null;
		try {
			// Public variant of the payment state update, still sent through doRequest.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/public/payment/%s/state",
							"https",
									mHost,
									mPort,
									id ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "updatePaymentState: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.PUT, ContentTypeEnum.XML, url, data );
	}

	public RestResponse getWorkTemplate( String id ) {
		URL url = null;
		try {
			// GET of one template.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/template/%s",
							"https",
									mHost,
									mPort,
									id ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "getWorkTemplate: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}
	
	public RestResponse createWorkTemplate( String data ) {
		URL url = null;
		try {
			// POST of data to the template collection.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/template",
							"https",
									mHost,
									mPort ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "createWorkTemplate: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.POST, ContentTypeEnum.XML, url, data );
	}

	public RestResponse updateWorkTemplate( String id, String data ) {
		URL url = null;
		try {
			// PUT by template ID.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/template/%s",
							"https",
									mHost,
									mPort,
									id ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "updateWorkTemplate: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.PUT, ContentTypeEnum.XML, url, data );
	}

	public RestResponse deleteWorkTemplate( String id ) {
		URL url = null;
		try {
			// DELETE by template ID.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/template/%s",
							"https",
									mHost,
									mPort,
									id ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "deleteWorkTemplate: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null );
	}

	public RestResponse getWorkTemplateSummary() {
		URL url = null;
		try {
			// GET of the template summary with no query.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/summary/templates",
							"https",
									mHost,
									mPort ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "getWorkTemplateSummary: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}
	
	public RestResponse getReminder( String id ) {
		URL url = null;
		try {
			// GET of one reminder.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/reminder/%s",
							"https",
									mHost,
									mPort,
									id ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "getReminder: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}
	
	public RestResponse createReminder( String data ) {
		URL url = null;
		try {
			// POST of data to the reminder collection.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/reminder",
							"https",
									mHost,
									mPort ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "createReminder: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.POST, ContentTypeEnum.XML, url, data );
	}

	public RestResponse updateReminder( String id, String data ) {
		URL url = null;
		try {
			// PUT by reminder ID.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/reminder/%s",
							"https",
									mHost,
									mPort,
									id ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "updateReminder: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.PUT, ContentTypeEnum.XML, url, data );
	}

	public RestResponse deleteReminder( String id ) {
		URL url = null;
		try {
			// DELETE by reminder ID.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/reminder/%s",
							"https",
									mHost,
									mPort,
									id ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "deleteReminder: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null );
	}

	public RestResponse getRemindersSummary() {
		URL url = null;
		try {
			// GET on the same reminder path that createReminder posts to; the verb alone separates
			// listing from creating.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/reminder",
							"https",
									mHost,
									mPort ) );
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "getReminderSummary: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	public RestResponse getAlertSummary() {
		URL url = null;
		try {
			// GET of the alert summary.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/summary/alerts",
							"https",
									mHost,
									mPort ) );
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "getAlertSummary: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	public RestResponse acknowledgeAlert( String data ) {
		URL url = null;
		try {
			// PUT of data to the acknowledge resource, which takes no alert ID in the path.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/alert/acknowledge",
							"https",
									mHost,
									mPort ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "acknowledgeAlert: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.PUT, ContentTypeEnum.XML, url, data );
	}
	
	public RestResponse getAlert( String id ) {
		URL url = null;
		try {
			// GET of one alert by ID.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/alert/%s",
							"https",
									mHost,
									mPort,
									id ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "getAlert: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	public RestResponse checkStock( String data ) {
		URL url = null;
		try {
			// POST of data to the public stock check resource.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/public/checkstock",
							"https",
									mHost,
									mPort ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "checkStock: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.POST, ContentTypeEnum.XML, url, data );
	}
	
	public RestResponse createPublicFeedback( String data ) {
		URL url = null;
		try {
			// POST of feedback data.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/public/feedback",
							"https",
									mHost,
									mPort ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "createPublicFeedback: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.POST, ContentTypeEnum.XML, url, data );
	}

	public RestResponse getPublicFeedback(String id) {
		URL url = null;
		try {
			// GET of one feedback entry by ID.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/public/feedback/%s",
							"https",
									mHost,
									mPort,
									id ) );
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "getPublicFeedback: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}
	
	public RestResponse managePublicAccount( String data ) {
		URL url = null;
		try {
			// POST of data to the public account resource; doRequest still requires mUserID.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/public/account",
							"https",
									mHost,
									mPort ) );
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "managePublicAccount: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.POST, ContentTypeEnum.XML, url, data );
	}

	public RestResponse createTrip( String data ) {
		URL url = null;
		try {
			// POST of trip data.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/trip",
							"https",
									mHost,
									mPort ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "createTrip: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.POST, ContentTypeEnum.XML, url, data );
	}

	public RestResponse getTrip( String id ) {
		URL url = null;
		try {
			// GET of one trip.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/trip/%s",
							"https",
									mHost,
									mPort,
									id ) );
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "getTrip: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	public RestResponse updateTrip( String id, String data ) {
		URL url = null;
		try {
			// PUT by trip ID.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/trip/%s",
							"https",
									mHost,
									mPort,
									id ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "updateTrip: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.PUT, ContentTypeEnum.XML, url, data );
	}
	
	public RestResponse deleteTrip( String id ) {
		URL url = null;
		try {
			// DELETE by trip ID.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/trip/%s",
							"https",
									mHost,
									mPort,
									id ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "deleteTrip: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null );
	}

	public RestResponse createZoomMeeting( String data ) {
		URL url = null;
		try {
			// POST of data to the meeting resource.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/zoommeeting",
							"https",
									mHost,
									mPort ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "createZoomMeeting: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.POST, ContentTypeEnum.XML, url, data );
	}

	public RestResponse getZoomMeeting( String id ) {
		URL url = null;
		try {
			// GET of one meeting by ID.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/zoommeeting/%s",
							"https",
									mHost,
									mPort,
									id ) );
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "getZoomMeeting: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	public RestResponse updateZoomMeeting( String id, String data ) {
		URL url = null;
		try {
			// PUT of data to one meeting.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/zoommeeting/%s",
							"https",
									mHost,
									mPort,
									id ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "updateTrip: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.PUT, ContentTypeEnum.XML, url, data );
	}
	
	public RestResponse deleteZoomMeeting( String id ) {
		URL url = null;
		try {
			// DELETE of one meeting.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/zoommeeting/%s",
							"https",
									mHost,
									mPort,
									id ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "deleteZoomMeeting: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null );
	}
	
	public String formatAttachmentDownloadURL( String id, String filename ) {
		URL url = null;
		try {
			// Only builds the URL and sends no request. Unlike the request paths, the result keeps
			// the :443 port. id and filename go in unencoded, and a malformed URL returns null.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/attachments/%s/%s",
							"https",
									mHost,
									mPort,
									id,
									filename ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "formatAttachmentDownloadURL: " + e.getMessage() );
			(new RestResponse()).setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return null;
		}
		return url.toExternalForm() ;
	}

	public RestResponse uploadAttachment( String id, String filename, String mimetype ) {
		URL url = null;
		try {
			// A malformed URL returns null rather than a response.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Files/resources/attachments",
							"https",
									mHost,
									mPort ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "uploadAttachment: " + e.getMessage() );
			(new RestResponse()).setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return null;
		}
		// doUpload's parameters are named prefix, path and fileName, in that order. id becomes the
		// form field name, filename the source path or content URI, and mimetype the file name
		// sent in the headers and used for the extension.
		return doUpload( url, id, filename, mimetype );
	}

	public RestResponse getStatisticsPeriodForBusiness( String args ) {
		// A null args returns null with no request; a non-null value goes after business/
		// unencoded.
		if( args == null ) {
			LogF.e( "RestClient", "getStatisticsPeriodForBusiness: args is null!" ); 
			return null;
		}
		
		URL url = null;
		try {
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/statistics/period/business/%s",
							"https",
									mHost,
									mPort,
									args ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "getStatisticsPeriodForBusiness: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	public RestResponse getStatisticsPeriodForAllBusinesses( String args ) {
		if( args == null ) {
			LogF.e( "RestClient", "getStatisticsPeriodForAllBusinesses: args is null!" ); 
			return null;
		}
		
		URL url = null;
		try {
			// args is appended directly after businesses, so it must start with / or ?.
			url = new URL( String.format( Locale.US, 
					"%s://%s:%d/Ops/resources/statistics/period/businesses%s",
							"https",
									mHost,
									mPort,
									args ));
		} catch( MalformedURLException e ) {
			LogF.e( "RestClient", "getStatisticsPeriodForAllBusinesses: " + e.getMessage() );
			RestResponse response = new RestResponse();
			response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
			return response;
		}
		return doRequest( HttpMethodEnum.GET, ContentTypeEnum.XML, url, null );
	}

	/*
	 * REST client to make XML/JSON requests over HTTPS.
	 */

	public RestResponse getStatisticsPeriodForUser(String args) {
		// Same null rule: no args means a null return and no request.
		if (args == null) {
			LogF.e("RestClient", "getStatisticsPeriodForUser: args is null!");
			return null;
		}
		URL url;

		try {
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/statistics/period/user/%s", "https", mHost, mPort, args));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getStatisticsPeriodForUser: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}
		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getStatisticsUsersForAllBusinesses(String args) {
		if (args == null) {
			LogF.e("RestClient", "getStatisticsUsersForAllBusinesses: args is null!");
			return null;
		}
		URL url;

		try {
			// Builds the same URL as getStatisticsPeriodForAllBusinesses, so args must likewise
			// start with / or ?.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/statistics/period/businesses%s", "https", mHost, mPort, args));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getStatisticsUsersForAllBusinesses: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}
		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getStatisticsUsersForBusiness(String args) {
		if (args == null) {
			LogF.e("RestClient", "getStatisticsUsersForBusiness: args is null!");
			return null;
		}
		URL url;

		try {
			// args goes after users/business/ unencoded.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/statistics/users/business/%s", "https", mHost, mPort, args));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getStatisticsUsersForBusiness: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}
		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getStatisticsForUser(String args) {
		if (args == null) {
			LogF.e("RestClient", "getStatisticsForUser: args is null!");
			return null;
		}
		URL url;

		try {
			// args goes after statistics/user/ unencoded.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/statistics/user/%s", "https", mHost, mPort, args));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getStatisticsForUser: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}
		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getStatisticsFTEForAllBusinesses(String args) {
		if (args == null) {
			LogF.e("RestClient", "getStatisticsFTEForAllBusinesses: args is null!");
			return null;
		}
		URL url;

		try {
			// args is appended directly after fte/businesses, with no separator added.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/statistics/fte/businesses%s", "https", mHost, mPort, args));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getStatisticsFTEForAllBusinesses: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}
		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getStatisticsFTEForBusiness(String args) {
		if (args == null) {
			LogF.e("RestClient", "getStatisticsFTEForBusiness: args is null!");
			return null;
		}
		URL url;

		try {
			// args goes after fte/business/.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/statistics/fte/business/%s", "https", mHost, mPort, args));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getStatisticsFTEForBusiness: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}
		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getStatisticsFTEForUser(String args) {
		if (args == null) {
			LogF.e("RestClient", "getStatisticsFTEForUser: args is null!");
			return null;
		}
		URL url;

		try {
			// args goes after fte/user/.
			url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/statistics/fte/user/%s", "https", mHost, mPort, args));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getStatisticsFTEForUser: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}

		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}

	public RestResponse getDistance(String startLatLong, String endLatLong, int time, String language, String apikey) {
		// Returns null, sending nothing, when any string argument is null. The request goes
		// through doRequest like the server endpoints, so it needs mUserID, and its XML reply
		// passes through RestResponseParser like any other.
		if (startLatLong == null) {
			LogF.e("RestClient", "getDistance: Missing origin lat/long");
			return null;
		}
		if (endLatLong == null) {
			LogF.e("RestClient", "getDistance: Missing destination lat/long");
			return null;
		}
		if (language == null) {
			LogF.e("RestClient", "getDistance: Missing locale");
			return null;
		}
		if (apikey == null) {
			LogF.e("RestClient", "getDistance: Missing serverKey");
			return null;
		}
		URL url;

		try {
			// The arguments go into the query unencoded; a lat,long pair is inserted as typed, so
			// text with spaces or & must be encoded by the caller. time is an int formatted with
			// %d.
			url = new URL(String.format(Locale.US, "https://maps.googleapis.com/maps/api/distancematrix/xml?" +
					"origins=%s&destinations=%s&departure_time=%d&traffic_model=pessimistic&language=%s&key=%s", startLatLong, endLatLong, time, language, apikey));
		} catch (MalformedURLException e) {
			LogF.e("RestClient", "getDistance: " + e.getMessage());
			RestResponse restResponse = new RestResponse();
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			return restResponse;
		}
		return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
	}


	/**
	 * Scans every Set-Cookie header. The key test is an exact, case-sensitive match on Set-Cookie,
	 * and the null key HttpURLConnection uses for the status line is skipped. When several cookies
	 * match, the last one wins.
	 */
	private void setSessionToken(Map<String, List<String>> headerList) {
		// Get session cookies from the response headers
		int index, end;

		for (Map.Entry<String, List<String>> header : headerList.entrySet()) {
			if ((header.getKey() != null) && header.getKey().equals("Set-Cookie")) {
				List<String> cookies = header.getValue();
				for (String cookie : cookies) {
					Matcher m = mSessionPattern.matcher(cookie);
					// Get session cookie
					if (m.find()) {
						// Takes the value between the first = and the first ;. For
						// JSESSIONID=abc123; Path=/, index is 11 and end is 17, giving abc123. A
						// cookie with no ; or an empty value keeps the old token.
						index = cookie.indexOf("=") + 1;
						end = cookie.indexOf(";");
						if ((index != -1) && (end != -1) && (end > index)) {
							mSessionToken = cookie.substring(index, end);
						}
					}
					// Get SSL session cookie
					m = mSSLSessionPattern.matcher(cookie);
					if (m.find()) {
						// Same slicing for the SSL cookie: JSESSIONIDSSO=xyz; Path=/ gives index
						// 14 and end 17, so the token is xyz.
						index = cookie.indexOf("=") + 1;
						end = cookie.indexOf(";");
						if ((index != -1) && (end != -1) && (end > index)) {
							mSSLSessionToken = cookie.substring(index, end);
						}
					}
				}
			}
		}
	}

	/**
	 * Sends one file as a multipart POST over HTTPS and returns the server's reply in a
	 * RestResponse. Header and token handling mirror doRequest, but the body is streamed from a
	 * content URI or file path, and failures map to reasons by slightly different rules.
	 */
	private RestResponse doUpload(URL url, String prefix, String path, String fileName) {

		// Drop an explicit default HTTPS port from the URL
		if (url != null && url.toString().contains(":443")) {
			// Removes every occurrence of the text :443, so the URL has no explicit port. If the
			// rebuilt text fails to parse, the original URL is kept.
			try {
				url = new URL(url.toString().replace(":443", ""));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		HttpsURLConnection connection = null;
		RestResponse restResponse;
		final CountDownLatch latch = new CountDownLatch(1);

		final String[] idToken = {null};
		// The Firebase ID token is fetched first, forcing a refresh, and the thread waits on the
		// latch until the task completes. addOnCompleteListener without an executor reports on the
		// main thread, so calling this from the main thread would block forever; callers must use
		// a background thread.
		FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
		if (currentUser != null) {
			currentUser.getIdToken(true).addOnCompleteListener(task -> {
				if (task.isSuccessful()) {
					String token = task.getResult().getToken();
					idToken[0] = token;
				}
				latch.countDown();
			});
			try {
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			Timber.tag("API").i("Firebase User null");
		}

		restResponse = new RestResponse();
		// The user check runs after the token wait, so a signed-out caller still waits for the
		// token refresh before getting NO_SESSION.
		if (mUserID == null) {
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.NO_SESSION.name());
			return restResponse;
		}

		// Multipart framing: a part starts with -- plus the boundary, lines end in CRLF, and the
		// closing line is -- boundary --. The same boundary text is announced in the Content-Type
		// header below.
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		int bytesRead, bytesAvailable, bufferSize;
		byte[] buffer;

		try {
			LogF.d("RestClient", "doUpload: Prefix ["+prefix+"] Filepath [" + path + "] URL " + url.toExternalForm());

			// The path is either a content URI or a plain file path
			InputStream linkStream;
			// A value with a scheme, such as a content URI, is opened through the ContentResolver.
			// A plain path has no scheme and is opened as a file only after the headers are
			// written, so a missing plain file surfaces through the IOException handler below, not
			// through this branch.
			Uri photoUri = Uri.parse(path);

			if(photoUri.getScheme()!=null) {
				ContentResolver cr = BaseApp.getAppContext().getContentResolver();
				try {
					linkStream = cr.openInputStream(photoUri);
				} catch (FileNotFoundException e) {
					String LocalPath = "File [" + path + "] is not a file or does not exist";
					LogF.w("RestClient", "doUpload: " + LocalPath);
					restResponse.setFailureReason(LocalPath);
					return restResponse;
				}
			}else
				linkStream = null;

			// The cast requires an https URL, which the upload template supplies.
			connection = (HttpsURLConnection) url.openConnection();

			connection.setRequestMethod(HttpMethodEnum.POST.name());
			connection.setDoOutput(true);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("ENCTYPE", "multipart/form-data");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The uploaded_file header carries the fileName argument.
			connection.setRequestProperty("uploaded_file", fileName);

			// Session/authorization
			if (mSessionToken != null) {
				// The same combined cookie header as doRequest, sent only once a plain session
				// token exists.
				connection.setRequestProperty("COOKIE", "JSESSIONIDSSO=" + mSSLSessionToken + ";JSESSIONID=" + mSessionToken);
			}
			if (mBasicAuthentication != null) {
				connection.setRequestProperty("Authorization", mBasicAuthentication);
			}

			// Firebase auth
			if (idToken[0] != null) {
				connection.setRequestProperty("x-vmedico-jwt", idToken[0]);
			}

			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// 20000 ms for connecting and for each read, that is 20 s.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			connection.connect();

			// getFileExtensionFromUrl returns the text after the last dot, so photo.jpg gives jpg
			// and a Content-Type of image/jpg. A name without a dot gives an empty extension and
			// image/.
			String fileType = MimeTypeMap.getFileExtensionFromUrl(fileName);

			DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			// The form field name is prefix, unquoted, and the filename attribute is fileName in
			// quotes.
			outputStream.writeBytes("Content-Disposition: form-data; name="+ prefix + ";filename=\"" + fileName + "\"" + lineEnd);
			outputStream.writeBytes("Content-Type: image/"+fileType + lineEnd);
			outputStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);

			outputStream.writeBytes(lineEnd);

			if (linkStream == null) {
				linkStream = new FileInputStream(path);
			}
			// Each read is capped at 1024 * 1024 = 1,048,576 bytes. The loop ends when read
			// returns 0 or -1.
			bytesAvailable = linkStream.available();
			// Reuses one 1,048,576-byte array for every chunk, so memory for reading stays fixed
			// whatever the file size.
			bufferSize = 1024 * 1024;// max 1mb
			buffer = new byte[bufferSize];
			bytesRead = linkStream.read(buffer, 0, bufferSize);
			while (bytesRead > 0) {
				outputStream.write(buffer, 0, bytesRead);
				bytesAvailable = linkStream.available();
				bufferSize = 1024 * 1024;
				bytesRead = linkStream.read(buffer, 0, bufferSize);
			}

			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			// With no streaming mode set, HttpURLConnection buffers the whole body and sends it
			// when the status is requested here; a 4xx or 5xx status arrives as a code, not an
			// exception.
			int responseCode = connection.getResponseCode();
			LogF.d("RestClient", "Response code: " + responseCode);

			InputStream is = null;
			// Get input stream from connection's response
			if (responseCode == HttpsURLConnection.HTTP_OK) {
				is = connection.getInputStream();
			} else if (responseCode == HttpsURLConnection.HTTP_NO_CONTENT) {
				// 200 reads the normal stream, 204 and 304 set empty data, and any other code
				// reads the error stream, which may be null when the server sent no body.
				LogF.d("RestClient", "HTTP_NO_CONTENT: No response body to get.");
				restResponse.setData("");
			} else if (responseCode == HttpsURLConnection.HTTP_NOT_MODIFIED) {
				LogF.d("RestClient", "HTTP_NOT_MODIFIED: No response body to get.");
				restResponse.setData("");
			} else {
				is = connection.getErrorStream();
			}


			if (is != null) {
				String data = readResponse(is);
				Timber.i(data);
				is.close();
				restResponse.setData(data);
			}

			restResponse.setHttpCode(responseCode);

			// A 401 clears both cookie tokens and marks SESSION_AUTH only when a session token and
			// a Basic header are both held; otherwise the 401 is reported as it came.
			if (restResponse.getHttpCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
				if ((mSessionToken != null) && (mBasicAuthentication != null)) {
					LogF.w("RestClient", "Switching to basic auth");
					mSessionToken = null;
					mSSLSessionToken = null;
					restResponse.setFailureReason(RestResponse.FailureReasonEnum.SESSION_AUTH.name());
				}
			} else if (restResponse.getHttpCode() == HttpsURLConnection.HTTP_OK) {
				// New cookies are captured only from a 200 response.
				Map<String, List<String>> headerList = connection.getHeaderFields();
				if (headerList == null) {
					LogF.w("RestClient", "No header fields found in response.");
				} else {
					setSessionToken(headerList);
				}
			}
			// The file and output streams are closed only on this path. An exception before here
			// leaves them to the disconnect in finally.
			if (linkStream != null)
				linkStream.close();

			outputStream.flush();
			outputStream.close();

		} catch (MalformedURLException e) {
			LogF.e("RestClient", "MalformedURLException: " + e.getMessage());
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
		} catch (SocketTimeoutException e) {
			LogF.e("RestClient", "SocketTimeoutException: " + e.getMessage());
			// A message of exactly Read timed out, ignoring case, means the connection was made
			// but the reply stalled and maps to TIMEOUT. Any other timeout text counts as a
			// failure to connect. Both cases set the HTTP code to 0.
			if ((e.getMessage() != null) && e.getMessage().equalsIgnoreCase("Read timed out")) {
				LogF.e("RestClient", "Read timeout");
				restResponse.setFailureReason(RestResponse.FailureReasonEnum.TIMEOUT.name());
				restResponse.setHttpCode(0);
			} else {
				LogF.e("RestClient", "Connection timeout");
				restResponse.setFailureReason(RestResponse.FailureReasonEnum.CONNECT.name());
				restResponse.setHttpCode(0);
			}
		} catch (ConnectException e) {
			LogF.e("RestClient", "ConnectionException: " + e.getMessage());
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.CONNECT.name());
			restResponse.setHttpCode(0);
		} catch (IOException e) {
			// When the IOException wraps a cause, SSL protocol and handshake errors map to
			// SSL_PROTOCOL and certificate errors to SSL_CERT. Only other causes reach the message
			// test, where a failed DNS lookup becomes CONNECT and any other text becomes the
			// reason itself. The HTTP code is not set to 0 in this branch.
			if (e.getCause() != null) {
				Throwable cause = e.getCause();
				LogF.e("RestClient", "Unable to complete request. Cause: " + cause.getMessage());
				if (cause instanceof SSLProtocolException) {
					restResponse.setFailureReason(RestResponse.FailureReasonEnum.SSL_PROTOCOL.name());
				} else if (cause instanceof SSLHandshakeException) {
					restResponse.setFailureReason(RestResponse.FailureReasonEnum.SSL_PROTOCOL.name());
				} else if (cause instanceof CertificateException) {
					restResponse.setFailureReason(RestResponse.FailureReasonEnum.SSL_CERT.name());
				} else {
					if (cause.getMessage() != null) {
						if (cause.getMessage().contains("No address associated with hostname")) {
							restResponse.setFailureReason(RestResponse.FailureReasonEnum.CONNECT.name());
						} else {
							restResponse.setFailureReason(cause.getMessage());
						}
					} else {
						restResponse.setFailureReason(cause.getMessage());
					}
				}
			} else {
				// With no cause, the message decides: an authentication-challenge phrase clears
				// both tokens and marks SESSION_AUTH, an unverified hostname marks SSL_HOSTNAME,
				// and anything else, or no message, marks OTHER.
				LogF.e("RestClient", "Unable to complete request. IOException: ", e);
				String exceptionMessage = e.getMessage();
				if (exceptionMessage != null) {
					Matcher m = mPatternAuthChallenge.matcher(exceptionMessage);
					if (m.find()) {
						// Authorization challenge failed
						LogF.w("RestClient", "Detected authentication challenge. Switching to basic auth");
						mSessionToken = null;
						mSSLSessionToken = null;
						restResponse.setFailureReason(RestResponse.FailureReasonEnum.SESSION_AUTH.name());
					} else {
						m = mPatternHostNotVerified.matcher(exceptionMessage);
						if (m.find()) {
							LogF.w("RestClient", "Detected host not verified.");
							restResponse.setFailureReason(RestResponse.FailureReasonEnum.SSL_HOSTNAME.name());
						} else {
							restResponse.setFailureReason(RestResponse.FailureReasonEnum.OTHER.name());
						}
					}
				} else {
					restResponse.setFailureReason(RestResponse.FailureReasonEnum.OTHER.name());
				}
				restResponse.setHttpCode(0);
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		// Runs for every code except 200 and 401, including 204 and 304, whenever data was read. A
		// parsed body with error code 0 gives its message as the reason. A nonzero code is stored,
		// but unlike in doRequest the reason is not replaced. Unparseable text becomes
		// NO_BACKEND_SERVER or OTHER, never the raw body.
		if ((restResponse.getHttpCode() != HttpsURLConnection.HTTP_OK) && (restResponse.getHttpCode() != HttpsURLConnection.HTTP_UNAUTHORIZED) && (restResponse.getData() != null)) {
			RestResponseParser responseParser = new RestResponseParser();
			if (responseParser.parse(restResponse.getData())) {
				if (responseParser.getErrorCode() == 0) {
					restResponse.setFailureReason(responseParser.getMessage());
				} else {
					restResponse.setErrorCode(responseParser.getErrorCode());
				}
				restResponse.setEntityKey(responseParser.getEntityKey());
			} else {
				Matcher m = mPatternNoBackendServer.matcher(restResponse.getData());
				if (m.find()) {
					restResponse.setFailureReason(RestResponse.FailureReasonEnum.NO_BACKEND_SERVER.name());
				} else {
					restResponse.setFailureReason(RestResponse.FailureReasonEnum.OTHER.name());
				}
			}
		}
		return restResponse;
	}



	/**
	 * Passes true, so the request goes out without a signed-in user and the connection is opened
	 * as a plain HttpURLConnection, which accepts http or https URLs.
	 */
	private RestResponse doPublicRequest(HttpMethodEnum method, ContentTypeEnum sourceContentType, URL url, String payload)  {
		return doRequestWithToken(method, sourceContentType, url, payload, true);
	}

	/**
	 * Passes false: a null mUserID returns NO_SESSION, and the URL must use https for the cast in
	 * the six-argument doRequest.
	 */
	private RestResponse doRequest(HttpMethodEnum method, ContentTypeEnum sourceContentType, URL url, String payload) {
		return doRequestWithToken(method, sourceContentType, url, payload, false);
	}

	/**
	 * Gets a Firebase ID token, forcing a refresh on every call, then delegates. A failed task or
	 * a signed-out Firebase user leaves the token null, and the JWT header is then omitted.
	 */
	private RestResponse doRequestWithToken(HttpMethodEnum method, ContentTypeEnum contentType, URL url, String jsonData, boolean isLoggedIn) {
		final CountDownLatch latch = new CountDownLatch(1);
		final String[] token = {null};
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if(user!=null){
			user.getIdToken(true)
					.addOnCompleteListener(task -> {
						if (task.isSuccessful()) {
							token[0] = task.getResult().getToken();
						}
						latch.countDown();
					});
			// Blocks until the listener counts down; the main-thread rule described in doUpload
			// applies here too. If the wait is interrupted, the request proceeds, possibly without
			// a token.
			try {
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}else{
			Timber.tag("API").i("Firebase User null");
		}
		return doRequest(method,contentType,url,jsonData,isLoggedIn,token[0]);
	}



	/**
	 * Performs one request: strips :443, refuses when there is no user unless isLoggedIn is true,
	 * sets the headers, writes the body after connect, reads the reply, updates the session
	 * tokens, and then maps codes and exceptions into the RestResponse fields.
	 */
	private RestResponse doRequest(HttpMethodEnum method, ContentTypeEnum contentType, URL url, String data, boolean isLoggedIn, String jwt) {
		// Strip the default HTTPS port off the URL.
		if (url != null) {
			// For a URL built with port 443, the result is the same URL with no port. Every
			// occurrence of the text :443 is removed, including any inside the path or query, and
			// a parse failure keeps the original.
			if (url.toString().contains(":443")) {
				try {
					url = new URL(url.toString().replace(":443", ""));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}

		RestResponse restResponse = new RestResponse();

		// isLoggedIn true skips this check; doPublicRequest relies on that to reach the server
		// before sign-in.
		if (mUserID == null && !isLoggedIn) {
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.NO_SESSION.name());
			return restResponse;
		}

		HttpURLConnection urlConnection = null;

		try {
			// Credential values are not logged, only whether they are present.
			Timber.tag("API").i("COOKIE %s", mSessionToken != null ? "[set]" : "[none]");
			Timber.tag("API").i("Authorization %s", mBasicAuthentication != null ? "[set]" : "[none]");
			Timber.tag("API").i("x-vmedico-jwt %s", jwt != null ? "[set]" : "[none]");
			Timber.tag("API").i("%s URL %s", method.name(), url);
			Timber.tag("API").i("Body %s", data);

			// Open the HTTP connection.

			if(isLoggedIn) {
				// With isLoggedIn false, the connection is cast to HttpsURLConnection, so an http
				// URL throws ClassCastException, which none of the catches below handle. The true
				// branch accepts either scheme.
				urlConnection = (HttpURLConnection) url.openConnection();
			}else{
				urlConnection = (HttpsURLConnection) url.openConnection();
			}

			urlConnection.setRequestMethod(method.name());

			if (data != null) {
				// If sending data, set content type. Needs to be of a particular type so the
				// backend knows how to parse/interpret it.
				switch (contentType){
					case XML:
						urlConnection.setRequestProperty("Content-Type", "application/xml");
						break;
					case JSON:
						urlConnection.setRequestProperty("Content-Type", "application/json");
						break;
					default:
						break;
				}
				// Output is enabled only for a non-null body, so a GET and a bodiless PUT, POST or
				// DELETE send nothing.
				urlConnection.setDoOutput(true);
			}
			else {
				urlConnection.setDoOutput(false);
			}

			if (mSessionToken != null) {
				// Both cookie values go out in one header once a plain session token exists, and
				// the SSL token is included even if it was never captured.
				urlConnection.setRequestProperty("COOKIE", "JSESSIONIDSSO="+mSSLSessionToken+";JSESSIONID="+mSessionToken);
			}

			if (mBasicAuthentication != null) {
				// The Basic header goes out with every request, whether or not a cookie is sent.
				urlConnection.setRequestProperty("Authorization", mBasicAuthentication);
			}

			if (jwt != null) {
				urlConnection.setRequestProperty("x-vmedico-jwt", jwt);
			}

			urlConnection.setDoInput(true);
			urlConnection.setConnectTimeout(20000);
			urlConnection.setReadTimeout(20000);
			// connect opens the socket before the body is written; each connect and each read may
			// take up to 20000 ms.
			urlConnection.connect();

			if (data != null) {
				// Get the server's output stream and write the data.
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
				// An OutputStreamWriter with no charset uses the platform default, UTF-8 on
				// Android. Closing it flushes the body to the connection.
				outputStreamWriter.write(data);
				outputStreamWriter.close();
			}

			// getResponseCode does not throw for error statuses, so a 4xx or 5xx arrives here as a
			// code and is handled below rather than in the catches.
			int responseCode = urlConnection.getResponseCode();
			Timber.tag("API").i("Response code: %s", responseCode);

			InputStream inputStream = null;

			// Read the server's response if available.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = urlConnection.getInputStream();
			}
			else if ((responseCode == HttpURLConnection.HTTP_NO_CONTENT)) {
				LogF.d("RestClient", "HTTP_NO_CONTENT: No response body to get.");
				restResponse.setData("");
			}
			else if ((responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)) {
				LogF.d("RestClient", "HTTP_NOT_MODIFIED: No response body to get.");
				restResponse.setData("");
			}
			else {
				// getErrorStream returns null when the server sent no error body, which leaves
				// data null so the mapping below skips parsing.
				inputStream = urlConnection.getErrorStream();
			}

			if (inputStream != null) {
				// readResponse copies the text out of the shared buffer, so this String stays
				// valid after the next request.
				String msg = readResponse(inputStream);
				Timber.tag("API").i(msg);
				inputStream.close();
				restResponse.setData(msg);
			}

			restResponse.setHttpCode(responseCode);

			if (mSessionToken != null) {
				// A 401 while a session token is held clears both cookies and marks SESSION_AUTH,
				// so the next request carries only the Basic header. Without a Basic header, the
				// 401 stands unchanged.
				if (restResponse.getHttpCode() == 401 && mBasicAuthentication != null) {
					LogF.w("RestClient", "Switching to basic auth");
					mSessionToken = null;
					mSSLSessionToken = null;
					restResponse.setFailureReason(RestResponse.FailureReasonEnum.SESSION_AUTH.name());
				}
			}

			if (restResponse.getHttpCode() == 200) {
				// We need to capture and re-use the session cookie created by the server.
				Map<String, List<String>> headers = urlConnection.getHeaderFields();
				if (headers == null) {
					LogF.w("RestClient", "No header fields found in response.");
				}
				else {
					setSessionToken(headers);
				}
			}
		}
		catch (MalformedURLException e) {
			LogF.e("RestClient", "MalformedURLException: " + e.getMessage());
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
		}
		catch (SocketTimeoutException e) {
			LogF.e("RestClient", "SocketTimeoutException: " + e.getMessage());
			// Same timeout split as doUpload: Read timed out maps to TIMEOUT, and any other
			// timeout text maps to CONNECT.
			if ((e.getMessage() != null) && (e.getMessage().equalsIgnoreCase("Read timed out"))) {
				LogF.e("RestClient", "Read timeout");
				restResponse.setFailureReason(RestResponse.FailureReasonEnum.TIMEOUT.name());
				restResponse.setHttpCode(0);
			}
			else {
				LogF.e("RestClient", "Connection timeout");
				restResponse.setFailureReason(RestResponse.FailureReasonEnum.CONNECT.name());
				restResponse.setHttpCode(0);
			}
		}
		catch (ConnectException e) {
			LogF.e("RestClient", "ConnectionException: " + e.getMessage());
			restResponse.setFailureReason(RestResponse.FailureReasonEnum.CONNECT.name());
			restResponse.setHttpCode(0);
		}
		catch (IOException e) {
			// Here the message checks run after the type checks for every cause, so their result
			// replaces SSL_PROTOCOL or SSL_CERT. A handshake abort or DNS failure becomes CONNECT,
			// other text becomes the reason itself, and a null message sets a null reason.
			if (e.getCause() != null) {
				Throwable cause = e.getCause();
				LogF.e("RestClient", "Unable to complete request. Cause: " + cause.getMessage());
				if (cause instanceof SSLProtocolException) {
					restResponse.setFailureReason(RestResponse.FailureReasonEnum.SSL_PROTOCOL.name());
				}
				else if (cause instanceof SSLHandshakeException) {
					restResponse.setFailureReason(RestResponse.FailureReasonEnum.SSL_PROTOCOL.name());
				}
				else if (cause instanceof CertificateException) {
					// Bad certificate from the server.
					restResponse.setFailureReason(RestResponse.FailureReasonEnum.SSL_CERT.name());
				}

				// Handle bad hostname messages.
				if (cause.getMessage() != null) {
					if (cause.getMessage().contains("No address associated with hostname")) {
						restResponse.setFailureReason(RestResponse.FailureReasonEnum.CONNECT.name());
					}
					else if (cause.getMessage().contains("SSL handshake aborted")) {
						restResponse.setFailureReason(RestResponse.FailureReasonEnum.CONNECT.name());
					}
					else {
						restResponse.setFailureReason(cause.getMessage());
					}
				}
				else {
					restResponse.setFailureReason(cause.getMessage());
				}
			}
			else {
				LogF.e("RestClient", "Unable to complete request. IOException: ", e);
				// Same no-cause mapping as doUpload; only this branch sets the HTTP code to 0.
				String msg = e.getMessage();
				if (msg != null) {
					if (mPatternAuthChallenge.matcher(msg).find()) {
						LogF.w("RestClient", "Detected authentication challenge. Switching to basic auth");
						mSessionToken = null;
						mSSLSessionToken = null;
						restResponse.setFailureReason(RestResponse.FailureReasonEnum.SESSION_AUTH.name());
					}
					else if (mPatternHostNotVerified.matcher(msg).find()) {
						LogF.w("RestClient", "Detected host not verified.");

						restResponse.setFailureReason(RestResponse.FailureReasonEnum.SSL_HOSTNAME.name());
					}
					else {
						restResponse.setFailureReason(RestResponse.FailureReasonEnum.OTHER.name());
					}
				}
				else {
					restResponse.setFailureReason(RestResponse.FailureReasonEnum.OTHER.name());
				}

				restResponse.setHttpCode(0);
			}
		}
		finally {
			if (urlConnection != null) {
				// disconnect runs on every path, releasing the connection even after an exception.
				urlConnection.disconnect();
			}
		}

		// Codes other than 200, 204 and 304 land here, including the 0 set by the catches. When
		// data is null, as after an exception, the reason set by the catch is kept. For example, a
		// 404 whose body parses with error code 12 stores 12 and the parser's message, while an
		// unparseable page without the backend phrase becomes the reason as raw text.
		if ((restResponse.getHttpCode() != HttpURLConnection.HTTP_OK)
			&& (restResponse.getHttpCode() != HttpURLConnection.HTTP_NO_CONTENT)
			&& (restResponse.getHttpCode() != HttpURLConnection.HTTP_NOT_MODIFIED)) {

			// If not a 401(auth failure), parse the response to get the error message.
			if (restResponse.getHttpCode() != 401) {
				if (restResponse.getData() != null) {
					RestResponseParser restResponseParser = new RestResponseParser();
					if (restResponseParser.parse(restResponse.getData())) {
						// If we could parse the response text, get the message.
						if (restResponseParser.getErrorCode() == 0) {
							restResponse.setFailureReason(restResponseParser.getMessage());
						}
						else {
							restResponse.setErrorCode(restResponseParser.getErrorCode());
							restResponse.setFailureReason(restResponseParser.getMessage());
						}
						restResponse.setEntityKey(restResponseParser.getEntityKey());
					}
					else {
						if (mPatternNoBackendServer.matcher(restResponse.getData()).find()) {
							restResponse.setFailureReason(RestResponse.FailureReasonEnum.NO_BACKEND_SERVER.name());
						}
						else {
							restResponse.setFailureReason(restResponse.getData());
						}
					}
				}
			}
		}
		else {
			// We have an HTTP_OK, HTTP_NO_CONTENT or HTTP_NOT_MODIFIED, parse the response to
			// extract the UUID of any created entities.
			RestResponseParser restResponseParser = new RestResponseParser();
			// For 204 and 304, the data is the empty string set above, and it is handed to the
			// parser as well.
			if (restResponseParser.parse(restResponse.getData())) {
				restResponse.setEntityKey(restResponseParser.getEntityKey());
			}
		}

		return restResponse;
	}

	/**
	 * doRequestAdmin reads the header names and content types below. doRequest and doUpload use
	 * the same text as literals, so editing these constants changes only the admin path.
	 */
	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	private static final String HEADER_COOKIE = "COOKIE";

	private static final String CONTENT_TYPE_XML = "application/xml";
	private static final String CONTENT_TYPE_JSON = "application/json";

	/**
	 * 20000 ms, which equals HTTP_TIMEOUT_SECS * 1000.
	 */
	private static final int CONNECTION_TIMEOUT = 20000;
	private static final int READ_TIMEOUT = 20000;
	/**
	 * Same phrases as the compiled mPattern fields above; the matching code uses those compiled
	 * fields.
	 */
	private static final String PATTERN_NO_BACKEND_SERVER = "No backend server available";
	private static final String PATTERN_AUTH_CHALLENGE = "No authentication challenges";
	private static final String PATTERN_HOST_NOT_VERIFIED = "Hostname .* was not verified";

	/**
	 * Variant of doRequest that replaces the user's Authorization header with a fixed Basic header
	 * built below. testConnection true skips the user check and opens a plain HttpURLConnection;
	 * false requires mUserID and an https URL. Status and exception mapping matches doRequest.
	 */
	private RestResponse doRequestAdmin(HttpMethodEnum hme,
										 ContentTypeEnum cte, URL url, String body, boolean testConnection) {
		HttpURLConnection connection = null;
		RestResponse response;

		if (url != null) {
			// Same :443 stripping as doRequest; every occurrence is removed.
			if (url.toString().contains(":443")) {
				try {
					url = new URL(url.toString().replace(":443",""));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}

		CountDownLatch latch = new CountDownLatch(1);
		String[] jwtToken = {null};
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

		if (user != null) {
			// Same forced-refresh token fetch and blocking wait as doRequestWithToken.
			user.getIdToken(true).addOnCompleteListener(task -> {
				if (task.isSuccessful()) {
					jwtToken[0] = task.getResult().getToken();
				}

				latch.countDown();
			});

			try {
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			Timber.tag("API").i("Firebase User null");
		}

		response = new RestResponse();

		// see if we have the credentials required for the request
		if (mUserID == null && !testConnection) {
			response.setFailureReason(RestResponse.FailureReasonEnum.NO_SESSION.name());
			return response;
		}

		try {
			try {
				// The Authorization value comes from this constant user:password text, Base64
				// encoded without line wrapping; mBasicAuthentication is not sent on this path.
				String basicAuthString = "api_user:PASSWORD_PLACEHOLDER";
				final String authString = "Basic " + Base64.encodeToString(basicAuthString.getBytes(), Base64.NO_WRAP);

				// These log lines print fixed text in place of the cookie and header values.
				Timber.tag("API").i("COOKIE %s", "JSESSIONIDSSO=[redacted];JSESSIONID=[redacted]");
				Timber.tag("API").i("Authorization %s", "[redacted]");
				Timber.tag("API").i("x-vmedico-jwt %s", jwtToken[0] != null ? "[redacted]" : null);
				Timber.tag("API").i("%s URL %s", hme.name(), url);
				Timber.tag("API").i("Body %s", body);

				if (!testConnection) {
					// testConnection false casts to HttpsURLConnection, so the URL must use https;
					// true accepts either scheme.
					connection = (HttpsURLConnection) url.openConnection();
				} else {
					connection = (HttpURLConnection) url.openConnection();
				}

				connection.setRequestMethod(hme.name());
				if (body == null) {
					connection.setDoOutput(false);
				} else {
					// The switch has no default, but each enum constant has a case, so every
					// non-null body gets a Content-Type.
					switch (cte) {
						case XML:
							connection.setRequestProperty(HEADER_CONTENT_TYPE, CONTENT_TYPE_XML);
							break;
						case JSON:
							connection.setRequestProperty(HEADER_CONTENT_TYPE, CONTENT_TYPE_JSON);
							break;
					}
					connection.setDoOutput(true);
				}

				if (mSessionToken != null) {
					// use SSL session cookie if we have one
					connection.setRequestProperty(HEADER_COOKIE, "JSESSIONIDSSO=" + mSSLSessionToken + ";JSESSIONID=" + mSessionToken);
				}
				// Always set, whatever the session state.
				connection.setRequestProperty("Authorization", authString);

				if (jwtToken[0] != null) {
					connection.setRequestProperty("x-vmedico-jwt", jwtToken[0]);
				}

				connection.setDoInput(true);
				connection.setConnectTimeout(CONNECTION_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				connection.connect();

				// write POST/PUT body if we have one
				if (body != null) {
					OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream());
					osw.write(body);
					osw.close();
				}

				int statusCode = connection.getResponseCode();
				LogF.d(TAG, "Response code: " + statusCode);
				InputStream errorStream = null;

				// errorStream receives the normal input stream on 200 and the error stream for any
				// code other than 204 and 304.
				switch (statusCode) {
				case HttpURLConnection.HTTP_OK:
					errorStream = connection.getInputStream();
					break;
				case HttpURLConnection.HTTP_NOT_MODIFIED:
					LogF.d(TAG, "HTTP_NOT_MODIFIED: No response body to get.");
					response.setData("");
					break;
				case HttpURLConnection.HTTP_NO_CONTENT:
					LogF.d(TAG, "HTTP_NO_CONTENT: No response body to get.");
					response.setData("");
					break;
				default:
					errorStream = connection.getErrorStream();
					break;
				}

				if (errorStream != null) {
					String errorMessage = readResponse(errorStream);
					Timber.tag("API").i(errorMessage);
					errorStream.close();
					response.setData(errorMessage);
				}
				response.setHttpCode(statusCode);

				// The switch to Basic auth still checks mBasicAuthentication, even though this
				// path sends the fixed header instead.
				if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED &&
						mSessionToken != null && mBasicAuthentication != null) {
					// auth failed. Try direct auth
					LogF.w(TAG, "Switching to basic auth");
					mSessionToken = null;
					mSSLSessionToken = null;
					response.setFailureReason(RestResponse.FailureReasonEnum.SESSION_AUTH.name());
				} else if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
					Map<String, List<String>> headers = connection.getHeaderFields();
					if (headers == null) {
						LogF.w(TAG, "No header fields found in response.");
					} else {
						setSessionToken(headers);
					}
				}
			} catch (MalformedURLException mue) {
				LogF.e(TAG, "MalformedURLException: " + mue.getMessage());
				response.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
			} catch (SocketTimeoutException te) {
				LogF.e(TAG, "SocketTimeoutException: " + te.getMessage());
				if (te.getMessage() != null &&
						te.getMessage().equalsIgnoreCase("Read timed out")) {
					LogF.e(TAG, "Read timeout");
					response.setFailureReason(RestResponse.FailureReasonEnum.TIMEOUT.name());
				} else {
					LogF.e(TAG, "Connection timeout");
					response.setFailureReason(RestResponse.FailureReasonEnum.CONNECT.name());
				}
				response.setHttpCode(0);
			} catch (ConnectException ce) {
				LogF.e(TAG, "ConnectionException: " + ce.getMessage());
				response.setFailureReason(RestResponse.FailureReasonEnum.CONNECT.name());
				response.setHttpCode(0);
			} catch (IOException ioe) {
				// As in doRequest, the message checks run after the type checks, so their result
				// replaces any SSL reason set just before.
				if (ioe.getCause() != null) {
					Throwable cause = ioe.getCause();
					LogF.e(TAG, "Unable to complete request. Cause: " + cause.getMessage());
					if (cause instanceof SSLProtocolException) {
						response.setFailureReason(RestResponse.FailureReasonEnum.SSL_PROTOCOL.name());
					} else if (cause instanceof SSLHandshakeException) {
						response.setFailureReason(RestResponse.FailureReasonEnum.SSL_PROTOCOL.name());
					} else if (cause instanceof CertificateException) {
						response.setFailureReason(RestResponse.FailureReasonEnum.SSL_CERT.name());
					}

					if (cause.getMessage() != null) {
						if (cause.getMessage().contains("No address associated with hostname")) {
							response.setFailureReason(RestResponse.FailureReasonEnum.CONNECT.name());
						} else if (cause.getMessage().contains("SSL handshake aborted")) {
							response.setFailureReason(RestResponse.FailureReasonEnum.CONNECT.name());
						} else {
							response.setFailureReason(cause.getMessage());
						}
					} else {
						response.setFailureReason(cause.getMessage());
					}
				} else {
					LogF.e(TAG, "Unable to complete request. IOException: ", ioe);

					String cause = ioe.getMessage();
					if (cause != null) {
						if (mPatternAuthChallenge.matcher(cause).find()) {
							// auth failed. Try direct auth
							LogF.w(TAG, "Detected authentication challenge. Switching to basic auth");
							mSessionToken = null;
							mSSLSessionToken = null;
							response.setFailureReason(RestResponse.FailureReasonEnum.SESSION_AUTH.name());
						} else if (mPatternHostNotVerified.matcher(cause).find()) {
							LogF.w(TAG, "Detected host not verified.");
							response.setFailureReason(RestResponse.FailureReasonEnum.SSL_HOSTNAME.name());
						} else {
							response.setFailureReason(RestResponse.FailureReasonEnum.OTHER.name());
						}
					} else {
						response.setFailureReason(RestResponse.FailureReasonEnum.OTHER.name());
					}
					response.setHttpCode(0);
				}
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		// parse response to complete response object
		if (response.getHttpCode() == HttpURLConnection.HTTP_OK ||
				response.getHttpCode() == HttpURLConnection.HTTP_NO_CONTENT ||
				response.getHttpCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
			// Same mapping as doRequest, written with the success branch first: a successful reply
			// is parsed only for an entity key, and 401 is left unparsed.
			RestResponseParser rrp = new RestResponseParser();
			if (rrp.parse(response.getData())) {
				response.setEntityKey(rrp.getEntityKey());
			}
		} else if (response.getHttpCode() != HttpURLConnection.HTTP_UNAUTHORIZED) {
			if (response.getData() != null) {
				RestResponseParser rrp = new RestResponseParser();
				if (rrp.parse(response.getData())) {
					if (rrp.getErrorCode() == 0) {
						response.setFailureReason(rrp.getMessage());
					} else {
						response.setErrorCode(rrp.getErrorCode());
						response.setFailureReason(rrp.getMessage());
					}
					response.setEntityKey(rrp.getEntityKey());
				} else if (mPatternNoBackendServer.matcher(response.getData()).find()) {
					response.setFailureReason(RestResponse.FailureReasonEnum.NO_BACKEND_SERVER.name());
				} else {
					response.setFailureReason(response.getData());
				}
			}
		}

		return response;
	}

	/*
	 * Reads the whole stream into a shared buffer of at most 3000000 chars;
	 * anything beyond that is dropped.
	 */
	public static synchronized  String readResponse(InputStream responseStream) throws IOException, UnsupportedEncodingException {
		// Decodes the bytes as UTF-8 whatever charset the response declares; the caller closes the
		// stream.
		BufferedReader br = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
		int charsWritten = 0;
		int bufferSize = 10000;

		// Null only if no instance was ever constructed, since the constructor allocates the
		// array.
		if (mMsgBuffer == null) {
			mMsgBuffer = new char[3000000];
		}
		else {
			// Writing 0 at index 0 does not clear the array. Old text beyond charsWritten is never
			// read, because the result is cut at charsWritten.
			mMsgBuffer[0] = 0; // reset buffer
		}

		do {
			// Near the cap, the chunk shrinks to what remains: with 2,995,000 chars written, 5,000
			// remain, so the next read asks for 5,000 and cannot overrun the array.
			int remainingBuffer = 3000000 - charsWritten;
			if (remainingBuffer < 10000) {
				LogF.w("RestClient", "Message buffer close to maximum size (3000000 bytes). Message might be truncated!");
				bufferSize = remainingBuffer;
			}
			
			// read may return fewer chars than asked for; it returns -1 at the end of the stream.
			int count = br.read(mMsgBuffer, charsWritten, bufferSize);
			if (count > 0) {
				charsWritten += count;
			}

			// Stops at the end of the stream or once 3,000,000 chars are held. Any remaining input
			// is left unread, and the warning above is the only sign of truncation.
			if (count < 0 || charsWritten >= 3000000) {
				break;
			}

		} while (true);

		// new String copies the chars, so the shared array can be reused at once.
		return new String(mMsgBuffer, 0, charsWritten);
	}

	public String getImageBaseUrl() {

		// A fixed base that ignores mHost and setHost, and it keeps an explicit :443 port.
		String baseUrl = "https://images.example:443/";
		return baseUrl;
	}

	public String getStripeBaseRestUrl() {
		// A fixed base for the Stripe REST API, independent of mHost; nothing in this class sends
		// requests to it.
		String stripeBaseRestUrl = "https://api.stripe.com/v1/";
		return stripeBaseRestUrl;
	}
}
