/*
 * Parses JSON text into a Map with one shared Jackson ObjectMapper; null input gives null, and so
 * does any parse failure.
 */
package com.student.base.json;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON 字符串转 Map
 */
public class JSONComplie {
	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * @return 不是 JSON 对象的文本返回 null
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> jsonToMap(String json) {
		if (json == null)
			return null;
		try {
			return mapper.readValue(json, Map.class);
		} catch (Exception e) {
			return null;
		}
	}
}
