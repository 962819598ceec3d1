/*
 * Response subtype carrying one string-keyed map as its result, through a plain getter and setter.
 */
package com.student.base.json;

import java.util.HashMap;

public class CommonResponse extends Response {
	private HashMap<String, ?> RESULT_OBJ;

	public HashMap<String, ?> getRESULT_OBJ() {
		return RESULT_OBJ;
	}

	public void setRESULT_OBJ(HashMap<String, ?> rESULT_OBJ) {
		RESULT_OBJ = rESULT_OBJ;
	}

}
