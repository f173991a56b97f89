/*
 * Plain data holder for one advertising entry: form name, pop title, image source, target URL, a
 * distinguishing flag and a title, all kept as strings.
 */
package cn.com.symedor.bean;

public class AdvertisingBean {
	
      private String FORM;  //标题名称
      private String POP;	//标题
      private String IMAGESRC;//图片地址
      private String URL;//图片对应的URL
      private String FLAG;//区分

	  public String getIMAGESRC() {
		return IMAGESRC;
	}
	public void setIMAGESRC(String iMAGESRC) {
		IMAGESRC = iMAGESRC;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getFLAG() {
			return FLAG;
	}
	public void setFLAG(String fLAG) {
			FLAG = fLAG;
	}
	public String getPOP() {
			return POP;
	}
	public void setPOP(String pOP) {
			POP = pOP;
	}
	public String getFORM() {
			return FORM;
	}
	public void setFORM(String fORM) {
			FORM = fORM;
	}
	
	/**
	 * TITLE is declared apart from the other fields but is stored and read the same way, with no
	 * link to POP or FORM.
	 */
	private String TITLE;

	public String getTITLE() {
		return TITLE;
	}
	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}
}
