package com.velrerix.wfm.common.comms;

import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.UriHelper;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class RestClient {
    private static String mHost = "localhost";
    private static int mPort = 443;

    private static String mUserID;

    private enum ContentTypeEnum { XML, JSON }

    private enum HttpMethodEnum {GET, PUT, POST, DELETE}



    public RestResponse getWorkOrderCodes(String queryParams) {
        URL url;
        try {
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

}
