/*
 * Read-only record of one coin change: the signed amount, the balance after it, its source and a
 * time string.
 */
package com.student.workspace.mine.response;

/**
 * 金币记录
 */
public class JbjlBean {
	private int coinNum;				//金币变化，负数为支出
	private int coinRemain;				//剩余金币
	private String form;				//来源
	private String timeString;			//时间

	public int getCoinNum() {
		return coinNum;
	}

	public int getCoinRemain() {
		return coinRemain;
	}

	public String getForm() {
		return form;
	}

	public String getTimeString() {
		return timeString;
	}

}
