/*
 * Checks the au Market license for the app when this activity starts and reports the outcome with
 * toasts or dialogs. onCreate first reads a SharedPreferences record written by saveKDDIPref. Only
 * when checkKDDIPref rejects that record does it bind an ALMLClient and call authorizeLicense,
 * whose answer is handled in mAlmlCallback. The callback maps each result code to a toast followed
 * by finish(), to a numbered dialog built in onCreateDialog, or, on success with apassStatus 1, to
 * saving the record and handing control to SyronorContainer.syronorCallback. The handler created
 * in onCreate carries the UI work the callback posts, and onDestroy unbinds the client when one
 * was created.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.kddi.market.alml.lib.ALMLClient;

import java.util.Map;

/**
 * KDDIアクティベーション取得Activity
 */
public class AuspActivation extends Activity {

	private static final String TAG = "AuspActivation";
	/**
	 * Seed string passed unchanged as the last argument of authorizeLicense.
	 */
	private static final String SEED = "SYRONOR";
	/**
	 * 30*24*60*60 = 2,592,000, the number of seconds in 30 days; it is widened to long when handed
	 * to authorizeLicense.
	 */
	private static final int CACHE_TIME = 30*24*60*60;
	/**
	 * Dialog ids kept outside the values the callback forwards to showDialog (-99 to -1, and 1),
	 * so onCreateDialog can tell them apart.
	 */
	private static final int NOT_BIND = 123;
	private static final int PLEASE_RESTART = 125;
	
	/**
	 * Stays null when onCreate finds a valid preference record; onDestroy checks for that before
	 * unbinding, and the callback uses it to clear the cache.
	 */
	private ALMLClient mAlmlClient;
	/**
	 * Created on the thread running onCreate; runnables posted from the callback run there, and
	 * that is where the toasts and showDialog calls are made.
	 */
	private Handler handler;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before the license work starts, so it exists before any result can reach the
		// callback.
		handler = new Handler();
		//KDDIアクティベーション取得済みチェック
		if(!checkKDDIPref(getApplicationContext())){
			//ALMLクライアントの作成
			mAlmlClient = new ALMLClient();
			// auマーケットへ接続
			int res = mAlmlClient.bind(this);
			// The bind result decides the path: only 0 proceeds to authorization; -1, -2 and any
			// other value all end in the NOT_BIND dialog and differ only in the log text.
			if (res == 0) {
				// 接続成功
				Log.v(TAG, "bind\u8b0c\u4ed9\u7ca5\u7e32\u221a\u3055\u7e5d\uff7c\u7e5d\u4f1a\uff7c\ufffd" + res);
			    // 保存されているライセンス情報を破棄
				mAlmlClient.clearCache(this);
				Toast.makeText(this, "\u96b1\u5d0e\uff68\uff7c\u7e67\u5b9a\uff61\u5f8c\uff1e\u7e3a\uff7e\u7e3a\ufffd", Toast.LENGTH_LONG).show();
				// Only the package name, the callback, the cache time and the seed are passed; the
				// outcome is handled in mAlmlCallback rather than returned here.
				mAlmlClient.authorizeLicense(this.getPackageName(), mAlmlCallback, (long)CACHE_TIME, SEED);
			} else if (-1 == res) {
				Log.e(TAG, "\u7e5d\u69ed\ufffd\u7e67\uff71\u7e5d\ufffd\u30e8\u7e67\uff62\u7e5d\u52b1\u039c\u7e3a\u5f8c\u3046\u7e5d\uff73\u7e67\uff79\u7e5d\u533b\ufffd\u7e5d\uff6b\u7e3a\u8f14\uff4c\u7e3a\uff66\u7e3a\ufffd\u222a\u7e3a\u5e19\uff53\u7e32\ufffdbind\u879f\uff71\u8b28\u52b1\ufffd\u221a\u3055\u7e5d\uff7c\u7e5d\u4f1a\uff7c\ufffd" + res);
				showDialog(NOT_BIND);
			} else if (-2 == res) {
				Log.e(TAG, "\u7e5d\u4ee3\ufffd\u7e5d\u6e98\u30e3\u7e67\uff77\u7e5d\uff67\u7e5d\uff73\u7e3a\u745a\uff68\uff6d\u87b3\u58f9\uff06\u7e67\u5f8c\u203b\u7e3a\ufffd\u222a\u7e3a\u5e19\uff53\u7e32\ufffdbind\u879f\uff71\u8b28\u52b1\ufffd\u221a\u3055\u7e5d\uff7c\u7e5d\u4f1a\uff7c\ufffd" + res);
				showDialog(NOT_BIND);
			} else {
				// auマーケットへの接続失敗
				Log.e(TAG, "bind\u879f\uff71\u8b28\u52b1\ufffd\u221a\u3055\u7e5d\uff7c\u7e5d\u4f1a\uff7c\ufffd" + res);
				showDialog(NOT_BIND);
			}
		}
		// The superclass call comes after the license work, so the bind and the authorizeLicense
		// request are issued before the Activity's own onCreate runs.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// mAlmlClient is set only when onCreate took the bind path, so a run that relied on the
		// stored record has nothing to unbind.
		if (mAlmlClient != null) {
			// auマーケットとの接続切断
			mAlmlClient.unbind();
		}
		super.onDestroy();
	}

	/**
	 * アクティベーション取得後の処理
	 * */
	private void returnTo(){
		// Hands control back through the static callback in SyronorContainer, passing this
		// activity; it is called only from the success case of mAlmlCallback, after the record is
		// saved.
		SyronorContainer.syronorCallback.onSuccessDialog(this);
	}
	
	/**
	 * 保存の時間を残すためにpref処理
	 * */
	public static void saveKDDIPref(Context cont){
		// Both keys live in the private "KDDI_AUTH" file that checkKDDIPref reads back.
		SharedPreferences pref = cont.getSharedPreferences("KDDI_AUTH", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("KDDI_AUTH_OK", true);
		// The expiry is the current time plus 60*1000 ms, so a saved record lasts one minute; for
		// example, saving at 1,000,000 ms stores 1,060,000.
		edit.putLong("KDDI_AUTH_EXPIRED", System.currentTimeMillis()+60*1000);
		// commit writes the change synchronously before returning.
		edit.commit();
	}
	
	/**
	 * preferenceで認証済みかチェックし、期限切れでないかチェック
	 * */
	public static boolean checkKDDIPref(Context cont){
		SharedPreferences pref = cont.getSharedPreferences("KDDI_AUTH", MODE_PRIVATE);
		boolean authOk = pref.getBoolean("KDDI_AUTH_OK", false);
		// These default to false and 0 when nothing was saved, so a first run fails the check at
		// the authOk test.
		long limit = pref.getLong("KDDI_AUTH_EXPIRED", 0L);
		if(authOk){
			Log.d(TAG, "\u96b1\u5d0e\uff68\uff7c\u7e67\uff7f\u7e67\uff64\u7e5d\ufffd\u7e67\uff62\u7e67\uff66\u7e5d\u533b\u222a\u7e3a\uff67"+(limit-System.currentTimeMillis()));
			// Accepts only times strictly inside the 60-second window that ends at limit. With
			// limit 1,060,000, a check at 1,030,000 returns true, while a check at 1,060,000 or
			// later, or at 1,000,000 or earlier, returns false. saveKDDIPref sets limit to the
			// save time plus 60,000, so the window starts at the save instant.
			if(System.currentTimeMillis()<limit){
				if(System.currentTimeMillis()>limit-60*1000){
					return true;
				}
			}
		}
		return false;
	}
    
    /**
     * アクティベーション取得結果で受け取ったコールバックメソッド
     * */
    private final ALMLClient.IALMLClientCallback mAlmlCallback = new ALMLClient.IALMLClientCallback() {
		// Receives the outcome of authorizeLicense; the handling below reads only result and
		// resultInfo.
		public void onAuthorizeLicenseResult(
				int result,
				final String license,
				final String signature, 
				final Map<String, Object> resultInfo) {
			Log.d(TAG, "\u7e5d\uff69\u7e67\uff64\u7e67\uff7b\u7e5d\uff73\u7e67\uff79\u96b1\u5d0e\uff68\uff7c\u90a8\u5148\u68e1\u7e32\ufffd\u7e67\uff73\u7e5d\uff7c\u7e5d\u4f1a\uff7c\ufffd"+result);
			try {
				// Any non-zero result clears the stored license data before the per-code handling,
				// so the next authorization starts without it.
				if(result!=0){
					//エラー時はキャッシュクリア
					mAlmlClient.clearCache(AuspActivation.this);
				}
				// Codes -99, -98, -1, -2, -3 and -7 only post showDialog with the same id; their
				// text and the exit-on-OK behaviour come from onCreateDialog.
				switch (result) {
				case -99:
					handler.post(new Runnable(){
						public void run(){
							showDialog(-99);
						}
					});
					break;
				case -98:
					handler.post(new Runnable(){
						public void run(){
							showDialog(-98);
						}
					});
					break;
				case -1:
					handler.post(new Runnable(){
						public void run(){
							showDialog(-1);
						}
					});
					break;
				case -2:
					handler.post(new Runnable(){
						public void run(){
							showDialog(-2);
						}
					});
					break;
				case -3:
					handler.post(new Runnable(){
						public void run(){
							showDialog(-3);
						}
					});
					break;
				case -4:
					handler.post(new Runnable(){
						public void run(){
							Toast.makeText(AuspActivation.this, "\u96b1\u5d0e\uff68\uff7c\u7e3a\uff6b\u879f\uff71\u8b28\u52b1\uff20\u7e3a\uff7e\u7e3a\u52b1\u25c6\u7e32\uff22u ID\u7e3a\uff68\u7e5d\u4ee3\u305b\u7e5d\uff6f\u7e5d\uff7c\u7e5d\u5ce8\uff52\u9052\uff7a\u96b1\u962a\uff20\u7e3a\uff66\u7e3a\u4e0a\u25a1\u7e3a\u8f14\uff1e", Toast.LENGTH_LONG).show();
						}
					});
					// finish() is called at once, while the toast runs later from the handler
					// queue with this activity as its context.
					finish();
					break;
				case -5:
					handler.post(new Runnable(){
						public void run(){
							Toast.makeText(AuspActivation.this, "au Market\u7e67\uff62\u7e5d\u52b1\u039c\u7e3a\u6a8e\u6a1f\u8768\uff68\u7e67\uff62\u7e5d\ufffd\ufffd\u7e5d\ufffd\ufffd\u7e5d\u4e95\uff78\uff6d\u7e3a\uff67\u7e3a\ufffd", Toast.LENGTH_LONG).show();
							// For -5 a toast is shown and dialog -5 is opened without calling
							// finish, so the dialog's OK button is what ends the process.
							showDialog(-5);
						}
					});
					break;
				case -6:
					handler.post(new Runnable(){
						public void run(){
							Toast.makeText(AuspActivation.this, "au Market\u7e67\uff62\u7e5d\u52b1\u039c\u7e3a\uff6e\u7e67\uff62\u7e5d\ufffd\ufffd\u7e5d\ufffd\ufffd\u7e5d\u533b\u2032\u8822\ufffd\uff66\u221a\u3012\u7e3a\ufffd", Toast.LENGTH_LONG).show();
						}
					});
					finish();
					break;
				case -7:
					handler.post(new Runnable(){
						public void run(){
							showDialog(-7);
						}
					});
					break;
				case -8:
					handler.post(new Runnable(){
						public void run(){
							Toast.makeText(AuspActivation.this, "\u7e67\uff62\u7e5d\u52b1\u039c\u7e3a\uff67\u8373\u80b4\ufffd\u7e3a\uff6a\u8708\uff65\u8709\u5e1b\ufffd\uff64\u7e67\uff68\u7e5d\uff69\u7e5d\uff7c\u7e3a\u6a8e\u5331\u9015\u6e98\uff20\u7e3a\uff7e\u7e3a\u52b1\u25c6", Toast.LENGTH_LONG).show();
						}
					});
					finish();
					break;
				case -9:
				handler.post(new Runnable() {
						@Override
				public void run() {
					   Toast.makeText(AuspActivation.this, "au ID\u7e3a\uff68\u7e5d\u4ee3\u305b\u7e5d\uff6f\u7e5d\uff7c\u7e5d\u5ce8\uff52\u9052\uff7a\u96b1\u962a\uff20\u7e3a\uff66\u7e3a\u4e0a\u25a1\u7e3a\u8f14\uff1e", Toast.LENGTH_LONG).show();
							}
						});
					finish();
					break;
				// -40 is handled like -9: a posted toast, then finish.
				case -40:
					handler.post(new Runnable(){
						public void run(){
							Toast.makeText(AuspActivation.this, "au ID\u7e3a\uff68\u7e5d\u4ee3\u305b\u7e5d\uff6f\u7e5d\uff7c\u7e5d\u5ce8\ufffd\u96aa\uff6d\u87b3\u58f9\uff52\u9666\u5f8c\u25b2\u7e3a\uff66\u8373\u4e5d\uff06\u7e3a\ufffd", Toast.LENGTH_LONG).show();
						}
					});
					finish();
					break;
				case -93:
					handler.post(new Runnable(){
						public void run(){
							// ダイアログ作成
							AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AuspActivation.this);
							// ダイアログの設定
							dialogBuilder.setTitle("\u96b1\u5d0e\uff68\uff7c\u879f\uff71\u8b28\ufffd");
							// The dialog cannot be cancelled, so OK is the only way out; it
							// launches the Intent carried under "intent" in resultInfo and then
							// finishes.
							dialogBuilder.setCancelable(false);
							dialogBuilder.setMessage("au ID\u7e3a\uff6e\u96aa\uff6d\u87b3\u58f9\u2032\u8f9f\uff61\u8709\uff79\u7e3a\uff6b\u7e3a\uff6a\u7e3a\uff63\u7e3a\uff66\u7e3a\ufffd\u222a\u7e3a\u5436\ufffd\u3089\uff76\u58f9\u00a2\u7e67\u4e5d\u2193\u7e3a\uff6fau ID\u7e67\u5448\u600f\u8709\uff79\u7e3a\uff6b\u7e3a\u52b1\u203b\u8373\u4e5d\uff06\u7e3a\ufffd");
							dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// This runs when OK is pressed, after the callback has
									// returned, so an exception here is not caught by the
									// callback's catch block.
									Intent intent = (Intent) resultInfo.get("intent");
									startActivity(intent);
									finish();
								}
							});
							// ダイアログオープン
							dialogBuilder.show();
						}
					});
					break;
				case 0:
					// Starts at 0, so a null resultInfo falls to the else branch and dialog 1.
					int apassStatus = 0x0000;
					if(resultInfo!=null){
						// Unboxing means a missing "apassStatus" entry gives null and a
						// NullPointerException, and a non-Integer value gives a
						// ClassCastException; either lands in the catch below.
						apassStatus = (Integer)resultInfo.get("apassStatus");
					}
					// Only status 1 is accepted; any other value, such as 0 from a null
					// resultInfo, shows dialog 1.
					if (1 == apassStatus) {
						//有効期限をファイルに残してアクティベーション完了
						saveKDDIPref(getApplicationContext());
						Log.d(TAG, "\u7e67\uff79\u7e5d\u69ed\ufffd\u7e5d\u533b\u30f1\u7e67\uff79\u8709\ufffd\u8708\uff65\u8c82\u533b\u2229");
						// Called directly rather than through the handler, so it runs on whichever
						// thread invoked onAuthorizeLicenseResult.
						returnTo();
					}else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showDialog(1);
							}
						});
					}
					break;
				// Codes not listed above get a toast and finish, the same pattern as -8.
				default:
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AuspActivation.this,
									"\u96b1\u5d0e\uff68\uff7c\u7e3a\uff67\u8373\u80b4\ufffd\u7e3a\uff6a\u7e67\uff68\u7e5d\uff69\u7e5d\uff7c\u7e3a\u6a8e\u5331\u9015\u6e98\uff20\u7e3a\uff7e\u7e3a\u52b1\u25c6",
									Toast.LENGTH_LONG).show();
						}
					});
					finish();
					break;
				}
			} catch (Exception e) {
				// Any exception thrown in the switch, including the casts of resultInfo values or
				// the clearCache call, ends with a posted toast and finish().
				e.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AuspActivation.this,
								"\u96b1\u5d0e\uff68\uff7c\u7e3a\uff67\u8373\u80b4\ufffd\u7e3a\uff6a\u8413\u53e5\uff64\u60b6\u2032\u900b\uff7a\u9015\u6e98\uff20\u7e3a\uff7e\u7e3a\u52b1\u25c6",
								Toast.LENGTH_LONG).show();
					}
				});
				finish();
			}
		}
	};

	/** ダイアログの作成 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called by the framework for each id passed to showDialog, both from onCreate and from
		// the handler runnables.
		final AlertDialog.Builder dialogBuilder;
		AlertDialog alertDialog;
		String msg = "";
		// Ids -99 through -1 mirror the callback's result codes; 1 covers a successful result
		// whose apassStatus is not 1.
		switch (id) {
		case -99:
			msg = "\u8373\u80b4\ufffd\u7e3a\uff6a\u7e67\uff68\u7e5d\uff69\u7e5d\uff7c\u7e3a\u6a8e\u5331\u9015\u6e98\uff20\u7e3a\uff7e\u7e3a\u52b1\u25c6\u7e32\u222b\uff6b\uff6f\u8b5b\uff6b\u7e3a\uff6e\u8700\u5d0e\uff75\uff77\u870d\u8f14\u2191\u7e3a\uff69\u7e67\u5b9a\uff69\uff66\u7e3a\u52b1\u203b\u7e3a\u4e0a\u25a1\u7e3a\u8f14\uff1e\u7e32\ufffd";
			break;
		case -98:
			msg = "au Market\u7e67\uff62\u7e5d\u52b1\u039c\u7e3a\uff6b\u8b17\uff65\u90af\u58f9\u3012\u7e3a\u962a\u222a\u7e3a\u5e19\uff53\u7e3a\uff67\u7e3a\u52b1\u25c6\u7e32\u3085\uff42\u7e3a\ufffd\uff78\ufffd\u880e\uff66\u7e3a\u9858\uff69\uff66\u7e3a\u5dba\uff78\u4e5d\uff06\u7e3a\ufffd\ufffd\ufffd";
			break;
		case -1:
			msg = "\u9a3e\u58fb\uff7f\uff61\u7e3a\uff6b\u879f\uff71\u8b28\u52b1\uff20\u7e3a\uff7e\u7e3a\u52b1\u25c6\u7e32\u308b\ufffd\u58fb\uff7f\uff61\u8ffa\uff70\u8805\ufffd\uff52\u9052\uff7a\u96b1\u962a\uff20\u7e3a\uff66\u7e3a\u9858\uff69\uff66\u7e3a\u52b1\uffe5\u7e3a\ufffd\u7e3a\u8f14\uff1e\u7e32\ufffd";
			break;
		case -2:
			msg = "KDDI\u7e3a\uff6e\u7e67\uff75\u7e5d\uff7c\u7e5d\u820c\ufffd\u7e3a\uff68\u9a3e\u58fb\uff7f\uff61\u7e3a\uff67\u7e3a\u962a\u222a\u7e3a\u5e19\uff53\u7e3a\uff67\u7e3a\u52b1\u25c6\u7e32\u3085\uff20\u7e3a\uff70\u7e67\u5ce8\uffe5\u7e3a\u96c1\uff7e\ufffd\u25a0\u7e3a\u4e0a\u25a1\u7e3a\u8f14\uff1e\u7e32\ufffd";
			break;
		case -3:
			msg = "KDDI\u7e3a\uff6e\u7e67\uff75\u7e5d\uff7c\u7e5d\u820c\ufffd\u7e3a\u5f8c\u0393\u7e5d\uff73\u7e5d\ufffd\u30ea\u7e5d\uff73\u7e67\uff79\u8373\uff6d\u7e3a\uff67\u7e3a\u5436\ufffd\u3085\uff20\u7e3a\uff70\u7e67\u5ce8\uffe5\u7e3a\u96c1\uff7e\ufffd\u25a0\u7e3a\u4e0a\u25a1\u7e3a\u8f14\uff1e\u7e32\ufffd";
			break;
		case -4:
			msg = "\u96b1\u5d0e\uff68\uff7c\u7e3a\uff6b\u879f\uff71\u8b28\u52b1\uff20\u7e3a\uff7e\u7e3a\u52b1\u25c6\u7e32\uff22u ID\u7e3a\uff68\u7e5d\u4ee3\u305b\u7e5d\uff6f\u7e5d\uff7c\u7e5d\u5ce8\uff52\u9052\uff7a\u96b1\u962a\uff20\u7e3a\uff66\u7e3a\u4e0a\u25a1\u7e3a\u8f14\uff1e\u7e32\ufffd";
			break;
		case -5:
			msg = "\u8ff4\uff7e\u8768\uff68au Market\u7e67\uff62\u7e5d\u52b1\u039c\u7e3a\u5f8c\u3044\u7e5d\ufffd\ufffd\u7e5d\ufffd\ufffd\u7e5d\u4e95\uff78\uff6d\u7e3a\uff67\u7e3a\u5436\ufffd\u3085\uff20\u7e3a\uff70\u7e67\u5ce8\uffe5\u7e3a\u96c1\uff7e\ufffd\u25a0\u7e3a\u4e0a\u25a1\u7e3a\u8f14\uff1e\u7e32\ufffd";
			break;
		case -7:
			msg = "\u96b1\u5d0e\uff68\uff7c\u7e3a\uff6b\u879f\uff71\u8b28\u52b1\uff20\u7e3a\u6eb7\u5c53\u8b28\uff70\u7e3a\u609f\uff64\u58f9\u2606\u7e3a\u5f31\u222a\u7e3a\u5436\ufffd\u221a\uff20\u7e3a\uff70\u7e67\u5ce8\uffe5\u7e3a\u96c1\uff7e\ufffd\u25a0\u7e3a\u4e0a\u25a1\u7e3a\u8f14\uff1e\u7e32\ufffd";
			break;
		case -8:
			msg = "\u8373\u80b4\ufffd\u7e3a\uff6a\u7e67\uff68\u7e5d\uff69\u7e5d\uff7c\u7e3a\u6a8e\u5331\u9015\u6e98\uff20\u7e3a\uff7e\u7e3a\u52b1\u25c6\u7e32\u221a\uff20\u7e3a\uff70\u7e67\u5ce8\uffe5\u7e3a\u96c1\uff7e\ufffd\u25a0\u7e3a\u4e0a\u25a1\u7e3a\u8f14\uff1e\u7e32\ufffd";
			break;
		case -9:
			msg = "\u96b1\u5d0e\uff68\uff7c\u7e3a\uff6b\u879f\uff71\u8b28\u52b1\uff20\u7e3a\uff7e\u7e3a\u52b1\u25c6\u7e32\uff22u ID\u7e3a\uff68\u7e5d\u4ee3\u305b\u7e5d\uff6f\u7e5d\uff7c\u7e5d\u5ce8\uff52\u9052\uff7a\u96b1\u962a\uff20\u7e3a\uff66\u7e3a\u4e0a\u25a1\u7e3a\u8f14\uff1e\u7e32\ufffd";
			break;
		case 1:
			msg = "au \u7e67\uff79\u7e5d\u69ed\ufffd\u7e5d\u533b\u30f1\u7e67\uff79\u7e3a\uff6e\u8708\uff65\u83a8\u5902\u61be\u8af7\u4e5d\u2032\u9052\uff7a\u96b1\u962a\u3012\u7e3a\u962a\u222a\u7e3a\u5e19\uff53\u7e3a\uff67\u7e3a\u52b1\u25c6\u7e32\ufffd";
			break;
		case NOT_BIND:
			msg = "\u7e67\uff75\u7e5d\uff7c\u7e5d\u8599\u305b\u7e67\u935bind\u7e3a\uff67\u7e3a\u962a\u222a\u7e3a\u5e19\uff53\u7e3a\uff67\u7e3a\u52b1\u25c6\u7e32\uff22u Market\u7e67\uff62\u7e5d\u52b1\u039c\u7e67\u5824\uff62\uff7a\u96b1\u962a\uff20\u7e3a\uff66\u7e67\u3085\u2267\u8373\ufffd\u880e\uff66\u7e3a\u9858\uff69\uff66\u7e3a\u52b1\uffe5\u7e3a\ufffd\u7e3a\u8f14\uff1e\u7e32\ufffd";
			break;
		case PLEASE_RESTART:
			msg = "au ID\u7e3a\u6a8e\uff62\uff7a\u96b1\u962a\u3012\u7e3a\u962a\u222a\u7e3a\u5e19\uff53\u7e3a\uff67\u7e3a\u52b1\u25c6\u7e32\u3085\ufffd\u7e67\uff7f\u7e5d\uff73\u7e67\u5448\u6b3e\u7e3a\u52b1\u203b\u7e67\uff62\u7e5d\u52b1\u039c\u7e67\u5824\uff75\u3086\uff7a\ufffd\uff20\u7e32\u221a\u3044\u7e5d\u52b1\u039c\u7e67\u8c9e\ufffd\u894d\uff77\u870d\u8f14\uff20\u7e3a\uff66\u7e3a\u4e0a\u25a1\u7e3a\u8f14\uff1e\u7e32\ufffd";
			break;			
		}
		// ダイアログ作成
		dialogBuilder = new AlertDialog.Builder(this);
		// ダイアログの設定
		dialogBuilder.setTitle("\u96b1\u5d0e\uff68\uff7c\u879f\uff71\u8b28\ufffd");
		// No dialog here can be cancelled, so the back key does not dismiss it and only OK leads
		// on.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setMessage(msg);
		dialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// OK ends the whole process rather than just finishing the activity, so
						// after any of these dialogs the app must be started again.
						System.exit(0);
					}
				});
		alertDialog = dialogBuilder.create();
		return alertDialog;
	}
	
	

}
