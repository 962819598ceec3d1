/*
 * Reply holding the user's list of orders as OrderBean entries.
 */
package com.student.workspace.mine.response;

import com.student.base.json.Response;

import java.util.List;

/**
 * 我的订单列表Response对象
 */
public class OrderListResponse extends Response {

	private List<OrderBean> data;

	public List<OrderBean> getData() {
		return data;
	}

}
