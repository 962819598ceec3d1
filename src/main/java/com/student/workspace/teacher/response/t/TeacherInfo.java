/*
 * Holds one teacher's profile, identity, location, schooling and account statistics as plain
 * fields, each read and written through a paired getter and setter that stores or returns the
 * value with no checks or conversion. It implements Serializable, so a whole instance can go
 * through Java serialization, and TeacherMsgBean carries one as its kdyTeacher field.
 */
package com.student.workspace.teacher.response.t;

import java.io.Serializable;

public class TeacherInfo implements Serializable {

	/**
	 * Kept fixed so serialized copies still match this class; Java serialization rejects a stream
	 * whose stored version differs, so change it only when old copies should stop loading.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Status-like values such as sex and registerStatus are raw strings; nothing here limits them
	 * to a set of codes, so whatever the source supplies is stored as is.
	 */
	private String sex;
	private String allQuestion;
	private String proviceName;
	private String cityName;
	private String registerStatus;
	private String realName;
	private String idCardNum;
	private String iconFilePath;
	private String idCardCsPic;
	private String idCardOsPic;

	private String schoolName;
	private String professionalName;
	private String goodAtMajor;
	private String personalAdvantage;
	private String personalIntroduce;
	/**
	 * Register and last-login times arrive as already formatted strings, so this class parses no
	 * dates and callers must parse them before comparing times.
	 */
	private String registerTimeString;
	/**
	 * The coin balance and both online-time counters are primitive ints, so a value never set
	 * reads as 0 rather than null, unlike the String fields.
	 */
	private int coinBalance;
	private String lastLoginTimeString;
	private int currentMonthOnlineTime;
	private int sumOnlineTime;
	private String onlineStatus;
	/**
	 * The teacher id is a String, so any identifier format passes through unchanged.
	 */
	private String teacherId;

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSex() {
		return sex;
	}

	public void setAllQuestion(String allQuestion) {
		this.allQuestion = allQuestion;
	}

	public String getAllQuestion() {
		return allQuestion;
	}

	public void setProviceName(String proviceName) {
		this.proviceName = proviceName;
	}

	public String getProviceName() {
		return proviceName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setRegisterStatus(String registerStatus) {
		this.registerStatus = registerStatus;
	}

	public String getRegisterStatus() {
		return registerStatus;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getRealName() {
		return realName;
	}

	public void setIdCardNum(String idCardNum) {
		this.idCardNum = idCardNum;
	}

	public String getIdCardNum() {
		return idCardNum;
	}

	public void setIconFilePath(String iconFilePath) {
		this.iconFilePath = iconFilePath;
	}

	public String getIconFilePath() {
		return iconFilePath;
	}

	public void setIdCardCsPic(String idCardCsPic) {
		this.idCardCsPic = idCardCsPic;
	}

	public String getIdCardCsPic() {
		return idCardCsPic;
	}

	public void setIdCardOsPic(String idCardOsPic) {
		this.idCardOsPic = idCardOsPic;
	}

	public String getIdCardOsPic() {
		return idCardOsPic;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setProfessionalName(String professionalName) {
		this.professionalName = professionalName;
	}

	public String getProfessionalName() {
		return professionalName;
	}

	public void setGoodAtMajor(String goodAtMajor) {
		this.goodAtMajor = goodAtMajor;
	}

	public String getGoodAtMajor() {
		return goodAtMajor;
	}

	public void setPersonalAdvantage(String personalAdvantage) {
		this.personalAdvantage = personalAdvantage;
	}

	public String getPersonalAdvantage() {
		return personalAdvantage;
	}

	public void setPersonalIntroduce(String personalIntroduce) {
		this.personalIntroduce = personalIntroduce;
	}

	public String getPersonalIntroduce() {
		return personalIntroduce;
	}

	public void setRegisterTimeString(String registerTimeString) {
		this.registerTimeString = registerTimeString;
	}

	public String getRegisterTimeString() {
		return registerTimeString;
	}

	/**
	 * No bounds are enforced, so a negative or zero balance is stored unchanged.
	 */
	public void setCoinBalance(int coinBalance) {
		this.coinBalance = coinBalance;
	}

	public int getCoinBalance() {
		return coinBalance;
	}

	public void setLastLoginTimeString(String lastLoginTimeString) {
		this.lastLoginTimeString = lastLoginTimeString;
	}

	public String getLastLoginTimeString() {
		return lastLoginTimeString;
	}

	public void setCurrentMonthOnlineTime(int currentMonthOnlineTime) {
		this.currentMonthOnlineTime = currentMonthOnlineTime;
	}

	public int getCurrentMonthOnlineTime() {
		return currentMonthOnlineTime;
	}

	public void setSumOnlineTime(int sumOnlineTime) {
		this.sumOnlineTime = sumOnlineTime;
	}

	public int getSumOnlineTime() {
		return sumOnlineTime;
	}

	public void setOnlineStatus(String onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public String getOnlineStatus() {
		return onlineStatus;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public String getTeacherId() {
		return teacherId;
	}

}
