/*
 * Describes one product row, the element type of AllJsonObjectData's List. It holds names, dates,
 * interest terms, amount limits, yields, fund issuer, an opening and closing window, a risk level
 * and sequence and state values, all as strings. Getters and setters pass references in and out
 * without checks, so dates and amounts keep whatever format the source text had, and any field may
 * be null.
 */
package cn.com.symedor.bean;

public class JsonDataObject {
  
	private String PRODUCT; //产品名称
	private String INCOMEDATE; //产品状态 
	/**
	 * ENDDATE and ENDDATEDISPLAY below are independent fields; updating one never updates the
	 * other.
	 */
	private String ENDDATE; // 到期日
	private String INTTYPE; //利息类型   
	private String INTPAYDAY; //付息日
	private String INTDATE; //产品计息日  
	private String CONPROD; //合约编号   
	/**
	 * Amount limits are text, so compare them only after parsing: as strings, "1000" sorts before
	 * "500".
	 */
	private String STARTAMOUNT ; //起始额度
	private String INCREASEAMOUNT; //增加额度
	private String AMOUNT; //交易额度 
	/**
	 * YIELD and YIELDDISPLAY below are separate values with separate accessors; neither is
	 * computed from the other.
	 */
	private String YIELD; //利率
	private String TOTALAMOUNT; //已购买额度
	private String STILLAMOUNT;//购买额度
	
	// 内部收益率用。
	private String YIELDDISPLAY;
	
	/**
	 * FINAME and PRODUCT are two separate name fields; each has its own accessors, and neither
	 * falls back to the other when empty.
	 */
	private String FINAME;//产品名称
	
	private String FUISSUER; //基金公司
	
	private String PROD_FLAG; //基金状态
	
	private String COLSTARTDATE;//营业开始日
	
	private String COLENDDATE;//营业结束日
	
	private String BUYAMOUNT;//购买额度
	
	private String RISK_LEL;//风险级别
	
// 赎回截止日期
	private String ENDDATEDISPLAY;

	/**
	 * LIST here is a plain string, unlike the List fields of the wrapper classes, which hold
	 * objects.
	 */
	private String LIST;
	
	private String SEQNO;//序号
	
	private String STATE;
	
	public String getCONPROD() {
		return CONPROD;
	}

	public void setCONPROD(String cONPROD) {
		CONPROD = cONPROD;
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

	public String getLIST() {
		return LIST;
	}

	public void setLIST(String lIST) {
		LIST = lIST;
	}

	public String getCOLENDDATE() {
		return COLENDDATE;
	}

	public void setCOLENDDATE(String cOLENDDATE) {
		COLENDDATE = cOLENDDATE;
	}

	public String getINTPAYDAY() {
		return INTPAYDAY;
	}

	public void setINTPAYDAY(String iNTPAYDAY) {
		INTPAYDAY = iNTPAYDAY;
	}

	public String getINTDATE() {
		return INTDATE;
	}

	public void setINTDATE(String iNTDATE) {
		INTDATE = iNTDATE;
	}

	public String getINCREASEAMOUNT() {
		return INCREASEAMOUNT;
	}

	public void setINCREASEAMOUNT(String iNCREASEAMOUNT) {
		INCREASEAMOUNT = iNCREASEAMOUNT;
	}

	public String getPRODUCT() {
		return PRODUCT;
	}

	public void setPRODUCT(String pRODUCT) {
		PRODUCT = pRODUCT;
	}

	public String getINCOMEDATE() {
		return INCOMEDATE;
	}

	public void setINCOMEDATE(String iNCOMEDATE) {
		INCOMEDATE = iNCOMEDATE;
	}

	public String getAMOUNT() {
		return AMOUNT;
	}

	public void setAMOUNT(String aMOUNT) {
		AMOUNT = aMOUNT;
	}

	public String getYIELD() {
		return YIELD;
	}

	public void setYIELD(String yIELD) {
		YIELD = yIELD;
	}

	public String getSTARTAMOUNT() {
		return STARTAMOUNT;
	}

	public void setSTARTAMOUNT(String sTARTAMOUNT) {
		STARTAMOUNT = sTARTAMOUNT;
	}

	public String getPROD_FLAG() {
		return PROD_FLAG;
	}

	public void setPROD_FLAG(String pROD_FLAG) {
		PROD_FLAG = pROD_FLAG;
	}

	public String getCOLSTARTDATE() {
		return COLSTARTDATE;
	}

	public void setCOLSTARTDATE(String cOLSTARTDATE) {
		COLSTARTDATE = cOLSTARTDATE;
	}

	public String getYIELDDISPLAY() {
		return YIELDDISPLAY;
	}

	public void setYIELDDISPLAY(String yIELDDISPLAY) {
		YIELDDISPLAY = yIELDDISPLAY;
	}

	public String getSTILLAMOUNT() {
		return STILLAMOUNT;
	}

	public void setSTILLAMOUNT(String sTILLAMOUNT) {
		STILLAMOUNT = sTILLAMOUNT;
	}

	public String getBUYAMOUNT() {
		return BUYAMOUNT;
	}

	public void setBUYAMOUNT(String bUYAMOUNT) {
		BUYAMOUNT = bUYAMOUNT;
	}

	public String getFINAME() {
		return FINAME;
	}

	public void setFINAME(String fINAME) {
		FINAME = fINAME;
	}

	public String getINTTYPE() {
		return INTTYPE;
	}

	public void setINTTYPE(String iNTTYPE) {
		INTTYPE = iNTTYPE;
	}

	public String getRISK_LEL() {
		return RISK_LEL;
	}

	public void setRISK_LEL(String rISK_LEL) {
		RISK_LEL = rISK_LEL;
	}

	public String getTOTALAMOUNT() {
		return TOTALAMOUNT;
	}

	public void setTOTALAMOUNT(String tOTALAMOUNT) {
		TOTALAMOUNT = tOTALAMOUNT;
	}

	public String getFUISSUER() {
		return FUISSUER;
	}

	public void setFUISSUER(String fUISSUER) {
		FUISSUER = fUISSUER;
	}

	public String getENDDATEDISPLAY() {
		return ENDDATEDISPLAY;
	}

	public void setENDDATEDISPLAY(String eNDDATEDISPLAY) {
		ENDDATEDISPLAY = eNDDATEDISPLAY;
	}

	public String getENDDATE() {
		return ENDDATE;
	}

	public void setENDDATE(String eNDDATE) {
		ENDDATE = eNDDATE;
	}

}
