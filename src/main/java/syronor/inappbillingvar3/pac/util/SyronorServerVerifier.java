package syronor.inappbillingvar3.pac.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import syronor.execreate.lphalcia.http.httpres;

/**
 * Has the vendor's server check a purchase: POSTs its data, signature and the app's key, run as
 * execute("start"). onPostExecute, which the caller overrides, gets 1 when the server answers "1"
 * (accepted), else 0.
 */
public class SyronorServerVerifier extends AsyncTask<String, Void, Long> {
	private static final String TAG = "SyronorServerVerifier";
	private static final String VERIFY_URL = "https://billing.example/app/item/verify.php";
	private final String url;
	private final String postData;

	public SyronorServerVerifier(Context context, String key, String json, String signature) {
		url = httpres.serverUrl(context, VERIFY_URL);
		postData = "data=" + encode(json) + "&signature=" + encode(signature) + "&key=" + encode(key);
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}

	@Override
	protected Long doInBackground(String... params) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(postData.getBytes("UTF-8"));
			out.close();
			if (con.getResponseCode() != 200) return 0L;
			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[256];
			for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
			in.close();
			return "1".equals(body.toString("UTF-8").trim()) ? 1L : 0L;
		} catch (Exception e) {
			Log.d(TAG, url + ": " + e);
			return 0L;
		} finally {
			if (con != null) con.disconnect();
		}
	}
}
