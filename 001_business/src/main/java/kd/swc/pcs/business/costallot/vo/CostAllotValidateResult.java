/*
 * Carries the outcome of the check that runs before allocation details are generated. The flag
 * starts at false, so a new result reads as passed until setFlag(true) is called; a failed result
 * carries its message and reason code, while a passed one carries the generated allocation map.
 * The dimension scheme of the calculation task is kept alongside for the caller.
 */
package kd.swc.pcs.business.costallot.vo;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 成本计算-生成分摊明细-前置校验结果
 */
public class CostAllotValidateResult {
	// 校验是否不通过：true-不通过，停止生成
	private boolean flag = false;
	// 不通过时的提示信息
	private String message;
	// 不通过的原因编码：1-成本设置有变，需重新生成成本分摊结构
	private String code;
	// 核算任务对应的人力成本维度方案
	private DynamicObject dynamicObject;
	// 校验全部通过后的生成结果
	private Map<String, Object> allotMap;

	public CostAllotValidateResult() {
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public DynamicObject getDynamicObject() {
		return dynamicObject;
	}

	public void setDynamicObject(DynamicObject dynamicObject) {
		this.dynamicObject = dynamicObject;
	}

	public Map<String, Object> getAllotMap() {
		return allotMap;
	}

	public void setAllotMap(Map<String, Object> allotMap) {
		this.allotMap = allotMap;
	}
}
