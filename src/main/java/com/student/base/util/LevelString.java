/*
 * Builds fixed lists of school levels and subjects, creating a new ArrayList on every call so
 * callers may change their copy without affecting later calls. getYdyLevelList is the first seven
 * entries of getLevelList, and getAllKmList is getKmList with 全部科目 placed in front. Positions do
 * not line up across lists: index 5 is 地理 in getKmList but 生物 in getZxList, and getAllKmList
 * shifts every subject down by one.
 */
package com.student.base.util;

import java.util.ArrayList;
import java.util.List;

public class LevelString {

	public static final List<String> getLevelList() {
		List<String> datas = new ArrayList<String>();
		datas.add("小学");
		datas.add("初一");
		datas.add("初二");
		datas.add("初三");
		datas.add("高一");
		datas.add("高二");
		datas.add("高三");
		datas.add("大一");
		datas.add("大二");
		datas.add("大三");
		datas.add("大四");
		return datas;
	}
	public static final List<String> getYdyLevelList() {
		List<String> datas = new ArrayList<String>();
		datas.add("小学");
		datas.add("初一");
		datas.add("初二");
		datas.add("初三");
		datas.add("高一");
		datas.add("高二");
		datas.add("高三");
		return datas;
	}
	public static final List<String> getKmList() {
		List<String> datas = new ArrayList<String>();
		datas.add("语文");
		datas.add("数学");
		datas.add("英语");
		datas.add("物理");
		datas.add("化学");
		datas.add("地理");
		datas.add("生物");
		datas.add("历史");
		datas.add("政治");
		// 咨询 appears only in this list and getAllKmList, not in getZxList or getXxList.
		datas.add("咨询");
		return datas;
	}
	public static final List<String> getXxList() {
		List<String> datas = new ArrayList<String>();
		datas.add("语文");
		datas.add("数学");
		datas.add("英语");
		return datas;
	}
	public static final List<String> getZxList() {
		List<String> datas = new ArrayList<String>();
		datas.add("语文");
		datas.add("数学");
		datas.add("英语");
		datas.add("物理");
		datas.add("化学");
		// 生物 comes before 地理 here, the reverse of getKmList.
		datas.add("生物");
		datas.add("地理");
		datas.add("历史");
		datas.add("政治");
		return datas;
	}
	public static final List<String> getAllKmList() {
		List<String> datas = new ArrayList<String>();
		datas.add("全部科目");
		datas.add("语文");
		datas.add("数学");
		datas.add("英语");
		datas.add("物理");
		datas.add("化学");
		datas.add("地理");
		datas.add("生物");
		datas.add("历史");
		datas.add("政治");
		datas.add("咨询");
		return datas;
	}
}
