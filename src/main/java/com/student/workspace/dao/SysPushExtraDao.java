/*
 * Gives the same per-phone read, read-flag, delete and unread-count access as for PushExtra, but
 * on SysPushExtra rows. Queries bind the phone number read from shared preferences at call time,
 * and results come newest _id first.
 */
package com.student.workspace.dao;

import android.content.Context;

import com.student.base.db.DBHelper;
import com.student.base.db.dao.BaseDaoImpl;
import com.student.base.util.SharedUtil;
import com.student.workspace.base.bean.SysPushExtra;

import java.util.List;

public class SysPushExtraDao extends BaseDaoImpl<SysPushExtra>{
	Context context;
	public SysPushExtraDao(Context context) {
		super(new DBHelper(context));
		this.context = context;
	}
	
	public List<SysPushExtra> queryPushExtraList(){
		return find(null, "telephone = ?", new String[] {SharedUtil.getString(context, 
						  "telephone", "")}, null, null, "_id desc", null);
	}
	
	/**
	 * 标记为已读
	 * @param notifyId
	 */
	public void readMsg(String notifyId, int isRead) {
		// There is no telephone condition, so all SysPushExtra rows with this notifyId get the new
		// isRead value.
		String sql = "update SysPushExtra set isRead=? where notifyId=?";
		String[] bindArgs = new String[] { isRead + "", notifyId };
		execSql(sql, bindArgs);
	}
	
	/**
	 * 删除提醒功能
	 * @param _id
	 */
	public void deleteExtra(int _id){
		delete(_id);
	}
	
	/**
	 * 获取未读消息数
	 */
	public int getUnReadSize() {
		// Rows with isRead "0" count as unread; all matching rows are loaded just to take their
		// size.
		List<SysPushExtra> pushExtras = find(null, " isRead = ? and telephone = ?", new String[] {"0", SharedUtil.getString(context, 
				  "telephone", "")}, null, null,"_id desc", null);
		return pushExtras.size();
	}
}
