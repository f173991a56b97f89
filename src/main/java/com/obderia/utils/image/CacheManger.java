/*
 * Keeps image files in a disk cache directory as a list ordered oldest first and trims it to 50
 * files. getCacheFiles builds that list from the directory. delOverflowPic moves the newly saved
 * file to the newest end and deletes files from the oldest end. It works on the list the caller
 * kept, or rebuilds one from dir when given null. Subdirectories are never listed or deleted.
 */
package com.obderia.utils.image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * SD卡图片缓存目录管理：列出缓存文件（最旧的在前），超出上限时删除最旧的文件。
 */
public class CacheManger {

	/** SD卡缓存图片数上限 */
	private static final int MAX_CACHE_FILES = 50;

	/**
	 * dir下的缓存文件，按修改时间从旧到新；目录不存在时为空列表。
	 */
	public List<File> getCacheFiles(String dir) {
		List<File> files = new ArrayList<File>();
		File[] list = new File(dir).listFiles();
		// listFiles returns null when the path is missing or is not a directory, which yields the
		// empty list.
		if (list == null) {
			return files;
		}
		for (File f : list) {
			if (f.isFile()) {
				files.add(f);
			}
		}
		File[] sorted = files.toArray(new File[files.size()]);
		Arrays.sort(sorted, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long d = a.lastModified() - b.lastModified();
				// The long difference is reduced to its sign instead of being cast to int, where a
				// large time gap could overflow and flip the order.
				return d < 0 ? -1 : (d > 0 ? 1 : 0);
			}
		});
		return new ArrayList<File>(Arrays.asList(sorted));
	}

	/**
	 * 把新存的newFile记入缓存列表，超出上限时删除最旧的文件；返回更新后的列表。
	 */
	public synchronized List<File> delOverflowPic(List<File> cacheFiles, File newFile, String dir) {
		List<File> files = cacheFiles == null ? getCacheFiles(dir) : cacheFiles;
		// Removing first keeps a file that is saved again from appearing twice; File equality
		// compares paths.
		files.remove(newFile);
		files.add(newFile);
		// Example: with 50 files listed, adding a 51st removes the oldest from the list and
		// deletes it from disk.
		while (files.size() > MAX_CACHE_FILES) {
			File oldest = files.remove(0);
			oldest.delete();
		}
		return files;
	}
}
