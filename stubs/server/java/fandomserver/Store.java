// Stand-in for the app's backend: in-memory state (app, cafes, members, contents, files, push endpoints)
// and the API endpoints the client calls, every answer computed from the state and the request.
package fandomserver;

import fandomserver.FandomServer.Req;
import fandomserver.FandomServer.Upload;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

final class Store {

	static final class StoredFile {
		final String name, mime;
		final byte[] data;
		final int w, h;

		StoredFile(String name, String mime, byte[] data) {
			this.name = name;
			this.mime = mime;
			this.data = data;
			int[] d = mime.startsWith("image/") ? dims(data) : new int[] {0, 0};
			w = d[0];
			h = d[1];
		}
	}

	static final class Member {
		long idx;
		String email, pw, nickname, about = "", type = "inapp";
		StoredFile thumb;
	}

	static final class Cafe {
		long idx;
		JSONObject conf;
		StoredFile icon;
		final List<Menu> menus = new ArrayList<>();
		final List<Board> boards = new ArrayList<>();
	}

	static final class Menu {
		long idx, cafe;
		String name, style;
		StoredFile icon;
		final List<Long> boards = new ArrayList<>();
	}

	static final class Board {
		long idx, cafe;
		JSONObject conf;
		StoredFile icon, image;
	}

	static final class Content {
		long idx, board, cafe, author, pub;
		String type, title, desc;
		Long start, end;
		int views;
		StoredFile thumb;
		final List<Part> parts = new ArrayList<>();
		final Set<Long> likes = new LinkedHashSet<>();
		final Map<Long, Integer> ratings = new HashMap<>();
	}

	static final class Part {
		long idx;
		String type, title = "", desc = "", tag = "";
		StoredFile file, thumb;
		int duration;
		double lat, lng;
	}

	static final class Comment {
		long idx, content, member, pub;
		String text;
	}

	static final class Bookmark {
		long idx, member, cafe, tag, content;
	}

	static final class Membership {
		boolean approval;
		int level;
	}

	static final class Endpoint {
		String arn, appId, udid, deviceId, platform;
		Long member;
		final Map<Long, JSONObject> subs = new HashMap<>();
	}

	interface J<T> {
		Object f(T t) throws Exception;
	}

	private static final long HOUR = 3600_000L, DAY = 24 * HOUR;
	private static final String DATE = "yyyy-MM-dd HH:mm:ss Z";

	final Map<String, StoredFile> files = new HashMap<>();
	final String appId, listType;
	final boolean single;
	private final JSONObject app;
	private final Map<Long, Member> members = new LinkedHashMap<>();
	private final Map<Long, Cafe> cafes = new LinkedHashMap<>();
	private final Map<Long, Board> boards = new HashMap<>();
	private final Map<Long, Menu> menus = new HashMap<>();
	private final Map<Long, Content> contents = new LinkedHashMap<>();
	private final List<Comment> comments = new ArrayList<>();
	private final List<Bookmark> bookmarks = new ArrayList<>();
	private final Map<Long, Map<Long, Membership>> memberships = new HashMap<>();
	private final Map<String, Long> sessions = new HashMap<>();
	private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final String salt = hex(bytes(8)), token = Long.toString(System.currentTimeMillis(), 36);
	private long nextMember, nextContent, nextPart, nextComment, nextBookmark, nextUpload;

	Store(Path seedPath, Map<String, String> opt) throws IOException {
		single = Boolean.parseBoolean(opt.getOrDefault("single", "false"));
		listType = "2".equals(opt.get("listType")) ? "type-2" : "type-1";
		try (DirectoryStream<Path> dir = Files.newDirectoryStream(seedPath.toAbsolutePath().getParent().resolve("files"))) {
			for (Path f : dir) {
				String n = f.getFileName().toString();
				files.put(n, new StoredFile(n, mime(n, null), Files.readAllBytes(f)));
			}
		}
		try {
			JSONObject s = new JSONObject(new String(Files.readAllBytes(seedPath), StandardCharsets.UTF_8));
			app = s.getJSONObject("app");
			appId = app.getString("id");
			seed(s);
			if (opt.containsKey("fill")) fill(opt.get("fill"));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Bad seed " + seedPath + ": " + e, e);
		}
	}

	private void seed(JSONObject s) throws Exception {
		JSONArray a = s.getJSONArray("members");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Member m = new Member();
			m.idx = o.getLong("idx");
			m.email = o.getString("email");
			m.pw = hash(o.getString("password"));
			m.nickname = o.getString("nickname");
			m.about = o.optString("about");
			m.thumb = file(o.optString("thumb", null));
			members.put(m.idx, m);
			nextMember = Math.max(nextMember, m.idx);
		}
		a = s.getJSONArray("cafes");
		for (int i = 0; i < a.length(); i++) addCafe(a.getJSONObject(i));
		JSONObject t = s.optJSONObject("cafeTemplate");
		for (int i = 0; t != null && i < t.getInt("count"); i++) {
			long idx = t.getLong("first") + i;
			JSONArray icons = t.getJSONArray("icons");
			JSONObject board = new JSONObject(t.getJSONObject("board").toString()).put("idx", idx * 100 + 1);
			JSONObject menu = o("idx", idx * 10 + 1, "name", board.getString("name"), "style", "list-type1-medium",
					"boards", new JSONArray().put(idx * 100 + 1));
			addCafe(o("idx", idx, "name", String.format(t.getString("name"), idx), "desc", String.format(t.getString("desc"), idx),
					"icon", icons.getString(i % icons.length()), "navigation", t.getString("navigation"), "push", t.getString("push"),
					"design", t.getJSONObject("design"), "menus", new JSONArray().put(menu), "boards", new JSONArray().put(board)));
		}
		a = s.optJSONArray("memberships");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONArray m = a.getJSONArray(i);
			Membership ms = new Membership();
			ms.approval = m.getBoolean(2);
			ms.level = m.getInt(3);
			memberships.computeIfAbsent(m.getLong(0), k -> new HashMap<>()).put(m.getLong(1), ms);
		}
		long now = System.currentTimeMillis();
		ZonedDateTime month = LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault());
		a = s.getJSONArray("contents");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Content c = new Content();
			c.idx = ++nextContent;
			c.board = o.getLong("board");
			c.cafe = boards.get(c.board).cafe;
			c.type = o.optString("type", "multipart");
			c.title = o.optString("title");
			c.desc = o.optString("desc");
			c.author = o.getLong("author");
			c.pub = now - o.optLong("ago") * HOUR;
			c.views = o.optInt("views");
			JSONArray d = o.optJSONArray("monthDays");
			if (d != null) {
				c.start = month.plusDays(d.getLong(0)).plusHours(10).toInstant().toEpochMilli();
				c.end = month.plusDays(d.getLong(1)).plusHours(18).toInstant().toEpochMilli();
			}
			d = o.optJSONArray("nowDays");
			if (d != null) {
				c.start = now + d.getLong(0) * DAY;
				c.end = now + d.getLong(1) * DAY;
			}
			JSONArray ps = o.optJSONArray("parts");
			for (int j = 0; ps != null && j < ps.length(); j++) {
				JSONObject q = ps.getJSONObject(j);
				Part p = new Part();
				p.idx = ++nextPart;
				p.type = q.getString("type");
				p.title = q.optString("title");
				p.desc = q.optString("desc");
				p.tag = q.optString("tag");
				p.file = file(q.optString("file", null));
				p.thumb = p.type.equals("image") ? p.file : file(q.optString("thumb", null));
				p.duration = q.optInt("duration");
				p.lat = q.optDouble("lat", 0);
				p.lng = q.optDouble("lng", 0);
				c.parts.add(p);
			}
			c.thumb = o.has("thumb") ? file(o.getString("thumb")) : firstThumb(c);
			JSONArray l = o.optJSONArray("likes");
			for (int j = 0; l != null && j < l.length(); j++) c.likes.add(l.getLong(j));
			l = o.optJSONArray("comments");
			for (int j = 0; l != null && j < l.length(); j++) {
				Comment cm = new Comment();
				cm.idx = ++nextComment;
				cm.content = c.idx;
				cm.member = l.getJSONArray(j).getLong(0);
				cm.text = l.getJSONArray(j).getString(1);
				cm.pub = now - l.getJSONArray(j).getLong(2) * HOUR;
				comments.add(cm);
			}
			JSONObject r = o.optJSONObject("ratings");
			for (Iterator<String> k = r == null ? null : r.keys(); k != null && k.hasNext(); ) {
				String key = k.next();
				c.ratings.put(Long.parseLong(key), r.getInt(key));
			}
			contents.put(c.idx, c);
		}
		a = s.optJSONArray("bookmarks");
		for (int i = 0; a != null && i < a.length(); i++) {
			Bookmark b = new Bookmark();
			b.idx = ++nextBookmark;
			b.member = a.getJSONArray(i).getLong(0);
			b.cafe = a.getJSONArray(i).getLong(1);
			b.content = a.getJSONArray(i).getLong(2);
			bookmarks.add(b);
		}
	}

	/** Option fill=BOARD:N (comma-separated): N more posts in the board, numbered copies of its newest post, each a minute older than the last. */
	private void fill(String spec) throws Exception {
		for (String one : spec.split(",")) {
			long board = Long.parseLong(one.split(":")[0].trim());
			int n = Integer.parseInt(one.split(":")[1].trim());
			List<Content> all = sorted(c -> c.board == board && !c.type.equals("notice"));
			if (all.isEmpty()) throw new IllegalStateException("fill: board " + board + " has no post to copy");
			Content from = all.get(0);
			long oldest = all.get(all.size() - 1).pub;
			for (int i = 1; i <= n; i++) {
				Content c = new Content();
				c.idx = ++nextContent;
				c.board = from.board;
				c.cafe = from.cafe;
				c.author = from.author;
				c.type = from.type;
				c.title = from.title + " " + i;
				c.desc = from.desc;
				c.start = from.start;
				c.end = from.end;
				c.thumb = from.thumb;
				c.parts.addAll(from.parts);
				c.pub = oldest - i * 60_000L;
				contents.put(c.idx, c);
			}
		}
	}

	private void addCafe(JSONObject o) throws Exception {
		Cafe c = new Cafe();
		c.idx = o.getLong("idx");
		c.conf = o;
		c.icon = file(o.getString("icon"));
		JSONArray a = o.getJSONArray("boards");
		for (int i = 0; i < a.length(); i++) {
			Board b = new Board();
			b.conf = a.getJSONObject(i);
			b.idx = b.conf.getLong("idx");
			b.cafe = c.idx;
			b.icon = file(b.conf.optString("icon", "board_icon.png"));
			b.image = file(b.conf.optString("image", "board_image.png"));
			c.boards.add(b);
			boards.put(b.idx, b);
		}
		a = o.getJSONArray("menus");
		for (int i = 0; i < a.length(); i++) {
			JSONObject q = a.getJSONObject(i);
			Menu m = new Menu();
			m.idx = q.getLong("idx");
			m.cafe = c.idx;
			m.name = q.getString("name");
			m.style = q.optString("style", "list-type1-medium");
			m.icon = file(q.optString("icon", "menu_icon.png"));
			JSONArray b = q.getJSONArray("boards");
			for (int j = 0; j < b.length(); j++) {
				if (boards.get(b.getLong(j)) == null) throw new IllegalStateException("menu " + m.idx + " names unknown board " + b.getLong(j));
				m.boards.add(b.getLong(j));
			}
			c.menus.add(m);
			menus.put(m.idx, m);
		}
		cafes.put(c.idx, c);
	}

	// ----- dispatch -----

	JSONObject api(Req r) {
		for (String sid : r.sids) {
			Long m = sessions.get(sid);
			if (m != null && members.containsKey(m)) {
				r.me = members.get(m);
				r.session = true;
				break;
			}
		}
		try {
			JSONObject out = route(r);
			return out != null ? out : err(r, 404, "Unknown API: " + r.method + " /" + String.join("/", r.seg));
		} catch (NumberFormatException e) {
			return err(r, 400, "Bad number in the request: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return err(r, 500, "Server error: " + e);
		}
	}

	private JSONObject route(Req r) throws Exception {
		List<String> s = r.seg;
		String m = r.method;
		int n = s.size();
		switch (n == 0 ? "" : s.get(0)) {
			case "signin":
				if (n == 2) return s.get(1).equals("identify") ? identify(r) : signin(r, s.get(1));
				return null;
			case "signout":
				return signout(r);
			case "member":
				if (n == 1 && m.equals("PUT")) return modifyMember(r);
				if (n == 2 && s.get(1).equals("password") && m.equals("PUT")) return modifyPassword(r);
				if (n == 2 && m.equals("POST")) return signup(r, s.get(1));
				return null;
			case "group":
				return n == 3 ? groupInfo(r, s.get(2)) : null;
			case "cafe":
				if (n >= 4 && s.get(1).equals("info")) return cafeInfo(r, s.get(3), n > 4 ? id(s, 4) : -1);
				if (n == 3 && s.get(1).equals("member")) return cafeMember(r, id(s, 2));
				return n == 3 ? cafeList(r, s.get(2)) : null;
			case "contents":
				if (n == 3 && s.get(1).equals("cafe")) return cafeContents(r, id(s, 2));
				if (n == 3 && s.get(1).equals("article")) return m.equals("DELETE") ? deleteContent(r, id(s, 2)) : article(r, id(s, 2));
				if (n == 3 && s.get(1).equals("menu")) return portal(r, id(s, 2));
				if (n == 2) return m.equals("POST") ? upload(r, id(s, 1)) : "schedule".equals(r.p.get("type")) ? schedule(r, id(s, 1)) : boardContents(r, id(s, 1));
				if (n == 3 && s.get(2).equals("view")) return view(r, id(s, 1));
				if (n == 3 && s.get(2).equals("comment")) return m.equals("POST") ? addComment(r, id(s, 1)) : comments(r, id(s, 1));
				if (n == 3 && s.get(2).equals("like")) return like(r, id(s, 1), !m.equals("DELETE"));
				if (n == 4 && s.get(2).equals("rating")) return rate(r, id(s, 1), Integer.parseInt(s.get(3)));
				return null;
			case "resource":
				if (n < 3 || !s.get(1).equals("bookmark")) return null;
				if (n == 3) return bookmarkList(r, id(s, 2));
				if (n == 4 && m.equals("DELETE")) return deleteBookmarks(r, id(s, 2));
				return n == 5 ? addBookmark(r, id(s, 2), id(s, 3), id(s, 4)) : null;
			case "sns":
				if (n == 3 && s.get(1).equals("3") && s.get(2).equals("endpoint")) return endpoint(r);
				if (n == 3 && s.get(1).equals("endpoint") && s.get(2).equals("subscribe")) return subscribe(r);
				return null;
			case "admin":
				return n == 4 && s.get(1).equals("approve") ? approve(r, id(s, 2), id(s, 3)) : null;
			default:
				return null;
		}
	}

	// ----- member and session -----

	private JSONObject signin(Req r, String appIdParam) throws Exception {
		if (!appId.equals(appIdParam)) return err(r, 404, "Unknown app.");
		String email = r.p.getOrDefault("email", "").trim();
		Member m = memberByEmail(email);
		if ("facebook".equals(r.p.get("type"))) {
			if (email.isEmpty() || r.p.getOrDefault("accessToken", "").isEmpty()) return err(r, 400, "Facebook sign-in needs an e-mail and an access token.");
			if (m == null) {
				m = newMember(email, hex(bytes(16)), email.substring(0, Math.max(1, email.indexOf('@'))), "");
				m.type = "facebook";
			}
		} else if (m == null || !m.pw.equals(hash(r.p.getOrDefault("password", "")))) {
			return err(r, 401, "Wrong e-mail or password.");
		}
		r.newSid = hex(bytes(16));
		sessions.put(r.newSid, m.idx);
		r.me = m;
		r.session = true;
		JSONObject out = ok(r, user(r, m, true), "Signed in.");
		Membership ms = r.p.containsKey("cafeIdx") ? membership(Long.parseLong(r.p.get("cafeIdx")), m.idx) : null;
		return ms == null ? out : out.put("myinfo", o("approval", ms.approval, "level", ms.level));
	}

	private JSONObject signout(Req r) throws Exception {
		for (String sid : r.sids) sessions.remove(sid);
		return ok(r, new JSONObject(), "Signed out.");
	}

	private JSONObject signup(Req r, String appIdParam) throws Exception {
		if (!appId.equals(appIdParam)) return err(r, 404, "Unknown app.");
		String email = r.p.getOrDefault("email", "").trim(), pw = r.p.getOrDefault("password", ""), nick = r.p.getOrDefault("nickname", "").trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err(r, 400, "Please enter a valid e-mail address.");
		if (pw.length() < 8) return err(r, 400, "The password needs at least 8 characters.");
		if (nick.isEmpty()) return err(r, 400, "Please enter a nickname.");
		if (memberByEmail(email) != null) return err(r, 409, "This e-mail is already registered.");
		Member m = newMember(email, pw, nick, r.p.getOrDefault("about", ""));
		return ok(r, o("idx", m.idx, "email", m.email, "nickname", m.nickname), "Welcome! Please check your e-mail.");
	}

	private JSONObject identify(Req r) throws Exception {
		if (r.p.containsKey("appId") && !appId.equals(r.p.get("appId"))) return err(r, 404, "Unknown app.");
		Member m = memberByEmail(r.p.getOrDefault("email", "").trim());
		if (m == null) return err(r, 404, "No account uses this e-mail.");
		return ok(r, new JSONObject(), "A password reset e-mail was sent to " + m.email + ".");
	}

	private JSONObject modifyMember(Req r) throws Exception {
		Member m = r.me;
		if (m == null) return err(r, 401, "Please sign in.");
		Upload up = r.files.get("thumbnail");
		String nick = r.p.getOrDefault("nickname", "").trim();
		if (up == null && nick.isEmpty() && !r.p.containsKey("about")) return err(r, 400, "Nothing to change.");
		if (up != null) {
			StoredFile f = store(up);
			if (f.w <= 0) return err(r, 415, "The profile picture must be a PNG, JPEG or GIF image.");
			m.thumb = f;
		}
		if (!nick.isEmpty()) m.nickname = nick;
		if (r.p.containsKey("about")) m.about = r.p.get("about").trim();
		return ok(r, user(r, m, true), "Your profile was changed.");
	}

	private JSONObject modifyPassword(Req r) throws Exception {
		if (r.me == null) return err(r, 401, "Please sign in.");
		if (!r.me.pw.equals(hash(r.p.getOrDefault("currentpassword", "")))) return err(r, 400, "The current password is wrong.");
		String pw = r.p.getOrDefault("newpassword", "");
		if (pw.length() < 8) return err(r, 400, "The new password needs at least 8 characters.");
		r.me.pw = hash(pw);
		return ok(r, new JSONObject(), "Your password was changed.");
	}

	// ----- app and cafes -----

	private JSONObject groupInfo(Req r, String appIdParam) throws Exception {
		if (!appId.equals(appIdParam)) return err(r, 404, "Unknown app.");
		JSONArray startup = new JSONArray(), st = app.getJSONArray("startup");
		for (int i = 0; i < st.length(); i++) {
			JSONObject e = st.getJSONObject(i), j = o("type", e.getString("type"), "enable", e.optBoolean("enable", true));
			StoredFile img = file(e.getString("image"));
			switch (e.getString("type")) {
				case "image":
					j.put("duration", e.getInt("duration")).put("urls", thumbs(r, img));
					break;
				case "popup":
					j.put("urls", thumbs(r, img)).put("event", e.getJSONObject("event"));
					break;
				case "video":
					j.put("popups", thumbs(r, img)).put("urls", new JSONArray().put(o("type", "mp4", "url", url(r, file(e.getString("media"))),
							"width", img.w, "height", img.h, "duration", e.optInt("duration"))));
					break;
			}
			startup.put(j);
		}
		return ok(r, o("idx", app.getLong("idx"), "name", app.getString("name"), "desc", app.optString("desc"), "tel", app.optString("tel"),
				"appInfo", o("color", app.getString("color"), "textColor", app.getString("textColor"), "distribute", single ? "single" : "group",
						"name", app.getString("name"), "desc", app.optString("desc"), "version", app.optString("version"),
						"support", app.optString("support"), "type", listType, "shareUrl", r.base + "share",
						"banners", banners(r, app.optJSONArray("banners")), "startup", startup)));
	}

	private JSONObject cafeList(Req r, String appIdParam) throws Exception {
		if (!appId.equals(appIdParam)) return err(r, 404, "Unknown app.");
		String kw = r.p.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
		List<Cafe> hits = new ArrayList<>();
		for (Cafe c : cafes.values()) {
			if ((c.conf.getString("name") + "\n" + c.conf.optString("desc")).toLowerCase(Locale.ROOT).contains(kw)) hits.add(c);
		}
		return page(r, hits, c -> o("idx", c.idx, "name", c.conf.getString("name"), "desc", c.conf.optString("desc"), "icons", thumbs(r, c.icon)));
	}

	private JSONObject cafeInfo(Req r, String appIdParam, long idx) throws Exception {
		if (!appId.equals(appIdParam)) return err(r, 404, "Unknown app.");
		Cafe c = cafes.get(idx > 0 ? idx : app.getLong("defaultCafe"));
		if (c == null) return err(r, 404, "No such cafe.");
		JSONArray ms = new JSONArray(), bs = new JSONArray();
		for (Menu m : c.menus) ms.put(o("idx", m.idx, "name", m.name, "icons", thumbs(r, m.icon), "style", m.style, "boards", new JSONArray(m.boards)));
		for (Board b : c.boards) bs.put(board(r, b));
		JSONObject j = o("idx", c.idx, "name", c.conf.getString("name"), "desc", c.conf.optString("desc"), "icons", thumbs(r, c.icon),
				"loginRequired", c.conf.optBoolean("loginRequired"), "approvalRequired", c.conf.optBoolean("approvalRequired"),
				"userDefinitionBoards", c.conf.optBoolean("userDefinitionBoards"), "pushPreferenceType", c.conf.optString("push", "basic"),
				"navigation", c.conf.optString("navigation", "tab"), "design", c.conf.getJSONObject("design"), "menus", ms, "boards", bs);
		Membership my = r.me == null ? null : membership(c.idx, r.me.idx);
		if (my != null) j.put("myinfo", o("approval", my.approval, "level", my.level));
		return ok(r, j);
	}

	private JSONObject cafeMember(Req r, long cafeIdx) throws Exception {
		Cafe c = cafes.get(cafeIdx);
		if (r.me == null) return err(r, 401, "Please sign in to join the cafe.");
		if (c == null) return err(r, 404, "No such cafe.");
		Map<Long, Membership> all = memberships.computeIfAbsent(cafeIdx, k -> new HashMap<>());
		if (r.method.equals("DELETE")) {
			if (all.remove(r.me.idx) == null) return err(r, 404, "You are not a member of this cafe.");
			return ok(r, new JSONObject(), "You left the cafe.");
		}
		Membership ms = all.get(r.me.idx);
		if (ms == null) {
			ms = new Membership();
			ms.approval = !c.conf.optBoolean("approvalRequired");
			ms.level = ms.approval ? 3 : 4;
			all.put(r.me.idx, ms);
		}
		return ok(r, o("approval", ms.approval, "level", ms.level), ms.approval ? "Welcome to the cafe." : "Your request was sent. Please wait for approval.");
	}

	private JSONObject approve(Req r, long cafeIdx, long memberIdx) throws Exception {
		Membership ms = membership(cafeIdx, memberIdx);
		if (ms == null) return err(r, 404, "No such membership request.");
		ms.approval = true;
		ms.level = Integer.parseInt(r.p.getOrDefault("level", "3"));
		return ok(r, o("approval", true, "level", ms.level), "Approved.");
	}

	// ----- contents -----

	private JSONObject boardContents(Req r, long boardIdx) throws Exception {
		Board b = boards.get(boardIdx);
		if (b == null) return err(r, 404, "No such board.");
		JSONObject denied = deny(r, b, false);
		if (denied != null) return denied;
		List<Content> all = sorted(c -> c.board == boardIdx), regular = new ArrayList<>(), notices = new ArrayList<>();
		for (Content c : all) (c.type.equals("notice") ? notices : regular).add(c);
		if (all.isEmpty()) return err(r, 404, "No posts yet.");
		JSONObject out = page(r, regular, c -> content(r, c));
		return "true".equals(r.p.get("withNotice")) ? out.put("notices", arr(notices, c -> content(r, c))) : out;
	}

	private JSONObject schedule(Req r, long boardIdx) throws Exception {
		Board b = boards.get(boardIdx);
		if (b == null) return err(r, 404, "No such board.");
		JSONObject denied = deny(r, b, false);
		if (denied != null) return denied;
		ZonedDateTime from = parseDate(r.p.getOrDefault("startdate", ""));
		long start = from.toInstant().toEpochMilli(), end = from.plusMonths(Math.max(1, Integer.parseInt(r.p.getOrDefault("during", "1")))).toInstant().toEpochMilli();
		List<Content> hits = sorted(c -> c.board == boardIdx && !c.type.equals("notice") && c.start != null && c.start >= start && c.start < end);
		hits.sort(Comparator.comparingLong(c -> c.start));
		List<Content> notices = sorted(c -> c.board == boardIdx && c.type.equals("notice"));
		if (hits.isEmpty() && notices.isEmpty()) return err(r, 404, "Nothing is scheduled this month.");
		JSONObject out = ok(r, arr(hits, c -> content(r, c))).put("iTotalRecords", hits.size());
		return "true".equals(r.p.get("withNotice")) ? out.put("notices", arr(notices, c -> content(r, c))) : out;
	}

	private JSONObject cafeContents(Req r, long cafeIdx) throws Exception {
		if (!cafes.containsKey(cafeIdx)) return err(r, 404, "No such cafe.");
		if (r.p.containsKey("me")) {
			if (r.me == null) return err(r, 401, "Please sign in.");
			List<Content> mine = sorted(c -> c.cafe == cafeIdx && c.author == r.me.idx);
			if (mine.isEmpty()) return err(r, 404, "You have not posted in this cafe yet.");
			return page(r, mine, c -> content(r, c));
		}
		String kw = r.p.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
		boolean withNotice = "true".equals(r.p.get("withNotice"));
		List<Content> hits = sorted(c -> c.cafe == cafeIdx && (withNotice || !c.type.equals("notice")) && deny(r, boards.get(c.board), false) == null && text(c).contains(kw));
		return page(r, hits, c -> content(r, c));
	}

	private JSONObject article(Req r, long ctIdx) throws Exception {
		Content c = contents.get(ctIdx);
		if (c == null) return err(r, 404, "This post was deleted or does not exist.");
		Board b = boards.get(c.board);
		JSONObject denied = deny(r, b, false);
		if (denied != null) return denied;
		Cafe cafe = cafes.get(c.cafe);
		return ok(r, new JSONArray().put(content(r, c))).put("info", o(
				"cafe", o("idx", cafe.idx, "design", cafe.conf.getJSONObject("design")),
				"board", o("idx", b.idx, "commentEnable", flag(b, "comment"), "likeEnable", flag(b, "like"), "rateable", flag(b, "rateable"),
						"bookmarkable", flag(b, "bookmarkable"), "sharable", flag(b, "sharable"), "detailStyle", b.conf.optString("detail", "detail-type1-medium"))));
	}

	private JSONObject view(Req r, long ctIdx) throws Exception {
		Content c = contents.get(ctIdx);
		if (c == null) return err(r, 404, "This post was deleted or does not exist.");
		c.views++;
		return ok(r, o("view", c.views));
	}

	private JSONObject deleteContent(Req r, long ctIdx) throws Exception {
		Content c = contents.get(ctIdx);
		if (r.me == null) return err(r, 401, "Please sign in.");
		if (c == null) return err(r, 404, "This post was deleted or does not exist.");
		Membership ms = membership(c.cafe, r.me.idx);
		if (c.author != r.me.idx && (ms == null || !ms.approval || ms.level > 2)) return err(r, 401, "You can only delete your own posts.");
		contents.remove(ctIdx);
		comments.removeIf(x -> x.content == ctIdx);
		bookmarks.removeIf(x -> x.content == ctIdx);
		return ok(r, o("idx", ctIdx), "The post was deleted.");
	}

	private JSONObject portal(Req r, long menuIdx) throws Exception {
		Menu m = menus.get(menuIdx);
		if (m == null) return err(r, 404, "No such menu.");
		JSONArray body = new JSONArray();
		for (long bIdx : m.boards) {
			Board b = boards.get(bIdx);
			if (deny(r, b, false) != null) continue;
			List<Content> latest = sorted(c -> c.board == bIdx && !c.type.equals("notice"));
			if (!latest.isEmpty()) body.put(o("idx", bIdx, "name", b.conf.optString("name"), "contents", arr(latest.subList(0, Math.min(5, latest.size())), c -> content(r, c))));
		}
		return ok(r, body);
	}

	private JSONObject upload(Req r, long boardIdx) throws Exception {
		if (r.me == null) return err(r, 401, "Please sign in to post.");
		Board b = boards.get(boardIdx);
		if (b == null) return err(r, 404, "No such board.");
		JSONObject denied = deny(r, b, true);
		if (denied != null) return denied;
		Set<Integer> order = new TreeSet<>();
		Pattern at = Pattern.compile("attached\\[(\\d+)]\\..*");
		List<String> keys = new ArrayList<>(r.p.keySet());
		keys.addAll(r.files.keySet());
		for (String k : keys) {
			Matcher m = at.matcher(k);
			if (m.matches()) order.add(Integer.parseInt(m.group(1)));
		}
		Content c = new Content();
		c.board = boardIdx;
		c.cafe = b.cafe;
		c.author = r.me.idx;
		c.pub = System.currentTimeMillis();
		c.type = r.p.getOrDefault("type", "multipart");
		c.title = r.p.getOrDefault("title", "").trim();
		c.desc = r.p.getOrDefault("desc", "").trim();
		for (int n : order) {
			String k = "attached[" + n + "].";
			Upload up = r.files.get(k + "file");
			Part p = new Part();
			p.title = r.p.getOrDefault(k + "title", "");
			p.desc = r.p.getOrDefault(k + "desc", "");
			String t = r.p.getOrDefault(k + "type", "");
			StoredFile f = up == null ? null : store(up);
			p.type = t.equals("1") ? "text" : t.equals("4") ? "image" : t.equals("2") ? "video" : t.equals("8") ? "youtube"
					: f != null && f.mime.startsWith("image/") ? "image" : f != null && f.mime.startsWith("video/") ? "video" : null;
			if (p.type == null) return err(r, 400, "Unknown attachment type in " + k + "type.");
			if ((p.type.equals("image") || p.type.equals("video")) && f == null) return err(r, 400, "The file of attachment " + n + " is missing.");
			if (p.type.equals("youtube")) {
				Matcher y = Pattern.compile("(?:v=|youtu\\.be/|embed/|shorts/)([A-Za-z0-9_-]{11})").matcher(r.p.getOrDefault(k + "tag", ""));
				p.tag = y.find() ? y.group(1) : r.p.getOrDefault(k + "tag", "").trim();
				if (p.tag.isEmpty()) return err(r, 400, "Please enter a YouTube address.");
			}
			p.file = f;
			p.thumb = p.type.equals("image") && f.w > 0 ? f : null;
			c.parts.add(p);
		}
		if (c.title.isEmpty()) {
			for (Part p : c.parts) {
				if (p.type.equals("text") && !p.desc.trim().isEmpty()) {
					String line = p.desc.trim().split("\n")[0];
					c.title = line.length() > 30 ? line.substring(0, 30) : line;
					break;
				}
			}
		}
		if (c.title.isEmpty()) return err(r, 400, "Please enter a title.");
		c.idx = ++nextContent;
		for (Part p : c.parts) p.idx = ++nextPart;
		c.thumb = firstThumb(c);
		contents.put(c.idx, c);
		return ok(r, content(r, c), "Your post was uploaded.");
	}

	// ----- comments, likes, ratings, bookmarks -----

	private JSONObject comments(Req r, long ctIdx) throws Exception {
		Content c = contents.get(ctIdx);
		if (c == null) return err(r, 404, "This post was deleted or does not exist.");
		JSONObject denied = deny(r, boards.get(c.board), false);
		if (denied != null) return denied;
		List<Comment> list = new ArrayList<>();
		for (Comment cm : comments) if (cm.content == ctIdx) list.add(cm);
		if (list.isEmpty()) return err(r, 404, "No comments yet.").put("iTotalRecords", 0);
		list.sort(Comparator.comparingLong((Comment x) -> x.pub).thenComparingLong(x -> x.idx));
		return page(r, list, cm -> comment(r, cm));
	}

	private JSONObject addComment(Req r, long ctIdx) throws Exception {
		Content c = contents.get(ctIdx);
		if (r.me == null) return err(r, 401, "Please sign in to comment.");
		if (c == null) return err(r, 404, "This post was deleted or does not exist.");
		Board b = boards.get(c.board);
		JSONObject denied = deny(r, b, false);
		if (denied != null) return denied;
		if (!flag(b, "comment")) return err(r, 403, "Comments are closed on this board.");
		String text = r.p.getOrDefault("comment", "").trim();
		if (text.isEmpty()) return err(r, 400, "Please enter a comment.");
		Comment cm = new Comment();
		cm.idx = ++nextComment;
		cm.content = ctIdx;
		cm.member = r.me.idx;
		cm.text = text;
		cm.pub = System.currentTimeMillis();
		comments.add(cm);
		return ok(r, comment(r, cm), "Your comment was added.");
	}

	private JSONObject like(Req r, long ctIdx, boolean like) throws Exception {
		Content c = contents.get(ctIdx);
		if (r.me == null) return err(r, 401, "Please sign in to like posts.");
		if (c == null) return err(r, 404, "This post was deleted or does not exist.");
		JSONObject denied = deny(r, boards.get(c.board), false);
		if (denied != null) return denied;
		if (like && c.likes.contains(r.me.idx)) return err(r, 458, "You already like this post.");
		if (like) c.likes.add(r.me.idx);
		else c.likes.remove(r.me.idx);
		return ok(r, o("like", c.likes.size(), "liked", like));
	}

	private JSONObject rate(Req r, long ctIdx, int value) throws Exception {
		Content c = contents.get(ctIdx);
		if (r.me == null) return err(r, 401, "Please sign in to rate posts.");
		if (c == null) return err(r, 404, "This post was deleted or does not exist.");
		if (value < 1 || value > 10) return err(r, 400, "A rating goes from 1 to 10.");
		JSONObject denied = deny(r, boards.get(c.board), false);
		if (denied != null) return denied;
		c.ratings.put(r.me.idx, value);
		return ok(r, o("rating", rating(c)));
	}

	private JSONObject bookmarkList(Req r, long cafeIdx) throws Exception {
		if (r.me == null) return err(r, 401, "Please sign in.");
		List<Bookmark> list = new ArrayList<>();
		for (Bookmark b : bookmarks) if (b.member == r.me.idx && b.cafe == cafeIdx && contents.containsKey(b.content)) list.add(0, b);
		if (list.isEmpty()) return err(r, 404, "No bookmarks yet.");
		return page(r, list, b -> o("idx", b.idx, "tagIdx", b.tag, "contents", content(r, contents.get(b.content))));
	}

	private JSONObject addBookmark(Req r, long cafeIdx, long tag, long ctIdx) throws Exception {
		Content c = contents.get(ctIdx);
		if (r.me == null) return err(r, 401, "Please sign in to bookmark posts.");
		if (c == null || c.cafe != cafeIdx) return err(r, 404, "This post is not in this cafe.");
		for (Bookmark b : bookmarks) if (b.member == r.me.idx && b.content == ctIdx) return err(r, 409, "This post is already bookmarked.");
		Bookmark b = new Bookmark();
		b.idx = ++nextBookmark;
		b.member = r.me.idx;
		b.cafe = cafeIdx;
		b.tag = tag;
		b.content = ctIdx;
		bookmarks.add(b);
		return ok(r, o("idx", b.idx), "Bookmarked.");
	}

	private JSONObject deleteBookmarks(Req r, long cafeIdx) throws Exception {
		if (r.me == null) return err(r, 401, "Please sign in.");
		Set<Long> ids = new HashSet<>();
		for (String id : r.p.getOrDefault("ids", "").split(",")) if (id.trim().matches("\\d+")) ids.add(Long.parseLong(id.trim()));
		int before = bookmarks.size();
		bookmarks.removeIf(b -> b.member == r.me.idx && b.cafe == cafeIdx && ids.contains(b.idx));
		if (before == bookmarks.size()) return err(r, 404, "No such bookmarks.");
		return ok(r, o("deleted", before - bookmarks.size()), "Bookmarks deleted.");
	}

	// ----- push endpoints -----

	private JSONObject endpoint(Req r) throws Exception {
		String arn = r.p.getOrDefault("endpointArn", "");
		if (r.method.equals("POST")) {
			String app = r.p.getOrDefault("appId", ""), udid = r.p.getOrDefault("udid", "");
			if (!appId.equals(app)) return err(r, 404, "Unknown app.");
			if (udid.isEmpty()) return err(r, 400, "udid is missing.");
			Endpoint e = null;
			for (Endpoint x : endpoints.values()) if (x.udid.equals(udid)) e = x;
			if (e == null) {
				e = new Endpoint();
				e.platform = r.p.getOrDefault("platform", "GCM");
				e.arn = "arn:fandom:endpoint/" + e.platform + "/" + appId + "/" + UUID.randomUUID();
				e.appId = appId;
				endpoints.put(e.arn, e);
			}
			e.udid = udid;
			e.deviceId = r.p.getOrDefault("deviceId", "");
			e.member = r.me == null ? null : r.me.idx;
			return ok(r, o("endpointArn", e.arn), "Endpoint registered.");
		}
		Endpoint e = endpoints.get(arn);
		if (e == null) return err(r, 404, "Unknown endpoint.");
		if (r.method.equals("DELETE")) {
			endpoints.remove(arn);
			return ok(r, new JSONObject(), "Endpoint deleted.");
		}
		if (!r.p.getOrDefault("udid", "").isEmpty()) e.udid = r.p.get("udid");
		if (!r.p.getOrDefault("deviceId", "").isEmpty()) e.deviceId = r.p.get("deviceId");
		e.member = r.me == null ? null : r.me.idx;
		return ok(r, o("endpointArn", e.arn), "Endpoint refreshed.");
	}

	private JSONObject subscribe(Req r) throws Exception {
		long cafeIdx = Long.parseLong(r.p.getOrDefault("cafeIdx", "-1"));
		if (!cafes.containsKey(cafeIdx)) return err(r, 404, "No such cafe.");
		Endpoint e = endpoints.get(r.p.getOrDefault("endpointArn", ""));
		if (e == null) return err(r, 404, "Unknown endpoint.");
		JSONObject sub = e.subs.computeIfAbsent(cafeIdx, k -> o("notification", false, "newcontents", false, "comment_like", false, "boards", new JSONArray()));
		boolean changed = false;
		for (String k : new String[] {"notification", "newcontents", "comment_like"}) {
			if (r.p.containsKey(k)) {
				sub.put(k, Boolean.parseBoolean(r.p.get(k)));
				changed = true;
			}
		}
		if (r.p.containsKey("boards")) {
			JSONArray in = new JSONArray(r.p.get("boards"));
			for (int i = 0; i < in.length(); i++) {
				Board b = boards.get(in.getJSONObject(i).getLong("boardIdx"));
				if (b == null || b.cafe != cafeIdx) return err(r, 404, "Board " + in.getJSONObject(i).getLong("boardIdx") + " is not in this cafe.");
			}
			sub.put("boards", in);
			changed = true;
		}
		if (!changed) return err(r, 400, "Nothing to change.");
		return ok(r, sub, "Push settings saved.");
	}

	// ----- share page -----

	String sharePage(String idx) {
		Content c = idx.matches("\\d+") ? contents.get(Long.parseLong(idx)) : null;
		if (c == null) return null;
		String t = c.title.replace("&", "&amp;").replace("<", "&lt;"), d = c.desc.replace("&", "&amp;").replace("<", "&lt;");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t + "</h1><p>" + d + "</p></body></html>";
	}

	// ----- views -----

	private JSONObject content(Req r, Content c) throws Exception {
		JSONArray parts = new JSONArray();
		for (Part p : c.parts) {
			JSONObject j = o("idx", p.idx, "type", p.type, "title", p.title, "desc", p.desc, "tag", p.tag, "thumbnails", thumbs(r, p.thumb));
			if (p.type.equals("image")) j.put("urls", new JSONArray().put(o("url", url(r, p.file))));
			if (p.type.equals("video") || p.type.equals("audio")) j.put("urls", new JSONArray().put(o("type", "hls", "url", url(r, p.file), "duration", p.duration)));
			if (p.type.equals("location")) j.put("location", o("lat", p.lat, "lng", p.lng));
			parts.put(j);
		}
		int count = 0;
		for (Comment cm : comments) if (cm.content == c.idx) count++;
		JSONObject j = o("idx", c.idx, "boardIdx", c.board, "cafeIdx", c.cafe, "type", c.type, "title", c.title, "desc", c.desc, "price", 0,
				"url", r.base + "share/" + c.idx, "rating", rating(c), "comment", count, "like", c.likes.size(),
				"liked", r.me != null && c.likes.contains(r.me.idx), "view", c.views, "pubdate", date(c.pub), "thumbnails", thumbs(r, c.thumb),
				"user", user(r, members.get(c.author), false), "parts", parts);
		return c.start == null ? j : j.put("schedule", o("startdate", date(c.start), "enddate", date(c.end)));
	}

	private JSONObject comment(Req r, Comment cm) throws Exception {
		return o("idx", cm.idx, "contentsIdx", cm.content, "comment", cm.text, "pubdate", date(cm.pub), "user", user(r, members.get(cm.member), false));
	}

	private JSONObject user(Req r, Member m, boolean full) throws Exception {
		JSONObject j = o("idx", m.idx, "email", m.email, "nickname", m.nickname, "thumbnails", thumbs(r, m.thumb));
		return full ? j.put("about", m.about).put("type", m.type) : j;
	}

	private JSONObject board(Req r, Board b) throws Exception {
		JSONObject c = b.conf;
		return o("idx", b.idx, "name", c.optString("name"), "desc", c.optString("desc"), "type", c.optString("type", "general"),
				"style", c.optString("style", "list-type1-medium"), "detailStyle", c.optString("detail", "detail-type1-medium"),
				"loginRequired", c.optBoolean("loginRequired"), "like", flag(b, "like"), "comment", flag(b, "comment"), "rateable", flag(b, "rateable"),
				"bookmarkable", flag(b, "bookmarkable"), "sharable", flag(b, "sharable"), "enforcement", c.optBoolean("enforcement"),
				"readPermission", c.optInt("read", 5), "writePermission", c.optInt("write", 5),
				"icons", thumbs(r, b.icon), "imageBoardIcons", thumbs(r, b.image), "banners", banners(r, c.optJSONArray("banners")));
	}

	private JSONArray banners(Req r, JSONArray seed) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = 0; seed != null && i < seed.length(); i++) {
			JSONObject s = seed.getJSONObject(i);
			a.put(o("type", s.optString("type"), "value", s.optString("value"), "title", s.optString("title"), "desc", s.optString("desc"),
					"urls", thumbs(r, file(s.getString("image")))));
		}
		return a;
	}

	private JSONArray thumbs(Req r, StoredFile f) throws Exception {
		return f == null || f.w <= 0 ? new JSONArray() : new JSONArray().put(o("width", f.w, "height", f.h, "url", url(r, f)));
	}

	private static String url(Req r, StoredFile f) {
		return r.base + "files/" + f.name;
	}

	// ----- helpers -----

	/** null when allowed, else the error envelope: cafe sign-in rule, then the board's read or write level (1 admin .. 5 anyone). */
	private JSONObject deny(Req r, Board b, boolean write) throws Exception {
		Cafe c = cafes.get(b.cafe);
		if ((c.conf.optBoolean("loginRequired") || b.conf.optBoolean("loginRequired")) && r.me == null) return err(r, 401, "Please sign in to enter this cafe.");
		int need = b.conf.optInt(write ? "write" : "read", 5);
		if (write && r.me == null) return err(r, 401, "Please sign in to post.");
		if (need >= 5) return write ? deny(r, b, false) : null;
		if (r.me == null) return err(r, 401, "Please sign in to read this board.");
		Membership ms = membership(b.cafe, r.me.idx);
		if (ms == null) return err(r, 401, "Please join the cafe first.");
		if (!ms.approval) return err(r, 232, "Your membership is waiting for approval.");
		if (ms.level > need) return err(r, 401, write ? "You may not post on this board." : "You may not read this board.");
		return write ? deny(r, b, false) : null;
	}

	private Membership membership(long cafe, long member) {
		Map<Long, Membership> m = memberships.get(cafe);
		return m == null ? null : m.get(member);
	}

	private boolean flag(Board b, String key) {
		return b.conf.optBoolean(key, true);
	}

	private Member memberByEmail(String email) {
		for (Member m : members.values()) if (m.email.equalsIgnoreCase(email)) return m;
		return null;
	}

	private Member newMember(String email, String pw, String nick, String about) {
		Member m = new Member();
		m.idx = ++nextMember;
		m.email = email;
		m.pw = hash(pw);
		m.nickname = nick;
		m.about = about.trim();
		members.put(m.idx, m);
		return m;
	}

	interface Filter {
		boolean ok(Content c) throws Exception;
	}

	/** Contents matching f, newest first. */
	private List<Content> sorted(Filter f) throws Exception {
		List<Content> out = new ArrayList<>();
		for (Content c : contents.values()) if (f.ok(c)) out.add(c);
		out.sort(Comparator.comparingLong((Content c) -> c.pub).thenComparingLong(c -> c.idx).reversed());
		return out;
	}

	private static String text(Content c) {
		StringBuilder sb = new StringBuilder(c.title).append('\n').append(c.desc);
		for (Part p : c.parts) sb.append('\n').append(p.title).append('\n').append(p.desc);
		return sb.toString().toLowerCase(Locale.ROOT);
	}

	private static double rating(Content c) {
		if (c.ratings.isEmpty()) return 0;
		double sum = 0;
		for (int v : c.ratings.values()) sum += v;
		return Math.round(sum / c.ratings.size() / 2 * 10) / 10.0;
	}

	private static StoredFile firstThumb(Content c) {
		for (Part p : c.parts) if (p.thumb != null) return p.thumb;
		return null;
	}

	private StoredFile file(String name) {
		if (name == null || name.isEmpty()) return null;
		StoredFile f = files.get(name);
		if (f == null) throw new IllegalStateException("seed names a missing file: " + name);
		return f;
	}

	/** Keeps an uploaded file under a new, never reused name (the client caches files by URL). */
	private StoredFile store(Upload up) {
		String mime = mime(up.filename, up.data);
		String safe = up.filename.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
		if (!safe.contains(".")) safe += mime.equals("image/png") ? ".png" : mime.equals("image/jpeg") ? ".jpg" : mime.startsWith("video/") ? ".mp4" : ".bin";
		String name = "u" + (++nextUpload) + "-" + token + "-" + safe;
		StoredFile f = new StoredFile(name, mime, up.data);
		files.put(name, f);
		return f;
	}

	private static String mime(String name, byte[] d) {
		if (d != null && d.length > 12) {
			if ((d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
			if ((d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
			if (d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
			if (d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p') return d[8] == '3' && d[9] == 'g' ? "video/3gpp" : "video/mp4";
			if (d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F' && d[8] == 'W') return "audio/wav";
		}
		String n = name.toLowerCase(Locale.ROOT);
		return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".gif") ? "image/gif"
				: n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".3gp") ? "video/3gpp" : n.endsWith(".wav") ? "audio/wav"
				: n.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
	}

	private static int[] dims(byte[] data) {
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
			Iterator<ImageReader> it = ImageIO.getImageReaders(in);
			if (it.hasNext()) {
				ImageReader rd = it.next();
				try {
					rd.setInput(in);
					return new int[] {rd.getWidth(0), rd.getHeight(0)};
				} finally {
					rd.dispose();
				}
			}
		} catch (Exception e) {
			// not a readable image: no dimensions
		}
		return new int[] {0, 0};
	}

	private static ZonedDateTime parseDate(String s) {
		for (String v : new String[] {s.trim(), s.trim().replaceFirst("\\s+(\\d{4})$", " +$1")}) {
			try {
				return ZonedDateTime.ofInstant(new SimpleDateFormat(DATE, Locale.US).parse(v).toInstant(), ZoneId.systemDefault());
			} catch (Exception e) {
				// try the next form
			}
		}
		return LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneId.systemDefault());
	}

	private static String date(long ms) {
		return new SimpleDateFormat(DATE, Locale.US).format(new Date(ms));
	}

	private String hash(String pw) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest((salt + pw).getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private byte[] bytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	private static long id(List<String> s, int i) {
		return Long.parseLong(s.get(i));
	}

	private <T> JSONArray arr(List<T> list, J<T> f) throws Exception {
		JSONArray a = new JSONArray();
		for (T t : list) a.put(f.f(t));
		return a;
	}

	/** One page (start, count; count 0 = all) of list as body, with iTotalRecords = list size. */
	private <T> JSONObject page(Req r, List<T> list, J<T> f) throws Exception {
		int start = Math.max(0, Integer.parseInt(r.p.getOrDefault("start", "0"))), count = Integer.parseInt(r.p.getOrDefault("count", "0"));
		int end = count <= 0 ? list.size() : (int) Math.min(list.size(), (long) start + count);
		return ok(r, arr(start < end ? list.subList(start, end) : new ArrayList<T>(), f)).put("iTotalRecords", list.size());
	}

	private JSONObject ok(Req r, Object body) throws Exception {
		return ok(r, body, "OK");
	}

	private JSONObject ok(Req r, Object body, String msg) throws Exception {
		return err(r, 200, msg).put("body", body);
	}

	private JSONObject err(Req r, int code, String msg) {
		return o("result", o("code", code, "message", msg, "msg", msg, "session", r.session));
	}

	private static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				if (kv[i + 1] != null) j.put((String) kv[i], kv[i + 1]);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return j;
	}
}
