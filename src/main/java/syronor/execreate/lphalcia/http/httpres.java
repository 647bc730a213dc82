package syronor.execreate.lphalcia.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One request to the vendor's server, run in the background as execute("start"): a GET, or a POST
 * of the pairs given to postData_set. dataLoad gets the body on the UI thread, or "" when the
 * request failed. The manifest's "serverURL" meta-data, when present, takes the place of the
 * scheme and host of the URL given.
 */
public abstract class httpres extends AsyncTask<String, Void, String> {
	private static final String TAG = "httpres";
	private final String url;
	private final boolean post;
	private final StringBuilder postData = new StringBuilder();

	public httpres(Context context, String url, boolean post) {
		this.url = serverUrl(context, url);
		this.post = post;
	}

	public static String serverUrl(Context context, String url) {
		String server = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) server = ai.metaData.getString("serverURL");
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "" + e);
		}
		if (server == null) return url;
		int path = url.indexOf('/', url.indexOf("//") + 2);
		return server + (path < 0 ? "" : url.substring(path));
	}

	public void postData_set(String key, String value) {
		try {
			if (postData.length() > 0) postData.append('&');
			postData.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			Log.d(TAG, "" + e);
		}
	}

	public void free_httpres() {
		cancel(true);
	}

	public abstract void dataLoad(String str);

	@Override
	protected String doInBackground(String... params) {
		return load(url, post ? postData.toString() : null);
	}

	/** The body of a GET, or of a POST of the form data given; "" when the request failed. */
	public static String load(String url, String form) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			if (form != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = con.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			if (con.getResponseCode() >= 400) return "";
			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.d(TAG, url + ": " + e);
			return "";
		} finally {
			if (con != null) con.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String body) {
		dataLoad(body);
	}
}
