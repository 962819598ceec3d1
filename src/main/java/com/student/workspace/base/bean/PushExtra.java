/*
 * Entity for the PushExtra table, mapped through the project's Table, Column and Id annotations.
 * It holds one push notification's content, trade date, question id, nickname, image address,
 * teacher id, telephone, trade type, notification id and read flag. The getters and setters only
 * read and write these fields.
 */
package com.student.workspace.base.bean;

import com.student.base.db.anno.Column;
import com.student.base.db.anno.Id;
import com.student.base.db.anno.Table;

@Table(name="PushExtra")
public class PushExtra {
	/**
	 * _id is the Id column and stays 0 until it is set.
	 */
	@Column ( name = "_id")
    @Id 
    private  int _id = 0 ;
	/**
	 * Every String column in this class is declared with length 30.
	 */
	@Column(length = 30, name = "content")
	private String content;
	@Column(length = 30, name = "tradedate")
	private String tradedate;
	@Column(length = 30, name = "questionId")
	private String questionId;
	@Column(length = 30,  name = "nickname")
	private String nickname;//nickname
	@Column(length = 30, name = "img_address")
	private String img_address;
    @Column(length = 30,  name = "teacherId")
	private String teacherId;
    @Column(length = 30,  name = "telephone")
   	private String telephone;
    @Column(length = 30,  name = "tradetype")
   	private String tradetype;
    @Column(length = 30,  name = "notifyId")
    private String notifyId;
    /**
     * isRead is an int column declared with length 10; it starts at 0 on a new object.
     */
    @Column(length = 10,  name = "isRead")
	private int isRead=0;
 
	public void setContent(String content) {
		this.content = content;
	}
	public String getContent() {
		return content;
	}
	public void setTradedate(String tradedate) {
		this.tradedate = tradedate;
	}
	public String getTradedate() {
		return tradedate;
	}
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	public String getQuestionId() {
		return questionId;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getNickname() {
		return nickname;
	}
	public void setImg_address(String img_address) {
		this.img_address = img_address;
	}
	public String getImg_address() {
		return img_address;
	}
	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}
	public String getTeacherId() {
		return teacherId;
	}
	/**
	 * The accessor names keep the underscores of _id and img_address, so they match the field and
	 * column names.
	 */
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public int getIsRead() {
		return isRead;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	public String getNotifyId() {
		return notifyId;
	}
	public void setNotifyId(String notifyId) {
		this.notifyId = notifyId;
	}
	public String getTradetype() {
		return tradetype;
	}
	public void setTradetype(String tradetype) {
		this.tradetype = tradetype;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
