/*
 * A process-wide in-memory map shared by all screens. It is empty after each app start, and its
 * synchronized wrapper lets threads read and write single keys.
 */
package com.garlevel.xiaofubao.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** 应用运行期间的内存缓存 */
public final class CaceHashMapUtil {
	private static final Map<String, Object> CACHE = Collections.synchronizedMap(new HashMap<String, Object>());

	private CaceHashMapUtil() {
	}

	public static Object get(String key) {
		return CACHE.get(key);
	}

	public static void add(String key, Object value) {
		// Replaces any value already stored under key.
		CACHE.put(key, value);
	}

	public static void remove(String key) {
		CACHE.remove(key);
	}
}
