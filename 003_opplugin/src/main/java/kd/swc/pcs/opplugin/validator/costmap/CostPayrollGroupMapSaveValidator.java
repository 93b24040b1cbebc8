/*
 * Applies three independent checks to each record, each of which can add its own fatal error, so
 * one record can collect up to three messages. First, the effective date must not be earlier than
 * the first effective date of the payroll group held in "source". Second and third, a salary item
 * or cost item with area type "2" must have the same country id as that group.
 */
package kd.swc.pcs.opplugin.validator.costmap;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * @description 薪酬核算组与成本项目保存校验
 */
public class CostPayrollGroupMapSaveValidator extends SWCDataBaseValidator {

  @Override
  public void validate() {

    ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
    for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {

      DynamicObject dataEntity = extendedDataEntity.getDataEntity();
      Date bsed = dataEntity.getDate("bsed");
      Date firstBsed = dataEntity.getDate("source.firstbsed");
      // 生效时间不能早于薪资核算组的最早生效日期
      if (bsed != null && firstBsed != null && SWCDateTimeUtils.dayBefore(bsed, firstBsed)) {
        String errorMsg = ResManager.loadKDString("生效时间不能早于薪资核算组的最早生效日期。",
            "CostPayrollGroupMapSaveValidator_1", "swc-pcs-opplugin");
        addFatalErrorMessage(extendedDataEntity, errorMsg);
      }

      String salaryItemAreaType = dataEntity.getString("salaryitem.areatype");
      // 国家/地区 2
      if ("2".equals(salaryItemAreaType)) {
        // The group's country comes from the "source" reference, so the salary item is compared
        // with the group rather than with the cost item.
        long groupCountryId = dataEntity.getLong("source.country.id");
        long salaryItemCountryId = dataEntity.getLong("salaryitem.country.id");
        if (groupCountryId != salaryItemCountryId) {
          String errorMsg = ResManager.loadKDString("请填写国家/地区与薪资核算组符合或国家/地区类型为通用的薪酬项目。",
              "CostPayrollGroupMapSaveValidator_2", "swc-pcs-opplugin");
          addFatalErrorMessage(extendedDataEntity, errorMsg);
        }
      }

      // This check runs even when the salary item check above has already failed, so both errors
      // can be reported together.
      String costItemAreaType = dataEntity.getString("costitem.areatype");
      // 国家/地区 2
      if ("2".equals(costItemAreaType)) {

        long groupCountryId = dataEntity.getLong("source.country.id");
        // The cost item is compared against the group's country read again from "source", not
        // against the salary item's country.
        long costItemCountryId = dataEntity.getLong("costitem.country.id");
        if (groupCountryId != costItemCountryId) {
          String errorMsg = ResManager.loadKDString("薪酬项目与成本项目的国家/地区类型+国家/地区需一致。",
              "CostPayrollGroupMapSaveValidator_3", "swc-pcs-opplugin");
          addFatalErrorMessage(extendedDataEntity, errorMsg);
        }
      }


    }
  }
}
