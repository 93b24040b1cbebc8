/*
 * Holds two lookup maps used during cost calculation: one from a string ID to a property map, and
 * one from a string ID to an AllotDetailEntryInfo record. Both start as empty HashMaps, so the
 * getters return usable maps unless a setter passes in null.
 */
package kd.swc.pcs.business.costallot.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * 成本计算-成本核算-核算-获取成本处理时相关数据
 */
public class AllotCostDealInfo {
	// <成本项目ID,成本项目相关信息>
	private Map<String, Map<String, Object>> salaryitemInfoMap = null;
	// <薪酬项目ID,成本分配归集弹层信息>
	private Map<String, AllotDetailEntryInfo> costSetupAllotInfoMap = null;

	public AllotCostDealInfo() {
		salaryitemInfoMap = new HashMap<>();
		costSetupAllotInfoMap = new HashMap<>();
	}

	public Map<String, Map<String, Object>> getSalaryitemInfoMap() {
		return salaryitemInfoMap;
	}

	public void setSalaryitemInfoMap(Map<String, Map<String, Object>> salaryitemInfoMap) {
		this.salaryitemInfoMap = salaryitemInfoMap;
	}

	public Map<String, AllotDetailEntryInfo> getCostSetupAllotInfoMap() {
		return costSetupAllotInfoMap;
	}

	public void setCostSetupAllotInfoMap(Map<String, AllotDetailEntryInfo> costSetupAllotInfoMap) {
		this.costSetupAllotInfoMap = costSetupAllotInfoMap;
	}
}
