package com.velrerix.wfm.common.comms;

import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.UriHelper;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Every public call builds an HTTPS URL from the shared host and port, then hands it to doRequest
 * with a method, a content type and an optional body. A URL that cannot be built is never thrown
 * to the caller. The call logs under the "RestClient" tag and returns a RestResponse whose failure
 * reason is the name of FailureReasonEnum.URL, so callers must check the failure reason.
 */
public class RestClient {
    // ************************************************************************
    // Private Declarations:
    // ************************************************************************
    // Connection Data:
    private static String mHost = "localhost";
    private static int mPort = 443;

    // Connection Types:
    private enum HttpMethodEnum {
        /**
         * These are the methods handed to doRequest. In this file every GET and DELETE passes a
         * null body, and PUT and POST pass the caller's data, except the nextnum POST.
         */
        GET, PUT, POST, DELETE
    }

    /**
     * Every request built in this file passes XML as its content type.
     */
    private enum ContentTypeEnum {
        XML, JSON
    }

    // ************************************************************************
    // Promotions API
    // ************************************************************************
    public RestResponse deletePromotion(String forData) {
        URL url;
        try {
            // Locale.US makes %d write the port in ASCII digits whatever the default locale is.
            // forData is placed in the path without encoding. A null value is formatted by
            // String.format as the text "null", giving ".../promotions/number/null".
            String urlText = String.format(Locale.US, "%s://%s:%d/Data/resources/promotions/number/%s", "https", mHost, mPort, forData);
            url = new URL(urlText);
        } catch (MalformedURLException e) {
            LogF.e("RestClient", "deletePickItem: " + e.getMessage());
            // The failure response is a fresh RestResponse with only the failure reason set. No
            // request is sent in this case.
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
            // number is inserted unencoded. A null becomes the literal segment "null" rather than
            // causing an error here.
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
            // The plural "regions/commissions" lists all commissions. The single-item calls and
            // createRegionCommission use the singular "regions/commission", so the two must not be
            // swapped.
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
            // This shares the "regions/commission/" prefix with the by-number lookup. The extra
            // "activitycode" segment is what separates the two routes.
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
            // createRegion uses the same collection URL as getRegions, so only the HTTP method
            // tells the two requests apart.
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
            // Here the number goes through UriHelper.getEncoded before formatting. The result, not
            // the raw number, becomes the path segment.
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
            // Creation posts to the singular "regions/commission" path, not to the plural path
            // read by getRegionCommissions.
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
            // Invite calls go to the Ops service under "/Ops/resources/public", not the "/Data"
            // prefix used by regions, skills and codes.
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
            // customerNumber sits in the middle of the path, followed by "/invites". It is
            // inserted unencoded.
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
            // A claim is a PUT on the invite's own "claim" sub-path. inviteId is inserted
            // unencoded ahead of it.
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
            // The get, update and delete skill calls all address one skill by number with
            // "?queryByNumber=true". Keep these three URLs in step when changing any one of them.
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
            // createSkill posts to the same URL, "?inactive=true" included, that getSkills reads
            // when its query is null.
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
            String numberEncoded = UriHelper.getEncoded(number);
            // Unlike getSkill, the single-item path here has no query string. The encoded number
            // is the last path segment.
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
            String path = String.format(Locale.US, "%s://%s:%d/Data/resources/workactions", "https", mHost, mPort);
            // This follows the same rule as the summary call: query goes straight after
            // "workactions" and must supply its own "?" or "/". A null query asks for the
            // unfiltered collection.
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
            String path = String.format(Locale.US, "%s://%s:%d/Data/resources/workactivitycodes", "https", mHost, mPort);
            // query is joined directly after "workactivitycodes" and must carry its own leading
            // "?" or "/". A null query asks for the whole collection.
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
            String path = String.format(Locale.US, "%s://%s:%d/Data/resources/workactivitycodes/nextnum", "https", mHost, mPort);
            url = new URL(path);
        } catch (MalformedURLException e) {
            LogF.e("RestClient", "getNextWorkActivityCodeNum: " + e.getMessage());
            RestResponse rr = new RestResponse();
            rr.setFailureReason(RestResponse.FailureReasonEnum.URL.name());
            return rr;
        }

        // This is sent as POST, not GET, even though it only fetches a value. doRequest is given a
        // null body, like the GET and DELETE calls.
        return doRequest(HttpMethodEnum.POST, ContentTypeEnum.XML, url, null);
    }

    public RestResponse createWorkActivityCode(String xmlData) {
        URL url;
        try {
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

}
