/*
 * Checks that each human-cost dimension configuration record lies in the same country or region as
 * the cost adapter it references, whenever that adapter's area type is "2". validate takes the
 * country field name and the error text from the first record's entity type, then follows one of
 * two paths. Outside import it reads both countries through the record's own reference properties.
 * During import (option variable "isimport" equal to "1") it collects the adapter and source ids,
 * queries lcs_costadaption and the matching source bill once each into id-keyed maps, and compares
 * the countries held there. A mismatch adds a fatal error to that record.
 */
package kd.swc.pcs.opplugin.validator.costcfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

/**
 * 成本设置（人力成本维度方案）数据国家/地区校验
 * 
 *
 */
public class CostCfgCountryValidator extends SWCDataBaseValidator {
	
	   @Override
	    public void validate()
	    {
	        ExtendedDataEntity[] extendedDataEntities = getDataEntities();

	        // An empty batch has no first entity to read the entity type from, so the method stops
	        // before it indexes element 0.
	        if (extendedDataEntities.length == 0) {
	            return;
	        }


	        // The country key and the message come from the first entity only, so every entity in
	        // the batch is treated as that same entity type.
	        ExtendedDataEntity extendedDataEntity = extendedDataEntities[0];
	        String countryKey = getCountryKey(extendedDataEntity);
	        
	        String errorCountryMessage = getErrorCountryMessage(extendedDataEntity);

	        OperateOption option = getOption();
	 		Map<String, String> variables = option.getVariables();
	 		String importType = variables.get("isimport");
	 		if(null != importType && "1".equals(importType)) {
	 			List<Long> costAdapterIdList = new ArrayList<>(10);
	 			List<Long> costSourceIdList = new ArrayList<>(10);
	 			
	 			String billName = extendedDataEntity.getDataEntity().getDataEntityType().getName();
	 			// The salary item configuration reads its source id through "source.id" and the
	 			// other types read the "source" property directly. The same key is used again
	 			// later to look up each record's source in the map.
	 			String sourceIdKey = "pcs_costsalaryitemcfg".equals(billName) ? "source.id" : "source";
	 			
	 			// Fills both id lists in entity order. Duplicate ids are kept, and the "in" filter
	 			// still returns each matching record once.
	 			initFilterList(extendedDataEntities, costAdapterIdList, costSourceIdList, sourceIdKey);
	 			
	 	        String queryBillName = getQueryBillName(billName);
	 	        Map<Long, DynamicObject> sourceDyMap = getQueryMap(countryKey, costSourceIdList, queryBillName);
	 	        // Adapters are fetched with only their area type and country, which are the only
	 	        // fields validatorImportCountry reads.
	 	        Map<Long, DynamicObject> costAdapterMap = getQueryMap("areatype,country", costAdapterIdList, "lcs_costadaption");
	 	        validatorImportCountry(extendedDataEntities, countryKey, sourceIdKey, errorCountryMessage, sourceDyMap, costAdapterMap);
	 		}else {
	 			validatorCountry(extendedDataEntities, countryKey, errorCountryMessage);
	 		}

	    }


	/**
	 * 成本设置（人力成本维度方案）数据国家/地区校验
	 * 
	 * @param extendedDataEntities
	 * @param countryKey
	 * @param errorCountryMessage
	 */
	private void validatorCountry(ExtendedDataEntity[] extendedDataEntities, String countryKey, String errorCountryMessage) {
		// countryKey names the reference on the source record, so appending ".id" gives its id.
		// For pcs_costpostcfg, for example, the path read below is "source.countryregion.id".
		String sourceCountryKey = countryKey + ".id";
		for(ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
			DynamicObject costCfgDy = extendedDataEntity.getDataEntity();
			
			String costAdapterAreaType = costCfgDy.getString("costadapter.areatype");
			// Only adapters with area type "2" are compared by country. Any other area type passes
			// without a check.
			if ("2".equals(costAdapterAreaType)) {
				long costAdapterCountryId = costCfgDy.getLong("costadapter.country.id");
				long sourceCountryId = costCfgDy.getLong("source." + sourceCountryKey);
				// The ids are compared as primitive longs. An adapter country of 1001 against a
				// source country of 1002 fails the record, while equal ids pass.
				if (costAdapterCountryId != sourceCountryId) {
					addFatalErrorMessage(extendedDataEntity, errorCountryMessage);
				}
			}
		}
	}



	/**
	 * 初始化数组
	 * 
	 * @param extendedDataEntities	成本设置（人力成本维度方案）列表
	 * @param costAdapterIdList		成本对象数组
	 * @param costSourceIdList		对象数组
	 * @param sourceIdKey			sourceId
	 */
	private void initFilterList(ExtendedDataEntity[] extendedDataEntities, List<Long> costAdapterIdList,
			List<Long> costSourceIdList, String sourceIdKey) {
		for (ExtendedDataEntity extendedDataEntity: extendedDataEntities) {
			DynamicObject costCfgDy = extendedDataEntity.getDataEntity();
			
			long costAdapterId = costCfgDy.getLong("costadapter");
			long sourceId = costCfgDy.getLong(sourceIdKey);
			costAdapterIdList.add(costAdapterId);
			costSourceIdList.add(sourceId);
		}
	}



	/**
	 * 导入成本设置（人力成本维度方案）数据国家/地区校验
	 * 
	 * @param extendedDataEntities	成本设置（人力成本维度方案）列表
	 * @param countryKey			国家Key
	 * @param sourceIdKey			sourceIdKey
	 * @param errorCountryMessage	人力成本维度方案的国家/地区不匹配类型
	 * @param sourceDyMap			对象Map
	 * @param costAdapterMap		成本对象Map
	 */
	private void validatorImportCountry(ExtendedDataEntity[] extendedDataEntities, String countryKey,
			String sourceIdKey, String errorCountryMessage, Map<Long, DynamicObject> sourceDyMap,
			Map<Long, DynamicObject> costAdapterMap) {
		String sourceCountryKey = countryKey + ".id";
		for (ExtendedDataEntity extendedDataEntity: extendedDataEntities) {
			DynamicObject costCfgDy = extendedDataEntity.getDataEntity();
			
			Long costAdapterId = costCfgDy.getLong("costadapter");
			// Looks up the adapter by the id that initFilterList collected. The map holds whatever
			// the query returned for those ids.
			DynamicObject costAdapterDy = costAdapterMap.get(costAdapterId);
			String areaType = costAdapterDy.getString("areatype");
			if ("2".equals(areaType)) {
				long costAdapterCountryId = costAdapterDy.getLong("country.id");
				
				long sourceId = costCfgDy.getLong(sourceIdKey);
				DynamicObject sourceDy = sourceDyMap.get(sourceId);
				// Here the country path is relative to the queried source record, for example
				// "companyarea.id" for a department configuration, because sourceDyMap holds the
				// source records themselves.
				long sourceCountryId = sourceDy.getLong(sourceCountryKey);
				if (costAdapterCountryId != sourceCountryId) {
					addFatalErrorMessage(extendedDataEntity, errorCountryMessage);
				}
			}
			
		}
	}



	/**
	 * 获取查询国家/地区的DynamicObject对象Map
	 * 
	 * @param countryKey		国家Key
	 * @param costSourceIdList	成本对象数组
	 * @param queryBillName		对象名称
	 * @return Map<Long, DynamicObject> 
	 */
	private Map<Long, DynamicObject> getQueryMap(String countryKey, List<Long> costSourceIdList, String queryBillName) {
		SWCDataServiceHelper sourceHelper = new SWCDataServiceHelper(queryBillName);
		
		// A single query covers the whole batch instead of one lookup per entity.
		QFilter sourceIdFilter = new QFilter("id", "in", costSourceIdList);
		// countryKey is used as the select field list, so the adapter call passes
		// "areatype,country" to fetch two fields.
		DynamicObject[] sourceDyArr = sourceHelper.query(countryKey, new QFilter[] {sourceIdFilter});
		Map<Long, DynamicObject> sourceDyMap = new HashMap<>(16);
		for (DynamicObject sourceDy : sourceDyArr) {
			long sourceId = sourceDy.getLong("id");
			// Records are keyed by id for direct lookup. A requested id that has no record simply
			// has no entry.
			sourceDyMap.put(sourceId, sourceDy);
			
		}
		return sourceDyMap;
	}



	/**
	 * 根据不同的成本维度方案国家/地区字段返回查询的单据ID
	 * 
	 * @param billName 成本维度Key
	 * @return String 单据ID
	 */
	private String getQueryBillName(String billName) {
	String queryBillName;
	if ("pcs_costdeptcfg".equals(billName)) {
		queryBillName ="haos_adminorghr";
	} else if ("pcs_costpostcfg".equals(billName)) {
		queryBillName = "hbpm_positionhr";
	} else if ("pcs_costsalaryfilecfg".equals(billName)) {
		queryBillName = "hsas_salaryfile";
	} else if ("pcs_costitemcfg".equals(billName) || "pcs_costsalaryitemcfg".equals(billName)) {
		queryBillName = "hsbs_salaryitem";
	} else if ("pcs_costgroupcfg".equals(billName)) {
		queryBillName = "hsas_payrollgrp";
	} else {
		// Unknown types fall back to the salary item bill, the same bill used for pcs_costitemcfg
		// and pcs_costsalaryitemcfg.
		queryBillName = "hsbs_salaryitem";
	}
		return queryBillName;
	}



	/**
	 * 根据不同的成本维度类型获取国家/地区字段名称
	 * 
	 * @param extendedDataEntity 成本设置（人力成本维度方案）实体
	 * @return String 国家/地区字段名称
	 */
	private String getCountryKey(ExtendedDataEntity extendedDataEntity) {
		String billName = extendedDataEntity.getDataEntity().getDataEntityType().getName();
		String countryKey;
		if("pcs_costdeptcfg".equals(billName)) {
			countryKey = "companyarea";
		}else if("pcs_costpostcfg".equals(billName)) {
			countryKey = "countryregion";
		}else if("pcs_costsalaryfilecfg".equals(billName)) {
			countryKey = "payrollregion";
		}else {
	        // Item, salary item and payroll group configurations, and any other type, use the
	        // "country" field. The field chosen here is selected from the bill chosen by
	        // getQueryBillName, so the two mappings have to name matching pairs.
	        countryKey = "country";
		}
		return countryKey;
	}



	/**
	 * 获得人力成本维度方案的国家/地区不匹配类型
	 * 
	 * @param extendedDataEntity 成本设置（人力成本维度方案）实体
	 * @return String 国家错误信息
	 */
	private String getErrorCountryMessage(ExtendedDataEntity extendedDataEntity) {
		// Types without a branch, such as pcs_costgroupcfg, keep this empty remark.
		String remark = "";
		String billFormId = extendedDataEntity.getDataEntity().getDataEntityType().getName();
		if("pcs_costitemcfg".equals(billFormId)) {
			remark = ResManager.loadKDString("薪酬项目与人力成本维度方案的国家/地区需一致。",
					"CostCfgCountryValidator_2", "swc-pcs-opplugin", new Object[0]);
		}else if ("pcs_costdeptcfg".equals(billFormId)){
			remark= ResManager.loadKDString("行政组织与人力成本维度方案的国家/地区需一致。",
					"CostCfgCountryValidator_3", "swc-pcs-opplugin", new Object[0]);
		}else if ("pcs_costpostcfg".equals(billFormId)) {
			remark = ResManager.loadKDString("岗位与人力成本维度方案的国家/地区需一致。",
					"CostCfgCountryValidator_4", "swc-pcs-opplugin", new Object[0]);
		}else if ("pcs_costsalaryfilecfg".equals(billFormId)) {
			remark = ResManager.loadKDString("人员薪资档案的发薪管理属地与人力成本维度方案的国家/地区需一致。",
					"CostCfgCountryValidator_5", "swc-pcs-opplugin", new Object[0]);
		}else if ("pcs_costsalaryitemcfg".equals(billFormId)) {
			remark = ResManager.loadKDString("人员薪资档案的发薪管理属地、薪酬项目的国家/地区与人力成本维度方案的国家/地区需一致。",
					"CostCfgCountryValidator_6", "swc-pcs-opplugin", new Object[0]);
		}
		return remark;
	}



}
