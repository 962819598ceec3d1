/*
 * One coin order as sent by the server. The id, order number and time string have setters, while
 * coin count, price, package name and status are read-only. The price is kept as a string in yuan
 * and the status as an int code.
 */
package com.student.workspace.mine.response;

/**
 * 金币订单
 */
public class OrderBean {
	private int id;
	private String orderNo;				//订单编号
	private int coin;					//金币数
	private String money;				//金额（元）
	private String name;				//套餐名称
	private String timeString;			//下单时间
	private int status;					//0 待支付，1 已完成，2 已取消

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getCoin() {
		return coin;
	}

	public String getMoney() {
		return money;
	}

	public String getName() {
		return name;
	}

	public String getTimeString() {
		return timeString;
	}

	public void setTimeString(String timeString) {
		this.timeString = timeString;
	}

	public int getStatus() {
		return status;
	}

}
