/*
 * Bean for the reply fields every response shares; a reply without flag leaves it false, and one
 * without msg leaves it null.
 */
package com.student.base.json;

/**
 * 服务器应答的公共部分：{"flag":..,"msg":..}，data 由子类声明
 */
public class Response {
	private boolean flag;
	private String msg;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
