/*
 * Reply for login and profile requests; data is the UserInfo that LoginActivity stores locally.
 */
package com.student.workspace.login.response;

import com.student.base.json.Response;
import com.student.workspace.base.bean.UserInfo;

/**
 * 登录/个人信息Response对象，data 为学生信息
 */
public class LoginResponse extends Response {

	private UserInfo data;

	public UserInfo getData() {
		return data;
	}

}
