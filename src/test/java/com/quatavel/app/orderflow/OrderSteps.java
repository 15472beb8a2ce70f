/*
 * Shared steps for the order-flow tests, all driven through an AppHost that runs the app's
 * activities and waits on them with settle. signIn builds the signed-in customer in a fixed order.
 * It first creates an optional EMR patient record whose returned code becomes the customer's
 * EmrUserID, then runs a create request and a fetch request through run(), and finally parses the
 * fetched response and stores it on the application. The other helpers build the OrderAct intent,
 * click a view on the top activity, and walk OrderAct to the confirmation or booking screen by
 * saving the values the earlier steps would leave.
 */
package com.quatavel.app.orderflow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;


import com.google.gson.JsonObject;
import com.quatavel.app.AppHost;
import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.customer.emr.EMRCustomer;
import com.quatavel.app.customer.oauth.OauthApiRepository;
import com.quatavel.app.customer.oauth.OnOauthCallBack;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.comms.messages.CustomerMessage;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.parser.CustomersParser;
import com.velrerix.wfm.common.progress.OpsProgressDialog;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Steps the order tests share: the start up to the home screen, and a customer signed in the
 * way the app does it (an EMR patient record, the customer record on the back end, then the
 * record fetched and parsed by the app and held as the signed-in customer).
 */
public final class OrderSteps {

	/**
	 * The customer's email; RescheduleTest matches mail recipients against it.
	 */
	public static final String EMAIL = "pat.lee@mail.example";

	private OrderSteps() {
	}

	/** Runs the start; on a first start the person at the device taps Agree. */
	public static Activity startHome(AppHost host) {
		return host.launchAgreeing();
	}

	/** Signs in a customer with an address in region 1 and, when withEmr, an EMR patient number. */
	public static Customer signIn(AppHost host, boolean withEmr) throws Exception {
		Activity home = host.current();
		// A one-element array so the anonymous callback can write the EMR code; it stays 0 when no
		// EMR record is created.
		int[] emr = {0};
		if (withEmr) {
			JsonObject patient = new JsonObject();
			patient.addProperty("firstName", "Pat");
			patient.addProperty("lastName", "Lee");
			patient.addProperty("hin", "9876543210");
			patient.addProperty("email", EMAIL);
			// Only onCreateEMRSuccess records anything; the other two callbacks do nothing.
			new OauthApiRepository(home, new OnOauthCallBack() {
				@Override
				public void onCreateEMRSuccess(int code) {
					emr[0] = code;
				}

				@Override
				public void onSearchEMRSuccess(EMRCustomer emrCustomer) {
				}

				@Override
				public void onProvidersSuccess(List<String> response) {
				}
			}).callCreateEmrApi(patient);
			// settle lets the asynchronous EMR call finish, so emr[0] holds the code before it
			// goes into the customer fields.
			host.settle(10000);
		}

		CustomerMessage message = new CustomerMessage();
		message.addBaselineField("Email", EMAIL);
		message.addBaselineField("FirstName", "Pat");
		message.addBaselineField("LastName", "Lee");
		message.addBaselineField("Phone", "604-555-0199");
		message.addBaselineField("Address", "150 Main Street, Vancouver, BC");
		message.addBaselineField("Latitude", "49.2810");
		message.addBaselineField("Longitude", "-123.1190");
		message.setIsActive(true);
		// The EmrUserID field is added only together with an EMR record.
		if (withEmr) message.addCustomerField("EmrUserID", String.valueOf(emr[0]));
		message.addCustomerField("RegionNum", "1");
		// The create gives the new customer's key in created[0], and the fetch then uses that key;
		// created[1] is not read.
		String[] created = run(host, home, RequestManager.createPublicCustomer(home, message.build()));
		String[] fetched = run(host, home, RequestManager.getPublicCustomer(home, created[0]));

		// The customer is parsed from the fetched response, not built from the message that was
		// sent.
		Customer customer = new CustomersParser().parse(fetched[1]);
		QuataVelApp.setSignedInCustomer(RuntimeEnvironment.getApplication(), customer);
		return customer;
	}

	/** Runs one queued request to its end; returns its entity key and response. */
	public static String[] run(AppHost host, Activity activity, int requestId) {
		// result[0] is the entity key and result[1] the response; both stay null if the listener
		// is not called before settle ends.
		String[] result = new String[2];
		OpsProgressDialog dialog = new OpsProgressDialog(activity, new OpsProgressDialog.OpsProgressionListener() {
			@Override
			public void OpsProgressionOK(int requestCode, String entityKey, String response) {
				result[0] = entityKey;
				result[1] = response;
			}

			@Override
			public void OpsProgressionError(int requestCode, int errorCode, String message,
					OpsProgressDialog.OpsErrorResultEnum errorResult) {
				// Any error fails the test at once with its code and message.
				throw new AssertionError("Request failed: " + errorCode + " " + message);
			}
		}, 0);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// start sends the request with this id; settle then gives it time to complete and call the
		// listener.
		dialog.start(requestId);
		host.settle(20000);
		return result;
	}

	/** The intent a home card gives OrderAct. */
	public static Intent orderIntent(String businessName, String businessModel) {
		// BusinessName and BusinessModelEnum are the extras given to OrderAct; the model is
		// DEFAULT or SERVICE in these tests.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderAct.class);
		intent.putExtra("BusinessName", businessName);
		intent.putExtra("BusinessModelEnum", businessModel);
		return intent;
	}

	/** Clicks a view of the activity on top and lets the app settle. */
	public static Activity click(AppHost host, int id) {
		View view = host.current().findViewById(id);
		// A missing view fails with the id and the activity instead of a NullPointerException.
		if (view == null) throw new AssertionError("No view " + id + " on " + host.current());
		view.performClick();
		// Returns the activity on top after settling, which may be a new screen the click opened.
		return host.settle(30000);
	}

	/** The simple-order path (DefaultPlacementFrag): a signed-in customer sends a support request; returns the confirmation screen. */
	public static Activity placeSimpleOrder(AppHost host) throws Exception {
		startHome(host);
		signIn(host, false);
		OrderAct order = (OrderAct) host.start(orderIntent("Tetra Mobile Systems", "DEFAULT"));
		// The items step, as ChooseItemsFrag leaves it
		ConfigManager.saveValue("Comments", "The map does not load", order.getSavedValues());
		order.chosenItems();
		host.settle(30000);
		return click(host, R.id.btn_submit);
	}

	/**
	 * Drives OrderAct to the booking screen as the earlier steps leave it: a video visit for a sore
	 * throat with Dr. Adams on that date at that time, past the promotion step (no code).
	 */
	public static OrderAct videoVisitBookingScreen(AppHost host, boolean withEmr, String date, String time) throws Exception {
		startHome(host);
		signIn(host, withEmr);
		OrderAct order = (OrderAct) host.start(orderIntent("Clinic One", "SERVICE"));
		// Choosing the visit type and settling brings up the visit form before its picklist and
		// comments are saved.
		order.chosenActivityCode("Video Visit");
		host.settle(30000);
		ConfigManager.saveValue("PICKLIST_10", "Video", order.getSavedValues());
		ConfigManager.saveValue("ServiceComments", "Sore throat", order.getSavedValues());
		// Hands the doctor built by crew() to the order as picked, then btn_next leaves the form
		// for the promotion step.
		order.onSelectedCrew(crew("dr.adams", "Dr. Alice Adams", "101", date, time), false);
		host.settle(30000);
		click(host, R.id.btn_next);
		return order;
	}

	/** A doctor as the crew list or dialog hands it on after a slot was picked in its time-slot dialog. */
	public static PublicCrew crew(String userId, String name, String providerNo, String date, String time) {
		// Fills the fields a picked slot carries: the selected and original dates are the same,
		// the region is 1, the duration is 10, and the provider number goes into the vehicle model
		// field.
		PublicCrew crew = new PublicCrew();
		crew.setUserID(userId);
		crew.setName(name);
		crew.setVehicleModel(providerNo);
		crew.setRegionNum("1");
		crew.setmSelectedDate(date);
		crew.setmSelectedOriginalDate(date);
		crew.setmSelectedTime(time);
		crew.setmSelectedDuration("10");
		return crew;
	}
}
