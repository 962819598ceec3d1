/*
 * Reply holding the one OrderBean just created.
 */
package com.student.workspace.mine.response;

import com.student.base.json.Response;

/**
 * 生成订单Response对象
 */
public class OrderResponse extends Response {

	private OrderBean data;

	public OrderBean getData() {
		return data;
	}

}
