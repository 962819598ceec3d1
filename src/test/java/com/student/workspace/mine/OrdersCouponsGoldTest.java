/*
 * Robolectric tests of the order list, the coupon screen and the gold record list. Rows are added
 * to BackendServer's store as key-value maps before each screen opens. The order list keeps 全部,
 * 待支付 and 已完成 tabs, each paged by five with pull-up. Coupons are tested both when opened from the
 * 我的 tab and when opened with a "money" extra to pick one. The gold records are checked after a
 * sign-in adds a new record.
 */
package com.student.workspace.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.student.AppTestBase;
import com.student.workspace.home.GetGoldActivity;
import com.student.workspace.main.HomeActivity;
import com.zalvolin.student.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** My orders, coupons and gold records of the 我的 tab. */
public class OrdersCouponsGoldTest extends AppTestBase {

	/**
	 * Toasts are posted to the main looper, so it is idled before reading the latest one.
	 */
	private static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return latestToast();
	}

	/**
	 * Builds the row at the position through the adapter and returns all its text.
	 */
	private static String row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	/**
	 * Takes alternating keys and values; an odd count throws on the missing value. The
	 * LinkedHashMap keeps the given key order.
	 */
	private static void add(String table, Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		BackendServer.store().list(table).add(m);
	}

	@Test
	public void myOrdersByStatusPagedWithPayAndDetail() {
		login();
		// Six orders with coin 60+id; only order 16 is completed, and the other five wait for
		// payment.
		for (int id = 11; id <= 16; id++)
			add("orders", "id", id, "orderNo", "KDY" + id, "userId", PHONE, "name", "小试牛刀", "coin", 60 + id, "money", 6,
					"status", id == 16 ? 1 : 0, "timeString", "2024-03-" + id + " 10:00:00");
		// Order 17 belongs to another user and must never appear.
		add("orders", "id", 17, "orderNo", "KDY17", "userId", "13900000000", "coin", 60, "money", 6, "status", 0);
		MineOrderViewActvity a = launch(new Intent(context(), MineOrderViewActvity.class));
		waitUntil(() -> a.allList.getCount() == 5);
		// Newest first: order 16 shows 60+16 = 76 coins and 已完成.
		assertTrue(row(a.allList, 0), row(a.allList, 0).contains("金币76个\n已完成"));
		pullUp(a.allList);
		waitUntil(() -> a.allList.getCount() == 7); // the seeded, cancelled order 1 is last
		assertTrue(row(a.allList, 6), row(a.allList, 6).contains("已取消"));
		pullUp(a.allList);
		// The third pull finds no page left and toasts.
		waitUntil(() -> "已经最后一页了".equals(latestToast()));

		a.findViewById(R.id.page3).performClick();
		waitUntil(() -> a.comList.getCount() == 1);
		assertTrue(row(a.comList, 0).contains("金币76个\n已完成"));
		a.findViewById(R.id.page2).performClick();
		// 待支付 holds orders 11 to 15; the cancelled seeded order is left out.
		waitUntil(() -> a.reList.getCount() == 5);
		for (int i = 0; i < 5; i++)
			assertTrue(row(a.reList, i).contains("待支付"));

		View item = a.reList.getAdapter().getView(0, null, a.reList);
		item.findViewById(R.id.order_btn).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(ZfSelectActivity.class.getName(), pay.getComponent().getClassName());
		// Row 0 of 待支付 is order 15, the newest unpaid one, and its pay button passes id, money,
		// order number and name.
		assertEquals("15|6|KDY15|小试牛刀", pay.getStringExtra("id") + "|" + pay.getStringExtra("money") + "|"
				+ pay.getStringExtra("orderNum") + "|" + pay.getStringExtra("orderName"));
		item.findViewById(R.id.order_click_bar).performClick();
		OrderMsgActivity detail = launch(shadowOf(a).getNextStartedActivity());
		String shown = texts(detail);
		// The detail shows order 15's 60+15 = 75 coins and offers 确认支付.
		assertTrue(shown, shown.contains("金币75个") && shown.contains("订单编号：KDY15") && shown.contains("待支付")
				&& shown.contains("确认支付"));
		detail.findViewById(R.id.sure_order).performClick();
		assertEquals("小试牛刀", shadowOf(detail).getNextStartedActivity().getStringExtra("orderName"));
	}

	@Test
	public void ordersPageAgainAfterFailedPullAndFromStartAfterReturn() {
		login();
		for (int id = 11; id <= 16; id++)
			add("orders", "id", id, "orderNo", "KDY" + id, "userId", PHONE, "name", "小试牛刀", "coin", 60, "money", 6, "status", 0,
					"timeString", "2024-03-" + id + " 10:00:00");
		ActivityController<MineOrderViewActvity> c = Robolectric.buildActivity(MineOrderViewActvity.class).setup();
		MineOrderViewActvity a = c.get();
		waitUntil(() -> a.allList.getCount() == 5);
		BackendServer.failNext("getMyOrder");
		pullUp(a.allList);
		// The failed pull puts the footer back to its pull-up hint instead of leaving it loading.
		waitUntil(() -> texts((View) a.allList.getParent()).contains("上拉加载更多"));
		pullUp(a.allList);
		// The retry gets the second page: the six added orders plus the seeded one make seven.
		waitUntil(() -> a.allList.getCount() == 7);
		pullUp(a.allList);
		waitUntil(() -> "已经最后一页了".equals(latestToast()));

		// leaving from another tab and coming back loads the first tab from its first page again
		a.findViewById(R.id.page2).performClick();
		waitUntil(() -> a.reList.getCount() == 5);
		// Pausing and resuming stands for leaving the screen and coming back.
		c.pause().resume();
		a.findViewById(R.id.page1).performClick();
		waitUntil(() -> a.allList.getCount() == 5);
		pullUp(a.allList);
		// Pulling reaches seven again, so the page count was reset to the first page.
		waitUntil(() -> a.allList.getCount() == 7);
	}

	@Test
	public void couponsListRedeemAndPick() {
		HomeActivity home = login();
		((FragmentTabHost) home.findViewById(R.id.tabhost)).setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.yhq).performClick();
		YhqActivity yhq = launch(waitForStarted(home));
		waitUntil(() -> yhq.listview.getCount() == 2);
		// A row lists amount, name, threshold, expiry and use status, one per line.
		assertTrue(row(yhq.listview, 0), row(yhq.listview, 0).contains("3\n注册礼券\n满6元使用\n有效期至2030-12-31\n未使用"));
		assertTrue(row(yhq.listview, 1).contains("已使用"));

		EditText code = yhq.findViewById(R.id.edit_text);
		yhq.findViewById(R.id.dh_btn).performClick();
		// An empty code is refused before anything is sent, so the toast is there at once.
		assertEquals("请输入兑换码", toast());
		code.setText("NOSUCHCODE");
		yhq.findViewById(R.id.dh_btn).performClick();
		waitUntil(() -> "兑换码无效".equals(latestToast()));
		code.setText("KDY2024");
		yhq.findViewById(R.id.dh_btn).performClick();
		// A valid code adds its coupon as a third row.
		waitUntil(() -> yhq.listview.getCount() == 3);
		assertTrue(row(yhq.listview, 2), row(yhq.listview, 2).contains("新人优惠券"));

		// picking, as the payment screen asks, never goes below 0
		add("coupons", "id", 50, "userid", PHONE, "name", "立减券", "coinNum", 10, "sill", 5, "useStatus", "1",
				"lastDateString", "2030-01-01 00:00:00");
		YhqActivity pick = launch(new Intent(context(), YhqActivity.class).putExtra("money", "6"));
		waitUntil(() -> pick.listview.getCount() == 2); // the used one and the one over 6 are left out
		// Position 1 is coupon 50, since the list keeps store order; 6 minus 10 would be -4, and
		// the asserted amount is 0.0.
		pick.listview.performItemClick(null, 1, 1);
		Intent back = shadowOf(pick).getResultIntent();
		assertEquals("0.0|50|满5元使用，优惠10元", back.getStringExtra("lastMoney") + "|" + back.getStringExtra("yhqId") + "|"
				+ back.getStringExtra("yhqSill"));
	}

	@Test
	public void goldRecordsPagedWithSignIn() {
		login();
		add("goldRecords", "id", 0, "username", PHONE, "coinNum", 0, "coinRemain", 0, "form", "旧记录", "timeString", "2024-01-01");
		// Two zero-amount records are seeded with ids 0 and -1, and the oldest of them is the one
		// found on the second page.
		add("goldRecords", "id", -1, "username", PHONE, "coinNum", 0, "coinRemain", 0, "form", "更旧记录", "timeString", "2023-12-31");
		GetGoldActivity gold = launch(new Intent(context(), GetGoldActivity.class));
		TextView coin = gold.findViewById(R.id.qd_coin_num);
		// The sign-in panel must have loaded before the claim button is tapped.
		waitUntil(() -> coin.getText().length() > 0);
		gold.findViewById(R.id.lq_jb).performClick();
		waitUntil(() -> BackendServer.store().gold(PHONE) > 100);
		// The balance started at 100, so the reward is remain minus 100.
		int remain = BackendServer.store().gold(PHONE);

		JbjlActivity a = launch(new Intent(context(), JbjlActivity.class));
		waitUntil(() -> a.listview.getCount() == 5);
		// The newest record shows the source, the signed amount and, on its last line, the balance
		// after it.
		assertTrue(row(a.listview, 0), row(a.listview, 0).startsWith("签到奖励\n+" + (remain - 100) + "金币\n"));
		assertTrue(row(a.listview, 0), row(a.listview, 0).endsWith(remain + "金币\n"));
		// The next record is a 10-gold question charge.
		assertTrue(row(a.listview, 1), row(a.listview, 1).startsWith("提问\n-10金币"));
		pullUp(a.listview);
		waitUntil(() -> a.listview.getCount() == 6);
		assertTrue(row(a.listview, 5).contains("更旧记录"));
		pullUp(a.listview);
		// This screen's last-page toast wording differs from the order list's.
		waitUntil(() -> "已经是最后一页了".equals(latestToast()));
	}
}
