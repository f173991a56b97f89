/*
 * Two no-argument callbacks a dialog runs for its buttons.
 */
package cn.com.symedor.inter;

public interface DialogAction {
	/**
	 * 点击确认按钮操作
	 */
	public void leftAction();
	
	/**
	 *点击取消按钮操作
	 */
	public void rightAction();
}
