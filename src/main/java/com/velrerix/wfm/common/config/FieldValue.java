/*
 * Holds one configured field's data for display and processing: its data type, internal and
 * external names, an array of string values, an optional key-value table, note items, the View
 * bound to it, and picked items keyed by item number. The multi-choice flag controls the pick
 * items. For a single-choice field, setPickItem clears the map before each put, so it keeps one
 * entry, and getItemNum only answers for a single-choice field that holds exactly one entry.
 * Callers should set the multi-choice flag before adding pick items, because items cleared while
 * the field was single-choice do not come back when the flag changes.
 */
package com.velrerix.wfm.common.config;

import android.view.View;

import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 *  Common data type and value pairing
 *  Supports both display values and key-value pair object reference
 */
public class FieldValue
{
    // Object references
    private ConfigDataTypeEnum mDataType;
    private boolean mIsCustom = false;

    // internal name (name='<internal name>')
    private String mInternalName;

    // external name (from label name='externalname0' value='<external name' ... )
    private String mExternalName;

    // In traditional FieldValue, mValues will only have 1 element
    // MUST NOT directly reference mValue[<int>] -> use getValue() to protect against being null
    private String[] mValues;

    private boolean mIsMandatory = false;
    private boolean mIsMultiChoice = false;

    // optionally used to hold key-value pairs of an object used in data processing
    private Hashtable<String, String> mKeyValues;

    /**
     * Null until setNoteItems is called; deleteNoteItem searches this list by note ID.
     */
    private List<DataNoteItem> mNoteItems;

    // this value will always reference the active View bound to this field
    private View mView;

    /**
     * Keyed by item number; created on the first setPickItem call or replaced wholesale by
     * setPickItems.
     */
    private HashMap<String, PickItem> mPickItems;

    private String sectionName;

    private boolean isHidden = false;

    public ConfigDataTypeEnum getDataType() { return mDataType; }

    public String getInternalName() { return mInternalName; }

    public String getExternalName() { return mExternalName; }

    /**
     * Returns null when no values were set or setValues was given an empty array, so callers get
     * null rather than an index error.
     */
    public String getValue()
    {
        // always return the first element
        if (mValues != null && mValues.length > 0)
            return mValues[0];
        else
            return null;
    }

    public String[] getValues() { return mValues; }

    public Hashtable getKeyValues() { return mKeyValues; }

    public boolean getIsCustom()
    {
        return mIsCustom;
    }

    public boolean getIsMandatory()
    {
        return mIsMandatory;
    }

    public boolean getIsMultiChoice()
    {
        return mIsMultiChoice;
    }

    public View getView() { return mView; }

    /**
     * Builds a new list on each call, so changing the list leaves the map untouched. The order
     * follows HashMap iteration, not the order items were added, and an absent or empty map gives
     * an empty list rather than null.
     */
    public List<PickItem> getPickItemsList()
    {
        List<PickItem> namePickItems = new ArrayList<>();
        if(mPickItems != null && !mPickItems.isEmpty()){
            Iterator i = mPickItems.keySet().iterator();
            while(i.hasNext()){
                String key = (String) i.next();
                namePickItems.add(mPickItems.get(key));
            }
        }
        return namePickItems;
    }

    public HashMap<String, PickItem> getPickItems()
    {
        return mPickItems;
    }

    public int getNumPickItems()
    {
        if(mPickItems == null || mPickItems.isEmpty())
            return 0;

        return mPickItems.keySet().size();
    }

    /**
     * Gives the single picked item number, or null otherwise. For example, a single-choice field
     * holding {"12"} returns "12". One holding two entries (reachable through setPickItems) logs
     * an error and returns null, as does any multi-choice field.
     */
    public String getItemNum(){
        if(mPickItems == null)
        {
            return null;
        }
        if(mPickItems.isEmpty())
        {
            return null;
        }
        if(!mIsMultiChoice && mPickItems.size() == 1){
            String item = null;
            // The loop reads only the first key; with exactly one entry, that key is the sole item
            // number.
            Iterator i = mPickItems.keySet().iterator();
            while(i.hasNext()){
                item = (String)i.next();
                break;
            }
            return item;
        }
        else if(!mIsMultiChoice && mPickItems.size() > 1){
            LogF.e("FieldValue", "Single choice FieldValue contains more than 1 value! # items found = " + mPickItems.size());
        }
        else
            LogF.e("FieldValue", "Cannot return item num for multi-choice FieldValue");

        return null;
    }

    // use for Multi-Select
    public boolean hasItemNum(String itemNum){
        if(mPickItems == null){
            return false;
        }
        if(mPickItems.isEmpty()){
            return false;
        }
        // Each key is logged at debug level before the lookup; this has no effect on the result.
        Iterator i = mPickItems.keySet().iterator();
        while(i.hasNext()){
            LogF.d(TAG, "key: " + i.next());
        }
        if(mPickItems.containsKey(itemNum)){
            return true;
        }
        return false;
    }

    public void setDataType(ConfigDataTypeEnum dataType)
    {
        mDataType = dataType;
    }

    public void setInternalName(String internalName)
    {
        mInternalName = internalName;
    }

    public void setExternalName(String externalName)
    {
        mExternalName = externalName;
    }

    /**
     * Replaces the whole array with a new one-element array, so any extra values stored by
     * setValues are dropped.
     */
    public void setValue(String value)
    {
        mValues = new String[1];
        mValues[0] = value;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getValue and
     * getValues.
     */
    public void setValues(String[] values)
    {
        mValues = values;
    }

    public void setIsCustom(boolean isCustom)
    {
        mIsCustom = isCustom;
    }

    public void setIsMandatory(boolean isMandatory)
    {
        mIsMandatory = isMandatory;
    }

    public void setIsMultiChoice(boolean isMultiChoice)
    {
        mIsMultiChoice = isMultiChoice;
    }

    /**
     * A null item number or a null item is logged and ignored, leaving the map unchanged.
     */
    public void setPickItem(String itemNum, PickItem pickItem)
    {
        if(itemNum == null)
        {
            LogF.e(TAG, "itemNum is null!");
            return;
        }
        if(pickItem == null)
        {
            LogF.e(TAG, "item is null!");
            return;
        }
        if(mPickItems == null)
        {
            mPickItems = new HashMap<>();
        }
        // Clearing first keeps a single-choice field at one entry: picking "7" after "3" leaves
        // only "7". A multi-choice field keeps both, and reusing a key replaces its item.
        if(!mIsMultiChoice)
            mPickItems.clear();

        mPickItems.put(itemNum, pickItem);
    }

    /**
     * Sets the map directly with no single-choice check, so a single-choice field can end up with
     * several entries.
     */
    public void setPickItems(HashMap<String, PickItem> items)
    {
        mPickItems = items;
    }

    public void deletePickItem(String itemNum){

        if(itemNum == null)
        {
            LogF.e(TAG, "itemNum is null!");
            return;
        }

        if (mPickItems == null)
        {
            return;
        }

        if(mPickItems.containsKey(itemNum))
        {
            mPickItems.remove(itemNum);
        }
    }


    /**
     * Removes only the first note whose ID equals noteID, so if two notes share an ID one of them
     * remains; an ID with no match leaves the list unchanged.
     */
    public void deleteNoteItem(String noteID)
    {
        for(int i=0; i< mNoteItems.size(); i++)
        {
            DataNoteItem note = mNoteItems.get(i);
            if(note.getID().equals(noteID))
            {
                mNoteItems.remove(note);
                break;
            }
        }


    }

    public void setKeyValues(Hashtable<String, String> values)
    {
        mKeyValues = values;
    }

    public void setView(View view)
    {
        mView = view;
    }

    public List<DataNoteItem> getNoteItems() { return mNoteItems;}

    public void setNoteItems(List<DataNoteItem> noteItems) {
        mNoteItems = noteItems;
    }


    public String getSectionName() { return sectionName; }
    public void setSectionName(String sectionName){this.sectionName = sectionName;}

    public boolean isHidden() {return isHidden;}
    public void setHidden(boolean hidden) {isHidden = hidden;}

    @Override
    public String toString() {
        return "FieldValue{" +
                "mDataType=" + mDataType +
                ", mIsCustom=" + mIsCustom +
                ", mInternalName='" + mInternalName + '\'' +
                ", mExternalName='" + mExternalName + '\'' +
                ", mValues=" + Arrays.toString(mValues) +
                ", mIsMandatory=" + mIsMandatory +
                ", mIsMultiChoice=" + mIsMultiChoice +
                ", mPickItems=" + mPickItems +
                ", mKeyValues=" + mKeyValues +
                ", mNoteItems=" + mNoteItems +
                ", mView=" + mView +
                ", sectionName='" + sectionName + '\'' +
                ", isHidden=" + isHidden +
                '}';
    }

    /**
     * Declared last, but as a static constant it is already set when the log calls above use it.
     */
    private static final String TAG = "FieldValue";
}
