/*
 * Every change the app makes lives only in this process's memory, including bound devices, gesture
 * passwords, SMS codes, sessions and uploaded avatars. Each start reads bank-data.json afresh and
 * nothing is written back, so a restart returns every customer to the seed state. The hooks
 * expireSessions, setCurrentVersion, setForcedUpdate, setBundleVersion, noProductTypes and
 * lastSmsCode are plain Java calls that change that memory directly, and route() gives none of
 * them an address over HTTP.
 */
package bankserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in bank server. The bank's real back end can't be had, so this small working replacement
 * answers exactly the requests the app's code sends, under "/dBank/", with answers computed from an
 * in-memory state seeded from stubs/server/bank-data.json (customers, balances in cents, held products
 * and funds, notices). Sessions are kept by the JSESSIONID cookie. Request bodies are decrypted with
 * stubs/server/server_rsa.pk8, the private half of res/raw/server_rsa. The resource bundle zip is built
 * at start from stubs/server/bundle/ (01 guide pictures, 02/03/04 icons and config.xml).
 *
 * Run by hand: java -cp ... bankserver.BankServer 8080 (working directory: the project root).
 */
public class BankServer {
	static final String ROOT = "stubs/server/";
	static final String TIMEOUT = "会话超时，请重新登录";

	/** One customer of the seed data; amounts in cents. */
	static final class Customer {
		String phone, loginPwd, gesturePwd, custNo, idNo, cardNo, conAcctNo, name, needResetPassword, avatar;
		List<String> devices = new ArrayList<String>();
		long K_AMT, D_AMT;
		List<Map<String, String>> products = new ArrayList<Map<String, String>>();
		List<Map<String, String>> funds = new ArrayList<Map<String, String>>();
		transient int gestureErrors;
		transient byte[] avatarPng;
		transient int avatarVersion;
	}

	/** The seed file's shape. */
	static final class Data {
		String appVersion, updateDesc, bundleVersion;
		boolean forcedUpdate;
		int gestureLimit;
		List<Customer> customers;
		List<Map<String, String>> notices, adverts;
		JsonObject indexData;
		Map<String, List<Map<String, String>>> enterprises;
	}

	static final class Session {
		final Customer customer;
		String smsCode;

		Session(Customer customer) {
			this.customer = customer;
		}
	}

	/** One request: its parameters (query string, form or top-level JSON fields) and session. */
	static final class Req {
		HttpExchange ex;
		byte[] body;
		Map<String, String> params = new HashMap<String, String>();
		String sessionId;
		Session session;

		String get(String k) {
			String v = params.get(k);
			return v == null ? "" : v;
		}
	}

	private final Gson gson = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final Data data;
	private final BankCrypto crypto;
	private final byte[] bundleZip;
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private HttpServer http;
	private ExecutorService executor;
	private String lastSmsCode;
	private int smsOrderNo;

	BankServer() throws Exception {
		try (Reader r = Files.newBufferedReader(Paths.get(ROOT + "bank-data.json"), StandardCharsets.UTF_8)) {
			data = gson.fromJson(r, Data.class);
		}
		for (Customer c : data.customers) {
			if (c.avatar != null && !c.avatar.isEmpty()) {
				c.avatarPng = Files.readAllBytes(Paths.get(ROOT + "images/" + c.avatar));
			}
		}
		crypto = new BankCrypto(Paths.get(ROOT + "server_rsa.pk8"));
		bundleZip = zipDir(new File(ROOT + "bundle"));
	}

	/** Starts a server on the port (0 = a free port) of the loopback address. */
	public static BankServer start(int port) {
		try {
			BankServer s = new BankServer();
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.http.createContext("/", s::handle);
			s.executor = Executors.newCachedThreadPool();
			s.http.setExecutor(s.executor);
			s.http.start();
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("bank server did not start", e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** The last text-message code the stand-in sent (what the phone's owner would read). */
	public synchronized String lastSmsCode() {
		return lastSmsCode;
	}

	/** Every open session times out (the bank answers "会话超时，请重新登录" to its cookie). */
	public synchronized void expireSessions() {
		sessions.clear();
	}

	/** The version the bank currently offers (compared with the app's CustVer). */
	public synchronized void setCurrentVersion(String version) {
		data.appVersion = version;
	}

	/** Whether an update to the current version is forced (type "1") or optional (type "0"). */
	public synchronized void setForcedUpdate(boolean forced) {
		data.forcedUpdate = forced;
	}

	/** The resource bundle's version (APP_IMG_VER); null: the bank offers none (STATUS "0"). */
	public synchronized void setBundleVersion(String version) {
		data.bundleVersion = version;
	}

	/** The merchant has no product types (yet): its list is empty. */
	public synchronized void noProductTypes(String enterprise) {
		data.enterprises.put(enterprise, new ArrayList<Map<String, String>>());
	}

	public static void main(String[] args) {
		BankServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[bank] stand-in bank server on http://127.0.0.1:" + s.port() + "/dBank/");
	}

	// ------------------------------------------------------------------ dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req q = read(ex);
			String path = ex.getRequestURI().getPath();
			String p = path.startsWith("/dBank/") ? path.substring(7) : path.substring(1);
			synchronized (this) {
				route(q, p);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void route(Req q, String p) throws Exception {
		switch (p) {
		case "login/verSionCheck.do": versionCheck(q); return;
		case "bundle.zip": send(q.ex, 200, "application/zip", bundleZip); return;
		case "login/login.do": login(q); return;
		case "login/logout.do": logout(q); return;
		case "login/sendSmsCode.do": sendSmsCode(q); return;
		case "sms/validateLoginSmsCode.do": validateSmsCode(q); return;
		case "login/getNewNoticeNum.do": noticeNum(q); return;
		case "public/getIndexData.do": indexData(q); return;
		case "createHeadImg.do": headImg(q); return;
		case "setHeadPortrait.do": setHeadPortrait(q); return;
		case "transfer/getContract.do": contract(q); return;
		case "accountQry.do": accountQry(q); return;
		case "trans/getUserAssetsInfo.do": assets(q); return;
		case "login/addHandSignalPwd.do": addGesture(q); return;
		case "login/handSignalPwdLogin.do": gestureLogin(q); return;
		case "biz05/loginHandSignalPwd.do": sessionGesture(q, "手势密码设置成功"); return;
		case "biz05/resetHandSignalPwd.do": sessionGesture(q, "手势密码重置成功"); return;
		case "updateAcctNoPwdValidate.do": acctNoPwdValidate(q); return;
		case "client/user/foodtype/list.json": foodTypes(q); return;
		case "client/user/version/view.json": clientVersion(q); return;
		default:
		}
		if (p.startsWith("download/") && p.endsWith(".apk")) {
			send(q.ex, 200, "application/vnd.android.package-archive", updatePackage());
		} else if (p.startsWith("headImg/") && p.endsWith(".png")) {
			Customer c = byField("custNo", p.substring(8, p.length() - 4));
			if (c == null || c.avatarPng == null) {
				send(q.ex, 404, "text/plain", new byte[0]);
			} else {
				send(q.ex, 200, "image/png", c.avatarPng);
			}
		} else if (p.startsWith("images/") && p.matches("images/[A-Za-z0-9_]+\\.png")) {
			File f = new File(ROOT + p);
			if (f.isFile()) {
				send(q.ex, 200, "image/png", Files.readAllBytes(f.toPath()));
			} else {
				send(q.ex, 404, "text/plain", new byte[0]);
			}
		} else {
			send(q.ex, 404, "text/plain;charset=UTF-8", ("no such page: " + p).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ------------------------------------------------------------------ version and bundle

	/** login/verSionCheck.do?OsType=android&CustVer=..&bankCode=.. (empty POST). */
	private void versionCheck(Req q) {
		JsonObject o = new JsonObject();
		boolean newer = compareVersions(q.get("CustVer"), data.appVersion) < 0;
		o.addProperty("needUp", newer ? "1" : "0");
		o.addProperty("type", data.forcedUpdate ? "1" : "0");
		o.addProperty("desc", newer ? "发现新版本" + data.appVersion + "\n" + data.updateDesc : "您的软件是最新版本!");
		o.addProperty("url", base(q) + "download/symedor_" + data.appVersion + ".apk");
		o.addProperty("STATUS", data.bundleVersion == null ? "0" : "1");
		if (data.bundleVersion != null) {
			o.addProperty("APP_IMG_VER", data.bundleVersion);
			o.addProperty("APP_IMG_URL", base(q) + "bundle.zip");
		}
		json(q, o);
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int u = i < x.length ? num(x[i]) : 0, v = i < y.length ? num(y[i]) : 0;
			if (u != v) {
				return u < v ? -1 : 1;
			}
		}
		return 0;
	}

	private static int num(String s) {
		String d = s.replaceAll("[^0-9]", "");
		return d.isEmpty() ? 0 : Integer.parseInt(d);
	}

	/** The bundle folders as a zip with entries "01/", "01/guide1.png", ... "02/config.xml". */
	static byte[] zipDir(File dir) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bos)) {
			File[] subs = dir.listFiles();
			java.util.Arrays.sort(subs);
			for (File sub : subs) {
				if (!sub.isDirectory()) {
					continue;
				}
				zip.putNextEntry(new ZipEntry(sub.getName() + "/"));
				zip.closeEntry();
				File[] files = sub.listFiles();
				java.util.Arrays.sort(files);
				for (File f : files) {
					zip.putNextEntry(new ZipEntry(sub.getName() + "/" + f.getName()));
					zip.write(Files.readAllBytes(f.toPath()));
					zip.closeEntry();
				}
			}
		}
		return bos.toByteArray();
	}

	/** Stand-in update package: a zip that names the version it stands for. */
	private byte[] updatePackage() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bos)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write(("Stand-in update package of the app, version " + data.appVersion + ".\n")
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bos.toByteArray();
	}

	// ------------------------------------------------------------------ login, SMS, logout

	/** login/login.do: body = CryptoUtil envelope of {LOGONID, loginPwd (RSA), DEVICENO, ...}. */
	private void login(Req q) {
		JsonObject in;
		String pwd;
		try {
			in = JsonParser.parseString(crypto.unwrap(new String(q.body, StandardCharsets.UTF_8))).getAsJsonObject();
			pwd = crypto.rsa(str(in, "loginPwd"));
		} catch (Exception e) {
			fail(q, "0", "报文解密失败");
			return;
		}
		Customer c = byField("phone", str(in, "LOGONID"));
		if (c == null) {
			fail(q, "0", "该手机号尚未注册");
		} else if (!c.loginPwd.equals(pwd)) {
			fail(q, "0", "登录密码错误");
		} else {
			JsonObject o = loginAnswer(q, c, str(in, "DEVICENO"));
			o.addProperty("MSG", "登录成功");
			json(q, o);
		}
	}

	/** Opens a session (cookie) and answers the customer's fields, as both logins do. */
	private JsonObject loginAnswer(Req q, Customer c, String deviceNo) {
		String id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		sessions.put(id, new Session(c));
		q.ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		JsonObject o = new JsonObject();
		o.addProperty("STATUS", "1");
		o.addProperty("custNo", c.custNo);
		o.addProperty("idNo", c.idNo);
		o.addProperty("cardNo", c.cardNo);
		o.addProperty("name", c.name);
		o.addProperty("mobileNo", c.phone);
		o.addProperty("needResetPassword", c.needResetPassword == null ? "0" : c.needResetPassword);
		// "0" sends the app to device binding; "1" means this device is bound already.
		o.addProperty("needSmsValidation", c.devices.contains(deviceNo) && !deviceNo.isEmpty() ? "1" : "0");
		boolean gesture = c.gesturePwd != null && !c.gesturePwd.isEmpty();
		if (gesture) {
			o.addProperty("HaveHandSignal", "1");
		}
		o.addProperty("needHandSignal", gesture ? "1" : "0");
		return o;
	}

	/** login/logout.do: ends the session of the cookie. */
	private void logout(Req q) {
		if (q.sessionId != null) {
			sessions.remove(q.sessionId);
		}
		JsonObject o = new JsonObject();
		o.addProperty("STATUS", "1");
		o.addProperty("MSG", "退出成功");
		json(q, o);
	}

	/** login/sendSmsCode.do {OPTYPE}: a fresh code for the session's phone. */
	private void sendSmsCode(Req q) {
		if (q.session == null) {
			fail(q, "005", TIMEOUT);
			return;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		q.session.smsCode = code;
		lastSmsCode = code;
		String phone = q.session.customer.phone;
		// No text message goes out: the code is only printed to standard output and kept for
		// lastSmsCode(), though the answer's MSG still says it was sent to the phone.
		System.out.println("[bank] SMS to " + phone + ": 您的验证码是" + code);
		JsonObject o = new JsonObject();
		o.addProperty("STATUS", "1");
		o.addProperty("smsOrderNo", String.format("%04d", ++smsOrderNo));
		o.addProperty("MSG", "验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
		json(q, o);
	}

	/** sms/validateLoginSmsCode.do {DEVICENO, VALICODE}: checks the code and binds the device. */
	private void validateSmsCode(Req q) {
		if (q.session == null) {
			fail(q, "005", TIMEOUT);
		} else if (q.session.smsCode == null || !q.session.smsCode.equals(q.get("VALICODE"))) {
			fail(q, "0", "短信验证码错误");
		} else {
			q.session.smsCode = null;
			Customer c = q.session.customer;
			String dev = q.get("DEVICENO");
			if (!dev.isEmpty() && !c.devices.contains(dev)) {
				c.devices.add(dev);
			}
			ok(q, "设备绑定成功");
		}
	}

	// ------------------------------------------------------------------ gesture password

	/** login/addHandSignalPwd.do {CUSTNO, IDNO, DEVICENO, SIGNPWD (RSA)}. */
	private void addGesture(Req q) throws Exception {
		Customer c = byCustNoAndId(q);
		if (c == null) {
			fail(q, "0", "客户信息不存在");
			return;
		}
		c.gesturePwd = crypto.rsa(q.get("SIGNPWD"));
		c.gestureErrors = 0;
		ok(q, "手势密码设置成功");
	}

	/** login/handSignalPwdLogin.do {CUSTNO, IDNO, DEVICENO, SIGNPWD (RSA), ...}. */
	private void gestureLogin(Req q) throws Exception {
		Customer c = byCustNoAndId(q);
		if (c == null) {
			fail(q, "2", "客户信息不存在，请使用账号密码登录");
			return;
		}
		if (c.gesturePwd == null || c.gesturePwd.isEmpty()) {
			fail(q, "2", "尚未设置手势密码，请使用账号密码登录");
			return;
		}
		if (c.gesturePwd.equals(crypto.rsa(q.get("SIGNPWD")))) {
			c.gestureErrors = 0;
			JsonObject o = loginAnswer(q, c, q.get("DEVICENO"));
			o.addProperty("MSG", "登录成功");
			json(q, o);
			return;
		}
		c.gestureErrors++;
		if (c.gestureErrors >= data.gestureLimit) {
			c.gesturePwd = "";
			c.gestureErrors = 0;
			fail(q, "2", "手势密码连续错误" + data.gestureLimit + "次，已失效，请使用账号密码登录");
			return;
		}
		JsonObject o = new JsonObject();
		o.addProperty("STATUS", "0");
		o.addProperty("MSG", "手势密码错误");
		// The app shows ERRTIME + 1: the count of failures before this one.
		o.addProperty("ERRTIME", String.valueOf(c.gestureErrors - 1));
		json(q, o);
	}

	/** biz05/loginHandSignalPwd.do and biz05/resetHandSignalPwd.do {SIGNPWD (RSA)}, session only. */
	private void sessionGesture(Req q, String msg) throws Exception {
		if (q.session == null) {
			fail(q, "005", TIMEOUT);
			return;
		}
		q.session.customer.gesturePwd = crypto.rsa(q.get("SIGNPWD"));
		q.session.customer.gestureErrors = 0;
		ok(q, msg);
	}

	// ------------------------------------------------------------------ home and tabs

	/** login/getNewNoticeNum.do {sawID, bankCode}: notices newer than the newest seen ID. */
	private void noticeNum(Req q) {
		int seen = 0;
		for (String t : q.get("sawID").split("[^0-9]+")) {
			if (!t.isEmpty()) {
				seen = Math.max(seen, Integer.parseInt(t));
			}
		}
		int unread = 0;
		Map<String, String> latest = null;
		for (Map<String, String> n : data.notices) {
			int id = Integer.parseInt(n.get("ID"));
			if (id > seen) {
				unread++;
			}
			if (latest == null || id > Integer.parseInt(latest.get("ID"))) {
				latest = n;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("STATUS", "1");
		o.addProperty("MSG", "");
		o.addProperty("noticeNum", String.valueOf(unread));
		if (latest != null) {
			JsonObject n = gson.toJsonTree(latest).getAsJsonObject();
			n.addProperty("SAW", Integer.parseInt(latest.get("ID")) > seen ? "0" : "1");
			o.add("List", n);
		}
		JsonArray ads = new JsonArray();
		for (Map<String, String> a : data.adverts) {
			JsonObject ad = gson.toJsonTree(a).getAsJsonObject();
			ad.addProperty("IMAGESRC", base(q) + a.get("IMAGESRC"));
			ad.addProperty("URL", base(q) + a.get("URL"));
			ads.add(ad);
		}
		o.add("List1", ads);
		json(q, o);
	}

	/** public/getIndexData.do: the home page's figures (IndexJsonDataObject). */
	private void indexData(Req q) {
		JsonObject o = data.indexData.deepCopy();
		o.addProperty("STATUS", "1");
		o.addProperty("MSG", "");
		LocalDate now = LocalDate.now();
		o.addProperty("TRXDATE", now.toString());
		o.addProperty("TRXTIME", java.time.LocalTime.now().withNano(0).toString());
		json(q, o);
	}

	/** createHeadImg.do (empty POST, cookies): STATUS "1" and the avatar's URL. */
	private void headImg(Req q) {
		if (q.session == null) {
			fail(q, "0", TIMEOUT);
		} else if (q.session.customer.avatarPng == null) {
			fail(q, "0", "尚未上传头像");
		} else {
			Customer c = q.session.customer;
			JsonObject o = new JsonObject();
			o.addProperty("STATUS", "1");
			o.addProperty("URL", base(q) + "headImg/" + c.custNo + ".png?v=" + c.avatarVersion);
			json(q, o);
		}
	}

	/** setHeadPortrait.do: raw image/png body, cookies. */
	private void setHeadPortrait(Req q) {
		if (q.session == null) {
			fail(q, "0", TIMEOUT);
		} else if (q.body.length == 0) {
			fail(q, "0", "头像为空");
		} else {
			q.session.customer.avatarPng = q.body;
			q.session.customer.avatarVersion++;
			ok(q, "头像上传成功");
		}
	}

	/** transfer/getContract.do: the account number of the customer's card (none without a card). */
	private void contract(Req q) {
		if (q.session == null) {
			fail(q, "0", TIMEOUT);
			return;
		}
		JsonObject o = new JsonObject();
		o.addProperty("STATUS", "1");
		o.addProperty("MSG", "");
		if (!q.session.customer.conAcctNo.isEmpty()) {
			o.addProperty("conAcctNo", q.session.customer.conAcctNo);
		}
		json(q, o);
	}

	/** accountQry.do {PINFLAG, RESOURCE}: pots in cents; G = held products, J = held funds. */
	private void accountQry(Req q) {
		if (q.session == null) {
			fail(q, "0", TIMEOUT);
			return;
		}
		Customer c = q.session.customer;
		long g = 0, j = 0;
		for (Map<String, String> p : current(c.products)) {
			g += Long.parseLong(p.get("AMOUNT"));
		}
		for (Map<String, String> f : c.funds) {
			j += Long.parseLong(f.get("VALUE"));
		}
		JsonObject o = new JsonObject();
		o.addProperty("STATUS", "1");
		o.addProperty("MSG", "");
		o.addProperty("addressArray0", "login/mpage/PP07008.do");
		o.addProperty("addressArray1", "login/mpage/P8P07004.do");
		o.addProperty("addressArray2", "login/mpage/PP07012.do");
		o.addProperty("addressArray3", "mpage/PP07002.do");
		o.addProperty("K_AMT", String.valueOf(c.K_AMT));
		o.addProperty("D_AMT", String.valueOf(c.D_AMT));
		o.addProperty("G_AMT", String.valueOf(g));
		o.addProperty("J_AMT", String.valueOf(j));
		json(q, o);
	}

	/** trans/getUserAssetsInfo.do: held products (List) and funds (fundList), expired ones summed up. */
	private void assets(Req q) {
		if (q.session == null) {
			fail(q, "0", TIMEOUT);
			return;
		}
		Customer c = q.session.customer;
		LocalDate today = LocalDate.now();
		JsonArray list = new JsonArray();
		for (Map<String, String> p : current(c.products)) {
			JsonObject o = gson.toJsonTree(p).getAsJsonObject();
			LocalDate start = LocalDate.parse(p.get("INTDATE")), end = LocalDate.parse(p.get("DUEDATE"));
			o.remove("DUEDATE");
			o.addProperty("ENDDATE", String.valueOf(Math.max(0, ChronoUnit.DAYS.between(today, end))));
			o.addProperty("INCOMEDATE", String.valueOf(ChronoUnit.DAYS.between(start, end)));
			list.add(o);
		}
		int expired = c.products.size() - list.size();
		long expiredAmt = 0;
		for (Map<String, String> p : c.products) {
			if (!current(c.products).contains(p)) {
				expiredAmt += Long.parseLong(p.get("AMOUNT"));
			}
		}
		JsonArray funds = new JsonArray();
		int redeemed = 0;
		for (Map<String, String> f : c.funds) {
			if (Double.parseDouble(f.get("SHARE")) > 0) {
				funds.add(gson.toJsonTree(f));
			} else {
				redeemed++;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("STATUS", "1");
		o.addProperty("MSG", "");
		o.add("List", list);
		o.add("fundList", funds);
		o.addProperty("historyProFlag", expired > 0 ? "1" : "0");
		o.addProperty("historyPro", expired > 0
				? "已到期理财产品" + expired + "笔，共" + String.format("%.2f", expiredAmt / 100.0) + "元" : "");
		o.addProperty("funHFlag", redeemed > 0 ? "1" : "0");
		o.addProperty("funHistoryPro", redeemed > 0 ? "已赎回基金" + redeemed + "只" : "");
		json(q, o);
	}

	/** The products whose due date has not passed. */
	private static List<Map<String, String>> current(List<Map<String, String>> products) {
		List<Map<String, String>> r = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : products) {
			if (!LocalDate.parse(p.get("DUEDATE")).isBefore(LocalDate.now())) {
				r.add(p);
			}
		}
		return r;
	}

	/** updateAcctNoPwdValidate.do {ACCNO}: the session customer's card passed the card check. */
	private void acctNoPwdValidate(Req q) {
		if (q.session == null) {
			fail(q, "0", TIMEOUT);
		} else if (!q.session.customer.cardNo.equals(q.get("ACCNO"))) {
			fail(q, "0", "卡号与登录客户不符");
		} else {
			ok(q, "验证成功");
		}
	}

	// ------------------------------------------------------------------ com.obderia APPRestClient

	/** client/user/foodtype/list.json (form equalEnterpriseId): the enterprise's product types. */
	private void foodTypes(Req q) {
		List<Map<String, String>> types = data.enterprises.get(q.get("equalEnterpriseId"));
		JsonObject o = new JsonObject();
		if (types == null) {
			o.addProperty("state", 0);
			o.addProperty("message", "商家不存在");
		} else {
			o.addProperty("state", 1);
			o.addProperty("message", "成功");
			o.add("entities", gson.toJsonTree(types));
			JsonObject page = new JsonObject();
			page.addProperty("pageNo", 1);
			page.addProperty("pageSize", types.size());
			page.addProperty("totalCount", types.size());
			o.add("page", page);
		}
		json(q, o);
	}

	/** client/user/version/view.json: the current version and its package. */
	private void clientVersion(Req q) {
		JsonObject o = new JsonObject();
		o.addProperty("state", 1);
		o.addProperty("message", "成功");
		o.addProperty("version", data.appVersion);
		o.addProperty("url", base(q) + "download/symedor_" + data.appVersion + ".apk");
		json(q, o);
	}

	// ------------------------------------------------------------------ helpers

	private Customer byField(String field, String value) {
		for (Customer c : data.customers) {
			String v = "phone".equals(field) ? c.phone : c.custNo;
			if (v.equals(value)) {
				return c;
			}
		}
		return null;
	}

	private Customer byCustNoAndId(Req q) {
		Customer c = byField("custNo", q.get("CUSTNO"));
		return c != null && c.idNo.equals(q.get("IDNO")) ? c : null;
	}

	private static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String base(Req q) {
		String host = q.ex.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "127.0.0.1:" + q.ex.getLocalAddress().getPort();
		}
		return "http://" + host + "/dBank/";
	}

	private Req read(HttpExchange ex) throws IOException {
		Req q = new Req();
		q.ex = ex;
		try (InputStream in = ex.getRequestBody()) {
			q.body = in.readAllBytes();
		}
		parseForm(ex.getRequestURI().getRawQuery(), q.params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String text = new String(q.body, StandardCharsets.UTF_8).trim();
		if (text.startsWith("{")) {
			try {
				for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
					if (e.getValue().isJsonPrimitive()) {
						q.params.put(e.getKey(), e.getValue().getAsString());
					}
				}
			} catch (RuntimeException ignored) {
				// not JSON after all
			}
		} else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(text, q.params);
		}
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String line : cookies) {
				for (String c : line.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && "JSESSIONID".equals(kv[0]) && sessions.containsKey(kv[1])) {
						q.sessionId = kv[1];
						q.session = sessions.get(kv[1]);
					}
				}
			}
		}
		return q;
	}

	private static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			String[] kv = pair.split("=", 2);
			into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	private void ok(Req q, String msg) {
		fail(q, "1", msg);
	}

	private void fail(Req q, String status, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("STATUS", status);
		o.addProperty("MSG", msg);
		json(q, o);
	}

	private void json(Req q, JsonObject o) {
		try {
			send(q.ex, 200, "application/json;charset=UTF-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
