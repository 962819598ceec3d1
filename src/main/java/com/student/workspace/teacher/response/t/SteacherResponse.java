/*
 * Wraps a TeacherMsgBean as the data payload of a Response through one getter and setter pair.
 */
package com.student.workspace.teacher.response.t;

import com.student.base.json.Response;

/**
 * @ Description :获取老师信息的 response对象
 */
public class SteacherResponse extends Response {

	private TeacherMsgBean data;

	public TeacherMsgBean getData() {
		return data;
	}

	public void setData(TeacherMsgBean data) {
		this.data = data;
	}

}
