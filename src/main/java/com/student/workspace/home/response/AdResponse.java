/*
 * Server reply whose data is a list of home-page ads, on top of the shared Response fields.
 */
package com.student.workspace.home.response;

import com.student.base.json.Response;
import com.student.workspace.home.bean.AdBean;

import java.util.List;

/**
 * 首页广告Response对象
 */
public class AdResponse extends Response {

	private List<AdBean> data;

	public List<AdBean> getData() {
		return data;
	}

}
