/*
 * Reads and updates the stored PushExtra rows that belong to the phone number saved in shared
 * preferences under "telephone". That number is read again on each query. Both queries filter by
 * it and sort by descending _id. The read flag is changed by notifyId, and rows are deleted by _id
 * through the inherited base DAO methods.
 */
package com.student.workspace.dao;

import android.content.Context;

import com.student.base.db.DBHelper;
import com.student.base.db.dao.BaseDaoImpl;
import com.student.base.util.SharedUtil;
import com.student.workspace.base.bean.PushExtra;

import java.util.List;

public class PushExtraDao extends BaseDaoImpl<PushExtra>{
	Context context;
	public PushExtraDao(Context context) {
		super(new DBHelper(context));
		this.context = context;
	}
	
	public List<PushExtra> queryPushExtraList(){
		return find(null, "telephone = ?", new String[] {SharedUtil.getString(context, 
						  "telephone", "")}, null, null, "_id desc", null);
	}
	
	/**
	 * 标记为已读
	 * @param notifyId
	 */
	public void readMsg(String notifyId, int isRead) {
		// The flag is bound as text, and every row with this notifyId is changed, whatever its
		// telephone.
		String sql = "update PushExtra set isRead=? where notifyId=?";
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
		// The count is taken by loading every matching row, where isRead "0" marks unread, and
		// then using the list size.
		List<PushExtra> pushExtras = find(null, " isRead = ? and telephone = ?", new String[] {"0", SharedUtil.getString(context, 
				  "telephone", "")}, null, null,"_id desc", null);
		return pushExtras.size();
	}
}
