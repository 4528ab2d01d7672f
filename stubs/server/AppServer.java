/*
 * AppServer: a stand-in replacement for the app's HTTP XML server (not the real one), for development and tests.
 * It keeps users, friends, groups, lerts and images in memory, loaded from a seed XML file, answers the
 * app's POSTed <lertParams type="..."> requests with <response> XML and serves stored images at GET /images/NAME.
 * Start: java stubs/server/AppServer.java stubs/server/seed.xml 8080
 */
package server;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * handle serves GET images itself and passes every other body to answer, which is synchronized, so
 * the collections below change one request at a time.
 */
public class AppServer {
	/**
	 * Items per page for slice and more; page 0 covers items 0 to 4, and page 1 covers items 5 to
	 * 9.
	 */
	static final int PAGE = 5;

	/**
	 * fill sets these fields from same-named seed attributes; the empty defaults keep equals and
	 * contains away from null, and friends drops duplicate ids.
	 */
	public static class User {
		public long id;
		public String email = "", password = "", given = "", family = "", gender = "", phone = "", foreigner = "", facebookId = "", imageUrl = "";
		public final Set<Long> friends = new TreeSet<>();
		public final List<String> devices = new ArrayList<>();
	}

	public static class Group {
		public long id;
		public String name = "", imageUrl = "", type = "";
		public final Set<Long> members = new TreeSet<>();
	}

	public static class Reply {
		public String username = "", status = "", datetime = "";
	}

	/**
	 * to and from are user ids: lertsList lists a lert for its to user, taking the sender details
	 * from its from user.
	 */
	public static class Lert {
		public long id, to, from;
		public String sharedDatetime = "", note = "", noteDetail = "", image = "", latitude = "", longitude = "", stationName = "", lastRepliedStatus = "";
		public final List<Reply> replies = new ArrayList<>();
	}

	static class Fail extends Exception {
		Fail(String message) { super(message); }
	}

	public final TreeMap<Long, User> users = new TreeMap<>();
	public final Map<String, Group> groups = new LinkedHashMap<>();
	public final List<Lert> lerts = new ArrayList<>();
	/**
	 * reset only appends the e-mail here; nothing in this class reads it back.
	 */
	public final List<String> resets = new ArrayList<>();
	public final Map<String, byte[]> images = new HashMap<>();
	private HttpServer http;
	private int port;

	public static void main(String[] args) throws Exception {
		AppServer s = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("AppServer listening on http://localhost:" + s.port + "/");
	}

	public static AppServer start(String seedPath, int port) throws Exception {
		AppServer s = new AppServer();
		// Port 0 asks for a free port; the next line reads the port actually bound, which url puts
		// into image links.
		s.http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		s.port = s.http.getAddress().getPort();
		// The seed loads before the server starts, so no request sees a partial state; a bad seed
		// throws out of start.
		s.loadSeed(seedPath);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	void loadSeed(String path) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
		for (Element e : children(root, null)) {
			switch (e.getTagName()) {
				case "user" -> {
					User u = fill(new User(), e);
					u.friends.addAll(ids(e.getAttribute("friends")));
					users.put(u.id, u);
				}
				case "group" -> {
					Group g = fill(new Group(), e);
					g.members.addAll(ids(e.getAttribute("members")));
					groups.put(g.name, g);
				}
				// The MIME decoder skips line breaks, so the base64 may be wrapped across lines in
				// the seed.
				case "image" -> images.put(e.getAttribute("name"), Base64.getMimeDecoder().decode(e.getTextContent().trim()));
				case "lert" -> {
					Lert l = fill(new Lert(), e);
					// fill reads attributes only; this child-element text overwrites any
					// noteDetail attribute, leaving it empty when there is no child.
					l.noteDetail = text(e, "noteDetail");
					for (Element r : children(e, "reply")) l.replies.add(fill(new Reply(), r));
					lerts.add(l);
				}
				default -> throw new IllegalArgumentException("Unknown seed element " + e.getTagName());
			}
		}
		// Makes seeded friendships mutual: if user 1 lists 2, user 2 gains 1; ids with no matching
		// user are skipped.
		for (User u : users.values())
			for (long f : u.friends)
				if (users.containsKey(f)) users.get(f).friends.add(u.id);
	}

	// Copies the seed element's attributes into the same-named public String/long fields.
	static <T> T fill(T o, Element e) throws Exception {
		// Only public long and String fields are set, so the collections are untouched and a
		// missing attribute keeps the default; a non-numeric long throws and stops the load.
		for (var f : o.getClass().getFields()) {
			String v = e.getAttribute(f.getName());
			if (e.hasAttribute(f.getName()) && f.getType() == long.class) f.setLong(o, Long.parseLong(v.trim()));
			else if (e.hasAttribute(f.getName()) && f.getType() == String.class) f.set(o, v);
		}
		return o;
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				String path = ex.getRequestURI().getPath();
				// substring(8) drops the eight characters of /images/, so /images/group_3.png
				// looks up group_3.png; any other GET path gives 404.
				byte[] img = path.startsWith("/images/") ? images.get(path.substring(8)) : null;
				if (img == null) ex.sendResponseHeaders(404, -1);
				else send(ex, "image/png", img);
				return;
			}
			String body;
			try {
				body = answer(ex.getRequestBody().readAllBytes());
			} catch (Fail f) {
				body = "<error>" + tag("errorDesc", f.getMessage()) + "</error>";
			} catch (Exception e) {
				// Parse errors and other exceptions become the same error element, with the
				// exception's text after Bad request, and still go out with HTTP 200.
				body = "<error>" + tag("errorDesc", "Bad request: " + e) + "</error>";
			}
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + body + "</response>";
			send(ex, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// Headers must go out before the body is written; the length is in bytes, which is why
		// callers pass data that is already encoded.
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	synchronized String answer(byte[] raw) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(raw)).getDocumentElement();
		List<Element> commons = children(root, "common");
		// Detached because text searches all descendants, so body lookups such as text(root,
		// "email") cannot hit same-named elements inside common.
		Element c = commons.isEmpty() ? null : commons.get(0);
		if (c != null) root.removeChild(c);
		User me = null;
		try {
			// A missing common, or a blank or non-numeric userId, makes parseLong throw and leaves
			// me null, just as an unknown id or a wrong password does; handlers that need a user
			// then fail through need.
			User u = users.get(Long.parseLong(text(c, "userId")));
			if (u != null && u.password.equals(text(c, "password"))) me = u;
		} catch (NumberFormatException ignored) {
		}
		return switch (root.getAttribute("type")) {
			// Sign-in reads its credentials from common, which was detached above but is still
			// held in c.
			case "ilertu.user-sign-in" -> signIn(text(c, "email"), text(c, "password"));
			case "ilertu.user-sign-up" -> signUp(root);
			case "ilertu.user-password-reset" -> reset(text(root, "email"));
			case "ilertu.user-sign-up-facebook" -> facebook(root);
			case "ilertu.device-register" -> deviceRegister(need(me), text(c, "deviceId"));
			case "ilertu.user-profile-update" -> {
				need(me).phone = text(root, "phone");
				me.foreigner = text(root, "foreigner");
				yield userXml(me);
			}
			case "ilertu.user-password-change" -> {
				if (!need(me).password.equals(text(root, "oldPassword"))) throw new Fail("Wrong current password");
				me.password = text(root, "newPassword");
				yield userXml(me);
			}
			case "shoplomo.friend-search" -> search(need(me), text(root, "searchkeyword").toLowerCase(), page(text(root, "lastpage")));
			case "shoplomo.friend-add" -> friendAdd(need(me), root);
			case "shoplomo.group-add" -> groupAdd(need(me), text(root, "groupname"), text(root, "imageSource"), text(root, "grouptype"));
			case "shoplomo.group-join" -> groupJoin(need(me), text(root, "groupname"));
			case "ilertu.lerts-list" -> lertsList(need(me), page(text(root, "lastPageNumber")));
			default -> throw new Fail("Unknown request type");
		};
	}

	static User need(User me) throws Fail {
		if (me == null) throw new Fail("Not signed in");
		return me;
	}

	User byEmail(String email) {
		for (User u : users.values())
			if (u.email.equalsIgnoreCase(email)) return u;
		return null;
	}

	Group findGroup(String name) {
		for (Group g : groups.values())
			if (g.name.equalsIgnoreCase(name)) return g;
		return null;
	}

	User newUser(String email, String password, String given, String family) {
		User u = new User();
		// The new id is one above the highest id, not the first gap: with ids 1, 2 and 7 the new
		// user gets 8, and with no users it gets 1.
		u.id = users.isEmpty() ? 1 : users.lastKey() + 1;
		u.email = email;
		u.password = password;
		u.given = given;
		u.family = family;
		users.put(u.id, u);
		return u;
	}

	String signIn(String email, String password) throws Fail {
		User u = byEmail(email);
		// The empty check matters because facebook can create users whose e-mail is empty, and
		// byEmail("") would find them.
		if (u == null || email.isEmpty() || !u.password.equals(password)) throw new Fail("Wrong e-mail or password");
		return userXml(u);
	}

	String signUp(Element b) throws Fail {
		String email = text(b, "email"), password = text(b, "password");
		if (email.isEmpty() || password.isEmpty()) throw new Fail("E-mail and password required");
		if (byEmail(email) != null) throw new Fail("E-mail already registered");
		return userXml(newUser(email, password, text(b, "given"), text(b, "family")));
	}

	String reset(String email) throws Fail {
		if (email.isEmpty() || byEmail(email) == null) throw new Fail("Unknown e-mail");
		resets.add(email);
		return "<reset>" + tag("email", email) + "</reset>";
	}

	String facebook(Element b) throws Fail {
		String fbId = text(b, "facebookId"), email = text(b, "facebookEmail");
		if (fbId.isEmpty()) throw new Fail("Facebook id required");
		// A known Facebook id wins; otherwise a user with the same e-mail is linked, and only then
		// is a new one made.
		for (User u : users.values())
			if (u.facebookId.equals(fbId)) return userXml(u);
		User u = email.isEmpty() ? null : byEmail(email);
		if (u == null) {
			// The password is the first 8 characters of a random UUID string.
			u = newUser(email, UUID.randomUUID().toString().substring(0, 8), text(b, "given"), text(b, "family"));
			u.gender = text(b, "gender");
		}
		u.facebookId = fbId;
		return userXml(u);
	}

	String deviceRegister(User me, String device) {
		if (!me.devices.contains(device)) me.devices.add(device);
		return "<device>" + tag("deviceId", device) + "</device>";
	}

	String search(User me, String key, int page) {
		List<User> found = new ArrayList<>();
		// Matches users other than me and my friends on given name, family name or e-mail; an
		// empty key matches them all.
		for (User u : users.values())
			if (u != me && !me.friends.contains(u.id) && (u.given.toLowerCase().contains(key)
					|| u.family.toLowerCase().contains(key) || u.email.toLowerCase().contains(key))) found.add(u);
		StringBuilder sb = new StringBuilder();
		for (User u : slice(found, page))
			sb.append("<V3user id=\"").append(u.id).append("\">").append(tag("given", u.given))
					.append(tag("family", u.family)).append(tag("imageUrl", u.imageUrl)).append("</V3user>");
		return sb + more(found, page);
	}

	String friendAdd(User me, Element b) throws Fail {
		List<Element> us = children(b, "user");
		User f = null;
		try {
			// Only the first user child counts; a missing or non-numeric id ends in Unknown user.
			f = us.isEmpty() ? null : users.get(Long.parseLong(us.get(0).getAttribute("id").trim()));
		} catch (NumberFormatException ignored) {
		}
		if (f == null) throw new Fail("Unknown user");
		me.friends.add(f.id);
		f.friends.add(me.id);
		return "<friend id=\"" + f.id + "\"/>";
	}

	String groupAdd(User me, String name, String image, String type) throws Fail {
		if (name.isEmpty()) throw new Fail("Group name required");
		if (findGroup(name) != null) throw new Fail("Group name already used");
		Group g = new Group();
		// The new id is one above the highest group id, so ids 1 and 4 give 5.
		for (Group o : groups.values()) g.id = Math.max(g.id, o.id);
		g.id++;
		g.name = name;
		g.type = type;
		g.members.add(me.id);
		if (!image.isEmpty()) {
			// Invalid base64 throws IllegalArgumentException, which handle reports as Bad request
			// before the group is stored.
			images.put("group_" + g.id + ".png", Base64.getMimeDecoder().decode(image));
			g.imageUrl = url("group_" + g.id + ".png");
		}
		groups.put(name, g);
		return groupXml(g);
	}

	String groupJoin(User me, String name) throws Fail {
		Group g = findGroup(name);
		if (g == null) throw new Fail("Unknown group");
		g.members.add(me.id);
		return groupXml(g);
	}

	String lertsList(User me, int page) {
		List<Lert> mine = new ArrayList<>();
		for (Lert l : lerts)
			if (l.to == me.id) mine.add(l);
		// Highest id first, so page 0 holds the five newest lerts by id.
		mine.sort((a, b) -> Long.compare(b.id, a.id));
		StringBuilder sb = new StringBuilder();
		for (Lert l : slice(mine, page)) {
			// An unknown sender gives a blank User, so its fields come out empty and username is a
			// single space.
			User s = users.getOrDefault(l.from, new User());
			sb.append("<lert id=\"").append(l.id).append("\">").append(tag("username", s.given + " " + s.family))
					.append(tag("userTel", s.phone)).append(tag("userEmail", s.email)).append(tag("userImageUrl", s.imageUrl))
					.append(tag("sharedDatetime", l.sharedDatetime)).append(tag("note", l.note));
			if (!l.noteDetail.isEmpty()) sb.append(tag("noteDetail", l.noteDetail));
			sb.append(tag("lertImageUrl", l.image.isEmpty() ? "" : url(l.image))).append(tag("latitude", l.latitude))
					.append(tag("longitude", l.longitude)).append(tag("stationName", l.stationName))
					.append(tag("lastRepliedStatus", l.lastRepliedStatus)).append("<replies>");
			for (Reply r : l.replies)
				sb.append("<reply>").append(tag("username", r.username)).append(tag("status", r.status))
						.append(tag("datetime", r.datetime)).append("</reply>");
			sb.append("</replies></lert>");
		}
		return sb + more(mine, page);
	}

	String userXml(User u) {
		return "<user id=\"" + u.id + "\">" + tag("email", u.email) + tag("password", u.password) + "<name>"
				+ tag("given", u.given) + tag("family", u.family) + "</name>" + tag("gender", u.gender)
				+ tag("phone", u.phone) + tag("foreigner", u.foreigner) + tag("imageUrl", u.imageUrl) + "</user>";
	}

	String groupXml(Group g) {
		return "<V3group id=\"" + g.id + "\">" + tag("name", g.name) + tag("imageUrl", g.imageUrl) + tag("grouptype", g.type) + "</V3group>";
	}

	String url(String image) {
		return "http://localhost:" + port + "/images/" + image;
	}

	static <T> List<T> slice(List<T> all, int page) {
		// Both ends are capped at the list size: with 12 items, page 2 holds items 10 and 11, and
		// page 3 is empty.
		return all.subList(Math.min(all.size(), page * PAGE), Math.min(all.size(), (page + 1) * PAGE));
	}

	static String more(List<?> all, int page) {
		// True when items lie past this page: 12 items on page 1 gives 12 > 10, which is true; on
		// page 2 it gives 12 > 15, which is false.
		return tag("haveMoreItems", String.valueOf(all.size() > (page + 1) * PAGE));
	}

	static int page(String s) {
		try {
			// Negative numbers become 0, and blank or non-numeric text also gives 0.
			return Math.max(0, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static List<Long> ids(String s) {
		List<Long> out = new ArrayList<>();
		// Splits on runs of whitespace and commas, so "2, 3 5" gives 2, 3 and 5; empty pieces are
		// skipped and non-numeric ones throw.
		for (String p : s.trim().split("[\\s,]+"))
			if (!p.isEmpty()) out.add(Long.parseLong(p));
		return out;
	}

	static List<Element> children(Element e, String name) {
		List<Element> out = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element el && (name == null || el.getTagName().equals(name))) out.add(el);
		return out;
	}

	static String text(Element scope, String tag) {
		// A null scope, such as a request without common, reads as empty.
		if (scope == null) return "";
		NodeList nl = scope.getElementsByTagName(tag);
		// Takes the first match in document order at any depth, trimmed; an absent tag gives an
		// empty string.
		return nl.getLength() == 0 ? "" : nl.item(0).getTextContent().trim();
	}

	static String tag(String name, String value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
