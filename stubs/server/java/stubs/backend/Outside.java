/*
 * Stand-in back end (test support, not part of the app): the outside services the app's code
 * calls at fixed host names, served on this machine instead:
 *   api.emr.example      EMR API (Retrofit APIInterface): demographics search/create, providers,
 *                        time slots, appointments add/delete/exists, IsServiceAllowed
 *   sms.example          SMS gateway (send-verification-code)
 *   payments.example,    payment page (index) and its result pages; a payment answers unpaid
 *   pay.example          unless a test has called BackendStub.setPaymentsPaid(true)
 *   api.hubapi.com       HubSpot contacts
 *   api.stripe.com       Stripe customers
 *   maps.googleapis.com  Google distance matrix (XML), computed from the coordinates, and place
 *                        search (Find Place, JSON): the places of data/places.xml whose name or
 *                        address has a word that the typed text begins, as an autocomplete matches;
 *                        reverse geocoding (JSON): the address of the place nearest the point,
 *                        within 100 m
 *   images.example       images named by the stored data (ImagePath), drawn on the fly
 * Providers come from stubs/server/data/emr.xml, places from places.xml; everything else the app
 * sends is kept in memory.
 */
package stubs.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import stubs.backend.Backend.Resp;
import stubs.backend.BackendStub.Req;

/**
 * Answers, in memory, the requests the app sends to outside services' host names. handle picks a
 * handler by host, and each handler checks the request, keeps what it creates in the maps and
 * lists below, numbers it from the one shared counter mNext, and replies with JSON, XML, HTML or
 * PNG. Providers and places are read once from the data files at construction. setPaymentsPaid and
 * setEmrCreateDown change later replies, and the public entry points synchronize on this object.
 */
final class Outside {

	private final Backend mBackend;
	private final List<El> mProviders;
	private final List<El> mPlaces;
	private final Map<Long, Map<String, Object>> mDemographics = new LinkedHashMap<>();
	private final Map<Long, Map<String, Object>> mAppointments = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> mStripeCustomers = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> mContacts = new LinkedHashMap<>();
	private final List<Map<String, String>> mSms = new ArrayList<>();
	private final List<Map<String, Object>> mPayments = new ArrayList<>();
	private boolean mPaymentsPaid;
	private boolean mEmrCreateDown;
	private long mNext = 5000;

	Outside(File dataDir, Backend backend) throws IOException {
		mBackend = backend;
		mProviders = backend.load("emr.xml").all("Provider");
		mPlaces = backend.load("places.xml").all("Place");
	}

	synchronized void setPaymentsPaid(boolean paid) {
		mPaymentsPaid = paid;
	}

	synchronized void setEmrCreateDown(boolean down) {
		mEmrCreateDown = down;
	}

	synchronized List<Map<String, Object>> payments() {
		return new ArrayList<>(mPayments);
	}

	synchronized Resp handle(Req r) throws IOException {
		switch (r.host) {
			case "api.emr.example":
				return emr(r);
			case "sms.example":
				return sms(r);
			case "payments.example":
			case "pay.example":
				return payment(r);
			case "api.hubapi.com":
				return hubspot(r);
			case "api.stripe.com":
				return stripe(r);
			case "maps.googleapis.com":
				if (r.is("maps", "api", "place", "findplacefromtext", "json")) return places(r);
				return r.is("maps", "api", "geocode", "json") ? geocode(r) : distance(r);
			case "images.example":
				return image(r);
			default:
				return json(404, map("message", "Unknown host " + r.host));
		}
	}

	private static Resp json(int status, Object body) {
		return Resp.text(status, "application/json", Json.write(body));
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String str(Object o) {
		if (o == null) return null;
		if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
		return String.valueOf(o);
	}

	private static long num(Object o) {
		try {
			return (long) Double.parseDouble(str(o));
		} catch (RuntimeException e) {
			return -1;
		}
	}

	// ------------------------------------------------------------------ EMR API

	private El provider(String providerNo) {
		for (El p : mProviders) {
			if (p.get("providerNo") != null && p.get("providerNo").equals(providerNo)) return p;
		}
		return null;
	}

	private static String name(El p) {
		return p.get("firstName") + " " + p.get("lastName");
	}

	private Resp emr(Req r) {
		String auth = r.headers.getFirst("Authorization");
		if (auth == null || !auth.startsWith("OAuth ") || !auth.contains("oauth_consumer_key=")) {
			return json(401, map("message", "OAuth authorization required"));
		}
		List<String> p = r.seg.size() > 0 && r.seg.get(0).equals("prod") ? r.seg.subList(1, r.seg.size()) : r.seg;
		String path = String.join("/", p);
		Map<String, Object> body = Json.object(r.text());
		if (r.method.equals("POST") && path.equals("demographics/search")) return searchDemographics(body);
		if (r.method.equals("POST") && path.equals("demographics")) {
			return mEmrCreateDown ? json(503, map("message", "Registration is down")) : createDemographic(body);
		}
		if (r.method.equals("GET") && path.equals("providerService/providers")) return providers();
		if (r.method.equals("GET") && p.size() == 6 && path.startsWith("schedule/fetchProvidersAvailableAppointments/")) {
			return timeSlots(p.get(2), (int) num(p.get(3)), (int) num(p.get(5)));
		}
		if (r.method.equals("POST") && path.equals("schedule/add")) return addAppointment(body);
		if (r.method.equals("POST") && path.equals("schedule/deleteAppointment")) return deleteAppointment(body);
		if (r.method.equals("GET") && path.equals("schedule/IsServiceAllowed")) {
			return serviceAllowed(r.query.get("demographicNo"), r.query.get("duration"));
		}
		if (r.method.equals("POST") && p.size() == 4 && path.startsWith("schedule/AppointmentExists/")) {
			return appointmentExists(p.get(2), p.get(3));
		}
		return json(404, map("message", "No such EMR resource " + r.method + " " + r.path));
	}

	private Resp searchDemographics(Map<String, Object> q) {
		if (q == null) return json(400, map("message", "Missing search"));
		String type = str(q.get("type")), term = str(q.get("term"));
		List<Object> content = new ArrayList<>();
		for (Map<String, Object> d : mDemographics.values()) {
			boolean hit;
			if ("HIN".equalsIgnoreCase(type)) {
				hit = term != null && !term.isEmpty() && term.replaceAll("\\s", "").equals(str(d.get("hin")));
			} else if ("Name".equalsIgnoreCase(type)) {
				hit = term != null && (str(d.get("lastName")) + ", " + str(d.get("firstName"))).toLowerCase().contains(term.toLowerCase());
			} else {
				hit = term != null && term.equals(str(d.get("demographicNo")));
			}
			if (hit) content.add(d);
		}
		return json(200, map("total", content.size(), "content", content));
	}

	private Resp createDemographic(Map<String, Object> in) {
		if (in == null || str(in.get("lastName")) == null) return json(400, map("message", "lastName is required"));
		String hin = str(in.get("hin")) == null ? "" : str(in.get("hin")).replaceAll("\\s", "");
		for (Map<String, Object> d : mDemographics.values()) {
			if (!hin.isEmpty() && hin.equals(d.get("hin"))) return json(409, map("message", "HIN already exists"));
		}
		long no = ++mNext;
		Map<String, Object> d = new LinkedHashMap<>(in);
		d.put("demographicNo", no);
		d.put("hin", hin);
		d.put("patientStatus", "AC");
		try {
			LocalDate dob = LocalDate.of((int) num(in.get("dobYear")), (int) num(in.get("dobMonth")) + 1, (int) num(in.get("dobDay")));
			d.put("dob", dob.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
			d.put("formattedDOB", dob.toString());
		} catch (RuntimeException e) {
			// no usable date of birth was sent
		}
		mDemographics.put(no, d);
		El out = new El("demographicResponse").add(new El("demographicTo1").set("demographicNo", no)
				.set("firstName", str(in.get("firstName"))).set("lastName", str(in.get("lastName"))).set("hin", hin));
		return Resp.text(200, "application/xml", out.toXml());
	}

	private Resp providers() {
		El content = new El("content");
		for (El p : mProviders) {
			content.add(new El("Item").set("providerNo", p.get("providerNo")).set("firstName", p.get("firstName"))
					.set("lastName", p.get("lastName")));
		}
		return Resp.text(200, "application/xml", new El("ProviderResponse").add(content).toXml());
	}

	private boolean taken(String providerNo, String date, LocalTime start, int minutes) {
		for (Map<String, Object> a : mAppointments.values()) {
			if (!providerNo.equals(str(a.get("providerNo"))) || !date.equals(str(a.get("appointmentDate")))) continue;
			LocalTime s = LocalTime.parse(str(a.get("startTime")));
			LocalTime e = s.plusMinutes(Math.max(1, num(a.get("duration"))));
			if (start.isBefore(e) && s.isBefore(start.plusMinutes(minutes))) return true;
		}
		return false;
	}

	private Resp timeSlots(String providerNo, int days, int minutes) {
		El p = provider(providerNo);
		if (p == null) return json(404, map("message", "No provider " + providerNo));
		if (minutes <= 0) minutes = 10;
		LocalTime dayStart = LocalTime.parse(p.get("dayStart")), dayEnd = LocalTime.parse(p.get("dayEnd"));
		LocalDate today = LocalDate.now(ZoneOffset.UTC);
		LocalTime nowTime = LocalTime.now(ZoneOffset.UTC);
		List<Object> out = new ArrayList<>();
		for (int d = 0; d < Math.max(1, days); d++) {
			LocalDate date = today.plusDays(d);
			List<Object> slots = new ArrayList<>();
			for (LocalTime t = dayStart; !t.plusMinutes(minutes).isAfter(dayEnd) && t.plusMinutes(minutes).isAfter(t); t = t.plusMinutes(minutes)) {
				if (d == 0 && !t.isAfter(nowTime)) continue;
				if (!taken(providerNo, date.toString(), t, minutes)) slots.add(t + "-" + t.plusMinutes(minutes));
			}
			if (!slots.isEmpty()) {
				out.add(map("date", date.toString(), "dateFormatted", date.toString(), "duration", minutes,
						"providerNo", providerNo, "providerName", name(p), "timeSlot", slots));
			}
		}
		return json(200, out);
	}

	private Resp addAppointment(Map<String, Object> in) {
		if (in == null) return json(400, map("message", "Missing appointment"));
		String providerNo = str(in.get("providerNo")), date = str(in.get("appointmentDate")), start = str(in.get("startTime"));
		if (provider(providerNo) == null) return json(404, map("message", "No provider " + providerNo));
		if (!mDemographics.containsKey(num(in.get("demographicNo")))) {
			return json(404, map("message", "No demographic " + str(in.get("demographicNo"))));
		}
		LocalTime t;
		try {
			LocalDate.parse(date);
			t = LocalTime.parse(start);
		} catch (RuntimeException e) {
			return json(400, map("message", "appointmentDate must be yyyy-MM-dd and startTime HH:mm"));
		}
		int minutes = (int) Math.max(1, num(in.get("duration")));
		if (taken(providerNo, date, t, minutes)) return json(409, map("message", "Time slot already booked"));
		long id = ++mNext;
		Map<String, Object> a = new LinkedHashMap<>(in);
		a.put("id", id);
		a.put("startTime", t.toString());
		a.put("endTime", t.plusMinutes(minutes).toString());
		a.put("duration", minutes);
		a.put("demographicNo", num(in.get("demographicNo")));
		mAppointments.put(id, a);
		return json(200, map("appointment", a));
	}

	private Resp deleteAppointment(Map<String, Object> in) {
		long id = in == null ? -1 : num(in.get("id"));
		if (mAppointments.remove(id) == null) return json(404, map("success", false, "message", "No appointment " + id));
		return json(200, map("success", true));
	}

	private Resp serviceAllowed(String demographicNo, String duration) {
		long gap = num(duration);
		LocalDate last = null;
		for (Map<String, Object> a : mAppointments.values()) {
			if (num(demographicNo) != num(a.get("demographicNo"))) continue;
			LocalDate d = LocalDate.parse(str(a.get("appointmentDate")));
			if (last == null || d.isAfter(last)) last = d;
		}
		if (last == null || gap <= 0) return json(200, map("allowed", true, "remainingDays", "0"));
		long elapsed = ChronoUnit.DAYS.between(last, LocalDate.now(ZoneOffset.UTC));
		if (elapsed >= gap) return json(200, map("allowed", true, "remainingDays", "0"));
		return json(200, map("allowed", false, "remainingDays", String.valueOf(gap - elapsed)));
	}

	private Resp appointmentExists(String demographicNo, String date) {
		for (Map<String, Object> a : mAppointments.values()) {
			if (num(demographicNo) == num(a.get("demographicNo")) && date.equals(str(a.get("appointmentDate")))) {
				El p = provider(str(a.get("providerNo")));
				return json(200, map("apptExists", "yes", "apptTimeslot", str(a.get("startTime")) + "-" + str(a.get("endTime")),
						"providerNo", str(a.get("providerNo")), "providerName", p == null ? "" : name(p), "dateFormatted", date));
			}
		}
		return json(200, map("apptExists", "no", "dateFormatted", date));
	}

	// ------------------------------------------------------------------ SMS, HubSpot, Stripe

	private Resp sms(Req r) {
		if (!r.is("send-verification-code")) return json(404, map("status", false, "message", "No such resource"));
		String key = r.query.get("apiKey"), number = r.query.get("number"), body = r.query.get("body");
		if (key == null || key.isEmpty()) return json(401, map("status", false, "message", "Missing apiKey"));
		if (number == null || number.replaceAll("[^0-9]", "").isEmpty()) return json(400, map("status", false, "message", "Invalid number"));
		Map<String, String> m = new LinkedHashMap<>();
		m.put("number", number);
		m.put("body", body == null ? "" : body);
		mSms.add(m);
		return json(200, map("status", true, "message", "Message sent", "id", String.valueOf(mSms.size())));
	}

	@SuppressWarnings("unchecked")
	private Resp hubspot(Req r) {
		if (!r.method.equals("POST") || !r.is("crm", "v3", "objects", "contacts")) {
			return json(404, map("status", "error", "message", "No such resource"));
		}
		// Any non-empty hapikey is accepted here, while HubSpot checks that the key is valid.
		if (r.query.get("hapikey") == null || r.query.get("hapikey").isEmpty()) {
			return json(401, map("status", "error", "message", "Authentication credentials not found", "category", "INVALID_AUTHENTICATION"));
		}
		Map<String, Object> body = Json.object(r.text());
		if (body == null || !(body.get("properties") instanceof Map)) {
			return json(400, map("status", "error", "message", "Invalid input JSON", "category", "VALIDATION_ERROR"));
		}
		Map<String, Object> props = (Map<String, Object>) body.get("properties");
		String email = str(props.get("email"));
		for (Map.Entry<String, Map<String, Object>> c : mContacts.entrySet()) {
			Map<String, Object> cp = (Map<String, Object>) c.getValue().get("properties");
			if (email != null && email.equalsIgnoreCase(str(cp.get("email")))) {
				return json(409, map("status", "error", "message", "Contact already exists. Existing ID: " + c.getKey(), "category", "CONFLICT"));
			}
		}
		String id = String.valueOf(++mNext);
		Map<String, Object> contact = map("id", id, "properties", props, "createdAt", Backend.now(), "archived", false);
		mContacts.put(id, contact);
		return json(201, contact);
	}

	private Resp stripe(Req r) {
		String auth = r.headers.getFirst("Authorization");
		// Any Bearer token with at least one character after the prefix passes, whereas Stripe
		// rejects a key it does not know with 401.
		if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
			return json(401, map("error", map("type", "invalid_request_error", "message", "You did not provide an API key.")));
		}
		if (r.method.equals("POST") && r.is("v1", "customers")) {
			Map<String, Object> c = map("id", "cus_" + (++mNext), "object", "customer", "created", System.currentTimeMillis() / 1000);
			// Form pairs are stored as flat string keys, so a bracketed name such as metadata[x]
			// stays one literal key here, where Stripe would expand it into a nested object.
			for (String pair : r.text().split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) c.put(java.net.URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						java.net.URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
			mStripeCustomers.put((String) c.get("id"), c);
			return json(200, c);
		}
		if (r.method.equals("GET") && r.is("v1", "customers", "*")) {
			Map<String, Object> c = mStripeCustomers.get(r.s(2));
			if (c != null) return json(200, c);
			return json(404, map("error", map("type", "invalid_request_error", "code", "resource_missing",
					"message", "No such customer: '" + r.s(2) + "'")));
		}
		return json(404, map("error", map("type", "invalid_request_error", "message", "Unrecognized request URL")));
	}

	// ------------------------------------------------------------------ payment page

	private Resp payment(Req r) {
		List<String> p = r.seg.size() > 0 && r.seg.get(0).equals("prod") ? r.seg.subList(1, r.seg.size()) : r.seg;
		String page = p.size() == 1 ? p.get(0) : "";
		if (page.equals("successful-payment")) {
			return Resp.text(200, "text/html; charset=utf-8", "<html><body><h1>Payment successful</h1><p>Transaction "
					+ El.escape(String.valueOf(r.query.get("txnId"))) + "</p></body></html>");
		}
		if (page.equals("failed-payment")) {
			return Resp.text(200, "text/html; charset=utf-8", "<html><body><h1>Payment failed</h1></body></html>");
		}
		if (!page.equals("index")) return Resp.text(404, "text/html", "<html><body>Not found</body></html>");
		String price = r.query.get("price");
		if (price == null || num(price) < 0) return Resp.text(400, "text/html", "<html><body>Missing price</body></html>");
		String currency = r.query.get("currency") == null ? "cad" : r.query.get("currency");
		String amount = String.format(Locale.US, "%.2f %s", num(price) / 100.0, currency.toUpperCase(Locale.US));
		Map<String, Object> pay = map("uniqueId", r.query.get("uniqueId"), "price", price, "currency", currency,
				"paid", mPaymentsPaid);
		mPayments.add(pay);
		if (!mPaymentsPaid) {
			return Resp.text(200, "text/html; charset=utf-8", "<html><body><h1>Payment</h1><p>Amount due: " + amount
					+ "</p><p id=\"status\">unpaid</p></body></html>");
		}
		String txn = "txn_" + (++mNext), charge = "ch_" + mNext;
		pay.put("txnId", txn);
		pay.put("chargeId", charge);
		String next = "https://pay.example/successful-payment?txnId=" + txn + "&chargeId=" + charge;
		return Resp.text(200, "text/html; charset=utf-8", "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + next
				+ "\"></head><body><p>Paid " + amount + "</p><script>window.location.href='" + next + "';</script></body></html>");
	}

	// ------------------------------------------------------------------ distance matrix

	private Resp distance(Req r) {
		if (!r.is("maps", "api", "distancematrix", "xml")) return Resp.text(404, "text/plain", "Not found");
		El out = new El("DistanceMatrixResponse");
		String key = r.query.get("key");
		double[] from = latLng(r.query.get("origins")), to = latLng(r.query.get("destinations"));
		if (key == null || key.isEmpty()) {
			out.set("status", "REQUEST_DENIED").set("error_message", "You must use an API key to authenticate each request.");
		} else if (from == null || to == null) {
			out.set("status", "INVALID_REQUEST").set("error_message", "origins and destinations must be lat,lng");
		} else {
			// The distance is the straight line between the two points, not a road route as Google
			// computes. The duration assumes 13.9 m/s: 13,900 m gives 1,000 s, shown as "17 mins".
			// Traffic is always 1.25 times that, here 1,250 s. Google returns duration_in_traffic
			// only when a departure time is given.
			long metres = Math.round(Backend.metres(from[0], from[1], to[0], to[1]));
			long seconds = Math.round(metres / 13.9);
			long traffic = Math.round(seconds * 1.25);
			// The origin and destination addresses echo the "lat,lng" text as sent, where Google
			// gives resolved street addresses.
			out.set("status", "OK").set("origin_address", r.query.get("origins")).set("destination_address", r.query.get("destinations"));
			El element = new El("element").set("status", "OK")
					.add(new El("duration").set("value", seconds).set("text", (seconds + 59) / 60 + " mins"))
					.add(new El("distance").set("value", metres).set("text", String.format(Locale.US, "%.1f km", metres / 1000.0)))
					.add(new El("duration_in_traffic").set("value", traffic).set("text", (traffic + 59) / 60 + " mins"));
			out.add(new El("row").add(element));
		}
		return Resp.text(200, "application/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + out.toXml());
	}

	private static double[] latLng(String s) {
		if (s == null) return null;
		String[] parts = s.split(",");
		if (parts.length != 2) return null;
		try {
			double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
			return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] {lat, lng} : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ place search

	private Resp places(Req r) {
		// The key parameter is not checked here or in geocode, unlike Google, which answers
		// REQUEST_DENIED without one.
		String input = " " + r.query.get("input").trim().toLowerCase(Locale.ROOT);
		List<Object> candidates = new ArrayList<>();
		for (El p : mPlaces) {
			if (!(" " + p.get("Name") + ", " + p.get("Address")).toLowerCase(Locale.ROOT).contains(input)) continue;
			candidates.add(map("name", p.get("Name"), "formatted_address", p.get("Address"), "geometry",
					map("location", map("lat", p.num("Latitude", 0), "lng", p.num("Longitude", 0)))));
		}
		return json(200, map("candidates", candidates, "status", candidates.isEmpty() ? "ZERO_RESULTS" : "OK"));
	}

	private Resp geocode(Req r) {
		double[] at = latLng(r.query.get("latlng"));
		El nearest = null;
		// Only a place closer than 100 m can match, so a point farther from every place gives
		// ZERO_RESULTS, where Google would still return an address.
		double best = 100;
		for (El p : mPlaces) {
			double m = Backend.metres(at[0], at[1], p.num("Latitude", 0), p.num("Longitude", 0));
			if (m < best) {
				nearest = p;
				best = m;
			}
		}
		List<Object> results = new ArrayList<>();
		if (nearest != null) results.add(map("formatted_address", nearest.get("Address")));
		return json(200, map("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK"));
	}

	// ------------------------------------------------------------------ images

	private Resp image(Req r) throws IOException {
		String path = String.join("/", r.seg);
		if (path.isEmpty() || !mBackend.namesImage(path)) return Resp.text(404, "text/plain", "No image " + path);
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color c = new Color(path.hashCode() & 0xffffff);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) img.setRGB(x, y, (x < 4 || y < 4 || x > 59 || y > 59) ? 0xffffff : c.getRGB());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return Resp.of(200, "image/png", out.toByteArray());
	}
}
