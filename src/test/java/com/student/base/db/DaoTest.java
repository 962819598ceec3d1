/*
 * Checks the two local DAOs for the telephone stored under the "telephone" shared key.
 * PushExtraDao lists only that telephone's rows, counts them as unread until readMsg, and deletes
 * by id. UserInfoDao keeps one row per telephone, so a second add with the same telephone updates
 * the row.
 */
package com.student.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.student.AppTestBase;
import com.student.base.util.SharedUtil;
import com.student.workspace.base.bean.PushExtra;
import com.student.workspace.base.bean.UserInfo;
import com.student.workspace.dao.PushExtraDao;
import com.student.workspace.dao.UserInfoDao;

import java.util.List;

import org.junit.Test;

public class DaoTest extends AppTestBase {
	@Test
	public void beansStoredFoundReadAndDeleted() {
		// The push DAO filters by the telephone kept in shared settings, so it is set before any
		// query; the row stored below for another telephone must be left out of the list.
		SharedUtil.putString(context(), "telephone", PHONE);
		PushExtraDao pushes = new PushExtraDao(context());
		PushExtra mine = new PushExtra();
		mine.setContent("老师回答了你的问题");
		mine.setTelephone(PHONE);
		mine.setNotifyId("n1");
		pushes.insert(mine);
		PushExtra other = new PushExtra();
		other.setTelephone("13900000000");
		pushes.insert(other);
		List<PushExtra> found = pushes.queryPushExtraList();
		assertEquals(1, found.size());
		assertEquals("老师回答了你的问题", found.get(0).getContent());
		assertEquals(1, pushes.getUnReadSize());
		// Marking notify id n1 read clears the only unread row, so the unread count drops from 1
		// to 0.
		pushes.readMsg("n1", 1);
		assertEquals(0, pushes.getUnReadSize());
		pushes.deleteExtra(found.get(0).get_id());
		assertTrue(pushes.queryPushExtraList().isEmpty());

		// addUserInfo inserts a new telephone, then updates that row
		UserInfoDao users = new UserInfoDao(context());
		UserInfo u = new UserInfo();
		u.setTelephone(PHONE);
		u.setNickname("小明");
		// The first add inserts a row for the telephone; the second, after the nickname change,
		// must update that row, leaving one row with the new nickname.
		users.addUserInfo(u);
		u.setNickname("小红");
		users.addUserInfo(u);
		List<UserInfo> rows = users.queryUserInfo(PHONE);
		assertEquals(1, rows.size());
		assertEquals("小红", rows.get(0).getNickname());
		users.delete(rows.get(0).get_id());
		assertTrue(users.queryUserInfo(PHONE).isEmpty());
	}
}
