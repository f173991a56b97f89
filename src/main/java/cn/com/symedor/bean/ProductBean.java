/*
 * Holds a product's name, end date, amount, income date, yield and interest date as camel-case
 * strings. Each value has a getter and setter that store it unchanged, unlike the upper-case
 * fields of JsonDataObject, which carry similar data.
 */
package cn.com.symedor.bean;

public class ProductBean {

	private String productName;
	private String endDate;
	private String amount;
	private String inComeDate;
	/**
	 * yield and amount stay as text, so any arithmetic needs parsing first, and a value that was
	 * never set returns null.
	 */
	private String yield;
	public String getIntDate() {
		return intDate;
	}
	public void setIntDate(String intDate) {
		this.intDate = intDate;
	}
	public String getInComeDate() {
		return inComeDate;
	}
	public void setInComeDate(String inComeDate) {
		this.inComeDate = inComeDate;
	}
	private String intDate;
	
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
	public String getYield() {
		return yield;
	}
	public void setYield(String yield) {
		this.yield = yield;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	


}
