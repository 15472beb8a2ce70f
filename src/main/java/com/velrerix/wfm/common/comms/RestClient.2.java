package com.velrerix.wfm.common.comms;

import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.messages.AppRegisterMessage;
import com.velrerix.wfm.common.comms.messages.LogonMessage;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.ConfigModeEnum;
import com.velrerix.wfm.common.entity.ConfigStateEnum;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.UriHelper;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Thin client for the REST services. Every method builds an absolute https URL and hands it to a
 * request helper. A URL that cannot be built comes back as a RestResponse whose failure reason is
 * URL rather than as an exception, so callers check the response instead of catching.
 */
public class RestClient {

    /**
     * Verb handed to the request helpers along with the URL and an optional body.
     */
    private enum HttpMethodEnum {
        GET, PUT, POST, DELETE
    }

    /**
     * Body format handed to the request helpers; every method in this class passes XML.
     */
    private enum ContentTypeEnum {
        XML, JSON
    }

    // specifies the target server and port for requests
    private static String mHost = "localhost";
    /**
     * Host and port are static, so a change made through any instance retargets every RestClient.
     * With no change, requests go to localhost:443.
     */
    private static int mPort = 443;

    /**
     * Static user id filled into the path of every call that acts on the current user (logon,
     * logoff, register, privileges, credits, state, position, password change). It must be set
     * before those calls. A null id is formatted as the text "null", which still makes a
     * well-formed URL, so the request is sent rather than failing here.
     */
    private static String mUserID;

    // paths for REST services that are not user specific or relative to user
    private static final String LOGON_XML_URL = "https://%s:" + RestClient.mPublicPort + "/public/logon.xml";
    private static final String CLIENT_XML_URL = "https://%s:" + RestClient.mPublicPort + "/public/%s";

    /**
     * Asks for the version information of the running app type. The enum name goes into the path
     * and the platform is fixed to Android in the query.
     */
    public RestResponse appVersion() {
        URL url;
        try {
            // Locale.US keeps %d as ASCII digits; a locale with other digit shapes would put them
            // into the port and break the URL.
            url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/version/%s?Platform=Android",
                    "https", mHost, mPort, BaseApp.getAppTypeEnum().name()));
        } catch (MalformedURLException e) {
            LogF.e("RestClient", "appVersion: " + e.getMessage());
            RestResponse restResponse = new RestResponse();
            restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
            return restResponse;
        }

        return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
    }

    // corresponds to RestServer Public/logon.xml get
    public RestResponse getLogonXml() {
        // Goes through doPublicRequest, unlike the other methods here, and uses the public port
        // rather than mPort.
        URL url;
        try {
            url = new URL(String.format(Locale.US, LOGON_XML_URL, mHost));
        } catch (MalformedURLException e) {
            LogF.e("RestClient", "getLogonXml: " + e.getMessage());
            RestResponse restResponse = new RestResponse();
            restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
            return restResponse;
        }

        // The public logon file is requested with no body.
        return doPublicRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
    }

    // corresponds to RestServer Public/<client-xml> get
    public RestResponse getClientXml(String clientXml) {
        URL url;
        try {
            // clientXml is inserted as given, so it must already be a valid path segment. The
            // request goes through doRequest even though the URL is on the public port.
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
            // userID is inserted into the path as given, with no encoding, so it must already be
            // valid in a URL path. updateUser, deleteUser and the other user-id methods below
            // follow the same rule.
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
            // The user id comes from mUserID, not from a parameter.
            url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/user/%s/logon",
                    "https", mHost, mPort, mUserID));
        } catch (MalformedURLException e) {
            LogF.e("RestClient", "userLogon: " + e.getMessage());
            RestResponse restResponse = new RestResponse();
            restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
            return restResponse;
        }

        try {
            // The logon body carries the user id, app type and device id.
            xml = LogonMessage.logon(mUserID, BaseApp.getAppTypeEnum(), BaseApp.getDeviceID());
        } catch (ParserConfigurationException | TransformerException e) {
            LogF.e("RestClient", "Failed to build Logon message", e);
            // A message that cannot be built yields null, not a RestResponse with a failure
            // reason. Callers must therefore check for null as well. userLogoff, appRegister and
            // appUnregister follow the same rule.
            return null;
        }

        return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, xml);
    }

    // Ops/User _/<user-id> _/logoff put - logoff user
    public RestResponse userLogoff() {
        URL url;
        String xml;
        try {
            url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/user/%s/logoff",
                    "https", mHost, mPort, mUserID));
        } catch (MalformedURLException e) {
            LogF.e("RestClient", "userLogoff: " + e.getMessage());
            RestResponse restResponse = new RestResponse();
            restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
            return restResponse;
        }

        try {
            // Same message inputs as logon; only the action and the path differ.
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
            url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/user/%s/forceoff",
                    "https", mHost, mPort, userId));
        } catch (MalformedURLException e) {
            LogF.e("RestClient", "forceSignOff: " + e.getMessage());
            RestResponse restResponse = new RestResponse();
            restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
            return restResponse;
        }

        // forceSignOff acts on the given userId, not mUserID, and sends an empty string as the
        // body rather than null.
        String xml = "";

        return doRequest(HttpMethodEnum.PUT, ContentTypeEnum.XML, url, xml);
    }

    // Data/Users _/<user-id> _/password put - user changing their password
    public RestResponse userChangePassword(String oldNewPassword) {
        URL url;
        try {
            // The password payload is passed through untouched; the caller builds both the old and
            // the new value into it.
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
            url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/user/%s/register",
                    "https", mHost, mPort, mUserID));
        } catch (MalformedURLException e) {
            LogF.e("RestClient", "appRegister: " + e.getMessage());
            RestResponse restResponse = new RestResponse();
            restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
            return restResponse;
        }

        try {
            // The registration body carries the app type, app version, device id and the supplied
            // registration id.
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
            // Register and unregister use the same path and verb. Only the body built below tells
            // them apart.
            url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/user/%s/register",
                    "https", mHost, mPort, mUserID));
        } catch (MalformedURLException e) {
            LogF.e("RestClient", "appUnregister: " + e.getMessage());
            RestResponse restResponse = new RestResponse();
            restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
            return restResponse;
        }

        try {
            // Unregistering needs only the app type in the body.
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

    /**
     * Fetches the full appointment window collection; no query string can be added.
     */
    public RestResponse getAppointmentWindows() {
        URL url;
        try {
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

    /**
     * A null queryUrl fetches the whole collection. Otherwise queryUrl is appended verbatim, so it
     * must bring its own leading "?" or "/". Example: "?name=x" gives
     * ".../Data/resources/areas?name=x".
     */
    public RestResponse getAreas(String queryUrl) {
        URL url;
        try {
            String urlStr = String.format(Locale.US, "%s://%s:%d/Data/resources/areas",
                    "https", mHost, mPort);
            if (queryUrl == null) {
                url = new URL(urlStr);
            } else {
                // No encoding is applied to the appended text; a character not allowed in a URL
                // can make the URL fail and return the URL failure response.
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

    /**
     * Same rule as getAreas: null means the whole collection, otherwise the text is appended
     * verbatim after ".../businesses".
     */
    public RestResponse getBusinesses(String queryUrl) {
        URL url;
        try {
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
            // The id is passed through UriHelper.getEncoded before it goes into the path. The cost
            // update and delete methods do the same.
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

    /**
     * app and state must not be null, because their names are taken for the path.
     */
    public RestResponse getConfig(AppTypeEnum app, ConfigStateEnum state, ConfigModeEnum mode) {
        URL url;
        try {
            // Example: app A and state S give ".../Data/resources/config/A/S".
            String urlStr = String.format(Locale.US, "%s://%s:%d/Data/resources/config/%s/%s",
                    "https", mHost, mPort, app.name(), state.name());
            StringBuilder sb = new StringBuilder(urlStr);
            // Only the two listed modes add a query. Any other mode, including null, requests the
            // plain URL with no mode parameter.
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

    /**
     * Posts the cost XML to the compute endpoint under the Ops public path.
     */
    public RestResponse computeCost(String xml) {
        URL url;
        try {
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

    /**
     * The id goes into the path without encoding, unlike updateCost and deleteCost.
     */
    public RestResponse getCost(String id) {
        URL url;
        try {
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

    /**
     * Same URL as getCost; the difference lies only in the request helper used.
     */
    public RestResponse getCostAdmin(String id) {
        URL url;
        try {
            url = new URL(String.format(Locale.US, "%s://%s:%d/Data/resources/costs/%s",
                    "https", mHost, mPort, id));
        } catch (MalformedURLException e) {
            LogF.e("RestClient", "getCost: " + e.getMessage());
            RestResponse restResponse = new RestResponse();
            restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
            return restResponse;
        }

        // Goes through doRequestAdmin instead of doRequest, with false as its last argument.
        return doRequestAdmin(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null, false);
    }


    public RestResponse getCosts() {
        URL url;
        try {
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

    /**
     * New costs are POSTed to the collection. Existing ones are PUT or DELETEd by id below.
     */
    public RestResponse createCost(String xml) {
        URL url;
        try {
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

    /**
     * Reads a crew through the Ops public path; the id is inserted without encoding.
     */
    public RestResponse getPublicCrew(String id) {
        URL url;
        try {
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
}
