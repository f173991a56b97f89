/*
 * Holds one parsed response that may carry a list of fund rows, a list of product rows, current
 * yield and income values, and history text with matching flags for products and funds.
 */
package cn.com.symedor.bean;

import java.util.List;

/**
 * Response wrapper.
 */
public class AllJsonObjectData {
	
	private List<FundListDataBean> fundList;
	
	private String YIELDNOW;
	private String INCOME;
	
	/**
	 * A field named List does not clash with java.util.List, because Java keeps field names and
	 * type names in separate namespaces; getList and setList read and write it.
	 */
	private List<JsonDataObject> List;
	
	private String historyPro;
	private String funHistoryPro;
	
	/**
	 * historyProFlag and funHFlag are separate strings from historyPro and funHistoryPro; setting
	 * one never changes its partner, and unset fields stay null.
	 */
	private String historyProFlag;
	public String getFunHistoryPro() {
		return funHistoryPro;
	}
	public void setFunHistoryPro(String funHistoryPro) {
		this.funHistoryPro = funHistoryPro;
	}
	public String getFunHFlag() {
		return funHFlag;
	}
	public void setFunHFlag(String funHFlag) {
		this.funHFlag = funHFlag;
	}
	private String funHFlag;
			
	public String getHistoryProFlag() {
		return historyProFlag;
	}
	public void setHistoryProFlag(String historyProFlag) {
		this.historyProFlag = historyProFlag;
	}
	
	public String getHistoryPro() {
		return historyPro;
	}
	public void setHistoryPro(String historyPro) {
		this.historyPro = historyPro;
	}
	public List<JsonDataObject> getList() {
		return List;
	}
	public void setList(List<JsonDataObject> list) {
		List = list;
	}
	public String getYIELDNOW() {
		return YIELDNOW;
	}
	public void setYIELDNOW(String yIELDNOW) {
		YIELDNOW = yIELDNOW;
	}
	public String getINCOME() {
		return INCOME;
	}
	public void setINCOME(String iNCOME) {
		INCOME = iNCOME;
	}
	public List<FundListDataBean> getFundList() {
		return fundList;
	}
	public void setFundList(List<FundListDataBean> fundList) {
		this.fundList = fundList;
	}
	
	

}
