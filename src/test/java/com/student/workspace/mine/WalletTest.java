/*
 * Robolectric tests of the wallet path: the balance, the package list, the order a package
 * creates, and WeChat payment. buy opens CzActivity and taps a package's buy button, giving an
 * order screen. pay opens the payment screen from that order, and wxPay taps 微信支付 and builds the
 * WXPayEntryActivity that receives the answer. WXAPIFactory.payResult decides whether that answer
 * is a success; it is set only inside try/finally. Each test checks the store's orders afterwards
 * and, after a pause and resume, whether the screens close.
 */
package com.student.workspace.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.student.AppTestBase;
import com.student.workspace.main.HomeActivity;
import com.student.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvolin.student.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import backend.Store;

/** Wallet, gold packages, orders and WeChat payment of the 我的 tab. */
public class WalletTest extends AppTestBase {

	/** Logs in, opens the 我的 tab and taps one of its buttons; returns the screen it starts. */
	private <T extends Activity> T openFromMine(int button) {
		// Tab index 3 is the 我的 tab; the looper is idled so its buttons exist before the tap.
		HomeActivity home = login();
		((FragmentTabHost) home.findViewById(R.id.tabhost)).setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(button).performClick();
		return launch(waitForStarted(home));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The latest toast: MyToast posts its toasts to the main looper. */
	private static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return latestToast();
	}

	/**
	 * The orders list comes from the backend store, and the newest order is its last entry.
	 */
	private static List<Map<String, Object>> orders() {
		return BackendServer.store().list("orders");
	}

	/** Buys the package of the given row in CzActivity, opened as QbActivity opens it; returns the order screen. */
	private OrderMsgActivity buy(int row) {
		CzActivity cz = launch(new Intent(context(), CzActivity.class));
		LinearLayout bar = cz.findViewById(R.id.tc_addbar);
		// CzActivity adds one row per package into tc_addbar, four in all.
		waitUntil(() -> bar.getChildCount() == 4);
		bar.getChildAt(row).findViewById(R.id.gmbtn).performClick();
		OrderMsgActivity order = launch(shadowOf(cz).getNextStartedActivity());
		// The order view turns visible once the backend has created the order.
		waitUntil(() -> order.findViewById(R.id.order_view).getVisibility() == View.VISIBLE);
		return order;
	}

	@Test
	public void walletShowsBalanceAndRechargeOpensPackages() {
		QbActivity qb = openFromMine(R.id.qb);
		// The balance shown starts at 100 gold.
		waitUntil(() -> text(qb, R.id.jb_num).equals("100"));
		qb.findViewById(R.id.cz_btn).performClick();
		CzActivity cz = launch(shadowOf(qb).getNextStartedActivity());
		waitUntil(() -> ((LinearLayout) cz.findViewById(R.id.tc_addbar)).getChildCount() == 4);
		String shown = texts(cz);
		// The ended package is still listed but marked as over.
		assertTrue(shown, shown.contains("330金币：\n¥30\n学霸套餐") && shown.contains("限时特惠（已结束）"));
	}

	@Test
	public void choosingPackageCreatesUnpaidOrder() {
		login();
		OrderMsgActivity order = buy(1);
		Map<String, Object> o = orders().get(orders().size() - 1);
		// The second row is package 2, and a new order starts with status 0, unpaid.
		assertEquals("13800000000|2|0", o.get("userId") + "|" + o.get("taocanId") + "|" + o.get("status"));
		assertEquals("订单编号：" + o.get("orderNo"), text(order, R.id.order_bh));
		assertEquals("下单时间：" + o.get("timeString"), text(order, R.id.order_time));
		assertEquals("金币330个", text(order, R.id.order_gold));
		assertEquals("¥30", text(order, R.id.money_sf));

		// a package that is not for sale opens nothing and creates no order
		CzActivity cz = launch(new Intent(context(), CzActivity.class));
		LinearLayout bar = cz.findViewById(R.id.tc_addbar);
		waitUntil(() -> bar.getChildCount() == 4);
		bar.getChildAt(3).findViewById(R.id.gmbtn).performClick();
		// The ended package refuses with a toast at once and starts nothing.
		assertEquals("暂不支持购买此项！", toast());
		assertNull(shadowOf(cz).getNextStartedActivity());
		// Two orders: the seeded one and the one bought above.
		assertEquals(2, orders().size());
	}

	/** Opens the payment of a new order of the second package from its order screen. */
	private ActivityController<ZfSelectActivity> pay(OrderMsgActivity order) {
		order.findViewById(R.id.sure_order).performClick();
		// The order screen passes the package name to payment as orderName.
		Intent zf = shadowOf(order).getNextStartedActivity();
		assertEquals("学霸套餐", zf.getStringExtra("orderName"));
		return Robolectric.buildActivity(ZfSelectActivity.class, zf).setup();
	}

	/** Taps 微信支付 and brings up the answer WeChat returns; returns the pay result screen. */
	private WXPayEntryActivity wxPay(ZfSelectActivity zf) {
		// The payment screen sends the pay request and then starts the answer screen, so the test
		// waits for that start.
		zf.findViewById(R.id.zf_btn).performClick();
		Intent back = waitForStarted(zf);
		assertEquals("com.zalvolin.student.wxapi.WXPayEntryActivity", back.getComponent().getClassName());
		return Robolectric.buildActivity(WXPayEntryActivity.class, back).setup().get();
	}

	@Test
	public void unpaidWeChatAnswerLeavesOrderUnpaid() {
		login();
		OrderMsgActivity order = buy(1);
		Map<String, Object> o = orders().get(orders().size() - 1);
		ActivityController<ZfSelectActivity> c = pay(order);
		ZfSelectActivity zf = c.get();
		assertEquals("订单编号：" + o.get("orderNo"), text(zf, R.id.order_num));

		// a coupon from YhqActivity in its "money" mode lowers the amount due
		zf.findViewById(R.id.yhq_bar).performClick();
		Intent pick = shadowOf(zf).getNextStartedActivity();
		// The coupon picker is given the package price of 30 as its money.
		assertEquals("30", pick.getStringExtra("money"));
		YhqActivity yhq = launch(pick);
		waitUntil(() -> yhq.listview.getCount() == 1); // the used coupon is left out
		yhq.listview.performItemClick(null, 0, 0);
		assertTrue(yhq.isFinishing());
		shadowOf(zf).receiveResult(pick, shadowOf(yhq).getResultCode(), shadowOf(yhq).getResultIntent());
		// The 3-off coupon lowers 30 to 27.0.
		assertEquals("¥27.0", text(zf, R.id.pay_money));
		assertEquals("满6元使用，优惠3元", text(zf, R.id.yhq_text));

		WXPayEntryActivity result = wxPay(zf);
		// The pay request recorded the pay form, the coupon and the amount 27 on the order.
		assertEquals("1|1|27", o.get("payForm") + "|" + o.get("couponId") + "|" + o.get("payMoney"));
		shadowOf(Looper.getMainLooper()).idle();
		// With payResult at its default the answer is a cancel.
		assertTrue(text(result, R.id.test), text(result, R.id.test).startsWith("取消支付"));
		c.pause().resume();
		// Returning to the payment screen checks the outcome: 支付未完成 is toasted and the screen
		// stays open.
		assertEquals("支付未完成", toast());
		assertFalse(zf.isFinishing());
		assertEquals(0, Store.num(o.get("status")));
		// An unpaid order changes neither its status nor the gold.
		assertEquals(100, BackendServer.store().gold(PHONE));
	}

	@Test
	public void paidWeChatAnswerClosesPaymentThroughOrderScreen() {
		login();
		OrderMsgActivity order = buy(1);
		ActivityController<ZfSelectActivity> c = pay(order);
		ZfSelectActivity zf = c.get();
		// Payment succeeds while payResult is 0; finally restores -2 so later tests get the cancel
		// answer.
		WXAPIFactory.payResult = 0;
		try {
			WXPayEntryActivity result = wxPay(zf);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(text(result, R.id.test), text(result, R.id.test).startsWith("支付成功"));
		} finally {
			WXAPIFactory.payResult = -2;
		}
		c.pause().resume();
		// After a paid answer, returning closes the payment screen.
		assertTrue(zf.isFinishing());
		assertEquals(0, Store.num(orders().get(orders().size() - 1).get("status"))); // only the payment platform marks it paid
		shadowOf(order).receiveResult(zf.getIntent(), shadowOf(zf).getResultCode(), shadowOf(zf).getResultIntent());
		// The payment screen's result handed to the order screen closes it too.
		assertTrue(order.isFinishing());
	}

	@Test
	public void cancellingNewOrderShowsCancelledInList() {
		login();
		OrderMsgActivity order = buy(0); // package 1: the seeded order 1 is another, older order
		Map<String, Object> o = orders().get(orders().size() - 1);
		order.findViewById(R.id.cancle_order).performClick();
		// Cancelling closes the order screen once the backend has replied.
		waitUntil(order::isFinishing);
		assertEquals("订单已取消~", toast());
		// A cancelled order has status 2.
		assertEquals(2, Store.num(o.get("status")));

		MineOrderViewActvity list = launch(new Intent(context(), MineOrderViewActvity.class));
		// The list holds the seeded order and the cancelled new one.
		waitUntil(() -> list.allList.getCount() == 2);
		String row = texts(list.allAdapter.getView(0, null, list.allList));
		// Row 0 is the new order, the newest, showing package 1's 60 coins and 已取消.
		assertTrue(row, row.contains("金币60个") && row.contains("已取消") && row.contains(o.get("timeString").toString()));
	}
}
