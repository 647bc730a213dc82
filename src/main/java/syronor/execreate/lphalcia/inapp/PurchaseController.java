/*
 * Holds one static PurchaseCallback and forwards billing events to it. A caller registers a
 * callback, and each relay method passes its arguments to the matching callback method, doing
 * nothing when none is registered. Registration is a single slot shared across the process, so
 * registering again replaces the previous callback.
 */
package syronor.execreate.lphalcia.inapp;

import android.app.PendingIntent;
import android.content.Intent;

import java.util.ArrayList;

public class PurchaseController {
	private static PurchaseCallback p_CallBack;
	//コールバック登録
	public static void regist(PurchaseCallback callback) {
		p_CallBack = callback;

	}
	//コールバック登録解除
	public static void unregist(PurchaseCallback callback) {
		// Clears the slot whatever callback is passed in. If A registers, then B replaces it, a
		// later unregist(A) drops B.
		p_CallBack = null;
	}
	//callbackチェック
	public static boolean callback_chack() {
		if(p_CallBack != null) return true;
		else return false;
	}
	//billingサポートチェックresponse
	public static void checkBillingSupportedResponse(boolean support) {
		if(p_CallBack != null) {
			p_CallBack.MarketBillingSupported(support);
		}
	}
	//購入リクエストresponseチェック
	public static void chackBuyRequst(boolean resupons_code) {
		if(p_CallBack != null) {
			p_CallBack.buyRequstChack(resupons_code);
		}
	}
	//購入処理Response(同期)
	public static void SynchronizationResponsChack(Consts.Syronor_ResponseCode responseCode) {
		if(p_CallBack != null) {
			p_CallBack.SynchronizationResponsCode(responseCode);
		}
	}
	//購入Response(非同期)
	public static void AsynchronousResponsChack(Consts.Syronor_ResponseCode responseCode) {
		if(p_CallBack != null) {
			p_CallBack.AsynchronousResponsCode(responseCode);
		}
	}
	public static void last_checkResponseCode(boolean resupons_code) {
		if(p_CallBack != null) {
			p_CallBack.lastChack(resupons_code);
		}
	}
	//アプリ購入ページ表示
	public static void buyPage(PendingIntent pendingIntent, Intent intent) {
		if(p_CallBack != null) {
			p_CallBack.startBuyPageActivity(pendingIntent, intent);
		}
	}
	//アイテム情報取得
	public static boolean resulrData(int cnt, ArrayList<String> chack_notifyList, ArrayList<String> chack_itemList,ArrayList<String> notifyList) {
		// Returns true only when a callback received the lists, so false means the data went
		// nowhere.
		if(p_CallBack != null) {
			p_CallBack.get_resulrData(cnt,chack_notifyList,chack_itemList,notifyList);
			return true;
		}
		return false;
	}
}
