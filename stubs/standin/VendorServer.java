package standin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the vendor's server, on this machine at the port of the manifest's "serverURL".
 * Answer formats (bodies are plain text):
 *   GET  /app/item/getuuid.php?pname=&dev=          a new 32-character user id
 *   GET  /app/item/getitemlist.php?pname=           code=point=type=price,...  (type 1: consumable)
 *   GET  /app/item/paymentcheck.php?pname=&u_id=    points,code,code,...  the points registered and not yet
 *                                                   fetched (then cleared), then every item the user bought
 *   POST /app/item/paymentreg.php  u_id,item_code (code,code,...),time,pname   OK, or ERR1 for an unknown
 *                                                   item or no user
 *   POST /app/item/verify.php  data,signature,key   0: refused (no key is made for the purchase check)
 *   GET  /link/certify.php?app_code=&u_id=...       0: not purchased (a licence server: always refuses)
 *   GET  /app/news/?lang=                           the news page
 */
public class VendorServer {
	private static final String TAG = "VendorServer";
	static final String[] ITEMS = {
		"kemcoit00760001=100=1=100",
		"kemcoit00760002=600=1=500",
		"kemcoit00760003=1250=1=1000",
		"kemcoit00760004=2600=1=2000",
	};
	private static HttpServer server;
	private static final Map<String, Integer> pending = new HashMap<String, Integer>();
	private static final Map<String, Set<String>> bought = new HashMap<String, Set<String>>();

	/** Starts the server at the port that the app's "serverURL" names; once a JVM. */
	public static synchronized void start(Context context) throws Exception {
		if (server != null) return;
		String url = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("serverURL");
		try {
			server = HttpServer.create(new InetSocketAddress("localhost", Uri.parse(url).getPort()), 0);
		} catch (BindException e) {
			Log.i(TAG, "already running: " + url);
			return;
		}
		server.createContext("/", VendorServer::handle);
		server.start();
		Log.i(TAG, "listening at " + url);
	}

	private static void handle(HttpExchange ex) {
		try {
			String q = ex.getRequestURI().getRawQuery();
			if ("POST".equals(ex.getRequestMethod())) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				InputStream in = ex.getRequestBody();
				for (int c; (c = in.read()) >= 0; ) b.write(c);
				q = b.toString("UTF-8");
			}
			Map<String, String> p = params(q);
			String path = ex.getRequestURI().getPath();
			String body = answer(path, p);
			Log.i(TAG, path + " " + p + " -> " + body);
			byte[] out = body.getBytes("UTF-8");
			ex.sendResponseHeaders(out.length > 0 ? 200 : 404, out.length > 0 ? out.length : -1);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			Log.e(TAG, "" + e);
			ex.close();
		}
	}

	private static synchronized String answer(String path, Map<String, String> p) {
		String user = p.get("u_id");
		switch (path) {
		case "/app/item/getuuid.php":
			return UUID.randomUUID().toString().replace("-", "");
		case "/app/item/getitemlist.php":
			return String.join(",", ITEMS);
		case "/app/item/paymentcheck.php": {
			Integer points = pending.remove(user);
			Set<String> items = bought.get(user);
			return (points == null ? 0 : points) + (items == null ? "" : "," + String.join(",", items));
		}
		case "/app/item/paymentreg.php": {
			if (user == null || user.isEmpty() || p.get("item_code") == null) return "ERR1";
			int points = 0;
			for (String code : p.get("item_code").split(",")) {
				int found = -1;
				for (String item : ITEMS) {
					if (item.startsWith(code + "=")) found = Integer.parseInt(item.split("=")[1]);
				}
				if (found < 0) return "ERR1";
				points += found;
			}
			for (String code : p.get("item_code").split(",")) {
				bought.computeIfAbsent(user, k -> new LinkedHashSet<String>()).add(code);
			}
			pending.merge(user, points, Integer::sum);
			return "OK";
		}
		case "/app/item/verify.php":
		case "/link/certify.php":
			return "0";
		case "/app/news/":
			return "<html><body><h1>News</h1><p>lang=" + p.get("lang") + "</p></body></html>";
		default:
			return "";
		}
	}

	private static Map<String, String> params(String q) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		if (q == null) return p;
		for (String kv : q.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) p.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
		return p;
	}
}
