/*
 * Runs delete, submit, enable and save operations through OperationServiceImpl on records loaded
 * from opdata.json, reloaded into a cleared ObjectStore before each case. run loads each id and
 * invokes the operation with a default option. find and messages are shared with the cost
 * configuration tests.
 */
package kd.swc.pcs.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataFile;
import kd.bos.orm.ObjectStore;
import kd.bos.service.operation.OperationServiceImpl;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * The delete, submit/enable and cost-map save operations through the operation engine, with the op
 * plug-ins bound in the schema.
 */
class OperationJobsTest {

    @BeforeEach
    void load() throws Exception {
        ObjectStore.clear();
        DataFile.load(getClass().getResourceAsStream("/opdata.json"));
    }

    static OperationResult run(String operation, String entity, Long... ids) {
        DynamicObject[] records = new DynamicObject[ids.length];
        for (int i = 0; i < ids.length; i++) {
            records[i] = new SWCDataServiceHelper(entity).queryOne(ids[i]);
        }
        return new OperationServiceImpl().localInvokeOperation(operation, records, OperateOption.create());
    }

    static DynamicObject find(String entity, long id) {
        // The delete cases rely on this returning null once a record is gone.
        return new SWCDataServiceHelper(entity).queryOne(id);
    }

    static List<String> messages(OperationResult result) {
        List<String> messages = new ArrayList<>();
        // Keeps the order in which the result lists error and validation infos, which the
        // assertions compare against.
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            messages.add(info.getMessage());
        }
        return messages;
    }

    @Test
    void deletingAllotBillUnlinksItsDetails() {
        OperationResult result = run("delete", "pcs_allotbill", 501L);
        assertTrue(result.isSuccess());
        assertNull(find("pcs_allotbill", 501));
        // Details of the deleted bill go back to status A, with bill number, feedback and bill
        // link cleared.
        for (long id : new long[] {601, 602}) {
            DynamicObject detail = find("pcs_allotdetail", id);
            assertEquals("A", detail.getString("allotbillstatus"));
            assertEquals("", detail.getString("allotbillno"));
            assertEquals("", detail.getString("allotbillfeedback"));
            assertEquals(0L, detail.getLong("allotbill"));
        }
        // A detail linked to another bill keeps its link.
        assertEquals(502L, find("pcs_allotdetail", 604).getLong("allotbill"));
    }

    @Test
    void allotTaskDeleteRefusesBilledTaskAndDeletesTheOther() {
        OperationResult result = run("delete", "pcs_allottask", 701L, 702L);
        // The batch reports failure even though the task that was not refused is deleted, so
        // refusals are per record.
        assertFalse(result.isSuccess());
        assertEquals(List.of("核算任务：一月核算，已生成分配单，无法删除。"), messages(result));
        assertTrue(find("pcs_allottask", 701) != null && find("pcs_allotdetail", 601) != null);
        assertNull(find("pcs_allottask", 702));
        assertNull(find("pcs_allotdetail", 603));
        // Task 702's detail is deleted with it, and calc person 32 goes back to A while 31 keeps
        // B.
        assertEquals("A", find("hsas_calperson", 32).getString("allotstatus"));
        assertEquals("B", find("hsas_calperson", 31).getString("allotstatus"));
    }

    @Test
    void costAllocationDeleteRefusedWhileSetUpExists() {
        OperationResult result = run("delete", "pcs_costallocation", 801L, 802L);
        // The same per-record refusal applies to cost allocations whose calc task already has a
        // cost structure.
        assertEquals(List.of("核算任务：一月核算，已生成成本分摊结构，无法删除。"), messages(result));
        assertTrue(find("pcs_costallocation", 801) != null);
        assertNull(find("pcs_costallocation", 802));
    }

    @Test
    void splitRuleOnePerAdapter() {
        String refused = "该人力成本维度方案已存在对应分配单拆单规则，请重新填写。";
        assertEquals(List.of(refused), messages(run("enable", "pcs_splitbillrule", 902L)));
        // A refused enable leaves the enable flag at 0.
        assertEquals("0", find("pcs_splitbillrule", 902).getString("enable"));
        OperationResult batch = run("submit", "pcs_splitbillrule", 903L, 904L);
        assertEquals(List.of(refused), messages(batch));
        // In the batch submit one rule is refused: 903 moves to status B and 904 stays at A.
        assertEquals("B", find("pcs_splitbillrule", 903).getString("status"));
        assertEquals("A", find("pcs_splitbillrule", 904).getString("status"));
    }

    @Test
    void payrollCalMapSaveChecksCountries() {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_costpayrollcalmap");
        DynamicObject same = helper.generateEmptyDynamicObject();
        same.set("costitem", 41L);
        same.set("salaryitem", 51L);
        DynamicObject other = helper.generateEmptyDynamicObject();
        other.set("costitem", 41L);
        other.set("salaryitem", 52L);
        OperationResult result = new OperationServiceImpl().localInvokeOperation("save", new DynamicObject[] {same, other},
            OperateOption.create());
        // The item whose country differs from the cost item is refused, and the matching one is
        // saved.
        assertEquals(List.of("薪酬项目与成本项目的国家/地区类型+国家/地区需一致。"), messages(result));
        assertEquals(1, helper.count(null));
        assertEquals(51L, helper.query(null)[0].getLong("salaryitem.id"));
    }

    @Test
    void payrollGroupMapSaveChecksDateAndCountries() {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("pcs_costpayrollgroupmap");
        DynamicObject early = helper.generateEmptyDynamicObject();
        early.set("source", 61L);
        early.set("bsed", "2025-12-31");
        early.set("salaryitem", 52L);
        early.set("costitem", 41L);
        DynamicObject good = helper.generateEmptyDynamicObject();
        good.set("source", 61L);
        good.set("bsed", "2026-01-01");
        good.set("salaryitem", 51L);
        good.set("costitem", 42L);
        OperationResult result = new OperationServiceImpl().localInvokeOperation("save", new DynamicObject[] {early, good},
            OperateOption.create());
        // Messages for the early date and for the salary item's country both come back, and one
        // record ends up stored.
        assertEquals(List.of("生效时间不能早于薪资核算组的最早生效日期。", "请填写国家/地区与薪资核算组符合或国家/地区类型为通用的薪酬项目。"),
            messages(result));
        assertEquals(1, helper.count(null));
    }
}
