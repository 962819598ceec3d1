// Stands in for the app's backend: question actions (ask and charge gold, drafts, my questions,
// detail, withdraw, rating, collections).
package backend;

import static backend.AccountActions.row;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.num;
import static backend.Store.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Action;
import backend.BackendServer.Req;

final class QuestionActions {
	private static final String[] FIELDS = { "content", "picture1", "thumb1", "picture2", "thumb2", "voice", "voiceLength" };

	static void register(Map<String, Action> a) {
		a.put("insertQuestion", QuestionActions::ask);
		a.put("getDraftList", q -> {
			List<Map<String, Object>> drafts = q.s.find("questions", x -> num(x.get("draft")) == 0 && x.get("quserid").equals(q.p("quserid")));
			return ok("查询成功", drafts.isEmpty() ? null : drafts.get(drafts.size() - 1));
		});
		a.put("deleteDraft", q -> {
			Map<String, Object> d = q.s.question(q.p("id"));
			if (d == null || num(d.get("draft")) != 0)
				return fail("草稿不存在");
			q.s.list("questions").remove(d);
			return ok("删除成功", null);
		});
		a.put("getQuestionList", QuestionActions::myQuestions);
		a.put("getQuestion", q -> {
			Map<String, Object> x = q.s.question(q.p("id"));
			return x == null ? fail("问题不存在") : ok("查询成功", Store.copy(x));
		});
		a.put("cancelQuestion", q -> {
			Map<String, Object> x = q.s.question(q.p("questionId"));
			if (x == null || num(x.get("draft")) != 1)
				return fail("问题不存在");
			int st = num(x.get("qstatus"));
			if (st != 1 && st != 2)
				return fail("问题已有老师解答，不能撤销");
			x.put("qstatus", 0);
			q.s.addGold(str(x.get("quserid")), num(x.get("coin")), "撤销问题退还");
			return ok("问题已撤销", null);
		});
		a.put("updQuestion", QuestionActions::rate);
		a.put("getColection", q -> {
			String student = q.p("studentId");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : q.s.find("collections", c -> c.get("studentId").equals(student))) {
				Map<String, Object> x = q.s.question(str(c.get("qid")));
				if (x != null)
					list.add(0, withCollect(q.s, x, student));
			}
			return ok("查询成功", Store.page(list, q.p("offset")));
		});
		a.put("saveColection", q -> {
			if (q.s.question(q.p("qid")) == null || q.s.user(q.p("studentId")) == null)
				return fail("问题不存在");
			if (collection(q.s, q.p("studentId"), q.p("qid")) != null)
				return fail("已经收藏过了");
			q.s.list("collections").add(row("studentId", q.p("studentId"), "qid", num(q.p("qid"))));
			return ok("收藏成功", null);
		});
		a.put("cancelColection", q -> {
			Map<String, Object> c = collection(q.s, q.p("studentId"), q.p("qid"));
			if (c == null)
				return fail("还没有收藏这个问题");
			q.s.list("collections").remove(c);
			return ok("已取消收藏", null);
		});
	}

	private static Map<String, Object> collection(Store s, String student, String qid) {
		List<Map<String, Object>> c = s.find("collections", r -> r.get("studentId").equals(student) && str(r.get("qid")).equals(qid));
		return c.isEmpty() ? null : c.get(0);
	}

	/** The question with collectStatus for the student: "0" collected, "1" not. */
	private static Map<String, Object> withCollect(Store s, Map<String, Object> x, String student) {
		Map<String, Object> v = Store.copy(x);
		v.put("collectStatus", collection(s, student, str(x.get("id"))) != null ? "0" : "1");
		return v;
	}

	/** Stores a question (draft "1") and charges its gold, or keeps it as the student's draft ("0"). */
	private static Map<String, Object> ask(Req q) {
		String tel = q.p("quserid");
		if (q.s.user(tel) == null)
			return fail("用户不存在");
		if (q.p("major") == null)
			return fail("请选择科目！");
		if (q.p("content") == null && q.p("picture1") == null && q.p("picture2") == null && q.p("voice") == null)
			return fail("至少填写一项语音、图片或者文本");
		boolean draft = "0".equals(q.p("draft"));
		int cost = num(q.s.obj("rules").get("questionCost"));
		if (!draft && q.s.gold(tel) < cost)
			return fail("金币不足，请先充值（提问需要" + cost + "金币）");
		Map<String, Object> x = q.s.question(q.p("id"));
		if (x == null || num(x.get("draft")) != 0 || !tel.equals(x.get("quserid"))) {
			x = row("id", q.s.nextId(), "quserid", tel);
			q.s.list("questions").add(x);
		}
		for (String f : FIELDS)
			x.put(f, q.p(f));
		x.put("subject", q.p("major"));
		x.put("teacherId", q.p("teacherId"));
		x.put("qtime", Store.stamp());
		x.put("qtimeString", Store.now());
		if (draft) {
			x.put("draft", 0);
			return ok("保存成功", null);
		}
		x.put("draft", 1);
		x.put("qstatus", q.p("teacherId") != null ? 2 : 1);
		x.put("qno", "Q" + x.get("qtime") + x.get("id"));
		x.put("coin", cost);
		int remain = q.s.addGold(tel, -cost, "提问");
		return ok("提问成功", Collections.singletonList(row("rsp_qno", str(x.get("qno")), "rsp_balance", String.valueOf(remain))));
	}

	private static Map<String, Object> myQuestions(Req q) {
		String tel = q.p("quserid"), status = q.p("qstatus"), end = q.p("qtimeEnd");
		int draft = q.p("draft") == null ? 1 : num(q.p("draft"));
		List<Map<String, Object>> mine = q.s.find("questions", x -> tel != null && tel.equals(x.get("quserid")) && num(x.get("draft")) == draft);
		List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
		int hand = 0, wait = 0;
		for (Map<String, Object> x : mine) {
			int st = num(x.get("qstatus"));
			hand += st == 3 ? 1 : 0;
			wait += st == 4 ? 1 : 0;
			if ((status == null || num(status) == st) && (end == null || str(x.get("qtime")).compareTo(end) <= 0))
				shown.add(withCollect(q.s, x, tel));
		}
		shown.sort((a, b) -> str(b.get("qtime")).compareTo(str(a.get("qtime"))));
		return ok("查询成功", row("hand_count", hand, "wait_comment_count", wait, "kdyQuestions", Store.page(shown, q.p("offset"))));
	}

	/** Rates an answered question (qstatus 4 -> 5) and adds the rating to the teacher's comments. */
	private static Map<String, Object> rate(Req q) {
		Map<String, Object> x = q.s.question(q.p("id"));
		int level = num(q.p("level"));
		if (x == null)
			return fail("问题不存在");
		if (!"5".equals(q.p("qstatus")) || num(x.get("qstatus")) != 4)
			return fail("这个问题现在不能评价");
		if (level < 1 || level > 5)
			return fail("请选择星级！");
		String text = level >= 4 ? q.p("comment") : q.p("badComment");
		if (text == null)
			return fail("请填写评价");
		x.put("level", String.valueOf(level));
		x.put(level >= 4 ? "comment" : "badComment", text);
		x.put("commentTime", Store.stamp());
		x.put("commentTimeString", Store.now());
		x.put("qstatus", 5);
		Map<String, Object> u = q.s.user(str(x.get("quserid")));
		q.s.list("comments").add(row("teacherId", x.get("teacherId"), "student_nickname", u == null ? null : u.get("nickname"),
				"level", level, "comment", text, "comment_time", x.get("commentTimeString")));
		return ok("评论成功", null);
	}
}
