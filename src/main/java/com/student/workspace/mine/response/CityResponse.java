/*
 * Reply carrying a flat list of City entries on top of the common Response fields.
 */
package com.student.workspace.mine.response;

import com.student.base.json.Response;

import java.util.List;

/**
 * 省份/城市列表Response对象
 */
public class CityResponse extends Response {

	private List<City> data;

	public List<City> getData() {
		return data;
	}

}
