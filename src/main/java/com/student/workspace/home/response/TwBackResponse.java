/*
 * Reply for submitting a question; data is a list of string-to-string maps rather than a typed
 * bean.
 */
package com.student.workspace.home.response;

import com.student.base.json.Response;

import java.util.List;
import java.util.Map;

/**
 * 提问结果Response对象：rsp_qno 问题编号，rsp_balance 剩余金币；保存草稿时 data 为 null
 */
public class TwBackResponse extends Response {

	private List<Map<String, String>> data;

	public List<Map<String, String>> getData() {
		return data;
	}

}
