/*
 * Holds one flat response record. It mixes result fields (RETCODE, STATUS, MSG, TRXCODE, SOURCE),
 * transaction date and time, and product and yield values, all as strings, with one nested
 * TreeDataObject under List. Every accessor only reads or writes its own field, so nothing is
 * derived, defaulted or checked, and any part the response omits stays null. Fields declared after
 * the accessors work exactly like those declared before them.
 */
package cn.com.symedor.bean;

public class IndexJsonDataObject {

	private String CURRNO; //币种代码

	private String BRN_NO; //银行代码

	private String YIELDNOW; //最新年收益  

	private String CHANGE_INTRATE; // 国债利币收比

	private String FUCOMCODE; //综合理财编号

	private String ENDDATE; // 到期日
	
	private String SEQNO;//序号
	
	private String STATE;
	
	private String BNKNBR;
	
	private String FUNDINCOME3;
	
	private String FUCODE;
	
	private String RESERVED;
	
	/**
	 * YIELDNOW_SIGN is stored apart from YIELDNOW; setting either one leaves the other unchanged.
	 */
	private String YIELDNOW_SIGN;
	
	private String TRXDATE;
	
	private String STATUS;
	
	private String YIE3;
	
	private String OPE_NO;
	
	private String FUNDINCOME;
	
	/**
	 * Result fields sit in the same object as the business fields, so a single instance carries
	 * both, and callers read them side by side.
	 */
	private String RETCODE;
	

	public String getSEQNO() {
		return SEQNO;
	}

	public void setSEQNO(String sEQNO) {
		SEQNO = sEQNO;
	}

	public String getBNKNBR() {
		return BNKNBR;
	}

	public void setBNKNBR(String bNKNBR) {
		BNKNBR = bNKNBR;
	}

	public String getSTATE() {
		return STATE;
	}

	public void setSTATE(String sTATE) {
		STATE = sTATE;
	}

	public String getFUNDINCOME3() {
		return FUNDINCOME3;
	}

	public void setFUNDINCOME3(String fUNDINCOME3) {
		FUNDINCOME3 = fUNDINCOME3;
	}

	public String getFUCODE() {
		return FUCODE;
	}

	public void setFUCODE(String fUCODE) {
		FUCODE = fUCODE;
	}

	public String getRESERVED() {
		return RESERVED;
	}

	public void setRESERVED(String rESERVED) {
		RESERVED = rESERVED;
	}

	public String getYIELDNOW_SIGN() {
		return YIELDNOW_SIGN;
	}

	public void setYIELDNOW_SIGN(String yIELDNOW_SIGN) {
		YIELDNOW_SIGN = yIELDNOW_SIGN;
	}

	public String getTRXDATE() {
		return TRXDATE;
	}

	public void setTRXDATE(String tRXDATE) {
		TRXDATE = tRXDATE;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

	public String getYIE3() {
		return YIE3;
	}

	public void setYIE3(String yIE3) {
		YIE3 = yIE3;
	}

	public String getOPE_NO() {
		return OPE_NO;
	}

	public void setOPE_NO(String oPE_NO) {
		OPE_NO = oPE_NO;
	}

	public String getFUNDINCOME() {
		return FUNDINCOME;
	}

	public void setFUNDINCOME(String fUNDINCOME) {
		FUNDINCOME = fUNDINCOME;
	}

	public String getRETCODE() {
		return RETCODE;
	}

	public void setRETCODE(String rETCODE) {
		RETCODE = rETCODE;
	}


	public String getTRXCODE() {
		return TRXCODE;
	}

	public void setTRXCODE(String tRXCODE) {
		TRXCODE = tRXCODE;
	}

	public String getMSG() {
		return MSG;
	}

	public void setMSG(String mSG) {
		MSG = mSG;
	}

	public String getSOURCE() {
		return SOURCE;
	}

	public void setSOURCE(String sOURCE) {
		SOURCE = sOURCE;
	}

	public String getSTARTDATE() {
		return STARTDATE;
	}

	public void setSTARTDATE(String sTARTDATE) {
		STARTDATE = sTARTDATE;
	}

	public String getTRXTIME() {
		return TRXTIME;
	}

	public void setTRXTIME(String tRXTIME) {
		TRXTIME = tRXTIME;
	}

	/**
	 * These five fields are declared below their accessors; in Java the order of declaration has
	 * no effect on access.
	 */
	private String TRXCODE;
	
	private String MSG;
	
	private String SOURCE;
	
	private String STARTDATE;
	
	private String TRXTIME;
	
	/**
	 * The only field that is not a string: it holds a single TreeDataObject rather than a
	 * collection, and its name does not clash with the type java.util.List.
	 */
	private TreeDataObject List;

	public TreeDataObject getList() {
		return List;
	}

	public void setList(TreeDataObject list) {
		List = list;
	}

	public String getCURRNO() {
		return CURRNO;
	}

	public void setCURRNO(String cURRNO) {
		CURRNO = cURRNO;
	}

	public String getBRN_NO() {
		return BRN_NO;
	}

	public void setBRN_NO(String bRN_NO) {
		BRN_NO = bRN_NO;
	}

	public String getYIELDNOW() {
		return YIELDNOW;
	}

	public void setYIELDNOW(String yIELDNOW) {
		YIELDNOW = yIELDNOW;
	}

	public String getCHANGE_INTRATE() {
		return CHANGE_INTRATE;
	}

	public void setCHANGE_INTRATE(String cHANGE_INTRATE) {
		CHANGE_INTRATE = cHANGE_INTRATE;
	}

	public String getFUCOMCODE() {
		return FUCOMCODE;
	}

	public void setFUCOMCODE(String fUCOMCODE) {
		FUCOMCODE = fUCOMCODE;
	}

	public String getENDDATE() {
		return ENDDATE;
	}

	public void setENDDATE(String eNDDATE) {
		ENDDATE = eNDDATE;
	}

}
