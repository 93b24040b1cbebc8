/*
 * Tests for the cost set-up jobs run against an in-memory store loaded from a fixture, driving the
 * helpers the way the forms do. Generation opens the scheme form, takes its returned choices
 * through a confirm, then stores a plan and a record, seeds the progress cache and calls the
 * remote service. The progress tests read a progress object from the app cache under a key built
 * from the task id. The customise tests build the dialog's dynamic columns before filling rows,
 * then validate and save. The view tests check the grid layout and the stored-row lookups.
 */
package kd.swc.pcs.business.costcfg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDException;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataFile;
import kd.bos.orm.ObjectStore;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.costallocation.entity.CostAllocationProgressInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.pcs.business.costcommon.CostCommonHelper;
import kd.swc.pcs.business.costcommon.CostProgressCommonHelper;
import kd.swc.pcs.business.costcustomize.service.CostCustomizeService;

/**
 * Cost set-up jobs on a payroll task, its adapter, structure and salary files: generation (B-7), its
 * progress (B-8), customising a set-up (B-9) and the view lookups (B-11), called as the forms call them.
 */
class CostSetUpJobsTest {

    /**
     * Plug-in name handed to each helper that opens a form or confirm, so callbacks route back to
     * the list plug-in.
     */
    private static final String PLUGIN = "kd.swc.pcs.formplugin.CostAllocationList";
    /**
     * Format key whose %s takes the caltaskid custom parameter, so task 21 reads
     * "cache_costallocation_key_21", the same key generation writes.
     */
    private static final String PROGRESS_KEY = "cache_costallocation_key_%s";

    /**
     * Each test starts from an emptied store and a fresh fixture load, with the recorded service
     * calls cleared, so one test's writes and calls never leak into another's assertions.
     */
    @BeforeEach
    void load() throws Exception {
        ObjectStore.clear();
        DataFile.load(getClass().getResourceAsStream("/costsetup.json"));
        SWCMServiceUtils.clearCalls();
    }

    /**
     * Runs a query with one equality filter on the entity and returns every matching row, an empty
     * array when nothing matches.
     */
    static DynamicObject[] find(String entity, String field, Object value) {
        return new SWCDataServiceHelper(entity).query(new QFilter[] {new QFilter(field, "=", value)});
    }

    /**
     * Walks generation for task 21 end to end: the scheme form, the confirm, then the stored plan,
     * record, cache entries and service call.
     */
    @Test
    void generationStoresPlanAndRecordAndCallsService() {
        ListView list = new ListView("pcs_costallocation");
        list.getFormShowParameter().setCustomParam("calTaskId", 21L);
        CostAllocationHelper.openCostGenerateScheme(list, PLUGIN);
        FormShowParameter scheme = list.getShownForms().get(0);
        assertEquals("pcs_costgeneratescheme", scheme.getFormId());
        assertEquals(21L, scheme.getCustomParam("calTaskId"));

        Map<String, Object> chosen = new HashMap<>();
        chosen.put("salaryFileCount", 4);
        chosen.put("calTaskId", 21L);
        // Four salary file ids are chosen, but the confirm, costfilenum, totalcount and the
        // progress total all read 2, and only 33 and 34 reach the service, while caltaskpersonnum
        // keeps the 4 given as salaryFileCount.
        chosen.put("salaryFileIdList", new ArrayList<>(Arrays.asList(31L, 32L, 33L, 34L)));
        chosen.put("generatesStrategy", "3");
        // The closed-callback carries the scheme form's choices; storing them is what later lets
        // the confirm and the generation step see the file list and strategy.
        CostAllocationHelper.setCostInfoToCache(new ClosedCallBackEvent("pcs_costgeneratescheme", chosen), list);
        assertEquals("当前操作将处理2条薪资档案，是否确认？", list.getConfirms().get(0).message());

        // The string "11" comes out as 11L, the third service argument, between the record id and
        // the task id.
        CostAllocationHelper.preGenerateSetUp(list, PLUGIN, "11");
        DynamicObject plan = CostAllocationHelper.queryCostAllocationByCalTaskId(21L);
        assertEquals("2", plan.getString("costtaskstatus"));
        assertEquals(2, plan.getInt("costfilenum"));
        assertEquals(4, plan.getInt("caltaskpersonnum"));
        assertEquals("2026-01", plan.getString("payrolldatestr"));
        assertEquals(1L, plan.getLong("hrorg"));
        assertEquals(5L, plan.getLong("period"));
        DynamicObject record = find("pcs_costrecord", "caltask", 21L)[0];
        // The record number starts with the payroll task number T01 followed by a dash, and the
        // file name repeats it.
        assertTrue(record.getString("recordnumber").startsWith("T01-"));
        assertEquals(record.getString("recordnumber"), record.getString("filename"));
        assertEquals("M-202601", record.getString("calperiodnumber"));
        assertEquals(2, record.getInt("totalcount"));
        // The record id maps to the file name in the "pcs" app cache, so the progress form can
        // find the run by record id alone.
        assertEquals(record.getString("filename"), AppCache.get("pcs")
            .get("cache_costallocationrecord_id_key_" + record.getLong("id"), String.class));
        CostAllocationProgressInfo progress = SWCAppCache.get("pcs").get("cache_costallocation_key_21",
            CostAllocationProgressInfo.class);
        assertEquals(2, progress.getTotal());
        // The second shown form is the progress form; it gets the list's page id so it can refresh
        // the list later, and the record id as a string.
        FormShowParameter shown = list.getShownForms().get(1);
        assertEquals("pcs_costallocationprog", shown.getFormId());
        assertEquals(list.getPageId(), shown.getCustomParam("parentPageId"));
        assertEquals(String.valueOf(record.getLong("id")), shown.getCustomParam("costallocationrecordid"));
        SWCMServiceUtils.Call call = SWCMServiceUtils.getCalls().get(0);
        assertEquals("generateCostSetUp", call.methodName());
        // Argument order is plan id, record id, 11, task id, the two remaining file ids, then
        // strategy "3".
        assertArrayEquals(new Object[] {plan.getLong("id"), record.getLong("id"), 11L, 21L, Arrays.asList(33L, 34L), "3"},
            call.args());
        // Generation ends by refreshing the list once.
        assertEquals(List.of("refresh"), list.getInvokedOperations());
    }

    /**
     * A half-finished run, then a finished run with one failure, then termination, all read from
     * the same cached progress object.
     */
    @Test
    void progressFormShowsProgressThenResultAndTermination() {
        CostAllocationProgressInfo progress = new CostAllocationProgressInfo();
        progress.setTotal(2);
        progress.setFinish(1);
        SWCAppCache.get("pcs").put("cache_costallocation_key_21", progress);
        ListView list = new ListView("pcs_costallocation");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("pcs_costallocationprog");
        parameter.setCustomParam("caltaskid", "21");
        parameter.setCustomParam("parentPageId", list.getPageId());
        FormView form = new FormView(parameter, list);
        Label label = form.getControl("contentlabel");
        ProgressBar bar = form.getControl("progressbarap");

        // With 1 of 2 finished the label reads 50%; while running, the termination button shows
        // and the view-result button is hidden.
        CostProgressCommonHelper.setShowProgressInfo(PROGRESS_KEY, "progressbarap", form);
        assertEquals("正在生成(50%)", label.getText());
        assertTrue(form.getVisible("btn_termination"));
        assertFalse(form.getVisible("btn_viewresult"));

        // Status 2 with one success and one failure stands for a finished run; the same object is
        // read again, so these changes are what the next tick sees.
        progress.setFail(1);
        progress.setSuccess(1);
        progress.setFailList(List.of("SF04"));
        progress.setStatus(2);
        ProgressEvent tick = new ProgressEvent(bar);
        // A finished run drives the tick to 100, stops the bar, swaps the state image and opens
        // the result form, whose message counts 2 files, 1 generated and 1 failed, and whose fail
        // list is the cached one.
        CostProgressCommonHelper.setCostProgressDetail(PROGRESS_KEY, "生成结果", tick, form);
        assertEquals(100, tick.getProgress());
        assertEquals("已完成(100%)", label.getText());
        assertTrue(bar.isStopped());
        assertTrue(((Image) form.getControl("stateimage")).getUrl().contains("succes"));
        FormShowParameter result = form.getShownForms().get(0);
        assertEquals("共2个薪资档案，1个生成成功，1个生成失败。", result.getCustomParam("message"));
        assertEquals(List.of("SF04"), result.getCustomParam("failList"));
        // The parent list is found through the parentPageId custom parameter, so without it no
        // refresh would reach the list.
        CostProgressCommonHelper.refreshParentView(form);
        assertEquals(List.of("refresh"), list.getInvokedOperations());

        // Putting "1" under btn_termination in the page cache marks the run as terminated: the
        // label turns to the terminated text and only the close button stays offered.
        form.getPageCache().put("btn_termination", "1");
        CostProgressCommonHelper.updateTerminationContent(form);
        CostProgressCommonHelper.setButtonVisible(form);
        assertEquals("已终止", label.getText());
        assertTrue(form.getVisible("btn_close"));
        assertFalse(form.getVisible("btn_viewresult"));
    }

    /**
     * The detail-allocation progress form uses its own key prefix and opens on a run already at 2
     * of 2 with status 2.
     */
    @Test
    void detailProgressFormOpensOnAFinishedRun() {
        CostAllocationProgressInfo progress = new CostAllocationProgressInfo();
        progress.setTotal(2);
        progress.setFinish(2);
        progress.setStatus(2);
        SWCAppCache.get("pcs").put("cache_costallotdetail_key_21", progress);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("pcs_costallotdetailprog");
        parameter.setCustomParam("caltaskid", "21");
        FormView form = new FormView(parameter, new ListView("pcs_allotdetail"));

        // A finished run goes straight to 100% on first display and offers the view-record button
        // instead of the view-result one.
        CostProgressCommonHelper.setShowProgressInfo("cache_costallotdetail_key_%s", "progressbarap", form);
        assertEquals(100, ((ProgressBar) form.getControl("progressbarap")).getPercent());
        assertEquals("已完成(100%)", ((Label) form.getControl("contentlabel")).getText());
        assertTrue(form.getVisible("btn_viewrecord"));
        assertFalse(form.getVisible("btn_viewresult"));
    }

    /** The customise dialog of set-up 301 as its plug-in builds it: dynamic columns, rows from the stored result. */
    static FormView openCustomize(ListView list) {
        AppCache.get("cache_coststruid_key" + list.getPageId()).put("cache_coststruid_key" + list.getPageId(), "100");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("pcs_costcustomizescheme");
        FormView form = new FormView(parameter, list);
        SWCPageCache cache = new SWCPageCache(form);
        cache.put("coststruid", 100L);
        cache.put("salaryitemid", 51L);
        cache.put("calcurrencyid", 3L);
        MainEntityType type = ((BillModel) form.getModel()).getDataEntityType();
        // Properties for the fixed and dimension columns must be created on the entity type before
        // their fields are collected and before rows are added, or the new rows would lack those
        // fields.
        for (DynamicObject column : CostCustomCreateEntryHelper.addNewFixColumn(CostCfgHelper.getSortedDimensionList(100L, null, ""))) {
            CostCustomCreateEntryHelper.createPropByType(type, column);
        }
        List<String> fields = new ArrayList<>();
        Map<String, BasedataProp> baseDataMap = new HashMap<>();
        // Collects every entry field key into fields, and the base-data properties into
        // baseDataMap for the dynamic columns.
        CostAllocationHelper.getCreateFields(type.getAllEntities().get("entryentity").getProperties(), fields, baseDataMap);
        DynamicObject setUp = new SWCDataServiceHelper("pcs_costsetuprst").queryOne(301L);
        Map<Long, DynamicObject> entryById = new HashMap<>();
        List<Long> constIds = new ArrayList<>();
        // First pass indexes the stored entries by id and gathers their constant ids, so all
        // constants load in one query before any row is filled.
        for (DynamicObject entry : setUp.getDynamicObjectCollection("entryentity")) {
            entryById.put(entry.getLong("id"), entry);
            constIds.add(entry.getLong("defcostsetupconst.id"));
        }
        Map<Long, DynamicObject> consts = CostCommonHelper.getConstEntryIdMap(constIds);
        Map<String, String> struMap = CostCommonHelper.queryCostStruMap(100L);
        Map<String, String> fixMap = CostAllocationHelper.getCostSetUpFixPropertiesMap();
        for (DynamicObject entry : setUp.getDynamicObjectCollection("entryentity")) {
            DynamicObject row = form.getModel().getEntryEntity("entryentity").addNew();
            for (String field : fields) {
                // Fixed columns are filled from the stored entry, salary item and adapter
                // currency; every other field is a dimension value taken from the entry's
                // constant.
                if (fixMap.containsKey(field)) {
                    CostAllocationHelper.setEntryFixColumnInfo(entryById, fixMap, setUp.getDynamicObject("salaryitem"), entry, row,
                        field, setUp.getDynamicObject("costadapter.currency"));
                } else {
                    CostAllocationHelper.setEntryDynamicColumnInfo(consts, struMap, baseDataMap, entry, row, field);
                }
            }
        }
        return form;
    }

    /**
     * Adds a grid row setting the fallback checkbox, percentage, department and code fields; the
     * caller may keep changing the returned row.
     */
    static DynamicObject addRow(FormView form, boolean fallback, Object percent, Object dept, String code) {
        DynamicObject row = form.getModel().getEntryEntity("entryentity").addNew();
        row.set("checkbox10006", fallback);
        row.set("decimal10007", percent);
        row.set("basedata91", dept);
        row.set("text92", code);
        return row;
    }

    /**
     * Loads set-up 301, edits it and saves it through the dialog's returned values, then checks
     * the result, the new constant and the history.
     */
    @Test
    void customisedSetUpSavesWithHistoryAndNewConstant() {
        ListView list = new ListView("pcs_costsetuprst");
        FormView form = openCustomize(list);
        DynamicObjectCollection rows = form.getModel().getEntryEntity("entryentity");
        DynamicObject stored = rows.get(0);
        // The stored row shows 100% and its department name, read back through the constant.
        assertEquals(0, new BigDecimal(100).compareTo(stored.getBigDecimal("decimal10007")));
        assertEquals("研发部", stored.getString("basedata91.name"));
        List<Object> bound = CostCustomCreateEntryHelper.getRowBindValue(
            new BindingContext(rows.getDynamicObjectType(), stored, 0), form);
        assertTrue(bound.contains("P1"));
        // The bound row values include the P1 code and, fifth from the end, the currency as
        // number, name and number.
        assertArrayEquals(new String[] {"CNY", "人民币", "CNY"}, (String[]) bound.get(bound.size() - 5));

        // The stored row drops to 60 and a fallback row with 30 is added; after validation the
        // fallback row holds 40, which is 100 minus 60.
        stored.set("decimal10007", 60);
        addRow(form, true, 30, 72L, "P2");
        form.getModel().setValue("costitem", 41L);
        // Without this flag the validator closes the dialog with no return data instead of
        // checking rows, as the refusal test shows.
        form.getPageCache().put("isdatachanged", "true");
        assertTrue(new CostCustomizeService().validatorCostCustomizeInfo(form));
        assertEquals(0, new BigDecimal(40).compareTo(rows.get(1).getBigDecimal("decimal10007")));

        List<Map<String, Object>> values = new ArrayList<>();
        for (DynamicObject row : rows) {
            Map<String, Object> value = new HashMap<>();
            value.put("checkbox10006", row.get("checkbox10006"));
            value.put("decimal10007", row.get("decimal10007"));
            value.put("basedata91", row.getLong("basedata91_id"));
            value.put("text92", row.get("text92"));
            // The constant value is the department id and the code joined by a dot, so department
            // 72 with code P2 gives "72.P2".
            value.put("defcostsetupconstvalueresult", row.getLong("basedata91_id") + "." + row.get("text92"));
            values.add(value);
        }
        Map<String, Object> returned = new HashMap<>();
        returned.put("costsetupcustomizevalue", values);
        returned.put("costsetupid", 301L);
        returned.put("costitemid", 41L);
        // Saving marks the set-up customised and enabled, sets the cost item, and refreshes the
        // list.
        CostSetUpHelper.saveCostUpCustomizeInfo(new ClosedCallBackEvent("pcs_costcustomizescheme", returned), list);

        DynamicObject setUp = new SWCDataServiceHelper("pcs_costsetuprst").queryOne(301L);
        assertTrue(setUp.getBoolean("isdefined"));
        assertEquals("1", setUp.getString("enable"));
        assertEquals(41L, setUp.getLong("costitem"));
        DynamicObjectCollection entries = setUp.getDynamicObjectCollection("entryentity");
        // The existing row keeps constant 201; the new row points at a newly created constant and
        // has calcurrency 3, the calcurrencyid put in the page cache, and isrevealdetail set.
        assertEquals(201L, entries.get(0).getLong("defcostsetupconst"));
        assertEquals(3L, entries.get(1).getLong("calcurrency"));
        assertTrue(entries.get(1).getBoolean("isrevealdetail"));
        DynamicObject created = find("pcs_costsetupconst", "segmentval", "72.P2")[0];
        assertEquals(created.getLong("id"), entries.get(1).getLong("defcostsetupconst"));
        // The new constant stores the department id as its first segment and belongs to structure
        // 100.
        assertEquals("72", created.getString("segment1"));
        assertEquals(100L, created.getLong("coststru"));
        // Set-up 301 ends up with two history rows.
        assertEquals(2, find("pcs_costsetuprsthis", "costsetuprst", 301L).length);
        assertEquals(List.of("refresh"), list.getInvokedOperations());
    }

    /**
     * When the closing list refresh throws, the save surfaces a KDException and leaves neither the
     * customised flag nor the new constant behind.
     */
    @Test
    void customisedSetUpThatFailsToSaveReportsTheFailure() {
        ListView list = new ListView("pcs_costsetuprst") {
            @Override
            public void invokeOperation(String operationKey) {
                throw new IllegalStateException("refresh failed");
            }
        };
        Map<String, Object> value = Map.of("checkbox10006", false, "decimal10007", 100, "basedata91", 72L, "text92", "P2",
            "defcostsetupconstvalueresult", "72.P2");
        Map<String, Object> returned = Map.of("costsetupcustomizevalue", List.of(value), "costsetupid", 301L, "costitemid", 41L);
        assertThrows(KDException.class,
            () -> CostSetUpHelper.saveCostUpCustomizeInfo(new ClosedCallBackEvent("pcs_costcustomizescheme", returned), list));
        assertFalse(new SWCDataServiceHelper("pcs_costsetuprst").queryOne(301L).getBoolean("isdefined"));
        assertEquals(0, find("pcs_costsetupconst", "segmentval", "72.P2").length);
    }

    @Test
    void customiseGridBindsTheCurrencyColumnToCurrencies() {
        // The customise grid built for structure 100 ends with the currency column, bound to the
        // currency base data.
        EntryAp grid = CostCustomCreateEntryHelper.createDynamicEntryAp();
        CostCustomCreateEntryHelper.dynamicCreateEntryApItem(grid, new EntityMetadata("pcs_costcustomizescheme"), 100L);
        EntryFieldAp currency = grid.getItems().get(grid.getItems().size() - 1);
        assertEquals("basedata10008", currency.getKey());
        assertEquals("bd_currency", ((BasedataField) currency.getField()).getBaseEntityId());
    }

    @Test
    void customiseCheckRefusals() {
        // Each case breaks one rule and expects exactly that single tip; an empty marker leaves
        // the cost item null, the first rule checked.
        String[][] cases = {
            {"", "成本项目不能为空。"}, {"zero", "百分比不能为空。"}, {"nodept", "部门不能为空。"},
            {"over", "您输入的成本设置百分比大于100%，请更正后重新保存。"}, {"twofallbacks", "只能设置一个兜底，请更正后重新保存。"}};
        for (String[] c : cases) {
            FormView form = openCustomize(new ListView("pcs_costsetuprst"));
            form.getPageCache().put("isdatachanged", "true");
            form.getModel().setValue("costitem", c[0].isEmpty() ? null : 41L);
            // The first added row gets 5%, or 0 in the zero case; the second gets 0 and is the
            // fallback unless the case is zero, so only the zero case keeps a non-fallback row at
            // 0.
            addRow(form, c[0].equals("twofallbacks"), c[0].equals("zero") ? 0 : 5, c[0].equals("nodept") ? null : 72L, "P2");
            addRow(form, c[0].equals("twofallbacks"), 0, 72L, "P3").set("checkbox10006", !c[0].equals("zero"));
            // The stored row is set to 90, or 96 in the over case, so the over case sums 96 plus 5
            // to 101 and exceeds 100 while the others sum to 95.
            form.getModel().getEntryEntity("entryentity").get(0).set("decimal10007", c[0].equals("over") ? 96 : 90);
            assertFalse(new CostCustomizeService().validatorCostCustomizeInfo(form), c[0]);
            assertEquals(List.of(c[1]), form.getTipNotifications(), c[0]);
        }
        // With no data-changed flag the validator closes the dialog and returns nothing.
        FormView unchanged = openCustomize(new ListView("pcs_costsetuprst"));
        unchanged.getModel().setValue("costitem", 41L);
        assertFalse(new CostCustomizeService().validatorCostCustomizeInfo(unchanged));
        assertTrue(unchanged.isClosed());
        assertNull(unchanged.getReturnData());
        // With every row removed, the validator refuses and asks a confirm whose callback id is
        // the delete-all one.
        FormView emptied = openCustomize(new ListView("pcs_costsetuprst"));
        emptied.getModel().setValue("costitem", 41L);
        emptied.getPageCache().put("isdatachanged", "true");
        emptied.getModel().getEntryEntity("entryentity").clear();
        assertFalse(new CostCustomizeService().validatorCostCustomizeInfo(emptied));
        assertEquals("costcustomizedeleteall_callback", emptied.getConfirms().get(0).listener().getCallBackId());
    }

    /**
     * Builds the view grid of set-up results for structure 100, then checks the stored-row lookups
     * against the fixture.
     */
    @Test
    void viewGridAndLookupsReturnStoredRows() throws Exception {
        FormView detail = new FormView("pcs_costsetuprst");
        MainEntityType type = ((BillModel) detail.getModel()).getDataEntityType();
        List<DynamicObject> columns = CostSetUpHelper.addNewFixColumn(CostCfgHelper.getSortedDimensionList(100L, null, ""), "0");
        EntryAp grid = CostSetUpHelper.createDynamicEntryAp("entryentity");
        CostSetUpHelper.dynamicCreateEntryApItem(grid, new EntityMetadata("pcs_costsetuprst"), 100L, "0");
        List<String> keys = new ArrayList<>();
        for (EntryFieldAp item : grid.getItems()) {
            keys.add(item.getKey());
        }
        // Fixed columns come first in the order 10001, 10004, 10002, then the dimension columns 91
        // and 92.
        assertEquals(List.of("10001", "10004", "10002", "91", "92"), keys);
        assertTrue(grid.getItems().get(1).getCtlTips().getContent().getLocaleValue().startsWith("分为行政组织层级上的兜底成本设置"));
        for (DynamicObject column : columns) {
            CostSetUpHelper.createPropByType(type, column, "entryentity");
        }
        EntityType entry = type.getAllEntities().get("entryentity");
        // A fresh row reads the created text column 92 as an empty string, not null.
        assertEquals("", new DynamicObject(entry).getString("92"));

        java.util.Date taskEnd = SWCDateTimeUtils.parseDate("2026-01-31");
        // A lookup with 11, department 71 and the task end date yields the single record 401,
        // whose first type entry carries 100 as its proportion.
        DynamicObject[] cfg = CostSetUpHelper.queryCostCfgHis(11L, new Long[] {71L}, taskEnd);
        assertEquals(1, cfg.length);
        assertEquals(401L, cfg[0].getLong("id"));
        assertEquals(100, cfg[0].getDynamicObjectCollection("costcfgtypeentryentity").get(0).getInt("costcfgtypeproportion"));
        assertEquals(401L, CostSetUpHelper.queryAdminOrgCostCfgHis(11L, taskEnd)[0].getLong("id"));
        // Entry 311 maps to constant 201 only within set-up 301; under 302 the lookup returns
        // null.
        assertEquals(201L, CostSetUpHelper.getEntryInfoByEntryPkId(311L, 301L));
        assertNull(CostSetUpHelper.getEntryInfoByEntryPkId(311L, 302L));
        // The calculation list for task 21 opens read-only, filtered by task number T01, with page
        // id "page" plus "bill" plus the task id.
        ListShowParameter calList = CostSetUpHelper.getCalTableListForm("page", 21L);
        assertEquals("hsas_calperson", calList.getBillFormId());
        assertEquals("T01", calList.getCustomParam("payrolltaskdatanumber"));
        assertEquals(Boolean.FALSE, calList.getCustomParam("isEdit"));
        assertEquals("pagebill21", calList.getPageId());
    }
}
