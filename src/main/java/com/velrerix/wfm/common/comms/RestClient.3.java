package com.velrerix.wfm.common.comms;

import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.UriHelper;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * An http client that performs a RESTful transaction with an http server.
 */
public class RestClient
{

    /**
     * Host and port are static, so every RestClient instance shares them. Each URL is built from
     * their values at the moment a method runs, so a change redirects all later calls of every
     * instance. The default 443 is the standard port for the https scheme that every method uses.
     */
    private static String mHost = "localhost";
    private static int mPort = 443;

    /**
     * The verb handed to doRequest. Each public method fixes its own verb, and every GET and
     * DELETE here passes a null body.
     */
    private enum HttpMethodEnum
    {
        GET,
        PUT,
        POST,
        DELETE
    }

    /**
     * Every public method here passes XML.
     */
    private enum ContentTypeEnum
    {
        XML,
        JSON
    }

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
        // Every method follows the same pattern. It builds the URL inside try, and on
        // MalformedURLException it logs, returns a RestResponse whose failure reason is the name
        // of FailureReasonEnum.URL, and never reaches doRequest. Callers therefore see a bad URL
        // as a response, not as a thrown exception.
        URL url;
        try {
            url = new URL( String.format( Locale.US, "%s://%s:%d/Ops/resources/public/crews%s", "https", mHost, mPort, hashedCookie ) );
        }
        catch ( MalformedURLException e ) {
            LogF.e( "RestClient", "getPublicCrewRadius: " + e.getMessage() );
            RestResponse response = new RestResponse();
            // The reason is stored as the enum constant's name string, so code reading it back
            // compares against FailureReasonEnum.URL.name().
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
            // bizPublicId goes into the path without encoding, so it must already be a single
            // valid path segment. A "/" inside it would add a path level, and null becomes the
            // text "null".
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
            // The same precondition on bizPublicId applies, but on the Data resources rather than
            // Ops/resources/public.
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
            // A null date leaves out the since parameter entirely, so the server receives the
            // summary query with no date filter.
            if ( uriDate == null ) {
                url = new URL( String.format( Locale.US, "%s://%s:%d/Ops/resources/summary/customers", "https", mHost, mPort ) );
            }
            else {
                // uriDate is inserted after "since=" without encoding, so the caller must already
                // have escaped characters such as "&" or spaces.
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
            url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/businesses/nextnum", "https", mHost, mPort ) );
        }
        catch ( MalformedURLException e ) {
            LogF.e( "RestClient", "getNextBusinessNum: " + e.getMessage() );
            RestResponse response = new RestResponse();
            response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
            return response;
        }
        // This is sent as POST with a null body rather than GET. Any change of verb has to match
        // what the nextnum resource accepts.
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
            url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/businesses", "https", mHost, mPort ) );
        }
        catch ( MalformedURLException e ) {
            LogF.e( "RestClient", "createBusiness: " + e.getMessage() );
            RestResponse response = new RestResponse();
            response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
            return response;
        }
        // The content string is passed through unchanged as the request body.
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
            // The id passes through UriHelper.getEncoded before entering the path, so callers pass
            // the raw id, not an already encoded one.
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
            // The id is encoded the same way as in updateBusiness, so both verbs address the same
            // resource path for a given id.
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
            url = new URL( String.format( Locale.US, "%s://%s:%d/Data/resources/customers", "https", mHost, mPort ) );
        }
        catch ( MalformedURLException e ) {
            LogF.e( "RestClient", "createCustomer: " + e.getMessage() );
            RestResponse response = new RestResponse();
            response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
            return response;
        }
        // This POSTs to the same collection URL that getCustomers reads; only the verb and the
        // body differ.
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
            // Here the id is not encoded, unlike the business and priority ids, so it must already
            // be a valid path segment.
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
            // The id is used as-is on the Ops/resources/public path, not on Data/resources like
            // updateCustomer.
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
            // The id is unencoded here too, and the DELETE carries a null body.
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
            // This uses the same versions URL as getDataVersions; only the verb differs, and the
            // POST sends a null body.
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
            // The id is inserted unencoded, and the fixed apply_promotions=true query is always
            // attached.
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
            // This is the same path as getPublicPickItems but without the apply_promotions query.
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
            // The ids fill the path in order, picklist id first and then itemId, so swapping them
            // addresses a different resource. Neither is encoded.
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
            // This POSTs to the items collection of the picklist; data is sent unchanged as the
            // XML body.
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
            // This is the same path as getPickItem and deletePickItem; the verb alone decides
            // whether the item is read, replaced or removed.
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
            // The id is unencoded here, and the same URL serves getting by path, updating and
            // deleting.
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
            // The priority value is used directly as the path segment without encoding, while
            // updatePriority and deletePriority encode their ids.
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
            // The inactive=true query is always part of the list request.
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
            // The id is encoded with UriHelper, the same way as business ids, so callers pass it
            // raw.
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
            // The encoding matches updatePriority, so both verbs address the same path for a given
            // id.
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
            // Only the name is encoded. body is appended after it verbatim with no separator, so
            // it must start with its own "?" or "/" and already be encoded. For example, body
            // "?x=1" gives .../promotions/name/<encoded name>?x=1.
            String start = String.format( Locale.US, "%s://%s:%d/Data/resources/promotions/name/%s", "https", mHost, mPort, UriHelper.getEncoded( name ) );
            // A null body requests just the name path. An empty string yields the same URL,
            // because appending it adds nothing.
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
            // The number is inserted without encoding. This is the same URL that updatePromotion
            // PUTs to; only the verb differs.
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
            // The update targets the number path, not the name path used by getPromotionByName.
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

}
