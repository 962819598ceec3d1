/*
 * Drives the HTTP task classes against the test backend and records which AsyncUpdate callback
 * each reply reaches. A good login with agreement 0 lands in updateViews as an ObjectResponse. A
 * refused login sent with agreement 2 lands in updateViewsFromAgreement with that number. An
 * unreachable host still fires a callback. Picture and audio uploads hand the raw reply string to
 * the agreement callback, where it is parsed with JSONComplie.
 */
package com.student.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.student.AppTestBase;
import com.student.base.json.JSONComplie;
import com.student.base.json.ObjectResponse;
import com.student.base.json.Response;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class HttpAsyncTaskTest extends AppTestBase {
	/** Records which callback got what. */
	static class Got implements AsyncUpdate {
		/**
		 * views holds what updateViews received; agreement and agreed hold what
		 * updateViewsFromAgreement received. Either callback sets done, which send polls.
		 */
		Object views, agreed;
		int agreement;
		boolean done;

		public void updateViews(Object result) {
			views = result;
			done = true;
		}

		public void updateViewsFromAgreement(int agreement, Object result) {
			this.agreement = agreement;
			agreed = result;
			done = true;
		}
	}

	/**
	 * Posts the seeded telephone and the given password as a form, then runs the main looper until
	 * a callback fires; waitUntil fails the test after its timeout if none does.
	 */
	private static Got send(int agreement, String url, String password) {
		Got got = new Got();
		Map<String, String> form = new HashMap<String, String>();
		form.put("telephone", PHONE);
		form.put("password", password);
		new HttpAsyncTask<ObjectResponse>(context(), agreement, ObjectResponse.class, got).send(url, form);
		waitUntil(() -> got.done);
		return got;
	}

	@Test
	public void repliesReachTheirCallback() {
		Got ok = send(0, "http://service.example/api/kdystudent/login.do", PASSWORD);
		ObjectResponse r = (ObjectResponse) ok.views;
		assertTrue(r.isFlag());
		assertEquals("登录成功", r.getMsg());
		assertEquals(PHONE, ((Map<?, ?>) r.getData()).get("telephone"));

		Got wrong = send(2, "http://api.example/vma-kdy/kdystudent/login.do", "000000");
		assertEquals(2, wrong.agreement);
		assertNull(wrong.views);
		assertEquals("密码错误", ((Response) wrong.agreed).getMsg());

		// Port 1 on localhost refuses the connection, yet a callback still ends the wait, with
		// nothing delivered to updateViews.
		Got down = send(0, "https://127.0.0.1:1/api/kdystudent/login.do", PASSWORD);
		assertTrue(down.done);
		assertNull(down.views);
	}

	@Test
	public void pictureUploadAndPlainText() throws Exception {
		File pic = new File(context().getCacheDir(), "pic.jpg");
		Files.write(pic.toPath(), new byte[] { 1, 2, 3, 4 });
		Got got = new Got();
		new ImgAsyncTask(context(), 3, Response.class, got)
				.send("http://app.example/vma-kdy/uploadFile/uploadPicture.do?username=" + PHONE, pic.getPath());
		waitUntil(() -> got.done);
		// The upload reply arrives as a JSON string, so it is parsed here; its srcFilePath must
		// begin with the telephone and an underscore.
		Map<String, Object> reply = JSONComplie.jsonToMap((String) got.agreed);
		assertEquals(true, reply.get("flag"));
		assertTrue(String.valueOf(((Map<?, ?>) reply.get("data")).get("srcFilePath")).startsWith(PHONE + "_"));

		Got voice = new Got();
		new VoiceAsyncTask(context(), 4, Response.class, voice)
				.send("http://app.example/vma-kdy/uploadFile/uploadAudio.do?username=" + PHONE, pic.getPath());
		waitUntil(() -> voice.done);
		assertEquals(true, JSONComplie.jsonToMap((String) voice.agreed).get("flag"));

		// Text that is not JSON parses to null rather than throwing.
		assertNull(JSONComplie.jsonToMap("你好"));
	}
}
