/*
 * Checks the cost allocation structure rows edited on a customization form and, when they pass,
 * adjusts them for saving. It requires a cost item, and if the page cache does not mark the data
 * as changed, it closes the form with no return data. Each entry row is then checked against
 * percentage rules and against the structure's must-input fields, which come from
 * CostAllocationHelper. The single fallback row, flagged by checkbox10006, takes the percentage
 * left under 100 and is moved to the end. The method returns true only after this adjustment; on
 * every false path it has already shown a tip, closed the form or opened a confirmation.
 */
package kd.swc.pcs.business.costcustomize.service;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.pcs.business.costcfg.CostAllocationHelper;

/**
 * @Description 费用分摊结构定制
 */
public class CostCustomizeService {
    public boolean validatorCostCustomizeInfo(IFormView view) {
        // A cost item id of 0 means no cost item is chosen.
        long costItemId = view.getModel().getDataEntity().getLong("costitem.id");
        if (costItemId == 0) {
            view.showTipNotification(ResManager.loadKDString("成本项目不能为空。", "CostCustomizeService_8", "swc-pcs-business"));
            return false;
        }
        SWCPageCache pageCache = new SWCPageCache(view);
        String isDataChanged = pageCache.get("isdatachanged", String.class);
        // A missing or "false" isdatachanged entry means nothing was edited, so the form closes
        // with null return data and no validation runs.
        if (isDataChanged == null || "false".equals(isDataChanged)) {
            view.setReturnData(null);
            view.close();
            return false;
        }
        // coststruid selects the mandatory fields; the map holds each field key with its display
        // name.
        Long costStruId = pageCache.get("coststruid", Long.class);
        Map<String, String> mustInputFieldMap = CostAllocationHelper.queryCostStruMustInputField(costStruId);
        DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
        BigDecimal hundred = new BigDecimal(100);
        BigDecimal costCfgTotal = BigDecimal.ZERO;
        int revealCount = 0;
        boolean checkBoxIsRevealFlag = false;
        boolean maxAmountFlag = false;
        for (DynamicObject customizeEntryDy : entryEntity) {
            BigDecimal calCostProportion = customizeEntryDy.getBigDecimal("decimal10007");
            boolean checkBoxIsReveal = customizeEntryDy.getBoolean("checkbox10006");
            if (checkBoxIsReveal) {
                checkBoxIsRevealFlag = true;
            }

            // Rows that are not the fallback must have a nonzero percentage; the fallback row may
            // hold 0 because its value is computed later.
            if (!checkBoxIsReveal && calCostProportion.compareTo(BigDecimal.ZERO) == 0) {
                view.showTipNotification(ResManager.loadKDString("百分比不能为空。", "CostCustomizeService_2", "swc-pcs-business"));
                return false;
            }

            // Only rows that are not the fallback are summed; for example, rows of 30 and 50 give
            // 80.
            costCfgTotal = checkBoxIsReveal ? costCfgTotal : costCfgTotal.add(calCostProportion);

            // The first row missing a mandatory field stops the check with that field's message.
            String message = validatorCustomizeEntryInfo(mustInputFieldMap, customizeEntryDy);
            if (!message.isEmpty()) {
                view.showTipNotification(message);
                return false;
            }
            boolean isRevealDetail = customizeEntryDy.getBoolean("checkbox10006");
            if (isRevealDetail) {
                ++revealCount;
            }
        }

        if (maxAmountFlag && !checkBoxIsRevealFlag) {
            view.showTipNotification(ResManager.loadKDString("设置了最高承担金额需要在其他行设置兜底。", "CostCustomizeService_3", "swc-pcs-business"));
            return false;
        } else if (costCfgTotal.compareTo(hundred) > 0) {
            view.showTipNotification(ResManager.loadKDString("您输入的成本设置百分比大于100%，请更正后重新保存。", "CostCustomizeService_4", "swc-pcs-business"));
            return false;
        } else if (revealCount > 1) {
            view.showTipNotification(ResManager.loadKDString("只能设置一个兜底，请更正后重新保存。", "CostCustomizeService_5", "swc-pcs-business"));
            return false;
        } else {
            // An empty entry passes every row check, so the user is asked to confirm, the answer
            // goes to the costcustomizedeleteall_callback listener, and this call returns false.
            if (entryEntity.isEmpty()) {
                view.showConfirm(ResManager.loadKDString("所有费用分摊结构都已删除，该薪资档案的所有费用不会进行分摊，是否继续？", "CostCustomizeService_6", "swc-pcs-business"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("costcustomizedeleteall_callback"));
                return false;
            } else {
                // 兜底行取剩余百分比，并移到最后一行
                int revealRow = 0;
                // The fallback row gets 100 minus the summed total, e.g. 100 - 80 = 20, and
                // revealRow stops at that row's index.
                for (DynamicObject entryRow : entryEntity) {
                    boolean checkBoxIsReveal = entryRow.getBoolean("checkbox10006");
                    if (checkBoxIsReveal) {
                        BigDecimal resultPor = hundred.subtract(costCfgTotal);
                        entryRow.set("decimal10007", resultPor);
                        break;
                    }
                    revealRow++;
                }
                // Without a fallback row, revealRow ends at the row count, so the flag guards the
                // remove-and-append that moves the fallback row last.
                if (checkBoxIsRevealFlag) {
                    DynamicObject dynamicObject = entryEntity.get(revealRow);
                    entryEntity.remove(revealRow);
                    entryEntity.add(dynamicObject);
                }
            }

            return true;
        }
    }



    /**
     * Returns an empty string when every mandatory field found on the row has a value; keys
     * missing from the row's type are skipped, and a null or empty value gives the "cannot be
     * empty" message with that field's display name.
     */
    private String validatorCustomizeEntryInfo(Map<String, String> mustInputFieldMap, DynamicObject customizeEntryDy) {
        String message = "";
        Iterator<Map.Entry<String, String>> iterator = mustInputFieldMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String fieldKey = next.getKey();
            String value = next.getValue();
            DataEntityPropertyCollection properties = customizeEntryDy.getDataEntityType().getProperties();
            if (properties.containsKey(fieldKey)) {
                Object object = customizeEntryDy.get(fieldKey);
                if (object == null || object.toString().isEmpty()) {
                    message = ResManager.loadKDString("{0}不能为空。", "CostCustomizeService_7", "swc-pcs-business", value);
                    break;
                }
            }
        }
        return message;
    }
}
