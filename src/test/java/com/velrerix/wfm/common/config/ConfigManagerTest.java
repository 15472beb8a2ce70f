/*
 * Loads the configuration by clearing the ConfigManager singleton, running the queue's GET_CONFIG
 * against BackendStub and settling, all before each test; the result is then read back through
 * BaseApp.getConfigManager. Some tests read the sections as served. Others reparse the same file
 * read from disk, with an extra element spliced in by String.replace, which adds nothing if the
 * anchor text is absent. Form tests build headless layouts, which are maps of FieldValue, to check
 * the mandatory-field and autofill rules. Widget tests render into a LinearLayout and read
 * TextViews by id.
 */
package com.velrerix.wfm.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatavel.app.AppTestCase;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.entity.Customer;
import com.velrerix.wfm.common.entity.PickItem;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.util.LocalizationHelper;

import com.velrerix.wfm.common.comms.JobHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * ConfigManager with the configuration document the stand-in serves (stubs/server/data/config-dta.xml),
 * fetched by the request queue's GET_CONFIG as the start does: system values, labels, pick lists,
 * forms, the stored copy, the filter section, and the mandatory-field rules of a form.
 */
public class ConfigManagerTest extends AppTestCase {

    private Context mContext;

    @Before
    public void fetchConfiguration() {
        mContext = RuntimeEnvironment.getApplication();
        JobHost.newProcess();
        // Clearing the instance makes each test's GET_CONFIG fill a fresh manager rather than one
        // left behind by an earlier test.
        ConfigManager.clearInstance();
        RequestManager.getConfig(mContext);
        // Settling runs the request, so the document is parsed and stored before any test reads
        // it.
        host.settle(30000);
    }

    @Test
    public void theServedDocumentIsReadIntoTheSections() {
        ConfigManager config = BaseApp.getConfigManager();

        ConfigSystem system = config.getConfigSystem(mContext);
        // These values come from config-dta.xml as served.
        assertEquals(20000, system.getPlacePickerCrewRadius());
        assertEquals(1023, system.getNewAndroidVersion());
        assertFalse(system.getEnableGPS());
        assertEquals("Visit details", config.getLabelValue(mContext, "VisitDetails"));
        assertTrue(config.getPickListByInternalName(mContext, "PHARMACY_ITEMS").getIsCustom());
        assertFalse(config.getPickListByInternalName(mContext, "PICKLIST_4").getIsCustom());

        List<ConfigItem> create = config.getConfigActivityCreate(mContext, "Video Visit").getItems();
        // Per the file, the Video Visit create form has 18 items: item 0, PICKLIST_10, is
        // mandatory and item 3 is optional.
        assertEquals(18, create.size());
        assertEquals("PICKLIST_10", create.get(0).getInternalName());
        assertTrue(create.get(0).getIsMandatory());
        assertFalse(create.get(3).getIsMandatory());
        assertTrue(config.getConfigActivityCreate(mContext, "Clinic Suggestion").getIsSuggestion());
    }

    @Test
    public void aFreshManagerRereadsTheStoredConfiguration() {
        // The fetch also stored a PRODUCTION record. After clearInstance, a new instance rereads
        // that stored copy with no new request.
        assertTrue(ConfigManager.hasConfigRecord(mContext, "PRODUCTION"));

        ConfigManager.clearInstance();

        assertEquals(20000, ConfigManager.getInstance().getConfigSystem(mContext).getPlacePickerCrewRadius());
    }

    @Test
    public void theFilterSectionIsReadWithTheRestOfTheDocument() throws Exception {
        String doc = configDocument();
        ConfigManager config = BaseApp.getConfigManager();
        // Null at first, because the served file has no Filters section.
        assertNull(config.getConfigFilterGroup(mContext, "TB_ACTIVITY_SUMMARY_FILTER"));

        // The Filters section goes right after DataDef's closing tag; its two children must keep
        // their order and element types.
        String withFilters = doc.replace("</DataDef>", "</DataDef><Filters><FilterGroup name=\"TB_ACTIVITY_SUMMARY_FILTER\">"
                + "<FieldRef>FirstName</FieldRef><PickListRef>PICKLIST_10</PickListRef></FilterGroup></Filters>");
        // parseConfiguration returns true when the document parses, and afterwards the manager
        // answers from the new document, so the group is found.
        assertTrue(config.parseConfiguration(mContext, withFilters));

        List<ConfigItem> items = config.getConfigFilterGroup(mContext, "TB_ACTIVITY_SUMMARY_FILTER").getItems();
        assertEquals(2, items.size());
        assertEquals(ConfigElementTypeEnum.FIELD_REF, items.get(0).getType());
        assertEquals("FirstName", items.get(0).getInternalName());
        assertEquals(ConfigElementTypeEnum.PICK_LIST_REF, items.get(1).getType());
        assertEquals("PICKLIST_10", items.get(1).getInternalName());
    }

    @Test
    public void aMandatoryFieldCountsOnlyWithTextThatIsNotBlank() {
        // A headless layout builds the form's field map without any views. The test expects the
        // Findee Issue create form to start with a mandatory field still empty.
        HashMap<String, FieldValue> form = BaseApp.getConfigManager()
                .doHeadlessLayout(mContext, ConfigLayoutTypeEnum.ACTIVITY_CREATE, "Findee Issue", null, null);
        assertFalse(ConfigManager.validateMandatoryFields(form));

        // Text that is only whitespace is saved trimmed to empty, so it does not satisfy a
        // mandatory field.
        ConfigManager.saveValue("Comments", "   ", form);
        assertEquals("", ConfigManager.getSavedValue("Comments", form));
        assertFalse(ConfigManager.validateMandatoryFields(form));

        // Surrounding spaces are trimmed: " The map does not load " is saved as "The map does not
        // load", and that counts as filled.
        ConfigManager.saveValue("Comments", " The map does not load ", form);
        assertEquals("The map does not load", ConfigManager.getSavedValue("Comments", form));
        assertTrue(ConfigManager.validateMandatoryFields(form));
    }

    @Test
    public void theSignInButtonTextIsKeptApartFromTheSignUpOne() {
        ConfigSystem system = BaseApp.getConfigManager().getConfigSystem(mContext);

        assertEquals("Sign up", system.getSignUpButtonText());
        // The two button texts come from separate values in the document, so one must not
        // overwrite the other.
        assertEquals("Sign in", system.getSignInButtonText());
    }

    @Test
    public void aWidgetFieldIsReadWithTheRestOfTheDocument() throws Exception {
        String doc = configDocument();
        ConfigManager config = BaseApp.getConfigManager();

        // A Field whose type attribute is WIDGET must parse to ConfigDataTypeEnum.WIDGET.
        assertTrue(config.parseConfiguration(mContext, doc.replace("</DataDef>", "<Field internal_name=\"Rating\" type=\"WIDGET\">Rating</Field></DataDef>")));
        assertEquals(ConfigDataTypeEnum.WIDGET, config.getFieldByInternalName(mContext, "Rating").getType());
    }

    @Test
    public void aFieldIsFoundByPositionInTheDetailsAndCreateFormsToo() throws Exception {
        String doc = configDocument();
        ConfigManager config = BaseApp.getConfigManager();
        // Adds a CustomerNum field to DataDef and an OrderDetails section for a Repair order code,
        // placed before ActivityCreate.
        assertTrue(config.parseConfiguration(mContext, doc
                .replace("</DataDef>", "<Field internal_name=\"CustomerNum\" type=\"STRING\">CustomerNum</Field></DataDef>")
                .replace("<ActivityCreate>", "<OrderDetails><WorkOrderCode name=\"Repair\"><FieldRef>CustomerNum</FieldRef></WorkOrderCode></OrderDetails><ActivityCreate>")));
        WorkActivity issue = new WorkActivity();
        issue.setActivityCodeName("Findee Issue");
        issue.setFirstName("Ann");
        WorkOrder order = new WorkOrder();
        order.setOrderCodeName("Repair");
        order.setCustomerNum("C-17");

        // The same field sits at different positions in different forms. In this file, the first
        // name is index 1 of the Findee Issue create form and index 0 of its details form; index 0
        // of the Repair order details resolves CustomerNum from the WorkOrder.
        assertEquals("Ann", config.getFormattedFieldValue(mContext, ConfigLayoutTypeEnum.ACTIVITY_CREATE, issue, 1));
        assertEquals("Ann", config.getFormattedFieldValue(mContext, ConfigLayoutTypeEnum.ACTIVITY_DETAILS, issue, 0));
        assertEquals("C-17", config.getFormattedFieldValue(mContext, ConfigLayoutTypeEnum.ORDER_DETAILS, order, 0));
    }

    @Test
    public void costWidgetsOfAVisitWithoutCustomDataShowZeroTotals() throws Exception {
        String doc = configDocument();
        ConfigManager config = BaseApp.getConfigManager();
        // Adds four cost widgets ahead of Findee Issue's first Section, so they render before its
        // fields.
        assertTrue(config.parseConfiguration(mContext, doc.replace("<WorkActivityCode name=\"Findee Issue\"><Section",
                "<WorkActivityCode name=\"Findee Issue\"><WidgetRef>Labour</WidgetRef><WidgetRef>ServiceCall</WidgetRef>"
                        + "<WidgetRef>ServiceCostSummary</WidgetRef><WidgetRef>OrderCostSummary</WidgetRef><Section")));
        WorkActivity issue = new WorkActivity();
        issue.setActivityCodeName("Findee Issue");
        LinearLayout details = new LinearLayout(mContext);

        // The visit has no custom fields, so every cost widget must render from missing data.
        config.doActivityDetailsLayout(mContext, issue, details);

        TextView total = details.findViewById(R.id.vTotalCostTV);
        // The expected text goes through the same currency formatter, so the check holds in any
        // locale.
        assertEquals(LocalizationHelper.formatCurrency(mContext, 0.0), total.getText().toString());
    }

    @Test
    public void aServiceCallWithABaseCostAndNoVisitCostShowsTheBaseCost() throws Exception {
        String doc = configDocument();
        ConfigManager config = BaseApp.getConfigManager();
        // Defines the ServiceCall widget over the ServiceCallData field. It also renames the
        // Findee Issue code to Prescription, placing the widget first in that code.
        assertTrue(config.parseConfiguration(mContext, doc
                .replace("</DataDef>", "<Widget internal_name=\"ServiceCall\">ServiceCallData</Widget></DataDef>")
                .replace("<WorkActivityCode name=\"Findee Issue\"><Section", "<WorkActivityCode name=\"Prescription\"><WidgetRef>ServiceCall</WidgetRef><Section")));
        // BaseCost and TotalCost are both 200 and there is no visit cost key, so both the base and
        // the service-call total show 200 formatted as currency.
        Hashtable<String, String> costs = new Hashtable<>();
        costs.put("BaseCost", "200");
        costs.put("TotalCost", "200");
        DataField serviceCall = new DataField("ServiceCallData");
        serviceCall.setKeyValues(costs);
        HashMap<String, DataField> fields = new HashMap<>();
        fields.put("ServiceCallData", serviceCall);
        WorkActivity visit = new WorkActivity();
        visit.setActivityCodeName("Prescription");
        visit.setCustomFields(fields);
        LinearLayout details = new LinearLayout(mContext);

        config.doActivityDetailsLayout(mContext, visit, details);

        String twoHundred = LocalizationHelper.formatCurrency(mContext, 200.0);
        assertEquals(twoHundred, ((TextView) details.findViewById(R.id.vBaseCostTV)).getText().toString());
        assertEquals(twoHundred, ((TextView) details.findViewById(R.id.vTotalServiceCallCostTV)).getText().toString());
    }

    @Test
    public void pickedPharmacyItemsAreFilledIntoTheOrder() {
        ConfigManager config = BaseApp.getConfigManager();
        HashMap<String, FieldValue> form = config.doHeadlessLayout(mContext, ConfigLayoutTypeEnum.ACTIVITY_CREATE, "Pharmacy Order", null, null);
        PickItem item = new PickItem();
        item.setItemNum("RX-7");
        item.setQuantity(2);
        // RX-7 with quantity 2 is put into the PHARMACY_ITEMS field under its item number.
        form.get("PHARMACY_ITEMS").setPickItem("RX-7", item);
        WorkActivity order = new WorkActivity();
        order.setActivityCodeName("Pharmacy Order");

        // autofill returns the same activity it was given, filled in place, and the activity's
        // data now mentions the item number.
        assertEquals(order, config.autofill(mContext, ConfigLayoutTypeEnum.ACTIVITY_CREATE, form, order));
        assertTrue(order.getData().contains("RX-7"));
    }

    @Test
    public void aVisitWithoutCustomDataIsFilledFromTheCustomer() {
        Customer customer = new Customer();
        customer.setFirstName("Ann");
        WorkActivity issue = new WorkActivity();
        issue.setActivityCodeName("Findee Issue");

        // Filling from a Customer copies its FirstName onto a visit that has no custom data.
        assertEquals(issue, BaseApp.getConfigManager().autofill(mContext, ConfigLayoutTypeEnum.ACTIVITY_CREATE, customer, issue));
        assertEquals("Ann", issue.getFirstName());
    }

    /** The configuration document the stand-in serves. */
    private static String configDocument() throws IOException {
        // The path is relative to the directory the tests run from.
        return new String(Files.readAllBytes(new File("stubs/server/data/config-dta.xml").toPath()), StandardCharsets.UTF_8);
    }
}
