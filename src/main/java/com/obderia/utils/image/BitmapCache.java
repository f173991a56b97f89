/*
 * Least-recently-used bitmap store keyed by string, built on an access-ordered LinkedHashMap. Both
 * methods synchronize on the instance, because even get reorders the map.
 */
package com.obderia.utils.image;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 内存图片缓存：最多保存size张，超出时丢弃最久未用的一张。可从多个线程使用。
 */
public class BitmapCache {

	private final Map<String, Bitmap> map;

	public BitmapCache(final int size) {
		// The true argument selects access order, so each get moves an entry to the newest end,
		// and eviction then removes the least recently used entry.
		map = new LinkedHashMap<String, Bitmap>(size + 1, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
				// Example: with size 3, the fourth put makes size() 4, and the eldest entry is
				// dropped.
				return size() > size;
			}
		};
	}

	public synchronized Bitmap get(String key) {
		return map.get(key);
	}

	public synchronized void put(String key, Bitmap bitmap) {
		map.put(key, bitmap);
	}
}
