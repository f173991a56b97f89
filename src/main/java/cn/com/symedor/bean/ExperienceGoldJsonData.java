/*
 * Carries one experience-gold record as five strings (total amount, bank code, gold amount,
 * available balance, customer number) with direct getters and setters. Amounts stay as text, so
 * any arithmetic needs the caller to parse them first.
 */
package cn.com.symedor.bean;

public class ExperienceGoldJsonData {
	private String TOTALAMT;//体验金金额
	private String BANKCODE;//行号
	private String EGOLD;//黄金金额
	private String EOG_EXCHANGE;//体验金可用余额
	private String CUSTNO;//客户号
	public String getTOTALAMT() {
		return TOTALAMT;
	}
	public void setTOTALAMT(String tOTALAMT) {
		TOTALAMT = tOTALAMT;
	}
	public String getBANKCODE() {
		return BANKCODE;
	}
	public void setBANKCODE(String bANKCODE) {
		BANKCODE = bANKCODE;
	}
	public String getEGOLD() {
		return EGOLD;
	}
	public void setEGOLD(String eGOLD) {
		EGOLD = eGOLD;
	}
	public String getEOG_EXCHANGE() {
		return EOG_EXCHANGE;
	}
	public void setEOG_EXCHANGE(String eOG_EXCHANGE) {
		EOG_EXCHANGE = eOG_EXCHANGE;
	}
	public String getCUSTNO() {
		return CUSTNO;
	}
	public void setCUSTNO(String cUSTNO) {
		CUSTNO = cUSTNO;
	}
	

}
