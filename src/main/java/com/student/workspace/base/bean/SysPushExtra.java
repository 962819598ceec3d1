/*
 * Entity for the SysPushExtra table, using the same annotation mapping as PushExtra. It keeps only
 * the content, trade date, telephone, notification id and read flag, with no question, teacher or
 * nickname fields.
 */
package com.student.workspace.base.bean;

import com.student.base.db.anno.Column;
import com.student.base.db.anno.Id;
import com.student.base.db.anno.Table;

@Table(name="SysPushExtra")
public class SysPushExtra {
	/**
	 * The Id column stays 0 until set_id is called.
	 */
	@Column ( name = "_id")
    @Id 
    private  int _id = 0 ;
	@Column(length = 30, name = "content")
	private String content;
	@Column(length = 30, name = "tradedate")
	private String tradedate;
    @Column(length = 30,  name = "telephone")
   	private String telephone;
    @Column(length = 30,  name = "notifyId")
    private String notifyId;
    /**
     * The read flag is stored as an int column and defaults to 0.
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
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	
}
