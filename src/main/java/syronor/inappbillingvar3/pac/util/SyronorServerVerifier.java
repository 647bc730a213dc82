package syronor.inappbillingvar3.pac.util;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;

import syronor.execreate.lphalcia.http.httpres;

/**
 * Has the vendor's server check a purchase: POSTs its data, signature and the app's key, run as
 * execute("start"). onPostExecute, which the caller overrides, gets 1 when the server answers "1"
 * (accepted), else 0.
 */
public class SyronorServerVerifier extends AsyncTask<String, Void, Long> {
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
		return "1".equals(httpres.load(url, postData).trim()) ? 1L : 0L;
	}
}
