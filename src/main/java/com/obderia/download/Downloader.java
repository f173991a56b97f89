/*
 * Streams an HTTP resource into a file in the public downloads folder while other threads may
 * pause, resume or cancel it. start() runs the whole transfer on its caller's thread and checks
 * the flags guarded by this object's monitor before each buffer read. A pause blocks the loop in
 * waitWhilePaused until resume() or cancel() calls notifyAll. Only a read that reaches end of
 * stream counts as success; an IOException, an interrupt or a cancel deletes the partial file and
 * reports cancel or failure.
 */
package com.obderia.download;

import android.content.Context;
import android.os.Environment;

import com.obderia.logs.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载器：把url下载到公共下载目录（Environment.DIRECTORY_DOWNLOADS）下的fileName，
 * 通过DownloadListener报告开始（文件总大小）、进度（已完成的字节数）、暂停、恢复、成功、失败和取消。
 * start()在调用线程上阻塞直到下载结束；pause()/resume()/cancel()可从其他线程调用。
 */
public class Downloader {

	private static final String TAG = "Downloader";

	private static final int BUFFER_SIZE = 8192;

	private final Context context;
	private final String url;
	private final String fileName;
	private DownloadListener listener;

	private boolean running;
	private boolean paused;
	private boolean cancelled;

	public Downloader(Context context, String url, String fileName) {
		this.context = context;
		this.url = url;
		this.fileName = fileName;
	}

	public void setDownloadListener(DownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * 开始下载（阻塞）；已在下载时只恢复暂停的下载。
	 */
	public void start() {
		synchronized (this) {
			// A second start() while a download runs does not download again; it only wakes a
			// paused transfer and returns at once.
			if (running) {
				resumeLocked();
				return;
			}
			running = true;
			paused = false;
			cancelled = false;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File file = new File(dir, fileName);
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean done = false;
		try {
			dir.mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(30000);
			// Any status other than 200 is thrown so it takes the same failure path as a network
			// error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			// Is -1 when the server sends no length, and onStart then receives -1.
			int fileSize = conn.getContentLength();
			if (listener != null) {
				listener.onStart(fileSize);
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[BUFFER_SIZE];
			int completeSize = 0;
			int len;
			while (true) {
				// Runs before every read, so a pause takes effect after the current buffer; false
				// means cancelled and leaves done false.
				if (!waitWhilePaused()) {
					break;
				}
				len = in.read(buffer);
				if (len == -1) {
					done = true;
					break;
				}
				out.write(buffer, 0, len);
				// Running total: a 20000-byte file read in 8192-byte chunks reports 8192, 16384,
				// then 20000.
				completeSize += len;
				if (listener != null) {
					listener.onProgress(completeSize);
				}
			}
		} catch (IOException e) {
			Logs.d(TAG, "下载失败：" + e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller; done stays false, so the file is deleted
			// and the outcome reported.
			Thread.currentThread().interrupt();
		} finally {
			close(out);
			close(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		boolean wasCancelled;
		synchronized (this) {
			// Cleared before any listener callback, so a callback may call start() again.
			running = false;
			wasCancelled = cancelled;
		}
		if (done) {
			if (listener != null) {
				listener.onSuccess(file);
			}
			return;
		}
		file.delete();
		if (listener != null) {
			if (wasCancelled) {
				listener.onCancel();
			} else {
				listener.onFail();
			}
		}
	}

	/**
	 * 暂停下载。
	 */
	public void pause() {
		synchronized (this) {
			// Ignored unless a download runs unpaused and uncancelled, so onPause fires once per
			// pause.
			if (!running || paused || cancelled) {
				return;
			}
			paused = true;
		}
		if (listener != null) {
			listener.onPause();
		}
	}

	/**
	 * 恢复暂停的下载。
	 */
	public void resume() {
		synchronized (this) {
			resumeLocked();
		}
	}

	private void resumeLocked() {
		if (!paused) {
			return;
		}
		paused = false;
		// Wakes the thread blocked in waitWhilePaused; the caller must hold the monitor, and
		// onResume runs with it held.
		notifyAll();
		if (listener != null) {
			listener.onResume();
		}
	}

	/**
	 * 取消下载，已下载的部分文件被删除。
	 */
	public synchronized void cancel() {
		cancelled = true;
		// Clearing paused lets a paused loop wake and see the cancel; cancel() before start() has
		// no effect because start() resets the flag.
		paused = false;
		notifyAll();
	}

	/** 暂停时等待；返回false表示已取消。 */
	private synchronized boolean waitWhilePaused() throws InterruptedException {
		// Rechecked in a loop so a spurious wakeup keeps waiting.
		while (paused && !cancelled) {
			wait();
		}
		return !cancelled;
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// 忽略
			}
		}
	}
}
