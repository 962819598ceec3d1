// Stands in for the app's backend: teacher actions (lists and filters, schools, profile, follow,
// followed/tutoring teachers, recommended teachers).
package backend;

import static backend.AccountActions.row;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.num;
import static backend.Store.str;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import backend.BackendServer.Action;
import backend.BackendServer.Req;

final class TeacherActions {

	static void register(Map<String, Action> a) {
		a.put("queryTeacher", q -> {
			String major = q.p("major"), area = q.p("area_name"), school = q.p("school_name"), name = q.p("truename_keyword");
			String since = q.p("refresh_time"); // who registers after the list's refresh time waits for the next refresh
			return ok("查询成功", teachers(q, t -> (major == null || teaches(t, major))
					&& (since == null || String.valueOf(t.get("registerTimeString")).replaceAll("\\D", "").compareTo(since) <= 0)
					&& (area == null || area.equals(t.get("proviceName")))
					&& (school == null || school.equals(t.get("schoolName")))
					&& (name == null || str(t.get("realName")).contains(name))));
		});
		a.put("getIntroduceTeacher", q -> {
			String major = q.p("major");
			List<Map<String, Object>> list = all(q, t -> Boolean.TRUE.equals(t.get("introduce"))
					&& (major == null || teaches(t, major)));
			list.sort((x, y) -> num(y.get("onlineStatus")) - num(x.get("onlineStatus")));
			return ok("查询成功", Store.page(list, q.p("offset")));
		});
		a.put("getFocusOrCoachTeacher", q -> {
			String student = q.p("studentId");
			String table = "2".equals(q.p("teacher_type")) ? "coaches" : "follows";
			Set<Object> ids = new LinkedHashSet<Object>();
			for (Map<String, Object> r : q.s.find(table, r -> r.get("studentId").equals(student)))
				ids.add(r.get("teacherId"));
			return ok("查询成功", teachers(q, t -> ids.contains(t.get("teacherId"))));
		});
		a.put("getAllTeacherSchool", q -> {
			Set<String> schools = new LinkedHashSet<String>();
			for (Map<String, Object> t : q.s.list("teachers"))
				schools.add(str(t.get("schoolName")));
			return ok("查询成功", new ArrayList<String>(schools));
		});
		a.put("getTeacherPersonalInfo", TeacherActions::profile);
		a.put("focusOrCancelTeacher", TeacherActions::focus);
	}

	/** Whether the subject is one of the teacher's ';'-separated subjects. */
	private static boolean teaches(Map<String, Object> t, String major) {
		return Arrays.asList(String.valueOf(t.get("goodAtMajor")).split(";")).contains(major);
	}

	private static List<Map<String, Object>> all(Req q, Predicate<Map<String, Object>> p) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : q.s.find("teachers", p))
			out.add(view(q.s, t));
		return out;
	}

	private static List<Map<String, Object>> teachers(Req q, Predicate<Map<String, Object>> p) {
		return Store.page(all(q, p), q.p("offset"));
	}

	/** A teacher as TeacherBean reads it, with the answer count and good-rating share counted from the store. */
	static Map<String, Object> view(Store s, Map<String, Object> t) {
		Map<String, Object> v = Store.copy(t);
		v.remove("introduce");
		v.put("allQuestion", String.valueOf(countQuestions(s, str(t.get("teacherId")), 4, 5)));
		v.put("good_percent", goodPercent(s, str(t.get("teacherId"))));
		return v;
	}

	private static String goodPercent(Store s, String teacherId) {
		List<Map<String, Object>> rated = s.find("comments", c -> teacherId.equals(c.get("teacherId")));
		if (rated.isEmpty())
			return null;
		int good = 0;
		for (Map<String, Object> c : rated)
			if (num(c.get("level")) >= 4)
				good++;
		return good * 100 / rated.size() + "%";
	}

	private static Map<String, Object> profile(Req q) {
		String id = q.p("username"), student = q.p("studentId");
		Map<String, Object> t = q.s.teacher(id);
		if (t == null)
			return fail("查无此老师");
		List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : q.s.find("comments", c -> id.equals(c.get("teacherId"))))
			comments.add(0, row("comment", str(c.get("comment")), "student_nickname", str(c.get("student_nickname")),
					"level", str(c.get("level")), "comment_time", str(c.get("comment_time"))));
		Map<String, Object> info = view(q.s, t);
		return ok("查询成功", row("kdyTeacher", info,
				"total_coach", q.s.find("coaches", r -> id.equals(r.get("teacherId"))).size(),
				"total_complete_question", countQuestions(q.s, id, 4, 5),
				"total_not_complete_question", countQuestions(q.s, id, 2, 3),
				"total_attention", followers(q.s, id),
				"good_percent", info.get("good_percent"),
				"is_focus", following(q.s, student, id) != null,
				"commentList", comments));
	}

	private static int countQuestions(Store s, String teacherId, int from, int to) {
		return s.find("questions", x -> teacherId.equals(x.get("teacherId")) && num(x.get("draft")) == 1
				&& num(x.get("qstatus")) >= from && num(x.get("qstatus")) <= to).size();
	}

	private static int followers(Store s, String teacherId) {
		return s.find("follows", r -> teacherId.equals(r.get("teacherId"))).size();
	}

	private static Map<String, Object> following(Store s, String student, String teacherId) {
		List<Map<String, Object>> f = s.find("follows", r -> r.get("teacherId").equals(teacherId) && r.get("studentId").equals(student));
		return f.isEmpty() ? null : f.get(0);
	}

	/** operation "1" follows, "0" unfollows; answers the teacher's follower count. */
	private static Map<String, Object> focus(Req q) {
		String id = q.p("teacherId"), student = q.p("studentId");
		if (q.s.teacher(id) == null || q.s.user(student) == null)
			return fail("老师或学生不存在");
		Map<String, Object> f = following(q.s, student, id);
		if ("1".equals(q.p("operation"))) {
			if (f != null)
				return fail("已经关注过这位老师");
			q.s.list("follows").add(row("studentId", student, "teacherId", id));
		} else {
			if (f == null)
				return fail("还没有关注这位老师");
			q.s.list("follows").remove(f);
		}
		return ok("操作成功", row("focus_teacher_num", followers(q.s, id)));
	}
}
