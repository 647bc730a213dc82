/*
 * Talks to the market's v2 billing service and reports every outcome through PurchaseController's
 * static methods. setContext must come first: it registers the receiver for the service's
 * broadcasts and opens the savePreData later calls use. Each request is stamped with method, API
 * version 1 and package, then sent at once when connected or queued until onServiceConnected.
 * Purchase and restore request ids are kept so the later RESPONSE_CODE broadcast can be routed;
 * purchase-state broadcasts are parsed, new purchases backed up and every notification id
 * confirmed.
 */
package syronor.execreate.lphalcia.inapp;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;

import syronor.execreate.lphalcia.inapp.Consts.Syronor_ResponseCode;

/**
 * Client of the Android Market's v2 billing service. Requests wait until the bind completes; the
 * market's answers and broadcasts go out through PurchaseController, and each new purchase is
 * backed up in savePreData.
 */
public class syronorBillingService implements ServiceConnection {
	private static final String TAG = "syronorBillingService";
	private Context context;
	private savePreData pref;
	private IMarketBillingService market;
	private boolean bound;
	private boolean receiving;
	/**
	 * Requests made before the service connected; they are sent in order once it does, or all
	 * answered as unavailable when binding is refused.
	 */
	private final ArrayList<Bundle> queue = new ArrayList<Bundle>();
	/**
	 * Ids of the latest accepted purchase and restore, -1 until then; the RESPONSE_CODE broadcast
	 * is matched against them.
	 */
	private long purchaseId = -1;
	private long restoreId = -1;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
				long id = intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1);
				// A broadcast without a response code reads RESULT_ERROR's ordinal, 6.
				Syronor_ResponseCode code = Syronor_ResponseCode.valueOf(
						intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, Syronor_ResponseCode.RESULT_ERROR.ordinal()));
				if (id == purchaseId) {
					PurchaseController.AsynchronousResponsChack(code);
				} else if (id == restoreId) {
					PurchaseController.last_checkResponseCode(code == Syronor_ResponseCode.RESULT_OK);
				}
			} else if (Consts.ACTION_NOTIFY.equals(action)) {
				// IN_APP_NOTIFY carries only a notification id; the details are asked for with
				// GET_PURCHASE_INFORMATION and a new random nonce, and come back as
				// PURCHASE_STATE_CHANGED.
				Bundle b = new Bundle();
				b.putLong(Consts.BILLING_REQUEST_NONCE, new SecureRandom().nextLong());
				b.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS,
						new String[] { intent.getStringExtra(Consts.NOTIFICATION_ID) });
				request(Consts.GET_PURCHASE_INFORMATION, b);
			} else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
				purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
			}
		}
	};

	public void setContext(Context context) {
		this.context = context;
		pref = new savePreData(context, context.getPackageName());
		IntentFilter filter = new IntentFilter(Consts.ACTION_RESPONSE_CODE);
		filter.addAction(Consts.ACTION_NOTIFY);
		filter.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
		// The receiver is tied to this context, which unbind later uses to unregister it.
		context.registerReceiver(receiver, filter);
		receiving = true;
	}

	/**
	 * The flags make a second call do nothing to receiver or binding; queued requests are dropped
	 * without any callback.
	 */
	public void unbind() {
		if (receiving) {
			context.unregisterReceiver(receiver);
			receiving = false;
		}
		if (bound) {
			context.unbindService(this);
			bound = false;
		}
		market = null;
		queue.clear();
	}

	public void buychack() {
		// The answer reaches checkBillingSupportedResponse when the bundle is sent in send.
		request(Consts.CHECK_BILLING_SUPPORTED, new Bundle());
	}

	public void requestStart(String item) {
		Bundle b = new Bundle();
		b.putString(Consts.BILLING_REQUEST_ITEM_ID, item);
		request(Consts.REQUEST_PURCHASE, b);
	}

	public void historrychack() {
		Bundle b = new Bundle();
		b.putLong(Consts.BILLING_REQUEST_NONCE, new SecureRandom().nextLong());
		request(Consts.RESTORE_TRANSACTIONS, b);
	}

	/**
	 * Every request gets the three common keys and goes straight to send when connected. Otherwise
	 * it waits in the queue and only the first queued request binds; if bindService returns false
	 * the queue is flushed through send with no service, so each request is answered as
	 * RESULT_SERVICE_UNAVAILABLE.
	 */
	private void request(String method, Bundle b) {
		b.putString(Consts.BILLING_REQUEST_METHOD, method);
		b.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
		b.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, context.getPackageName());
		if (market != null) {
			send(b);
			return;
		}
		queue.add(b);
		if (!bound) {
			Intent i = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
			i.setPackage(Consts.MARKET_PACKAGE);
			bound = context.bindService(i, this, Context.BIND_AUTO_CREATE);
			if (!bound) {
				Log.w(TAG, "no market billing service");
				sendQueue();
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		market = IMarketBillingService.Stub.asInterface(service);
		sendQueue();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the interface is dropped; bound stays true, so later requests queue and wait for
		// the system to reconnect instead of binding again.
		market = null;
	}

	private void sendQueue() {
		while (!queue.isEmpty()) {
			// remove(0) sends the requests first in, first out.
			send(queue.remove(0));
		}
	}

	private void send(Bundle b) {
		String method = b.getString(Consts.BILLING_REQUEST_METHOD);
		Bundle res = null;
		try {
			// With no service, or after a RemoteException, res stays null and the code stays
			// RESULT_SERVICE_UNAVAILABLE.
			if (market != null) res = market.sendBillingRequest(b);
		} catch (RemoteException e) {
			Log.w(TAG, "" + e);
		}
		Syronor_ResponseCode code = Syronor_ResponseCode.RESULT_SERVICE_UNAVAILABLE;
		if (res != null) {
			code = Syronor_ResponseCode.valueOf(res.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE,
					Syronor_ResponseCode.RESULT_ERROR.ordinal()));
		}
		boolean ok = code == Syronor_ResponseCode.RESULT_OK;
		// Each method's outcome goes to its own PurchaseController call; the replies to
		// GET_PURCHASE_INFORMATION and CONFIRM_NOTIFICATIONS are not reported.
		if (Consts.CHECK_BILLING_SUPPORTED.equals(method)) {
			PurchaseController.checkBillingSupportedResponse(ok);
		} else if (Consts.REQUEST_PURCHASE.equals(method)) {
			// For a purchase, acceptance is reported first, then the purchase page from the
			// reply's PendingIntent is opened, then the synchronous code; the request id kept here
			// is what the RESPONSE_CODE broadcast is matched to.
			PurchaseController.chackBuyRequst(ok);
			if (ok) {
				purchaseId = res.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, -1);
				PendingIntent page = res.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
				PurchaseController.buyPage(page, new Intent());
			}
			PurchaseController.SynchronizationResponsChack(code);
		} else if (Consts.RESTORE_TRANSACTIONS.equals(method)) {
			// A refused restore reports failure at once; an accepted one waits for the broadcast
			// carrying restoreId.
			if (ok) restoreId = res.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, -1);
			else PurchaseController.last_checkResponseCode(false);
		}
	}

	/**
	 * Reads the "orders" array of the signed JSON. Every order with a notification id is
	 * confirmed; only those with purchaseState 0 for which pref.NotifyChack returns true are
	 * backed up and reported as new. cnt is the number of orders, counting those without an id.
	 */
	private void purchaseStateChanged(String signedData) {
		ArrayList<String> chack_notifyList = new ArrayList<String>();
		ArrayList<String> chack_itemList = new ArrayList<String>();
		ArrayList<String> notifyList = new ArrayList<String>();
		int cnt = 0;
		try {
			JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
			cnt = orders == null ? 0 : orders.length();
			for (int n = 0; n < cnt; n++) {
				JSONObject o = orders.getJSONObject(n);
				String notifyId = o.optString("notificationId");
				// Orders without notificationId count in cnt but are neither confirmed nor
				// reported.
				if (notifyId.equals("")) continue;
				notifyList.add(notifyId);
				if (o.getInt("purchaseState") == 0 && pref.NotifyChack(notifyId)) {
					String item = o.getString("productId");
					// %tF %<tT formats purchaseTime, in milliseconds, as yyyy-MM-dd HH:mm:ss in
					// the default time zone; <tT reuses the same argument.
					pref.savBackup(item, String.format(Locale.US, "%tF %<tT", o.getLong("purchaseTime")), notifyId);
					chack_notifyList.add(notifyId);
					chack_itemList.add(item);
				}
			}
		} catch (JSONException e) {
			// A JSON error stops the loop; orders read before it are still confirmed and reported,
			// and cnt keeps the full length if it was already set.
			Log.w(TAG, "" + e);
		}
		// The confirmation goes through request, so it queues like any other when the service is
		// not connected.
		if (!notifyList.isEmpty()) {
			Bundle b = new Bundle();
			b.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, notifyList.toArray(new String[0]));
			request(Consts.CONFIRM_NOTIFICATIONS, b);
		}
		PurchaseController.resulrData(cnt, chack_notifyList, chack_itemList, notifyList);
	}

	/**
	 * These service_ methods pass straight to the savePreData opened in setContext, so they need
	 * setContext first.
	 */
	public String service_resUuid() {
		return pref.resUuid();
	}

	public void service_savUuid(String uid) {
		pref.savUuid(uid);
	}

	public String service_resBackup() {
		return pref.resBackup();
	}

	public String service_resData() {
		return pref.resData();
	}

	public void service_savBackClear() {
		pref.savBackClear();
	}

	public boolean service_resChackFlag() {
		return pref.resChackFlag();
	}

	public void service_savChackFlag(boolean key) {
		pref.savChackFlag(key);
	}

	public String service_resNotify() {
		return pref.resNotify();
	}
}
