package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for the Android Market's v2 billing service (bound with the action
 * com.android.vending.billing.MarketBillingService.BIND). It answers unpaid: billing is supported;
 * a purchase request gets a purchase page, which then closes without payment (the RESPONSE_CODE
 * broadcast RESULT_USER_CANCELED); the game's points are unmanaged items, so nothing is restored.
 * Only notifyPurchase, a test's own call, reports a purchase. Its broadcasts go out through the
 * Context it is given.
 */
public class MarketV2Store extends IMarketBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private final Context context;
	private final HashMap<String, JSONObject> orders = new HashMap<String, JSONObject>();
	private long requestId;

	public MarketV2Store(Context context) {
		this.context = context;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		if (request.getInt("API_VERSION") != 1 || request.getString("PACKAGE_NAME") == null) {
			answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return answer;
		}
		if ("CHECK_BILLING_SUPPORTED".equals(method)) return answer;
		long id = ++requestId;
		answer.putLong("REQUEST_ID", id);
		int later = RESULT_OK;
		if ("REQUEST_PURCHASE".equals(method)) {
			Intent page = new Intent("standin.MarketV2Store.PURCHASE_PAGE");
			page.putExtra("ITEM_ID", request.getString("ITEM_ID"));
			answer.putParcelable("PURCHASE_INTENT",
					PendingIntent.getActivity(context, 0, page, PendingIntent.FLAG_IMMUTABLE));
			later = RESULT_USER_CANCELED;
		} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
			purchaseStateChanged(request.getLong("NONCE"), request.getStringArray("NOTIFY_IDS"));
		} else if (!"CONFIRM_NOTIFICATIONS".equals(method) && !"RESTORE_TRANSACTIONS".equals(method)) {
			answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return answer;
		}
		Intent response = new Intent("com.android.vending.billing.RESPONSE_CODE");
		response.putExtra("request_id", id);
		response.putExtra("response_code", later);
		context.sendBroadcast(response);
		return answer;
	}

	public String notifyPurchase(String sku) throws JSONException {
		String id = UUID.randomUUID().toString();
		JSONObject order = new JSONObject();
		order.put("notificationId", id);
		order.put("productId", sku);
		order.put("purchaseTime", System.currentTimeMillis());
		order.put("purchaseState", 0);
		orders.put(id, order);
		Intent notify = new Intent("com.android.vending.billing.IN_APP_NOTIFY");
		notify.putExtra("notification_id", id);
		context.sendBroadcast(notify);
		return id;
	}

	private void purchaseStateChanged(long nonce, String[] notifyIds) {
		try {
			JSONArray list = new JSONArray();
			for (String id : notifyIds) {
				if (orders.containsKey(id)) list.put(orders.get(id));
			}
			JSONObject data = new JSONObject();
			data.put("nonce", nonce);
			data.put("orders", list);
			Intent changed = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
			// Only inapp_signed_data is put in; the Market also sends an inapp_signature extra
			// that signs this data.
			changed.putExtra("inapp_signed_data", data.toString());
			context.sendBroadcast(changed);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
