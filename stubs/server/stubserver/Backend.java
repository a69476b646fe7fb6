// Stands in for the store chain's REST backend (XML over HTTP, <RestfulServer><RestfuAppKey>&format=xml&method=...):
// every method the app calls, answered from seed.xml and from state kept in memory, plus the reverse
// geocoder the app asks for a visitor's city and the plain web pages the app opens.
package stubserver;

import java.io.File;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Backend {
	static final String DECL = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	static final String HQ_NAME = "鑫禾总部";

	/** A failure, answered as error_response; a code above 100 makes the app show msg. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private final String base;
	private final Consumer<String> onVisitor;
	private final SecureRandom random = new SecureRandom();

	final Map<String, String> version = new HashMap<>();
	private final Map<String, String> launch = new HashMap<>();
	private final List<Map<String, String>> cities = new ArrayList<>(), stores = new ArrayList<>(),
			categories = new ArrayList<>(), activities = new ArrayList<>(), products = new ArrayList<>(),
			intervals = new ArrayList<>(), cards = new ArrayList<>();
	final List<Map<String, String>> gifts = new ArrayList<>();
	/** Members by user name (the mobile number). */
	final Map<String, Map<String, String>> members = new LinkedHashMap<>();
	/** Visitors by vid. */
	final Map<String, Map<String, String>> visitors = new LinkedHashMap<>();
	/** Who likes what: "A<activity id>" / "P<product id>" to user names. */
	private final Map<String, Set<String>> likes = new HashMap<>();
	final Map<String, String> msgStatus = new HashMap<>();
	final List<Map<String, String>> exchanges = new ArrayList<>(), feedbacks = new ArrayList<>();
	private int memberSeq = 1, cardSeq = 880000100, tradeSeq;

	/**
	 * @param base      this server's address ending in "/", used in the picture, media and page URLs it hands out
	 * @param onVisitor told the vid of each newly registered visitor (it opens the visitor's XMPP account)
	 */
	public Backend(String base, Consumer<String> onVisitor) {
		this.base = base;
		this.onVisitor = onVisitor;
		loadSeed();
	}

	// ------------------------------------------------------------------ seed

	private void loadSeed() {
		try (InputStream in = seedStream()) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			for (Element e : children(root)) {
				Map<String, String> m = attrs(e);
				switch (e.getTagName()) {
				case "version": version.putAll(m); break;
				case "launch": launch.putAll(m); break;
				case "city":
					cities.add(m);
					for (Element s : children(e)) {
						Map<String, String> st = attrs(s);
						st.put("city", m.get("name"));
						st.put("province", m.get("province"));
						stores.add(st);
					}
					break;
				case "category": categories.add(m); break;
				case "activity":
					activities.add(m);
					for (Element p : children(e)) {
						if (!p.getTagName().equals("product")) continue;
						Map<String, String> ap = attrs(p);
						ap.put("kind", "Activity");
						ap.put("activity", m.get("id"));
						ap.put("store", m.get("store"));
						ap.put("effective", m.get("start") + " 至 " + m.get("end"));
						products.add(ap);
					}
					break;
				case "product": products.add(m); break;
				case "interval": intervals.add(m); break;
				case "gift": gifts.add(m); break;
				case "card": cards.add(m); break;
				case "member":
					m.put("token", token());
					m.put("secret", token());
					members.put(m.get("mobile"), m);
					memberSeq = Math.max(memberSeq, Integer.parseInt(m.get("id")) + 1);
					break;
				default: break;
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read seed.xml", e);
		}
	}

	/** seed.xml from the class path, else from stubs/server/ under the working directory. */
	private static InputStream seedStream() throws Exception {
		InputStream in = Backend.class.getResourceAsStream("/seed.xml");
		if (in != null) return in;
		String path = System.getProperty("stubserver.seed", "stubs/server/seed.xml");
		return new java.io.FileInputStream(new File(path));
	}

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) list.add((Element) n);
		return list;
	}

	private static Map<String, String> attrs(Element e) {
		Map<String, String> m = new HashMap<>();
		NamedNodeMap a = e.getAttributes();
		for (int i = 0; i < a.getLength(); i++) m.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
		for (Element c : children(e))
			if (c.getTagName().equals("description")) m.put("description", c.getTextContent().trim());
		return m;
	}

	// ------------------------------------------------------------------ dispatch

	/** Answers one REST call; q holds the decoded query parameters. */
	public synchronized String handle(Map<String, String> q) {
		String method = q.getOrDefault("method", "");
		StringBuilder sb = new StringBuilder();
		try {
			switch (method) {
			case "app.version.get": appVersion(sb, q); break;
			case "app.newContent.get": newContent(sb, q); break;
			case "app.dictionary.productCategory.get": categories(sb); break;
			case "visitor.update": visitorUpdate(sb, q); break;
			case "visitor.Geo.update": visitorGeo(sb, q); break;
			case "visitor.Stores.get": visitorStores(sb, q); break;
			case "visitor.Stores.update": visitorStoresUpdate(sb, q); break;
			case "stores.get": storeList(sb, stores); break;
			case "activities.get": activityList(sb, q, false); break;
			case "MO.activities.get": activityList(sb, q, true); break;
			case "activity.get":
			case "MO.activity.get": activityDetail(sb, q); break;
			case "activity.products.get":
			case "MO.activity.products.get": activityProducts(sb, q); break;
			case "activity.IsMyLike.get":
			case "MO.activity.IsMyLike.get": isLike(sb, "A", activity(need(q, "activityID")), q.get("Username")); break;
			case "Product.IsMyLike.get": isLike(sb, "P", product(need(q, "productID")), q.get("Username")); break;
			case "activity.likeMark.add":
			case "MO.activity.likeMark.add": likeMark(sb, q, "A", "contentID", true); break;
			case "activity.likeMark.delete":
			case "MO.activity.likeMark.delete": likeMark(sb, q, "A", "contentID", false); break;
			case "product.likeMark.add": likeMark(sb, q, "P", "productID", true); break;
			case "product.likeMark.delete": likeMark(sb, q, "P", "productID", false); break;
			case "MO.get": moCount(sb); break;
			case "MO.products.get": productList(sb, q, "MO"); break;
			case "DM.products.get": productList(sb, q, "DM"); break;
			case "SP.products.get": productList(sb, q, "SP"); break;
			case "product.get": productDetail(sb, q); break;
			case "member.add": memberAdd(sb, q); break;
			case "member.login": memberLogin(sb, q); break;
			case "member.info.get": memberInfo(sb, auth(q, "Username", "Access_Token")); break;
			case "member.info.update": memberUpdate(sb, q); break;
			case "memberCard.Binding.get": cardBind(sb, q); break;
			case "memberCard.Apply.add": cardApply(sb, q); break;
			case "Gifts.Points.Interval.get": pointIntervals(sb); break;
			case "Gifts.get": giftList(sb, q); break;
			case "Gift.Exchange.add": giftExchange(sb, q); break;
			case "MyMsg.status.update": msgStatusUpdate(sb, q); break;
			default: throw new Fail(404, "未知的接口：" + method);
			}
		} catch (Fail f) {
			return DECL + "<error_response><code>" + f.code + "</code><msg>" + esc(f.getMessage()) + "</msg></error_response>";
		}
		String root = method.replace('.', '_') + "_Response";
		return DECL + "<" + root + ">" + sb + "</" + root + ">";
	}

	// ------------------------------------------------------------------ app

	private void appVersion(StringBuilder sb, Map<String, String> q) {
		boolean newer = compareVersions(version.get("number"), q.getOrDefault("CurrentVersion", "")) > 0;
		boolean must = newer && "true".equalsIgnoreCase(version.get("mustUpdate"));
		el(sb, "Number", version.get("number"));
		el(sb, "OS", version.get("os"));
		el(sb, "ReleaseDate", version.get("releaseDate"));
		el(sb, "Note", version.get("note"));
		el(sb, "VersionNeedUpgrade", newer);
		el(sb, "MustUpdate", must);
		el(sb, "URL", base + "files/MemberApp-" + version.get("number") + ".apk");
		el(sb, "HasNewVersion", newer);
	}

	/** Compares dotted version numbers part by part; a part that is not a number counts as 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(num(i < x.length ? x[i] : "0", 0), num(i < y.length ? y[i] : "0", 0));
			if (d != 0) return d;
		}
		return 0;
	}

	synchronized void setLatestVersion(String number, boolean mustUpdate) {
		version.put("number", number);
		version.put("mustUpdate", String.valueOf(mustUpdate));
	}

	private void newContent(StringBuilder sb, Map<String, String> q) {
		long since = numL(q.get("LastUpdateTime"));
		int act = 0, dm = 0, sp = 0, mo = 0;
		for (Map<String, String> a : activities)
			if (numL(a.get("pub")) > since) {
				if (isMo(a)) mo++; else act++;
			}
		for (Map<String, String> p : products)
			if (numL(p.get("pub")) > since) {
				if ("DM".equals(p.get("kind"))) dm++;
				else if ("SP".equals(p.get("kind"))) sp++;
				else if ("MO".equals(p.get("kind"))) mo++;
			}
		el(sb, "NewActCount", act);
		el(sb, "NewDmCount", dm);
		el(sb, "NewSpCount", sp);
		el(sb, "NewMoCount", mo);
		el(sb, "LastUpdateTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		el(sb, "AppLaunchScreenUrl", img(launch.get("name"), launch.get("size")));
	}

	private void categories(StringBuilder sb) {
		sb.append("<Categories>");
		for (Map<String, String> c : categories) {
			sb.append("<Category>");
			el(sb, "ID", c.get("id"));
			el(sb, "Name", c.get("name"));
			sb.append("</Category>");
		}
		sb.append("</Categories>");
	}

	// ------------------------------------------------------------------ visitors and stores

	private void visitorUpdate(StringBuilder sb, Map<String, String> q) {
		String vid = need(q, "vid");
		Map<String, String> v = visitor(vid);
		onVisitor.accept(vid);
		String os = q.containsKey("OS") ? q.get("OS") : q.get("os");
		if (os != null) v.put("os", os);
		String code = q.get("RecommendCode");
		if (code != null && !code.isEmpty()) v.put("recommendCode", code);
		v.put("apnsToken", q.getOrDefault("APNS_Token", ""));
		el(sb, "vid", vid);
		el(sb, "APNS_Token", v.get("apnsToken"));
		el(sb, "RecommendCode", v.get("recommendCode"));
	}

	/** The visitor record of vid, made on first sight (visitor.update also opens the XMPP account). */
	private Map<String, String> visitor(String vid) {
		return visitors.computeIfAbsent(vid, k -> {
			Map<String, String> v = new HashMap<>();
			v.put("vid", k);
			v.put("stores", "");
			v.put("recommendCode", "");
			return v;
		});
	}

	private void visitorGeo(StringBuilder sb, Map<String, String> q) {
		Map<String, String> v = visitor(need(q, "vid"));
		for (String k : new String[] { "Country", "Province", "City", "District", "Address", "PosCode", "longitude", "latitude" })
			v.put(k, q.getOrDefault(k, ""));
		el(sb, "Result", "OK");
	}

	private void visitorStores(StringBuilder sb, Map<String, String> q) {
		String user = q.getOrDefault("Username", "");
		Map<String, String> m = members.get(user);
		String ids = m != null && !m.getOrDefault("stores", "").isEmpty() ? m.get("stores")
				: visitors.containsKey(q.get("vid")) ? visitors.get(q.get("vid")).get("stores") : "";
		List<Map<String, String>> list = new ArrayList<>();
		for (String id : ids.split(","))
			if (!id.isEmpty()) list.add(store(id));
		storeList(sb, list);
	}

	private void visitorStoresUpdate(StringBuilder sb, Map<String, String> q) {
		Map<String, String> v = visitor(need(q, "vid"));
		String ids = storeIds(need(q, "Stores"));
		String user = q.getOrDefault("Username", "");
		if (!user.isEmpty()) auth(q, "Username", "Access_token").put("stores", ids);
		v.put("stores", ids);
		el(sb, "Result", "OK");
	}

	/** Checks a comma list of store ids and gives it back in the app's form "12,34,". */
	private String storeIds(String list) {
		StringBuilder ids = new StringBuilder();
		for (String id : list.split(","))
			if (!id.trim().isEmpty()) ids.append(store(id.trim()).get("id")).append(',');
		return ids.toString();
	}

	private Map<String, String> store(String id) {
		for (Map<String, String> s : stores)
			if (s.get("id").equals(id)) return s;
		throw new Fail(404, "门店不存在：" + id);
	}

	private String org(String storeId) {
		return "HQ".equals(storeId) ? HQ_NAME : store(storeId).get("name");
	}

	private void storeList(StringBuilder sb, List<Map<String, String>> list) {
		el(sb, "Count", list.size());
		sb.append("<Stores>");
		for (Map<String, String> s : list) {
			sb.append("<Store>");
			el(sb, "ID", s.get("id"));
			el(sb, "Name", s.get("name"));
			el(sb, "Status", s.get("status"));
			el(sb, "Province", s.get("province"));
			el(sb, "City", s.get("city"));
			el(sb, "District", s.get("district"));
			el(sb, "Address", s.get("address"));
			el(sb, "Tel", s.get("tel"));
			el(sb, "PosCode", s.get("posCode"));
			el(sb, "longitude", s.get("lng"));
			el(sb, "latitude", s.get("lat"));
			sb.append("</Store>");
		}
		sb.append("</Stores>");
	}

	// ------------------------------------------------------------------ activities

	private static boolean isMo(Map<String, String> a) {
		return "Y".equals(a.get("memberOnly"));
	}

	private Map<String, String> activity(String id) {
		for (Map<String, String> a : activities)
			if (a.get("id").equals(id)) return a;
		throw new Fail(404, "活动不存在");
	}

	private void activityList(StringBuilder sb, Map<String, String> q, boolean mo) {
		signedIn(q);
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> a : activities)
			if (isMo(a) == mo && matches(a, q)) list.add(a);
		el(sb, "Count", list.size());
		sb.append("<Activities>");
		for (Map<String, String> a : page(list, q)) {
			sb.append("<Activity>");
			el(sb, "ID", a.get("id"));
			el(sb, "Type", mo ? "MO" : "Activity");
			el(sb, "Title", a.get("title"));
			el(sb, "Org", org(a.get("store")));
			el(sb, "StartTime", a.get("start"));
			el(sb, "EndTime", a.get("end"));
			el(sb, "EffectiveTime", a.get("start") + " 至 " + a.get("end"));
			el(sb, "Status", a.get("status"));
			el(sb, "Description", a.getOrDefault("description", ""));
			pics(sb, "Pics", "size", "a", a);
			sb.append("</Activity>");
		}
		sb.append("</Activities>");
	}

	private List<Map<String, String>> productsOf(String activityId) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> p : products)
			if (activityId.equals(p.get("activity"))) list.add(p);
		return list;
	}

	private void activityDetail(StringBuilder sb, Map<String, String> q) {
		signedIn(q);
		Map<String, String> a = activity(need(q, "activityID"));
		int count = productsOf(a.get("id")).size();
		el(sb, "ID", a.get("id"));
		el(sb, "Count", count);
		el(sb, "Type", isMo(a) ? "MO" : "Activity");
		el(sb, "Status", a.get("status"));
		el(sb, "Title", a.get("title"));
		el(sb, "Org", org(a.get("store")));
		el(sb, "StartTime", a.get("start"));
		el(sb, "EndTime", a.get("end"));
		el(sb, "Description", a.getOrDefault("description", ""));
		el(sb, "CountOfProduct", count);
		el(sb, "CountOfLike", likeCount("A", a));
		el(sb, "IsLike", liked("A", a, q.get("Username")));
		el(sb, "url", base + "pages/activity?id=" + a.get("id"));
		pics(sb, "Pics", "size", "a", a);
		media(sb, "a", a);
	}

	private void activityProducts(StringBuilder sb, Map<String, String> q) {
		signedIn(q);
		Map<String, String> a = activity(need(q, "ContentID"));
		List<Map<String, String>> list = productsOf(a.get("id"));
		el(sb, "Count", list.size());
		sb.append("<Products>");
		for (Map<String, String> p : page(list, q)) {
			sb.append("<Product>");
			el(sb, "ID", p.get("id"));
			el(sb, "name", p.get("name"));
			el(sb, "originalPrice", p.get("originalPrice"));
			el(sb, "currPrice", p.get("currPrice"));
			el(sb, "CountOfLike", likeCount("P", p));
			el(sb, "IsLike", liked("P", p, q.get("Username")));
			el(sb, "Enabled", p.get("enabled"));
			pics(sb, "Pics", "size", "p", p);
			sb.append("</Product>");
		}
		sb.append("</Products>");
	}

	private void moCount(StringBuilder sb) {
		int prod = 0, act = 0;
		for (Map<String, String> p : products)
			if ("MO".equals(p.get("kind"))) prod++;
		for (Map<String, String> a : activities)
			if (isMo(a)) act++;
		el(sb, "CountOfProduct", prod);
		el(sb, "CountOfAct", act);
	}

	// ------------------------------------------------------------------ likes

	private int likeCount(String kind, Map<String, String> item) {
		return num(item.get("likes"), 0) + likes.getOrDefault(kind + item.get("id"), Set.of()).size();
	}

	private String liked(String kind, Map<String, String> item, String user) {
		return user != null && likes.getOrDefault(kind + item.get("id"), Set.of()).contains(user) ? "Y" : "N";
	}

	private void isLike(StringBuilder sb, String kind, Map<String, String> item, String user) {
		el(sb, "CountOfLike", likeCount(kind, item));
		el(sb, "IsLike", liked(kind, item, user));
	}

	private void likeMark(StringBuilder sb, Map<String, String> q, String kind, String idParam, boolean add) {
		Map<String, String> m = auth(q, "Username", "Access_Token");
		Map<String, String> item = "A".equals(kind) ? activity(need(q, idParam)) : product(need(q, idParam));
		Set<String> who = likes.computeIfAbsent(kind + item.get("id"), k -> new LinkedHashSet<>());
		if (add) who.add(m.get("mobile"));
		else who.remove(m.get("mobile"));
		if ("A".equals(kind)) el(sb, "ActivityID", item.get("id"));
		el(sb, "CountOfLike", likeCount(kind, item));
	}

	// ------------------------------------------------------------------ products

	private Map<String, String> product(String id) {
		for (Map<String, String> p : products)
			if (p.get("id").equals(id)) return p;
		throw new Fail(404, "商品不存在");
	}

	private void productList(StringBuilder sb, Map<String, String> q, String kind) {
		String storeId = q.getOrDefault("StoreID", "");
		if (!storeId.isEmpty() && !"0".equals(storeId) && !"1".equals(storeId) && !"HQ".equals(storeId)) store(storeId);
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> p : products)
			if (kind.equals(p.get("kind")) && matches(p, q)) list.add(p);
		String user = q.get("Username");
		el(sb, "Count", list.size());
		sb.append("<Products>");
		for (Map<String, String> p : page(list, q)) {
			sb.append("<Product>");
			el(sb, "ID", p.get("id"));
			if ("MO".equals(kind)) {
				el(sb, "Name", p.get("name"));
				el(sb, "currPrice", p.get("currPrice"));
				el(sb, "originalPrice", p.get("originalPrice"));
				el(sb, "CountOfLike", likeCount("P", p));
				el(sb, "isLike", liked("P", p, user));
				pics(sb, "PicList", "Size", "p", p);
			} else {
				el(sb, "name", p.get("name"));
				el(sb, "Org", org(p.get("store")));
				el(sb, "type", p.getOrDefault("type", ""));
				el(sb, "originalPrice", p.get("originalPrice"));
				el(sb, "currPrice", p.get("currPrice"));
				el(sb, "CountOfLike", likeCount("P", p));
				el(sb, "IsLike", liked("P", p, user));
				pics(sb, "Pics", "size", "p", p);
			}
			sb.append("</Product>");
		}
		sb.append("</Products>");
	}

	private void productDetail(StringBuilder sb, Map<String, String> q) {
		Map<String, String> p = product(need(q, "productID"));
		if (q.containsKey("View") && !q.get("View").equals(p.get("kind"))) throw new Fail(404, "商品不存在");
		signedIn(q);
		sb.append("<Product>");
		el(sb, "ID", p.get("id"));
		el(sb, "Name", p.get("name"));
		el(sb, "url", base + "pages/product?id=" + p.get("id"));
		el(sb, "Org", org(p.get("store")));
		el(sb, "originalPrice", p.get("originalPrice"));
		el(sb, "currPrice", p.get("currPrice"));
		el(sb, "EffectiveTime", p.getOrDefault("effective", ""));
		el(sb, "Description", p.getOrDefault("description", ""));
		el(sb, "CountOfLike", likeCount("P", p));
		el(sb, "IsLike", liked("P", p, q.get("Username")));
		pics(sb, "PicList", "size", "p", p);
		media(sb, "p", p);
		sb.append("</Product>");
	}

	// ------------------------------------------------------------------ lists: filters, pages, pictures

	/** The drawer filters: StoreID ("" / "0" all, "HQ" / "1" head office), CategoryID, Status, Type. */
	private static boolean matches(Map<String, String> item, Map<String, String> q) {
		String store = q.getOrDefault("StoreID", "");
		if (!store.isEmpty() && !"0".equals(store)) {
			String want = "1".equals(store) ? "HQ" : store;
			if (!want.equals(item.get("store"))) return false;
		}
		String[][] plain = { { "CategoryID", "category" }, { "Status", "status" }, { "Type", "type" } };
		for (String[] f : plain) {
			String v = q.getOrDefault(f[0], "");
			if (!v.isEmpty() && !v.equalsIgnoreCase(item.getOrDefault(f[1], ""))) return false;
		}
		return true;
	}

	/** Page PageIndex (0-based) of PageSize items; without PageSize the whole list. */
	private static <T> List<T> page(List<T> list, Map<String, String> q) {
		int size = num(q.get("PageSize"), list.size());
		int from = num(q.get("PageIndex"), 0) * size;
		if (size <= 0 || from >= list.size() || from < 0) return new ArrayList<>();
		return list.subList(from, Math.min(list.size(), from + size));
	}

	private String img(String name, String size) {
		return base + "img/" + name + "_" + size + ".png";
	}

	private void pics(StringBuilder sb, String container, String sizeTag, String prefix, Map<String, String> item) {
		sb.append('<').append(container).append('>');
		int n = num(item.get("pics"), 0);
		for (int i = 1; i <= n; i++) {
			sb.append("<Pic>");
			el(sb, "url", img(prefix + item.get("id") + "-" + i, item.get("size")));
			el(sb, sizeTag, item.get("size"));
			sb.append("</Pic>");
		}
		sb.append("</").append(container).append('>');
	}

	/** Audio and Video blocks for items whose seed names them; the files are made by the server (2 s / 5 s). */
	private void media(StringBuilder sb, String prefix, Map<String, String> item) {
		if (item.containsKey("audio")) {
			sb.append("<Audio>");
			el(sb, "Name", item.get("audio"));
			el(sb, "Time", "00:02");
			el(sb, "url", base + "media/" + prefix + item.get("id") + ".wav");
			sb.append("</Audio>");
		}
		if (item.containsKey("video")) {
			sb.append("<Video>");
			el(sb, "Name", item.get("video"));
			el(sb, "Time", "00:05");
			el(sb, "url", base + "media/" + prefix + item.get("id") + ".mp4");
			sb.append("</Video>");
		}
	}

	// ------------------------------------------------------------------ members and cards

	private String token() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 16; i++) s.append(Integer.toHexString(random.nextInt(16)));
		return s.toString();
	}

	/** The member named by q[userParam]; with tokenParam, that token must be the member's. */
	private Map<String, String> auth(Map<String, String> q, String userParam, String tokenParam) {
		Map<String, String> m = members.get(q.getOrDefault(userParam, ""));
		if (m == null) throw new Fail(401, "请先登录");
		if (tokenParam != null && !m.get("token").equals(q.get(tokenParam))) throw new Fail(401, "登录已失效，请重新登录");
		return m;
	}

	/** Activity and product pages answer a named member only with that member's token. */
	private void signedIn(Map<String, String> q) {
		if (!q.getOrDefault("Username", "").isEmpty()) auth(q, "Username", "Access_Token");
	}

	private Map<String, String> card(String number) {
		for (Map<String, String> c : cards)
			if (c.get("number").equals(number)) return c;
		return null;
	}

	String points(Map<String, String> m) {
		Map<String, String> c = card(m.getOrDefault("card", ""));
		return c == null ? "0" : c.get("points");
	}

	private void memberAdd(StringBuilder sb, Map<String, String> q) {
		String user = need(q, "Username"), password = need(q, "password");
		if (members.containsKey(user)) throw new Fail(1001, "该手机号已注册，请直接登录");
		Map<String, String> m = new HashMap<>();
		m.put("id", String.valueOf(memberSeq++));
		m.put("mobile", user);
		m.put("password", password);
		m.put("idNumber", q.getOrDefault("IDNumber", ""));
		m.put("regWay", q.getOrDefault("Regway", "0"));
		m.put("openId", q.getOrDefault("OpenID", ""));
		m.put("stores", storeIds(q.getOrDefault("StoreIDs", "")));
		m.put("vid", q.getOrDefault("vid", ""));
		m.put("token", token());
		m.put("secret", token());
		members.put(user, m);
		memberReply(sb, m);
	}

	private void memberLogin(StringBuilder sb, Map<String, String> q) {
		Map<String, String> m = members.get(q.getOrDefault("Username", ""));
		if (m == null || !m.get("password").equals(q.get("password"))) throw new Fail(1002, "用户名或密码错误");
		if (q.containsKey("vid")) m.put("vid", q.get("vid"));
		memberReply(sb, m);
	}

	/** The member.add / member.login reply, read by MemberHandler. */
	private void memberReply(StringBuilder sb, Map<String, String> m) {
		el(sb, "ID", m.get("id"));
		el(sb, "UserName", m.get("mobile"));
		el(sb, "access_token", m.get("token"));
		el(sb, "client_secret", m.get("secret"));
		el(sb, "vid", m.getOrDefault("vid", ""));
		el(sb, "Mobile", m.get("mobile"));
		el(sb, "IDNumber", m.getOrDefault("idNumber", ""));
		el(sb, "NickName", m.getOrDefault("nickName", ""));
		el(sb, "Sex", m.getOrDefault("sex", ""));
		el(sb, "DOB", m.getOrDefault("dob", ""));
		el(sb, "Address", m.getOrDefault("address", ""));
		el(sb, "AvailablePoint", points(m));
		el(sb, "CardNumber", m.getOrDefault("card", ""));
	}

	/** The member.info.get / card replies, read by GetMemberInfoHandler and its two twins. */
	private void memberInfo(StringBuilder sb, Map<String, String> m) {
		el(sb, "id", m.get("id"));
		el(sb, "Username", m.get("mobile"));
		el(sb, "IDNumber", m.getOrDefault("idNumber", ""));
		el(sb, "Sex", m.getOrDefault("sex", ""));
		el(sb, "Age", age(m.getOrDefault("dob", "")));
		el(sb, "DOB", m.getOrDefault("dob", ""));
		el(sb, "Address", m.getOrDefault("address", ""));
		el(sb, "NickName", m.getOrDefault("nickName", ""));
		el(sb, "Mobile", m.get("mobile"));
		el(sb, "CardNumber", m.getOrDefault("card", ""));
		el(sb, "AvailablePoint", points(m));
	}

	private static String age(String dob) {
		try {
			Calendar birth = Calendar.getInstance(), now = Calendar.getInstance();
			birth.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(dob));
			int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) years--;
			return String.valueOf(years);
		} catch (Exception e) {
			return "";
		}
	}

	private void memberUpdate(StringBuilder sb, Map<String, String> q) {
		Map<String, String> m = auth(q, "Username", "Access_Token");
		String[][] fields = { { "NickName", "nickName" }, { "DOB", "dob" }, { "Sex", "sex" }, { "Address", "address" } };
		for (String[] f : fields)
			if (q.containsKey(f[0])) m.put(f[1], q.get(f[0]));
		el(sb, "Result", "OK");
	}

	private void cardBind(StringBuilder sb, Map<String, String> q) {
		Map<String, String> m = auth(q, "Username", "Access_Token");
		String mobile = need(q, "Mobile"), idNumber = need(q, "IDNumber");
		Map<String, String> c = null;
		for (Map<String, String> x : cards)
			if (x.get("mobile").equals(mobile) && x.get("idNumber").equalsIgnoreCase(idNumber)) c = x;
		if (c == null) throw new Fail(1005, "未找到与该手机号和身份证号对应的会员卡");
		for (Map<String, String> other : members.values())
			if (other != m && c.get("number").equals(other.get("card"))) throw new Fail(1006, "该会员卡已被其他账号绑定");
		m.put("card", c.get("number"));
		m.put("idNumber", c.get("idNumber"));
		for (String k : new String[] { "sex", "dob", "address" })
			if (m.getOrDefault(k, "").isEmpty()) m.put(k, c.get(k));
		if (m.getOrDefault("nickName", "").isEmpty()) m.put("nickName", c.get("name"));
		memberInfo(sb, m);
	}

	private void cardApply(StringBuilder sb, Map<String, String> q) {
		Map<String, String> m = auth(q, "Username", "Access_Token");
		if (card(m.getOrDefault("card", "")) != null) throw new Fail(1007, "您已拥有会员卡：" + m.get("card"));
		Map<String, String> c = new HashMap<>();
		c.put("number", String.valueOf(cardSeq++));
		c.put("mobile", q.getOrDefault("Mobile", m.get("mobile")));
		c.put("idNumber", need(q, "IDNumber"));
		c.put("points", "0");
		for (String k : new String[] { "sex", "dob", "address" }) c.put(k, m.getOrDefault(k, ""));
		c.put("name", m.getOrDefault("nickName", ""));
		cards.add(c);
		m.put("card", c.get("number"));
		m.put("idNumber", c.get("idNumber"));
		memberInfo(sb, m);
	}

	// ------------------------------------------------------------------ gifts

	private void pointIntervals(StringBuilder sb) {
		sb.append("<Intervals>");
		for (Map<String, String> i : intervals) {
			sb.append("<Interval>");
			el(sb, "Id", i.get("id"));
			el(sb, "IntervalValues", i.get("label"));
			el(sb, "MinValue", i.get("min"));
			el(sb, "MaxValue", i.get("max"));
			sb.append("</Interval>");
		}
		sb.append("</Intervals>");
	}

	private String categoryName(String id) {
		for (Map<String, String> c : categories)
			if (c.get("id").equals(id)) return c.get("name");
		return "";
	}

	private void giftList(StringBuilder sb, Map<String, String> q) {
		int min = num(q.get("Min"), 0), max = num(q.get("Max"), -1);
		String words = q.getOrDefault("KeyWords", "").trim(), store = q.getOrDefault("StoreId", "0");
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> g : gifts) {
			int point = num(g.get("point"), 0);
			if (point < min || (max >= 0 && point > max)) continue;
			if (!store.isEmpty() && !"0".equals(store) && !store.equals(g.get("store"))) continue;
			if (!words.isEmpty() && !g.get("name").contains(words) && !g.get("description").contains(words)) continue;
			list.add(g);
		}
		el(sb, "Count", list.size());
		sb.append("<Gifts>");
		for (Map<String, String> g : page(list, q)) {
			sb.append("<Gift>");
			el(sb, "GiftId", g.get("id"));
			el(sb, "Name", g.get("name"));
			el(sb, "Description", g.get("description"));
			el(sb, "Point", g.get("point"));
			el(sb, "Pic", img("g" + g.get("id"), g.get("size")));
			el(sb, "CategoryID", g.get("category"));
			el(sb, "CategoryName", categoryName(g.get("category")));
			el(sb, "StoreId", g.get("store"));
			el(sb, "StoreName", "1".equals(g.get("store")) ? HQ_NAME : store(g.get("store")).get("name"));
			el(sb, "Mark", g.get("mark"));
			el(sb, "MarketValue", g.get("marketValue"));
			el(sb, "Units", g.get("units"));
			el(sb, "AvailableCount", g.get("stock"));
			el(sb, "ValidBeginTime", g.get("begin"));
			el(sb, "ValidEndTime", g.get("end"));
			sb.append("</Gift>");
		}
		sb.append("</Gifts>");
	}

	private void giftExchange(StringBuilder sb, Map<String, String> q) {
		Map<String, String> m = auth(q, "UserName", null);
		Map<String, String> g = null;
		for (Map<String, String> x : gifts)
			if (x.get("id").equals(q.get("GiftId"))) g = x;
		if (g == null) throw new Fail(404, "礼品不存在");
		int count = num(q.get("Count"), 0);
		if (count < 1) throw new Fail(400, "兑换数量不正确");
		Map<String, String> c = card(m.getOrDefault("card", ""));
		if (c == null) throw new Fail(1008, "请先绑定或申领会员卡");
		int cost = count * num(g.get("point"), 0), have = num(c.get("points"), 0);
		int stock = num(g.get("stock"), 0);
		// StoreId "1" on a gift means it is picked up at a store the member chooses: that store comes with the call
		Map<String, String> s = store("1".equals(g.get("store")) ? q.getOrDefault("StoreId", "") : g.get("store"));
		if (count > stock) throw new Fail(1004, "库存不足，仅剩" + stock + g.get("units"));
		if (cost > have) throw new Fail(1003, "积分不足，当前可用积分" + have);
		c.put("points", String.valueOf(have - cost));
		g.put("stock", String.valueOf(stock - count));
		String trade = "T" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++tradeSeq);
		Map<String, String> x = new HashMap<>();
		x.put("trade", trade);
		x.put("user", m.get("mobile"));
		x.put("gift", g.get("name"));
		x.put("count", String.valueOf(count));
		x.put("points", String.valueOf(cost));
		x.put("store", s.get("id"));
		exchanges.add(x);
		el(sb, "TransactionId", trade);
		el(sb, "Msg", "兑换成功，共扣除" + cost + "积分，请凭交易号到" + s.get("name") + "领取。");
	}

	// ------------------------------------------------------------------ messages

	private void msgStatusUpdate(StringBuilder sb, Map<String, String> q) {
		String status = need(q, "MsgStatus");
		for (String id : need(q, "MsgIDs").split(","))
			if (!id.trim().isEmpty()) msgStatus.put(id.trim(), status);
		el(sb, "Result", "OK");
	}

	// ------------------------------------------------------------------ reverse geocoder

	/** The geocoder's reply for "lat,lng": the nearest seed city, and in it the district of the nearest store. */
	public synchronized String geocode(String location) {
		// Unlike a real reverse geocoder, which looks the point up in map data, this one only
		// chooses among seed entries: the seed city nearest the point, then the nearest store in
		// that city for the district. A point far from every seed city therefore still gets the
		// nearest seed city and never an unknown or empty result.
		String[] ll = location == null ? new String[0] : location.split(",");
		double lat, lng;
		try {
			lat = Double.parseDouble(ll[0].trim());
			lng = Double.parseDouble(ll[1].trim());
		} catch (Exception e) {
			return DECL + "<GeocoderSearchResponse><status>INVALID_PARAMETERS</status></GeocoderSearchResponse>";
		}
		Map<String, String> city = null, store = null;
		for (Map<String, String> c : cities)
			if (city == null || dist(c, lat, lng) < dist(city, lat, lng)) city = c;
		for (Map<String, String> s : stores)
			if (s.get("city").equals(city.get("name")) && (store == null || dist(s, lat, lng) < dist(store, lat, lng))) store = s;
		String district = store == null ? "" : store.get("district");
		String province = city.get("province");
		String address = (province.equals(city.get("name")) ? "" : province) + city.get("name") + district;
		StringBuilder sb = new StringBuilder(DECL).append("<GeocoderSearchResponse>");
		el(sb, "status", "OK");
		sb.append("<result><location>");
		el(sb, "lat", ll[0].trim());
		el(sb, "lng", ll[1].trim());
		sb.append("</location>");
		el(sb, "formatted_address", address);
		// business, street and streetNumber are always sent empty here, and formatted_address
		// stops at the district, whereas a real geocoder can fill these in from its street data.
		el(sb, "business", "");
		sb.append("<addressComponent>");
		el(sb, "streetNumber", "");
		el(sb, "street", "");
		el(sb, "district", district);
		el(sb, "city", city.get("name"));
		el(sb, "province", province);
		sb.append("</addressComponent>");
		el(sb, "cityCode", city.get("code"));
		sb.append("</result></GeocoderSearchResponse>");
		return sb.toString();
	}

	private static double dist(Map<String, String> p, double lat, double lng) {
		double dLat = Double.parseDouble(p.get("lat")) - lat;
		double dLng = (Double.parseDouble(p.get("lng")) - lng) * Math.cos(Math.toRadians(lat));
		return dLat * dLat + dLng * dLng;
	}

	// ------------------------------------------------------------------ web pages

	/** The plain HTML pages under /pages/ and /share/; null for an unknown page. */
	public synchronized String page(String path, Map<String, String> q) {
		String title, body;
		Map<String, String> m = members.get(q.getOrDefault("Username", ""));
		switch (path) {
		case "/":
			title = "鑫禾会员";
			body = "<p>鑫禾会员服务</p>";
			break;
		case "/pages/license":
			title = "会员注册协议";
			body = "<p>欢迎注册鑫禾会员。注册即表示您同意本协议：会员积分仅限本人使用，不可转让；积分兑换以门店实际库存为准。</p>";
			break;
		case "/pages/card":
			title = "会员卡详情";
			if (m == null || !m.get("token").equals(q.get("Access_Token"))) body = "<p>请先登录。</p>";
			else if (card(m.getOrDefault("card", "")) == null) body = "<p>您还没有会员卡。</p>";
			else body = "<p>卡号：" + esc(m.get("card")) + "</p><p>可用积分：" + points(m) + "</p>";
			break;
		case "/pages/pwd":
			title = "密码重置";
			if (m == null || !m.get("token").equals(q.get("Access_Token"))) body = "<p>请先登录。</p>";
			else if (q.getOrDefault("Password", "").length() >= 6) {
				m.put("password", q.get("Password"));
				body = "<p>密码已修改。</p>";
			} else body = "<form method=\"get\" action=\"pwd\"><input type=\"hidden\" name=\"Username\" value=\"" + esc(m.get("mobile"))
					+ "\"/><input type=\"hidden\" name=\"Access_Token\" value=\"" + esc(m.get("token"))
					+ "\"/><p>新密码：<input type=\"password\" name=\"Password\"/></p><p><input type=\"submit\" value=\"确定\"/></p></form>";
			break;
		case "/pages/feedback":
			title = "意见反馈";
			if (!q.getOrDefault("Content", "").isEmpty()) {
				Map<String, String> f = new HashMap<>();
				f.put("vid", q.getOrDefault("vid", ""));
				f.put("user", q.getOrDefault("Username", ""));
				f.put("content", q.get("Content"));
				feedbacks.add(f);
				body = "<p>感谢您的反馈！</p>";
			} else body = "<form method=\"get\" action=\"feedback\"><input type=\"hidden\" name=\"Username\" value=\""
					+ esc(q.getOrDefault("Username", "")) + "\"/><input type=\"hidden\" name=\"vid\" value=\"" + esc(q.getOrDefault("vid", ""))
					+ "\"/><p><textarea name=\"Content\"></textarea></p><p><input type=\"submit\" value=\"提交\"/></p></form>";
			break;
		case "/pages/exchange":
			title = "兑换记录";
			if (m == null || !m.get("token").equals(q.get("accessToken"))) {
				body = "<p>请先登录。</p>";
				break;
			}
			StringBuilder rows = new StringBuilder();
			for (Map<String, String> x : exchanges)
				if (x.get("user").equals(m.get("mobile")))
					rows.append("<tr><td>").append(x.get("trade")).append("</td><td>").append(esc(x.get("gift"))).append(" ×").append(x.get("count"))
							.append("</td><td>").append(x.get("points")).append("</td></tr>");
			body = rows.length() == 0 ? "<p>暂无兑换记录。</p>" : "<table><tr><th>交易号</th><th>礼品</th><th>积分</th></tr>" + rows + "</table>";
			break;
		case "/pages/activity":
		case "/share/active": {
			Map<String, String> a = find(activities, q.get("id"));
			if (a == null) return null;
			title = a.get("title");
			body = "<p>" + esc(org(a.get("store"))) + "　" + esc(a.get("start")) + " 至 " + esc(a.get("end")) + "</p><p>"
					+ esc(a.getOrDefault("description", "")) + "</p>" + (num(a.get("pics"), 0) > 0 ? "<img src=\"" + img("a" + a.get("id") + "-1", a.get("size")) + "\"/>" : "");
			break;
		}
		case "/pages/product":
		case "/share/product": {
			Map<String, String> p = find(products, q.get("id"));
			if (p == null) return null;
			title = p.get("name");
			body = "<p>" + esc(org(p.get("store"))) + "　￥" + esc(p.get("currPrice")) + "（原价￥" + esc(p.get("originalPrice")) + "）</p><p>"
					+ esc(p.getOrDefault("description", "")) + "</p>" + (num(p.get("pics"), 0) > 0 ? "<img src=\"" + img("p" + p.get("id") + "-1", p.get("size")) + "\"/>" : "");
			break;
		}
		default:
			return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>"
				+ body + "</body></html>";
	}

	private static Map<String, String> find(List<Map<String, String>> list, String id) {
		for (Map<String, String> x : list)
			if (x.get("id").equals(id)) return x;
		return null;
	}

	// ------------------------------------------------------------------ small helpers

	private static String need(Map<String, String> q, String name) {
		String v = q.get(name);
		if (v == null || v.isEmpty()) throw new Fail(400, "缺少参数：" + name);
		return v;
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private static long numL(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** One leaf element with no whitespace around its text (the app's handlers do not trim). */
	static void el(StringBuilder sb, String name, Object value) {
		sb.append('<').append(name).append('>').append(esc(value == null ? "" : value.toString())).append("</").append(name).append('>');
	}

	static String esc(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
