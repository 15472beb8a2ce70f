/*
 * Shows an Android dialog that creates, edits or deletes a user (Crew) record and can reset that
 * user's password, unlock the account or upload a profile photo. setUser supplies an existing
 * record and its list position before the dialog is built; without it, onCreateDialog starts a new
 * Crew. onCreateDialog inflates the form, wires each field to a child picker and fills the
 * controls from mCrew; the pickers report back through the listener callbacks, which update the
 * TextViews and sometimes mCrew directly. onStart installs the Save and Delete handlers: Save
 * copies the form into mCrew, builds a message and sends a create or update request.
 * OpsProgressionOK and OpsProgressionError route each finished request by its code, to the target
 * fragment's UserEditFragListener, to a toast, or to the photo preview.
 */
package com.velrerix.wfm.common.dataeditor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.comms.messages.UserMessage;
import com.velrerix.wfm.common.dialog.CrewDialog;
import com.velrerix.wfm.common.dialog.DateDialogFrag;
import com.velrerix.wfm.common.dialog.FloatDialogFrag;
import com.velrerix.wfm.common.dialog.MultiLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.OneLineTextDialogFrag;
import com.velrerix.wfm.common.dialog.PhoneNumberDialogFrag;
import com.velrerix.wfm.common.dialog.PickListDialogFrag;
import com.velrerix.wfm.common.dialog.PickListMultiDialogFrag;
import com.velrerix.wfm.common.entity.AllUserGenderEnum;
import com.velrerix.wfm.common.entity.AttachmentData;
import com.velrerix.wfm.common.entity.AttachmentTypeEnum;
import com.velrerix.wfm.common.entity.Crew;
import com.velrerix.wfm.common.entity.CrewStateEnum;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.Region;
import com.velrerix.wfm.common.entity.Vehicle;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.lifecycle.RegionLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.progress.OpsProgressDialog;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.util.LocalizationHelper;
import com.velrerix.wfm.common.util.PrivilegeHelper;
import com.velrerix.wfm.common.util.UriHelper;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Implements every child picker's listener interface because each picker is shown with
 * setTargetFragment(this, ...) and reports its result through these callbacks, not through a
 * return value.
 */
public class UserEditFrag extends DialogFragment implements DateDialogFrag.DateDialogListener, OneLineTextDialogFrag.OLTDialogListener, FloatDialogFrag.FloatDialogListener, PickListDialogFrag.PLDialogListener, PickListMultiDialogFrag.PLMultiDialogListener, PhoneNumberDialogFrag.PhoneNumberDialogListener, MultiLineTextDialogFrag.MLTDialogListener, CrewDialog.CrewDialogListener, OpsProgressDialog.OpsProgressionListener {
	private static final String TAG = "UserEditFrag";
	/**
	 * Request codes given to OpsProgressDialog and handed back in OpsProgressionOK and
	 * OpsProgressionError to tell which server operation finished. CREATE_REQ is also the request
	 * code in every child picker's setTargetFragment call.
	 */
	private static final int CREATE_REQ = 0;
	private static final int EDIT_REQ = 1;
	private static final int DELETE_REQ = 2;
	private static final int UNLOCK_ACCOUNT_REQ = 3;
	private static final int RESET_PASSWORD_REQ = 4;
	/**
	 * Marks the photo upload progress dialog; OpsProgressionOK handles it and returns before the
	 * final dismiss, so the editor stays open after an upload.
	 */
	private static final int UPLOAD_REQUEST_CODE = 5;

	/**
	 * The target fragment, cast in onAttach; it receives the create, edit and delete results from
	 * OpsProgressionOK.
	 */
	private UserEditFragListener mListener;
	/**
	 * Kept from onCreateDialog so onStart can reach its buttons and OpsProgressionOK can dismiss
	 * it.
	 */
	private AlertDialog mDialog;
	private Context mContext;

	// Form field variables
	private TextView mUserRoleTV;
	private RadioButton mGenderMaleRB, mGenderFemaleRB;

	/**
	 * Set in onCreateDialog: true when no Crew was supplied. It decides between a create and an
	 * update request, whether the user ID can be edited, and whether a Delete button exists.
	 */
	private boolean mIsNew = false;
	/**
	 * The record being edited. Some pickers write into it at once (start date, region, businesses,
	 * skills, rating); the Save handler copies the remaining fields from the form.
	 */
	private Crew mCrew;
	/**
	 * List position passed in through setUser; stays -1 for a new user and is handed back with the
	 * edit and delete results.
	 */
	private int mPosition = -1;

	// Form field variables
	private TextView mNameTV;
	private TextView mUserIDTV;
	private CheckBox mIsCrewCB;
	private CheckBox mIsSupervisorCB;
	private CheckBox mIsManagerCB;
	private CheckBox mIsAdminCB;
	private TextView mSupervisorTV;
	/**
	 * Held apart from mSupervisorTV because the view shows the supervisor's name, not the ID; it
	 * is copied into mCrew only when Save is pressed.
	 */
	private String mSupervisorID;
	private TextView mBusinessTV;
	private TextView mImagePathTV;
	private NetworkImageView mImage;
	private ImageLoader mImageLoader;

	private ImageView mDeleteSupervisorBtn;
	private ImageView mDeleteBusinessBtn;

	private TextView mLabourRateTV;
	private TextView mPhoneTV;
	private TextView mStartDateTV;
	private ImageView mDeleteStartDateBtn;
	private TextView mRegionTV;
	private ImageView mDeleteRegionBtn;
	private TextView mSkillsTV;
	private TextView mDescriptionTV;

	private Button mUnlockAccountBtn;
	private Button mResetPasswordBtn;
	private Button mUploadBtn;


	/**
	 * Request code for the runtime storage permission request; matched in
	 * onRequestPermissionsResult.
	 */
	private final int MY_STORAGE_PERMISSION = 103;
	/**
	 * The upload in progress. It is set in onActivityResult, read by OpsProgressionOK to build the
	 * preview path, and cleared after success or error.
	 */
	private AttachmentData mCurrentAttachment = null;
	/**
	 * Compared only in onActivityResult, so it is never confused with the OpsProgressDialog
	 * request codes, which arrive through separate callbacks.
	 */
	private static final int PICK_FILE_REQUEST_CODE = 3;

	private TextView mCreditBalanceTV;
	private CheckBox mEnableCreditsCB;
	private CheckBox mEnableRankingCB;
	private TextView mAverageRatingTV;
	private ImageButton mResetRatingBtn;
	private ImageButton mClearRatingBtn;

	private CheckBox mPrivilegeAccessDataEditorCB;
	private CheckBox mPrivilegeEditActivityCB;
	private CheckBox mPrivilegeEditCustomerCB;
	private LinearLayout mMapIconLayout;
	private RadioButton mMapIcon1RB;
	private RadioButton mMapIcon2RB;
	private RadioButton mMapIcon3RB;
	private RadioButton mMapIcon4RB;
	private RadioButton mMapIcon5RB;
	private RadioButton mMapIcon6RB;

	private TextView mVehiclePlateNumTV;
	private RadioButton mVehicleEvenPlateNumRB;
	private RadioButton mVehicleOddPlateNumRB;
	private CheckBox mVehicleHasCityPermitCB;
	private TextView mVehicleMakeTV;
	private TextView mVehicleModelTV;
	private TextView mVehicleColourTV;

	private CheckBox mIsActiveCB;
	private TextView mCommentsTV;

	public UserEditFrag() {
		// Required empty public constructor
	}

	/**
	 * The listener is taken from the target fragment, not from the activity, so the caller must
	 * call setTargetFragment before showing this dialog. A missing target gives null, which passes
	 * the cast and leaves mListener null.
	 */
	@Override
	public void onAttach(Context context){
		super.onAttach(context);

		try {
			mListener = (UserEditFragListener)getTargetFragment();
		} catch (ClassCastException e){
			throw new ClassCastException("Calling Fragment must implement " + UserEditFragListener.class.getName());
		}
	}

	/**
	 * Must be called before the dialog is created. A null Crew makes onCreateDialog treat the
	 * dialog as a new user.
	 */
	public void setUser(Crew c, int position){
		mCrew = c;
		mPosition = position;
	}

	/**
	 * Opens a system picker for any MIME type. Below API 19 it uses ACTION_GET_CONTENT; from API
	 * 19 on it uses ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE, so only content that can be
	 * opened as a stream is offered. The result arrives in onActivityResult under
	 * PICK_FILE_REQUEST_CODE.
	 */
	private void startFileChooser(){
		Intent target = new Intent();
		if (Build.VERSION.SDK_INT < 19) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			startActivityForResult(intent, PICK_FILE_REQUEST_CODE);
		}
		else {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent,PICK_FILE_REQUEST_CODE);
		}

	}

	/**
	 * Steps run in this order: choose new or edit, inflate the form, attach listeners, add
	 * buttons, fill controls from mCrew, then create the dialog. The ranking box gets its listener
	 * before it is filled, so loading a user with ranking enabled and no rating sets the rating to
	 * 5.0. The role boxes get their listeners only after filling, so loading does not change the
	 * stored privileges.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		mContext = getContext();
		mImageLoader = VolleySingleton.getInstance().getImageLoader();

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		// Set dialog title
		if (mCrew == null){
			// No record came through setUser, so a new Crew starts with state NONE, active, and
			// with the businesses returned by BaseApp.getUserBusinesses() for the signed-in user.
			builder.setTitle(R.string.dialog_new_user);
			mCrew = new Crew();
			mCrew.setState(CrewStateEnum.NONE);
			mCrew.setIsActive(true);

			//Set business as assigned to current administrator
			List<String> bName = BaseApp.getUserBusinesses();
			mCrew.setUserBusinesses(bName);
			mIsNew = true;
		} else {
			builder.setTitle(R.string.dialog_edit_user);
			mIsNew = false;
		}

		// The layout is inflated with no parent because the AlertDialog supplies the container
		// through setView.
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.user_edit_frag, null, false);
		builder.setView(dialogView);

		// Setup Form Fields and Listeners
		mNameTV = (TextView)dialogView.findViewById(R.id.vUserNameTV);
		mNameTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OneLineTextDialogFrag frag = new OneLineTextDialogFrag();
				frag.setTargetFragment(UserEditFrag.this, CREATE_REQ);
				frag.setTitle(getString(R.string.pick_item_name));
				frag.setTextView(mNameTV);
				frag.setFieldValue(mNameTV.getText().toString());
				frag.show(getFragmentManager(), "olt_dialog");
			}
		});

		mUserIDTV = dialogView.findViewById(R.id.vUserIDTV);
		// The user ID can be edited only while creating a user. For an existing user the view has
		// no click listener, so the ID sent with the update and delete requests stays the same.
		if (mIsNew){
			mUserIDTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					OneLineTextDialogFrag frag = new OneLineTextDialogFrag();
					frag.setTargetFragment(UserEditFrag.this, CREATE_REQ);
					frag.setTitle(getString(R.string.logon_user_id));
					frag.setTextView(mUserIDTV);
					frag.setFieldValue(mUserIDTV.getText().toString());
					frag.show(getFragmentManager(), "olt_dialog");
				}
			});
		}

		mUnlockAccountBtn = dialogView.findViewById(R.id.vUnlockAccountBtn);
		mUnlockAccountBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlock is sent at once, with no confirmation. The progress dialog reports to
				// OpsProgressionOK with UNLOCK_ACCOUNT_REQ, which shows a toast and then closes
				// the editor.
				int requestID = RequestManager.unlockUserAccount(mContext, mCrew.getUserID());
				OpsProgressDialog progress = new OpsProgressDialog(mContext, UserEditFrag.this, UNLOCK_ACCOUNT_REQ);
				progress.start(requestID);
			}
		});

		mResetPasswordBtn = dialogView.findViewById(R.id.vResetPasswordBtn);
		mResetPasswordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// The reset request is sent only from the OK button of this confirmation; Cancel
				// just closes the confirmation.
				builder.setMessage(R.string.security_reset_password_desc).setTitle(R.string.dialog_confirm_title);
				// Set OK button action
				builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Perform reset password
						int requestID = RequestManager.resetUserPassword(mContext, mCrew.getUserID());
						OpsProgressDialog progress = new OpsProgressDialog(mContext, UserEditFrag.this, RESET_PASSWORD_REQ);
						progress.start(requestID);
					}
				});
				// Set Cancel button click
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Dismiss dialog
						dialog.cancel();
					}
				});
				// Create dialog and show
				AlertDialog reset = builder.create();
				reset.show();
			}
		});
		mUserRoleTV = (TextView)dialogView.findViewById(R.id.vUserRoleLbl);
		mGenderMaleRB = (RadioButton)dialogView.findViewById(R.id.vGenderMaleRB);
		mGenderFemaleRB = (RadioButton)dialogView.findViewById(R.id.vGenderFemaleRB);
		mIsCrewCB = (CheckBox)dialogView.findViewById(R.id.vUserIsCrewCB);
		mIsSupervisorCB = (CheckBox)dialogView.findViewById(R.id.vUserIsSupervisorCB);
		mIsManagerCB = (CheckBox)dialogView.findViewById(R.id.vUserIsManagerCB);
		mIsAdminCB = (CheckBox)dialogView.findViewById(R.id.vUserIsAdministratorCB);

		mSupervisorTV = (TextView)dialogView.findViewById(R.id.vUserSupervisorTV);
		mSupervisorTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The supervisor list comes from the signed-in user's businesses through BaseApp,
				// not from the businesses of the user being edited; the choice arrives in
				// onCrewDialogSelect.
				CrewDialog dlg = new CrewDialog();
				dlg.setShowSupervisors(true);
				List<Crew> crews = AllUserLifecycle.getAllSupervisorsInBusiness(mContext, BaseApp.getUserBusinesses());
				dlg.setCrews(crews);
				dlg.setTargetFragment(UserEditFrag.this, CREATE_REQ);
				dlg.show(getFragmentManager(), "crew_dialog");
			}
		});
		mDeleteSupervisorBtn = (ImageView)dialogView.findViewById(R.id.vUserSupervisorDeleteBtn);
		mDeleteSupervisorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the local ID is cleared here; mCrew keeps its supervisor until Save writes
				// the null.
				mSupervisorTV.setText(null);
				mSupervisorID = null;
			}
		});

		mImagePathTV = dialogView.findViewById(R.id.vUserImagePathTV);
		mImagePathTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OneLineTextDialogFrag frag = new OneLineTextDialogFrag();
				frag.setTargetFragment(UserEditFrag.this, CREATE_REQ);
				frag.setTitle(getString(R.string.pick_item_image_path));
				frag.setTextView(mImagePathTV);
				frag.setFieldValue(mImagePathTV.getText().toString());
				frag.show(getFragmentManager(), "olt_dialog");
			}
		});
		mImage = dialogView.findViewById(R.id.vUserImage);

		mUploadBtn = dialogView.findViewById(R.id.vUserImageUploadBtn);
		// Photo upload goes through several steps. Without the storage permission it shows a
		// rationale dialog, whose OK requests the permission, or it requests the permission
		// directly. onRequestPermissionsResult then starts the chooser. If the permission is
		// already granted, the chooser opens at once.
		mUploadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When a rationale is due, the explanation is shown and its OK requests the
				// permission.
				if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					// Permission is not granted
					// Should we show an explanation?
					if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
						// Show an explanation to the user *asynchronously* -- don't block
						// this thread waiting for the user's response! After the user
						// sees the explanation, try again to request the permission.
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle(R.string.require_storage_rationale_title);
						builder.setMessage(getResources().getString(R.string.require_storage_rationale_desc));
						// Set OK button click
						builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},MY_STORAGE_PERMISSION);
							}
						});

						AlertDialog mPermissionDenied = builder.create();
						mPermissionDenied.show();
					} else {
						// No explanation needed, we can request the permission.
						LogF.d(TAG,"Requesting for storage permission");
						requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},MY_STORAGE_PERMISSION);
					}
				}
				// Permission has been granted
				else {
					startFileChooser();
				}
			}
		});

		mStartDateTV = (TextView)dialogView.findViewById(R.id.vStartDateTV);
		mStartDateTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Seeds the date picker with the stored start date when there is one. onDateOK
				// then writes both the view and mCrew.
				DateDialogFrag frag = new DateDialogFrag();
				frag.setTargetFragment(UserEditFrag.this, CREATE_REQ);
				frag.setTitle(getString(R.string.field_start_date));
				frag.setTextView(mStartDateTV);
				if (mCrew.getStartDate() != null){
					Date d = DateHelper.parseDate(mCrew.getStartDate());
					frag.setDate(d);
				}

				frag.show(getFragmentManager(), "date_picker");
			}
		});
		mDeleteStartDateBtn = (ImageView)dialogView.findViewById(R.id.vStartDateDeleteBtn);
		mDeleteStartDateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the supervisor, the start date is cleared in mCrew at once, because Save
				// never reads the date from the view.
				mStartDateTV.setText(null);
				mCrew.setStartDate(null);
			}
		});

		mPhoneTV = (TextView)dialogView.findViewById(R.id.vUserPhoneTV);
		mPhoneTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The entered number comes back in onPhoneNumberDialogOK and is copied to mCrew
				// only on Save.
				PhoneNumberDialogFrag frag = new PhoneNumberDialogFrag();
				frag.setTargetFragment(UserEditFrag.this, CREATE_REQ);
				frag.setFieldName(getString(R.string.field_phone));
				frag.setTextView(mPhoneTV);
				frag.setFieldValue(mPhoneTV.getText().toString());
				frag.show(getFragmentManager(), "phone_dialog");
			}
		});

		mLabourRateTV = (TextView)dialogView.findViewById(R.id.vUserLabourRateTV);
		mLabourRateTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The labour rate travels as text; Save parses it with Double.valueOf and shows an
				// error if parsing fails.
				FloatDialogFrag frag = new FloatDialogFrag();
				frag.setTargetFragment(UserEditFrag.this, CREATE_REQ);
				frag.setFieldName(getString(R.string.field_labour_rate));
				frag.setTextView(mLabourRateTV);
				frag.setFieldValue(mLabourRateTV.getText().toString());
				frag.show(getFragmentManager(), "float_dialog");
			}
		});

		mBusinessTV = (TextView)dialogView.findViewById(R.id.vUserBusinessTV);
		// Business, region, the two delete buttons and the rating reset and clear buttons can be
		// used only by an administrator whose own business list is empty. For anyone else the text
		// fields are disabled and the buttons are hidden.
		if (BaseApp.isAdministrator() && BaseApp.getUserBusinesses().isEmpty()) {
			mBusinessTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the multi-select with the user's current businesses ticked; a null
					// selection array means nothing is preselected.
					List<String> selected = mCrew.getUserBusinesses();

					PickListMultiDialogFrag frag = new PickListMultiDialogFrag();

					List<PickItem> items = PickListLifecycle.getPickListItems(mContext, "BusinessName");
					if (selected != null && !selected.isEmpty()) {
						String[] selValues = new String[selected.size()];
						selValues = selected.toArray(selValues);
						frag.setListAndSelectionValues(items, selValues);
					} else {
						frag.setListAndSelectionValues(items, (String[]) null);
					}

					frag.setAction("BusinessName");
					frag.setTextView(mBusinessTV);
					frag.setTargetFragment(UserEditFrag.this, CREATE_REQ);
					frag.show(getFragmentManager(), "pl_dialog");
				}
			});
		} else{
			mBusinessTV.setEnabled(false);
		}
		mDeleteBusinessBtn = (ImageView)dialogView.findViewById(R.id.vUserBusinessDeleteBtn);
		if (BaseApp.isAdministrator() && BaseApp.getUserBusinesses().isEmpty()) {
			mDeleteBusinessBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the businesses also clears the chosen skills, since the skill list
					// offered depends on the businesses.
					mBusinessTV.setText(null);

					// Remove business values if item is removed
					mCrew.setUserBusinesses(null);
					// Remove selected skills
					mCrew.setUserSkills(null);
					mSkillsTV.setText(null);
				}
			});
		} else{
			mDeleteBusinessBtn.setVisibility(View.GONE);
		}

		mRegionTV = (TextView)dialogView.findViewById(R.id.vRegionTV);
		if (BaseApp.isAdministrator() && BaseApp.getUserBusinesses().isEmpty()) {
			mRegionTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PickListDialogFrag frag = new PickListDialogFrag();

					// Preselects the current region by turning the stored region number into its
					// name; if the region lookup finds nothing, the picker opens with no
					// selection.
					List<PickItem> items = PickListLifecycle.getPickListItems(mContext, "RegionName");
					String selValue = null;
					if (mCrew.getRegionNum() != null){
						Region r = RegionLifecycle.getRegion(mContext, mCrew.getRegionNum());
						if (r != null){
							selValue = r.getName();
						}
					}

					frag.setListAndSelectionValues(items, selValue);

					frag.setAction("RegionName");
					frag.setTextView(mRegionTV);
					frag.setTargetFragment(UserEditFrag.this, CREATE_REQ);
					frag.show(getFragmentManager(), "pl_dialog");
				}
			});
		} else{
			mRegionTV.setEnabled(false);
		}
		mDeleteRegionBtn = (ImageView)dialogView.findViewById(R.id.vUserRegionDeleteBtn);
		if (BaseApp.isAdministrator()&& BaseApp.getUserBusinesses().isEmpty()) {
			mDeleteRegionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the region also clears the chosen skills, because the skill list is
					// filtered by region when one is set.
					mRegionTV.setText(null);

					// Remove region num if item is removed
					mCrew.setRegionNum(null);
					// Remove selected skills
					mCrew.setUserSkills(null);
					mSkillsTV.setText(null);
				}
			});
		} else{
			mDeleteRegionBtn.setVisibility(View.GONE);
		}
		mSkillsTV = (TextView)dialogView.findViewById(R.id.vUserSkillsTV);
		mSkillsTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Skills are offered for the user's region when one is set; otherwise they are
				// offered for the user's businesses. Region and business changes made in this
				// dialog reach mCrew at once, so the list follows them before Save.
				List<PickItem> items;
				if (mCrew.getRegionNum() != null) {
					items = PickListLifecycle.getPickListItemsByRegion(mContext, "SkillName", mCrew.getRegionNum());
				} else {
					items = PickListLifecycle.getPickListItems(mContext, "SkillName", mCrew.getUserBusinesses(), true);
				}

				PickListMultiDialogFrag frag = new PickListMultiDialogFrag();
				frag.setTargetFragment(UserEditFrag.this, CREATE_REQ);
				frag.setTitle(getString(R.string.field_skills));
				frag.setTextView(mSkillsTV);

				if (mCrew.getUserSkills() != null){
					String[] selected = new String[mCrew.getUserSkills().size()];
					selected = mCrew.getUserSkills().toArray(selected);
					frag.setListAndSelectionValues(items, selected);
				} else {
					frag.setListAndSelectionValues(items, (String[])null);
				}

				frag.show(getFragmentManager(), "plm_dialog");
			}
		});

		mDescriptionTV = (TextView)dialogView.findViewById(R.id.vUserDescriptionTV);
		mDescriptionTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MultiLineTextDialogFrag frag = new MultiLineTextDialogFrag();
				frag.setTargetFragment(UserEditFrag.this, CREATE_REQ);
				frag.setTextView(mDescriptionTV);
				frag.setFieldName(getString(R.string.field_description));
				frag.setFieldValue(mDescriptionTV.getText().toString());
				frag.show(getFragmentManager(), "mlt_dialog");
			}
		});

		// Credit and Rating section
		mEnableCreditsCB = (CheckBox)dialogView.findViewById(R.id.vUserEnableCreditsCB);
		mCreditBalanceTV = (TextView)dialogView.findViewById(R.id.vUserCurrentBalanceTV);

		mEnableRankingCB = (CheckBox)dialogView.findViewById(R.id.vUserEnableRankingCB);
		// Ticking ranking on a user with no rating seeds a rating of 5.0 and shows it as "5.0".
		// Unticking leaves the rating as it is.
		mEnableRankingCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					if (mCrew.getAverageRating() == null){
						mCrew.setAverageRating(5.0);
						mAverageRatingTV.setText(String.format("%.1f", mCrew.getAverageRating()));
					}
				}
			}
		});
		mAverageRatingTV = (TextView)dialogView.findViewById(R.id.vUserRatingTV);
		mResetRatingBtn = (ImageButton)dialogView.findViewById(R.id.vUserRatingResetBtn);
		mClearRatingBtn = (ImageButton)dialogView.findViewById(R.id.vUserRatingDeleteBtn);

		if (BaseApp.isAdministrator()&& BaseApp.getUserBusinesses().isEmpty()) {
			mResetRatingBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(R.string.dialog_reset_rating).setTitle(R.string.dialog_confirm_title);
					// Set OK button action
					builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// After confirmation the rating is set back to 5.0 in mCrew at once;
							// it is sent to the server only if Save is pressed.
							mCrew.setAverageRating(5.0);
							mAverageRatingTV.setText(String.format("%.1f", mCrew.getAverageRating()));
						}
					});
					// Set Cancel button click
					builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Dismiss dialog
							dialog.cancel();
						}
					});
					// Create dialog and show
					AlertDialog confirmDelete = builder.create();
					confirmDelete.show();
				}
			});
		} else{
			mResetRatingBtn.setVisibility(View.GONE);
		}
		if (BaseApp.isAdministrator() && BaseApp.getUserBusinesses().isEmpty()) {
			mClearRatingBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(R.string.dialog_clear_rating).setTitle(R.string.dialog_confirm_title);
					// Set OK button action
					builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// After confirmation the rating is removed (null) and the view shows
							// the no-rating text.
							mCrew.setAverageRating(null);
							mAverageRatingTV.setText(R.string.field_no_rating);
						}
					});
					// Set Cancel button click
					builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Dismiss dialog
							dialog.cancel();
						}
					});
					// Create dialog and show
					AlertDialog confirmDelete = builder.create();
					confirmDelete.show();
				}
			});
		} else{
			mClearRatingBtn.setVisibility(View.GONE);
		}

		// Privileges and other settings section
		mPrivilegeAccessDataEditorCB = (CheckBox)dialogView.findViewById(R.id.vPrivilegeAccessDataEditorCB);
		// These are only lookups; the role checkboxes below attach listeners that tick these
		// privilege boxes.
		mPrivilegeEditActivityCB = (CheckBox)dialogView.findViewById(R.id.vPrivilegeEditActivityCB);
		mPrivilegeEditCustomerCB = (CheckBox)dialogView.findViewById(R.id.vPrivilegeEditCustomerCB);
		mMapIconLayout = dialogView.findViewById(R.id.vMapIconLayout);
		mMapIcon1RB = (RadioButton)dialogView.findViewById(R.id.vMapIcon1RB);
		mMapIcon2RB = (RadioButton)dialogView.findViewById(R.id.vMapIcon2RB);
		mMapIcon3RB = (RadioButton)dialogView.findViewById(R.id.vMapIcon3RB);
		mMapIcon4RB = (RadioButton)dialogView.findViewById(R.id.vMapIcon4RB);
		mMapIcon5RB = (RadioButton)dialogView.findViewById(R.id.vMapIcon5RB);
		mMapIcon6RB = (RadioButton)dialogView.findViewById(R.id.vMapIcon6RB);

		mVehiclePlateNumTV = (TextView)dialogView.findViewById(R.id.vVehiclePlateNumTV);
		mVehiclePlateNumTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OneLineTextDialogFrag frag = new OneLineTextDialogFrag();
				frag.setTargetFragment(UserEditFrag.this, CREATE_REQ);
				frag.setTitle(getString(R.string.field_vehicle_plate_num));
				frag.setTextView(mVehiclePlateNumTV);
				frag.setFieldValue(mVehiclePlateNumTV.getText().toString());
				frag.show(getFragmentManager(), "olt_dialog");
			}
		});

		mVehicleEvenPlateNumRB = (RadioButton)dialogView.findViewById(R.id.vVehicleEvenPlateRB);
		mVehicleOddPlateNumRB = (RadioButton)dialogView.findViewById(R.id.vVehicleOddPlateRB);

		mVehicleHasCityPermitCB = (CheckBox)dialogView.findViewById(R.id.vVehicleHasCityLicenseCB);

		mVehicleMakeTV = (TextView)dialogView.findViewById(R.id.vVehicleMakeTV);
		mVehicleMakeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OneLineTextDialogFrag frag = new OneLineTextDialogFrag();
				frag.setTargetFragment(UserEditFrag.this, CREATE_REQ);
				frag.setTitle(getString(R.string.field_vehicle_make));
				frag.setTextView(mVehicleMakeTV);
				frag.setFieldValue(mVehicleMakeTV.getText().toString());
				frag.show(getFragmentManager(), "olt_dialog");
			}
		});

		mVehicleModelTV = (TextView)dialogView.findViewById(R.id.vVehicleModelTV);
		mVehicleModelTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OneLineTextDialogFrag frag = new OneLineTextDialogFrag();
				frag.setTargetFragment(UserEditFrag.this, CREATE_REQ);
				frag.setTitle(getString(R.string.field_vehicle_model));
				frag.setTextView(mVehicleModelTV);
				frag.setFieldValue(mVehicleModelTV.getText().toString());
				frag.show(getFragmentManager(), "olt_dialog");
			}
		});

		mVehicleColourTV = (TextView)dialogView.findViewById(R.id.vVehicleColourTV);
		mVehicleColourTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OneLineTextDialogFrag frag = new OneLineTextDialogFrag();
				frag.setTargetFragment(UserEditFrag.this, CREATE_REQ);
				frag.setTitle(getString(R.string.field_vehicle_colour));
				frag.setTextView(mVehicleColourTV);
				frag.setFieldValue(mVehicleColourTV.getText().toString());
				frag.show(getFragmentManager(), "olt_dialog");
			}
		});

		mIsActiveCB = (CheckBox)dialogView.findViewById(R.id.vUserIsActiveCB);

		mCommentsTV = (TextView)dialogView.findViewById(R.id.vUserCommentsTV);
		mCommentsTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MultiLineTextDialogFrag frag = new MultiLineTextDialogFrag();
				frag.setTargetFragment(UserEditFrag.this, CREATE_REQ);
				frag.setTextView(mCommentsTV);
				frag.setFieldName(mContext.getString(R.string.dialog_comments_title));
				// Unlike the other text dialogs, this one is seeded from the comments stored in
				// mCrew, not from the text in the view.
				frag.setFieldValue(mCrew.getComments());
				frag.show(getFragmentManager(),"mlt_dialog");
			}
		});

		// Add buttons
		builder.setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener(){
			// Left empty on purpose. The real handler is installed in onStart through getButton,
			// because AlertDialog's own handler dismisses the dialog after any click and
			// validation errors could then not keep it open.
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		// Delete is offered only for an existing user; its handler is also installed in onStart.
		if (!mIsNew){
			builder.setNeutralButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
		}

		// Fill controls with values
		mNameTV.setText(mCrew.getName());
		// Filling starts here, after all listeners except those on the role checkboxes are in
		// place.
		mUserIDTV.setText(mCrew.getUserID());
		// A null gender leaves both buttons unchecked, as NONE does explicitly.
		if (mCrew.getGender() != null){
			switch (mCrew.getGender()){
				case NONE:
					mGenderMaleRB.setChecked(false);
					mGenderFemaleRB.setChecked(false);
					break;
				case MALE:
					mGenderMaleRB.setChecked(true);
					break;
				case FEMALE:
					mGenderFemaleRB.setChecked(true);
					break;
			}
		}
		mImagePathTV.setText(mCrew.getImagePath());
		if (mCrew.getIsCrew()){
			mIsCrewCB.setChecked(true);
		} else {
			mIsCrewCB.setChecked(false);
		}
		if (mCrew.getIsSupervisor()){
			mIsSupervisorCB.setChecked(true);
		} else {
			mIsSupervisorCB.setChecked(false);
		}
		if (mCrew.getIsManager()){
			mIsManagerCB.setChecked(true);
		} else {
			mIsManagerCB.setChecked(false);
		}
		if (mCrew.getIsAdministrator()){
			mIsAdminCB.setChecked(true);
		} else {
			mIsAdminCB.setChecked(false);
		}

		// An empty or null image path shows the user placeholder. Otherwise the image is loaded
		// through Volley from the server's image base URL followed by the relative path.
		String imagePath = mCrew.getImagePath();
		mImagePathTV.setText(imagePath);
		if (imagePath == null || imagePath.isEmpty()){
			mImage.setImageUrl(null, mImageLoader);
			mImage.setDefaultImageResId(R.drawable.ic_action_user_holo_light);
		} else {
			String mBaseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
			mImage.setImageUrl(mBaseUrl + imagePath, mImageLoader);
			mImage.setScaleType(NetworkImageView.ScaleType.CENTER_CROP);
		}

		// Shown with Double.toString, so a rate of 25 appears as "25.0".
		mLabourRateTV.setText(Double.toString(mCrew.getLabourRate()));
		if (mCrew.getStartDate() != null){
			mStartDateTV.setText(DateHelper.localDate(mCrew.getStartDate()));
		}
		mPhoneTV.setText(mCrew.getPhone());
		// The supervisor ID is kept even when no local record matches it; the name view then stays
		// blank, but Save still writes the ID.
		if (mCrew.getSupervisorID() != null){
			mSupervisorID = mCrew.getSupervisorID();
			Crew supervisor = AllUserLifecycle.getCrew(mContext, mCrew.getSupervisorID());
			if (supervisor != null){
				mSupervisorTV.setText(supervisor.getName());
			}
		}
		// Lists are shown in the single string produced by ConfigManager.formatValues; the lists
		// themselves stay in mCrew.
		String formattedBusiness = ConfigManager.formatValues(mCrew.getUserBusinesses());
		mBusinessTV.setText(formattedBusiness);
		String regionName = null;
		if (mCrew.getRegionNum() != null){
			Region r = RegionLifecycle.getRegion(mContext, mCrew.getRegionNum());
			if (r != null) {
				regionName = r.getName();
			}
		}
		mRegionTV.setText(regionName);
		String formattedSkills = ConfigManager.formatValues(mCrew.getUserSkills());
		mSkillsTV.setText(formattedSkills);
		mDescriptionTV.setText(mCrew.getDescription());
		// Credit and ranking
		mEnableCreditsCB.setChecked(mCrew.getEnableCredits());
		// A missing balance is shown as 0. A negative balance, such as -12.5, is formatted as
		// currency and shown in red.
		double balance = 0.0F;
		if (mCrew.getCreditBalance() != null){
			balance = mCrew.getCreditBalance();
		}
		String bal = LocalizationHelper.formatCurrency(mContext, balance);
		mCreditBalanceTV.setText(bal);
		if (balance < 0){
			mCreditBalanceTV.setTextColor(ContextCompat.getColor(mContext, R.color.red));
		}
		mEnableCreditsCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// TODO: Enable credit debit/credit dialog
			}
		});
		// This runs the ranking listener attached above, so an enabled ranking with no rating
		// becomes 5.0 here.
		mEnableRankingCB.setChecked(mCrew.getEnableRanking());
		if (mCrew.getAverageRating() != null){
			mAverageRatingTV.setText(String.format("%.1f", mCrew.getAverageRating()));
		}

		// User privileges
		if (PrivilegeHelper.hasAccessDataEditor(mCrew.getUserPrivileges()) || mCrew.getIsAdministrator()){
			// An administrator always has the data editor box ticked, and it stays locked as long
			// as they remain an administrator.
			mPrivilegeAccessDataEditorCB.setChecked(true);
			if (mCrew.getIsAdministrator()){
				mPrivilegeAccessDataEditorCB.setEnabled(false);
			}
		} else {
			mPrivilegeAccessDataEditorCB.setChecked(false);
		}

		if (PrivilegeHelper.hasEditActivity(mCrew.getUserPrivileges())){
			mPrivilegeEditActivityCB.setChecked(true);
		} else{
			mPrivilegeEditActivityCB.setChecked(false);
		}

		if (PrivilegeHelper.hasEditCustomer(mCrew.getUserPrivileges())){
			mPrivilegeEditCustomerCB.setChecked(true);
		} else{
			mPrivilegeEditCustomerCB.setChecked(false);
		}

		// Role changes tick privileges but never untick them. Admin ticks all three and locks data
		// editor. Manager ticks all three. Supervisor ticks edit activity and edit customer.
		// Unticking admin only unlocks the data editor box.
		mIsAdminCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					mPrivilegeAccessDataEditorCB.setChecked(true);
					mPrivilegeAccessDataEditorCB.setEnabled(false);
					mPrivilegeEditActivityCB.setChecked(true);
					mPrivilegeEditCustomerCB.setChecked(true);
				}else{
					mPrivilegeAccessDataEditorCB.setEnabled(true);
				}
			}
		});
		mIsManagerCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					mPrivilegeAccessDataEditorCB.setChecked(true);
					mPrivilegeEditActivityCB.setChecked(true);
					mPrivilegeEditCustomerCB.setChecked(true);
				}
			}
		});
		mIsSupervisorCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					mPrivilegeEditActivityCB.setChecked(true);
					mPrivilegeEditCustomerCB.setChecked(true);
				}
			}
		});

		// Stored icon numbers 0 to 5 map to the six radio buttons in order, so icon 3 checks the
		// fourth button.
		switch (mCrew.getMapIcon()){
			case 0:
				mMapIcon1RB.setChecked(true);
				break;
			case 1:
				mMapIcon2RB.setChecked(true);
				break;
			case 2:
				mMapIcon3RB.setChecked(true);
				break;
			case 3:
				mMapIcon4RB.setChecked(true);
				break;
			case 4:
				mMapIcon5RB.setChecked(true);
				break;
			case 5:
				mMapIcon6RB.setChecked(true);
				break;
			// For an out-of-range value, such as 9, the first button is checked, so a later Save
			// stores 0.
			default:
				LogF.e(TAG, "Map icon value is out of range (" + mCrew.getMapIcon() + "). Must be between 0..5. ");
				mMapIcon1RB.setChecked(true);
				break;
		}

		// Vehicle information
		if (mCrew.getVehicle() != null){
			// The vehicle fields are filled only when a vehicle exists; otherwise they stay empty,
			// and Save with an empty plate keeps the user without a vehicle.
			Vehicle v = mCrew.getVehicle();
			mVehiclePlateNumTV.setText(v.getPlateNum());
			// A plate value of 0 means even; any other value checks the odd button.
			if (v.getPlateEvenOdd() == 0){
				mVehicleEvenPlateNumRB.setChecked(true);
			} else {
				mVehicleOddPlateNumRB.setChecked(true);
			}
			mVehicleHasCityPermitCB.setChecked(v.getHasCityPermit());
			mVehicleMakeTV.setText(v.getMake());
			mVehicleModelTV.setText(v.getModel());
			mVehicleColourTV.setText(v.getColour());
		}

		// Other settings (notes, status)
		mIsActiveCB.setChecked(mCrew.getIsActive());
		mCommentsTV.setText(mCrew.getComments());

		// The dialog is stored so that onStart and the progress callbacks can use it.
		mDialog = builder.create();
		return mDialog;
	}

	/**
	 * The dialog's buttons can be reached only once the dialog is shown, which DialogFragment does
	 * in super.onStart(). That is why the Save and Delete handlers are set here and not in
	 * onCreateDialog.
	 */
	@Override
	public void onStart(){
		super.onStart();

		// Save checks name, user ID, roles, labour rate and vehicle in that order. Each failure
		// shows an error on its field and returns, so the dialog stays open. Fields checked before
		// the failure have already been copied into mCrew.
		mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Perform validation of required values
				String value = mNameTV.getText().toString();
				if (value == null || value.isEmpty()){
					mNameTV.setError(getString(R.string.required_field));
					return;
				} else{
					mNameTV.setError(null);
					mCrew.setName(mNameTV.getText().toString());
				}
				value = mUserIDTV.getText().toString();
				if (value == null || value.isEmpty()){
					mUserIDTV.setError(getString(R.string.required_field));
					return;
				} else{
					mUserIDTV.setError(null);
					mCrew.setUserID(mUserIDTV.getText().toString());
				}
				// TODO: Validate User ID regardless of edit or create (check for unique)

				// Update Crew entity with remaining values
				if (mGenderMaleRB.isChecked()){
					// When neither gender button is checked, the gender already stored in mCrew is
					// kept.
					mCrew.setGender(AllUserGenderEnum.MALE);
				} else if (mGenderFemaleRB.isChecked()){
					mCrew.setGender(AllUserGenderEnum.FEMALE);
				}

				value = mImagePathTV.getText().toString();
				if (value != null && !value.isEmpty()){
					mCrew.setImagePath(value);
				} else {
					mCrew.setImagePath(null);
				}

				// At least one role must be ticked; with none ticked, the error is shown on the
				// role label and nothing is sent.
				boolean isCrew = mIsCrewCB.isChecked();
				boolean isSupervisor = mIsSupervisorCB.isChecked();
				boolean isManager = mIsManagerCB.isChecked();
				boolean isAdmin = mIsAdminCB.isChecked();

				// Check at least one of the roles are selected
				if (!isCrew && !isSupervisor && !isManager && !isAdmin){
					mUserRoleTV.setError(getString(R.string.required_field));
					return;
				} else{
					mCrew.setIsCrew(isCrew);
					mCrew.setIsSupervisor(isSupervisor);
					mCrew.setIsManager(isManager);
					mCrew.setIsAdministrator(isAdmin);
				}

				// An empty rate keeps the rate already in mCrew. Double.valueOf accepts text like
				// "12.5" or "1e3" (1000.0); text like "abc" shows the invalid-number error.
				value = mLabourRateTV.getText().toString();
				if (value != null && !value.isEmpty()){
					try{
						mCrew.setLabourRate(Double.valueOf(value));
					} catch(NumberFormatException e){
						mLabourRateTV.setError(getString(R.string.field_invalid_number));
						return;
					}
				}
				// Phone and description are stored exactly as shown, so an empty view stores an
				// empty string, not null.
				mCrew.setPhone(mPhoneTV.getText().toString());

				// Carries a supervisor picked or cleared in this dialog into mCrew; a null ID
				// removes the supervisor.
				if (mSupervisorID != null){
					mCrew.setSupervisorID(mSupervisorID);
				} else {
					mCrew.setSupervisorID(null);
				}

				mCrew.setDescription(mDescriptionTV.getText().toString());

				// Credit and ranking section

				mCrew.setEnableCredits(mEnableCreditsCB.isChecked());
				// Credit balance is not editable here
				mCrew.setEnableRanking(mEnableRankingCB.isChecked());

				// Privileges and other settings
				List<String> privileges = new ArrayList<>();
				// The privilege list is rebuilt from the checkboxes on each Save. For example,
				// with only data editor and edit customer ticked it holds "DataEditor" and
				// "EditCustomer".
				if (mPrivilegeAccessDataEditorCB.isChecked()){
					privileges.add("DataEditor");
				}
				if (mPrivilegeEditActivityCB.isChecked()){
					privileges.add("EditActivity");
				}
				if (mPrivilegeEditCustomerCB.isChecked()){
					privileges.add("EditCustomer");
				}
				mCrew.setUserPrivileges(privileges);

				// Reverse of the mapping used when filling: the fourth button stores 3. If no
				// button is checked, the stored icon is kept.
				if (mMapIcon1RB.isChecked()){
					mCrew.setMapIcon(0);
				} else if (mMapIcon2RB.isChecked()){
					mCrew.setMapIcon(1);
				} else if (mMapIcon3RB.isChecked()){
					mCrew.setMapIcon(2);
				} else if (mMapIcon4RB.isChecked()){
					mCrew.setMapIcon(3);
				} else if (mMapIcon5RB.isChecked()){
					mCrew.setMapIcon(4);
				} else if (mMapIcon6RB.isChecked()){
					mCrew.setMapIcon(5);
				}

				// Vehicle information
				String make = mVehicleMakeTV.getText().toString();
				// These views are read as text, so empty fields come through as "" and the null
				// checks below never match.
				String model = mVehicleModelTV.getText().toString();
				String colour  = mVehicleColourTV.getText().toString();
				String plateNum = mVehiclePlateNumTV.getText().toString();
				// A plate is required as soon as make, model or colour is filled in. For example,
				// make "Ford" with an empty plate puts the error on the plate field.
				if (plateNum == null || plateNum.isEmpty()){
					// If other vehicle fields is filled in then prompt
					if (make != null && !make.isEmpty()){
						mVehiclePlateNumTV.setError(mContext.getString(R.string.required_field));
						return;
					} else if (model != null && !model.isEmpty()){
						mVehiclePlateNumTV.setError(mContext.getString(R.string.required_field));
						return;
					} else if (colour != null && !colour.isEmpty()){
						mVehiclePlateNumTV.setError(mContext.getString(R.string.required_field));
						return;
					}
				}
				mVehiclePlateNumTV.setError(null);

				// A non-empty plate updates the existing vehicle or creates one tied to the user's
				// ID. An empty plate removes the vehicle. If neither even nor odd is checked, the
				// stored parity is kept.
				if (plateNum != null && !plateNum.isEmpty()){
					Vehicle v = mCrew.getVehicle();
					if (v == null){
						v = new Vehicle();
						v.setUserID(mCrew.getUserID());
					}
					v.setPlateNum(plateNum);
					if (mVehicleEvenPlateNumRB.isChecked()){
						v.setPlateEvenOdd(0);
					} else if (mVehicleOddPlateNumRB.isChecked()){
						v.setPlateEvenOdd(1);
					}
					v.setHasCityPermit(mVehicleHasCityPermitCB.isChecked());
					v.setMake(make);
					v.setModel(model);
					v.setColour(colour);

					// Assign vehicle to user
					mCrew.setVehicle(v);
				} else {
					mCrew.setVehicle(null);
				}

				// Other settings (notes, status)
				mCrew.setIsActive(mIsActiveCB.isChecked());
				value = mCommentsTV.getText().toString();
				if (value != null && !value.isEmpty()){
					mCrew.setComments(value);
				}else {
					mCrew.setComments(null);
				}

				// Construct user message
				String content = null;
				// The record is turned into an XML message before sending; if building fails, the
				// error is logged and the dialog stays open without a request.
				try {
					content = new UserMessage().build(mContext, mCrew);
				} catch (ParserConfigurationException e) {
					LogF.e(TAG, "Failed to build UserMessage!", e);
					return;
				} catch (TransformerException e){
					LogF.e(TAG, "Failed to build UserMessage!", e);
					return;
				}

				// Send to web service for operation
				if (mIsNew){
					// Submit request and show progress dialog
					int requestID = RequestManager.createUser(mContext, content);
					// A new user is sent as a create request, and the result comes back under
					// CREATE_REQ.
					OpsProgressDialog progress = new OpsProgressDialog(mContext, UserEditFrag.this, CREATE_REQ);
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progress.start(requestID);
				} else {
					// Submit request and show progress dialog
					int requestID = RequestManager.updateUser(mContext, mCrew.getUserID(), content);
					// An existing user is sent as an update keyed by user ID, and the result comes
					// back under EDIT_REQ.
					OpsProgressDialog progress = new OpsProgressDialog(mContext, UserEditFrag.this, EDIT_REQ);
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progress.start(requestID);
				}


			}
		});

		// Delete asks for confirmation first. On OK it sends a delete request for the user ID, and
		// OpsProgressionOK passes that ID and the list position to the listener.
		if (!mIsNew){
			mDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirm delete
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(R.string.dialog_delete_user_message).setTitle(R.string.dialog_confirm_title);
					// Set OK button action
					builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							int requestID = RequestManager.deleteUser(mContext, mCrew.getUserID());
							OpsProgressDialog progress = new OpsProgressDialog(mContext, UserEditFrag.this, DELETE_REQ);
							progress.start(requestID);
					}
				});
				// Set Cancel button click
				builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
							// Dismiss dialog
							dialog.cancel();
					}
				});
				// Create dialog and show
				AlertDialog confirmDelete = builder.create();
				confirmDelete.show();
				}
			});
		}
	}

	/**
	 * Shows the picked date in local format. For the start date view it also stores the date in
	 * mCrew at once, using DateHelper.formatDate.
	 */
	@Override
	public void onDateOK(TextView tv, Calendar cal){
		Date aDate = cal.getTime();
		String display = DateHelper.localDate(aDate);

		LogF.d(TAG, "onDateOK: Entered [" + display + "]");
		tv.setText(display);

		if (tv == mStartDateTV){
			mCrew.setStartDate(DateHelper.formatDate(aDate));
		}
	}

	/**
	 * Text is trimmed before display, and blank input clears the view. The value reaches mCrew
	 * only when Save reads the view.
	 */
	@Override
	public void onOLTDialogOK(TextView tv, String value){
		if (value != null && !value.trim().isEmpty()){
			tv.setText(value.trim());
		} else {
			tv.setText("");
		}
		 // For the image path, the preview reloads from the image base URL plus the entered path;
		 // an empty value shows the picture placeholder.
		 if (tv == mImagePathTV){
			 if (value != null && !value.isEmpty()){
				 String mBaseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
				 mImage.setImageUrl(mBaseUrl + value, mImageLoader);
				 mImage.setScaleType(NetworkImageView.ScaleType.CENTER_CROP);
			 } else {
				 mImage.setImageUrl(null, mImageLoader);
				 mImage.setDefaultImageResId(R.drawable.ic_action_picture_holo_light);
			 }
		 }
	}

	@Override
	public void onOLTDialogCancel(){

	}

	/**
	 * Blank input clears the view; other text is shown unchanged and parsed only on Save.
	 */
	@Override
	public void onFloatDialogOK(TextView tv, String value){
		if (value != null && !value.trim().isEmpty()){
			tv.setText(value);
		} else {
			tv.setText("");
		}
	}

	@Override
	public void onFloatDialogCancel(){

	}

	/**
	 * Blank input clears the view; the number is copied to mCrew only on Save.
	 */
	@Override
	public void onPhoneNumberDialogOK(TextView tv, String value){
		if (value != null && !value.trim().isEmpty()){
			tv.setText(value);
		} else {
			tv.setText("");
		}

	}

	@Override
	public void onPhoneNumberDialogCancel(){

	}

	/**
	 * Only the ID is kept here for Save. The name is shown when the supervisor is found locally;
	 * otherwise the previous name remains in the view.
	 */
	@Override
	public void onCrewDialogSelect(TextView tv, String crewID, String crewView){
		mSupervisorID = crewID;
		Crew supervisor = AllUserLifecycle.getCrew(mContext, crewID);
		if (supervisor != null){
			mSupervisorTV.setText(supervisor.getName());
		}
	}

	/**
	 * Cancelling a picker changes nothing, so these cancel callbacks are left empty.
	 */
	@Override
	public void onCrewDialogCancel(){

	}

	/**
	 * For the business view, any earlier skill choice is reset. For the region view, the picked
	 * name is turned back into a region number and stored in mCrew, which narrows the skills list.
	 */
	public void onPLDialogOK(String action, TextView tv, String value, boolean newValue){
		if (value != null && !value.trim().isEmpty()){
			tv.setText(value);
		} else {
			tv.setText("");
		}

		// Skills depend on the business, so a new business choice drops the skills chosen before.
		if (tv == mBusinessTV){
			// Delete any previously selected skills
			mCrew.setUserSkills(null);
			mSkillsTV.setText(null);
		} else if (tv == mRegionTV){
			// A null value leaves the stored region number unchanged; other values are looked up
			// by name.
			if (value != null){
				String key = RegionLifecycle.getRegionNumByName(mContext, value);
				mCrew.setRegionNum(key);
			}
		}
	}

	/**
	 * Stores the picked businesses or skills in mCrew at once and shows them as one formatted
	 * string.
	 */
	@Override
	public void onPLMultiDialogOK(String action, TextView tv, List<String> values){
		if (tv == mBusinessTV){
			mCrew.setUserBusinesses(values);
			mBusinessTV.setText(ConfigManager.formatValues(values));
		}
		if (tv == mSkillsTV){
			mCrew.setUserSkills(values);
			mSkillsTV.setText(ConfigManager.formatValues(values));
		}
	}

	/**
	 * Blank input clears the view; the description or comments text reaches mCrew only on Save.
	 */
	public void onMLTDialogOK(String action, TextView tv, String value){
		if (value != null && !value.trim().isEmpty()){
			tv.setText(value);
		} else {
			tv.setText("");
		}
	}
	/**
	 * Has no effect in this dialog.
	 */
	public void onMLTDialogOK(String action, String name, String commentType){

	}
	/**
	 * Cancelling the multi-line dialog leaves the view unchanged.
	 */
	public void onMLTDialogCancel(){

	}

	/**
	 * Runs when a tracked request succeeds; param carries the user ID for create, edit and delete.
	 * Every case except upload falls through to dismiss, so the editor closes after create, edit,
	 * delete, unlock and password reset.
	 */
	@Override
	public void OpsProgressionOK(int requestCode, String param, String message) {
		// After a create or edit, the user is fetched again from the server by ID before the
		// listener gets the local record.
		if (requestCode == CREATE_REQ){
			// Refresh user in database
			RequestManager.getUser(mContext, param);
			mListener.onUserCreate(mCrew);
		} else if (requestCode == EDIT_REQ){
			// Refresh user in database
			RequestManager.getUser(mContext, param);
			mListener.onUserEdit(mCrew, mPosition);
		} else if (requestCode == DELETE_REQ){
			mListener.onUserDelete(param, mPosition);
		} else if (requestCode == UNLOCK_ACCOUNT_REQ){
			Toast.makeText(mContext, R.string.security_unlock_account_confirmed, Toast.LENGTH_SHORT).show();
		} else if (requestCode == RESET_PASSWORD_REQ){
			Toast.makeText(mContext, R.string.security_reset_password_confirmed, Toast.LENGTH_SHORT).show();
		} else if (requestCode == UPLOAD_REQUEST_CODE){
			if (mCurrentAttachment != null){
				Toast.makeText(mContext, R.string.upload_successful, Toast.LENGTH_SHORT).show();

				// Update photo preview as entered
				String mBaseUrl = RestClient.getInstance(mContext).getImageBaseUrl();
				// The preview path is built from the attachment's folder and file name. Folder
				// "/users" and file "a.jpg" give "files/users/a.jpg", which is then added after
				// the image base URL.
				String fullPath = "files" + mCurrentAttachment.getFolder() + "/" + mCurrentAttachment.getFileName();
				mImage.setImageUrl(mBaseUrl + fullPath, mImageLoader);
				mImage.setScaleType(NetworkImageView.ScaleType.CENTER_CROP);

				// Image path is stored when the user is saved
				mImagePathTV.setText(fullPath);
			}
			mCurrentAttachment = null;
			// Returning here skips the dismiss below.
			return;
		}

		mDialog.dismiss();
	}

	/**
	 * A granted storage permission opens the file chooser right away; a denial is only logged, so
	 * the user must press upload again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		LogF.d(TAG, "onRequestPermissionsResult");
		// Only the storage request code is handled; other codes do nothing.
		switch (requestCode){
			case MY_STORAGE_PERMISSION:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					// Permission is granted
					LogF.d(TAG, "Storage Permission granted");

					// Start the file chooser
					startFileChooser();

				}else {
					LogF.d(TAG, "Storage Permission denied");
				}
				break;
			}
		}
	}

	/**
	 * Turns the picked file into a photo attachment and uploads it at once. Each failed check
	 * (cancel, no data, no URI, no context) logs and stops without starting an upload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == PICK_FILE_REQUEST_CODE){
			if (resultCode == Activity.RESULT_OK){
				if (data != null){
					Uri uri = data.getData();
					if (uri == null){
						LogF.e(TAG, "Cannot get path to attachment! Attachment cannot be attached.");
						return;
					}

					if (getContext() == null){
						LogF.e(TAG, "Context is null! Attachment cannot be attached.");
						return;
					}

					// The display name is read from the content URI; the attachment stores it
					// URL-encoded, but the raw name is passed to the upload request.
					String filename = UriHelper.getFilename(getContext(), uri);
					LogF.d(TAG, "Pick file path [" + uri.toString() + "], filename [" + filename + "]");

					// Construct attachment
					AttachmentData mAttachment = new AttachmentData();
					mAttachment.setFileName(UriHelper.getEncoded(filename));
					mAttachment.setFilePath(uri.toString());
					mAttachment.setFileDate(DateHelper.formatDateTime(new Date()));
					mAttachment.setFileType(AttachmentTypeEnum.PHOTO);
					mAttachment.setComments(null);

					// Set path of attachment
					String path;
					// A user with exactly one business uploads into "/users/business/" plus the
					// encoded business name. A user with none or with several businesses uses
					// "/users".
					if (mCrew.getUserBusinesses() == null || mCrew.getUserBusinesses().isEmpty() || mCrew.getUserBusinesses().size() > 1){
						// Submit with no specific business
						path = "/users";
						mAttachment.setFolder(path);
					} else {
						path = "/users/business/" + UriHelper.getEncoded(mCrew.getUserBusinesses().get(0));
						mAttachment.setFolder(path);
					}

					// The upload target is the folder prefixed with "files:", so "/users" becomes
					// "files:/users". The request ID is kept on the attachment before the progress
					// dialog starts tracking it.
					int requestID = RequestManager.uploadAttachment(mContext, "files:" + path,  uri.toString(), filename);
					mAttachment.setRequestID(requestID);

					// Save attachment reference to update image path with retrieved full path
					mCurrentAttachment = mAttachment;

					// Submit request and show progress dialog
					OpsProgressDialog progress = new OpsProgressDialog(mContext, this, UPLOAD_REQUEST_CODE);
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progress.start(requestID);
				}
				else{
					LogF.e(TAG, "No data found in intent. Cannot save attachment!");
				}
			}
			else{
				LogF.d(TAG, "No file to save.");
			}
		} else {
			LogF.d(TAG, "Unhandled request code: " + requestCode);
		}
	}

	/**
	 * Runs when a tracked request fails. HTTP failures are logged only for uploads. A queued
	 * result shows a toast that the attachment was queued. The editor is not dismissed in any
	 * case, so the user can retry.
	 */
	@Override
	public void OpsProgressionError(int requestCode, int httpResponseCode, String message, OpsProgressDialog.OpsErrorResultEnum errorResult){
		if (errorResult == OpsProgressDialog.OpsErrorResultEnum.HTTP_CODE){
			if (requestCode == UPLOAD_REQUEST_CODE){
				LogF.e(TAG, "Failed to upload file! Code " + httpResponseCode + " Message " + message);
			}
		} else if (errorResult == OpsProgressDialog.OpsErrorResultEnum.QUEUED){
			// Display communication failure and attachment queued information
			Toast.makeText(mContext, R.string.attachment_queued, Toast.LENGTH_LONG).show();
		}

		// The pending upload is forgotten on every error, so a later success cannot update the
		// preview with stale data.
		mCurrentAttachment = null;
	}

	/**
	 * Must be implemented by the target fragment; onAttach casts that fragment to this interface.
	 */
	public interface UserEditFragListener{
		void onUserCreate(Crew crew);
		void onUserEdit(Crew crew, int position);
		void onUserDelete(String userID, int position);
	}
}
