/*
 * Read-only coin package: id, coin count, price string in yuan, name, and a status where 0 blocks
 * purchase.
 */
package com.student.workspace.mine.response;

/**
 * 金币套餐
 */
public class TcBean {
	private int id;
	private int coin;					//金币数
	private String money;				//价格（元）
	private String name;				//套餐名称
	private int status;					//0 暂不支持购买

	public int getId() {
		return id;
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

	public int getStatus() {
		return status;
	}

}
