/*
 * Entity for the UserInfo table that holds one user's profile. The profile covers city and
 * province, check-in count, gold and spend totals, grade, two avatar addresses, invitation code,
 * nickname, online state, question count, registration data, sex, school, status and telephone.
 * finalDate, password and registrationDate carry no Column annotation, unlike the other fields.
 * Every accessor is a plain get or set, and nothing converts between the paired date fields.
 */
package com.student.workspace.base.bean;

import com.student.base.db.anno.Column;
import com.student.base.db.anno.Id;
import com.student.base.db.anno.Table;

@Table(name="UserInfo")
public class UserInfo {
	/**
	 * _id is the Id column and stays 0 until it is set.
	 */
	@Column ( name = "_id")
    @Id 
    private  int _id = 0 ;
	@Column(length = 30, name = "city")
	private String city;//城市
	/**
	 * The numeric counters such as daycount are int fields, yet they are declared with length 30
	 * like the text columns.
	 */
	@Column(length = 30, name = "daycount")
	private int daycount;//签到总数
	@Column(length = 30, name = "finalDateString")
	private String finalDateString;
	/**
	 * finalDate has no Column annotation. setFinalDate and setFinalDateString write separate
	 * fields, so setting one leaves the other unchanged.
	 */
	private String finalDate;//最近签到
	@Column(length = 30, name = "goldAmount")
	private int goldAmount;
	@Column(length = 30, name = "grade")
	private String grade;//年级
	@Column(length = 30, name = "imgAddress")
	private String imgAddress;//用户头像
	@Column(length = 30,  name = "invitationCode")
	private String invitationCode;//邀请码
	@Column(length = 30, name = "litimgAddress")
	private String litimgAddress;//用户头像
    @Column(length = 30,  name = "moneyConsume")
	private int moneyConsume;//消费
    @Column(length = 30,  name = "nickname")
	private String nickname;//nickname
    @Column(length = 30,  name = "online")
   	private String online ;
    @Column(length = 30,  name = "province")
   	private String province ;
    @Column(length = 30,  name = "questions")
	private int questions;//提问数

	/**
	 * password has no Column annotation, so it is not one of the table's declared columns.
	 */
	private String password;
	@Column(length = 30,  name = "registrationDateString")
	private String registrationDateString;
	/**
	 * Like finalDate, registrationDate sits beside its annotated String twin and is never derived
	 * from it.
	 */
	private String registrationDate;//注册时间
	@Column(length = 30,  name = "sex")
	private String sex;
	/**
	 * The column name is given explicitly, so renaming the field or its accessors would leave the
	 * stored column named shool.
	 */
	@Column(length = 30,  name = "shool")
	private String shool;
	@Column(length = 30,  name = "status")
	private String status;
	@Column(length = 30,  name = "telephone")
	private String telephone;
 
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public void setDaycount(int daycount) {
		this.daycount = daycount;
	}

	public int getDaycount() {
		return daycount;
	}

	/**
	 * Writes only the unannotated finalDate; use setFinalDateString for the column value.
	 */
	public void setFinalDate(String finalDate) {
		this.finalDate = finalDate;
	}

	public String getFinalDate() {
		return finalDate;
	}

	public void setFinalDateString(String finalDateString) {
		this.finalDateString = finalDateString;
	}

	public String getFinalDateString() {
		return finalDateString;
	}

	public void setGoldAmount(int goldAmount) {
		this.goldAmount = goldAmount;
	}

	public int getGoldAmount() {
		return goldAmount;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getGrade() {
		return grade;
	}

	public void setImgAddress(String imgAddress) {
		this.imgAddress = imgAddress;
	}

	public String getImgAddress() {
		return imgAddress;
	}

	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}

	public String getInvitationCode() {
		return invitationCode;
	}

	public void setLitimgAddress(String litimgAddress) {
		this.litimgAddress = litimgAddress;
	}

	public String getLitimgAddress() {
		return litimgAddress;
	}

	public void setMoneyConsume(int moneyConsume) {
		this.moneyConsume = moneyConsume;
	}

	public int getMoneyConsume() {
		return moneyConsume;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getOnline() {
		return online;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvince() {
		return province;
	}

	public void setQuestions(int questions) {
		this.questions = questions;
	}

	public int getQuestions() {
		return questions;
	}

	/**
	 * Writes only the unannotated registrationDate; registrationDateString holds the column value.
	 */
	public void setRegistrationDate(String registrationDate) {
		this.registrationDate = registrationDate;
	}

	public String getRegistrationDate() {
		return registrationDate;
	}

	public void setRegistrationDateString(String registrationDateString) {
		this.registrationDateString = registrationDateString;
	}

	public String getRegistrationDateString() {
		return registrationDateString;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSex() {
		return sex;
	}

	public void setShool(String shool) {
		this.shool = shool;
	}

	public String getShool() {
		return shool;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getTelephone() {
		return telephone;
	}


}
