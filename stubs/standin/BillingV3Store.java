package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's in-app billing service, version 3, answering unpaid: billing is supported,
 * nothing is owned, and the purchase page it hands out never pays (whoever plays the device hands back
 * RESULT_CANCELED). Only a test's own addOwned puts an owned item in.
 */
public class BillingV3Store extends IInAppBillingService.Stub {
	private final Context context;
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();

	public BillingV3Store(Context context) {
		this.context = context;
	}

	public synchronized void addOwned(String sku, long time) throws JSONException {
		JSONObject p = new JSONObject();
		p.put("packageName", context.getPackageName());
		p.put("productId", sku);
		p.put("purchaseTime", time);
		p.put("purchaseState", 0);
		p.put("purchaseToken", "token." + sku + "." + time);
		owned.put(sku, p);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	/**
	 * An unknown sku still gets a buy page here, while Google Play answers 4 (item unavailable);
	 * apiVersion, packageName, type and developerPayload are ignored.
	 */
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle b = new Bundle();
		if (owned.containsKey(sku)) {
			b.putInt("RESPONSE_CODE", 7);
			return b;
		}
		Intent page = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, page, PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
			skus.add(e.getKey());
			data.add(e.getValue().toString());
			// Each signature is an empty string, unlike Google Play, which signs every purchase
			// data string.
			signatures.add("");
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
			if (e.getValue().optString("purchaseToken").equals(purchaseToken)) {
				owned.remove(e.getKey());
				return 0;
			}
		}
		return 8;
	}
}
