/*
 * Shows the no-account start screen with a new-customer button and a guest button, each forwarding
 * its click to the host activity through CustomerSignInFragListener. The host must implement that
 * interface, which onAttach checks, and the reference is dropped in onDetach.
 */
package com.quatavel.app.customer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.velrerix.medico.app.R;

public class CustomerMainFrag extends Fragment
{
    private final static String TAG = "CustomerMainFrag";

    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private CustomerSignInFragListener mCallback;
    private Button mNewBtn;
    private Button mGuestBtn;



    public CustomerMainFrag()
    {
    }

    public interface CustomerSignInFragListener
    {
        void setTitle(String title);
        void customerNew();
        void guest();
    }


    /**
     * The arguments Bundle is empty; this screen takes no parameters.
     */
    public static CustomerMainFrag newInstance()
    {
        CustomerMainFrag frag = new CustomerMainFrag();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set global reference to the parent activity
        if (!(context instanceof CustomerSignInFragListener)) {
            throw new RuntimeException(context.toString() + " must implement ChooseBusinessFragListener");
        }
        mCallback = (CustomerSignInFragListener)context;
    }


    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.customer_main_frag, container, false);

        // Set up the new customer callback
        mNewBtn = view.findViewById(R.id.btn_new);
        mNewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.customerNew();
            }
        });

        // Set up the guest callback
        mGuestBtn = view.findViewById(R.id.btn_guest);
        mGuestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mCallback.guest();


            }
        });

        return view;
    }


    /**
     * The title is set on every resume, so it comes back whenever this fragment returns to view,
     * for example after a back press.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        //
        // Now that the view is created set the title
        //
        mCallback.setTitle(getActivity().getString(R.string.ts_no_account));
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mCallback = null;
    }

}
