/*
 * Backs the cost-item mapping edit forms. It passes duplicate-check queries through to
 * CostItemMapHelper and reduces their rows to sets of salary item ids that are already mapped. It
 * clears dependent fields when the payroll calculation organisation changes and handles the value
 * returned by the selection dialog. When a field that already holds a value is reselected, the new
 * id is kept in the page cache under newValue and a confirmation keyed by the field name is shown,
 * so the value is applied only in the confirm callback. After a successful save or submit it
 * refreshes the parent list, and addOrgPermFilter restricts list queries to permitted
 * organisations.
 */
package kd.swc.pcs.business.costmap.service;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.pcs.business.costmap.CostItemMapHelper;

/**
 * 成本项目映射 服务类
 *
 */
public class CostItemMapService {
    private static final Log LOGGER = LogFactory.getLog(CostItemMapService.class);

    /**
     * 根据实体对象ID查询映射对象ID
     * 
     * @param formId
     * @return
     */
    public long getCostMapObjId(String formId) {
        return CostItemMapHelper.getCostMapObjId(formId);
    }

    /**
     * 根据算发薪管理组织Id过滤已存在的映射
     * 
     * @param id 需排除的映射Id(id<>id)
     * @param billName 单据标识
     */
    public DynamicObject[] queryExistDBSalaryItemByOrg(long payRollCalOrgId, long id, String billName) {
        return CostItemMapHelper.queryExistDBSalaryItemByOrg(payRollCalOrgId, id, billName);
    }

    /**
     * 根据算发薪管理组织Id和薪资核算组Id过滤已存在的映射
     * 
     * @param id 需排除的映射Id
     */
    public DynamicObject[] queryExistDBSalaryItemByOrgAndGroup(long payRollCalOrgId, long payrollGroupId, long id,
            String billName) {
        return CostItemMapHelper.queryExistDBSalaryItemByOrgAndGroup(payRollCalOrgId, payrollGroupId, id, billName);
    }

    /**
     * 算发薪管理组织发生变化
     * 
     * @param e
     * @param key
     * @param view
     */
    public void orgChange(PropertyChangedArgs e, String key, IFormView view) {
        // Only the first entry of the change set is read; its new value is the selected
        // organisation object, or null when the field was cleared.
        DynamicObject payrollCalDy = (DynamicObject)e.getChangeSet()[0].getNewValue();
        if (payrollCalDy == null) {
            // Clearing the organisation also clears the dependent field named by key.
            view.getModel().setValue(key, null);
        } else {
            long newId = payrollCalDy.getLong("id");
            DynamicObject oldDy = (DynamicObject)e.getChangeSet()[0].getOldValue();
            // With no previous organisation, as on a first selection, the dependent field is kept.
            if (oldDy == null) {
                return;
            }
            long oldId = oldDy.getLong("id");
            // Reselecting the same organisation, for example id 100 to 100, keeps the dependent
            // field; only a real switch clears it.
            if (newId != oldId) {
                // 切换组织
                view.getModel().setValue(key, null);
            }
        }
    }

    /**
     * 成本映射弹窗回调
     * 
     * @param closedCallBackEvent
     * @param view
     * @param name
     */
    public void costMapCloseCallBack(ClosedCallBackEvent closedCallBackEvent, IFormView view, String name) {
        ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
        // A dialog closed without a selection returns nothing, so the form is left unchanged.
        if (SWCObjectUtils.isEmpty(returnData)) {
            return;
        }
        // Only the first selected row is used, and its primary key is expected to be a Long.
        Long primaryKeyValue = (Long)returnData.get(0).getPrimaryKeyValue();
        String actionId = closedCallBackEvent.getActionId();
        // The action id doubles as the field key, so for action payrollcal the current value is
        // read from payrollcal.id.
        String baseDataIdKey = actionId + ".id";
        long oldValue = view.getModel().getDataEntity().getLong(baseDataIdKey);
        // An id of 0 means the field is empty, so nothing dependent can be lost and the value is
        // set without asking.
        if (oldValue == 0L) {
            // 原值为空时直接设置值
            view.getModel().setValue(actionId, primaryKeyValue);
        } else {
            // The chosen id is only cached here; the field keeps its old value until the answer to
            // the confirmation, registered under actionId and name, is handled.
            SWCPageCache swcPageCache = new SWCPageCache(view);
            swcPageCache.put("newValue", primaryKeyValue);
            showConfirm(actionId, view, name);
        }
    }

    /**
     * 显示确认框
     * 
     * @param actionId
     */
    private void showConfirm(String actionId, IFormView view, String name) {
        // Each field gets its own warning about what the change will clear; an action id not
        // listed shows no dialog, which leaves the chosen value only in the cache.
        switch (actionId) {
            case "payrollcal":
                // The parent view is cast to a list view, so this path needs the form to be opened
                // from a list; the list's bill form id tells organisation mappings from group
                // mappings.
                IListView listView = (IListView)view.getParentView();
                // 映射类型
                String billFormId = listView.getBillFormId();
                // Organisation mappings have no payroll group, so their warning mentions only
                // salary items.
                if ("pcs_costpayrollcalmap".equals(billFormId)) {
                    view.showConfirm(ResManager.loadKDString("更改算发薪管理组织将清空薪酬项目，是否继续？",
                            "CostItemMapService_1", "swc-pcs-business", new Object[0]), MessageBoxOptions.OKCancel,
                            new ConfirmCallBackListener(actionId, name));
                } else {
                    view.showConfirm(ResManager.loadKDString("更改算发薪管理组织将清空薪资核算组及薪酬项目，是否继续？",
                            "CostItemMapService_2", "swc-pcs-business", new Object[0]), MessageBoxOptions.OKCancel,
                            new ConfirmCallBackListener(actionId, name));
                }
                break;
            case "source":
                view.showConfirm(ResManager.loadKDString("更改薪资核算组将清空薪酬项目，是否继续？",
                        "CostItemMapService_3", "swc-pcs-business", new Object[0]), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener(actionId, name));
                break;
            case "hrorg":
                view.showConfirm(ResManager.loadKDString("更改人力成本管理组织将清空对应成本项目，是否继续？",
                        "CostItemMapService_4", "swc-pcs-business", new Object[0]), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener(actionId, name));
                break;
            default:
                break;
        }
    }

    /**
     * 保存提交操作更新父页面
     * 
     * @param args
     * @param view
     */
    public void updateParentView(AfterDoOperationEventArgs args, IFormView view) {
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Other operations leave the parent untouched, and so do failed saves.
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            OperationResult operationResult = args.getOperationResult();
            boolean success = operationResult.isSuccess();
            if (success) {
                IFormView parentView = view.getParentView();
                // A form opened without a parent has no list to refresh.
                if (parentView == null) {
                    return;
                }
                parentView.invokeOperation("refresh");
                // The parent's refresh is sent through this form's action so that it reaches the
                // client.
                view.sendFormAction(parentView);
            }
        }
    }

    /**
     * 已存在的薪酬项目Id,做去重处理
     * 
     * @param calExistSalaryItemDys
     * @return
     */
    private Set<Long> addExistSalaryItemId(DynamicObject[] calExistSalaryItemDys) {
        // The set drops repeated salary items; for example, three rows mapping items 5, 5 and 7
        // give {5, 7}.
        Set<Long> existSalaryItemIdList = new HashSet<Long>(16);
        for (int i = 0; i < calExistSalaryItemDys.length; i++) {
            DynamicObject calExistSalaryItemDy = calExistSalaryItemDys[i];
            long salaryItemId = calExistSalaryItemDy.getLong("salaryitem.id");
            existSalaryItemIdList.add(salaryItemId);
        }
        return existSalaryItemIdList;
    }

    /**
     * 算发薪管理组织维度已存在的薪酬项目,做去重处理
     * 
     * @param payRollCalOrgId
     * @param id
     * @param billName
     * @return
     */
    public Set<Long> getCalDBExistSalaryItemIdList(long payRollCalOrgId, long id, String billName) {
        // id is the mapping being edited, or 0 to compare against every stored mapping.
        DynamicObject[] dynamicObjects = queryExistDBSalaryItemByOrg(payRollCalOrgId, id, billName);
        return addExistSalaryItemId(dynamicObjects);
    }

    /**
     * 算发薪管理组织&薪资核算组维度，已存在的薪酬项目
     * 
     * @param payRollCalOrgId
     * @param id(id !=
     *            id)
     * @param billName 单据标识
     * @return
     */
    public Set<Long> getGroupDBExistSalaryItemIdList(long payRollCalOrgId, long payrollGroupId, long id,
            String billName) {
        DynamicObject[] dynamicObjects =
            queryExistDBSalaryItemByOrgAndGroup(payRollCalOrgId, payrollGroupId, id, billName);
        return addExistSalaryItemId(dynamicObjects);
    }

    /***
     * 组织权限控制过滤
     * 
     * @param filters
     * @param billName
     */
    public void addOrgPermFilter(List<QFilter> filters, String billName, String propKey) {
        // The permitted payroll calculation organisations are looked up for this bill and for the
        // fixed permission item ids passed here.
        Set<Long> payRollCalSet = SWCPermissionServiceHelper.getPayrollCalSetByPermItem("1ANC8T4UC434", billName,
                "47150e89000000ac");
        // A null set adds no filter, so the list is not narrowed by organisation; otherwise
        // propKey names the organisation field that must be in the set.
        if (payRollCalSet != null) {
            LOGGER.info("CostItemMapService addOrgPermFilter payRollCalSet:" + payRollCalSet);
            QFilter permFilter = new QFilter(propKey, QCP.in, payRollCalSet);
            filters.add(permFilter);
        }
    }
}
