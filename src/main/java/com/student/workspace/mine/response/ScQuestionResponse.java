/*
 * Reply holding the user's saved questions as a list of QuestionBean.
 */
package com.student.workspace.mine.response;

import com.student.base.json.Response;

import java.util.List;

/**
 * 我的收藏Response对象
 */
public class ScQuestionResponse extends Response {

	private List<QuestionBean> data;

	public List<QuestionBean> getData() {
		return data;
	}

}
