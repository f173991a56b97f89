/*
 * Holds one icon entry as plain string fields with getters and setters. It does no parsing,
 * checking or conversion. Every field stays null until its setter runs, so a comparison written as
 * "1".equals(getFlag()) gives false rather than throwing.
 */
package cn.com.symedor.activity.other;

/**
 * 资源包config.xml中的一个图标入口。
 * url：已登录且已绑卡时的目标；url1：已登录未绑卡；url2：未登录；
 * flag："0"无动作，"1"需登录且绑卡，"2"需登录，"3"无需登录；come为"1"时打开OwnFunds；tag为"1"时显示热门标记。
 */
public class Pages {

	/**
	 * id and index are stored as text, not numbers, so any ordering by index compares strings.
	 */
	private String id;
	private String picNormalPath;
	private String url;
	private String url1;
	private String url2;
	private String index;
	private String flag;
	private String come;
	private String tag;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPicNormalPath() {
		return picNormalPath;
	}

	public void setPicNormalPath(String picNormalPath) {
		this.picNormalPath = picNormalPath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl1() {
		return url1;
	}

	public void setUrl1(String url1) {
		this.url1 = url1;
	}

	public String getUrl2() {
		return url2;
	}

	public void setUrl2(String url2) {
		this.url2 = url2;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getCome() {
		return come;
	}

	public void setCome(String come) {
		this.come = come;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
