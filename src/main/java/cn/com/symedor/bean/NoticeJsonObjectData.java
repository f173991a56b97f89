/*
 * Wraps a notice response: one NoticeBean under List, a list of AdvertisingBean entries under
 * List1, and MSG, STATUS and noticeNum as strings. Accessors store and return the references as
 * given.
 */
package cn.com.symedor.bean;

import java.util.List;

public class NoticeJsonObjectData {
	
	private NoticeBean List; //公告内容
	private List<AdvertisingBean> List1 ;//广告内容
	private String MSG;
	private String STATUS;
	
	public String getMSG() {
		return MSG;
	}
	public void setMSG(String mSG) {
		MSG = mSG;
	}
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}
	public String getNoticeNum() {
		return noticeNum;
	}
	public void setNoticeNum(String noticeNum) {
		this.noticeNum = noticeNum;
	}

	/**
	 * A string, so callers must parse it before any numeric use.
	 */
	private String noticeNum;

	public NoticeBean getList() {
		return List;
	}

	public void setList(NoticeBean list) {
		List = list;
	}

	public List<AdvertisingBean> getList1() {
		return List1;
	}

	public void setList1(List<AdvertisingBean> list1) {
		List1 = list1;
	}
	
	
}
