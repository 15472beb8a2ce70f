/*
 * Lets the user pick one of six sounds for a sound category and stores the choice in the app's
 * private preferences as the SoundBiteEnum constant name. The static getSoundBiteName and
 * getSoundBite read that stored name back for a category, falling back to DEFAULT when the name is
 * unknown. The dialog loads the stored choice and checks the matching radio button. Each radio
 * listener records the picked constant and its display name, and every choice except the default
 * also plays a preview. OK writes the constant under the category's key, commits, releases the
 * sound player and passes the category and display name to the listener; Cancel only releases the
 * player.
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
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.util.SoundPoolPlayer;
import com.velrerix.wfm.common.util.SoundPoolPlayer.SoundBiteEnum;
import com.velrerix.wfm.common.util.SoundPoolPlayer.SoundCategoryEnum;

/**
 * 
 * SoundChooserDialog
 *
 */
public class SoundChooserDialogFrag extends DialogFragment {

	private static final String TAG = "SoundChooserDialogFrag";
	
	/**
	 * Preference keys, one per category. Their values are SoundBiteEnum names such as DOUBLE_PING.
	 */
	public static final String PREF_SOUND_NEW_ACTIVITY = "PrefNewActivitySound";
	public static final String PREF_SOUND_ACTIVITY_STATE_CHANGE = "PrefActivityStateChangeSound";
	
	/**
	 * Shared preferences file read by the static getters and by the dialog.
	 */
	private static final String PREFS = "TetraPrefs";
	
	/**
	 * Bundle key used to keep mSoundCategory across recreation.
	 */
	private static final String STATE_SOUND_CATEGORY = "SoundCategory";
	
    /**
     * Static, so shared by all instances; it holds whichever listener the last attached instance
     * found.
     */
    private static SoundChooserDialogListener mListener;  
    
    private RadioButton mDefaultRB;
    private RadioButton mSound1RB;
    private RadioButton mSound2RB;
    private RadioButton mSound3RB;
    private RadioButton mSound4RB;
    private RadioButton mSound5RB;

    private SharedPreferences mSettings;
    
    private SoundPoolPlayer mSoundPlayer;
    
    /**
     * Stays NEW_ACTIVITY unless setSoundCategory is called before the dialog is created or a saved
     * category is restored.
     */
    private SoundCategoryEnum mSoundCategory = SoundCategoryEnum.NEW_ACTIVITY;
    /**
     * Holds the current selection. onCreateDialog overwrites it from preferences, and each radio
     * listener updates it.
     */
    private SoundBiteEnum mSoundBite = SoundBiteEnum.DEFAULT;
    /**
     * Display string passed to the listener, kept in step with mSoundBite.
     */
    private String mSoundName;
    
    public interface SoundChooserDialogListener {
    	void onSelectedSound(SoundCategoryEnum soundCategory, String soundBiteName);
    }
    
    public SoundChooserDialogFrag() {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The target fragment takes priority, and the activity is used only when no target was
        // set. If either cast fails, it becomes a ClassCastException naming the required
        // interface.
        try {
            // Instantiate host, so we can send results back
            mListener = (SoundChooserDialogListener) getTargetFragment();
            if (mListener == null) {
            	// No target fragment, fall back to the hosting activity
            	mListener = (SoundChooserDialogListener) getActivity();
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement SoundChooserDialogFrag.SoundChooserDialogListener");
        }
    }
    
    public void setSoundCategory(SoundCategoryEnum category) {
    	mSoundCategory = category;
    }

    /**
     * Maps the stored choice for a category to its display string. Example: with "FINDEE" stored
     * under PREF_SOUND_NEW_ACTIVITY, NEW_ACTIVITY yields FINDEE and so R.string.sound_sound3. A
     * stored "XYZ" makes valueOf throw, which leaves DEFAULT and gives R.string.sound_default.
     */
    public static String getSoundBiteName(Context ctx, SoundCategoryEnum category) {
    	SharedPreferences settings = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    	String soundBiteEnumString = SoundBiteEnum.DEFAULT.name();
    	
    	switch (category) {
    	case NEW_ACTIVITY:
    		soundBiteEnumString = settings.getString(PREF_SOUND_NEW_ACTIVITY, SoundBiteEnum.DEFAULT.name());
    		break;
    	case ACTIVITY_STATE_CHANGE:
    		soundBiteEnumString = settings.getString(PREF_SOUND_ACTIVITY_STATE_CHANGE, SoundBiteEnum.DEFAULT.name());
    		break;
    	// An unlisted category keeps the DEFAULT name, so the result is the default sound.
    	default:
			LogF.e(TAG, "Unhandled sound category [" + category +"]");    		
    	}

    	SoundBiteEnum soundBite = SoundBiteEnum.DEFAULT;
    	
    	try {
    		soundBite = SoundBiteEnum.valueOf(soundBiteEnumString);
    	} catch (IllegalArgumentException e) {
    		// In the event we don't know this sound
    		LogF.e(TAG, "Unknown sound bite [" + soundBiteEnumString +"]. Using default.");
    	}
    	
    	switch (soundBite) {
    	case DEFAULT:
    		return ctx.getString(R.string.sound_default);
    	case DOUBLE_PING:
    		return ctx.getString(R.string.sound_sound1);
    	case DRUM_BREAK:
    		return ctx.getString(R.string.sound_sound2);
    	case FINDEE:
    		return ctx.getString(R.string.sound_sound3);
    	case SHORT_WHISTLE:
    		return ctx.getString(R.string.sound_sound4);
    	case SIREN_EMERGENCY:
    		return ctx.getString(R.string.sound_sound5);
    	}
    	
    	// Reached only for a constant not listed in the switch above.
    	return ctx.getString(R.string.sound_default);
    }
    
    /**
     * Same lookup as getSoundBiteName, but returns the constant itself, with DEFAULT for an
     * unknown stored name or an unhandled category.
     */
    public static SoundBiteEnum getSoundBite(Context ctx, SoundCategoryEnum category) {
    	SharedPreferences settings = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    	String soundBiteEnumString = SoundBiteEnum.DEFAULT.name();
    	
    	switch (category) {
    	case NEW_ACTIVITY:
    		soundBiteEnumString = settings.getString(PREF_SOUND_NEW_ACTIVITY, SoundBiteEnum.DEFAULT.name());
    		break;
    	case ACTIVITY_STATE_CHANGE:
    		soundBiteEnumString = settings.getString(PREF_SOUND_ACTIVITY_STATE_CHANGE, SoundBiteEnum.DEFAULT.name());
    		break;
    	default:
			LogF.e(TAG, "Unhandled sound category [" + category +"]");    		
    	}

    	SoundBiteEnum soundBite = SoundBiteEnum.DEFAULT;
    	
    	try {
    		soundBite = SoundBiteEnum.valueOf(soundBiteEnumString);
    	} catch (IllegalArgumentException e) {
    		// In the event we don't know this sound
    		LogF.e(TAG, "Unknown sound bite [" + soundBiteEnumString +"]. Using default.");
    	}

    	return soundBite;
    }
    
    /**
     * Only the category is saved here; onCreateDialog reads the selection from preferences again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putSerializable(STATE_SOUND_CATEGORY, mSoundCategory);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// The category is restored before anything reads mSoundCategory; otherwise a recreated
    	// dialog would fall back to NEW_ACTIVITY.
    	if (savedInstanceState != null && savedInstanceState.getSerializable(STATE_SOUND_CATEGORY) != null) {
    		mSoundCategory = (SoundCategoryEnum) savedInstanceState.getSerializable(STATE_SOUND_CATEGORY);
    	}
    	// A new player is created for each dialog, and both buttons release it.
    	mSoundPlayer = new SoundPoolPlayer(getActivity());
    	
        // Use the builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_sound_chooser, null);
        
        // ---------------
        // Radio Buttons
        // ---------------
        mDefaultRB = (RadioButton)view.findViewById(R.id.vDefaultRB);
        // Each listener acts only when its button becomes checked, so a button being unchecked
        // leaves the selection alone. The default choice plays no preview.
        mDefaultRB.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mSoundBite = SoundBiteEnum.DEFAULT;
					mSoundName = getActivity().getString(R.string.sound_default);
				}
			}
		});
        
        mSound1RB = (RadioButton)view.findViewById(R.id.vSound1RB);
        // Sound buttons 1 to 5 map in order to DOUBLE_PING, DRUM_BREAK, FINDEE, SHORT_WHISTLE and
        // SIREN_EMERGENCY. They match the strings sound_sound1 to sound_sound5 used by
        // getSoundBiteName.
        mSound1RB.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mSoundPlayer.play(R.raw.double_ping);
					mSoundBite = SoundBiteEnum.DOUBLE_PING;
					mSoundName = getActivity().getString(R.string.sound_sound1);
				}
			}
		});
        
        mSound2RB = (RadioButton)view.findViewById(R.id.vSound2RB);
        mSound2RB.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mSoundPlayer.play(R.raw.drum_break);
					mSoundBite = SoundBiteEnum.DRUM_BREAK;
					mSoundName = getActivity().getString(R.string.sound_sound2);
				}
			}
		});
        
        
        mSound3RB = (RadioButton)view.findViewById(R.id.vSound3RB);
        mSound3RB.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mSoundPlayer.play(R.raw.findee);
					mSoundBite = SoundBiteEnum.FINDEE;
					mSoundName = getActivity().getString(R.string.sound_sound3);
				}
			}
		});
        
        mSound4RB = (RadioButton)view.findViewById(R.id.vSound4RB);
        mSound4RB.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mSoundPlayer.play(R.raw.short_whistle);
					mSoundBite = SoundBiteEnum.SHORT_WHISTLE;
					mSoundName = getActivity().getString(R.string.sound_sound4);
				}
			}
		});
        
        mSound5RB = (RadioButton)view.findViewById(R.id.vSound5RB);
        mSound5RB.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mSoundPlayer.play(R.raw.siren_emergency);
					mSoundBite = SoundBiteEnum.SIREN_EMERGENCY;
					mSoundName = getActivity().getString(R.string.sound_sound5);
				}
			}
		});
        
        // ---------------
        // Settings
        // ---------------
        mSettings = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    	// Same lookup as the static getters, repeated here against mSettings for the current
    	// category.
    	String soundBiteEnumString = SoundBiteEnum.DEFAULT.name();
        
        switch (mSoundCategory) {
        case NEW_ACTIVITY:
        	soundBiteEnumString = mSettings.getString(PREF_SOUND_NEW_ACTIVITY, SoundBiteEnum.DEFAULT.name());
        	break;
        case ACTIVITY_STATE_CHANGE:
        	soundBiteEnumString = mSettings.getString(PREF_SOUND_ACTIVITY_STATE_CHANGE, SoundBiteEnum.DEFAULT.name());
        	break;
        default:
			LogF.e(TAG, "Unhandled sound category [" + mSoundCategory +"]");
        }

    	// On an unknown name, mSoundBite keeps its current value, which is DEFAULT on a freshly
    	// created fragment.
    	try {
    		mSoundBite = SoundBiteEnum.valueOf(soundBiteEnumString);
    	} catch (IllegalArgumentException e) {
    		// In the event we don't know this sound
    		LogF.e(TAG, "Unknown sound bite [" + soundBiteEnumString +"]. Using default.");
    	}
    	
    	// The radio listeners are already attached, so checking a button here runs its listener
    	// too. A stored non-default sound is therefore played once as the dialog opens, and
    	// mSoundName is set twice to the same string.
    	switch (mSoundBite) {
    	case DEFAULT:
    		mDefaultRB.setChecked(true);
    		mSoundName = getActivity().getString(R.string.sound_default);
    		break;
    	case DOUBLE_PING:
    		mSound1RB.setChecked(true);
    		mSoundName = getActivity().getString(R.string.sound_sound1);
    		break;
    	case DRUM_BREAK:
    		mSound2RB.setChecked(true);
    		mSoundName = getActivity().getString(R.string.sound_sound2);
    		break;
    	case FINDEE:
    		mSound3RB.setChecked(true);
    		mSoundName = getActivity().getString(R.string.sound_sound3);
    		break;
    	case SHORT_WHISTLE:
    		mSound4RB.setChecked(true);
    		mSoundName = getActivity().getString(R.string.sound_sound4);
    		break;
    	case SIREN_EMERGENCY:
    		mSound5RB.setChecked(true);
    		mSoundName = getActivity().getString(R.string.sound_sound5);
    		break;    		
    	}
    	
    	// ---------------
        // Buttons
        // ---------------
    	builder.setView(view)
    		   .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
    			   // Writes the constant name under the key for mSoundCategory. An unhandled
    			   // category writes nothing but still notifies the listener.
    			   public void onClick(DialogInterface dialog, int id) {
					   // Save settings
					   SharedPreferences.Editor editor = mSettings.edit();
	        		   LogF.d(TAG, "SoundBite to save " + mSoundBite.name());
    				   switch (mSoundCategory) {
    				   case NEW_ACTIVITY:
    					   editor.putString(PREF_SOUND_NEW_ACTIVITY, mSoundBite.name());
    					   break;
    				   case ACTIVITY_STATE_CHANGE:
    					   editor.putString(PREF_SOUND_ACTIVITY_STATE_CHANGE, mSoundBite.name());
    					   break;
    			       default:
    						LogF.e(TAG, "Unhandled sound category [" + mSoundCategory +"]");
    				   }
	        		   // commit writes synchronously, so the stored choice is in place before the
	        		   // listener runs and can be read back through getSoundBite.
	        		   editor.commit();
	        		   mSoundPlayer.release();
	        		   // Passes the display name, not the constant; a host that needs the constant
	        		   // can call getSoundBite.
	        		   mListener.onSelectedSound(mSoundCategory, mSoundName);
                	   SoundChooserDialogFrag.this.getDialog().dismiss();            	   
    			   }
    		   })
    		   .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
    			   public void onClick(DialogInterface dialog, int id) {
    				   // Cancel stores nothing and does not notify the listener.
    				   mSoundPlayer.release();
    				   SoundChooserDialogFrag.this.getDialog().cancel();
    			   }
    		       });
    	builder.setTitle(R.string.dialog_sound_select);
    	return builder.create();
    }

}
