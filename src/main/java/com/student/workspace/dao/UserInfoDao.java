/*
 * Stores the user profile keyed by telephone through the base DAO. addUserInfo upserts a whole
 * UserInfo after looking up rows with the same telephone. The two update methods rewrite chosen
 * columns with bound SQL for every row that has the given telephone.
 */
package com.student.workspace.dao;

import android.content.Context;

import com.student.base.db.DBHelper;
import com.student.base.db.dao.BaseDaoImpl;
import com.student.workspace.base.bean.UserInfo;

import java.util.List;

/**
 * 用户信息
 */
public class UserInfoDao extends BaseDaoImpl<UserInfo> {
	public UserInfoDao(Context context) {
		super(new DBHelper(context));
	}
	/**
	 * 更新用户信息
	 * @param userInfo
	 * @return
	 */
	public boolean addUserInfo(UserInfo userInfo){
		if (userInfo != null) {
			// An existing row for this telephone turns the save into an update of that row, and an
			// empty result inserts. A null result calls update without setting _id. Any non-null
			// argument returns true.
			List<UserInfo> userInfos = queryUserInfo(userInfo.getTelephone());
			if (userInfos == null) {
				 update(userInfo);
				 return true;
			}else{
				int size = userInfos.size();
				if (size!=0) {
					// Copying the first match's _id makes update act on that row; any further rows
					// with the same telephone are left as they are.
					userInfo.set_id(userInfos.get(0).get_id());
					update(userInfo);
					return true;
				}else{
					insert(userInfo);
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 根据登陆名查询用户信息
	 * @param telephone
	 * @return
	 */
	public List<UserInfo> queryUserInfo(String telephone){
		return find(null, " telephone = ?", new String[]{telephone}, null, null, null,
				null);
	}
	/**
	 * 修改用户信息
	 * @param telephone
	 * @param userInfo
	 */
	public void updateMsg(String telephone, UserInfo userInfo) {
		// The bind order must match the placeholders: the seven profile values first, then
		// telephone for the WHERE clause.
		String sql = "update UserInfo set nickname=?, grade=?, imgAddress=?, litimgAddress=? , shool=?, province=?, city=? where telephone=?";
		String[] bindArgs = new String[] {userInfo.getNickname(),userInfo.getGrade(),userInfo.getImgAddress(),
				       userInfo.getLitimgAddress(),userInfo.getShool(),userInfo.getProvince(), 
				       userInfo.getCity(), telephone };
		execSql(sql, bindArgs);
	}
	/**
	 * 修改个人信息部分内容
	 * @param telephone
	 * @param nickname
	 * @param imgAddress
	 */
	public void updateUserBaseMsg(String telephone, String nickname, String imgAddress) {
		// Only nickname and imgAddress change; the other columns keep their stored values.
		String sql = "update UserInfo set nickname=?,imgAddress=? where telephone=?";
		String[] bindArgs = new String[] {nickname, imgAddress, telephone };
		execSql(sql, bindArgs);
	}
	
}
