/*
 * Immutable menu entry: the id, title and image resource are set once in the constructor and
 * afterwards only read through the getters.
 */
package cn.com.symedor.bean;

/**
 * 菜单项：编号、名称和图标资源（0表示没有图标）。
 */
public class MenuBean {

	private int id;
	private String title;
	private int img;

	public MenuBean(int id, String title, int img) {
		this.id = id;
		this.title = title;
		this.img = img;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getImg() {
		return img;
	}
}
