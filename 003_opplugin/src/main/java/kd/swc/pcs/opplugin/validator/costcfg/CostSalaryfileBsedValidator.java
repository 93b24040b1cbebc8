/*
 * Checks that each cost rule's effective date (bsed) is not earlier than the effective date of the
 * salary file it points to, and adds an error message to each record that fails. The salary file
 * reference field is "source" for pcs_costsalaryfilecfg bills and "creatorobj" for any other bill,
 * chosen once from the first record's type name and used for the whole batch. When the operation
 * variable isimport is "1", the referenced file ids are gathered and their dates loaded from
 * hsas_salaryfile in one query. Otherwise each file's date is read through the reference path on
 * the record itself.
 */
package kd.swc.pcs.opplugin.validator.costcfg;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * 处理成本账户规则生效日期早于薪资档案生效日期的判断
 *
 */
public class CostSalaryfileBsedValidator extends SWCDataBaseValidator {
    @Override
    public void validate() {

        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        // An empty batch returns here, which keeps the read of index 0 below from failing.
        if (extendedDataEntities.length == 0) {
            return;
        }

        ExtendedDataEntity extendedDataEntityFirst = extendedDataEntities[0];

        // Only the first record's type decides the key, so the batch is treated as a single bill
        // type.
        String billName = extendedDataEntityFirst.getDataEntity().getDataEntityType().getName();
        OperateOption option = this.getOption();
        Map<String, String> variables = option.getVariables();
        String importType = variables.get("isimport");
        // The constant is compared first, so a missing isimport variable yields null and takes the
        // non-import branch.
        if ("1".equals(importType)) {
            validatorImportBSed(extendedDataEntities, billName);
        } else {
            validatorBSed(extendedDataEntities, billName);
        }

    }

    /**
     * 1.校验生效日期是否晚于薪资档案的生效日期
     */
    private void validatorImportBSed(ExtendedDataEntity[] extendedDataEntities, String billName) {

        String costSalaryFileIdKey = "pcs_costsalaryfilecfg".equals(billName) ? "source" : "creatorobj";
        // 1.薪资档案ID集合
        List<Long> salaryFileIdList = getSalaryFileIdList(extendedDataEntities, costSalaryFileIdKey);

        // 2.通过薪资档案ID查薪资档案生效日期
        Map<Long, DynamicObject> salaryFileIdMap = getSalaryFileIdRefMap(salaryFileIdList);

        // 3.循环校验成本账户规则生效日期是否早于薪资档案日期
        validatorSalaryFileImportBSed(extendedDataEntities, costSalaryFileIdKey, salaryFileIdMap);
    }

    /**
     * 循环校验成本账户规则生效日期是否早于薪资档案日期
     */
    private void validatorSalaryFileImportBSed(ExtendedDataEntity[] extendedDataEntities,
                                               String costSalaryFileIdKey, Map<Long, DynamicObject> salaryFileIdMap) {
        // Import path: runs after the batch query, so each record is compared against a freshly
        // loaded salary file rather than one carried on the record.
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {

            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Long salaryFileId = dataEntity.getLong(costSalaryFileIdKey);
            // A record whose file id was not returned by the query gets null here and passes
            // without any message.
            DynamicObject salaryFileDy = salaryFileIdMap.get(salaryFileId);
            if (salaryFileDy != null) {

                Date salaryFileBSed = salaryFileDy.getDate("bsed");
                Date costCfgBSed = dataEntity.getDate("bsed");

                // A record with no effective date of its own is not checked at all.
                if (costCfgBSed != null) {
                    // The record is flagged when dayBefore reports the rule's date as lying before
                    // the salary file's date.
                    boolean flag = SWCDateTimeUtils.dayBefore(costCfgBSed, salaryFileBSed);
                    if (flag) {
                        this.addErrorMessage(extendedDataEntity,
                                ResManager.loadKDString("生效日期需等于或晚于该薪资档案最早生效日期。",
                                        "CostSalaryfileBsedValidator_1", "swc-pcs-opplugin"));
                    }
                }
            }
        }
    }

    /**
     * 2.通过薪资档案ID查薪资档案生效日期
     */
    private Map<Long, DynamicObject> getSalaryFileIdRefMap(List<Long> salaryFileIdList) {

        // All referenced files are loaded in a single query rather than one query per record, and
        // only id and bsed are fetched.
        SWCDataServiceHelper salaryFileHelper = new SWCDataServiceHelper("hsas_salaryfile");
        QFilter qFilter = new QFilter("id", "in", salaryFileIdList);
        DynamicObject[] salaryFileQueryResults = salaryFileHelper.query("id,bsed", new QFilter[] { qFilter });
        // The map is keyed by file id, so lookups in the loop above cost one hash probe. Repeated
        // ids in the input list produce one entry each.
        Map<Long, DynamicObject> salaryFileIdMap = new HashMap<>(salaryFileQueryResults.length);
        for (DynamicObject salaryFileQueryResult : salaryFileQueryResults) {

            long salaryFileId = salaryFileQueryResult.getLong("id");
            salaryFileIdMap.put(salaryFileId, salaryFileQueryResult);
        }
        return salaryFileIdMap;
    }

    /**
     * 1.薪资档案ID集合
     */
    private List<Long> getSalaryFileIdList(ExtendedDataEntity[] extendedDataEntities, String costSalaryFileIdKey) {
        // One id per record, in batch order. Records that share a salary file add the same id more
        // than once, and the "in" filter tolerates this.
        List<Long> salaryFileIdList = new ArrayList<>(extendedDataEntities.length);
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            long salaryFileId = dataEntity.getLong(costSalaryFileIdKey);
            salaryFileIdList.add(salaryFileId);
        }
        return salaryFileIdList;
    }

    private void validatorBSed(ExtendedDataEntity[] extendedDataEntities, String billName) {
        // Non-import path: "source.bsed" or "creatorobj.bsed" reads the date from the already
        // loaded reference object, so no extra query is made.
        String salaryFileBSedKey = "pcs_costsalaryfilecfg".equals(billName) ? "source.bsed" : "creatorobj.bsed";

        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Date salaryFileBSed = dataEntity.getDate(salaryFileBSedKey);
            Date costCfgBSed = dataEntity.getDate("bsed");
            if (costCfgBSed != null) {
                boolean flag = SWCDateTimeUtils.dayBefore(costCfgBSed, salaryFileBSed);
                if (flag) {
                    this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("生效日期需等于或晚于该薪资档案最早生效日期。",
                            "CostSalaryfileBsedValidator_1", "swc-pcs-opplugin"));
                }
            }
        }
    }

}
