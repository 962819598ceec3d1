/*
 * Serializes a string map into a JSON object string with a shared ObjectMapper, logging and
 * returning null if writing fails.
 */
package com.student.base.json;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Map 转 JSON 字符串
 */
public class JSONDeComplie {
	private static final ObjectMapper mapper = new ObjectMapper();

	public static String Map2Json(Map<String, String> map) {
		try {
			return mapper.writeValueAsString(map);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
