package com.velrerix.wfm.common.comms;
import android.util.Base64;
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
    private static final String TAG = "RestClient";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_COOKIE = "COOKIE";

    private static final String CONTENT_TYPE_XML = "application/xml";
    private static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * In milliseconds: 20 s to connect and 20 s for each read.
     */
    private static final int CONNECTION_TIMEOUT = 20000;
    private static final int READ_TIMEOUT = 20000;
    private static final String PATTERN_NO_BACKEND_SERVER = "No backend server available";
    private static final String PATTERN_AUTH_CHALLENGE = "No authentication challenges";
    private static final String PATTERN_HOST_NOT_VERIFIED = "Hostname .* was not verified";

    /**
     * These are static, so they are shared by all instances. Clearing the session cookies after an
     * auth failure changes the headers of every later request.
     */
    private static String mBasicAuthentication;
    private static String mSSLSessionToken;
    private static String mSessionToken;
    private static String mUserID;

    /**
     * Compiled once and used with find(), so the text may appear anywhere in the message. ".*"
     * matches any hostname.
     */
    private static final Pattern mPatternNoBackendServer = Pattern.compile(PATTERN_NO_BACKEND_SERVER);
    private static final Pattern mPatternAuthChallenge = Pattern.compile(PATTERN_AUTH_CHALLENGE);
    private static final Pattern mPatternHostNotVerified = Pattern.compile(PATTERN_HOST_NOT_VERIFIED);

    private enum HttpMethodEnum {
        GET, PUT, POST, DELETE;
    }

    private static enum ContentTypeEnum {
        XML, JSON;
    }

    private RestResponse doRequestAdmin(HttpMethodEnum hme,
                                         ContentTypeEnum cte, URL url, String body, boolean testConnection) {
        HttpURLConnection connection = null;
        RestResponse response;

        if (url != null) {
            if (url.toString().contains(":443")) {
                try {
                    url = new URL(url.toString().replace(":443",""));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }

        // Blocks until the forced token refresh finishes. The listener counts down on success and
        // on failure, so await returns either way. Callers must not run this on the main thread,
        // since Task listeners are delivered there by default.
        CountDownLatch latch = new CountDownLatch(1);
        // One-element array so the lambda can assign it. It stays null when no user is signed in,
        // the refresh fails or the wait is interrupted, and then no JWT header is sent.
        String[] jwtToken = {null};
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {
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
                String basicAuthString = "api_user:PASSWORD_PLACEHOLDER";
                final String authString = "Basic " + Base64.encodeToString(basicAuthString.getBytes(), Base64.NO_WRAP);

                Timber.tag("API").i("COOKIE %s", "JSESSIONIDSSO=[redacted];JSESSIONID=[redacted]");
                Timber.tag("API").i("Authorization %s", "[redacted]");
                Timber.tag("API").i("x-vmedico-jwt %s", jwtToken[0] != null ? "[redacted]" : null);
                Timber.tag("API").i("%s URL %s", hme.name(), url);
                Timber.tag("API").i("Body %s", body);

                // Normal requests need an https URL for this cast. Only testConnection accepts
                // plain http.
                if (!testConnection) {
                    connection = (HttpsURLConnection) url.openConnection();
                } else {
                    connection = (HttpURLConnection) url.openConnection();
                }

                connection.setRequestMethod(hme.name());
                if (body == null) {
                    connection.setDoOutput(false);
                } else {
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

                // Only 200 reads the input stream. Every other code except 204 and 304 reads
                // getErrorStream, which may be null and then leaves data unset. 204 and 304 store
                // "" so the parser below gets an empty string.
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

                // A 401 while session cookies are held clears both cookies and reports
                // SESSION_AUTH, so the next request goes with basic auth only. A 401 without a
                // session token keeps only the HTTP code.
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
                // Only the message "Read timed out", case ignored, counts as a read timeout. Any
                // other timeout is reported as a connect failure.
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
                        // With no cause, the message text decides. An authentication challenge
                        // clears the session cookies, as a 401 does.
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
            // Runs after every outcome of the request, so the parsing below uses only the stored
            // response data.
            if (connection != null) {
                connection.disconnect();
            }
        }

        // parse response to complete response object
        if (response.getHttpCode() == HttpURLConnection.HTTP_OK ||
                response.getHttpCode() == HttpURLConnection.HTTP_NO_CONTENT ||
                response.getHttpCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            RestResponseParser rrp = new RestResponseParser();
            if (rrp.parse(response.getData())) {
                response.setEntityKey(rrp.getEntityKey());
            }
        } else if (response.getHttpCode() != HttpURLConnection.HTTP_UNAUTHORIZED) {
            if (response.getData() != null) {
                RestResponseParser rrp = new RestResponseParser();
                if (rrp.parse(response.getData())) {
                    // An error code of 0 from the parser leaves the response's error code
                    // unchanged.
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

}
