/*
 * Lets the user pick one business of the given category, shows its summary card, and finds its
 * activity code before offering Next. The add button opens a BusinessDialogFrag with this fragment
 * as target, and the choice comes back through onBusinessDialogOK. That method looks the business
 * up, draws the card, hides the add button, takes the business's first activity code and shows
 * Next. deleteBusiness undoes this. Next hands the business and code names to the host. onResume
 * replays onBusinessDialogOK for the remembered business, so the card is rebuilt whenever the view
 * is.
 */
package com.quatavel.app.orderflow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.dialog.BusinessDialogFrag;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.VolleySingleton;

import java.util.List;

public class ChooseBusinessFrag
    extends Fragment
    implements BusinessDialogFrag.BusinessDialogListener
{
    private final static String TAG = "ChooseBusinessFrag";

    private LayoutInflater  mInflater;
    private Context         mContext;

    private Button mNext;
    private LinearLayout mBusinessLayout;
    private Button mAddBusinessBtn;
    private ChooseBusinessFragListener mCallback;

    private String mCategory;
    /**
     * Set only after a successful lookup and cleared by deleteBusiness; a non-null value means a
     * card is being shown.
     */
    private String mBusinessName;
    /**
     * First activity code found for mBusinessName; sent to the host together with it when Next is
     * tapped.
     */
    private String mActivityCodeName;

    private static final String CATEGORY_PARAM = "Category";
    
    public interface ChooseBusinessFragListener
    {
        void setTitle(String title);
        void chosenBusiness(String businessName, String activityCodeName);
    }

    public static ChooseBusinessFrag newInstance(String category)
    {
        ChooseBusinessFrag fragment = new ChooseBusinessFrag();

        Bundle args = new Bundle();
        args.putString(CATEGORY_PARAM, category);

        fragment.setArguments(args);

        return (fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            mCategory = getArguments().getString(CATEGORY_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mContext = getActivity().getApplicationContext();
        mInflater = inflater;

        View rootView = inflater.inflate(R.layout.choose_business_frag, container, false);
        mBusinessLayout = (LinearLayout) rootView.findViewById(R.id.vOrderCreateBusinessLayout);

        mAddBusinessBtn = (Button)rootView.findViewById(R.id.vAddBusinessButton);

        mAddBusinessBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                String documentTitle = getResources().getString(R.string.ts_title_choose_business);

                BusinessDialogFrag businessDialogFrag = new BusinessDialogFrag();
                // Makes this fragment the dialog's target, so the dialog can reach it as its
                // BusinessDialogListener.
                businessDialogFrag.setTargetFragment(ChooseBusinessFrag.this, 0);
                businessDialogFrag.setTitle(documentTitle);
                businessDialogFrag.setCategory(mCategory);
                businessDialogFrag.show(getFragmentManager(), "bus_dialog");
            }
        });

        mNext = (Button)rootView.findViewById(R.id.btn_choose_business_next);
        if (mNext == null)
        {
            LogF.e(TAG, "Failed to find button!");
        }
        else
        {
            mNext.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mCallback.chosenBusiness(mBusinessName, mActivityCodeName);
                }
            });
        }

        // Next starts hidden; onBusinessDialogOK shows it only once a business with at least one
        // activity code is chosen, and deleteBusiness hides it again.
        mNext.setVisibility(View.GONE);

        return (rootView);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Fails at attach time if the host lacks the listener, since the click and resume handlers
        // call mCallback directly.
        if (context instanceof ChooseBusinessFrag.ChooseBusinessFragListener == false)
        {
            throw (new RuntimeException(context.toString() +
                    " must implement ChooseBusinessFragListener"));
        }

        mCallback = (ChooseBusinessFrag.ChooseBusinessFragListener)context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        mCallback = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        mCallback.setTitle(getActivity().getString(R.string.ts_title_choose_business));

        // mBusinessName outlives the view, so when the view is rebuilt, for example on returning
        // from the next step, this redraws the card into the new empty layout and finds the
        // activity code again.
        if (mBusinessName != null)
        {
            onBusinessDialogOK(mBusinessName);
        }
    }

    @Override
    public void onBusinessDialogOK(String businessName)
    {
        LogF.d(TAG, "Chosen business [" + businessName + "]");

        // Displays only 1 Business Unit...

        mBusinessLayout.removeAllViews();

        // If the name is unknown the method returns with the layout already cleared, and
        // mBusinessName keeps its earlier value.
        Business fetchedBusiness = BusinessLifecycle.getBusiness(mContext, businessName);
        if (fetchedBusiness == null)
        {
            return;
        }

        mBusinessName = businessName;

        // Inflated without attaching so the card can be filled first; addView attaches it below.
        View view = mInflater.inflate(R.layout.business_form_item, mBusinessLayout, false);

        NetworkImageView businessImage = (NetworkImageView) view.findViewById(R.id.vBusinessSummaryItem_Image);
        TextView headline = (TextView) view.findViewById(R.id.vBusinessSummaryItem_Headline);
        TextView line1 = (TextView) view.findViewById(R.id.vBusinessSummaryItem_Line1);
        TextView line2 = (TextView) view.findViewById(R.id.vBusinessSummaryItem_Line2);
        TextView line3 = (TextView) view.findViewById(R.id.vBusinessSummaryItem_Line3);

        // The image URL is the RestClient image base URL followed by the stored path, so the path
        // must be relative to that base; without a path the image is left unset.
        if (fetchedBusiness.getImagePath() != null)
        {
            String baseUrl = RestClient.getInstance(mContext).getImageBaseUrl();

            ImageLoader mImageLoader = VolleySingleton.getInstance().getImageLoader();
            businessImage.setImageUrl(baseUrl + fetchedBusiness.getImagePath(), mImageLoader);
        }

        ImageView deleteBusinessIcon = (ImageView) view.findViewById(R.id.vBusinessDelete);
        // The tag carries the business name, so the delete handler reads it from the tapped view.
        deleteBusinessIcon.setTag(businessName);
        deleteBusinessIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String name = (String) v.getTag();
                deleteBusiness(name);
            }
        });

        headline.setText(fetchedBusiness.getName());
        line1.setText(fetchedBusiness.getAddress());
        line2.setText(fetchedBusiness.getPhone());
        line3.setText(fetchedBusiness.getDescription());

        mBusinessLayout.addView(view);

        // Hiding the add button keeps at most one business on screen until it is deleted.
        mAddBusinessBtn.setVisibility(View.GONE);

        // FIND activity code here...

        List<WorkActivityCode> workActivityCodes = WorkActivityCodeLifecycle.getWorkActivityCodesByBusiness(mContext, mBusinessName);

        // A business with no codes keeps its card, but Next is not made visible, so the flow
        // cannot go on.
        if ((workActivityCodes == null) || (workActivityCodes.isEmpty()))
        {
            String message = "No activity codes found for business unit [" + mBusinessName + "]";
            LogF.e(TAG, message);
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

            return;
        }

        // Takes the first code in the list; with codes [A, B] it picks A and logs the warning
        // below.
        mActivityCodeName = workActivityCodes.get(0).getName();

        LogF.d(TAG, "Activity code [" + mActivityCodeName + "] found for this business [" + mBusinessName + "]");

        if (workActivityCodes.size() > 1)
        {
            LogF.w(TAG, "More than one activity code found for this business unit. Returning first one (" + mActivityCodeName + "]");
        }

        mNext.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses onBusinessDialogOK: removes the card, shows the add button again, forgets the
     * business and hides Next.
     */
    private void deleteBusiness(String businessName)
    {
        LogF.d(TAG, "Removing business from work activity [" + businessName + "]");

        // Guards against a call before onCreateView has set up the layout.
        if (mBusinessLayout == null)
        {
            LogF.e(TAG, "deleteBusiness: Layout isn't initialized yet! This is a bug.");
        }
        else
        {
            mBusinessLayout.removeAllViews();

            mAddBusinessBtn.setVisibility(View.VISIBLE);

            mBusinessName = null;

            mNext.setVisibility(View.GONE);
        }
    }
}
