/*
 * Holds one notice with a title, content, date, type, a SAW value and an ID, all as strings with
 * plain accessors; it is the single notice carried in NoticeJsonObjectData's List field.
 */
package cn.com.symedor.bean;

public class NoticeBean {
	private String TITLE;
	private String CONTENT;
	private String NOTICE_DATE;
	private String NOTICE_TYPE;
	/**
	 * SAW is stored exactly as received; no conversion to a boolean happens here.
	 */
	private String SAW;
	private String ID;
	
	public String getCONTENT() {
		return CONTENT;
	}
	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}
	public String getNOTICE_DATE() {
		return NOTICE_DATE;
	}
	public void setNOTICE_DATE(String nOTICE_DATE) {
		NOTICE_DATE = nOTICE_DATE;
	}
	public String getSAW() {
		return SAW;
	}
	public void setSAW(String sAW) {
		SAW = sAW;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getNOTICE_TYPE() {
		return NOTICE_TYPE;
	}
	public void setNOTICE_TYPE(String nOTICE_TYPE) {
		NOTICE_TYPE = nOTICE_TYPE;
	}
	public String getTITLE() {
		return TITLE;
	}
	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}
}
