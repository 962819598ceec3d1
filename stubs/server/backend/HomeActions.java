// Stands in for the app's backend: home tab actions (banners, learning tips, one-to-one page,
// tutoring applications, daily sign-in for gold).
package backend;

import static backend.AccountActions.row;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.num;
import static backend.Store.str;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Action;
import backend.BackendServer.Req;

final class HomeActions {

	static void register(Map<String, Action> a) {
		a.put("getBanner", q -> ok("查询成功", q.s.list("banners")));
		a.put("getLearnSecret", q -> {
			String programa = q.p("programa");
			if (programa == null)
				return fail("缺少栏目");
			List<Map<String, Object>> tips = q.s.find("tips", t -> "推荐".equals(programa)
					? Boolean.TRUE.equals(t.get("recommend")) : programa.equals(t.get("programa")));
			tips.sort((x, y) -> str(y.get("tradedateString")).compareTo(str(x.get("tradedateString"))));
			return ok("查询成功", tips);
		});
		a.put("getOnetoOnePageUrl", q -> ok("查询成功", Store.copy(q.s.obj("oneToOne"))));
		a.put("insertCoach", q -> {
			if (q.p("realName") == null || q.p("studentGrade") == null || q.p("coachMajor") == null)
				return fail("请填写姓名、年级和辅导科目");
			q.s.list("coachApplications").add(row("id", q.s.nextId(), "telephone", q.p("telephone"), "realName", q.p("realName"),
					"studentGrade", q.p("studentGrade"), "coachMajor", q.p("coachMajor"), "currentMark", q.p("currentMark"),
					"time", Store.now()));
			return ok("辅导申请已提交", null);
		});
		a.put("getSignCoin", q -> {
			Map<String, Object> u = q.s.user(q.p("telephone"));
			if (u == null)
				return fail("用户不存在");
			int day = signDay(u);
			List<Map<String, Object>> data = Collections.singletonList(row("day", day, "coin", coinsFor(q, day)));
			return signedToday(u) ? withData(fail("今天已经领过了"), data) : ok("今天可以领取", data);
		});
		a.put("insertTransaction", HomeActions::claim);
	}

	private static Map<String, Object> withData(Map<String, Object> m, Object data) {
		m.put("data", data);
		return m;
	}

	/** Claims today's sign-in coins; the amount sent must be the amount due. */
	private static Map<String, Object> claim(Req q) {
		String tel = q.p("username");
		Map<String, Object> u = q.s.user(tel);
		if (u == null)
			return fail("用户不存在");
		if (signedToday(u))
			return fail("今天已经领过了");
		int day = signDay(u), coin = coinsFor(q, day);
		if (num(q.p("coin_num")) != coin)
			return fail("领取的金币数不正确");
		u.put("finalDate", Store.today());
		u.put("signDays", day);
		u.put("daycount", num(u.get("daycount")) + 1);
		int remain = q.s.addGold(tel, coin, "签到奖励");
		return ok("领取成功", row("coinRemain", remain));
	}

	private static boolean signedToday(Map<String, Object> u) {
		return Store.today().equals(u.get("finalDate"));
	}

	/** The day of the streak: kept today, one more after yesterday's sign-in, else 1. */
	private static int signDay(Map<String, Object> u) {
		if (signedToday(u))
			return num(u.get("signDays"));
		return LocalDate.now().minusDays(1).toString().equals(u.get("finalDate")) ? num(u.get("signDays")) + 1 : 1;
	}

	@SuppressWarnings("unchecked")
	private static int coinsFor(Req q, int day) {
		List<Object> coins = (List<Object>) q.s.obj("rules").get("signCoins");
		return num(coins.get(Math.min(Math.max(day, 1), coins.size()) - 1));
	}
}
