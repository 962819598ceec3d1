/*
 * Response whose data field holds the list of TeacherBean entries, exposed through getData.
 */
package com.student.workspace.teacher.response;

import com.student.base.json.Response;

import java.util.List;

/**
 * 老师列表Response对象
 */
public class TeacherResponse extends Response {

	private List<TeacherBean> data;

	public List<TeacherBean> getData() {
		return data;
	}

}
