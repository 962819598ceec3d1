// Stands in for the app's backend: money actions (gold balance and records, gold packages, orders,
// payment form, coupons). No action marks an order paid: payment is never confirmed here.
package backend;

import static backend.AccountActions.row;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.num;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import backend.BackendServer.Action;
import backend.BackendServer.Req;

final class MoneyActions {
	private static final String PARTNER_ID = "1900000001";
	private static final String MERCHANT_KEY = "merchant-key-of-the-stand-in";

	static void register(Map<String, Action> a) {
		a.put("getStudentTransactionRemain", q -> q.s.user(q.p("username")) == null ? fail("用户不存在")
				: ok("查询成功", row("coinRemain", q.s.gold(q.p("username")))));
		a.put("getStudentTransaction", q -> ok("查询成功",
				Store.page(q.s.find("goldRecords", r -> r.get("username").equals(q.p("username"))), q.p("offset"))));
		a.put("getTaocan", q -> ok("查询成功", q.s.list("taocan")));
		a.put("insMyOrder", MoneyActions::order);
		a.put("getMyOrder", q -> {
			String status = q.p("status");
			List<Map<String, Object>> list = q.s.find("orders", o -> o.get("userId").equals(q.p("userId"))
					&& (status == null || num(status) == num(o.get("status"))));
			list.sort((x, y) -> num(y.get("id")) - num(x.get("id")));
			return ok("查询成功", Store.page(list, q.p("offset")));
		});
		a.put("updMyOrderStatus", q -> {
			Map<String, Object> o = q.s.first("orders", "id", q.p("id"));
			if (o == null)
				return fail("订单不存在");
			if (!"2".equals(q.p("status")))
				return fail("订单只能取消，支付结果以支付平台的通知为准");
			if (num(o.get("status")) != 0)
				return fail("只有待支付的订单可以取消");
			o.put("status", 2);
			return ok("订单已取消", null);
		});
		a.put("updMyOrderPayForm", MoneyActions::payForm);
		a.put("getCouponAll", q -> ok("查询成功", q.s.find("coupons", c -> c.get("userid").equals(q.p("userid")))));
		a.put("setCouponUser", MoneyActions::redeem);
	}

	/** Creates an unpaid order (status 0) for a gold package. */
	private static Map<String, Object> order(Req q) {
		String tel = q.p("userId");
		Map<String, Object> tc = q.s.first("taocan", "id", q.p("taocanId"));
		if (q.s.user(tel) == null)
			return fail("用户不存在");
		if (tc == null || num(tc.get("status")) == 0)
			return fail("暂不支持购买此项！");
		int id = q.s.nextId();
		Map<String, Object> o = row("id", id, "orderNo", "KDY" + Store.stamp() + id, "userId", tel, "taocanId", tc.get("id"),
				"name", tc.get("name"), "coin", tc.get("coin"), "money", tc.get("money"), "status", 0,
				"timeString", Store.now());
		q.s.list("orders").add(o);
		return ok("订单已生成", o);
	}

	/** Records how an unpaid order is to be paid (payForm, optional couponId) and the amount due. */
	private static Map<String, Object> payForm(Req q) {
		Map<String, Object> o = q.s.first("orders", "id", q.p("id"));
		if (o == null)
			return fail("订单不存在");
		if (num(o.get("status")) != 0)
			return fail("订单不是待支付状态");
		if (q.p("payForm") == null)
			return fail("请选择支付方式");
		int money = num(o.get("money")), due = money;
		Map<String, Object> c = q.s.first("coupons", "id", q.p("couponId"));
		if (q.p("couponId") != null) {
			if (c == null || !o.get("userId").equals(c.get("userid")) || "0".equals(c.get("useStatus")) || num(c.get("sill")) > money)
				return fail("这张优惠券不能用于此订单");
			due = Math.max(0, money - num(c.get("coinNum")));
		}
		o.put("payForm", q.p("payForm"));
		o.put("couponId", c == null ? null : c.get("id"));
		o.put("payMoney", due);
		Map<String, Object> d = row("id", o.get("id"), "orderNo", o.get("orderNo"), "payForm", o.get("payForm"), "money", money,
				"payMoney", due);
		d.putAll(prepay(o));
		return ok("支付方式已记录", d);
	}

	/** The WeChat Pay request parameters of an order: a fresh prepay id and nonce, signed with the merchant key. */
	private static Map<String, Object> prepay(Map<String, Object> o) {
		String nonce = UUID.randomUUID().toString().replace("-", "");
		// In WeChat Pay the prepayid is returned by its unified order API; here it is built
		// locally from the order number and the first eight characters of the nonce, without any
		// call to WeChat Pay.
		Map<String, Object> p = new TreeMap<String, Object>(row("partnerid", PARTNER_ID, "prepayid",
				"wx" + o.get("orderNo") + nonce.substring(0, 8), "package", "Sign=WXPay", "noncestr", nonce,
				"timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> e : p.entrySet())
			text.append(e.getKey()).append('=').append(e.getValue()).append('&');
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(text.append("key=").append(MERCHANT_KEY).toString()
					.getBytes(StandardCharsets.UTF_8));
			p.put("sign", String.format("%032X", new BigInteger(1, md5)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		return p;
	}

	/** Adds the coupon an exchange code stands for; each code once per student. */
	private static Map<String, Object> redeem(Req q) {
		String tel = q.p("userid"), code = q.p("changMa");
		if (q.s.user(tel) == null)
			return fail("用户不存在");
		if (code == null)
			return fail("请输入兑换码");
		Map<String, Object> type = q.s.first("couponTypes", "code", code.toUpperCase());
		if (type == null)
			return fail("兑换码无效");
		if (!q.s.find("coupons", c -> tel.equals(c.get("userid")) && type.get("code").equals(c.get("code"))).isEmpty())
			return fail("该兑换码已经兑换过了");
		String last = LocalDateTime.now().plusDays(num(type.get("validDays"))).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		q.s.list("coupons").add(row("id", q.s.nextId(), "userid", tel, "code", type.get("code"), "name", type.get("name"),
				"coinNum", type.get("coinNum"), "sill", type.get("sill"), "useStatus", "1", "lastDateString", last));
		return ok("兑换成功", null);
	}
}
