/*
 * Wraps Google Play's in-app billing service, API version 3, for one-time items. startSetup binds
 * the service and reports whether billing is supported; the query, purchase and consume calls use
 * mService directly, so setup must have connected first. Query and consume do the service calls on
 * a new thread and post their listener to the main looper. launchPurchaseFlow calls the service on
 * the caller's thread, and the purchase result comes later through handleActivityResult, which the
 * activity must pass its onActivityResult to.
 */
package syronor.inappbillingvar3.pac.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of Google Play's in-app billing service, version 3, for one-time items ("inapp"): binds the
 * service, reads the owned items, starts the purchase page and consumes items. The listeners are called
 * on the UI thread. Signatures are not checked here (the vendor's server verifies the purchase).
 */
public class IabHelper {
	/**
	 * Codes 0 to 6 come from the service; the negative codes are this helper's own, for failures
	 * on its side.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;
	private static final String TAG = "IabHelper";
	private static final String ITEM_TYPE_INAPP = "inapp";

	Context mContext;
	boolean mDebugLog = false;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Tied to the main looper so results from the worker threads reach listeners on the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Request code and listener of the one purchase in flight; a new launch overwrites them.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Starts as unavailable so a null interface reports no billing.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					// Asks about version 3 and item type inapp; 0 means supported.
					if (mService != null) response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("Billing supported: " + response);
				listener.onIabSetupFinished(new IabResult(response, "Setup"));
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When binding is refused the listener is called at once on this thread, and dispose then
		// has nothing to unbind.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
		}
	}

	public void dispose() {
		// Clearing mPurchaseListener makes handleActivityResult ignore any result that arrives
		// after dispose.
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					// Code 0 means the lists are present; the two lists run side by side, data i
					// with signature i.
					result = new IabResult(responseCode(owned), "Inventory");
					if (result.isSuccess()) {
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						for (int i = 0; i < data.size(); i++) inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying inventory");
				} catch (JSONException e) {
					// Bad purchase JSON fails the whole query, and inv keeps only the purchases
					// read before it.
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Bad purchase data");
				}
				final IabResult res = result;
				logDebug("Query inventory: " + res);
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(res, inv);
					}
				});
			}
		}).start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		IabResult result;
		try {
			// The empty string is the developer payload.
			Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			result = new IabResult(responseCode(buy), "Buy intent for " + sku);
			if (result.isSuccess()) {
				PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				// Request code and listener are stored before starting, so handleActivityResult
				// can match the result; on success the listener is called only from there.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		} catch (IntentSender.SendIntentException e) {
			result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send intent");
		}
		logDebug("Purchase flow: " + result);
		// Every failure reaches the listener at once, on this thread, with no purchase.
		listener.onIabPurchaseFinished(result, null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for another request code, or with no purchase pending, is left to the caller
		// and returns false.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before calling out, so a second result for the same request is ignored.
		mPurchaseListener = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled"), null);
			return true;
		}
		// A missing intent counts as error 6, and a non-OK result code with response 0 is also
		// turned into 6, so success needs both RESULT_OK and 0. Example: resultCode 5 with
		// response 0 reports failure 6.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : responseCode(data.getExtras());
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			if (response == BILLING_RESPONSE_RESULT_OK) response = BILLING_RESPONSE_RESULT_ERROR;
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed, result " + resultCode), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		Purchase purchase = null;
		try {
			// Both extras must be present, or the purchase stays null.
			if (purchaseData != null && signature != null) purchase = new Purchase(purchaseData, signature);
		} catch (JSONException e) {
			logDebug("Bad purchase data: " + e);
		}
		if (purchase == null) {
			// Data that is missing or cannot be read is reported as -1003.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "No purchase data"), null);
		}
		else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final List<Purchase> purchases = new ArrayList<Purchase>();
		purchases.add(purchase);
		// Passes a one-item list to the list version and hands back its single result.
		consumeAsync(purchases, new OnConsumeMultiFinishedListener() {
			public void onConsumeMultiFinished(List<Purchase> p, List<IabResult> results) {
				listener.onConsumeFinished(purchase, results.get(0));
			}
		});
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase p : purchases) {
					try {
						// Consumption is by purchase token; each purchase adds one result in list
						// order, so results.get(i) belongs to purchases.get(i).
						int response = mService.consumePurchase(3, mContext.getPackageName(), p.mToken);
						results.add(new IabResult(response, "Consume " + p.getSku()));
					} catch (RemoteException e) {
						results.add(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + p.getSku()));
					}
				}
				logDebug("Consumed: " + results);
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		}).start();
	}

	int responseCode(Bundle b) {
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		// A missing bundle or key counts as 0, OK; reading through Number accepts both Integer and
		// Long values.
		return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}
}
