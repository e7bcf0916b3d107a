/*
 * Stands in for the app's server, which cannot be had here. This is not the real server: it
 * answers the paths the app calls, computed from seed.json and from what the app saved during
 * the run (state in memory, uploaded files in a temporary folder it owns).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

public final class StubServer {
	private static final String ROOT = "/rmtj/";
	private static final String JSON = "application/json;charset=UTF-8";
	private static final String TEXT = "text/plain;charset=UTF-8";
	private static final String BINARY = "application/octet-stream";
	private static final int LIST_PAGE = 10;
	private static final int CASE_PAGE = 15;
	/** Labels of the fields in saveajz's "sldjb", in AddCase's order. */
	private static final String[] SLDJB_LABELS = { "申请人姓名", "纠纷类型", "被申请人姓名", "案件来源", "申请日期",
			"登记人", "登记单位", "登记日期", "纠纷简要情况" };
	/** Labels of the fields in saveajz's "kttjxy", in AddCase's order; AGREEMENT is f52. */
	private static final String[] TJXY_LABELS = { "申请人姓名", "被申请人姓名", "调解时间", "履行方式、时限",
			"纠纷主要事实、争议事项", "经调解，自愿达成如下协议", "申请人基本信息", "被申请人基本信息" };
	private static final int AGREEMENT = 5;
	/** Keys of a screening record's problem rows; mdjfapp/save gets each joined by ",". */
	private static final String[] PROBLEM_KEYS = { "wtsj", "wtzl", "wtzlqt", "sjrc", "sjje", "wzzy", "sfsjxf",
			"wtxz", "clfs", "cljg", "lx" };
	private static final Type STRING_MAP = new TypeToken<LinkedHashMap<String, String>>() {
	}.getType();
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final JsonObject seed;
	private final Path store;
	private final Path uploads;
	private final Path typicalDir;
	private volatile String appVersion = "1.0";
	private volatile File apkFile;

	private final List<User> users = new ArrayList<>();
	private final Map<String, User> sessions = new HashMap<>();
	private final List<Case> cases = new ArrayList<>();
	private final List<Typical> typicals = new ArrayList<>();
	private final List<Screening> screenings = new ArrayList<>();
	private final List<String[]> suggestions = new ArrayList<>();
	private int nextFile = 1;

	private record Reply(int status, String type, byte[] body) {
	}

	/** Port 0 takes a free port. Each start has fresh state from seed.json. */
	public static StubServer start(int port) throws IOException {
		StubServer server = new StubServer(port);
		server.http.start();
		return server;
	}

	public String baseUrl() {
		return "http://localhost:" + http.getAddress().getPort() + ROOT;
	}

	public void stop() {
		http.stop(0);
		try (Stream<Path> paths = Files.walk(store)) {
			paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			// The temporary folder is left behind.
		}
	}

	public void setAppVersion(String v) {
		appVersion = v;
	}

	public void setApkFile(File apk) {
		apkFile = apk;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer server = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println(server.baseUrl());
	}

	private StubServer(int port) throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
			if (in == null) {
				throw new IOException("seed.json is not on the class path");
			}
			seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		store = Files.createTempDirectory("stubserver");
		uploads = Files.createDirectory(store.resolve("files"));
		typicalDir = Files.createDirectory(store.resolve("dxaj"));
		loadSeed();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(ROOT, this::handle);
	}

	private void loadSeed() throws IOException {
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			byte[] sign = o.has("sign") ? Base64.getDecoder().decode(o.get("sign").getAsString()) : null;
			users.add(new User(o.get("login").getAsString(), GSON.fromJson(o.get("user"), STRING_MAP), sign));
		}
		for (JsonElement e : seed.getAsJsonArray("cases")) {
			JsonObject o = e.getAsJsonObject();
			Case c = newCase(o.get("number").getAsInt(), o.get("registrant").getAsString(),
					GSON.fromJson(o.get("fields"), STRING_MAP), strings(o.get("sldjb")), strings(o.get("kttjxy")));
			c.closed = o.get("closed").getAsBoolean();
			c.jg = o.has("jg") ? o.get("jg").getAsString() : "";
			// A case may carry picture materials (named, no pictures yet) and a 情况简述 recording,
			// kept as saveajz keeps an uploaded one.
			if (o.has("materials")) {
				for (JsonElement m : o.getAsJsonArray("materials")) {
					c.addDoc(m.getAsString(), null, new ArrayList<>(), null);
				}
			}
			if (o.has("recordingDj")) {
				c.recordingDj = "dj_" + c.number + "_" + nextFile++ + ".amr";
				Files.write(uploads.resolve(c.recordingDj), o.get("recordingDj").getAsString().getBytes(StandardCharsets.UTF_8));
			}
			cases.add(c);
		}
		for (JsonElement e : seed.getAsJsonArray("typicalCases")) {
			JsonObject o = e.getAsJsonObject();
			addTypical(o.get("nr").getAsString(), o.get("djr").getAsString(),
					LocalDate.parse(o.get("djrq").getAsString()),
					o.get("content").getAsString().getBytes(StandardCharsets.UTF_8));
		}
		for (JsonElement e : seed.getAsJsonArray("screenings")) {
			JsonObject o = e.getAsJsonObject();
			List<Map<String, String>> problems = new ArrayList<>();
			if (o.has("problems")) {
				for (JsonElement p : o.getAsJsonArray("problems")) {
					problems.add(GSON.fromJson(p, STRING_MAP));
				}
			}
			screenings.add(new Screening(o.get("number").getAsInt(), o.get("dept").getAsString(),
					GSON.fromJson(o.get("fields"), STRING_MAP), problems));
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = Request.read(exchange);
			reply = route(exchange.getRequestURI().getPath().substring(ROOT.length()), request);
		} catch (Exception e) {
			reply = new Reply(500, TEXT, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type());
		exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
		if (reply.body().length > 0) {
			exchange.getResponseBody().write(reply.body());
		}
		exchange.close();
	}

	private Reply route(String path, Request r) throws IOException {
		// These four are answered without a session.
		Reply open = switch (path) {
		case "app/romurl.shtml" -> json(Map.of("url", baseUrl()));
		case "app/login.shtml" -> login(r);
		case "file/showimg.shtml" -> storedFile(uploads, r.param("filename"));
		case "app/downdxaj.shtml" -> storedFile(typicalDir, r.param("filename"));
		default -> null;
		};
		if (open != null) {
			return open;
		}
		User user = sessions.get(r.param("sessionId"));
		if (user == null) {
			return status(401);
		}
		return switch (path) {
		case "app/findApkFile.shtml" -> apk();
		case "app/findsignFile" -> user.sign == null ? status(404) : new Reply(200, BINARY, user.sign);
		case "app/sumlist.shtml" -> sumlist(user);
		case "app/saveMm.shtml" -> saveMm(r, user);
		case "app/setyjjy.shtml" -> setyjjy(r, user);
		case "app/getflfg.shtml" -> seedPage("laws", r);
		case "app/getxxdt.shtml" -> seedPage("news", r);
		case "app/getdxaj.shtml" -> getdxaj(r);
		case "app/setdxaj.shtml" -> setdxaj(r, user);
		case "app/addajz.shtml" -> addajz(user);
		case "app/addajzcbr.shtml" -> addajzcbr(r);
		case "app/addajzfsd.shtml" -> addajzfsd(r);
		case "app/saveajz.shtml" -> saveajz(r, user);
		case "app/findCaseuserzp.shtml" -> findCaseuserzp(r, user);
		case "app/findCasezpyw.shtml" -> findCasezpyw(r);
		case "app/findCasezp.shtml" -> findCasezp(r);
		case "app/savepic.shtml" -> savepic(r);
		case "app/delList.shtml" -> delList(r);
		case "app/saveJieGui.shtml" -> saveJieGui(r);
		case "app/apppicdbnum.shtml" -> apppicdbnum(r);
		case "mdjfapp/findlist.shtml" -> screeningList(r, user);
		case "mdjfapp/edit.shtml" -> screeningEdit(r, user);
		case "mdjfapp/save.shtml" -> screeningSave(r, user);
		case "mdjfapp/delete.shtml" -> screeningDelete(r, user);
		default -> status(404);
		};
	}

	private static Reply json(Object value) {
		return new Reply(200, JSON, GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
	}

	/** A bare value as the whole body, e.g. "1". */
	private static Reply text(Object value) {
		return new Reply(200, TEXT, String.valueOf(value).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply status(int code) {
		return new Reply(code, TEXT, new byte[0]);
	}

	/** A file under dir; a name that leads outside dir, or to no file, is not found. */
	private static Reply storedFile(Path dir, String name) throws IOException {
		Path file = dir.resolve(name).normalize();
		if (name.isEmpty() || !file.startsWith(dir) || !Files.isRegularFile(file)) {
			return status(404);
		}
		return new Reply(200, BINARY, Files.readAllBytes(file));
	}

	// ---------------------------------------------------------------- login, home, misc

	private Reply login(Request r) {
		for (User u : users) {
			if (u.login.equals(r.param("userid")) && u.password().equals(r.param("pwd"))) {
				String sessionId = UUID.randomUUID().toString().replace("-", "");
				sessions.put(sessionId, u);
				Map<String, Object> reply = new LinkedHashMap<>();
				reply.put("userflg", "success");
				reply.put("sessionId", sessionId);
				reply.put("user", u.info);
				reply.put("downurl", baseUrl() + "app/downdxaj.shtml");
				reply.put("app_version", appVersion);
				return json(reply);
			}
		}
		return json(Map.of("userflg", "failure"));
	}

	private Reply apk() throws IOException {
		File apk = apkFile;
		if (apk == null || !apk.isFile()) {
			return status(404);
		}
		return new Reply(200, BINARY, Files.readAllBytes(apk.toPath()));
	}

	private Reply sumlist(User user) {
		int registered = 0;
		int handled = 0;
		for (Case c : cases) {
			if (!c.closed && c.registrant.equals(user.id())) {
				registered++;
			}
			if (!c.closed && c.f("cbrid").equals(user.id())) {
				handled++;
			}
		}
		return json(Map.of("psrsum", registered, "wzsum", handled));
	}

	private Reply saveMm(Request r, User user) {
		String newPassword = r.param("f2");
		if (!r.param("f1").equals(user.password()) || newPassword.isBlank() || !newPassword.equals(r.param("f3"))) {
			return text(0);
		}
		user.info.put("password_", newPassword);
		return text(1);
	}

	private Reply setyjjy(Request r, User user) {
		if (r.param("nr").isBlank()) {
			return text(0);
		}
		suggestions.add(new String[] { user.id(), r.param("nr") });
		return text(1);
	}

	/** Laws or news from the seed, 10 a page, "count" the page from 0. */
	private Reply seedPage(String key, Request r) {
		List<JsonElement> all = new ArrayList<>();
		seed.getAsJsonArray(key).forEach(all::add);
		return json(Map.of("list", page(all, toInt(r.param("count"), 0), LIST_PAGE)));
	}

	// ---------------------------------------------------------------- typical cases

	private Reply getdxaj(Request r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Typical t : typicals) {
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("nr", t.nr);
			row.put("docfilename", t.docfilename);
			row.put("djr", t.djr);
			row.put("djrq", t.djrq);
			rows.add(0, row);
		}
		return json(Map.of("list", page(rows, toInt(r.param("count"), 0), LIST_PAGE)));
	}

	private Reply setdxaj(Request r, User user) throws IOException {
		for (Request.Upload upload : r.files) {
			addTypical(baseName(upload.name), user.name(), LocalDate.now(), upload.data);
		}
		return text(r.files.size());
	}

	/** Keeps the file as store/dxaj/yyyy/MM/dd/yyyy_MM_dd_id.ext, the path the app asks for. */
	private void addTypical(String nr, String djr, LocalDate date, byte[] content) throws IOException {
		int id = typicals.size() + 1;
		String docfilename = date.format(DateTimeFormatter.ofPattern("yyyy_MM_dd")) + "_" + id + extension(nr);
		Path dir = typicalDir.resolve(date.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
		Files.createDirectories(dir);
		Files.write(dir.resolve(docfilename), content);
		typicals.add(new Typical(nr, docfilename, djr, date.toString()));
	}

	// ---------------------------------------------------------------- case registration

	private Reply addajz(User user) {
		Map<String, Object> reply = new LinkedHashMap<>();
		for (String key : List.of("tcdwlist", "jflblist", "dcjglist", "zylist", "mzlist", "tcztlist", "ajndjblist",
				"lxfslist")) {
			reply.put(key, seed.get(key));
		}
		reply.put("xbrlist", staffByUnit());
		reply.put("jffsddsList", placeRows(seed.getAsJsonArray("places")));
		int year = LocalDate.now().getYear();
		reply.put("hs", String.valueOf(nextHs(user.dwjc(), String.valueOf(year))));
		reply.put("nh", year);
		// The names of the unit's own location levels, and the levels below them so that the
		// app's pickers for the lower levels have their lists without asking.
		JsonElement homeCode = seed.getAsJsonObject("unitPlaces").get(user.dept());
		List<JsonObject> home = placePath(homeCode == null ? "" : homeCode.getAsString());
		String[] names = { "sssz", "ssqx", "ssxz", "sscs" };
		String[] lower = { "jffsdxqList", "jffsdjdList", "jffsdcList" };
		for (int i = 0; i < home.size() && i < names.length; i++) {
			reply.put(names[i], home.get(i).get("group_name").getAsString());
			if (i < lower.length) {
				reply.put(lower[i], placeRows(home.get(i).getAsJsonArray("children")));
			}
		}
		return json(reply);
	}

	private Reply addajzcbr(Request r) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (User u : staff(r.param("name"))) {
			rows.add(Map.of("group_name", u.name(), "user_id", u.id()));
		}
		return json(Map.of("cbrlist", rows));
	}

	/** The children of the location "code", which lies at level lv - 4 (4 = a top-level place). */
	private Reply addajzfsd(Request r) {
		List<JsonObject> path = placePath(r.param("code"));
		JsonArray children = null;
		if (!path.isEmpty() && path.size() == toInt(r.param("lv"), 0) - 3) {
			children = path.get(path.size() - 1).getAsJsonArray("children");
		}
		return json(Map.of("list", placeRows(children)));
	}

	private Reply saveajz(Request r, User user) throws IOException {
		Map<String, String> form = GSON.fromJson(r.param("obj"), STRING_MAP);
		if (form == null) {
			return status(400);
		}
		List<String> sldjb = split(form.remove("sldjb"));
		List<String> kttjxy = split(form.remove("kttjxy"));
		for (Case c : cases) {
			if (c.f("fyjc").equals(value(form, "fyjc")) && c.f("nh").equals(value(form, "nh"))
					&& c.f("hs").equals(value(form, "hs"))) {
				return text(-99);
			}
		}
		int number = 1;
		for (Case c : cases) {
			number = Math.max(number, c.number + 1);
		}
		Case c = newCase(number, user.id(), form, sldjb, kttjxy);
		for (Request.Upload upload : r.files) {
			String name = baseName(upload.name);
			if (name.startsWith("dj_")) {
				c.recordingDj = keepUpload("dj_" + number + "_", upload);
			} else if (name.startsWith("tj_")) {
				c.recordingTj = keepUpload("tj_" + number + "_", upload);
			}
		}
		cases.add(c);
		return text(number);
	}

	private int nextHs(String fyjc, String nh) {
		int last = 0;
		for (Case c : cases) {
			if (c.f("fyjc").equals(fyjc.trim()) && c.f("nh").equals(nh)) {
				last = Math.max(last, toInt(c.f("hs"), 0));
			}
		}
		return last + 1;
	}

	/** A case and its documents: the register form, 受理登记表 from sldjb, then the agreement or its absence. */
	private Case newCase(int number, String registrant, Map<String, String> form, List<String> sldjb,
			List<String> kttjxy) {
		Case c = new Case(number, registrant, form);
		List<String[]> register = new ArrayList<>();
		register.add(new String[] { "案号", c.bianhao() });
		register.add(new String[] { "调处单位", c.f("sldwmc") });
		register.add(new String[] { "纠纷发生地", c.f("jffsdds") + c.f("jffsdxq") + c.f("jffsdjd") + c.f("jffsdc") });
		register.add(new String[] { "纠纷类别", c.f("jflb") });
		register.add(new String[] { "申请人", names(c.f("sqr")) });
		register.add(new String[] { "被申请人", names(c.f("bsqr")) });
		register.add(new String[] { "调解员", c.f("cbr") });
		register.add(new String[] { "协助调解员", c.f("xbr") });
		register.add(new String[] { "登记日期", c.f("djrq") });
		register.add(new String[] { "调解时间", c.f("tjksrq") });
		register.add(new String[] { "调处状态", c.f("tczt") });
		register.add(new String[] { "调处结果", c.f("tjjg") });
		register.add(new String[] { "案件难度级别", c.f("jfyxcd") });
		register.add(new String[] { "履行方式", c.f("lxfs") });
		register.add(new String[] { "涉案金额", c.f("saje") });
		register.add(new String[] { "情况简述", c.f("qkjs") });
		c.addDoc("人民调解登记表", register, null, null);
		if (sldjb != null) {
			c.addDoc("受理登记表", labelled(SLDJB_LABELS, sldjb), null, null);
		}
		List<String[]> agreement = labelled(TJXY_LABELS, kttjxy == null ? List.of() : kttjxy);
		if (!agreement.get(AGREEMENT)[1].isEmpty()) {
			c.addDoc("口头协议登记表", agreement, null, null);
		} else {
			agreement.remove(AGREEMENT);
			c.addDoc("未达成调解协议说明", agreement, null, "wdc_" + number);
		}
		return c;
	}

	// ---------------------------------------------------------------- case handling

	private Reply findCaseuserzp(Request r, User user) {
		int page = Math.max(toInt(r.param("page"), 1), 1);
		int size = toInt(r.param("pageMax"), CASE_PAGE);
		size = size > 0 ? size : CASE_PAGE;
		int lx = toInt(r.param("lx"), 1);
		String text = r.param("text").trim();
		List<Map<String, Object>> open = new ArrayList<>();
		List<Map<String, Object>> closed = new ArrayList<>();
		for (Case c : cases) {
			if (!c.registrant.equals(user.id()) && !c.f("cbrid").equals(user.id())) {
				continue;
			}
			Map<String, Object> row = caseRow(c);
			if (!text.isEmpty() && Stream.of("bianhao", "dsr", "jflb", "qkjs")
					.noneMatch(k -> String.valueOf(row.get(k)).contains(text))) {
				continue;
			}
			(c.closed ? closed : open).add(0, row);
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("ms1", open.size());
		reply.put("ms2", closed.size());
		// A later page carries only the list of the tab asked for (lx).
		if (page == 1 || lx == 1) {
			reply.put("list1", page(open, page - 1, size));
		}
		if (page == 1 || lx == 2) {
			reply.put("list2", page(closed, page - 1, size));
		}
		return json(reply);
	}

	private Map<String, Object> caseRow(Case c) {
		String sqr = names(c.f("sqr"));
		String bsqr = names(c.f("bsqr"));
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("number", c.number);
		row.put("bianhao", c.bianhao());
		row.put("dsr", sqr.isEmpty() || bsqr.isEmpty() ? sqr + bsqr : sqr + "," + bsqr);
		row.put("djrq", c.f("djrq"));
		row.put("djrq2", c.f("djrq"));
		row.put("jflb", c.f("jflb"));
		row.put("djr", userById(c.registrant) == null ? "" : userById(c.registrant).name());
		row.put("sldwmc", c.f("sldwmc"));
		row.put("cbr", c.f("cbr"));
		row.put("tjksrq2", c.f("tjksrq"));
		row.put("qkjs", c.f("qkjs"));
		return row;
	}

	private Reply findCasezpyw(Request r) {
		Case c = caseOf(r.param("number"));
		String text = r.param("text").trim();
		List<Map<String, Object>> rows = new ArrayList<>();
		if (c != null) {
			for (Doc doc : c.docs) {
				if (!doc.name.contains(text)) {
					continue;
				}
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("no", doc.no);
				row.put("name", doc.name);
				if (doc.pictures != null && !doc.pictures.isEmpty()) {
					row.put("filename", doc.pictures.get(0));
				}
				if (doc.linkname != null) {
					row.put("linkname", doc.linkname);
				}
				rows.add(row);
			}
		}
		int size = toInt(r.param("pageMax"), CASE_PAGE);
		size = size > 0 ? size : CASE_PAGE;
		List<Map<String, String>> materialNames = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("smclmc")) {
			materialNames.add(Map.of("group_name", e.getAsString()));
		}
		Map<String, String> recordings = new LinkedHashMap<>();
		if (c != null && c.recordingDj != null) {
			recordings.put("bdcrhjd", c.recordingDj);
		}
		if (c != null && c.recordingTj != null) {
			recordings.put("bdcrjzd", c.recordingTj);
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("list", page(rows, Math.max(toInt(r.param("page"), 1), 1) - 1, size));
		reply.put("listsum", rows.size());
		reply.put("dcjglist", seed.get("dcjglist"));
		reply.put("smclmc", materialNames);
		reply.put("ajzfj", recordings);
		return json(reply);
	}

	/** A form document as its labelled fields, a material as its pictures; no "0" = all documents. */
	private Reply findCasezp(Request r) {
		Case c = caseOf(r.param("number"));
		int no = toInt(r.param("no"), 0);
		List<Map<String, String>> rows = new ArrayList<>();
		if (c != null) {
			for (Doc doc : c.docs) {
				if (no != 0 && doc.no != no) {
					continue;
				}
				if (doc.pictures != null) {
					for (String picture : doc.pictures) {
						rows.add(Map.of("name", doc.name, "filename", picture));
					}
				} else {
					for (String[] field : doc.fields) {
						rows.add(Map.of("name", field[0], "nr", field[1]));
					}
				}
			}
		}
		return json(Map.of("list", rows));
	}

	/** The pictures join the case's material of that name (made when there is none yet). */
	private Reply savepic(Request r) throws IOException {
		Case c = caseOf(r.param("number"));
		if (c == null || r.files.isEmpty()) {
			return text(0);
		}
		String name = r.param("name").trim();
		Doc material = null;
		for (Doc doc : c.docs) {
			if (doc.pictures != null && doc.name.equals(name)) {
				material = doc;
			}
		}
		if (material == null) {
			material = c.addDoc(name, null, new ArrayList<>(), null);
		}
		for (Request.Upload upload : r.files) {
			material.pictures.add(keepUpload("p_" + c.number + "_", upload));
		}
		return text(r.files.size());
	}

	private Reply delList(Request r) {
		Case c = caseOf(r.param("number"));
		int no = toInt(r.param("no"), -1);
		return text(c != null && c.docs.removeIf(doc -> doc.no == no) ? 1 : 0);
	}

	private Reply saveJieGui(Request r) {
		Case c = caseOf(r.param("number"));
		if (c == null) {
			return text(0);
		}
		if (toInt(r.param("lx"), 0) == 1) {
			c.closed = true;
			c.jg = r.param("jg");
		}
		return text(1);
	}

	/** The .doc made for a document: its title and its labelled fields, one a line. */
	private Reply apppicdbnum(Request r) {
		for (Case c : cases) {
			for (Doc doc : c.docs) {
				if (r.param("linkname").equals(doc.linkname)) {
					StringBuilder text = new StringBuilder(doc.name).append("\r\n\r\n");
					for (String[] field : doc.fields) {
						text.append(field[0]).append("：").append(field[1]).append("\r\n");
					}
					return new Reply(200, "application/msword", text.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		return status(404);
	}

	// ---------------------------------------------------------------- screening records (mdjfapp)

	private Reply screeningList(Request r, User user) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Screening s : screenings) {
			if (!s.dept.equals(user.dept())) {
				continue;
			}
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("number", s.number);
			row.put("tjymc", screenerName(s));
			row.put("pcnd", toInt(s.f("pcnd"), 0));
			row.put("pcyf", toInt(s.f("pcyf"), 0));
			row.put("pczq", s.f("pczq"));
			row.put("djrq", s.f("jlrq"));
			rows.add(0, row);
		}
		return json(Map.of("list", page(rows, toInt(r.param("count"), 1) - 1, LIST_PAGE)));
	}

	private Reply screeningEdit(Request r, User user) {
		Screening s = screeningOf(r.param("number"), user);
		Map<String, Object> reply = new LinkedHashMap<>();
		if (s != null) {
			Map<String, Object> entity = new LinkedHashMap<>(s.fields);
			entity.put("number", s.number);
			entity.put("twhmc", s.dept);
			entity.put("tjymc", screenerName(s));
			for (String key : List.of("pcnd", "pcyf", "znumber", "snumber")) {
				entity.put(key, toInt(s.f(key), 0));
			}
			reply.put("entity", entity);
		}
		reply.put("list", s == null ? List.of() : s.problems);
		List<Map<String, Object>> screeners = new ArrayList<>();
		for (User u : staff(user.dept())) {
			screeners.add(Map.of("user_name", u.name(), "number", toInt(u.info.get("pnumber"), 0)));
		}
		reply.put("pcrlist", screeners);
		for (String key : List.of("pcnrList", "wtzlList", "wtxzList", "clfsList", "cljgList")) {
			List<Map<String, String>> rows = new ArrayList<>();
			for (JsonElement e : seed.getAsJsonArray(key)) {
				rows.add(Map.of("mc", e.getAsString()));
			}
			reply.put(key, rows);
		}
		return json(reply);
	}

	private Reply screeningSave(Request r, User user) {
		Map<String, String> fields = new LinkedHashMap<>();
		Map<String, String[]> joined = new HashMap<>();
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			String key = e.getKey();
			if (Arrays.asList(PROBLEM_KEYS).contains(key)) {
				joined.put(key, e.getValue().split(",", -1));
			} else if (!List.of("sessionId", "userjson", "number").contains(key)) {
				fields.put(key, e.getValue());
			}
		}
		int year = toInt(fields.get("pcnd"), 0);
		int month = toInt(fields.get("pcyf"), 0);
		if (year <= 0 || month < 1 || month > 12) {
			return json(Map.of("saveFailed", "1", "errorMessage", "排查年度、月份须为数字"));
		}
		Screening same = screeningOf(r.param("number"), user);
		for (Screening s : screenings) {
			if (s != same && s.dept.equals(user.dept()) && toInt(s.f("pcnd"), 0) == year
					&& toInt(s.f("pcyf"), 0) == month && s.f("pczq").equals(value(fields, "pczq"))) {
				return json(Map.of("saveFailed", "1", "errorMessage",
						user.dept() + "已有" + year + "年" + month + "月" + value(fields, "pczq") + "的排查记录"));
			}
		}
		int rowCount = 0;
		for (String[] values : joined.values()) {
			rowCount = Math.max(rowCount, values.length);
		}
		List<Map<String, String>> problems = new ArrayList<>();
		for (int i = 0; i < rowCount; i++) {
			Map<String, String> row = new LinkedHashMap<>();
			for (String key : PROBLEM_KEYS) {
				String[] values = joined.get(key);
				row.put(key, values != null && i < values.length ? values[i] : "");
			}
			problems.add(row);
		}
		if (same != null) {
			same.fields = fields;
			same.problems = problems;
		} else {
			int number = 1;
			for (Screening s : screenings) {
				number = Math.max(number, s.number + 1);
			}
			screenings.add(new Screening(number, user.dept(), fields, problems));
		}
		return json(Map.of("saveFailed", "0"));
	}

	private Reply screeningDelete(Request r, User user) {
		Screening s = screeningOf(r.param("number"), user);
		return text(s != null && screenings.remove(s) ? 1 : 0);
	}

	private Screening screeningOf(String number, User user) {
		int n = toInt(number, -1);
		for (Screening s : screenings) {
			if (s.number == n && s.dept.equals(user.dept())) {
				return s;
			}
		}
		return null;
	}

	/** The name of the user whose pnumber is the record's snumber. */
	private String screenerName(Screening s) {
		for (User u : users) {
			if (toInt(u.info.get("pnumber"), -1) == toInt(s.f("snumber"), -2)) {
				return u.name();
			}
		}
		return "";
	}

	// ---------------------------------------------------------------- lookups

	private User userById(String id) {
		for (User u : users) {
			if (u.id().equals(id)) {
				return u;
			}
		}
		return null;
	}

	private List<User> staff(String unit) {
		List<User> staff = new ArrayList<>();
		for (User u : users) {
			if (u.dept().equals(unit.trim())) {
				staff.add(u);
			}
		}
		return staff;
	}

	private Case caseOf(String number) {
		int n = toInt(number, -1);
		for (Case c : cases) {
			if (c.number == n) {
				return c;
			}
		}
		return null;
	}

	/** Each unit of tcdwlist (a group, or an item of a group) with its staff as items. */
	private List<Map<String, Object>> staffByUnit() {
		List<String> units = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("tcdwlist")) {
			JsonObject group = e.getAsJsonObject();
			if (group.has("items")) {
				for (JsonElement item : group.getAsJsonArray("items")) {
					units.add(item.getAsJsonObject().get("zzqc").getAsString());
				}
			} else {
				units.add(group.get("group_name").getAsString());
			}
		}
		List<Map<String, Object>> groups = new ArrayList<>();
		for (String unit : units) {
			Map<String, Object> group = new LinkedHashMap<>();
			group.put("group_name", unit);
			List<Map<String, String>> items = new ArrayList<>();
			for (User u : staff(unit)) {
				items.add(Map.of("zzqc", u.name(), "user_id", u.id()));
			}
			if (!items.isEmpty()) {
				group.put("items", items);
			}
			groups.add(group);
		}
		return groups;
	}

	/** The places from the top level down to the one with that code; empty when there is none. */
	private List<JsonObject> placePath(String code) {
		List<JsonObject> path = new ArrayList<>();
		findPlace(seed.getAsJsonArray("places"), code, path);
		return path;
	}

	private static boolean findPlace(JsonArray level, String code, List<JsonObject> path) {
		if (level == null) {
			return false;
		}
		for (JsonElement e : level) {
			JsonObject place = e.getAsJsonObject();
			path.add(place);
			if (place.get("code").getAsString().equals(code) || findPlace(place.getAsJsonArray("children"), code, path)) {
				return true;
			}
			path.remove(path.size() - 1);
		}
		return false;
	}

	private static List<Map<String, String>> placeRows(JsonArray level) {
		List<Map<String, String>> rows = new ArrayList<>();
		if (level != null) {
			for (JsonElement e : level) {
				JsonObject place = e.getAsJsonObject();
				rows.add(Map.of("group_name", place.get("group_name").getAsString(), "code",
						place.get("code").getAsString()));
			}
		}
		return rows;
	}

	// ---------------------------------------------------------------- helpers

	/** Stores an upload under prefix + a running number + its extension; returns that name. */
	private String keepUpload(String prefix, Request.Upload upload) throws IOException {
		String name = prefix + nextFile++ + extension(upload.name);
		Files.write(uploads.resolve(name), upload.data);
		return name;
	}

	private static <T> List<T> page(List<T> all, int index, int size) {
		int from = index * size;
		if (index < 0 || from >= all.size()) {
			return List.of();
		}
		return all.subList(from, Math.min(all.size(), from + size));
	}

	/** "3", "3.0" and 3 all give 3; anything else gives the fallback. */
	private static int toInt(String text, int fallback) {
		try {
			return (int) Double.parseDouble(text.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return fallback;
		}
	}

	private static String value(Map<String, String> map, String key) {
		String v = map.get(key);
		return v == null ? "" : v.trim();
	}

	/** The parties' names out of AddCase's "name,sex,…;name,…". */
	private static String names(String parties) {
		List<String> names = new ArrayList<>();
		for (String party : parties.split(";")) {
			String name = party.split(",")[0].trim();
			if (!name.isEmpty()) {
				names.add(name);
			}
		}
		return String.join(",", names);
	}

	private static List<String[]> labelled(String[] labels, List<String> values) {
		List<String[]> fields = new ArrayList<>();
		for (int i = 0; i < labels.length; i++) {
			fields.add(new String[] { labels[i], i < values.size() ? values.get(i).trim() : "" });
		}
		return fields;
	}

	/** Fields separated by (char) 1, as AddCase sends sldjb and kttjxy. */
	private static List<String> split(String joined) {
		return joined == null ? null : Arrays.asList(joined.split("\u0001", -1));
	}

	private static List<String> strings(JsonElement array) {
		if (array == null) {
			return null;
		}
		List<String> values = new ArrayList<>();
		array.getAsJsonArray().forEach(e -> values.add(e.getAsString()));
		return values;
	}

	private static String baseName(String name) {
		return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
	}

	/** ".ext" of a file name, letters and digits only; "" when it has none. */
	private static String extension(String name) {
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1).replaceAll("[^A-Za-z0-9]", "").toLowerCase();
		return ext.isEmpty() ? "" : "." + ext;
	}

	// ---------------------------------------------------------------- state

	private static final class User {
		final String login;
		final Map<String, String> info;
		final byte[] sign;

		User(String login, Map<String, String> info, byte[] sign) {
			this.login = login;
			this.info = info;
			this.sign = sign;
		}

		String id() {
			return value(info, "user_id");
		}

		String name() {
			return value(info, "user_name");
		}

		String dept() {
			return value(info, "dept");
		}

		String dwjc() {
			return value(info, "dwjc");
		}

		String password() {
			String p = info.get("password_");
			return p == null ? "" : p;
		}
	}

	private static final class Case {
		final int number;
		final String registrant;
		final Map<String, String> form;
		final List<Doc> docs = new ArrayList<>();
		boolean closed;
		String jg = "";
		String recordingDj;
		String recordingTj;
		private int nextNo = 1;

		Case(int number, String registrant, Map<String, String> form) {
			this.number = number;
			this.registrant = registrant;
			this.form = form;
		}

		String f(String key) {
			return value(form, key);
		}

		String bianhao() {
			return "(" + f("nh") + ")" + f("fyjc") + "调解字第" + f("hs") + "号";
		}

		Doc addDoc(String name, List<String[]> fields, List<String> pictures, String linkname) {
			Doc doc = new Doc(nextNo++, name, fields, pictures, linkname);
			docs.add(doc);
			return doc;
		}
	}

	/** A document of a case: a form (fields) or a material (pictures). */
	private record Doc(int no, String name, List<String[]> fields, List<String> pictures, String linkname) {
	}

	private record Typical(String nr, String docfilename, String djr, String djrq) {
	}

	private static final class Screening {
		final int number;
		final String dept;
		Map<String, String> fields;
		List<Map<String, String>> problems;

		Screening(int number, String dept, Map<String, String> fields, List<Map<String, String>> problems) {
			this.number = number;
			this.dept = dept;
			this.fields = fields;
			this.problems = problems;
		}

		String f(String key) {
			return value(fields, key);
		}
	}
}
