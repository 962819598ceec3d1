// Stands in for the app's backend: the in-memory state of the backend stand-in, seeded from seed.json.
package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

/** Tables (lists of JSON-like maps) and single objects, as read from seed.json. */
public final class Store {
	public static final int PAGE = 5;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	private Map<String, Object> data = new HashMap<String, Object>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private int seq;

	/** (Re)reads seed.json from the class path, else from stubs/server/seed.json. */
	@SuppressWarnings("unchecked")
	public synchronized void load() {
		try (InputStream in = open()) {
			data = new ObjectMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, true).readValue(in, LinkedHashMap.class);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read seed.json", e);
		}
		smsCodes.clear();
		seq = 1000;
	}

	private static InputStream open() throws IOException {
		InputStream in = Store.class.getResourceAsStream("/seed.json");
		return in != null ? in : new FileInputStream(new File("stubs/server/seed.json"));
	}

	@SuppressWarnings("unchecked")
	public synchronized List<Map<String, Object>> list(String table) {
		Object l = data.get(table);
		if (l == null) {
			l = new ArrayList<Map<String, Object>>();
			data.put(table, l);
		}
		return (List<Map<String, Object>>) l;
	}

	@SuppressWarnings("unchecked")
	public synchronized Map<String, Object> obj(String name) {
		return (Map<String, Object>) data.get(name);
	}

	/** Rows of a table that match, in table order. */
	public synchronized List<Map<String, Object>> find(String table, Predicate<Map<String, Object>> p) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : list(table))
			if (p.test(row))
				out.add(row);
		return out;
	}

	public synchronized Map<String, Object> first(String table, String key, Object value) {
		for (Map<String, Object> row : list(table))
			if (value != null && value.toString().equals(str(row.get(key))))
				return row;
		return null;
	}

	public Map<String, Object> user(String telephone) {
		return first("users", "telephone", telephone);
	}

	public Map<String, Object> teacher(String teacherId) {
		return first("teachers", "teacherId", teacherId);
	}

	public Map<String, Object> question(String id) {
		return first("questions", "id", id);
	}

	/** The last SMS code made for the phone, or null. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	synchronized void putSmsCode(String phone, String code) {
		smsCodes.put(phone, code);
	}

	synchronized String takeSmsCode(String phone) {
		return smsCodes.remove(phone);
	}

	public synchronized int nextId() {
		return ++seq;
	}

	public int gold(String telephone) {
		return num(user(telephone).get("goldAmount"));
	}

	/** Changes the student's gold and keeps a gold record of the change. */
	public synchronized int addGold(String telephone, int delta, String form) {
		Map<String, Object> u = user(telephone);
		int remain = num(u.get("goldAmount")) + delta;
		u.put("goldAmount", remain);
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("id", nextId());
		r.put("username", telephone);
		r.put("coinNum", delta);
		r.put("coinRemain", remain);
		r.put("form", form);
		r.put("timeString", now());
		list("goldRecords").add(0, r);
		return remain;
	}

	public static String now() {
		return LocalDateTime.now().format(TIME);
	}

	public static String stamp() {
		return LocalDateTime.now().format(STAMP);
	}

	public static String today() {
		return LocalDate.now().toString();
	}

	/** One page of a list by a page index ("0", "1", ...), PAGE rows each. */
	public static <T> List<T> page(List<T> all, String offset) {
		int from = Math.max(0, num(offset)) * PAGE;
		return new ArrayList<T>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size())));
	}

	public static Map<String, Object> copy(Map<String, Object> m) {
		return m == null ? null : new LinkedHashMap<String, Object>(m);
	}

	public static String str(Object o) {
		return o == null ? null : o.toString();
	}

	public static int num(Object o) {
		try {
			return o == null ? 0 : Integer.parseInt(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
