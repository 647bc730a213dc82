/*
 * Receives the billing events PurchaseController passes on and holds the activity over which the
 * market's purchase page is shown. A subclass implements the abstract hooks for billing support,
 * the purchase request's acceptance, its synchronous and asynchronous response codes, the restore
 * result and the parsed purchase notifications.
 */
package syronor.execreate.lphalcia.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import java.util.ArrayList;

/**
 * The billing events PurchaseController relays to its activity; startBuyPageActivity opens the
 * market's purchase page over that activity.
 */
public abstract class PurchaseCallback {
	private final Activity activity;

	public PurchaseCallback(Activity activity) {
		this.activity = activity;
	}

	public abstract void MarketBillingSupported(boolean support);

	public abstract void buyRequstChack(boolean resultCode);

	public abstract void SynchronizationResponsCode(Consts.Syronor_ResponseCode responseCode);

	public abstract void AsynchronousResponsCode(Consts.Syronor_ResponseCode responseCode);

	public abstract void lastChack(boolean resultCode);

	public abstract void get_resulrData(int cnt, ArrayList<String> chack_notifyList,
			ArrayList<String> chack_itemList, ArrayList<String> notifyList);

	public void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			// The zero flags leave the intent as given; a SendIntentException is only logged and
			// no hook is called.
			activity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.e("PurchaseCallback", "" + e);
		}
	}
}
