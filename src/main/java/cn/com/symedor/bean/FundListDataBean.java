/*
 * Holds one fund row, the element type of AllJsonObjectData's fundList, as nine string fields with
 * getters and setters that store values unchanged.
 */
package cn.com.symedor.bean;

public class FundListDataBean {
	private String PRODUCT;
	private String FINAME;
	private String FUISSUER;
	/**
	 * VALUE, AMOUNT, SHARE and FUNDS_NPV are kept as text, so callers parse them before any
	 * arithmetic and must handle null when a response leaves one out.
	 */
	private String VALUE;
	private String AMOUNT;
	private String SHARE;
	private String FUNDS_NPV;
	/**
	 * SEQNO and STATE share their names with fields in JsonDataObject and IndexJsonDataObject but
	 * are independent copies.
	 */
	private String SEQNO;
	private String STATE;
	
	public String getSEQNO() {
		return SEQNO;
	}
	public void setSEQNO(String sEQNO) {
		SEQNO = sEQNO;
	}
	public String getFUNDS_NPV() {
		return FUNDS_NPV;
	}
	public void setFUNDS_NPV(String fUNDS_NPV) {
		FUNDS_NPV = fUNDS_NPV;
	}
	public String getSHARE() {
		return SHARE;
	}
	public void setSHARE(String sHARE) {
		SHARE = sHARE;
	}
	public String getFINAME() {
		return FINAME;
	}
	public void setFINAME(String fINAME) {
		FINAME = fINAME;
	}
	public String getVALUE() {
		return VALUE;
	}
	public void setVALUE(String vALUE) {
		VALUE = vALUE;
	}
	public String getPRODUCT() {
		return PRODUCT;
	}
	public void setPRODUCT(String pRODUCT) {
		PRODUCT = pRODUCT;
	}
	public String getAMOUNT() {
		return AMOUNT;
	}
	public void setAMOUNT(String aMOUNT) {
		AMOUNT = aMOUNT;
	}
	public String getFUISSUER() {
		return FUISSUER;
	}
	public void setFUISSUER(String fUISSUER) {
		FUISSUER = fUISSUER;
	}
	
	public String getSTATE() {
		return STATE;
	}
	public void setSTATE(String sTATE) {
		STATE = sTATE;
	}
	
	
	
}
