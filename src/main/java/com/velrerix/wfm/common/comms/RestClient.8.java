package com.velrerix.wfm.common.comms;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.velrerix.wfm.common.logging.LogF;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

import timber.log.Timber;

public class RestClient {

    /**
     * These credentials are static and so shared by every RestClient. Clearing them after a 401
     * affects all later requests.
     */
    private static String mBasicAuthentication;
    private static String mSessionToken;
    private static String mSSLSessionToken;
    private static String mUserID;

    private enum HttpMethodEnum {
        GET,
        PUT,
        POST,
        DELETE,
    }

    private enum ContentTypeEnum{
        XML,
        JSON
    }

    // Patterns to check URL not available from server.
    private static final Pattern mPatternNoBackendServer = Pattern.compile("No backend server available");
    private static final Pattern mPatternAuthChallenge = Pattern.compile("No authentication challenges");
    private static final Pattern mPatternHostNotVerified = Pattern.compile("Hostname .* was not verified");

    /**
     * Blocks the calling thread until Firebase returns a freshly refreshed ID token, because
     * getIdToken(true) skips the cached token. The Tasks API delivers this listener on the main
     * thread, so calling this method from the main thread would wait forever. If there is no user,
     * the task fails or the wait is interrupted, the request still goes out without the JWT
     * header.
     */
    private RestResponse doRequestWithToken(HttpMethodEnum method, ContentTypeEnum contentType, URL url, String jsonData, boolean isLoggedIn) {
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array, because the lambda can only capture effectively final locals but
        // must still hand the token back.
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



    private RestResponse doRequest(HttpMethodEnum method, ContentTypeEnum contentType, URL url, String data, boolean isLoggedIn, String jwt) {
        // Strip the default HTTPS port off the URL.
        if (url != null) {
            if (url.toString().contains(":443")) {
                try {
                    url = new URL(url.toString().replace(":443", ""));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }

        RestResponse restResponse = new RestResponse();

        // Only refuses when both no user ID is stored and the caller is not logged in. The
        // NO_SESSION response carries no HTTP code.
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
                // Before login the connection is cast to HttpsURLConnection, so those requests
                // need an https URL. A ClassCastException is not an IOException, so none of the
                // catches below handles it.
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
                urlConnection.setDoOutput(true);
            }
            else {
                urlConnection.setDoOutput(false);
            }

            if (mSessionToken != null) {
                urlConnection.setRequestProperty("COOKIE", "JSESSIONIDSSO="+mSSLSessionToken+";JSESSIONID="+mSessionToken);
            }

            if (mBasicAuthentication != null) {
                urlConnection.setRequestProperty("Authorization", mBasicAuthentication);
            }

            if (jwt != null) {
                urlConnection.setRequestProperty("x-vmedico-jwt", jwt);
            }

            urlConnection.setDoInput(true);
            // 20 seconds each to connect and to wait for data.
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);
            // Every request property and timeout must be set above this line, because
            // HttpURLConnection rejects header changes once connected.
            urlConnection.connect();

            if (data != null) {
                // Get the server's output stream and write the data.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(data);
                outputStreamWriter.close();
            }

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
                inputStream = urlConnection.getErrorStream();
            }

            if (inputStream != null) {
                String msg = readResponse(inputStream);
                Timber.tag("API").i(msg);
                inputStream.close();
                restResponse.setData(msg);
            }

            restResponse.setHttpCode(responseCode);

            // A 401 on a cookie session drops both session cookies when basic auth is available,
            // so the next request authenticates with basic auth only. The 401 check below skips
            // body parsing, so SESSION_AUTH survives as the failure reason.
            if (mSessionToken != null) {
                if (restResponse.getHttpCode() == 401 && mBasicAuthentication != null) {
                    LogF.w("RestClient", "Switching to basic auth");
                    mSessionToken = null;
                    mSSLSessionToken = null;
                    restResponse.setFailureReason(RestResponse.FailureReasonEnum.SESSION_AUTH.name());
                }
            }

            // The session cookie is captured only from 200 responses.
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
            // A read timeout and a connect timeout share this exception type, so only the message
            // text tells them apart. Both report httpCode 0 so callers see no HTTP result.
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
                String msg = e.getMessage();
                if (msg != null) {
                    // Treated the same as the session 401 above: the cookies are cleared and the
                    // caller gets SESSION_AUTH.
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
                // Runs on success and failure alike. Any body has already been copied into
                // restResponse, so the parsing below does not need the connection.
                urlConnection.disconnect();
            }
        }

        // Failures from the catches above have httpCode 0 and no data, so they enter this branch
        // but skip parsing. The reason set in the catch then stands.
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
                        // A body the parser rejects becomes the failure reason as-is, unless it
                        // matches the no-backend text.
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
            // For 204 and 304 the parser receives an empty string.
            if (restResponseParser.parse(restResponse.getData())) {
                restResponse.setEntityKey(restResponseParser.getEntityKey());
            }
        }

        return restResponse;
    }

}
