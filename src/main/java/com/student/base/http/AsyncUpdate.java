package com.student.base.http;

/**
 * 异步请求回调：result 为 null 表示网络或解析失败
 */
public interface AsyncUpdate {

	/**
	 * agreement 为 0 的任务结果
	 */
	void updateViews(Object result);

	/**
	 * agreement 不为 0 的任务结果，agreement 区分请求
	 */
	void updateViewsFromAgreement(int agreement, Object result);
}
