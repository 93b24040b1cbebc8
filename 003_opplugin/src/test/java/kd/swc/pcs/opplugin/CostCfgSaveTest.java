/*
 * Saves cost configuration bills through the save operation against an in-memory store reloaded
 * from cfgdata.json before each case. bill and entry build bills in memory, and save runs them
 * with or without the import flag. Assertions read back the stored bill, its segment store rows
 * and the validator messages.
 */
package kd.swc.pcs.opplugin;

import static kd.swc.pcs.opplugin.OperationJobsTest.find;
import static kd.swc.pcs.opplugin.OperationJobsTest.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataFile;
import kd.bos.orm.ObjectStore;
import kd.bos.service.operation.OperationServiceImpl;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * Saving cost configuration bills through the save operation: segment storage, the validators of each
 * bill type and the quality variants of item configurations.
 */
class CostCfgSaveTest {

    /**
     * Entry values keyed by segment: key 11 ends up in segment1 and key 12 in segment2 of the
     * segment store.
     */
    private static final String DEPT_VALUES = "{\"11\":\"51||行政部\",\"12\":\"研发\"}";

    @BeforeEach
    void load() throws Exception {
        ObjectStore.clear();
        DataFile.load(getClass().getResourceAsStream("/cfgdata.json"));
    }

    /**
     * Fills only the header fields the save needs; number and name are left for the save to derive
     * from the source.
     */
    static DynamicObject bill(String entity, long sourceType, long source) {
        DynamicObject bill = new SWCDataServiceHelper(entity).generateEmptyDynamicObject();
        bill.set("sourcetype", sourceType);
        bill.set("source", source);
        bill.set("costadapter", 41L);
        bill.set("createorg", 1L);
        bill.set("bsed", "2026-04-01");
        return bill;
    }

    static void entry(DynamicObject bill, String entryKey, int proportion, String value, String keyAndValue) {
        // Any key other than the main entry is treated as the type entry, which has its own field
        // names.
        boolean main = "costcfgentryentity".equals(entryKey);
        DynamicObject row = bill.getDynamicObjectCollection(entryKey).addNew();
        row.set(main ? "calcostproportion" : "costcfgtypeproportion", proportion);
        row.set(main ? "coststrucfgvalue" : "coststrutypecfgvalue", value);
        row.set(main ? "hidekeyandvalue" : "hidetypekeyandvalue", keyAndValue);
    }

    static OperationResult save(boolean isImport, DynamicObject... bills) {
        OperateOption option = OperateOption.create();
        // The import flag is the variable isimport set to 1; name handling and several validators
        // behave differently under it.
        if (isImport) {
            option.setVariableValue("isimport", "1");
        }
        return new OperationServiceImpl().localInvokeOperation("save", bills, option);
    }

    static DynamicObject segStore(DynamicObject row, String key) {
        return find("pcs_costsegstore", row.getLong(key));
    }

    @Test
    void saveStoresSegmentsAndNamesFromSource() {
        DynamicObject dept = bill("pcs_costdeptcfg", 1010, 51);
        entry(dept, "costcfgentryentity", 60, "行政部.研发", DEPT_VALUES);
        entry(dept, "costcfgtypeentryentity", 100, "行政部", "{\"11\":\"51||行政部\"}");
        // The save fills number and name from source 51, and iscostcfgtype comes out true.
        assertTrue(save(false, dept).isSuccess());
        DynamicObject stored = find("pcs_costdeptcfg", (Long) dept.getPkValue());
        assertEquals("行政部", stored.getString("name"));
        assertEquals("D01", stored.getString("number"));
        assertTrue(stored.getBoolean("iscostcfgtype"));
        DynamicObject main = segStore(stored.getDynamicObjectCollection("costcfgentryentity").get(0), "costsegstore");
        // Main rows get cost source type 1, and the values of DEPT_VALUES are spread over the
        // segments by key.
        assertEquals(List.of("1", "51||行政部", "研发"),
            List.of(main.getString("costsourcetype"), main.getString("segment1"), main.getString("segment2")));
        DynamicObject fallback = segStore(stored.getDynamicObjectCollection("costcfgtypeentryentity").get(0), "costtypesegstore");
        assertEquals("3", fallback.getString("costsourcetype"));
        // One segment store row is written per entry row.
        assertEquals(2, new SWCDataServiceHelper("pcs_costsegstore").count(null));
    }

    @Test
    void importSaveKeepsNameAndLinksSegments() {
        DynamicObject file = bill("pcs_costsalaryfilecfg", 1050, 71);
        file.set("name", "导入名称");
        entry(file, "costcfgentryentity", 100, "研发", "{\"12\":\"研发\"}");
        assertTrue(save(true, file).isSuccess());
        DynamicObject stored = find("pcs_costsalaryfilecfg", (Long) file.getPkValue());
        // Under the import flag the name given on the bill is kept rather than replaced from the
        // source.
        assertEquals("导入名称", stored.getString("name"));
        assertEquals("研发", segStore(stored.getDynamicObjectCollection("costcfgentryentity").get(0), "costsegstore").getString("segment2"));
    }

    @Test
    void importSaveLeavesNoSegmentIdInTheCache() {
        DynamicObject file = bill("pcs_costsalaryfilecfg", 1050, 71);
        entry(file, "costcfgentryentity", 100, "研发", "{\"12\":\"研发\"}");
        assertTrue(save(true, file).isSuccess());
        long segStoreId = file.getDynamicObjectCollection("costcfgentryentity").get(0).getLong("costsegstore");
        // No cache entry keyed by the entry name plus the segment store id is left after an import
        // save.
        assertNull(AppCache.get("pcs").get("pcs_costcfgentryentity" + segStoreId, String.class));
    }

    @Test
    void salaryItemWithoutPersonTakesEmployeeNumber() {
        DynamicObject item = bill("pcs_costsalaryitemcfg", 1020, 61);
        item.set("creatorobj", 72L);
        entry(item, "costcfgentryentity", 100, "研发", "{\"12\":\"研发\"}");
        assertTrue(save(false, item).isSuccess());
        // With creatorobj set to 72, the number comes out as E001.
        assertEquals("E001", find("pcs_costsalaryitemcfg", (Long) item.getPkValue()).getString("number"));
    }

    @Test
    void twoBillsInOneSaveKeepTheirOwnSegments() {
        DynamicObject first = bill("pcs_costdeptcfg", 1010, 51);
        entry(first, "costcfgentryentity", 50, "行政部.研发", DEPT_VALUES);
        DynamicObject second = bill("pcs_costdeptcfg", 1010, 51);
        entry(second, "costcfgentryentity", 50, "销售", "{\"12\":\"销售\"}");
        assertTrue(save(false, first, second).isSuccess());
        for (DynamicObject bill : new DynamicObject[] {first, second}) {
            DynamicObject stored = find("pcs_costdeptcfg", (Long) bill.getPkValue());
            DynamicObject row = stored.getDynamicObjectCollection("costcfgentryentity").get(0);
            // Each bill's segment2 equals its own structure value with the segment1 name stripped,
            // so two bills in one save do not share segments.
            assertEquals(row.getString("coststrucfgvalue").replace("行政部.", ""), segStore(row, "costsegstore").getString("segment2"));
        }
    }

    @Test
    void saveValidatorRefusesEveryBadBillOfTheBatch() {
        DynamicObject empty = bill("pcs_costitemcfg", 1020, 61);
        DynamicObject twoPriorities = bill("pcs_costitemcfg", 1020, 61);
        entry(twoPriorities, "costcfgtypeentryentity", 100, "研发", "{\"12\":\"研发\"}");
        entry(twoPriorities, "costcfgtypeentryentity", 100, "销售", "{\"12\":\"销售\"}");
        DynamicObject over = bill("pcs_costitemcfg", 1020, 61);
        entry(over, "costcfgentryentity", 70, "研发", "{\"12\":\"研发\"}");
        entry(over, "costcfgentryentity", 40, "销售", "{\"12\":\"销售\"}");
        DynamicObject noValue = bill("pcs_costitemcfg", 1020, 61);
        entry(noValue, "costcfgentryentity", 30, "", "");
        DynamicObject noPercent = bill("pcs_costdeptcfg", 1010, 51);
        entry(noPercent, "costcfgentryentity", 0, "研发", "{\"12\":\"研发\"}");
        // One message comes back per refused bill, in batch order: no entry rows, two priority
        // rows, a sum of 110, and a row without a structure value.
        assertEquals(List.of("请填写“成本设置”或“优先成本设置”。", "只允许设置一个优先成本设置。", "您输入的成本设置百分比大于100%，请更正后重新保存。",
            "请填写“成本设置”第1行:“成本维度组合值”。"), messages(save(false, empty, twoPriorities, over, noValue)));
        // A zero percentage counts as not filled.
        assertEquals(List.of("请填写“成本设置”第1行:“百分比(%)”。"), messages(save(false, noPercent)));
        DynamicObject deptFallback = bill("pcs_costdeptcfg", 1010, 51);
        entry(deptFallback, "costcfgentryentity", 120, "研发", "{\"12\":\"研发\"}");
        entry(deptFallback, "costcfgtypeentryentity", 100, "行政部", "{\"11\":\"51||行政部\"}");
        // The item bill was refused at a sum of 110, yet this dept bill with a single 120 row and
        // a fallback row saves.
        assertTrue(save(false, deptFallback).isSuccess());
        assertEquals(2, new SWCDataServiceHelper("pcs_costcfg").count(null));
    }

    @Test
    void countryAndSalaryFileDateValidators() {
        DynamicObject abroad = bill("pcs_costdeptcfg", 1010, 52);
        entry(abroad, "costcfgentryentity", 100, "研发", "{\"12\":\"研发\"}");
        String country = "行政组织与人力成本维度方案的国家/地区需一致。";
        // Source 52 is refused for a country mismatch in both normal and import saves.
        assertEquals(List.of(country), messages(save(false, abroad)));
        assertEquals(List.of(country), messages(save(true, abroad)));
        DynamicObject early = bill("pcs_costsalaryfilecfg", 1050, 71);
        early.set("bsed", "2026-02-01");
        entry(early, "costcfgentryentity", 100, "研发", "{\"12\":\"研发\"}");
        // An effective date before the file's earliest one is likewise refused in both modes.
        assertEquals(List.of("生效日期需等于或晚于该薪资档案最早生效日期。"), messages(save(false, early)));
        assertEquals(List.of("生效日期需等于或晚于该薪资档案最早生效日期。"), messages(save(true, early)));
    }

    @Test
    void qualityNameAndNumberMustBeUnique() {
        DynamicObject same = bill("pcs_costitemcfg", 1020, 61);
        same.set("qualityname", "品质一");
        same.set("qualitynumber", "Q001");
        same.set("iscurrentversion", true);
        entry(same, "costcfgentryentity", 100, "研发", "{\"12\":\"研发\"}");
        assertEquals(List.of("编码、名称存在重复，请重新填写。"), messages(save(false, same)));
        // A duplicate quality name and number is refused on a normal save but passes under the
        // import flag.
        assertTrue(save(true, same).isSuccess());
    }

    @Test
    void qualityCheckedAfterAnotherBillOfTheBatchFailed() {
        DynamicObject empty = bill("pcs_costitemcfg", 1020, 61);
        DynamicObject same = bill("pcs_costitemcfg", 1020, 61);
        same.set("qualityname", "品质一");
        same.set("qualitynumber", "Q001");
        entry(same, "costcfgentryentity", 100, "研发", "{\"12\":\"研发\"}");
        // The quality check still runs on the second bill after the first bill of the batch
        // failed, giving one message for each.
        assertEquals(List.of("请填写“成本设置”或“优先成本设置”。", "编码、名称存在重复，请重新填写。"), messages(save(false, empty, same)));
    }

    @Test
    void parentOfQualityVariantsLinkedAndUnlinked() {
        DynamicObject parent = bill("pcs_costitemcfg", 1020, 61);
        parent.set("iscurrentversion", true);
        entry(parent, "costcfgentryentity", 100, "研发", "{\"12\":\"研发\"}");
        assertTrue(save(false, parent).isSuccess());
        // Saving a current version sets record 91's parentid to the new bill's id while the bill's
        // own parentid stays 0; deleting the bill resets 91 to 0.
        assertEquals(parent.getPkValue(), find("pcs_costitemcfg", 91).getLong("parentid"));
        assertEquals(0L, find("pcs_costitemcfg", (Long) parent.getPkValue()).getLong("parentid"));
        OperationResult deleted = new OperationServiceImpl().localInvokeOperation("delete", new DynamicObject[] {parent},
            OperateOption.create());
        assertTrue(deleted.isSuccess());
        assertEquals(0L, find("pcs_costitemcfg", 91).getLong("parentid"));
    }
}
