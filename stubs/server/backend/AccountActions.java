// Stands in for the app's backend: account actions (login, register, SMS code, passwords, profile,
// stats, chat account, feedback, version, about, share, cities, picture and audio uploads).
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.Store.num;
import static backend.Store.str;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import backend.BackendServer.Action;
import backend.BackendServer.Req;

final class AccountActions {
	private static final Random RANDOM = new Random();
	/** Where the app shows uploaded files from (TwActivity shows http://app.example/upload/kdy/ + name). */
	static final String UPLOAD_BASE = "http://app.example/upload/kdy/";

	static void register(Map<String, Action> a) {
		a.put("login", AccountActions::login);
		a.put("register", AccountActions::signUp);
		a.put("getCheckCode", AccountActions::checkCode);
		a.put("forgetPassword", AccountActions::forgetPassword);
		a.put("updatePassword", AccountActions::updatePassword);
		a.put("getStudentInfo", q -> {
			Map<String, Object> u = q.s.user(q.p("telephone"));
			return u == null ? fail("用户不存在") : ok("查询成功", view(u));
		});
		a.put("updateInfo", AccountActions::updateInfo);
		a.put("getStudentStat", AccountActions::stat);
		a.put("registerHx", q -> {
			String name = q.p("client_type") + q.p("username");
			if (q.p("username") == null)
				return fail("缺少用户名");
			if (q.s.first("hxUsers", "username", name) == null)
				q.s.list("hxUsers").add(row("username", name, "time", Store.now()));
			return ok("注册成功", null);
		});
		a.put("insFeedback", q -> {
			if (q.p("content") == null)
				return fail("请输入您的宝贵意见");
			q.s.list("feedback").add(row("userid", q.p("userid"), "content", q.p("content"), "time", Store.now()));
			return ok("意见已反馈", null);
		});
		a.put("judgeVersion", q -> {
			Map<String, Object> v = q.s.obj("version");
			return newer(str(v.get("versionNo")), q.p("version")) ? ok("有新版本", Store.copy(v)) : fail("您当前已是最新版本！");
		});
		a.put("getAboutUs", q -> ok("查询成功", Store.copy(q.s.obj("about"))));
		a.put("getShare", q -> ok("查询成功", Store.copy(q.s.obj("share"))));
		a.put("queryCityData", q -> {
			if (q.p("parent_id") == null)
				return fail("缺少parent_id");
			return ok("查询成功", q.s.find("cities", c -> str(c.get("parentId")).equals(q.p("parent_id"))));
		});
		a.put("uploadPicture", q -> upload(q, true));
		a.put("uploadAudio", q -> upload(q, false));
	}

	/** The user as the app reads it (UserInfo), without the password. */
	static Map<String, Object> view(Map<String, Object> u) {
		Map<String, Object> v = Store.copy(u);
		v.remove("password");
		return v;
	}

	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> login(Req q) {
		String tel = q.p("telephone"), pwd = q.p("password");
		if (tel == null || pwd == null)
			return fail("请输入手机号和密码");
		Map<String, Object> u = q.s.user(tel);
		if (u == null)
			return fail("该手机号尚未注册");
		if (!pwd.equals(u.get("password")))
			return fail("密码错误");
		u.put("online", "0");
		return ok("登录成功", view(u));
	}

	private static Map<String, Object> signUp(Req q) {
		String tel = q.p("telephone"), pwd = q.p("password"), code = q.p("check_code");
		if (tel == null || pwd == null || code == null)
			return fail("请填写手机号、密码和验证码");
		if (q.s.user(tel) != null)
			return fail("该手机号已注册");
		if (!code.equals(q.s.smsCode(tel)))
			return fail("验证码错误");
		q.s.takeSmsCode(tel);
		Map<String, Object> rules = q.s.obj("rules");
		Map<String, Object> u = row("telephone", tel, "password", pwd, "nickname",
				q.p("nickname") != null ? q.p("nickname") : "学生" + tel.substring(Math.max(0, tel.length() - 4)),
				"invitationCode", inviteCode(q.s), "goldAmount", 0, "daycount", 0, "online", "0", "status", "1",
				"registrationDateString", Store.now());
		q.s.list("users").add(u);
		q.s.addGold(tel, num(rules.get("registerGold")), "注册赠送");
		Map<String, Object> inviter = q.s.first("users", "invitationCode", q.p("invitationCode"));
		if (inviter != null)
			q.s.addGold(str(inviter.get("telephone")), num(rules.get("inviteReward")), "邀请好友");
		return ok("注册成功", view(u));
	}

	private static String inviteCode(Store s) {
		String code;
		do
			code = "KDY" + Integer.toString(10000 + RANDOM.nextInt(90000), 36).toUpperCase();
		while (s.first("users", "invitationCode", code) != null);
		return code;
	}

	/** Makes a code for the phone; printing it stands in for the SMS gateway. */
	private static Map<String, Object> checkCode(Req q) {
		String phone = q.p("username");
		if (phone == null)
			return fail("请先输入手机号！");
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		q.s.putSmsCode(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return ok("验证码已发送，请注意查收", null);
	}

	private static Map<String, Object> forgetPassword(Req q) {
		String tel = q.p("telephone"), pwd = q.p("newPwd"), code = q.p("check_code");
		if (tel == null || pwd == null || code == null)
			return fail("请填写手机号、验证码和新密码");
		Map<String, Object> u = q.s.user(tel);
		if (u == null)
			return fail("该手机号尚未注册");
		if (!code.equals(q.s.smsCode(tel)))
			return fail("验证码错误");
		q.s.takeSmsCode(tel);
		u.put("password", pwd);
		return ok("密码重置成功，请用新密码登录", null);
	}

	private static Map<String, Object> updatePassword(Req q) {
		Map<String, Object> u = q.s.user(q.p("telephone"));
		String old = q.p("oldPwd"), p1 = q.p("newPwd1"), p2 = q.p("newPwd2");
		if (u == null)
			return fail("用户不存在");
		if (old == null || p1 == null || p2 == null)
			return fail("信息尚未填写完整！");
		if (!old.equals(u.get("password")))
			return fail("原密码错误");
		if (!p1.equals(p2))
			return fail("两次输入的新密码不一致");
		u.put("password", p1);
		return ok("密码修改成功", null);
	}

	/** Changes the profile fields sent; the app's names map to UserInfo's (school is kept as shool). */
	private static Map<String, Object> updateInfo(Req q) {
		Map<String, Object> u = q.s.user(q.p("telephone"));
		if (u == null)
			return fail("用户不存在");
		String[][] names = { { "nickname", "nickname" }, { "school", "shool" }, { "grade", "grade" },
				{ "img_address", "imgAddress" }, { "img_address", "litimgAddress" }, { "province", "province" },
				{ "city", "city" }, { "online", "online" }, { "sex", "sex" } };
		boolean changed = false;
		for (String[] n : names)
			if (q.params.containsKey(n[0])) {
				u.put(n[1], q.params.get(n[0]).trim());
				changed = true;
			}
		return changed ? ok("修改成功", view(u)) : fail("没有要修改的信息");
	}

	private static Map<String, Object> stat(Req q) {
		String tel = q.p("telephone");
		if (q.s.user(tel) == null)
			return fail("用户不存在");
		return ok("查询成功", row("q_num", q.s.find("questions", x -> tel.equals(x.get("quserid")) && num(x.get("draft")) == 1).size(),
				"gz_num", q.s.find("follows", x -> tel.equals(x.get("studentId"))).size(),
				"fd_num", q.s.find("coaches", x -> tel.equals(x.get("studentId"))).size()));
	}

	/** True when version a is newer than b (dotted numbers). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? num(x[i]) : 0) - (i < y.length ? num(y[i]) : 0);
			if (d != 0)
				return d > 0;
		}
		return false;
	}

	/** Keeps the uploaded file (and a small copy for a picture's thumbnail) under /upload/. */
	private static Map<String, Object> upload(Req q, boolean picture) throws IOException {
		if (q.file == null || q.file.length == 0)
			return fail("没有收到上传的文件");
		String fn = q.fileName == null ? "" : q.fileName;
		String ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.')).toLowerCase() : picture ? ".jpg" : ".mp3";
		String name = (q.p("username") != null ? q.p("username") : "file") + "_" + q.s.nextId() + ext;
		Files.write(new File(BackendServer.uploads(), name).toPath(), q.file);
		Map<String, Object> data = row("baseAcessPath", UPLOAD_BASE, "srcFilePath", name);
		if (picture && "1".equals(q.p("needThumb")))
			data.put("thumbFilePath", thumb(name, q.file));
		return ok("上传成功", data);
	}

	private static String thumb(String name, byte[] bytes) throws IOException {
		BufferedImage src = ImageIO.read(new java.io.ByteArrayInputStream(bytes));
		if (src == null)
			return name;
		int w = Math.min(200, src.getWidth()), h = Math.max(1, src.getHeight() * w / src.getWidth());
		BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		t.getGraphics().drawImage(src.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
		String thumb = "thumb_" + name.substring(0, name.lastIndexOf('.')) + ".png";
		ImageIO.write(t, "png", new File(BackendServer.uploads(), thumb));
		return thumb;
	}
}
