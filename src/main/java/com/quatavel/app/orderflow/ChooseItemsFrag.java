/*
 * Drives one order-flow step: it builds a configurable form for the chosen activity code, collects
 * a delivery address and coordinates, and on Next runs a chain of server requests (stock check,
 * distance lookup, cost computation). Each request runs under an OpsProgressDialog created with a
 * request code, and OpsProgressionOK branches on that code to start the next request, so the steps
 * run in a fixed order. Every dialog callback writes both the visible field and the saved-values
 * map owned by the host activity, which it reaches through ChooseItemsFragListener. mLatitude and
 * mLongitude are shared by the address dialogs, the place picker and the distance request. The
 * host must implement the listener before attach, and the form is built only after any pick lists
 * for the business have been refreshed.
 */
package com.quatavel.app.orderflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quatavel.app.application.QuataVelApp;
import com.quatavel.app.placepicker.PlacePickerAct;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestResponse;
import com.velrerix.wfm.common.comms.messages.CheckStockMessage;
import com.velrerix.wfm.common.comms.messages.ComputeCostMessage;
import com.velrerix.wfm.common.config.ConfigLayoutTypeEnum;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.config.ConfigSystem;
import com.velrerix.wfm.common.config.FieldValue;
import com.velrerix.wfm.common.dialog.AddressDialogFrag;
import com.velrerix.wfm.common.dialog.DateDialogFrag;
import com.velrerix.wfm.common.dialog.DateTimeDialogFrag;
import com.velrerix.wfm.common.dialog.FloatDialogFrag;
import com.velrerix.wfm.common.dialog.MultiLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.NumberDialogFrag;
import com.velrerix.wfm.common.dialog.OneLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.PersianAddressDialogFrag;
import com.velrerix.wfm.common.dialog.PhoneNumberDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.dialog.PickListItemDialogFrag;
import com.velrerix.wfm.common.dialog.PickListMultiDialogFrag;
import com.velrerix.wfm.common.dialog.TimeDialogFrag;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.BusinessModelEnum;
import com.velrerix.wfm.common.entity.CalculatedCost;
import com.velrerix.wfm.common.entity.CheckItem;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.DistanceMatrix;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.Promotion;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.CalculatedCostParser;
import com.velrerix.wfm.common.parser.DistanceMatrixParser;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.PriceHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

//---------------------------------------------------------------------------------------------------------------------
public class ChooseItemsFrag extends Fragment
		implements
		PersianAddressDialogFrag.PersianAddressDialogListener,
		AddressDialogFrag.AddressDialogListener,
		ConfigManager.WidgetListener,
		FloatDialogFrag.FloatDialogListener,
		NumberDialogFrag.NumberDialogListener,
		DateDialogFrag.DateDialogListener,
		DateTimeDialogFrag.DateTimeDialogListener,
		OneLineTextDialogFrag.OLTDialogListener,
		PhoneNumberDialogFrag.PhoneNumberDialogListener,
		PickListDialogFrag.PLDialogListener,
		PickListItemDialogFrag.PLIListener,
		PickListMultiDialogFrag.PLMultiDialogListener,
		MultiLineTextDialogFrag.MLTDialogListener,
		TimeDialogFrag.TimeDialogListener,
		OpsProgressDialog.OpsProgressionListener
{
	private static final String					TAG = "ChooseItemsFrag";

	/* activity => fragment arguments */
	private static final String BUSINESS_PARAM = "BusinessName";
	/**
	 * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
	 * constants or the names arrive as null.
	 */
	private static final String ACTIVITY_CODE_PARAM = "ActivityCodeName";

	// Operations for Progress Dialog
	private static final int REFRESH_PICKLIST_REQ = 5;
	/**
	 * Request codes handed to each OpsProgressDialog; OpsProgressionOK and OpsProgressionError
	 * compare against them, so the four values must stay distinct.
	 */
	private static final int CHECK_STOCK_REQ = 2;
	private static final int GET_DISTANCE_REQ = 3;
	private static final int COMPUTE_COST_REQ = 4;

	private static final String DEFAULT_COST_NAME = "Default";

	/**
	 * Request code for the place picker; onActivityResult acts only on results carrying this code
	 * together with RESULT_OK.
	 */
	private static final int DELIVERY_ADDRESS_PICKER_REQUEST = 6;

	/**
	 * Looked up by name in onCreate; its latitude and longitude are the origin of the distance
	 * request in postCheckStockRequest.
	 */
	private Business			mBusiness;
	private String				mBusinessName;
	/**
	 * Controls whether delivery is required, the screen title and the cost number. When it is
	 * null, onCreateView and onActivityCreated return early and no form is built.
	 */
	private WorkActivityCode mActivityCode;
	private String				mActivityCodeName;
	/**
	 * Set first in onAttach, which runs before onCreate, so the lookups in onCreate can use it;
	 * onActivityCreated sets it again from getContext().
	 */
	private Context mContext;
	/**
	 * Host activity, set in onAttach and cleared in onDetach; the progress callbacks return early
	 * when it is null, so a late server reply after detach does nothing.
	 */
	private ChooseItemsFragListener mCallback;

	/**
	 * Signed-in customer fetched from the host in onCreateView; setValues uses it to prefill the
	 * address and contact fields that are not yet saved.
	 */
	private Customer mCustomer;

	// This view
	private LinearLayout mLayout;

	// Delivery Address Section
	private LinearLayout mDeliverySectionLayout;
	/**
	 * Inner address row. Its visibility decides whether a missing address is flagged on the text
	 * field or on the location button when Next is pressed.
	 */
	private LinearLayout mDeliveryAddressLayout;
	private EditText mAddressET;
	private Button mDeliveryLocationBtn;
	/**
	 * Delivery coordinates kept as strings. They are set by the place picker, by the
	 * coordinate-returning address dialog or by setValues, and cleared by the text-only address
	 * dialog. Next refuses a delivery order while either one is null.
	 */
	private String mLatitude;
	private String mLongitude;
	/**
	 * Cost figures filled only from the compute-cost reply and handed to the host in saveValues;
	 * they stay 0 when the order needs no delivery.
	 */
	private double				mBaseCost = 0;
	private double				mDistanceCost = 0;
	private double				mCostPerKm = 0;
	/**
	 * Stays -1 until a distance reply arrives, so a no-delivery order passes -1 for distance and
	 * duration to the host. The distance is in meters, as the distance reply provides it.
	 */
	private int mTravelDistance = -1;
	private int mTravelDuration = -1;

	private Button mNext;

	private static final int MY_LOCATION_REQUEST = 100;

	/**
	 * Holds the progress dialog of the current step. Each step replaces it with a new dialog, and
	 * onDestroy stops whichever one is held.
	 */
	private OpsProgressDialog mProgressDialog;

	//-----------------------------------------------------------------------------------------------------------------
	public ChooseItemsFrag()
	{
		// The framework re-creates fragments through a public no-argument constructor, so data is
		// passed through newInstance arguments instead.
		super();
	}

	//-----------------------------------------------------------------------------------------------------------------
	public static ChooseItemsFrag newInstance(String pBusinessName, String pActivityCodeName)
	{
		// The names go into the arguments Bundle rather than fields, so they survive the framework
		// re-creating the fragment.
		ChooseItemsFrag frag = new ChooseItemsFrag();

		Bundle args = new Bundle();
		args.putString(BUSINESS_PARAM, pBusinessName);
		args.putString(ACTIVITY_CODE_PARAM, pActivityCodeName);
		frag.setArguments(args);

		return frag;
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getArguments() != null)
		{
			// mContext already holds the attached context here because onAttach precedes onCreate.
			mBusinessName = getArguments().getString(BUSINESS_PARAM);
			mBusiness = BusinessLifecycle.getBusiness(mContext, mBusinessName);
			// A missing business finishes the activity, but execution still goes on to the
			// activity code lookup below.
			if (mBusiness == null)
			{
				LogF.e(TAG, "Missing business [" + mBusinessName + "] Cannot proceed with order - aborting.");
				getActivity().finish();
			}

			mActivityCodeName = getArguments().getString(ACTIVITY_CODE_PARAM);
			mActivityCode = WorkActivityCodeLifecycle.getWorkActivityCode(mContext, mActivityCodeName);
			if (mActivityCode == null)
			{
				LogF.e(TAG, "Missing activity code [" + mActivityCodeName + "] Cannot proceed with order - aborting.");
				getActivity().finish();
			}
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Returning no view matches the early return in onActivityCreated when the activity code
		// could not be found.
		if (mActivityCode == null) return null;

		View rootView = inflater.inflate(R.layout.choose_items_frag, container, false);

		mNext = (Button) rootView.findViewById(R.id.btn_choose_items_next);
		if (mNext == null) LogF.e(TAG, "Failed to find button!");
		else
		{
			mNext.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Check Delivery Address
					boolean empty = false;
					// Validation runs in two stages: first there must be address text, then there
					// must be resolved coordinates. Either failure sets an error and stops before
					// any request is sent.
					String addressString = mAddressET.getText().toString();
					// Only delivery orders need an address. If the address row is hidden, the
					// error goes on the location button instead, because that is the only visible
					// control for choosing a place.
					if (mActivityCode.getRequiresDelivery() && (addressString == null || addressString.isEmpty()))
					{
						// No address entered. Let's mark Address or Location button as error!
						if (mDeliveryAddressLayout.getVisibility() == View.VISIBLE)
						{
							mAddressET.setError(mContext.getString(R.string.required_field));
						}
						else
						{
							mDeliveryLocationBtn.setError(mContext.getString(R.string.required_field));
						}
						empty = true;
					}

					if (empty) return;

					// Check whether we could resolve the address to Latitude and Longitude
					boolean skip = false;
					// Text can exist without coordinates, for example after the text-only address
					// dialog, which clears mLatitude and mLongitude; the distance request needs
					// both.
					if (mActivityCode.getRequiresDelivery() && (mLatitude == null || mLongitude == null))
					{
						mAddressET.setError(mContext.getString(R.string.ts_cannot_get_location_from_address));
						skip = true;
					}

					if (skip) return;

					// Starts the chain: stock check, then the distance request, then the cost
					// request, each reported through OpsProgressionOK.
					checkStockRequest();
				}
			});
		}

		// Main Layout
		mLayout = (LinearLayout) rootView.findViewById(R.id.vChooseItemsLayout);
		if (mLayout == null) LogF.e(TAG, "Cannot found layout!");

		// Have we signed-in an existing Customer?
		mCustomer = mCallback.getSignedInCustomer();

		// Delivery Address section
		mDeliverySectionLayout = (LinearLayout) rootView.findViewById(R.id.vDeliveryLocationLayout);

		mDeliveryAddressLayout = (LinearLayout) rootView.findViewById(R.id.vDeliveryAddressLayout);

		// The whole delivery section is hidden for activity codes that do not require delivery;
		// the Next checks are skipped for them as well.
		if (mActivityCode.getRequiresDelivery())
		{
			mDeliverySectionLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			mDeliverySectionLayout.setVisibility(View.GONE);
		}

		// Delivery Address
		mAddressET = ((EditText) rootView.findViewById(R.id.vDeliveryAddressET));
		// The tag ties this field to the "Address" saved value. onAddressDialogOK also uses it to
		// choose setAddressLatLong over the pickup variant.
		mAddressET.setTag("Address");
		mAddressET.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The configured address type picks the dialog. The Persian dialog also receives
				// the current coordinates and the device's GPS position, while the plain dialog
				// gets only the existing text. Both dialogs report back here because this fragment
				// is set as their target.
				if (BaseApp.getConfigManager().getSystem(mContext).getAddressType() == ConfigSystem.ConfigAddressType.PERSIAN)
				{
					PersianAddressDialogFrag frag = new PersianAddressDialogFrag();
					frag.setTargetFragment(ChooseItemsFrag.this, 0);
					frag.setTitle(mContext.getString(R.string.ts_customer_address));
					frag.setTextView((TextView) v);
					frag.setFieldValue(mAddressET.getText().toString());
					frag.setLatitude(mLatitude);
					frag.setLongitude(mLongitude);

					frag.setCurrentUserLocation(QuataVelApp.getGpsManager(getActivity()).getCurrentLatLng());
					frag.show(getFragmentManager(), "address_dialog");
				}
				else
				{
					AddressDialogFrag frag = new AddressDialogFrag();
					frag.setTargetFragment(ChooseItemsFrag.this, 0);
					frag.setTitle(mContext.getString(R.string.ts_customer_address));
					frag.setTextView((TextView) v);
					frag.setFieldValue(mAddressET.getText().toString());
					frag.show(getFragmentManager(), "address_dialog");
				}
			}
		});

		// Choose Delivery Location
		mDeliveryLocationBtn = (Button) rootView.findViewById(R.id.vDeliveryLocationBtn);
		mDeliveryLocationBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String picker_title = getString(R.string.ts_delivery_location_section);
				// The picker is seeded with the current coordinates, which may be null. If no
				// intent can be built, the click does nothing.
				Intent intent = PlacePickerAct.createPlacePickerIntent(getActivity(), picker_title, mLatitude, mLongitude);
				if (intent != null)
				{
					// Start PlacePicker Activity for a Result
					startActivityForResult(intent, DELIVERY_ADDRESS_PICKER_REQUEST);
				}
			}
		});

		return rootView;
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Matches the early return in onCreateView; with no activity code there is no form to
		// fill.
		if (mActivityCode == null) return;

		mContext = getContext();

		mCallback.setTitle(mActivityCode.getDescription());


		// Build pick lists progress dialog
		List<String> pickList = PickListLifecycle.getPickListsNameByBusiness(mContext, mBusinessName);

		if (pickList != null && !pickList.isEmpty())
		{
			int[] ids = new int[pickList.size()];
			for (int i = 0; i < pickList.size(); i++)
				ids[i] = RequestManager.getPublicPickItems(mContext, pickList.get(i));

			mProgressDialog = new OpsProgressDialog(mContext, this, REFRESH_PICKLIST_REQ);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setTitle(R.string.dialog_please_wait);
			mProgressDialog.setMessage(R.string.dialog_refreshing_contents);
			mProgressDialog.start(ids);
		}
		else
		{
			doDetailsLayout();
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onResume()
	{
		super.onResume();
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Stops a pending progress dialog so it does not outlive the fragment.
		if (mProgressDialog != null) mProgressDialog.stop();
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		if (requestCode == DELIVERY_ADDRESS_PICKER_REQUEST && resultCode == Activity.RESULT_OK)
		{
			// The picker returns the coordinates and address as string extras named Latitude,
			// Longitude and Address.
			mLatitude = data.getStringExtra("Latitude");
			mLongitude = data.getStringExtra("Longitude");
			String address = data.getStringExtra("Address");

			LogF.d(TAG, String.format("Delivery Place: %s, lat %s, long %s", address, mLatitude, mLongitude));

			mAddressET.setText(address);
			// Errors are cleared on both the text field and the button, since either one may have
			// been flagged by the Next check.
			mAddressET.setError(null);
			mDeliveryLocationBtn.setError(null);

			// Save values
			ConfigManager.saveValue(getActivity(), mAddressET, address, R.color.light_gray, R.color.light_gray, R.color.light_gray, mCallback.getSavedValues());
			// Both the address text and its coordinates are written into the host's saved values,
			// so they survive the form being rebuilt.
			ConfigManager.setAddressLatLong(getActivity(), mCallback.getSavedValues(), mLatitude, mLongitude);

			// The address row is shown now that a place has been picked, even if it was hidden
			// before.
			mDeliveryAddressLayout.setVisibility(View.VISIBLE);
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	private void setValues(Customer pCustomer)
	{
		// Values already saved take precedence over the customer profile. For example, a saved
		// Address typed in an earlier visit is kept instead of the customer's stored address.
		// Contact fields are filled only when absent, so earlier edits are not overwritten.
		if (pCustomer != null)
		{
			// Set the saved values. If none has been entered, use the signed-in Customer
			if (ConfigManager.getSavedValue("Address", mCallback.getSavedValues()) != null)
				mAddressET.setText(ConfigManager.getSavedValue("Address", mCallback.getSavedValues()));
			else
				mAddressET.setText(pCustomer.getAddress());

			if (ConfigManager.getSavedValue("Latitude", mCallback.getSavedValues()) != null)
				mLatitude = ConfigManager.getSavedValue("Latitude", mCallback.getSavedValues());
			else
				mLatitude = pCustomer.getLatitude();

			if (ConfigManager.getSavedValue("Longitude", mCallback.getSavedValues()) != null)
				mLongitude = ConfigManager.getSavedValue("Longitude", mCallback.getSavedValues());
			else
				mLongitude = pCustomer.getLongitude();

			// The address row is shown only when both coordinates are known; otherwise Next flags
			// the location button instead.
			if (mLatitude != null && mLongitude != null)
			{
				mDeliveryAddressLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				mDeliveryAddressLayout.setVisibility(View.GONE);
			}

			if (ConfigManager.getSavedValue("FirstName", mCallback.getSavedValues()) == null)
				ConfigManager.saveValue("FirstName", pCustomer.getFirstName(), mCallback.getSavedValues());

			if (ConfigManager.getSavedValue("Phone", mCallback.getSavedValues()) == null)
				ConfigManager.saveValue("Phone", pCustomer.getPhone(), mCallback.getSavedValues());

			if (ConfigManager.getSavedValue("AptUnit", mCallback.getSavedValues()) == null)
				ConfigManager.saveValue("AptUnit", pCustomer.getAptUnit(), mCallback.getSavedValues());

			if (ConfigManager.getSavedValue("LastName", mCallback.getSavedValues()) == null)
				ConfigManager.saveValue("LastName", pCustomer.getLastName(), mCallback.getSavedValues());

			if (ConfigManager.getSavedValue("Email", mCallback.getSavedValues()) == null)
				ConfigManager.saveValue("Email", pCustomer.getEmail(), mCallback.getSavedValues());
		}
		else
		{
			// Without a signed-in customer, only the saved address is restored; mLatitude and
			// mLongitude are left as they are.
			mAddressET.setText(ConfigManager.getSavedValue("Address", mCallback.getSavedValues()));

			if (ConfigManager.getSavedValue("Address", mCallback.getSavedValues()) == null)
			{
				mDeliveryAddressLayout.setVisibility(View.GONE);
			}
			else
			{
				mDeliveryAddressLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	private void saveValues()
	{
		// Save address
		String address = mAddressET.getText().toString();
		// Runs just before chosenItems in both the no-delivery path and the cost-computed path, so
		// the host always receives the latest address, coordinates, travel figures and costs
		// together.
		ConfigManager.saveValue(getActivity(), mAddressET, address, mCallback.getSavedValues());
		ConfigManager.saveValue("Latitude", mLatitude, mCallback.getSavedValues());
		ConfigManager.saveValue("Longitude", mLongitude, mCallback.getSavedValues());

		// Save data
		mCallback.setTravelDistance(mTravelDistance);
		mCallback.setTravelDuration(mTravelDuration);

		mCallback.setBaseCost(mBaseCost);
		mCallback.setDistanceCost(mDistanceCost);
		mCallback.setCostPerKm(mCostPerKm);
	}

	//-----------------------------------------------------------------------------------------------------------------
	private void checkStockRequest()
	{
		// Check items are derived from the saved form values. An empty or null list skips the
		// stock request and goes straight on.
		List<CheckItem> check_items = PriceHelper.getCheckItems(mCallback.getSavedValues());
		if (check_items == null || check_items.isEmpty())
		{
			// No items to check. Go to Delivery section directly.
			postCheckStockRequest();
		}
		else
		{
			CheckStockMessage message = new CheckStockMessage();
			String payload = message.build(check_items);
			// The request id returned here is what the progress dialog waits on; success arrives
			// in OpsProgressionOK under CHECK_STOCK_REQ.
			int request_id = RequestManager.checkStock(getActivity(), payload);

			// Display OpsProgressDialog
			mProgressDialog = new OpsProgressDialog(getActivity(), this, CHECK_STOCK_REQ);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setTitle(R.string.ts_dialog_checking_stock);
			mProgressDialog.start(request_id);
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	private void postCheckStockRequest()
	{
		// Delivery orders need the distance before a cost can be computed; other orders save their
		// values and finish the step immediately.
		if (mActivityCode.getRequiresDelivery())
		{
			// Let's find out the distance between Business and Customer
			// Set Date as 15 minutes from now
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.MINUTE, 15);
			Date est_date_time = cal.getTime();

			// Origin is the business's coordinates and destination is the delivery coordinates,
			// which the Next check has already required to be non-null.
			int request_id = RequestManager.getDistance(mContext, mBusiness.getLatitude(), mBusiness.getLongitude(), mLatitude, mLongitude, est_date_time);

			// Display OpsProgressDialog
			mProgressDialog = new OpsProgressDialog(getActivity(), this, GET_DISTANCE_REQ);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setTitle(R.string.ts_dialog_searching_for_technicians);
			mProgressDialog.start(request_id);
		}
		else
		{
			// No delivery. Go to next section directly.
			saveValues();
			// Tells the host the step is done; no travel or cost request has run, so those values
			// stay at their defaults.
			mCallback.chosenItems();
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	private void doDetailsLayout()
	{
		LogF.d(TAG, "doDetailsLayout");

		// Existing children are removed first so a rebuild does not stack duplicate fields.
		// doFormLayout then lays out the fields for the activity code from the current saved
		// values and returns the map, which replaces the host's copy. setValues is called last so
		// the address and contact prefills apply to the fresh views.
		mLayout.removeAllViews();

		// Build details for the selected Activity Code
		HashMap<String, FieldValue> values = BaseApp.getConfigManager().doFormLayout(getActivity(), ConfigLayoutTypeEnum.ACTIVITY_CREATE,
				getFragmentManager(), mActivityCodeName, null, mCallback.getSavedValues(), mLayout, this, false);

		// Set the current values so that we do not will them out until the Customer presses SUBMIT and all is ok!
		mCallback.setSavedValues(values);

		// Set values if we have those already from a previous time, or from Signed-in Customer
		setValues(mCustomer);
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void OpsProgressionOK(int pRequestCode, String pOp, String pResults)
	{
		// A reply can arrive after the fragment detaches; without a host there is nowhere to store
		// values, so it is ignored.
		if (mCallback == null) return;

		if (pRequestCode == REFRESH_PICKLIST_REQ)
		{
			// Refresh ok
			doDetailsLayout();

			// The refresh dialog has finished, so its reference is dropped; later steps create
			// their own dialogs.
			mProgressDialog = null;
		}
		else if (pRequestCode == CHECK_STOCK_REQ)
		{
			// Stock checked, continue with delivery
			postCheckStockRequest();
		}
		else if (pRequestCode == GET_DISTANCE_REQ)
		{
			// Parse the results
			DistanceMatrixParser parser = new DistanceMatrixParser();
			DistanceMatrix distance = parser.parse(pResults);
			// Both the top-level status and the per-element status must equal "OK". A top-level
			// failure takes priority in the message shown, and the chain stops at this alert.
			if (!distance.getStatus().equals("OK") || !distance.getElementStatus().equals("OK"))
			{
				LogF.e(TAG, "Get distance failed: top status [" + distance.getStatus() + "], element status [" + distance.getElementStatus() + "], error_message [" + distance.getErrorMessage() + "]");

				AlertDialog.Builder built = new AlertDialog.Builder(mContext);
				built.setTitle(R.string.dialog_ops_progress_failed_title);
				built.setCancelable(false);

				String message;
				if (!distance.getStatus().equals("OK"))
				{
					message = mContext.getString(R.string.distance_error_message, distance.getStatus(), distance.getErrorMessage());
				}
				else
				{
					message = mContext.getString(R.string.distance_element_error_message, distance.getElementStatus());
				}

				built.setMessage(message);
				built.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

				AlertDialog alertDlg = built.create();
				alertDlg.show();
			}
			else
			{
				// Calculate cost
				// Use distance in kilometers for cost calculation. The fare is based on the distance in kilometers, not miles
				double distanceKm = ((double) distance.getDistance()) / 1000;

				// The reply gives the distance in meters. Cost uses kilometers, so 12500 m becomes
				// 12.5 km above, while 12500 is kept for the host.
				mTravelDistance = distance.getDistance(); // Get in meters
				LogF.d(TAG, "Calculated distance: " + mTravelDistance);
				LogF.d(TAG, "Normal Duration: " + distance.getDurationText());
				LogF.d(TAG, "Traffic Duration: " + distance.getDurationInTrafficText());
				// The traffic-adjusted duration is stored, not the normal duration logged just
				// above.
				mTravelDuration = distance.getDurationInTraffic();

				// Without a cost number the cost request cannot be built, so the flow stops here
				// with a toast and the step is not completed.
				String costNum = mActivityCode.getCostNum();
				if (costNum == null)
				{
					LogF.e(TAG, "Missing CostNum from Activity Code [" + mActivityCode.getName() + "]");
					Toast.makeText(mContext, getString(R.string.app_cannot_calculate_driving_cost), Toast.LENGTH_LONG).show();
					return;
				}

				ComputeCostMessage computeCostMessage = new ComputeCostMessage();
				// The payload carries the cost number and the distance in kilometers; the cost
				// reply arrives under COMPUTE_COST_REQ.
				String payload = computeCostMessage.build(costNum, distanceKm, 0, false);
				int request_id = RequestManager.computeCost(getActivity(), payload);

				// Display OpsProgressDialog
				mProgressDialog = new OpsProgressDialog(getActivity(), this, COMPUTE_COST_REQ);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setTitle(R.string.ts_dialog_almost_done);
				mProgressDialog.start(request_id);
			}
		}
		else if (pRequestCode == COMPUTE_COST_REQ)
		{
			CalculatedCostParser distanceCostParser = new CalculatedCostParser();
			// A null parse result means no usable cost, so the step stops with a toast and
			// chosenItems is not called.
			CalculatedCost cost = distanceCostParser.parse(pResults);
			if (cost == null)
			{
				LogF.e(TAG, "Error in computing delivery cost!");
				Toast.makeText(mContext, getString(R.string.app_cannot_calculate_driving_cost), Toast.LENGTH_LONG).show();
				return;
			}

			// The base and distance fees are rounded through PriceHelper before storing, but the
			// per-kilometer price is stored as returned.
			double base_fee = PriceHelper.roundAmount(cost.getBaseCost());
			double distance_fee = PriceHelper.roundAmount(cost.getDistanceCost());

			mBaseCost = base_fee;
			mDistanceCost = distance_fee;
			mCostPerKm = cost.getDistancePrice();

			// Save values
			saveValues();

			// Go to next section
			mCallback.chosenItems();

			// Cleared only after the final step; the stock and distance branches instead replace
			// the reference when they start the next dialog.
			mProgressDialog = null;
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void OpsProgressionError(int pOperation, int pErrorCode, String pErrorMessage, OpsProgressDialog.OpsErrorResultEnum errorResult)
	{
		if (mCallback == null) return;

		// A 401 whose message is the SESSION_AUTH reason name is treated as an expired session; it
		// is only logged, and no message is shown.
		if (pErrorCode == 401 && pErrorMessage.equals(RestResponse.FailureReasonEnum.SESSION_AUTH.name()))
		{
			LogF.d(TAG, "Ignoring invalid session. This operation will be retried.");
			return;
		}

		// Only distance and cost failures show a toast. Failures of the stock check or pick-list
		// refresh produce nothing in this method.
		if (pOperation == GET_DISTANCE_REQ)
		{
			LogF.e(TAG, "Get distance failed. Code [" + pErrorCode + "] Message [" + pErrorMessage + "]");
			Toast.makeText(mContext, getString(R.string.distance_error_message, String.valueOf(pErrorCode), pErrorMessage), Toast.LENGTH_SHORT).show();
		}
		else if (pOperation == COMPUTE_COST_REQ)
		{
			LogF.e(TAG, "Compute cost failed. Code [" + pErrorCode + "] Message [" + pErrorMessage + "]");
			Toast.makeText(mContext, getString(R.string.app_cannot_calculate_driving_cost), Toast.LENGTH_SHORT).show();
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onAddressDialogOK(TextView pTv, String pAddressString)
	{
		LogF.d(TAG, "Entered value: " + pAddressString);
		// Blank or whitespace-only input shows an empty field, but the raw value is still saved
		// below.
		if (pAddressString == null || pAddressString.trim().isEmpty())
		{
			pTv.setText("");
		}
		else
		{
			pTv.setText(pAddressString);
			pTv.setError(null);
		}

		ConfigManager.saveValue(getActivity(), pTv, pAddressString, R.color.light_gray, R.color.light_gray, R.color.light_gray, mCallback.getSavedValues());

		// Coordinates are cleared because typed text may no longer match earlier coordinates; Next
		// will then reject a delivery order until a location is chosen.
		mLatitude = null;
		mLongitude = null;
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onAddressDialogOK(TextView pTv, String pAddressString, String pLatitude, String pLongitude)
	{
		LogF.d(TAG, "Entered value: " + pAddressString);
		if (pAddressString == null || pAddressString.trim().isEmpty())
		{
			pTv.setText("");
		}
		else
		{
			pTv.setText(pAddressString);
			pTv.setError(null);
		}

		ConfigManager.saveValue(getActivity(), pTv, pAddressString, R.color.light_gray, R.color.light_gray, R.color.light_gray, mCallback.getSavedValues());
		// Coordinates are written into the saved values only when both are present, under the
		// address or pickup entry depending on the field's tag.
		if (pLatitude != null && pLongitude != null)
		{
			String tag_name = (String) pTv.getTag();
			if (tag_name != null && tag_name.equals("Address"))
			{
				// Save final Latitude and Longitude
				ConfigManager.setAddressLatLong(getActivity(), mCallback.getSavedValues(), pLatitude, pLongitude);
			}
			else if (tag_name != null && tag_name.equals("PickupAddress"))
			{
				// Save final Latitude and Longitude
				ConfigManager.setPickupAddressLatLong(getActivity(), mCallback.getSavedValues(), pLatitude, pLongitude);
			}
		}

		// The fields are replaced in every case, so null coordinates from the dialog also clear
		// any previously known location.
		this.mLatitude = pLatitude;
		this.mLongitude = pLongitude;
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onAddressDialogCancel()
	{
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onPLDialogOK(String pClickedButton, TextView pField, String pValue, boolean pInitialise)
	{
		LogF.d(TAG, "Action: " + pClickedButton + ", Value: " + pValue);
		// A null field means there is no view to update or save, so nothing is done.
		if (pField != null)
		{
			if (pValue == null)
			{
				pField.setText("");
			}
			else
			{
				pField.setText(pValue);
			}
			// The saved value mirrors what was chosen; a null value is saved as null while the
			// field shows empty text.
			ConfigManager.saveValue(getActivity(), pField, pValue, mCallback.getSavedValues());
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onPLIDialogOK(String pClickedButton, TextView pField, PickItem pPickItem)
	{
		// A null pick item clears the displayed text, and null is also passed on to savePickItem.
		if (pPickItem == null)
		{
			pField.setText("");
		}
		else
		{
			LogF.d(TAG, "onPLIDialogOK: Entered value [" + pPickItem.getName() + "]");
			pField.setText(pPickItem.getName());
		}
		ConfigManager.savePickItem(getActivity(), pField, pPickItem, mCallback.getSavedValues());
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onPLIDialogOK(String pClickedButton, LinearLayout pField, PickItem pPickItem)
	{
		// This overload has no text view to update, so only the saved values change.
		ConfigManager.savePickItem(getActivity(), pField, pPickItem, mCallback.getSavedValues());
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onPLMultiDialogOK(String pClickedButton, TextView pField, List<String> pValues)
	{
		// The list must be non-null. An empty selection is saved as null, and a non-empty one is
		// displayed through formatValues and saved as a list.
		if (pValues.isEmpty())
		{
			pField.setText("");
			ConfigManager.saveValue(getActivity(), pField, null, mCallback.getSavedValues());
		}
		else
		{
			pField.setText(ConfigManager.formatValues(pValues));
			ConfigManager.saveValues(getActivity(), pField, pValues, mCallback.getSavedValues());
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onMLTDialogOK(String pClickedButton, TextView pFieldName, String pValue)
	{
		LogF.d(TAG, "onMLTDialogOK: Entered value [" + pValue + "]");

		// A null value is shown as empty text, but null itself is what gets saved.
		if (pValue == null)
		{
			pFieldName.setText("");
		}
		else
		{
			pFieldName.setText(pValue);
		}

		ConfigManager.saveValue(getActivity(), pFieldName, pValue, mCallback.getSavedValues());
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onMLTDialogOK(String pClickedButton, String pFieldName, String pGroupId)
	{
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onMLTDialogCancel()
	{
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onCheckBox(String pFieldName, boolean pIsChecked)
	{
		LogF.d(TAG, "Checkbox [" + pFieldName + "] Value [" + pIsChecked + "]");

		// Rebuilds the host's options menu, since menu items may depend on checkbox values.
		getActivity().invalidateOptionsMenu();
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onFieldClear(TextView pTextView)
	{
		pTextView.setText(null);
		// Clears both the visible text and the saved value, so the form and the map stay in step.
		ConfigManager.saveValue(getActivity(), pTextView, null, mCallback.getSavedValues());
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onOLTDialogOK(TextView pFieldName, String pValue)
	{
		LogF.d(TAG, "onOLTDialogOK: Entered value [" + pValue + "]");

		if (pValue == null)
		{
			pFieldName.setText("");
		}
		else
		{
			pFieldName.setText(pValue);
		}

		ConfigManager.saveValue(getActivity(), pFieldName, pValue, mCallback.getSavedValues());
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onOLTDialogCancel()
	{
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onDateOK(TextView pTv, Calendar pCal)
	{
		// The displayed text uses the local date format while the saved value uses
		// DateHelper.formatDate, so the shown and stored strings can differ.
		String entered = DateHelper.localDate(pCal.getTime());
		LogF.d(TAG, "Entered " + entered);

		pTv.setText(entered);
		ConfigManager.saveValue(getActivity(), pTv, DateHelper.formatDate(pCal.getTime()), mCallback.getSavedValues());
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onDateTimeOK(TextView pTv, Calendar pCal)
	{
		Date d = pCal.getTime();

		// As with dates, the shown text is local and the stored text comes from formatDateTime;
		// both are taken from the same Date.
		String value = DateHelper.localDateTime(d);

		LogF.d(TAG, "onDateTimeOK: Entered [" + value + "]");

		pTv.setText(value);
		ConfigManager.saveValue(getActivity(), pTv, DateHelper.formatDateTime(d), mCallback.getSavedValues());
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onFloatDialogOK(TextView pFieldName, String pValue)
	{
		LogF.d(TAG, "Entered value: " + pValue);

		// Null is shown as empty text, and the value is saved exactly as the dialog returned it.
		if (pValue == null)
		{
			pFieldName.setText("");
		}
		else
		{
			pFieldName.setText(pValue);
		}

		ConfigManager.saveValue(getActivity(), pFieldName, pValue, mCallback.getSavedValues());
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onFloatDialogCancel()
	{
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onNumberDialogOK(TextView pFieldName, String pValue)
	{
		LogF.d(TAG, "Entered value: " + pValue);

		// Same pattern as the float dialog: the string is displayed and saved without any
		// conversion.
		if (pValue == null)
		{
			pFieldName.setText("");
		}
		else
		{
			pFieldName.setText(pValue);
		}

		ConfigManager.saveValue(getActivity(), pFieldName, pValue, mCallback.getSavedValues());
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onNumberDialogCancel()
	{
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onPhoneNumberDialogOK(TextView pFieldName, String pValue)
	{
		LogF.d(TAG, "Entered value: " + pValue);

		// The phone string is displayed and saved as entered, with no formatting here.
		if (pValue == null)
		{
			pFieldName.setText("");
		}
		else
		{
			pFieldName.setText(pValue);
		}

		ConfigManager.saveValue(getActivity(), pFieldName, pValue, mCallback.getSavedValues());
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onPhoneNumberDialogCancel()
	{
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onTimeOK(TextView pTv, Calendar pCal)
	{
		// The displayed time is local; the saved time uses DateHelper.formatTime from the same
		// Calendar.
		String entered = DateHelper.localTime(pCal.getTime());
		LogF.d(TAG, "Entered " + entered);

		pTv.setText(entered);
		ConfigManager.saveValue(getActivity(), pTv, DateHelper.formatTime(pCal.getTime()), mCallback.getSavedValues());
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		if (context instanceof ChooseItemsFragListener)
		{
			mCallback = (ChooseItemsFragListener) context;
		}
		else
		{
			// Attaching to a host that does not implement the listener fails right away, so no
			// later use of mCallback meets a wrong type.
			throw new RuntimeException(context.toString() + " must implement ChooseItemsFragListener");
		}

		mContext = context;
	}

	//-----------------------------------------------------------------------------------------------------------------
	@Override
	public void onDetach()
	{
		super.onDetach();
		// Dropping the host reference makes late progress callbacks return early instead of
		// calling a detached activity.
		mCallback = null;
	}

	//-----------------------------------------------------------------------------------------------------------------
	public interface ChooseItemsFragListener
	{
		public void setTitle(String pTitle);

		/**
		 * The host owns this map. Every dialog callback and doFormLayout read and write it, so
		 * values persist across rebuilds of the form.
		 */
		public HashMap<String, FieldValue> getSavedValues();

		public void setSavedValues(HashMap<String, FieldValue> pValues);

		public Customer getSignedInCustomer();

		public void setSignedInCustomer(Customer pCustomer);

		/**
		 * Called only after saveValues, either when no delivery is needed or once the delivery
		 * cost has been computed.
		 */
		public void chosenItems();

		/**
		 * Receives the distance in meters, or -1 when no distance request ran.
		 */
		void setTravelDistance(int distance);

		void setTravelDuration(int duration);
		void setBaseCost(double cost);

		void setDistanceCost(double cost);

		void setCostPerKm(double cost);

		void setFixCost(double cost);

		void setPromotion(Promotion pPromotion);
	}
}
//---------------------------------------------------------------------------------------------------------------------
