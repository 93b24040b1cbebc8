/*
 * Mutable holder for one accounting entry: a salary item ID, a calculation currency with its
 * amount, an original amount, a bearing currency with its amount, and two exchange-rate records.
 * Every field starts null and is only read and written through its own getter and setter; nothing
 * here converts one amount into another or checks that they agree.
 */
package kd.swc.pcs.business.costallot.vo;

import java.math.BigDecimal;

import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;

/**
 * 计算中心核算时存储分录信息
 */
public class AllotDetailEntryInfo {
	// 薪酬项目
	private Long salaryitem;
	// 计算币别
	private Long calcurrency;
	// 计算金额
	private BigDecimal calamount;
	// 原币金额
	private BigDecimal oriamount;
	// 承担币别
	private Long assucurrency;
	// 承担金额
	private BigDecimal assuamount;
	// 计算汇率
	private ExchangeRateInfo caexrate;
	// 分配汇率
	private ExchangeRateInfo acexrate;

	public Long getSalaryitem() {
		return salaryitem;
	}

	public void setSalaryitem(Long salaryitem) {
		this.salaryitem = salaryitem;
	}

	public Long getCalcurrency() {
		return calcurrency;
	}

	public void setCalcurrency(Long calcurrency) {
		this.calcurrency = calcurrency;
	}

	public BigDecimal getCalamount() {
		return calamount;
	}

	public void setCalamount(BigDecimal calamount) {
		this.calamount = calamount;
	}

	public BigDecimal getOriamount() {
		return oriamount;
	}

	public void setOriamount(BigDecimal oriamount) {
		this.oriamount = oriamount;
	}

	public Long getAssucurrency() {
		return assucurrency;
	}

	public void setAssucurrency(Long assucurrency) {
		this.assucurrency = assucurrency;
	}

	public BigDecimal getAssuamount() {
		return assuamount;
	}

	public void setAssuamount(BigDecimal assuamount) {
		this.assuamount = assuamount;
	}

	/**
	 * The calculation rate and the allocation rate are kept as two separate ExchangeRateInfo
	 * records, and either may stay null if never set.
	 */
	public ExchangeRateInfo getCaexrate() {
		return caexrate;
	}

	public void setCaexrate(ExchangeRateInfo caexrate) {
		this.caexrate = caexrate;
	}

	public ExchangeRateInfo getAcexrate() {
		return acexrate;
	}

	public void setAcexrate(ExchangeRateInfo acexrate) {
		this.acexrate = acexrate;
	}
}
