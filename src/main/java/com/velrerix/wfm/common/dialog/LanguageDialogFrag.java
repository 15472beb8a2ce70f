/*
 * Lets the user pick the app language from three radio buttons and reports the choice to a host
 * listener. onAttach binds the listener. onCreateDialog then inflates the layout, labels the
 * buttons from a string array and checks the one that matches the saved preference. Tapping any
 * button reports its code ("auto", "en" or "fa") and dismisses the dialog at once, so there is no
 * OK button. The dialog reads the stored preference but never writes it.
 */
package com.velrerix.wfm.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.logging.LogF;

public class LanguageDialogFrag extends DialogFragment
{
    private static final String 		TAG = "LanguageDialogFrag";

    /**
     * Name of the SharedPreferences file read in onCreateDialog. PREF_LANGUAGE is the key that
     * holds the saved language code, and it is public.
     */
    private static final String 		PREFS = "TetraPrefs";
    public static final String          PREF_LANGUAGE = "PrefLanguage";

    public interface LanguageDialogListener
    {
        void onLanguageDialogOK(String language);
    }

    /**
     * Static, so all instances share it; each onAttach replaces it with the latest host.
     */
    private static LanguageDialogListener mListener;
    private SharedPreferences  			mSettings;
    private RadioButton                 mDeviceLanguageRB;
    private RadioButton                 mEnglishLanguageRB;
    private RadioButton                 mFarsiLanguageRB;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The target fragment is tried first and the activity second. A host that does not
        // implement the interface makes attaching fail with a ClassCastException.
        try
        {
            // Instantiate the LanguageDialogListener so we can send events to the host
            mListener = (LanguageDialogListener) getTargetFragment();

            // Or maybe calling activity? Try that instead.
            if (mListener == null) {
                mListener = (LanguageDialogListener) getActivity();
            }
        } catch (ClassCastException e)
        {
            // The host doesn't implement the interface, throw exception
            throw new ClassCastException("Calling Fragment must implement LanguageDialogListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LogF.d(TAG, "onCreateDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.dialog_language, null);

        // Each button calls the listener on every click, including a click on the button already
        // checked, and then dismisses the dialog. The checked state is never read back.
        mDeviceLanguageRB = (RadioButton) dialogView.findViewById(R.id.vDeviceLanguageRB);
        mDeviceLanguageRB.setOnClickListener(new View.OnClickListener()
                                    {
                                         public void onClick(View view)
                                         {
                                             mListener.onLanguageDialogOK("auto");
                                             LanguageDialogFrag.this.getDialog().dismiss();
                                         }
                                    });

        mEnglishLanguageRB = (RadioButton) dialogView.findViewById(R.id.vEnglishLanguageRB);
        mEnglishLanguageRB.setOnClickListener(new View.OnClickListener()
                                    {
                                        public void onClick(View view)
                                        {
                                            mListener.onLanguageDialogOK("en");
                                            LanguageDialogFrag.this.getDialog().dismiss();
                                        }
                                    });

        mFarsiLanguageRB = (RadioButton) dialogView.findViewById(R.id.vFarsiLanguageRB);
        mFarsiLanguageRB.setOnClickListener(new View.OnClickListener()
                                    {
                                        public void onClick(View view)
                                        {
                                            mListener.onLanguageDialogOK("fa");
                                            LanguageDialogFrag.this.getDialog().dismiss();
                                        }
                                    });

        // Mode 0 is Context.MODE_PRIVATE. When no language has been saved, the default_lang string
        // resource decides which button starts checked.
        mSettings = getActivity().getSharedPreferences(PREFS, 0);
        String  defaultLang = getString(R.string.default_lang);
        String  prefLang = mSettings.getString(PREF_LANGUAGE, defaultLang);
        // The array must hold at least three entries in the order device, English, Farsi, matching
        // the codes the buttons send. With fewer entries, the lookups below throw
        // ArrayIndexOutOfBoundsException.
        String[]    languages = getResources().getStringArray(R.array.language_entries);

        // --- Set these in the dialog so we don't do hardcoded strings ---
        mDeviceLanguageRB.setText(languages[0]);
        mEnglishLanguageRB.setText(languages[1]);
        mFarsiLanguageRB.setText(languages[2]);

        // A stored value other than these three codes leaves every button unchecked. For example,
        // "de" shows the dialog with no selection.
        if (prefLang.equals("auto") == true) {
            mDeviceLanguageRB.setChecked(true);
        } else if (prefLang.equals("en") == true) {
            mEnglishLanguageRB.setChecked(true);
        } else if (prefLang.equals("fa") == true) {
            mFarsiLanguageRB.setChecked(true);
        }

        builder.setView(dialogView)
               // Add action buttons
               .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int id)
                   {
                      // Cancel closes the dialog without calling the listener, so the current
                      // language stays as it is.
                      LanguageDialogFrag.this.getDialog().cancel();
                   }
               });

        builder.setTitle(R.string.dialog_language_select);

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
