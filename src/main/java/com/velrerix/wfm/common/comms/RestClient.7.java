package com.velrerix.wfm.common.comms;

import android.content.ContentResolver;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.logging.LogF;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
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

import timber.log.Timber;

/**
 * REST client to make XML/JSON requests over HTTPS.
 */
public class RestClient {
    /**
     * Shared by every RestClient instance. Session tokens are filled from Set-Cookie headers on
     * 200 responses and cleared when session auth is rejected.
     */
    private static String mSessionToken, mSSLSessionToken, mBasicAuthentication, mUserID;

    /**
     * Host and port used by every statistics endpoint. The port is always written into the URL,
     * even when it is 443.
     */
    private static String mHost = "localhost";
    private static int mPort = 443;

	private static Pattern mSessionPattern;
    private static Pattern mSSLSessionPattern;

    private final static Pattern mPatternNoBackendServer = Pattern.compile("No backend server available");
    private final static Pattern mPatternAuthChallenge = Pattern.compile("No authentication challenges");
	private final static Pattern mPatternHostNotVerified = Pattern.compile("Hostname .* was not verified");


    /**
     * The enum name() is used directly as the HTTP method string.
     */
    private enum ContentTypeEnum { XML, JSON }
	private enum HttpMethodEnum { GET, PUT, POST, DELETE }

    /**
     * A null args returns null rather than a RestResponse. A URL that fails to parse returns a
     * response whose failure reason is URL. args is inserted into the path without encoding.
     */
    public RestResponse getStatisticsPeriodForUser(String args) {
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
            // args is appended directly after "businesses" with no '/', so it must carry its own
            // separator or query string.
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
            // As with the other "businesses" endpoint, args follows "businesses" with no '/' in
            // between.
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
            url = new URL(String.format(Locale.US, "%s://%s:%d/Ops/resources/statistics/fte/user/%s", "https", mHost, mPort, args));
        } catch (MalformedURLException e) {
            LogF.e("RestClient", "getStatisticsFTEForUser: " + e.getMessage());
            RestResponse restResponse = new RestResponse();
            restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
            return restResponse;
        }

        return doRequest(HttpMethodEnum.GET, ContentTypeEnum.XML, url, null);
    }

    /**
     * Each string argument is required and yields null when missing. Values are inserted into the
     * query without encoding, and time becomes departure_time as a decimal integer.
     */
    public RestResponse getDistance(String startLatLong, String endLatLong, int time, String language, String apikey) {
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
	 * Copies session cookies from a response into the shared static fields. Only the header key
	 * spelled exactly "Set-Cookie" is examined. Each cookie is tested against both patterns
	 * independently, and a later matching cookie overwrites an earlier one.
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
						// The value runs from just after the first '=' to the first ';'. For
						// example "JSESSIONID=abc123; Path=/" yields "abc123". A cookie with no
						// ';' is skipped, so its value is not stored.
						index = cookie.indexOf("=") + 1;
						end = cookie.indexOf(";");
						if ((index != -1) && (end != -1) && (end > index)) {
							mSessionToken = cookie.substring(index, end);
						}
					}
					// Get SSL session cookie
					m = mSSLSessionPattern.matcher(cookie);
					if (m.find()) {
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

    private RestResponse doUpload(URL url, String prefix, String path, String fileName) {

        // Drop an explicit default HTTPS port from the URL
        if (url != null && url.toString().contains(":443")) {
            try {
                url = new URL(url.toString().replace(":443", ""));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        HttpsURLConnection connection = null;
        RestResponse restResponse;
        final CountDownLatch latch = new CountDownLatch(1);

        // One-element array so the completion listener can write the token while the local stays
        // effectively final.
        final String[] idToken = {null};
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            // getIdToken(true) forces a token refresh. The latch is counted down on both success
            // and failure, so await returns either way. On failure idToken[0] stays null and the
            // JWT header is not sent.
            currentUser.getIdToken(true).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    String token = task.getResult().getToken();
                    idToken[0] = token;
                }
                latch.countDown();
            });
            try {
                // Blocks the calling thread until the token task completes. If interrupted, the
                // upload continues without a token, and the interrupt status is not restored.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            Timber.tag("API").i("Firebase User null");
        }

        restResponse = new RestResponse();
        // Checked only after the token wait, so a request with no user ID still waits for the
        // token fetch first.
        if (mUserID == null) {
            restResponse.setFailureReason(RestResponse.FailureReasonEnum.NO_SESSION.name());
            return restResponse;
        }

        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;

        try {
            LogF.d("RestClient", "doUpload: Prefix ["+prefix+"] Filepath [" + path + "] URL " + url.toExternalForm());

            // The path is either a content URI or a plain file path
            InputStream linkStream;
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

            connection = (HttpsURLConnection) url.openConnection();

            connection.setRequestMethod(HttpMethodEnum.POST.name());
            connection.setDoOutput(true);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("ENCTYPE", "multipart/form-data");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setRequestProperty("uploaded_file", fileName);

            // Session/authorization
            if (mSessionToken != null) {
                // The Cookie header is sent only when a session token exists. Basic auth is added
                // independently, so both can be sent together.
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
            // 20 000 ms each for connect and read. A read timeout is reported as TIMEOUT and a
            // connect timeout as CONNECT in the handler below.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.connect();

            // The MIME subtype is taken from the extension of fileName, so "photo.jpg" is sent as
            // "image/jpg".
            String fileType = MimeTypeMap.getFileExtensionFromUrl(fileName);

            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

            // Multipart framing order matters: boundary line, part headers, blank line, raw file
            // bytes, CRLF, then the closing boundary with a trailing "--".
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name="+ prefix + ";filename=\"" + fileName + "\"" + lineEnd);
			outputStream.writeBytes("Content-Type: image/"+fileType + lineEnd);
			outputStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);

            outputStream.writeBytes(lineEnd);

            if (linkStream == null) {
                linkStream = new FileInputStream(path);
            }
            // Each read is capped at 1024 * 1024 = 1,048,576 bytes and sized from available(). The
            // loop ends when read returns 0 or -1.
            bytesAvailable = linkStream.available();
            bufferSize = Math.min(bytesAvailable, 1024 * 1024);// max 1mb
            buffer = new byte[bufferSize];
            bytesRead = linkStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead);
                bytesAvailable = linkStream.available();
                bufferSize = Math.min(bytesAvailable, 1024 * 1024);
                bytesRead = linkStream.read(buffer, 0, bufferSize);
            }

            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            // getResponseCode completes the request, so the whole body must be written before this
            // call.
            int responseCode = connection.getResponseCode();
            LogF.d("RestClient", "Response code: " + responseCode);

            InputStream is = null;
            // Get input stream from connection's response
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                is = connection.getInputStream();
            } else if (responseCode == HttpsURLConnection.HTTP_NO_CONTENT) {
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

            // On 401 the session cookies are dropped only when basic auth is available to fall
            // back on. SESSION_AUTH tells the caller that retrying will use basic auth alone.
            // Without basic auth the cookies are kept.
            if (restResponse.getHttpCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                if ((mSessionToken != null) && (mBasicAuthentication != null)) {
                    LogF.w("RestClient", "Switching to basic auth");
                    mSessionToken = null;
                    mSSLSessionToken = null;
                    restResponse.setFailureReason(RestResponse.FailureReasonEnum.SESSION_AUTH.name());
                }
            } else if (restResponse.getHttpCode() == HttpsURLConnection.HTTP_OK) {
                Map<String, List<String>> headerList = connection.getHeaderFields();
                if (headerList == null) {
                    LogF.w("RestClient", "No header fields found in response.");
                } else {
                    setSessionToken(headerList);
                }
            }
            if (linkStream != null)
                linkStream.close();

            outputStream.flush();
            outputStream.close();

        } catch (MalformedURLException e) {
            LogF.e("RestClient", "MalformedURLException: " + e.getMessage());
            restResponse.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
        } catch (SocketTimeoutException e) {
            LogF.e("RestClient", "SocketTimeoutException: " + e.getMessage());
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
            // A wrapped cause is classified by type first. If no type matches, the cause's message
            // itself becomes the failure reason, except that a DNS lookup failure is mapped to
            // CONNECT.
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
                LogF.e("RestClient", "Unable to complete request. IOException: ", e);
                String exceptionMessage = e.getMessage();
                if (exceptionMessage != null) {
                    // This message is treated like a 401: the session cookies are cleared so the
                    // next request falls back to basic auth.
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
                // The IOException paths with no cause set httpCode 0. The cause branch leaves
                // httpCode unchanged.
                restResponse.setHttpCode(0);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Any body from a response other than 200 or 401 is parsed as a server error document. An
        // error code of 0 means the parser's message becomes the failure reason; otherwise the
        // code is stored. Transport failures leave data null and skip this step.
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
                // A body that does not parse is checked for the load-balancer text "No backend
                // server available" before falling back to OTHER.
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
     * Differs from doRequest only in the final flag passed to doRequestWithToken.
     */
    private RestResponse doPublicRequest(HttpMethodEnum method, ContentTypeEnum sourceContentType, URL url, String payload)  {
	    return doRequestWithToken(method, sourceContentType, url, payload, true);
	}

	private RestResponse doRequest(HttpMethodEnum method, ContentTypeEnum sourceContentType, URL url, String payload) {
	    return doRequestWithToken(method, sourceContentType, url, payload, false);
    }

}
