/*
 * Runs one purchase as a full-screen Activity and reports the outcome as a RESPONS extra in its
 * result Intent. onCreate picks a starting state from stored data and nextAct acts on it. Server
 * replies arrive through returnHttp, and market events arrive through the nested callback
 * registered with PurchaseController. A timer polls the service once a second for a saved
 * purchase; when one appears it is posted to the server, and a server OK clears the saved copy.
 * Both errorAct and result go through finish(String), which releases resources and sets the state
 * to END.
 */
package syronor.execreate.lphalcia.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import syronor.execreate.lphalcia.BillingUnityActivity;
import syronor.execreate.lphalcia.http.httpres;

public class syronorBillingAct extends Activity {

	//接続先変数
	private static final String POST_URL = "https://server.example/app/item/paymentreg.php";
	private static final String UID_URL  = "https://server.example/app/item/getuuid.php?";
	private static final String CHECK_URL = "https://server.example/app/item/paymentcheck.php?";
	//ステータス用定数
	private static final int START = 0;
	private static final int INAPP = 1;
	private static final int PAYINFO = 2;
	private static final int END = 3;
	//ステータス変数
	private int sflag = 0;
	/**
	 * Gates lastChack. It is set once the activity has been paused, or when the history path is
	 * taken.
	 */
	private boolean startFlag;
	//uuid格納用
	private String uuid;
	String pac_name;
	String dev_name;
	String item_name;
	//access用(通信用)
	private httpres   http;
	//定期処理class
	public timer time_Restriction;
	//マーケット用serviceclass
	private syronorBillingService syronor_Service;
	private syronorCallback syronor_call;
	//dialog用
	ProgressDialog load_Dialog;
	AlertDialog chack_Dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sflag = 0;
		startFlag = false;

		//タイトル非表示・フルスクリーン
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		//レイアウトファイル指定
		setContentView(getResources().getIdentifier("billing", "layout", "syronor.execreate.lphalcia"));

		//プロジェクトデータ受け取り
		Intent i = getIntent();
		item_name = i.getStringExtra("SYRONOR_ITEM_ID");
		pac_name = getPackageName();
		// Stays empty if encoding fails, so the uid request then sends an empty dev value.
		String en_str = "";
		try {
			en_str = URLEncoder.encode(Build.MODEL,"utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.d("error", "" + e);
		}
		//端末名
		dev_name = en_str;

		//serviceクラス初期化
		syronor_Service = new syronorBillingService();
		//context取得
		syronor_Service.setContext(this);
		//callback生成
		syronor_call = new syronorCallback();

		//定期処理ハンドラ生成
		time_Restriction = new timer();

		//callbackマーケットから情報取得のために登録
		PurchaseController.regist(syronor_call);

		//uid取得
		uuid = syronor_Service.service_resUuid();
		Log.i("syronorInapp", uuid);

		//未完了情報チェック
		if( uuid.equals("") || (uuid == null)) {
			sflag = START;
		} else {
			//前回未完了一時データチェック
			String dat = syronor_Service.service_resBackup();
			if( dat.equals("") || (dat == null)) {
				//サーバーチェックステータス
				sflag = INAPP;
			} else {
				//サーバー通信ステータス
				sflag = PAYINFO;
			}
		}

		//次のステータスへ遷移
		nextAct();
	}

	//ライフサイクル関数
	//実行時呼び出し
	@Override
	protected void onStart() {
		super.onStart();
		PurchaseController.regist(syronor_call);

	}
	//再開時呼び出し
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume restarts polling at once, and the timer then reschedules itself every
		// second. A null timer means free() already ran, so the activity ends with SUSPENSION.
		if(time_Restriction != null) time_Restriction.sleep(0);
		else errorAct( "SUSPENSION");
	}
	//停止状態から呼び出し
	@Override
	protected void onRestart() {
		super.onRestart();

	}
	//一時停止時呼び出し
	@Override
	protected void onPause() {
		// Records that the activity left the foreground, which lets lastChack act on a later
		// result. Polling stops until onResume.
		startFlag = true;
		super.onPause();
		if(time_Restriction != null) time_Restriction.stop();

	}
	//停止時呼び出し
	@Override
	protected void onStop() {
		super.onStop();
		PurchaseController.unregist(syronor_call);
	}
	//解体時呼び出し
	@Override
	protected void onDestroy() {
		super.onDestroy();
		free();
		System.gc();
	}
	/**
	 * Runs from finish() and again from onDestroy. Every field except syronor_Service is nulled, so
	 * a second call skips it.
	 */
	public void free() {
		if(http != null) {
			http.free_httpres();
			http = null;
		}
		if(load_Dialog != null) {
			load_Dialog.dismiss();
			load_Dialog = null;
		}
		if(chack_Dialog != null) {
			chack_Dialog.dismiss();
			chack_Dialog = null;
		}
		if(time_Restriction != null) {
			time_Restriction.stop();
			time_Restriction = null;
		}
		if(syronor_Service != null) {
			syronor_Service.unbind();
		}
	}

	//キー制御
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//BACKキー取り消し
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return true;
	}

	public void accessHttp_get(String URL) {
		// Any earlier request is freed first, so at most one httpres is held; its dataLoad feeds
		// returnHttp.
		if(http != null) {

			http.free_httpres();
			http = null;
		}
		ConnectivityManager cm =
		          (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

		//ネットワーク未接続時始まらない
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		if(nInfo != null && nInfo.isConnected()) {
			http = new httpres(this,URL,false) {
				@Override
				public void dataLoad(String str) {
					syronorBillingAct.this.returnHttp(str);
				}
			};
			http.execute("start");
		} else {
			errorAct("NOTACCESS");
		}

	}
	/**
	 * Same flow as accessHttp_get, but sent as a POST carrying the uid, item code, time and
	 * package name.
	 */
	public void accessHttp_post(String URL, String uid, String item, String time) {
		if(http != null) {
			http.free_httpres();
			http = null;
		}
		ConnectivityManager cm =
		          (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

		//ネットワーク未接続時始まらない
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		if(nInfo != null && nInfo.isConnected()) {
			http = new httpres(this,URL,true) {
				@Override
				public void dataLoad(String str) {
					syronorBillingAct.this.returnHttp(str);
				}
			};

			Log.i("u_id", uid);
			Log.i("item_code", item);
			Log.i("time", time);
			http.postData_set("u_id", uid);
			http.postData_set("item_code", item);
			http.postData_set("time", time);
			http.postData_set("pname", pac_name);
			http.execute("start");
		} else {
			errorAct("NOTACCESS");
		}

	}
	public void returnHttp(String respons) {
		// Handles a reply for the current state. Only START and PAYINFO expect one; any other
		// state falls through to nextAct unchanged.
		switch (sflag) {
		case START:
			byte[] respons_bytes = respons.getBytes();
			// A reply of exactly 32 bytes is taken as a new uid: it is saved and the state moves
			// to INAPP. Any other non-empty reply is passed on as the error code.
			if(respons_bytes.length == 32) {
				//uid保存
				syronor_Service.service_savUuid(respons);
				//uid変数格納
				uuid = respons;
				//serverチェックステージへ
				sflag = INAPP;
				break;
			} else if( respons.equals("") || (respons == null)) {
				errorAct("ACCESSERROR");
				break;
			}
			errorAct(respons);
			break;

		case PAYINFO:
			//終了ステータスへ
			sflag = END;
			if(respons.equals("OK") ) {
				//成功時一時保存情報削除
				syronor_Service.service_savBackClear();
				result( "RESULT");
				break;
			} else if( respons.equals("") || (respons == null)) {
				errorAct("ACCESSERROR");
				break;
			}
			errorAct(respons);
			break;
		default:
			break;
		}
		// After errorAct or result the state is END, so this call acts only when START has just
		// moved on to INAPP.
		nextAct();
	}

	public void result(String resultcode) {
		finish(resultcode);
	}
	public void errorAct(String errcode ) {
		finish(errcode);
	}
	/**
	 * Releases resources, then returns the code as the RESPONS extra with RESULT_OK whatever the
	 * code is. The caller must read the extra to tell success from failure.
	 */
	public void finish(String code) {
		free();
		sflag = END;
		Intent i = new Intent(getApplicationContext(), BillingUnityActivity.class);
		i.putExtra("RESPONS", code);
		setResult(RESULT_OK, i);
		finish();
	}
	/**
	 * START requests a uid using the package name and encoded device model. INAPP hands control to
	 * the service's buychack, whose results come back through the callback. PAYINFO and END need
	 * no action here.
	 */
	public void nextAct() {
		switch (sflag) {
		case START:
			String url = UID_URL + "pname=" + pac_name + "&dev=" + dev_name;
			accessHttp_get(url);
			break;

		case INAPP:
			syronor_Service.buychack();
			break;

		default:

			break;
		}
	}

	//dialog処理
	public void loadDialog(String title, String messege) {
		// Dismisses any earlier spinner first so only one is shown, and the new one cannot be
		// cancelled by the user.
		if( load_Dialog != null) {
			load_Dialog.dismiss();
			load_Dialog = null;
		}
		load_Dialog = new ProgressDialog(this);
        load_Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        load_Dialog.setCancelable(false);
        load_Dialog.setTitle(title);
        load_Dialog.setMessage(messege);
        load_Dialog.show();
	}
	public void loadDialog_stop() {
		if(load_Dialog != null ) {
			load_Dialog.dismiss();
			load_Dialog = null;
		}
	}
	public void chackDialog(String title ,String messege) {
		if(chack_Dialog != null) {
			chack_Dialog.dismiss();
			chack_Dialog = null;
		}
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle( title );
        builder.setMessage( messege );
        builder.setOnKeyListener( new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes SEARCH and BACK so the dialog can only be closed with its button.
				if ( KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_BACK == keyCode ) {
					return true;
				}
				return false;
			}
		});
        //何もせず終了
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				okAct();
			}
		});


		chack_Dialog = builder.create();
		chack_Dialog.show();
	}
	public void okAct() {

	}


	//定期実行処理クラス
	public class timer extends Handler {
		/**
		 * Counts ticks since the timer was created and is not reset on resume. Each tick
		 * reschedules itself 1000 ms later and polls access_info. Once the count passes 30 (the
		 * 31st tick, about 30 seconds after the first), timeOut ends the activity.
		 */
		int timaCnt = 0;

		@Override
		public void handleMessage(Message msg) {
			timaCnt++;
			sleep(1000);
			//サービスで購入情報チェック
			access_info();
			if(timaCnt > 30) {
				timeOut();
			}
		}
		public void sleep(long delayMills) {
			// Removing pending message 0 first keeps a single scheduled tick, even when both
			// onResume and handleMessage schedule one.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMills);
		}

		public void stop() {
			removeMessages(0);
		}

	}

	public void timeOut() {
		// Clears the started-request flag so the next run requests again instead of checking
		// history. An empty item name reports NOTPAY; any other name reports TIMEOUT.
		syronor_Service.service_savChackFlag(false);
		if(item_name.equals("")){
			errorAct("NOTPAY");
		}else {
			errorAct("TIMEOUT");
		}
	}

	public void access_info() {
		String item_code = syronor_Service.service_resBackup();
		String time = syronor_Service.service_resData();
		// An empty backup means there is nothing to send yet. Otherwise polling stops and the
		// state becomes PAYINFO before the post, so returnHttp treats the reply as a payment
		// result.
		if(!item_code.equals("")){
			if(time_Restriction != null) time_Restriction.stop();
			sflag = PAYINFO;
			accessHttp_post(POST_URL,uuid,item_code,time);
		}
	}

	class syronorCallback extends PurchaseCallback {
		public syronorCallback() {
			super( syronorBillingAct.this );
		}

		@Override
		public void MarketBillingSupported(boolean support) {
			// If a request was already started or there is no item name, it reads the history and
			// sets startFlag so lastChack acts. Otherwise it starts a purchase of item_name and
			// sets the flag, so a later run takes the history path.
			if(support) {
				//apk呼び出し処理終了チェック
				boolean chack = syronor_Service.service_resChackFlag();
				if(chack || item_name.equals("") || (item_name == null)) {
					//履歴の最終情報を取り出す
					startFlag = true;
					syronor_Service.historrychack();
				} else {
					syronor_Service.requestStart(item_name);
					syronor_Service.service_savChackFlag(true);
				}
			} else {
				errorAct("BILLINGERROR_NOTSUPPORTED");
			}
		}

		@Override
		public void buyRequstChack(boolean resultCode) {

		}

		@Override
		public void SynchronizationResponsCode(Consts.Syronor_ResponseCode responseCode) {
			// OK takes no action here; each failure ends the activity with its own code.
			if (responseCode == Consts.Syronor_ResponseCode.RESULT_OK) {
				//成功確認なので処理なし
			} else if (responseCode == Consts.Syronor_ResponseCode.RESULT_USER_CANCELED) {
				errorAct("BILLINGERROR_USER_CANCELED");
				// free() does not null syronor_Service, so the flag can still be cleared after
				// errorAct has finished the activity.
				syronor_Service.service_savChackFlag(false);
			} else if (responseCode == Consts.Syronor_ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
				errorAct("BILLINGERROR_RESULT_SERVICE_UNAVAILABLE");
			} else if (responseCode == Consts.Syronor_ResponseCode.RESULT_BILLING_UNAVAILABLE) {
				errorAct("BILLINGERROR_RESULT_BILLING_UNAVAILABLE");
			} else if (responseCode == Consts.Syronor_ResponseCode.RESULT_ITEM_UNAVAILABLE) {
				errorAct("BILLINGERROR_RESULT_ITEM_UNAVAILABLE");
			} else if (responseCode == Consts.Syronor_ResponseCode.RESULT_DEVELOPER_ERROR) {
				errorAct("BILLINGERROR_RESULT_DEVELOPER_ERROR");
			} else if (responseCode == Consts.Syronor_ResponseCode.RESULT_ERROR) {
				errorAct("BILLINGERROR_RESULT_ERROR");
			} else {
				errorAct("BILLINGERRORNOT_SERVER");
			}
		}

		@Override
		public void AsynchronousResponsCode(Consts.Syronor_ResponseCode responseCode) {
			if (responseCode == Consts.Syronor_ResponseCode.RESULT_OK) {
				//成功確認なので処理なし
			} else if (responseCode == Consts.Syronor_ResponseCode.RESULT_USER_CANCELED) {
				errorAct("BILLINGERROR_USER_CANCELED");
				syronor_Service.service_savChackFlag(false);
			} else {
				errorAct("BILLINGERRORNOT_SERVER");
			}
		}

		@Override
		public void lastChack(boolean resultCode) {
			// Ignored until startFlag is set. A true result clears the request flag and asks the
			// service for notifications; false ends with BILLINGERROR_NOTREPUEST.
			if(startFlag){
				if(resultCode) {
					//チェックフラグ解除
					syronor_Service.service_savChackFlag(false);
					syronor_Service.service_resNotify();
				} else {
					errorAct("BILLINGERROR_NOTREPUEST");
				}
			}
		}

		@Override
		public void get_resulrData(int cnt, ArrayList<String> chack_notifyList,
				ArrayList<String> chack_itemList, ArrayList<String> notifyList) {

		}
	}

}
