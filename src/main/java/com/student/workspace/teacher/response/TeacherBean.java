/*
 * Holds a teacher's profile as plain mutable fields, each paired with a getter and setter that
 * store and return the value unchanged, with no checks, defaults or conversion. Identity,
 * location, qualifications, account balance, login times and online-time figures sit side by side.
 * Most are Strings, while coin balance and the two online-time totals are ints. The class calls
 * nothing else, so a caller may set fields in any order and leave any of them unset.
 */
package com.student.workspace.teacher.response;

public class TeacherBean {
	private String teacherId;						//老师Id
	private String allQuestion;						//累计答题次数
	private String proviceName;						//所在省
	private String cityName;						//所在地区
	private String registerStatus;					//注册状态
	private String realName;						//姓名
	private String idCardNum;						//身份证号码
	private String iconFilePath;					//头像
	private String idCardCsPic;						//身份证反面图片网络地址
	private String idCardOsPic;						//身份证正面图片网络地址
	private String schoolName;						//老师就职单位
	private String professionalName;				//所学专业
	private String goodAtMajor;						//擅长科目
	private String personalAdvantage;				//个人优势
	private String personalIntroduce;				//个人介绍
	private String registerTimeString;				//注册时间
	/**
	 * The int fields read 0 until set, so an unset value can't be told apart from a real zero.
	 */
	private int coinBalance;						//账户钱币
	private String lastLoginTimeString;				//最后登陆
	private int currentMonthOnlineTime;				//当月在线时长
	private String sex;								//性别
	private int  sumOnlineTime;						//总在线时长
	/**
	 * Status is kept as text, not a boolean, so callers must compare string values.
	 */
	private String onlineStatus;					//在线状态
	/**
	 * Held as text with no comment of its own, so any percent sign or formatting comes through
	 * exactly as given; its accessors keep the underscored name.
	 */
	private String good_percent;
	/**
	 * Every setter assigns its argument directly, so a null String is stored and later returned as
	 * null by the matching getter.
	 */
	public void setTeacherId(String teacherId){
		this.teacherId=teacherId;
	}
	public String getTeacherId(){
		return this.teacherId;
	}
	public void setAllQuestion(String allQuestion){
		this.allQuestion=allQuestion;
	}
	public String getAllQuestion(){
		return this.allQuestion;
	}
	public void setProviceName(String proviceName){
		this.proviceName=proviceName;
	}
	public String getProviceName(){
		return this.proviceName;
	}
	public void setCityName(String cityName){
		this.cityName=cityName;
	}
	public String getCityName(){
		return this.cityName;
	}
	public void setRegisterStatus(String registerStatus){
		this.registerStatus=registerStatus;
	}
	public String getRegisterStatus(){
		return this.registerStatus;
	}
	public void setRealName(String realName){
		this.realName=realName;
	}
	public String getRealName(){
		return this.realName;
	}
	public void setIdCardNum(String idCardNum){
		this.idCardNum=idCardNum;
	}
	public String getIdCardNum(){
		return this.idCardNum;
	}
	public void setIconFilePath(String iconFilePath){
		this.iconFilePath=iconFilePath;
	}
	public String getIconFilePath(){
		return this.iconFilePath;
	}
	public void setIdCardCsPic(String idCardCsPic){
		this.idCardCsPic=idCardCsPic;
	}
	public String getIdCardCsPic(){
		return this.idCardCsPic;
	}
	public void setIdCardOsPic(String idCardOsPic){
		this.idCardOsPic=idCardOsPic;
	}
	public String getIdCardOsPic(){
		return this.idCardOsPic;
	}
	public void setSchoolName(String schoolName){
		this.schoolName=schoolName;
	}
	public String getSchoolName(){
		return this.schoolName;
	}
	public void setProfessionalName(String professionalName){
		this.professionalName=professionalName;
	}
	public String getProfessionalName(){
		return this.professionalName;
	}
	public void setGoodAtMajor(String goodAtMajor){
		this.goodAtMajor=goodAtMajor;
	}
	public String getGoodAtMajor(){
		return this.goodAtMajor;
	}
	public void setPersonalAdvantage(String personalAdvantage){
		this.personalAdvantage=personalAdvantage;
	}
	public String getPersonalAdvantage(){
		return this.personalAdvantage;
	}
	public void setPersonalIntroduce(String personalIntroduce){
		this.personalIntroduce=personalIntroduce;
	}
	public String getPersonalIntroduce(){
		return this.personalIntroduce;
	}
	public void setRegisterTimeString(String registerTimeString){
		this.registerTimeString=registerTimeString;
	}
	public String getRegisterTimeString(){
		return this.registerTimeString;
	}
	/**
	 * No range check is made, so a negative balance is stored as given.
	 */
	public void setCoinBalance(int coinBalance){
		this.coinBalance=coinBalance;
	}
	public int getCoinBalance(){
		return this.coinBalance;
	}
	public void setLastLoginTimeString(String lastLoginTimeString){
		this.lastLoginTimeString=lastLoginTimeString;
	}
	public String getLastLoginTimeString(){
		return this.lastLoginTimeString;
	}
	public void setCurrentMonthOnlineTime(int currentMonthOnlineTime){
		this.currentMonthOnlineTime=currentMonthOnlineTime;
	}
	public int getCurrentMonthOnlineTime(){
		return this.currentMonthOnlineTime;
	}
	public void setSumOnlineTime(int sumOnlineTime){
		this.sumOnlineTime=sumOnlineTime;
	}
	public int getSumOnlineTime(){
		return this.sumOnlineTime;
	}
	public void setOnlineStatus(String onlineStatus){
		this.onlineStatus=onlineStatus;
	}
	public String getOnlineStatus(){
		return this.onlineStatus;
	}
	public void setSex(String sex){
		this.sex=sex;
	}
	public String getSex(){
		return this.sex;
	}
	/**
	 * Declared getter-first, unlike the pairs above; the order has no effect on behaviour.
	 */
	public String getGood_percent() {
		return good_percent;
	}
	public void setGood_percent(String good_percent) {
		this.good_percent = good_percent;
	}
	
}
