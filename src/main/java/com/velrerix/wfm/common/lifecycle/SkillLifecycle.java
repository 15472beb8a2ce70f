/*
 * Reads and writes skill rows through the content provider using AppDBProvider's skill URIs.
 * readSkillFromCursor maps a row to a Skill, and copyToContentValues maps it back under the same
 * column names. Name-list queries build optional selections, namely IS NULL, equality, or IN with
 * one placeholder per value, and close their cursors in finally. The write methods are static
 * synchronized on the class; upsert chooses between update and insert by probing hasSkill. The
 * list form of upsert wraps its loop in a transaction on AppDBProvider's writable database, and
 * deleteAll clears activity-skill rows first unless the app type is TS or DTA.
 */
package com.velrerix.wfm.common.lifecycle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.entity.Skill;
import com.velrerix.wfm.common.logging.LogF;

import java.util.ArrayList;
import java.util.List;

public class SkillLifecycle
{
    private static final String TAG = "SkillLifecycle";

    /**
     * Maps the row at the cursor's current position; the caller positions and closes the cursor. A
     * null cursor returns null.
     */
    public static Skill readSkillFromCursor(Cursor cursor)
    {
        if (cursor == null)
        {
            LogF.e(TAG, "readSkillFromCursor: Cursor is null!");
            return null;
        }

        String skillNum = cursor.getString(cursor.getColumnIndexOrThrow("SKILL_NUM"));
        String skillName = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
        String businessName = cursor.getString(cursor.getColumnIndexOrThrow("BUSINESS_NAME"));
        String desc = cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION"));
        int isActive = cursor.getInt(cursor.getColumnIndexOrThrow("IS_ACTIVE"));
        String businessNum =cursor.getString(cursor.getColumnIndexOrThrow("BUSINESS_NUM"));
        String regionNum = cursor.getString(cursor.getColumnIndexOrThrow("REGION_NUM"));
        int updateCount = cursor.getInt(cursor.getColumnIndexOrThrow("UPDATE_COUNT"));

        Skill skill = new Skill();
        skill.setSkillNum(skillNum);
        skill.setName(skillName);
        skill.setBusinessName(businessName);
        skill.setBusinessNum(businessNum);
        skill.setDescription(desc);
        // IS_ACTIVE is stored as an int, and any positive value counts as active. For example, 1
        // becomes true, while 0 or a negative value becomes false.
        if (isActive > 0)
            skill.setIsActive(true);
        else
            skill.setIsActive(false);
        skill.setRegionNum(regionNum);
        skill.setUpdateCount(updateCount);

        return skill;
    }

    /**
     * Returns the names of all skills in the provider's default order, with duplicates kept; a
     * null cursor gives an empty list.
     */
    public static List<String> getSkillsNames(Context context)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getSkillsUri();
        Cursor cursor = null;
        List<String> names = new ArrayList<>();
        try
        {
            cursor = contentResolver.query(uri, null, null, null, null);
            while (cursor != null && cursor.moveToNext())
            {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                names.add(name);
            }
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return names;
    }

    /**
     * Matches only rows whose BUSINESS_NAME is SQL NULL. A row with an empty-string business name
     * is not returned, because IS NULL does not match ''.
     */
    public static List<String> getSkillsNameNoBusiness(Context context)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getSkillsUri();
        Cursor cursor = null;
        String selection = null;
        String[] selectionArgs = null;

        List<String> names = new ArrayList<>();
        try
        {
            // selectionArgs stays null because this clause has no placeholder.
            selection = "BUSINESS_NAME IS NULL";
            cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
            while (cursor != null && cursor.moveToNext())
            {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                names.add(name);
            }
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return names;
    }

    /**
     * A null or empty businessName returns an empty list without querying, so this overload never
     * reaches skills that have no business.
     */
    public static List<String> getSkillsNameByBusiness(Context context, String businessName)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getSkillsUri();
        Cursor cursor = null;
        String selection = null;
        String[] selectionArgs = null;
        if (businessName == null || businessName.isEmpty())
            return new ArrayList<>();

        List<String> names = new ArrayList<>();
        try
        {
            // The early return above guarantees this condition holds, so the equality filter is
            // always applied.
            if (businessName != null && !businessName.isEmpty())
            {
                selection = "BUSINESS_NAME = ?";
                selectionArgs = new String[]{businessName};
            }
            cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
            while (cursor != null && cursor.moveToNext())
            {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                names.add(name);
            }
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return names;
    }

    /**
     * Returns the names of skills in any of the listed businesses. A null or empty list leaves the
     * selection null, so the query returns the names of every skill; this differs from the
     * single-name overload, which returns an empty list.
     */
    public static List<String> getSkillsNameByBusiness(Context context, List<String> businessNameList)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getSkillsUri();
        Cursor cursor = null;
        String selection = null;
        String[] selectionArgs = null;

        List<String> skillList = new ArrayList<>();
        try
        {
            if (businessNameList != null && !businessNameList.isEmpty())
            {
                // One bound placeholder per business name
                StringBuilder sb = new StringBuilder("BUSINESS_NAME in (");
                // For example, ["A","B","C"] produces "BUSINESS_NAME in (?,?,?)" bound to A, B, C.
                // String.valueOf turns a null entry into the text "null".
                selectionArgs = new String[businessNameList.size()];
                for (int i = 0; i < businessNameList.size(); i++)
                {
                    if (i > 0)
                        sb.append(",");
                    sb.append("?");
                    selectionArgs[i] = String.valueOf(businessNameList.get(i));
                }
                sb.append(")");
                selection = sb.toString();
            }
            cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
            while (cursor != null && cursor.moveToNext())
            {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                skillList.add(name);
            }
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return skillList;
    }

    /**
     * Returns the names of skills whose REGION_NUM equals the argument, in provider order.
     */
    public static List<String> getSkillsNamesByRegion(Context context, String regionNum)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getSkillsUri();
        Cursor cursor = null;
        List<String> names = new ArrayList<>();
        String selection = "REGION_NUM = ?";
        String[] selectionArgs = new String[]{regionNum};

        try
        {
            cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
            while (cursor != null && cursor.moveToNext())
            {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
                names.add(name);
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return names;
    }

    /**
     * Maps skill names to SKILL_NUM values through an IN clause. The result follows cursor order,
     * not input order. Its length can differ from the input: unknown names are dropped, and a name
     * stored on several rows yields several numbers. A null or empty list applies no filter, so
     * the numbers of all skills are returned.
     */
    public static String[] getSkillNumsFromNames(Context context, List<String> names)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getSkillsUri();

        Cursor cursor = null;
        List<String> skillNums = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        if (names != null && names.size() > 0)
        {
            // One bound placeholder per skill name
            StringBuilder sb = new StringBuilder("NAME in (");
            // For example, two names produce "NAME in (?,?)" with the two names as bound
            // arguments.
            selectionArgs = new String[names.size()];
            for (int i = 0; i < names.size(); i++)
            {
                if (i > 0)
                    sb.append(",");
                sb.append("?");
                selectionArgs[i] = String.valueOf(names.get(i));
            }
            sb.append(")");
            selection = sb.toString();
        }
        try
        {
            cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
            while (cursor != null && cursor.moveToNext())
            {
                String skillNum = cursor.getString(cursor.getColumnIndexOrThrow("SKILL_NUM"));
                skillNums.add(skillNum);
            }
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return skillNums.toArray(new String[skillNums.size()]);
    }

    /**
     * Returns full Skill objects sorted by NAME ascending; this is the only query here with an
     * explicit sort order.
     */
    public static List<Skill> getSkills(Context context)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getSkillsUri();
        Cursor cursor = null;
        List<Skill> skillList = new ArrayList<>();
        try
        {
            cursor = contentResolver.query(uri, null, null, null, "NAME ASC");
            while (cursor != null && cursor.moveToNext())
            {
                Skill skill = readSkillFromCursor(cursor);
                skillList.add(skill);
            }
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return skillList;
    }

    /**
     * Returns full Skill objects for one business name, in provider order.
     */
    public static List<Skill> getSkillsByBusinessName(Context context, String businessName)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getSkillsUri();
        Cursor cursor = null;
        List<Skill> skillList = new ArrayList<>();
        String selection = "BUSINESS_NAME = ?";
        String[] selectionArgs = new String[]{businessName};
        try
        {
            cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
            while (cursor != null && cursor.moveToNext())
            {
                Skill skill = readSkillFromCursor(cursor);
                skillList.add(skill);
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return skillList;
    }

    /**
     * Returns the first row whose NAME matches, or null. If several skills share a name, which one
     * is returned depends on the provider's row order.
     */
    public static Skill getSkill(Context context, String skillName)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getSkillsUri();
        String selection = "NAME = ?";
        String[] selectionArgs = new String[]{skillName};
        Cursor cursor = null;
        Skill skill = null;
        try
        {
            cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst())
            {
                skill = readSkillFromCursor(cursor);
            }
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return skill;
    }

    /**
     * Looks up a skill by number through the per-skill URI; returns null when the cursor is null
     * or empty.
     */
    public static Skill getSkillByNum(Context context, String skillNum)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getSkillUri(skillNum);
        Cursor cursor = null;
        Skill skill = null;
        try
        {
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                skill = readSkillFromCursor(cursor);
            }
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return skill;
    }

    /**
     * This existence probe is what both upsert forms use to choose between update and insert.
     */
    public static boolean hasSkill(Context context, String skillNum)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getSkillUri(skillNum);
        Cursor cursor = null;
        boolean has = false;
        try
        {
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
                has = true;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return has;
    }

    /**
     * Writes the same columns readSkillFromCursor reads, SKILL_NUM included, so update rewrites
     * the key with the same value.
     */
    private static ContentValues copyToContentValues(Skill skill)
    {
        ContentValues cv = new ContentValues();
        cv.put("SKILL_NUM", skill.getSkillNum());
        cv.put("NAME", skill.getName());
        cv.put("BUSINESS_NAME", skill.getBusinessName());
        cv.put("BUSINESS_NUM", skill.getBusinessNum());
        cv.put("DESCRIPTION", skill.getDescription());
        cv.put("IS_ACTIVE", skill.getIsActive());
        cv.put("REGION_NUM", skill.getRegionNum());
        cv.put("UPDATE_COUNT", skill.getUpdateCount());
        return cv;
    }

    /**
     * Inserts through getSkillUri() with no argument, whereas the queries use getSkillsUri().
     * Returns the new row's URI, or null after logging an error.
     */
    public static synchronized Uri insert(Context context, Skill skill)
    {
        ContentValues values = copyToContentValues(skill);
        ContentResolver contentResolver = context.getContentResolver();
        Uri newRow = contentResolver.insert(AppDBProvider.getSkillUri(), values);
        if (newRow == null)
        {
            LogF.e(TAG, "Failed to insert skill");
        }
        return newRow;
    }

    /**
     * Inserts one skill at a time with no existence check and no transaction; a failed item is
     * only logged by the single insert.
     */
    public static synchronized void insert(Context context, List<Skill> skillList)
    {
        for (Skill skill : skillList)
        {
            insert(context, skill);
        }
    }

    /**
     * Returns the affected row count, which is 0 when no row has this number; unlike delete, it
     * logs nothing.
     */
    public static synchronized int update(Context context, Skill skill)
    {
        ContentValues values = copyToContentValues(skill);
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getSkillUri(skill.getSkillNum());
        return contentResolver.update(uri, values, null, null);
    }

    /**
     * The check and the write both run under the class lock, so no other synchronized method in
     * this class can add or remove the skill between them.
     */
    public static synchronized void upsert(Context context, Skill skill)
    {
        if (hasSkill(context, skill.getSkillNum()))
        {
            update(context, skill);
        }
        else
        {
            insert(context, skill);
        }
    }

    /**
     * If the writable database is null, the method logs an error and writes nothing. The inserts
     * and updates still go through the content resolver, not through this database object
     * directly.
     */
    public static synchronized void upsert(Context context, List<Skill> skills)
    {

        SQLiteDatabase database = AppDBProvider.getWritableDatabase();
        if (database == null)
        {
            LogF.e(TAG, "Database is not created yet!");
            return;
        }
        // setTransactionSuccessful runs only when the whole loop completes. If any insert or
        // update throws, endTransaction in finally ends the transaction without marking it
        // successful, and the exception propagates.
        database.beginTransaction();
        try
        {
            for (Skill skill : skills)
            {
                if (hasSkill(context, skill.getSkillNum()))
                    update(context, skill);
                else
                    insert(context, skill);
            }
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * Returns the number of deleted rows; 0 is logged only at debug level.
     */
    public static synchronized int delete(Context context, String skillNum)
    {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = AppDBProvider.getSkillUri(skillNum);
        int deleted = contentResolver.delete(uri, null, null);
        if (deleted == 0)
        {
            LogF.d(TAG, "Failed to deleted skill [" + skillNum + "]");
        }
        return deleted;
    }

    /**
     * Deletes, by number, each stored skill whose name is not among the uploaded names.
     */
    public static synchronized void deleteOld(Context context, List<String> uploadedSkillNames)
    {
        // Matching uses the exact, case-sensitive name, but deletion goes through the skill's
        // number. For example, stored names {Welding, Plumbing} with uploaded ["Welding"] delete
        // the Plumbing row. A null list throws only if at least one skill is stored.
        for (Skill skill : getSkills(context))
        {
            if (!uploadedSkillNames.contains(skill.getName()))
            {
                delete(context, skill.getSkillNum());
            }
        }
    }

    /**
     * The returned count covers the skills table only; activity-skill deletions are just logged.
     */
    public static synchronized int deleteAll(Context context)
    {
        ContentResolver contentResolver = context.getContentResolver();
        if (BaseApp.getAppTypeEnum() != AppTypeEnum.TS
                && BaseApp.getAppTypeEnum() != AppTypeEnum.DTA)
        {
            // Runs before the skills delete, and only for app types other than TS and DTA.
            int deletedSkillActivities = contentResolver.delete(AppDBProvider.getWorkActivitySkillsUri(), null, null);
            LogF.d(TAG, "Deleted " + deletedSkillActivities + " activity skills");
        }
        int rowsDeleted = contentResolver.delete(AppDBProvider.getSkillsUri(), null, null);
        // When no rows were deleted, nothing is logged and 0 is returned.
        if (rowsDeleted > 0)
        {
            LogF.d(TAG, "Deleted all skills (" + rowsDeleted + ")");
        }
        return rowsDeleted;
    }
}
