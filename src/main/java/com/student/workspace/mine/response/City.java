/*
 * Plain holder for one province or city with id, name and parent id; provinces and cities share
 * this type and differ only by parentId.
 */
package com.student.workspace.mine.response;

/**
 * 省份或城市，省份的 parentId 为 0
 */
public class City {
	private int id;
	private String name;
	private int parentId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParentId() {
		return parentId;
	}

}
