/*
 * Groups one teacher's profile as a TeacherInfo with a list of comments, tutoring and follow
 * counters, a rating string and a follow flag, and SteacherResponse carries it as its data.
 * Accessor names keep the field underscores, as in getTotal_coach.
 */
package com.student.workspace.teacher.response.t;

import java.util.List;
import java.util.Map;

public class TeacherMsgBean {
	private TeacherInfo kdyTeacher;
	/**
	 * Each comment is a map of string keys to string values; no key names are fixed here, so
	 * readers must know them from the source of the data.
	 */
	private List<Map<String, String>> commentList;
	private int total_coach;// 总的辅导数目

	private int total_complete_question;// 总的辅导完成数目
	private int total_attention;// 总的关注数目
	/**
	 * Held as a String, so it must be parsed before any arithmetic.
	 */
	private String good_percent;// 好评率
	private int total_not_complete_question;// 进行中的数目
	/**
	 * Boolean getters take the is prefix, which yields isIs_focus; keep that pairing when
	 * renaming.
	 */
	private boolean is_focus;// 是否关注了这个老师

	public void setTotal_coach(int total_coach) {
		this.total_coach = total_coach;
	}

	public int getTotal_coach() {
		return total_coach;
	}

	public void setTotal_complete_question(int total_complete_question) {
		this.total_complete_question = total_complete_question;
	}

	public int getTotal_complete_question() {
		return total_complete_question;
	}

	public void setTotal_attention(int total_attention) {
		this.total_attention = total_attention;
	}

	public int getTotal_attention() {
		return total_attention;
	}

	public void setGood_percent(String good_percent) {
		this.good_percent = good_percent;
	}

	public String getGood_percent() {
		return good_percent;
	}

	public void setTotal_not_complete_question(int total_not_complete_question) {
		this.total_not_complete_question = total_not_complete_question;
	}

	public int getTotal_not_complete_question() {
		return total_not_complete_question;
	}

	public TeacherInfo getKdyTeacher() {
		return kdyTeacher;
	}

	public void setKdyTeacher(TeacherInfo kdyTeacher) {
		this.kdyTeacher = kdyTeacher;
	}

	public List<Map<String, String>> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<Map<String, String>> commentList) {
		this.commentList = commentList;
	}

	public boolean isIs_focus() {
		return is_focus;
	}

	public void setIs_focus(boolean is_focus) {
		this.is_focus = is_focus;
	}
}
