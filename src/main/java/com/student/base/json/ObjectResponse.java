/*
 * Reply type whose data field is untyped, so Jackson fills it with whatever structure the reply
 * holds.
 */
package com.student.base.json;

/**
 * data 不定类型的应答：对象解析为 Map，数组解析为 List
 */
public class ObjectResponse extends Response {
	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

}
