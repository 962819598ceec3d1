/*
 * Reply type for the draft lookup, adding a single question object to the common Response fields.
 */
package com.student.workspace.home.response;

import com.student.base.json.Response;
import com.student.workspace.mine.response.QuestionBean;

/**
 * 草稿Response对象，data 为一条草稿问题（没有草稿时为 null）
 */
public class CaogaoResponse extends Response {

	private QuestionBean data;

	public QuestionBean getData() {
		return data;
	}

}
