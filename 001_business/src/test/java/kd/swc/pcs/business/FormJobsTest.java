/*
 * Runs the form-side helpers and services of the cost module against records loaded from
 * formdata.json, using in-memory list and form views that record what each helper shows, confirms,
 * sets or invokes. Each test retraces a user path: a list opens a dialog, the dialog's return data
 * opens a bill, and the bill's model is then filled, or a service bound to one view is driven
 * through its load and click steps. The calls within a test share state through that view's model
 * and page cache, so their order matters. Values set in SWCAppCache are reset by hand, because
 * only the object store is cleared between tests.
 */
package kd.swc.pcs.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataFile;
import kd.bos.orm.ObjectStore;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.constants.SWCCostConstants;
import kd.swc.pcs.business.costcfg.CostCfgHelper;
import kd.swc.pcs.business.costcfg.service.CostItemQualityService;
import kd.swc.pcs.business.costcfg.strategy.constants.StrategyConstants;
import kd.swc.pcs.business.costmap.service.CostItemMapService;

/** The form jobs of the cost configuration bills, the salary-item quality tree and the cost item mapping forms. */
class FormJobsTest {

    @BeforeEach
    void load() throws Exception {
        // Clearing comes first because ObjectStore is static and would otherwise keep records from
        // the previous test next to the reloaded data.
        ObjectStore.clear();
        DataFile.load(getClass().getResourceAsStream("/formdata.json"));
    }

    /**
     * Reads one record by primary key through SWCDataServiceHelper; used to hand real base data to
     * helpers and to test filters against a stored record.
     */
    static DynamicObject find(String entity, long id) {
        return new SWCDataServiceHelper(entity).queryOne(id);
    }

    /**
     * Collects primary keys in iteration order, so equality with a List also checks the order in
     * which the helpers return records.
     */
    static List<Object> ids(Iterable<DynamicObject> records) {
        List<Object> ids = new ArrayList<>();
        records.forEach(record -> ids.add(record.getPkValue()));
        return ids;
    }

    @Test
    void addingConfigurationOpensNewBillFilledFromDialog() {
        ListView list = new ListView("pcs_costdeptcfg");
        // The add button opens a modal dialog whose close-callback action id is the list's entity
        // id, so the dialog's answer can be routed back to this list.
        CostCfgHelper.clickCostCfgAdd(list, "CostCfgListPlugin");
        FormShowParameter addParam = list.getShownForms().get(0);
        assertEquals("pcs_costcfgadd", addParam.getFormId());
        assertEquals("新增组织薪酬成本设置", addParam.getCaption());
        assertEquals("pcs_costdeptcfg", addParam.getCloseCallBack().getActionId());
        assertEquals(ShowType.Modal, addParam.getOpenStyle().getShowType());

        FormView add = new FormView(addParam, list);
        BeforeF7SelectEvent f7 = new BeforeF7SelectEvent();
        // With no org chosen, the org F7 is cancelled and the user gets a prompt to pick the
        // human-cost management organisation first.
        CostCfgHelper.addOrgFilter(f7, add);
        assertTrue(f7.isCancel());
        assertEquals(List.of("请先选择人力成本管理组织。"), add.getTipNotifications());
        add.getModel().setValue("org", 1L);
        f7 = new BeforeF7SelectEvent();
        CostCfgHelper.addOrgFilter(f7, add);
        assertFalse(f7.isCancel());
        // Running the helper's custom filters against lcs_costadaption shows what the F7 would
        // offer once org 1 is set: adaptation 41 only.
        assertEquals(List.of(41L), ids(List.of(new SWCDataServiceHelper("lcs_costadaption")
            .query("id", f7.getCustomQFilters().toArray(new QFilter[0])))));
        assertEquals(List.of(51L), CostCfgHelper.getCostCfgTypeIds("pcs_costdeptcfg", 41L));

        // The last argument of openCostCfgByType names the source key in this map, so adminorg 52
        // becomes the bill's source.
        Map<String, Object> returnData = Map.of("adminorg", 52L, "costadaption", 41L, "coststruid", 31L, "orgid", 1L);
        CostCfgHelper.openCostCfgByType(returnData, "pcs_costdeptcfg", "组织成本设置", list, "adminorg");
        // Index 1 because index 0 is still the add dialog shown earlier.
        BaseShowParameter billParam = (BaseShowParameter) list.getShownForms().get(1);
        assertEquals(OperationStatus.ADDNEW, billParam.getStatus());
        assertEquals(ShowType.MainNewTabPage, billParam.getOpenStyle().getShowType());
        // The default bsed is read from the parent list's page cache, so it has to be put there
        // before setCostCfgInfo fills the bill.
        Date bsed = new Date(1775001600000L);
        new SWCPageCache(list).put("defaultbsed", bsed);
        FormView bill = new FormView(billParam, list);
        CostCfgHelper.setCostCfgInfo(bill, SWCCostConstants.COST_TYPE_DEPT);
        DynamicObject data = bill.getModel().getDataEntity();
        assertEquals("研发部", data.getString("source.name"));
        // Adaptation, structure and creating org come from the return map, and bsed from the
        // cache; source type 1010 is set for the department cost type.
        assertEquals(List.of(41L, 31L, 1010L, 1L, bsed), List.of(data.getLong("costadapter.id"),
            data.getLong("coststru.id"), data.getLong("sourcetype.id"), data.getLong("createorg.id"), data.getDate("bsed")));
    }

    @Test
    void dimensionColumnsAndDisplayValueFollowStructure() {
        // The department cost type for COST returns only the dimensions shown for it, 13 before
        // 11; with no type and an empty string all three come back, 12 last.
        List<DynamicObject> dimensions = CostCfgHelper.getSortedDimensionList(31L, SWCCostConstants.COST_TYPE_DEPT, "COST");
        assertEquals(List.of(13L, 11L), ids(dimensions));
        assertEquals(List.of(13L, 11L, 12L), ids(CostCfgHelper.getSortedDimensionList(31L, null, "")));
        // Map.of equality means exactly one dimension, 11, has a default rule for source type
        // 1010, holding the single value "51".
        assertEquals(Map.of(11L, List.of("51")), CostCfgHelper.getDimensionEntIdIdRefDefRuleMap(31L, 1010L));

        FormView bill = new FormView("pcs_costdeptcfg");
        // The structure id travels in the custom param paramData and comes back unchanged in the
        // child view.
        JSONObject paramData = new JSONObject(Map.of("coststruid", 31L));
        FormShowParameter dimParam = CostCfgHelper.getDimensionFormShowParameter(paramData);
        bill.showForm(dimParam);
        FormView dim = new FormView(dimParam, bill);
        assertEquals(paramData, dim.getFormShowParameter().getCustomParam("paramData"));
        MainEntityType type = ((BillModel) dim.getModel()).getDataEntityType();
        List<FieldAp> fields = new ArrayList<>();
        // Each dimension's valuetype selects a strategy that both builds the field layout and adds
        // a matching property to the view's entity type; without createPro the later setValue
        // calls on basedata11 and the others would have no property to write to.
        for (DynamicObject dimension : CostCfgHelper.getSortedDimensionList(31L, null, "")) {
            String valueType = dimension.getString("valuetype");
            fields.add(StrategyConstants.getCreateFieldApStrategyMap().get(valueType)
                .createField(new EntityMetadata("pcs_showdimension"), dimension));
            StrategyConstants.getCreateFieldApStrategyMap().get(valueType).createPro(dimension, type);
        }
        // Field keys are the value-type prefix plus the dimension id, for example dimension 12 of
        // text type gives text12.
        assertEquals(List.of("basedata13", "basedata11", "text12"), fields.stream().map(FieldAp::getKey).toList());
        BasedataField orgField = (BasedataField) fields.get(1).getField();
        assertEquals(List.of("haos_adminorghr", "name"), List.of(orgField.getBaseEntityId(), orgField.getDisplayProp()));
        assertTrue(fields.get(0).buildRuntimeControl() instanceof BasedataEdit);
        // Base data fields resolve the ids to full records, so name and number can be read through
        // them, while basedata13_id keeps the raw key 311.
        dim.getModel().setValue("basedata11", 51L);
        dim.getModel().setValue("basedata13", 311L);
        dim.getModel().setValue("text12", "研发");
        DynamicObject values = dim.getModel().getDataEntity();
        assertEquals(List.of("行政部", "R01", 311L, "研发"), List.of(values.getString("basedata11.name"),
            values.getString("basedata13.number"), values.getLong("basedata13_id"), values.getString("text12")));
        // The assistant-data filter built for basedata13 must accept detail 312.
        QFilter assistant = CostCfgHelper.setAssistantQFilter("basedata13");
        assertTrue(QFilter.matches(find("bos_assistantdata_detail", 312), assistant));

        // A new entry row pointing at segment store 71 is what getSegmentStoreIds reads back from
        // the bill.
        DynamicObject row = bill.getModel().getEntryEntity("costcfgentryentity").addNew();
        row.set("costsegstore", 71L);
        List<Long> storeIds = CostCfgHelper.getSegmentStoreIds("costcfgentryentity", bill);
        assertEquals(List.of(71L), storeIds);
        // Base data values are keyed first by entity id and then by record id as a string.
        Map<String, HashMap<String, DynamicObject>> baseDataValues = Map.of(
            "haos_adminorghr", new HashMap<>(Map.of("51", find("haos_adminorghr", 51))),
            "bos_assistantdata_detail", new HashMap<>(Map.of("311", find("bos_assistantdata_detail", 311))));
        CostCfgHelper.setCostCfgValue(CostCfgHelper.getNeedShowDimensionColl(SWCCostConstants.COST_TYPE_DEPT, "COST",
            find("lcs_coststru", 31).getDynamicObjectCollection("dimensionentry")), baseDataValues, row,
            find("pcs_costsegstore", storeIds.get(0)), "coststrucfgvalue");
        // The shown dimensions are joined with a dot in structure order: R01, the number of
        // assistant data 311 for dimension 13, then 行政部, the name of org 51 for dimension 11.
        assertEquals("R01.行政部", row.getString("coststrucfgvalue"));

        // Finance counts as enabled while the app cache holds nothing; storing enablefinance false
        // turns it off, and the finally puts null back so later tests see the default again.
        assertTrue(CostCfgHelper.isOpenFinance());
        SWCAppCache.get("hsbs_finance_param").put("hsbs_finance_param", Map.of("enablefinance", false));
        try {
            assertFalse(CostCfgHelper.isOpenFinance());
        } finally {
            SWCAppCache.get("hsbs_finance_param").put("hsbs_finance_param", null);
        }
    }

    @Test
    void qualityTreeShowsStoredVariantsAndSwitchesBetweenThem() {
        // Bill 92 is one quality variant; the calls follow the load order, and
        // fillCostCfgQualityInfo returns the index that the visibility and enable steps use.
        FormView view = new FormView("pcs_costitemcfg");
        ((BillModel) view.getModel()).load(92L);
        CostItemQualityService service = new CostItemQualityService(view);
        service.initParentId();
        service.initLeftCostCfgQualityInfo();
        int index = service.fillCostCfgQualityInfo();
        service.setQualityBaseDataVisible(index);
        service.setQualityGroupEnable(index);
        service.setLeftPanelVisible();
        service.focusTreeNode();
        TreeView tree = view.getControl("treeview");
        // The parent 91 is the first node and the stored variants follow it in the order shown, 93
        // before 92, not sorted by id.
        assertEquals(List.of("91:基本工资", "93:品质A", "92:品质B"),
            tree.getNodes().stream().map(node -> node.getId() + ":" + node.getText()).toList());
        assertEquals("92", tree.getFocusedNode().getId());
        assertEquals(List.of(311L, 312L), view.getModel().getDataEntity().getDynamicObjectCollection("basedataid3")
            .stream().map(value -> value.getLong("fbasedataid_id")).toList());
        // For this variant the index makes basedataid3 visible and mandatory, hides basedataid1
        // and locks qualitydim.
        assertEquals(List.of(true, false, false), List.of(view.getVisible("basedataid3"), view.getVisible("basedataid1"),
            view.getEnable("qualitydim")));
        assertTrue(((BasedataEdit) view.getControl("basedataid3")).isMustInput());
        assertTrue(view.getVisible("leftflexpanelap"));

        TreeNodeEvent click = new TreeNodeEvent("93");
        // With nothing cached as unsaved, clicking 93 loads that bill at once.
        service.clickTreeNode("93", click);
        assertEquals(93L, view.getModel().getDataEntity().getLong("id"));
        // A cached qualityName counts as unsaved input, so the next click is cancelled and a
        // confirm with callback id clicktreenodecallback asks first; the bill stays on 93 until
        // the answer comes.
        new SWCPageCache(view).put("qualityName", "品质C");
        click = new TreeNodeEvent("92");
        service.clickTreeNode("92", click);
        assertTrue(click.isCancel());
        assertEquals("还有未保存的信息，切换以后会丢失，是否继续？", view.getConfirms().get(0).message());
        assertEquals("clicktreenodecallback", view.getConfirms().get(0).listener().getCallBackId());
        assertEquals(93L, view.getModel().getDataEntity().getLong("id"));
        // Rebuilding drops the cached name and keeps the focus on the node now loaded, 93, not on
        // the one the cancelled click asked for.
        service.clearCacheAndRebuildLeftTree();
        assertNull(new SWCPageCache(view).get("qualityName", String.class));
        assertEquals("93", tree.getFocusedNode().getId());
        // Clicking the root loads the parent bill 91, after which the service reports the parent
        // node as selected.
        service.clickTreeRoot();
        assertEquals(91L, view.getModel().getDataEntity().getLong("id"));
        assertTrue(service.isSelectParentTreeNode());

        // a new variant not saved yet: the bill is filled from the page cache and the tree gets its node
        FormView added = new FormView("pcs_costitemcfg");
        // The values are put in the page cache the same way a dialog hands them over; selectNodeId
        // addnotsave marks a variant with no stored record.
        SWCPageCache cache = new SWCPageCache(added);
        Map.of("parentId", "91", "keyRoot", "91", "selectNodeId", "addnotsave", "qualityName", "品质C",
            "costAdapter", 41L, "sourceType", 1020L, "source", 101L, "costStru", 31L, "createOrg", 1L).forEach(cache::put);
        service = new CostItemQualityService(added);
        // Name and number are copied from parent 91, while quality name, structure and creating
        // org come from the cache.
        service.setCostItemCfgInfo();
        service.initLeftCostCfgQualityInfo();
        service.setAddLabelEnable();
        DynamicObject data = added.getModel().getDataEntity();
        assertEquals(List.of("基本工资", "S01", "品质C", 91L, 31L, 1L), List.of(data.getString("name"),
            data.getString("number"), data.getString("qualityname"), data.getLong("parentid"),
            data.getLong("coststru.id"), data.getLong("createorg.id")));
        List<TreeNode> nodes = ((TreeView) added.getControl("treeview")).getNodes();
        // The unsaved node is appended after the root and the two stored variants, at index 3, and
        // the leftadd control is disabled.
        assertEquals("addnotsave:品质C", nodes.get(3).getId() + ":" + nodes.get(3).getText());
        assertFalse(added.getEnable("leftadd"));
    }

    @Test
    void costItemMappingKeepsItemsAndAsksBeforeClearing() {
        CostItemMapService service = new CostItemMapService();
        // Org 3 has items 101 and 102 mapped; passing record 802 as the second argument leaves out
        // 102, and the group query with group 401 finds 103.
        assertEquals(Set.of(101L, 102L), service.getCalDBExistSalaryItemIdList(3L, 0L, "pcs_costpayrollcalmap"));
        assertEquals(Set.of(101L), service.getCalDBExistSalaryItemIdList(3L, 802L, "pcs_costpayrollcalmap"));
        assertEquals(Set.of(103L), service.getGroupDBExistSalaryItemIdList(3L, 401L, 0L, "pcs_costpayrollgroupmap"));

        ListView list = new ListView("pcs_costpayrollcalmap");
        FormView edit = new FormView(parameter("pcs_costpayrollcalmap"), list);
        ((BillModel) edit.getModel()).load(801L);
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        picked.add(new ListSelectedRow(4L));
        // Picking org 4 on a bill already set to org 3 does not change the field yet: the new id
        // waits in the page cache as newValue, and a confirm whose callback id and plugin name
        // route the answer back is raised.
        service.costMapCloseCallBack(new ClosedCallBackEvent("payrollcal", picked), edit, "CostItemMapPlugin");
        assertEquals(3L, edit.getModel().getDataEntity().getLong("payrollcal.id"));
        assertEquals("4", edit.getPageCache().get("newValue"));
        FormView.Confirm confirm = edit.getConfirms().get(0);
        assertEquals("更改算发薪管理组织将清空薪酬项目，是否继续？", confirm.message());
        assertEquals(List.of("payrollcal", "CostItemMapPlugin"),
            List.of(confirm.listener().getCallBackId(), confirm.listener().getPluginName()));

        // the answer OK sets the cached organisation; the real change clears the salary item
        Object oldOrg = edit.getModel().getValue("payrollcal");
        // A change whose old and new values are both org 3 keeps salary item 101; only the change
        // to org 4 clears it.
        edit.getModel().setValue("payrollcal", 3L);
        service.orgChange(new PropertyChangedArgs(null, new ChangeData(0, oldOrg, edit.getModel().getValue("payrollcal"))),
            "salaryitem", edit);
        assertEquals(101L, edit.getModel().getDataEntity().getLong("salaryitem.id"));
        oldOrg = edit.getModel().getValue("payrollcal");
        edit.getModel().setValue("payrollcal", 4L);
        service.orgChange(new PropertyChangedArgs(null, new ChangeData(0, oldOrg, edit.getModel().getValue("payrollcal"))),
            "salaryitem", edit);
        assertNull(edit.getModel().getValue("salaryitem"));

        FormView group = new FormView(parameter("pcs_costpayrollgroupmap"), new ListView("pcs_costpayrollgroupmap"));
        // With no org chosen yet, the source field is set straight away without a confirm; once
        // payrollcal holds 3, both the org and the group pick raise confirms.
        service.costMapCloseCallBack(new ClosedCallBackEvent("source", picked), group, "CostItemMapPlugin");
        assertEquals(4L, group.getModel().getDataEntity().getLong("source.id"));
        group.getModel().setValue("payrollcal", 3L);
        service.costMapCloseCallBack(new ClosedCallBackEvent("payrollcal", picked), group, "CostItemMapPlugin");
        service.costMapCloseCallBack(new ClosedCallBackEvent("source", picked), group, "CostItemMapPlugin");
        // Changing the org warns that both the group and the items are cleared, while changing the
        // group warns only about the items.
        assertEquals(List.of("更改算发薪管理组织将清空薪资核算组及薪酬项目，是否继续？", "更改薪资核算组将清空薪酬项目，是否继续？"),
            group.getConfirms().stream().map(FormView.Confirm::message).toList());

        OperationResult failed = new OperationResult();
        failed.setSuccess(false);
        // A failed save leaves the parent list untouched; a successful one invokes refresh on it
        // and sends the actions to that list.
        service.updateParentView(new AfterDoOperationEventArgs(new FormOperate("save"), failed), edit);
        assertEquals(List.of(), list.getInvokedOperations());
        service.updateParentView(new AfterDoOperationEventArgs(new FormOperate("save"), new OperationResult()), edit);
        assertEquals(List.of("refresh"), list.getInvokedOperations());
        assertEquals(List.of(list), edit.getSentFormActions());
    }

    /**
     * Bare show parameter holding only the form id, which is enough to build the mapping edit
     * views above.
     */
    static FormShowParameter parameter(String formId) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        return param;
    }
}
