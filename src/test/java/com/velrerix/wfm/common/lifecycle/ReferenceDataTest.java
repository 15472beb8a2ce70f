/*
 * Checks the reference-data download end to end and then the activity-code parser on its own. The
 * download tests start GET_DATA_VERSIONS through RequestManager, let the host settle, and read the
 * broadcast answer for that request id. They then read what was stored back through
 * BusinessLifecycle, PickListLifecycle and SkillLifecycle. The last two tests give
 * WorkActivityCodesParser edited or inline XML and never touch the database.
 */
package com.velrerix.wfm.common.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.quatavel.app.AppTestCase;
import com.velrerix.wfm.common.comms.Broadcasts;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.entity.Business;
import com.velrerix.wfm.common.entity.Skill;
import com.velrerix.wfm.common.entity.WorkActivityCode;
import com.velrerix.wfm.common.parser.WorkActivityCodesParser;

import com.velrerix.wfm.common.comms.JobHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The reference-data download (GET_DATA_VERSIONS and the downloads it starts) writing the
 * stand-in's businesses and pick lists into the app's database, and the lifecycle classes reading
 * them back.
 */
public class ReferenceDataTest extends AppTestCase {

    private Context mContext;

    @Before
    public void takeTheApplication() {
        // Runs before every test, so each test uses the Robolectric application and follows a
        // JobHost.newProcess() call.
        mContext = RuntimeEnvironment.getApplication();
        JobHost.newProcess();
    }

    // Clinic One's coordinates (stubs/server/data/businesses.xml)
    private static final double LAT = 49.2827;
    private static final double LON = -123.1207;

    /**
     * Starts the request, lets the host settle for up to 30000, then returns the last broadcast
     * the listener recorded for this request's id.
     */
    private Intent downloadVersions(Broadcasts broadcasts) {
        int id = RequestManager.getDataVersions(mContext);
        host.settle(30000);
        return broadcasts.last(id);
    }

    @Test
    public void newVersionsAreDownloadedOnceAndThenLeftAlone() {
        // The listener is made before the first request so that it records the answers to both
        // downloads.
        Broadcasts broadcasts = Broadcasts.listen(mContext);

        Intent first = downloadVersions(broadcasts);
        assertTrue(first.getBooleanExtra("Success", false));
        assertTrue(first.getIntExtra("Count", 0) > 0);
        // Count must equal the number of child request ids, which means one download was started
        // for each counted data type.
        assertEquals(first.getIntExtra("Count", 0), first.getIntArrayExtra("ChildRequests").length);
        assertEquals(4, BusinessLifecycle.getBusinesses(mContext).size());
        assertEquals("Pain relief tablets 24", PickListLifecycle.getPickItemNameByNum(mContext, "1001"));

        // The versions have not changed since the first download, so no downloads are started
        // (Count 0) and the four businesses are neither dropped nor duplicated.
        Intent second = downloadVersions(broadcasts);
        assertTrue(second.getBooleanExtra("Success", false));
        assertEquals(0, second.getIntExtra("Count", -1));
        assertEquals(4, BusinessLifecycle.getBusinesses(mContext).size());
    }

    @Test
    public void nearbyBusinessesKeepTheCoreOneAndThoseWithinTheRadius() {
        downloadVersions(Broadcasts.listen(mContext));

        // Pharmacy One is about 0.6 km from Clinic One, Courier One about 2 km
        List<Business> near = BusinessLifecycle.getBusinessesNearby(mContext, LAT, LON, 1000, null, null);
        assertEquals(Arrays.asList("Clinic One", "Pharmacy One"), names(near));

        // Clinic One is a core business: listed however far, without its position
        List<Business> far = BusinessLifecycle.getBusinessesNearby(mContext, LAT + 0.1, LON, 1000, null, null);
        // 0.1 degree of latitude is about 11 km north, so only the core business is left, and it
        // comes back without a latitude.
        assertEquals(Arrays.asList("Clinic One"), names(far));
        assertNull(far.get(0).getLatitude());

        List<Business> onlyCourier = BusinessLifecycle.getBusinessesNearby(mContext, LAT, LON, 1000, Arrays.asList("Courier"), null);
        // With a type filter of Courier the list is expected to be empty: Courier One is beyond
        // 1000 m, and Clinic One is not kept once a type filter leaves it out.
        assertTrue(onlyCourier.isEmpty());

        // A radius of -1 is expected to lift the distance limit, so both filtered types are listed
        // whatever their distance.
        List<Business> all = BusinessLifecycle.getBusinessesNearby(mContext, LAT, LON, -1, Arrays.asList("Courier", "Pharmacy"), null);
        assertEquals(Arrays.asList("Courier One", "Pharmacy One"), names(all));
    }

    @Test
    public void skillsNoLongerListedAreDeletedAndTheListedOnesKept() {
        // A skill that skills.xml does not list is stored before the download so that the
        // download's deletion of it can be checked.
        Skill retired = new Skill();
        retired.setSkillNum("99");
        retired.setName("Retired skill");
        SkillLifecycle.insert(mContext, retired);

        downloadVersions(Broadcasts.listen(mContext));

        // stubs/server/data/skills.xml lists five skills
        assertEquals(5, SkillLifecycle.getSkills(mContext).size());
        assertNull(SkillLifecycle.getSkillByNum(mContext, "99"));
    }

    @Test
    public void anActivityCodesConfigDataLeavesItsDescriptionAlone() throws Exception {
        // The file is read relative to the working directory, and a ConfigData element is inserted
        // right after the video description, so the first parsed code must keep that description
        // and also carry the config data.
        String doc = new String(Files.readAllBytes(new File("stubs/server/data/workactivitycodes.xml").toPath()), StandardCharsets.UTF_8)
                .replace("<Description>See a doctor by video</Description>", "<Description>See a doctor by video</Description><ConfigData>zoom=on</ConfigData>");

        WorkActivityCode video = new WorkActivityCodesParser().parse(doc).get(0);
        assertEquals("See a doctor by video", video.getDescription());
        assertEquals("zoom=on", video.getConfigData());
    }

    @Test
    public void anEmptyElementInIndentedActivityCodesStaysEmpty() {
        // The newlines and indentation put whitespace text around the elements, and the empty
        // <ImagePath/> must still parse as null, not as whitespace.
        List<WorkActivityCode> codes = new WorkActivityCodesParser().parse(
                "<WorkActivityCodes>\n  <WorkActivityCode>\n    <Name>Video Visit</Name>\n    <ImagePath/>\n  </WorkActivityCode>\n</WorkActivityCodes>");

        assertEquals("Video Visit", codes.get(0).getName());
        assertNull(codes.get(0).getImagePath());
    }

    private static List<String> names(List<Business> businesses) {
        List<String> out = new ArrayList<>();
        for (Business b : businesses) out.add(b.getName());
        return out;
    }
}
