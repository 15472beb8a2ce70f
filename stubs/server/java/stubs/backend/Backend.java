/*
 * Stand-in back end (test support, not part of the app): the back-end server's /Ops, /Data and
 * /Files services that the DTA app calls. Reference data
 * and the configuration document are loaded from stubs/server/data/*.xml; customers, accounts,
 * work activities and their states, work lists, invites, feedback, payment states, device
 * registrations and attachments are kept in memory and every answer is made from what is stored.
 */
package stubs.backend;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.backend.BackendStub.Req;

final class Backend {

	static final List<String> STATES = Arrays.asList("PENDING", "PLANNED", "LOCKED", "READY", "TRAVEL", "START",
			"COMPLETED", "CLOSED", "TRAVEL_PICKUP", "START_PICKUP");
	// offset without a colon (+0000): the app's SimpleDateFormat ("ZZZZZ") reads it on Android and on the JDK that Robolectric runs it on
	static final DateTimeFormatter W3C = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx", Locale.US);

	/** One answer: status, content type, body, extra headers. */
	static final class Resp {
		int status;
		String type;
		byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		static Resp of(int status, String type, byte[] body) {
			Resp r = new Resp();
			r.status = status;
			r.type = type;
			r.body = body;
			return r;
		}

		static Resp text(int status, String type, String body) {
			return of(status, type, body.getBytes(StandardCharsets.UTF_8));
		}

		static Resp xml(El e) {
			return text(200, "application/xml", e.toXml());
		}

		static Resp rr(String key) {
			El r = new El("RestResponse").set("ErrorCode", "NONE").set("Message", "OK").set("EntityKey", key);
			return xml(r);
		}

		static Resp error(int status, int code, String message, String key) {
			El r = new El("RestResponse").set("ErrorCode", code == 0 ? "NONE" : String.valueOf(code))
					.set("Message", message).set("EntityKey", key);
			return text(status, "application/xml", r.toXml());
		}
	}

	/** A stored work activity: its own fields plus the objects the app downloads beside it. */
	static final class Act {
		El wa;
		El payment;
		El taxi;
		El zoom;
		final List<El> steps = new ArrayList<>();
		final List<El> tasks = new ArrayList<>();
	}

	private final File mDir;
	private final String mStamp;
	private final List<El> mAccounts;
	private final List<El> mVersions;
	private final List<El> mConfigs;
	private final List<El> mBusinesses;
	private final Map<String, El> mPickLists = new LinkedHashMap<>();
	private final List<El> mPriorities;
	private final List<El> mRegions;
	private final List<El> mSkills;
	private final List<El> mWorkActions;
	private final List<El> mCodes;
	private final List<El> mCosts;
	private final List<El> mPromotions;
	private final List<El> mCrews;
	private final El mInviteInfo;

	private final Map<String, El> mCustomers = new LinkedHashMap<>();
	private final Map<String, String> mPasswords = new HashMap<>();
	private final Map<String, String> mRecoveryTokens = new HashMap<>();
	private final Map<String, Act> mActivities = new LinkedHashMap<>();
	private final Map<String, El> mWorkLists = new LinkedHashMap<>();
	private final Map<String, El> mInvites = new LinkedHashMap<>();
	private final Map<String, El> mFeedbacks = new LinkedHashMap<>();
	private final Map<String, El> mRegistrations = new LinkedHashMap<>();
	private final Map<String, byte[]> mAttachments = new LinkedHashMap<>();
	private final Map<String, String> mConfigValues = new HashMap<>();
	private String mConfigUpdated;
	private long mNextNum = 1000;

	Backend(File dataDir) throws IOException {
		mDir = dataDir;
		mStamp = now();
		mConfigUpdated = mStamp;
		mAccounts = load("accounts.xml").kids;
		mVersions = load("appversions.xml").kids;
		mConfigs = load("configs.xml").kids;
		mBusinesses = load("businesses.xml").kids;
		for (El items : load("picklists.xml").all("PickItems")) {
			items.set("Published", mStamp).set("Updated", mStamp);
			mPickLists.put(items.get("PickListInternalName"), items);
		}
		mPriorities = load("priorities.xml").kids;
		mRegions = load("regions.xml").kids;
		mSkills = load("skills.xml").kids;
		mWorkActions = load("workactions.xml").kids;
		mCodes = load("workactivitycodes.xml").kids;
		mCosts = load("costs.xml").kids;
		mPromotions = load("promotions.xml").kids;
		mCrews = load("crews.xml").kids;
		mInviteInfo = load("inviteinfo.xml");
	}

	El load(String name) throws IOException {
		File f = new File(mDir, name);
		El e = El.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		if (e == null) throw new IOException("Not well-formed XML: " + f);
		return e;
	}

	/** user -> password of the SMTP accounts (Account elements with Kind MAIL). */
	Map<String, String> mailAccounts() {
		Map<String, String> m = new HashMap<>();
		for (El a : mAccounts) {
			if ("MAIL".equalsIgnoreCase(a.get("Kind"))) m.put(a.get("UserID"), a.get("Password"));
		}
		return m;
	}

	List<El> crews() {
		return mCrews;
	}

	static String now() {
		return OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).format(W3C);
	}

	private String next() {
		return String.valueOf(++mNextNum);
	}

	// ------------------------------------------------------------------ routing

	synchronized Resp handle(Req r) throws IOException {
		String top = r.s(0) == null ? "" : r.s(0);
		if (top.equalsIgnoreCase("pages") && r.seg.size() == 2 && r.method.equals("GET")) {
			File f = new File(new File(mDir, "pages"), r.s(1));
			if (!f.isFile() || r.s(1).contains("..")) return Resp.error(404, 0, "No such page", null);
			return Resp.of(200, "text/html; charset=utf-8", Files.readAllBytes(f.toPath()));
		}
		boolean api = "resources".equalsIgnoreCase(r.s(1))
				&& (top.equalsIgnoreCase("Ops") || top.equalsIgnoreCase("Data") || top.equalsIgnoreCase("Files"));
		if (!api && !top.equalsIgnoreCase("attachments")) return Resp.error(404, 0, "No such resource " + r.path, null);
		// The stand-in issues no sessions, so a JSESSIONID cookie names one it does not know (an
		// expired session): 401, which the app answers by dropping its cookies and retrying once.
		String cookie = r.headers.getFirst("Cookie");
		if (cookie != null && cookie.contains("JSESSIONID=")) return Resp.error(401, 0, "Session expired", null);
		String user = user(r);
		if (user == null) {
			Resp resp = Resp.error(401, 0, "Authentication required", null);
			resp.headers.put("WWW-Authenticate", "Basic realm=\"backend\"");
			return resp;
		}
		if (top.equalsIgnoreCase("attachments")) return download(r);
		List<String> p = r.seg.subList(2, r.seg.size());
		String m = r.method;
		if (top.equalsIgnoreCase("Ops")) return ops(r, p, m, user);
		if (top.equalsIgnoreCase("Data")) return data(r, p, m);
		if (m.equals("POST") && is(p, "attachments")) return upload(r);
		return notFound(r);
	}

	private static Resp notFound(Req r) {
		return Resp.error(404, 0, "No such resource " + r.method + " " + r.path, null);
	}

	private static boolean is(List<String> p, String... parts) {
		if (parts.length != p.size()) return false;
		for (int i = 0; i < parts.length; i++) {
			if (!parts[i].equals("*") && !parts[i].equalsIgnoreCase(p.get(i))) return false;
		}
		return true;
	}

	/** The account id of a valid Basic credential, or null. */
	private String user(Req r) {
		String h = r.headers.getFirst("Authorization");
		if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)) return null;
		String pair;
		try {
			pair = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int i = pair.indexOf(':');
		if (i < 0) return null;
		for (El a : mAccounts) {
			if (!"MAIL".equalsIgnoreCase(a.get("Kind")) && pair.substring(0, i).equals(a.get("UserID"))
					&& pair.substring(i + 1).equals(a.get("Password"))) {
				return a.get("UserID");
			}
		}
		return null;
	}

	private Resp ops(Req r, List<String> p, String m, String user) {
		El b = r.xml();
		boolean get = m.equals("GET"), put = m.equals("PUT"), post = m.equals("POST");
		if (get && is(p, "version", "*")) return version(p.get(1));
		if (put && is(p, "user", "*", "register")) return register(p.get(1), user, b);
		if (post && is(p, "public", "account")) return account(b);
		if (post && is(p, "public", "customer")) return createCustomer(b);
		if (get && is(p, "public", "customer", "*")) return customer(p.get(2));
		if (put && is(p, "public", "customer", "*")) return updateCustomer(p.get(2), b);
		if (get && is(p, "public", "customer", "*", "activities")) return customerActivities(p.get(2));
		if (get && is(p, "public", "customer", "*", "invites")) return customerInvites(p.get(2));
		if (post && (is(p, "public", "activity", "nextnum") || is(p, "activity", "nextnum"))) return Resp.rr(next());
		if (post && (is(p, "public", "activity") || is(p, "activity"))) return createActivity(b);
		boolean pub = "public".equalsIgnoreCase(p.isEmpty() ? null : p.get(0));
		List<String> q = pub ? p.subList(1, p.size()) : p;
		if (get && is(q, "activity", "*")) return activityDocument(q.get(1), pub);
		if (put && is(q, "activity", "*")) return updateActivity(q.get(1), b);
		if (put && is(q, "activity", "*", "state")) return activityState(q.get(1), b, user);
		if (get && is(q, "payment", "*")) return payment(q.get(1));
		if (put && is(q, "payment", "*", "state")) return paymentState(q.get(1), b);
		if (post && is(p, "public", "suggest", "crews")) return suggestCrews(b);
		if (get && is(p, "public", "crews")) return crewsNear(r);
		if (get && is(p, "public", "crews", "*")) return publicCrew(p.get(2));
		if (post && is(p, "public", "cost", "compute")) return computeCost(b);
		if (post && is(p, "public", "checkstock")) return checkStock(b);
		if (get && is(p, "public", "inviteinfo")) return Resp.xml(mInviteInfo);
		if (post && is(p, "public", "invites")) return createInvite(b);
		if (get && is(p, "public", "invites", "*")) return invite(p.get(2));
		if (put && is(p, "public", "invites", "*", "claim")) return claimInvite(p.get(2), b);
		if (post && is(p, "public", "feedback")) return createFeedback(b);
		if (get && is(p, "public", "feedback", "*")) return feedback(p.get(2));
		if (post && is(p, "worklist")) return createWorkList(b);
		if (is(p, "worklist", "*")) return workList(m, p.get(1), b);
		return notFound(r);
	}

	private Resp data(Req r, List<String> p, String m) {
		if (!m.equals("GET")) return notFound(r);
		boolean all = "true".equalsIgnoreCase(r.query.get("inactive"));
		if (is(p, "config", "*", "*")) return config(p.get(1), p.get(2), r.query.get("mode"));
		if (is(p, "versions")) return versions();
		if (is(p, "businesses")) return list("Businesses", mBusinesses, all, null);
		if (is(p, "businesses", "*")) return one(mBusinesses, "Name", p.get(1));
		if (is(p, "picklists", "*", "items")) return pickItems(p.get(1), "true".equalsIgnoreCase(r.query.get("apply_promotions")));
		if (is(p, "priorities")) return list("Priorities", mPriorities, all, null);
		if (is(p, "regions")) return list("Regions", mRegions, true, null);
		if (is(p, "skills")) return list("Skills", mSkills, all, null);
		if (is(p, "workactions")) return list("WorkActions", mWorkActions, all, null);
		if (is(p, "workactivitycodes")) return list("WorkActivityCodes", mCodes, all, r.query.get("BusinessName"));
		if (is(p, "workactivitycodes", "*")) return one(mCodes, "Name", p.get(1));
		if (is(p, "costs")) return list("Costs", mCosts, true, null);
		if (is(p, "costs", "*")) return one(mCosts, "CostNum", p.get(1));
		if (is(p, "promotions")) return list("Promotions", mPromotions, true, null);
		if (is(p, "promotions", "number", "*")) return promotion("PromotionNum", p.get(2), null);
		if (is(p, "promotions", "name", "*")) return promotion("Name", p.get(2), r.query.get("businessName"));
		return notFound(r);
	}

	// ------------------------------------------------------------------ start-up

	private Resp version(String appType) {
		for (El v : mVersions) {
			if (appType.equalsIgnoreCase(v.get("AppName"))) return Resp.xml(v);
		}
		return Resp.error(404, 1004, "No version for app type " + appType, null);
	}

	/** The configuration documents answer this value for the element of this name from now on; their Updated time moves on. */
	synchronized void setConfigValue(String name, String value) {
		mConfigValues.put(name, value);
		String t = now();
		mConfigUpdated = t.compareTo(mConfigUpdated) > 0 ? t : OffsetDateTime.parse(mConfigUpdated, W3C).plusSeconds(1).format(W3C);
	}

	private Resp config(String appType, String state, String mode) {
		for (El c : mConfigs) {
			if (!appType.equalsIgnoreCase(c.get("AppTypeName")) || !state.equalsIgnoreCase(c.get("ConfigStateName"))) continue;
			String doc;
			try {
				doc = new String(Files.readAllBytes(new File(mDir, c.get("ConfigFile")).toPath()), StandardCharsets.UTF_8);
			} catch (IOException e) {
				return Resp.error(500, 0, "Cannot read " + c.get("ConfigFile"), null);
			}
			for (Map.Entry<String, String> v : mConfigValues.entrySet()) {
				doc = doc.replaceAll("<" + v.getKey() + ">[^<]*</" + v.getKey() + ">", "<" + v.getKey() + ">" + v.getValue() + "</" + v.getKey() + ">");
			}
			if ("config_data_only".equalsIgnoreCase(mode)) return Resp.text(200, "application/xml", doc);
			El out = new El("Config").set("AppTypeName", c.get("AppTypeName")).set("Description", c.get("Description"))
					.set("ConfigStateName", c.get("ConfigStateName")).set("Updated", mConfigUpdated);
			if (!"no_config_data".equalsIgnoreCase(mode)) out.set("ConfigData", doc);
			return Resp.xml(out);
		}
		return Resp.error(404, 1004, "No configuration for " + appType + "/" + state, null);
	}

	private Resp versions() {
		El out = new El("DataVersions");
		String[][] types = {{"BUSINESS", "Businesses"}, {"PRIORITY", "Priorities"}, {"REGION", "Regions"},
				{"SKILL", "Skills"}, {"WORK_ACTION", "Work actions"}, {"WORK_ACTIVITY_CODE", "Work activity codes"}};
		for (String[] t : types) {
			out.add(new El("DataVersion").set("DataTypeName", t[0]).set("Description", t[1])
					.set("Published", mStamp).set("Updated", mStamp));
		}
		for (El pl : mPickLists.values()) {
			out.add(new El("DataVersion").set("DataTypeName", "PICKLIST").set("PickListName", pl.get("PickListName"))
					.set("PickListInternalName", pl.get("PickListInternalName")).set("Description", pl.get("Description"))
					.set("Published", pl.get("Published")).set("Updated", pl.get("Updated")));
		}
		return Resp.xml(out);
	}

	private Resp register(String svc, String user, El b) {
		if (!svc.equals(user)) return Resp.error(400, 1414, "User " + svc + " is not the signed-in account", null);
		if (b == null || b.get("AppTypeName") == null) return Resp.error(400, 0, "Missing AppRegister", null);
		String device = b.get("DeviceID") == null ? "" : b.get("DeviceID");
		if ("UNREGISTER".equalsIgnoreCase(b.get("Operation"))) {
			mRegistrations.remove(b.get("AppTypeName") + "/" + device);
		} else {
			mRegistrations.put(b.get("AppTypeName") + "/" + device, b);
		}
		return Resp.rr(null);
	}

	// ------------------------------------------------------------------ reference data

	private static boolean active(El e) {
		return !"false".equalsIgnoreCase(e.get("IsActive"));
	}

	private Resp list(String root, List<El> items, boolean inactiveToo, String businessName) {
		El out = new El(root);
		for (El e : items) {
			if (!inactiveToo && !active(e)) continue;
			if (businessName != null && !businessName.equalsIgnoreCase(e.get("BusinessName"))) continue;
			out.add(e);
		}
		return Resp.xml(out);
	}

	private static El find(List<El> items, String field, String value) {
		for (El e : items) {
			if (value != null && value.equalsIgnoreCase(e.get(field))) return e;
		}
		return null;
	}

	private Resp one(List<El> items, String field, String value) {
		El e = find(items, field, value);
		return e == null ? Resp.error(404, 1004, "Not found: " + value, value) : Resp.xml(e);
	}

	private El code(String name) {
		return find(mCodes, "Name", name);
	}

	private static boolean running(El promo) {
		if (!active(promo)) return false;
		OffsetDateTime now = OffsetDateTime.now();
		try {
			if (promo.get("StartPromotion") != null && now.isBefore(OffsetDateTime.parse(promo.get("StartPromotion"), W3C))) return false;
			if (promo.get("EndPromotion") != null && now.isAfter(OffsetDateTime.parse(promo.get("EndPromotion"), W3C))) return false;
		} catch (RuntimeException e) {
			return false;
		}
		return true;
	}

	private Resp pickItems(String internalName, boolean applyPromotions) {
		El pl = mPickLists.get(internalName);
		if (pl == null) return Resp.error(404, 1004, "No pick list " + internalName, internalName);
		El out = pl.copy();
		if (applyPromotions) {
			for (El item : out.all("PickItem")) {
				El promo = find(mPromotions, "PromotionNum", item.get("PromotionNum"));
				if (promo != null && running(promo)) {
					double price = item.num("Price", 0) * (100 - promo.num("DiscountPercentage", 0)) / 100;
					item.set("SalePrice", money(price));
				}
			}
		}
		return Resp.xml(out);
	}

	private Resp promotion(String field, String value, String businessName) {
		for (El e : mPromotions) {
			if (value.equalsIgnoreCase(e.get(field))
					&& (businessName == null || businessName.equalsIgnoreCase(e.get("BusinessName")))) {
				return Resp.xml(e);
			}
		}
		return Resp.error(404, 1503, "Promotion not found: " + value, value);
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", Math.round(v * 100) / 100.0);
	}

	private Resp computeCost(El b) {
		if (b == null) return Resp.error(400, 0, "Missing ComputeCost", null);
		El cost = find(mCosts, "CostNum", b.get("CostNum"));
		if (cost == null) return Resp.error(404, 1004, "No cost " + b.get("CostNum"), b.get("CostNum"));
		double km = b.num("Distance", 0), kg = b.num("Weight", 0);
		boolean fixed = cost.flag("FixedCostEnabled") && km <= cost.num("FixedCostMaxDistance", 0);
		double base = cost.num("BasePrice", 0);
		double distanceCost = fixed ? 0 : cost.num("DistancePrice", 0) * km;
		double weightCost = cost.num("WeightPrice", 0) * kg;
		double total = (fixed ? cost.num("FixedCostPrice", 0) : base + distanceCost) + weightCost;
		double returnCost = b.flag("ReturnTrip") ? total * cost.num("ReturnTripSurcharge", 0) / 100 : 0;
		total += returnCost;
		El out = new El("CalculatedCost")
				.set("PricingModelName", cost.get("PricingModelName") == null ? "PER_KM" : cost.get("PricingModelName"))
				.set("Total", money(total)).set("BaseCost", money(base)).set("Distance", String.valueOf(km))
				.set("DistancePrice", money(cost.num("DistancePrice", 0))).set("DistanceCost", money(distanceCost))
				.set("UsedFixedCost", String.valueOf(fixed)).set("FixedCost", money(cost.num("FixedCostPrice", 0)))
				.set("Weight", String.valueOf(kg)).set("WeightPrice", money(cost.num("WeightPrice", 0)))
				.set("WeightCost", money(weightCost)).set("ReturnTripCost", money(returnCost))
				.set("ReturnTripSurcharge", String.valueOf((long) cost.num("ReturnTripSurcharge", 0)));
		return Resp.xml(out);
	}

	private El pickItem(String internalName, String itemNum) {
		El pl = mPickLists.get(internalName);
		return pl == null ? null : find(pl.all("PickItem"), "ItemNum", itemNum);
	}

	/** Null when every item is in stock, else the error answer (1502, 1501 or 1500). */
	private Resp stockProblem(List<El> checkItems) {
		for (El ci : checkItems) {
			El item = pickItem(ci.get("InternalName"), ci.get("ItemNum"));
			String num = ci.get("ItemNum");
			if (item == null) return Resp.error(404, 1502, "No such item " + num, num);
			if (item.get("StockLevel") == null) continue;
			double stock = item.num("StockLevel", 0);
			if (stock <= 0) return Resp.error(400, 1501, "Out of stock: " + item.get("Name"), num);
			if (ci.num("Quantity", 1) > stock) return Resp.error(400, 1500, "Insufficient stock: " + item.get("Name"), num);
		}
		return null;
	}

	private Resp checkStock(El b) {
		if (b == null) return Resp.error(400, 0, "Missing CheckStock", null);
		Resp problem = stockProblem(b.all("CheckItem"));
		return problem != null ? problem : Resp.rr(null);
	}

	// ------------------------------------------------------------------ crews

	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	private static boolean hasName(El crew, String group, String item, String value) {
		El g = crew.child(group);
		if (g == null) return false;
		for (El k : g.all(item)) {
			if (value.equalsIgnoreCase(k.text)) return true;
		}
		return false;
	}

	private El crew(String userId) {
		return find(mCrews, "UserID", userId);
	}

	static final String[] PUBLIC_CREW = {"UserID", "Name", "Description", "ImagePath", "Latitude", "Longitude", "MapIcon",
			"Phone", "AverageRating", "LabourRate", "VehiclePlateNum", "VehicleMake", "VehicleModel", "VehicleColour",
			"RegionName", "RegionNum"};

	private static El publicCrew(El crew, double lat, double lon) {
		El pc = new El("PublicCrew");
		for (String f : PUBLIC_CREW) pc.set(f, crew.get(f));
		if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
			pc.set("TravelDistance", String.valueOf(Math.round(metres(lat, lon, crew.num("Latitude", 0), crew.num("Longitude", 0)))));
		}
		return pc;
	}

	private Resp publicCrew(String userId) {
		El c = crew(userId);
		return c == null ? Resp.error(404, 1004, "No crew " + userId, userId) : Resp.xml(publicCrew(c, Double.NaN, Double.NaN));
	}

	private Resp suggestCrews(El b) {
		if (b == null) return Resp.error(400, 0, "Missing SuggestCrews", null);
		El code = code(b.get("ActivityCodeName"));
		if (code == null) return Resp.error(400, 1110, "Unknown activity code " + b.get("ActivityCodeName"), null);
		String business = b.get("BusinessName") != null ? b.get("BusinessName") : code.get("BusinessName");
		double lat = b.num("UserLatitude", Double.NaN), lon = b.num("UserLongitude", Double.NaN);
		List<El> found = new ArrayList<>();
		for (El c : mCrews) {
			if (!active(c) || !hasName(c, "Businesses", "BusinessName", business)) continue;
			boolean skilled = true;
			for (El s : code.find("SkillName")) skilled &= hasName(c, "Skills", "SkillName", s.text);
			if (skilled) found.add(c);
		}
		if (found.isEmpty()) return Resp.error(404, 1108, "No crew suggested for " + code.get("Name"), b.get("ActivityNum"));
		if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
			found.sort(Comparator.comparingDouble(c -> metres(lat, lon, c.num("Latitude", 0), c.num("Longitude", 0))));
		}
		El out = new El("PublicCrews");
		for (El c : found) out.add(publicCrew(c, lat, lon));
		return Resp.xml(out);
	}

	private Resp crewsNear(Req r) {
		double lat = parse(r.query.get("Latitude")), lon = parse(r.query.get("Longitude")), radius = parse(r.query.get("Radius"));
		if (Double.isNaN(lat) || Double.isNaN(lon)) return Resp.error(400, 0, "Latitude and Longitude are required", null);
		String business = r.query.get("BusinessName");
		El out = new El("AllUsers");
		for (El c : mCrews) {
			if (!active(c) || (business != null && !hasName(c, "Businesses", "BusinessName", business))) continue;
			if (!Double.isNaN(radius) && metres(lat, lon, c.num("Latitude", 0), c.num("Longitude", 0)) > radius) continue;
			El u = new El("AllUser");
			for (String f : new String[] {"UserID", "Name", "Description", "GenderName", "StateName", "ImagePath", "MapIcon",
					"Latitude", "Longitude", "Phone", "RegionNum", "LabourRate", "AverageRating"}) {
				u.set(f, c.get(f));
			}
			u.set("IsCrew", "true").set("IsActive", "true");
			u.add(c.child("Businesses") == null ? null : c.child("Businesses").copy());
			u.add(c.child("Skills") == null ? null : c.child("Skills").copy());
			u.add(new El("Vehicle").set("PlateNum", c.get("VehiclePlateNum")).set("Make", c.get("VehicleMake"))
					.set("Model", c.get("VehicleModel")).set("Colour", c.get("VehicleColour")));
			out.add(u);
		}
		return Resp.xml(out);
	}

	private static double parse(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	// ------------------------------------------------------------------ customers

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	private El customerBy(String email, String phone) {
		for (El c : mCustomers.values()) {
			if (email != null && email.equalsIgnoreCase(c.get("Email"))) return c;
			if (email == null && phone != null && !digits(phone).isEmpty() && digits(phone).equals(digits(c.get("Phone")))) return c;
		}
		return null;
	}

	private Resp account(El b) {
		if (b == null || b.get("Operation") == null) return Resp.error(400, 0, "Missing CustomerAccount", null);
		String op = b.get("Operation").toUpperCase(Locale.US);
		String email = b.get("Email"), phone = b.get("Phone");
		El c = customerBy(email, phone);
		if (op.equals("CREATE")) {
			if (c != null) return Resp.error(400, 1400, "Account already exists", c.get("CustomerNum"));
			El n = new El("Customer").set("Email", email).set("Phone", phone).set("IsActive", "true");
			n.set("NewPassword", b.get("NewPassword"));
			return createCustomer(n);
		}
		if (c == null) return Resp.error(404, 1410, "No account for " + (email != null ? email : phone), null);
		String num = c.get("CustomerNum");
		switch (op) {
			case "VALIDATE":
				if (!active(c)) return Resp.error(400, 1413, "Account deactivated", num);
				return Resp.rr(num);
			case "CHANGE_PASSWORD":
				if (mPasswords.containsKey(num) && !mPasswords.get(num).equals(b.get("OldPassword"))) {
					return Resp.error(400, 1401, "Wrong password", num);
				}
				mPasswords.put(num, b.get("NewPassword"));
				return Resp.rr(num);
			case "FORGOT_PASSWORD":
				mRecoveryTokens.put(num, String.valueOf(100000 + (mNextNum * 7919) % 900000));
				return Resp.rr(num);
			case "NEW_PASSWORD":
				if (!mRecoveryTokens.containsKey(num)) return Resp.error(400, 1403, "No password recovery in progress", num);
				if (!mRecoveryTokens.get(num).equals(b.get("RecoveryToken"))) return Resp.error(400, 1403, "Recovery token not found", num);
				mRecoveryTokens.remove(num);
				mPasswords.put(num, b.get("NewPassword"));
				return Resp.rr(num);
			case "DELETE":
				mCustomers.remove(num);
				mPasswords.remove(num);
				return Resp.rr(num);
			default:
				return Resp.error(400, 0, "Unknown operation " + op, null);
		}
	}

	private Resp createCustomer(El b) {
		if (b == null) return Resp.error(400, 0, "Missing Customer", null);
		if (b.get("Email") != null && customerBy(b.get("Email"), null) != null) {
			return Resp.error(400, 1400, "Email already exists", null);
		}
		if (b.get("Phone") != null && !digits(b.get("Phone")).isEmpty() && customerBy(null, b.get("Phone")) != null) {
			return Resp.error(400, 1412, "Phone already exists", null);
		}
		El c = b.copy();
		String num = next();
		if (c.get("NewPassword") != null) mPasswords.put(num, c.get("NewPassword"));
		c.set("NewPassword", null).set("CustomerNum", num).set("UpdateCount", "1").set("LastUpdate", now());
		if (c.get("IsActive") == null) c.set("IsActive", "true");
		if (c.get("PointsBalance") == null) c.set("PointsBalance", "0");
		mCustomers.put(num, c);
		return Resp.rr(num);
	}

	private Resp customer(String num) {
		El c = mCustomers.get(num);
		return c == null ? Resp.error(404, 1410, "No customer " + num, num) : Resp.xml(c);
	}

	private Resp updateCustomer(String num, El b) {
		El c = mCustomers.get(num);
		if (c == null) return Resp.error(404, 1410, "No customer " + num, num);
		if (b == null) return Resp.error(400, 0, "Missing Customer", num);
		El in = b.copy();
		if (in.get("NewPassword") != null) mPasswords.put(num, in.get("NewPassword"));
		in.set("NewPassword", null).set("CustomerNum", null).set("UpdateCount", null);
		if (in.get("Email") != null) {
			El other = customerBy(in.get("Email"), null);
			if (other != null && other != c) return Resp.error(400, 1400, "Email already exists", num);
		}
		c.merge(in);
		c.set("UpdateCount", String.valueOf((long) c.num("UpdateCount", 0) + 1)).set("LastUpdate", now());
		return Resp.rr(num);
	}

	private Resp customerActivities(String num) {
		if (!mCustomers.containsKey(num)) return Resp.error(404, 1410, "No customer " + num, num);
		El out = new El("WorkActivitySummaryItems");
		for (Act a : mActivities.values()) {
			if (num.equals(a.wa.get("CustomerNum"))) {
				out.add(new El("WorkActivitySummaryItem").set("ActivityNum", a.wa.get("ActivityNum"))
						.set("ActivityUpdateCount", a.wa.get("ActivityUpdateCount")));
			}
		}
		return Resp.xml(out);
	}

	// ------------------------------------------------------------------ invites and feedback

	private Resp createInvite(El b) {
		String num = b == null ? null : b.get("CustomerNum");
		if (num == null || !mCustomers.containsKey(num)) return Resp.error(404, 1410, "No customer " + num, null);
		String id = next();
		OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
		El inv = new El("Invite").set("InviteNum", id).set("Created", now.format(W3C))
				.set("Expires", now.plusDays((long) mInviteInfo.num("ValidDays", 30)).format(W3C))
				.set("InviteRewardAmount", mInviteInfo.get("InviteRewardAmount"))
				.set("ClaimRewardAmount", mInviteInfo.get("ClaimRewardAmount")).set("CustomerNum", num);
		mInvites.put(id, inv);
		return Resp.rr(id);
	}

	private Resp invite(String id) {
		El inv = mInvites.get(id);
		return inv == null ? Resp.error(404, 1004, "No invite " + id, id) : Resp.xml(inv);
	}

	private Resp customerInvites(String num) {
		El out = new El("Invites");
		for (El inv : mInvites.values()) {
			if (num.equals(inv.get("CustomerNum"))) out.add(inv);
		}
		return Resp.xml(out);
	}

	private Resp claimInvite(String id, El b) {
		El inv = mInvites.get(id);
		if (inv == null) return Resp.error(404, 1004, "No invite " + id, id);
		if (inv.get("Claimed") != null) return Resp.error(400, 0, "Invite already claimed", id);
		if (OffsetDateTime.now().isAfter(OffsetDateTime.parse(inv.get("Expires"), W3C))) return Resp.error(400, 0, "Invite expired", id);
		String by = b == null ? null : b.get("CustomerNum");
		if (by != null && by.equals(inv.get("CustomerNum"))) return Resp.error(400, 0, "Existing user cannot claim own invite", id);
		inv.set("Claimed", now()).set("ClaimedBy", by);
		return Resp.rr(id);
	}

	private Resp createFeedback(El b) {
		if (b == null) return Resp.error(400, 0, "Missing Feedback", null);
		String act = b.get("ActivityNum");
		if (act != null && !mActivities.containsKey(act)) return Resp.error(400, 0, "No work activity " + act, act);
		El f = b.copy();
		String id = next();
		f.set("FeedbackNum", id);
		if (f.get("Created") == null) f.set("Created", now());
		mFeedbacks.put(id, f);
		if (act != null) bump(mActivities.get(act));
		return Resp.rr(id);
	}

	private Resp feedback(String id) {
		El f = mFeedbacks.get(id);
		return f == null ? Resp.error(404, 1004, "No feedback " + id, id) : Resp.xml(f);
	}

	// ------------------------------------------------------------------ work activities

	private static void bump(Act a) {
		a.wa.set("ActivityUpdateCount", String.valueOf((long) a.wa.num("ActivityUpdateCount", 0) + 1));
	}

	/**
	 * Takes Payment, WorkSteps, TaxiRequest and CheckItems out of a received WorkActivity; the
	 * times it received are stored as times and answered in the server's own form (W3C).
	 */
	private static El own(El wa) {
		El o = wa.copy();
		o.kids.removeIf(k -> k.name.equalsIgnoreCase("Payment") || k.name.equalsIgnoreCase("WorkSteps")
				|| k.name.equalsIgnoreCase("TaxiRequest") || k.name.equalsIgnoreCase("CheckItem"));
		for (String f : new String[] {"EarliestStart", "LatestStart", "CompleteBy"}) {
			String t = o.get(f);
			if (t == null || t.isEmpty()) continue;
			try {
				o.set(f, OffsetDateTime.parse(t, DateTimeFormatter.ISO_OFFSET_DATE_TIME).format(W3C));
			} catch (RuntimeException e) {
				// kept as received
			}
		}
		return o;
	}

	private String validate(El wa) {
		if (wa.get("ActivityStateName") != null && !STATES.contains(wa.get("ActivityStateName"))) {
			return "Invalid state " + wa.get("ActivityStateName");
		}
		if (wa.get("ActivityCodeName") != null && code(wa.get("ActivityCodeName")) == null) {
			return "Unknown activity code " + wa.get("ActivityCodeName");
		}
		if (wa.get("BusinessName") != null && find(mBusinesses, "Name", wa.get("BusinessName")) == null) {
			return "Unknown business " + wa.get("BusinessName");
		}
		if (wa.get("AssignedUser") != null && crew(wa.get("AssignedUser")) == null) {
			return "Unknown crew " + wa.get("AssignedUser");
		}
		return null;
	}

	/** Stores a new activity; returns its number, or an error answer through the array. */
	private String newActivity(El wa, String listNum, Resp[] error) {
		String bad = validate(wa);
		if (bad != null) {
			error[0] = Resp.error(400, bad.startsWith("Unknown activity") ? 1110 : bad.startsWith("Unknown business") ? 1109 : 0, bad, null);
			return null;
		}
		String num = wa.get("ActivityNum");
		if (num == null || mActivities.containsKey(num)) num = next();
		Act a = new Act();
		a.wa = own(wa);
		El code = code(wa.get("ActivityCodeName"));
		a.wa.set("ActivityNum", num).set("ActivityUpdateCount", "1").set("Created", now()).set("ListNum", listNum != null ? listNum : wa.get("ListNum"));
		if (a.wa.get("ActivityStateName") == null) a.wa.set("ActivityStateName", "PENDING");
		if (a.wa.get("BusinessName") == null && code != null) a.wa.set("BusinessName", code.get("BusinessName"));
		if (a.wa.get("ExpectedDuration") == null && code != null) a.wa.set("ExpectedDuration", code.get("ExpectedDuration"));
		El pay = wa.child("Payment");
		if (pay != null) {
			a.payment = pay.copy().set("PaymentNum", next()).set("Updated", now());
			if (a.payment.get("PaymentStateName") == null) a.payment.set("PaymentStateName", "UNPAID");
		}
		El steps = wa.child("WorkSteps");
		if (steps != null) {
			for (El s : steps.all("WorkStep")) {
				El st = s.copy().set("ActivityNum", num).set("StepUpdateCount", "1");
				if (st.get("StepNum") == null) st.set("StepNum", next());
				if (st.get("StepStateName") == null) st.set("StepStateName", "READY");
				a.steps.add(st);
			}
		}
		if (wa.child("TaxiRequest") != null) a.taxi = wa.child("TaxiRequest").copy();
		a.tasks.add(new El("Task").set("ActivityNum", num).set("Created", a.wa.get("Created"))
				.set("CreatedBy", wa.get("CreatedBy")).set("AssignedUser", a.wa.get("AssignedUser")));
		mActivities.put(num, a);
		return num;
	}

	private Resp createActivity(El b) {
		if (b == null || !b.name.equalsIgnoreCase("WorkActivity")) return Resp.error(400, 0, "Missing WorkActivity", null);
		Resp[] err = new Resp[1];
		String num = newActivity(b, null, err);
		return num == null ? err[0] : Resp.rr(num);
	}

	Resp activityDocument(String num, boolean withCrew) {
		Act a = mActivities.get(num);
		if (a == null) return Resp.error(400, 0, "No work activity " + num, num);
		El doc = new El("WorkActivityDetails").add(a.wa);
		doc.add(a.payment);
		El steps = new El("WorkSteps");
		for (El s : a.steps) steps.add(s);
		doc.add(steps);
		El tasks = new El("Tasks");
		for (El t : a.tasks) tasks.add(t);
		doc.add(tasks);
		El fbs = new El("Feedbacks");
		for (El f : mFeedbacks.values()) {
			if (num.equals(f.get("ActivityNum"))) fbs.add(f);
		}
		doc.add(fbs);
		El crew = crew(a.wa.get("AssignedUser"));
		if (withCrew && crew != null) doc.add(publicCrew(crew, a.wa.num("Latitude", Double.NaN), a.wa.num("Longitude", Double.NaN)));
		doc.add(a.taxi);
		doc.add(a.zoom);
		return Resp.xml(doc);
	}

	private Resp updateActivity(String num, El b) {
		Act a = mActivities.get(num);
		if (a == null) return Resp.error(400, 1004, "No work activity " + num, num);
		if (b == null) return Resp.error(400, 0, "Missing WorkActivity", num);
		String bad = validate(b);
		if (bad != null) return Resp.error(400, 0, bad, num);
		String newState = b.get("ActivityStateName");
		El in = own(b).set("ActivityNum", null).set("ActivityUpdateCount", null).set("Created", null).set("ActivityStateName", null);
		a.wa.merge(in);
		El pay = b.child("Payment");
		if (pay != null) {
			if (a.payment == null) a.payment = new El("Payment").set("PaymentNum", next());
			a.payment.merge(pay.copy().set("PaymentNum", null));
			a.payment.set("Updated", now());
		}
		El steps = b.child("WorkSteps");
		if (steps != null) {
			for (El s : steps.all("WorkStep")) {
				El old = find(a.steps, "StepNum", s.get("StepNum"));
				if (old == null) {
					a.steps.add(s.copy().set("ActivityNum", num).set("StepNum", s.get("StepNum") != null ? s.get("StepNum") : next()));
				} else {
					old.merge(s.copy().set("StepUpdateCount", null));
					old.set("StepUpdateCount", String.valueOf((long) old.num("StepUpdateCount", 0) + 1));
				}
			}
		}
		if (b.child("TaxiRequest") != null) a.taxi = b.child("TaxiRequest").copy();
		if (newState != null && !newState.equals(a.wa.get("ActivityStateName"))) {
			changeState(num, newState, null, b.get("CreatedBy"));
		} else {
			bump(a);
		}
		return Resp.rr(num);
	}

	private Resp activityState(String num, El b, String user) {
		if (!mActivities.containsKey(num)) return Resp.error(400, 1004, "No work activity " + num, num);
		if (b == null || !STATES.contains(b.get("ActivityStateName"))) return Resp.error(400, 0, "Invalid WorkActivityState", num);
		if (b.get("AssignedUser") != null && crew(b.get("AssignedUser")) == null) {
			return Resp.error(400, 1104, "Unknown crew " + b.get("AssignedUser"), num);
		}
		changeState(num, b.get("ActivityStateName"), b.get("AssignedUser"), b.get("InitiatedBy") != null ? b.get("InitiatedBy") : user);
		return Resp.rr(num);
	}

	/** Moves an activity to a state; a new assignee starts a new task. */
	synchronized boolean changeState(String num, String state, String assignedUser, String by) {
		Act a = mActivities.get(num);
		if (a == null || !STATES.contains(state)) return false;
		String time = now();
		El task = a.tasks.get(a.tasks.size() - 1);
		if (assignedUser != null && !assignedUser.equals(a.wa.get("AssignedUser"))) {
			a.wa.set("AssignedUser", assignedUser);
			task = new El("Task").set("ActivityNum", num).set("Created", time).set("CreatedBy", by).set("AssignedUser", assignedUser);
			a.tasks.add(task);
		}
		a.wa.set("ActivityStateName", state);
		switch (state) {
			case "TRAVEL":
			case "TRAVEL_PICKUP":
				task.set("Traveled", time);
				break;
			case "START":
			case "START_PICKUP":
				task.set("Started", time);
				break;
			case "COMPLETED":
				task.set("Completed", time);
				a.wa.set("Completed", time);
				break;
			case "CLOSED":
				task.set("Closed", time).set("ClosedBy", by);
				a.wa.set("Closed", time);
				break;
			default:
				break;
		}
		bump(a);
		return true;
	}

	/** The crew starts a Zoom meeting for an activity (the doctor's app does this through its own endpoints). */
	synchronized boolean startZoomMeeting(String num, String meetingNum, String password) {
		Act a = mActivities.get(num);
		if (a == null) return false;
		a.zoom = new El("ZoomMeeting").set("MeetingID", next()).set("ActivityNum", num).set("MeetingNum", meetingNum)
				.set("MeetingPassword", password).set("Started", now());
		bump(a);
		return true;
	}

	/**
	 * The doctor prescribes pharmacy items (numbers of the PHARMACY_ITEMS pick list) for an activity, as the doctor's
	 * app does through its own endpoints: they go into its data as the app writes pick items, and its payment waits (PAY_NOW).
	 */
	synchronized boolean prescribe(String num, String... itemNums) {
		return prescribe(num, 1, itemNums);
	}

	/** As prescribe, with the given quantity of each item. */
	synchronized boolean prescribe(String num, int quantity, String... itemNums) {
		Act a = mActivities.get(num);
		if (a == null) return false;
		StringBuilder items = new StringBuilder("<PharmacyItems>");
		for (String itemNum : itemNums) {
			El item = find(mPickLists.get("PHARMACY_ITEMS").all("PickItem"), "ItemNum", itemNum);
			items.append("<value quantity=\"").append(quantity).append("\" price=\"").append(item.get("Price")).append("\">").append(itemNum).append("</value>");
		}
		a.wa.set("ActivityData", a.wa.get("ActivityData").replace("</CustData>", items + "</PharmacyItems></CustData>"));
		if (a.payment == null) a.payment = new El("Payment").set("PaymentNum", next()).set("Amount", "0.0");
		a.payment.set("PaymentStateName", "PAY_NOW").set("Updated", now());
		bump(a);
		return true;
	}

	private Resp payment(String paymentNum) {
		for (Act a : mActivities.values()) {
			if (a.payment != null && paymentNum.equals(a.payment.get("PaymentNum"))) return Resp.xml(a.payment);
		}
		return Resp.error(404, 1004, "No payment " + paymentNum, paymentNum);
	}

	private Resp paymentState(String paymentNum, El b) {
		if (b == null) return Resp.error(400, 0, "Missing PaymentState", paymentNum);
		for (Act a : mActivities.values()) {
			if (a.payment != null && paymentNum.equals(a.payment.get("PaymentNum"))) {
				for (String f : new String[] {"PaymentStateName", "PaymentMethodName", "Amount", "PointsAmount", "Comments"}) {
					if (b.get(f) != null) a.payment.set(f, b.get(f));
				}
				a.payment.set("Updated", now());
				bump(a);
				return Resp.rr(paymentNum);
			}
		}
		return Resp.error(404, 1004, "No payment " + paymentNum, paymentNum);
	}

	// ------------------------------------------------------------------ work lists

	private Resp createWorkList(El b) {
		if (b == null || b.child("WorkActivities") == null) return Resp.error(400, 0, "Missing WorkList", null);
		List<El> checks = new ArrayList<>();
		for (El wa : b.child("WorkActivities").all("WorkActivity")) checks.addAll(wa.all("CheckItem"));
		Resp problem = stockProblem(checks);
		if (problem != null) return problem;
		for (El wa : b.child("WorkActivities").all("WorkActivity")) {
			String bad = validate(wa);
			if (bad != null) return Resp.error(400, 0, bad, null);
		}
		String listNum = b.get("ListNum") != null && !mWorkLists.containsKey(b.get("ListNum")) ? b.get("ListNum") : next();
		El list = new El("WorkList").set("ListNum", listNum).set("Created", now())
				.set("ClosureTypeName", b.get("ClosureTypeName")).set("ProgressionTypeName", b.get("ProgressionTypeName"));
		Resp[] err = new Resp[1];
		String previous = null;
		for (El wa : b.child("WorkActivities").all("WorkActivity")) {
			El in = wa.copy();
			if (in.get("PreviousActivityNum") == null) in.set("PreviousActivityNum", previous);
			previous = newActivity(in, listNum, err);
			list.add(new El("ActivityNum", previous));
		}
		for (El ci : checks) {
			El item = pickItem(ci.get("InternalName"), ci.get("ItemNum"));
			if (item.get("StockLevel") != null) {
				item.set("StockLevel", String.valueOf((long) (item.num("StockLevel", 0) - ci.num("Quantity", 1))));
				mPickLists.get(ci.get("InternalName")).set("Published", now()).set("Updated", now());
			}
		}
		mWorkLists.put(listNum, list);
		return Resp.rr(listNum);
	}

	private Resp workList(String method, String listNum, El b) {
		El list = mWorkLists.get(listNum);
		if (list == null) return Resp.error(404, 1004, "No work list " + listNum, listNum);
		switch (method) {
			case "GET":
				return Resp.xml(list);
			case "DELETE":
				mWorkLists.remove(listNum);
				return Resp.rr(listNum);
			case "PUT":
				if (b == null) return Resp.error(400, 0, "Missing WorkList", listNum);
				if (b.get("ClosureTypeName") != null) list.set("ClosureTypeName", b.get("ClosureTypeName"));
				if (b.get("ProgressionTypeName") != null) list.set("ProgressionTypeName", b.get("ProgressionTypeName"));
				Resp[] err = new Resp[1];
				if (b.child("WorkActivities") != null) {
					for (El wa : b.child("WorkActivities").all("WorkActivity")) {
						String num = wa.get("ActivityNum");
						if (num != null && mActivities.containsKey(num)) {
							updateActivity(num, wa);
						} else {
							String created = newActivity(wa, listNum, err);
							if (created == null) return err[0];
							list.add(new El("ActivityNum", created));
						}
					}
				}
				return Resp.rr(listNum);
			default:
				return Resp.error(405, 0, "Method not allowed", listNum);
		}
	}

	// ------------------------------------------------------------------ attachments

	private Resp upload(Req r) {
		String ct = r.headers.getFirst("Content-Type");
		int bi = ct == null ? -1 : ct.indexOf("boundary=");
		if (bi < 0) return Resp.error(400, 0, "Not multipart", null);
		byte[] boundary = ("--" + ct.substring(bi + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = r.body;
		int start = indexOf(body, boundary, 0);
		int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
		if (start < 0 || headEnd < 0) return Resp.error(400, 0, "Bad multipart body", null);
		String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
		String folder = param(head, "name"), file = param(head, "filename");
		if (folder == null || file == null) return Resp.error(400, 0, "Missing folder or file name", null);
		int end = indexOf(body, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
		if (end < 0) end = body.length;
		mAttachments.put(folder + "/" + file, Arrays.copyOfRange(body, headEnd + 4, end));
		return Resp.rr(null);
	}

	private static String param(String head, String key) {
		for (String part : head.split("[;\r\n]")) {
			part = part.trim();
			if (part.regionMatches(true, 0, key + "=", 0, key.length() + 1)) {
				String v = part.substring(key.length() + 1).trim();
				return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		if (from < 0) return -1;
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private Resp download(Req r) {
		if (r.seg.size() != 3) return notFound(r);
		byte[] bytes = mAttachments.get(r.s(1) + "/" + r.s(2));
		if (bytes == null) return Resp.error(404, 1004, "No attachment " + r.s(1) + "/" + r.s(2), null);
		String type = URLConnection.guessContentTypeFromName(r.s(2));
		return Resp.of(200, type == null ? "application/octet-stream" : type, bytes);
	}

	/** Image paths that the stored reference data names (businesses, codes, crews, pick items). */
	synchronized boolean namesImage(String path) {
		List<El> all = new ArrayList<>(mBusinesses);
		all.addAll(mCodes);
		all.addAll(mCrews);
		all.addAll(mCustomers.values());
		for (El pl : mPickLists.values()) all.addAll(pl.all("PickItem"));
		for (El e : all) {
			String p = e.get("ImagePath");
			if (p != null && (p.equals(path) || ("/" + p).equals(path) || p.endsWith(path))) return true;
		}
		return false;
	}
}
