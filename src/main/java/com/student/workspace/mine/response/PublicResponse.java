package com.student.workspace.mine.response;

import com.student.base.json.Response;

/**
 * data 没有固定类型的Response对象，调用方按接口转换成 Map 或 List
 */
public class PublicResponse extends Response {

	private Object data;

	public Object getData() {
		return data;
	}

}
