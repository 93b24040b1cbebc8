/*
 * For each saved mapping between a salary item and a cost item, requires that the two items have
 * the same country id whenever the cost item's area type is "2". A mismatch adds a fatal error to
 * that record. Any other area type skips the country check entirely.
 */
package kd.swc.pcs.opplugin.validator.costmap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * @description 薪酬项目与成本项目保存校验
 */
public class CostPayRollCalMapSaveValidator extends SWCDataBaseValidator {

  @Override
  public void validate() {

    ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
    for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {

      DynamicObject dataEntity = extendedDataEntity.getDataEntity();
      String costItemAreaType = dataEntity.getString("costitem.areatype");
      // 国家/地区 2
      if ("2".equals(costItemAreaType)) {

        // The salary item's own area type is not read here; only the cost item's type triggers the
        // comparison.
        long salaryItemCountryId = dataEntity.getLong("salaryitem.country.id");
        long costItemCountryId = dataEntity.getLong("costitem.country.id");
        // The ids are primitive longs, so this compares values. For example, 1001 and 1001 pass
        // while 1001 and 1002 fail.
        if (salaryItemCountryId != costItemCountryId) {
          String errorMsg = ResManager.loadKDString("薪酬项目与成本项目的国家/地区类型+国家/地区需一致。",
              "CostPayRollCalMapSaveValidator_1", "swc-pcs-opplugin");
          addFatalErrorMessage(extendedDataEntity, errorMsg);
        }
      }
    }
  }
}
