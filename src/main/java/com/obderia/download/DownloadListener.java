package com.obderia.download;

import java.io.File;

/**
 * 文件下载的监听类Interface.
 * 
 * 使用范例
 * 
 * <pre>
 * DownloadListener listener = new DownloadListener() {
 * 
 * 	public void onCancel() {
 * 		// 下载取消事件
 * 	}
 * 
 * 	public void onFail() {
 * 		// 下载失败
 * 	}
 * 
 * 	public void onProgress(int completeSize) {
 * 		// 下载进度更新事件，其中completeSize为已经完成的数据大小。注意，传进函数的是已完成的绝对大小，而非一个百分比。
 * 	}
 * 
 * 	public void onSuccess(File file) {
 * 		// 下载成功事件，其中file为当前下载产生的文件
 * 	}
 * 
 * 	public void onStart(int fileSize) {
 * 		// 下载开始时触发事件，fileSize为文件的总大小
 * 	}
 * 
 * 	public void onPause() {
 * 		// 暂停事件
 * 	}
 * 
 * 	public void onResume() {
 * 		// 恢复事件
 * 	}
 * }
 * 
 * </pre>
 * 
 */
public interface DownloadListener {

	/**
	 * 下载开始事件
	 * 
	 * @param fileSize
	 *            文件的总大小
	 */
	void onStart(int fileSize);

	/**
	 * 下载暂停事件
	 */
	void onPause();

	/**
	 * 下载恢复事件
	 */
	void onResume();

	/**
	 * 下载执行中事件
	 * 
	 * @param completeSize
	 *            已经完成的绝对大小
	 */
	void onProgress(int completeSize);

	/**
	 * 下载成功事件
	 * 
	 * @param file
	 *            下载产生的文件
	 */
	void onSuccess(File file);

	/**
	 * 下载失败事件
	 */
	void onFail();

	/**
	 * 下载被取消事件
	 */
	void onCancel();

}
