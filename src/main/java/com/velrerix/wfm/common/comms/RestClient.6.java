package com.velrerix.wfm.common.comms;

import com.velrerix.wfm.common.logging.LogF;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Builds the URL for each server resource and passes it to doRequest or doUpload. Every URL uses
 * the https scheme with the shared host and port. A URL that cannot be built comes back as a
 * RestResponse whose failure reason is the URL enum name, so callers check the response rather
 * than catching an exception.
 */
public class RestClient {
    private static String mHost    = "localhost";
    /**
     * Written into every URL even when it is 443, the https default, so the port always appears
     * explicitly.
     */
    private static int    mPort    = 443;

    /**
     * Only these four verbs are passed to doRequest by the calls below.
     */
    private enum HttpMethodEnum  { GET, PUT, POST, DELETE }
    /**
     * Every doRequest call in this class passes XML.
     */
    private enum ContentTypeEnum { XML, JSON }

    /**
     * id is placed into the path exactly as given, so it must already be a single URL-safe path
     * segment. A null id is formatted as the text "null".
     */
    public RestResponse deleteWorkList( String id ) {
    	URL url = null;
    	try {
    		// Locale.US keeps %d from formatting the port with locale-specific digits or grouping.
    		url = new URL( String.format( Locale.US, 
    				"%s://%s:%d/Ops/resources/worklist/%s",
    						"https",
    								mHost,
    								mPort,
    								id ));
    	} catch( MalformedURLException e ) {
    		// The method name in the message identifies which call could not build its URL.
    		LogF.e( "RestClient", "deleteWorkList: " + e.getMessage() );
    		// Returning a response that carries only the failure reason, rather than null, gives
    		// the caller a non-null result to inspect.
    		RestResponse response = new RestResponse();
    		response.setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
    		return response;
    	}
    	// DELETE and GET requests send no body, so data is null.
    	return doRequest( HttpMethodEnum.DELETE, ContentTypeEnum.XML, url, null );
    }
    
    /**
     * Same URL as deleteWorkStep. Only the HTTP method tells the two apart.
     */
    public RestResponse getWorkStep( String id ) {
    	URL url = null;
    	try {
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
    
    /**
     * Posts to the collection URL, so the URL carries no id and the step is described entirely by
     * data.
     */
    public RestResponse createWorkStep( String data ) {
    	URL url = null;
    	try {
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

    /**
     * PUT to the state sub-resource of one step, with data as the XML body.
     */
    public RestResponse updateWorkStepState( String id, String data ) {
    	URL url = null;
    	try {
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
    
    /**
     * Uses the public path prefix and is otherwise the same request as updatePaymentState.
     */
    public RestResponse updatePublicPaymentState( String id, String data ) {
    	URL url = null;
    	try {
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

    /**
     * Summaries live under /summary/templates, not under the /template path used for single
     * templates.
     */
    public RestResponse getWorkTemplateSummary() {
    	URL url = null;
    	try {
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

    /**
     * Same URL as createReminder. This GET and that POST are told apart only by method.
     */
    public RestResponse getRemindersSummary() {
    	URL url = null;
    	try {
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

    /**
     * The URL carries no alert id, so anything identifying the alert has to travel in data.
     */
    public RestResponse acknowledgeAlert( String data ) {
    	URL url = null;
    	try {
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

    /**
     * Sends its query as a POST body under the public prefix rather than as a GET with parameters.
     */
    public RestResponse checkStock( String data ) {
    	URL url = null;
    	try {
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
    
    /**
     * A single POST endpoint with no id in the path, so data alone determines what happens to the
     * account.
     */
    public RestResponse managePublicAccount( String data ) {
    	URL url = null;
    	try {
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
    
    /**
     * Returns the URL text for the caller to open and does not perform a request. Both id and
     * filename go into the path unencoded, so each must already be URL-safe.
     */
    public String formatAttachmentDownloadURL( String id, String filename ) {
    	URL url = null;
    	try {
    		// The root is /attachments, not /Ops/resources or the /Files/resources path that
    		// uploadAttachment uses.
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
    		// Callers must handle null when the URL cannot be built.
    		return null;
    	}
    	return url.toExternalForm() ;
    }

    /**
     * Uploads go to a fixed collection URL. id, filename and mimetype are handed to doUpload
     * rather than placed in the URL.
     */
    public RestResponse uploadAttachment( String id, String filename, String mimetype ) {
    	URL url = null;
    	try {
    		url = new URL( String.format( Locale.US, 
    				"%s://%s:%d/Files/resources/attachments",
    						"https",
    								mHost,
    								mPort ));
    	} catch( MalformedURLException e ) {
    		LogF.e( "RestClient", "uploadAttachment: " + e.getMessage() );
    		(new RestResponse()).setFailureReason( RestResponse.FailureReasonEnum.URL.name() );
    		// Unlike the Ops calls, a URL failure here returns null rather than a failure
    		// response, so callers must check for null.
    		return null;
    	}
    	return doUpload( url, id, filename, mimetype );
    }

    /**
     * args fills the final path segment after business/.
     */
    public RestResponse getStatisticsPeriodForBusiness( String args ) {
    	// Without this check, String.format would turn null into "null" and request
    	// .../business/null. A null args returns null rather than a failure response.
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

    /**
     * args is appended directly after "businesses" with no slash, so it must begin with its own
     * separator. For example, "?from=1&to=2" gives .../statistics/period/businesses?from=1&to=2.
     */
    public RestResponse getStatisticsPeriodForAllBusinesses( String args ) {
    	// Same null check as in getStatisticsPeriodForBusiness, for the same reason.
    	if( args == null ) {
    		LogF.e( "RestClient", "getStatisticsPeriodForAllBusinesses: args is null!" ); 
    		return null;
    	}
    	
    	URL url = null;
    	try {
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

}
