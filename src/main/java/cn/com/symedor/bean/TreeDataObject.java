/*
 * Mutable holder for one product row. Each field is a String with a matching getter and setter, so
 * values keep exactly the text the response carried. Nothing is parsed, trimmed or checked here.
 */
package cn.com.symedor.bean;

/**
 * 首页数据中的摇钱树产品（INDEXDATA应答的List对象），字段名与应答键一致，值都是字符串。
 */
public class TreeDataObject {

	private String PRODUCT; //产品名称
	private String FINAME; //产品名称
	/**
	 * Kept as raw text beside the separate display form in YIELDDISPLAY, so a caller that needs a
	 * number must parse this value itself.
	 */
	private String YIELD; //利率
	private String YIELDDISPLAY; //收益率显示
	private String INCOMEDATE; //起息日
	private String ENDDATE; //到期日
	private String CONPROD; //合约编号
	/**
	 * Also raw text; this class applies no numeric conversion or range check to the amount.
	 */
	private String STARTAMOUNT; //起始额度
	private String STATE;
	private String SEQNO; //序号

	public String getPRODUCT() {
		return PRODUCT;
	}

	public void setPRODUCT(String pRODUCT) {
		PRODUCT = pRODUCT;
	}

	public String getFINAME() {
		return FINAME;
	}

	public void setFINAME(String fINAME) {
		FINAME = fINAME;
	}

	public String getYIELD() {
		return YIELD;
	}

	public void setYIELD(String yIELD) {
		YIELD = yIELD;
	}

	public String getYIELDDISPLAY() {
		return YIELDDISPLAY;
	}

	public void setYIELDDISPLAY(String yIELDDISPLAY) {
		YIELDDISPLAY = yIELDDISPLAY;
	}

	public String getINCOMEDATE() {
		return INCOMEDATE;
	}

	public void setINCOMEDATE(String iNCOMEDATE) {
		INCOMEDATE = iNCOMEDATE;
	}

	public String getENDDATE() {
		return ENDDATE;
	}

	public void setENDDATE(String eNDDATE) {
		ENDDATE = eNDDATE;
	}

	public String getCONPROD() {
		return CONPROD;
	}

	public void setCONPROD(String cONPROD) {
		CONPROD = cONPROD;
	}

	public String getSTARTAMOUNT() {
		return STARTAMOUNT;
	}

	public void setSTARTAMOUNT(String sTARTAMOUNT) {
		STARTAMOUNT = sTARTAMOUNT;
	}

	public String getSTATE() {
		return STATE;
	}

	public void setSTATE(String sTATE) {
		STATE = sTATE;
	}

	public String getSEQNO() {
		return SEQNO;
	}

	public void setSEQNO(String sEQNO) {
		SEQNO = sEQNO;
	}

}
