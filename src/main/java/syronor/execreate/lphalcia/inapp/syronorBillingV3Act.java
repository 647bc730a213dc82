/*
 * Runs one in-app purchase for a caller and returns the outcome as the RESPONS extra of the result
 * intent. After IabHelper setup it queries the Google Play inventory and downloads the app's item
 * list. It then consumes owned consumables, fetches a 32-character user id from the server when
 * none is saved, launches the purchase flow and has the purchase verified. Finally it posts the
 * completed purchase to the registration endpoint. The shared sflag (START, INAPP, PAYINFO, END)
 * drives the flow: nextAct picks the next request from it, and returnHttp moves it on from server
 * replies. A Handler timer retries access_info every second while the activity is resumed and
 * calls timeOut once its counter passes 30.
 */
package syronor.execreate.lphalcia.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import syronor.execreate.lphalcia.BillingUnityActivity;
import syronor.execreate.lphalcia.http.httpres;
import syronor.inappbillingvar3.pac.util.IabHelper;
import syronor.inappbillingvar3.pac.util.IabResult;
import syronor.inappbillingvar3.pac.util.Inventory;
import syronor.inappbillingvar3.pac.util.SyronorServerVerifier;
import syronor.inappbillingvar3.pac.util.Purchase;

public class syronorBillingV3Act extends Activity {
	/********************************************************
	* 各種 URL が記述されています
	********************************************************/
	private static final String TAG = "V3Act";
	/**
	 * Each GET URL is a prefix ending in '?', and callers append query parameters such as pname=.
	 */
	private static final String UID_URL = "https://billing.example/app/item/getuuid.php?";//ユーザーIDサーバーURL
	private static final String CHECK_URL = "https://billing.example/app/item/paymentcheck.php?";/*購入チェックサーバーURL*/
	private static final String ITEMS_URL = "https://billing.example/app/item/getitemlist.php?";/*アイテムリストサーバーURL*/
	/**
	 * No query string is appended here; accessHttp_post sends u_id, item_code, time and pname as
	 * form fields.
	 */
	private static final String POST_URL = "https://billing.example/app/item/paymentreg.php";/*支払い完了時使うPOSTサーバーURL*/

    // The helper object
    IabHelper mHelper;

    /********************************************************
	* 実行状態フラグ
	********************************************************/
	private static final int START = 0;
	/**
	 * START means no user id yet, and INAPP means ready to buy. PAYINFO means a purchase sits in
	 * the backup but has not been reported, and END means a final code was handed to finish.
	 */
	private static final int INAPP = 1;
	private static final int PAYINFO = 2;
	private static final int END = 3;
	
	/********************************************************
	* その他の変数
	********************************************************/
	Context mContext; //コンテキスト
	String mPublicKey; //公開鍵
	String mSKU; //Unityから受け取ったSKU
	private String uuid; //ユーザーID
	/**
	 * returnHttp reads this to decide what a server reply means, and nextAct reads it to decide
	 * which request comes next.
	 */
	private int sflag; //現在の実行状態フラグ
	String pac_name; //パッケージ名
	private httpres http; //サーバーアクセス用
	/**
	 * Build.MODEL, URL-encoded as UTF-8 for the dev= parameter; it stays empty if encoding throws.
	 */
	String dev_name; //モデル情報(エンコード済み)
	ProgressDialog load_Dialog; //アニメーション表示ダイアログ
	AlertDialog chack_Dialog; //アイテムチェックダイアログ
	/**
	 * Passed to launchPurchaseFlow; onActivityResult hands every result to mHelper so it can match
	 * this code.
	 */
	private static final int RC_REQUEST = 1001; //アクティビティコールバックリクエストコード
	public timer time_Restriction; //サーバーへの問い合わせタイミングを制限するタイマー
	private savePreData pref_dat; //保存クラス
	private SyronorServerVerifier mSyronorServerVerifier;	
	/**
	 * Item list parsed from the ITEMS_URL reply; null until that reply arrives.
	 */
	SyronorInventory mSyronorInventory;
	/**
	 * Google Play inventory from the last successful query; null until mGotInventoryListener
	 * stores it.
	 */
	Inventory mInventory;
	/********************************************************
	* オーバーライドメソッド等
	********************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sflag = START; //実行状態フラグの初期化

        //ステータスバー非アクティブ化
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().setFormat(android.graphics.PixelFormat.TRANSLUCENT);
        setContentView(this.getResources().getIdentifier("billing", "layout", "syronor.execreate.lphalcia"));

		// Both inventories are filled later by the asynchronous query and download in
		// mGotInventoryListener.
		mSyronorInventory = null;
		mInventory = null;

        /****************************************************
		* 必要な変数などの値を取得
		****************************************************/
		pac_name = getPackageName();
		pref_dat = new savePreData(this,pac_name);
	    String en_str = "";
	    try {
			en_str = URLEncoder.encode(android.os.Build.MODEL,"utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.d("error", ""+e);
		}
	    dev_name = en_str;
	    time_Restriction = new timer();
	    uuid = pref_dat.resUuid();    //ユーザーID取得
	    Log.i(TAG, uuid);

	    // A missing user id means START, which fetches one. A saved id with an empty backup means
	    // INAPP. A saved id with a backup item means a paid purchase still awaits reporting, so
	    // the state is PAYINFO.
	    if(uuid.equals("") || uuid == null){
	    	//ユーザーID未所得時の処理
	    	sflag = START; //実行状態フラグ
	    }
	    else{
		    String dat = pref_dat.resBackup();
		    if(dat.equals("") || dat == null){
			    sflag = INAPP;//実行状態フラグ
		    }
		    else{
			    //課金したけど完了情報未送信の処理
			    sflag = PAYINFO;//実行状態フラグ
		    }
	    }
	    mContext = this;
	    // An empty SKU means no new purchase is made in this run, only pending reports are sent.
	    mSKU = getIntent().getStringExtra("SYRONOR_ITEM_ID");
	    ApplicationInfo ai = null;
	    
	    /****************************************************
		* In-App Billing 初期化
		****************************************************/
	    try {
	       	ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
	    } catch (PackageManager.NameNotFoundException e) {
	    	errorAct("No public key");
	    	e.printStackTrace();
	    }
	    // The signature-check key comes from the android.publickey meta-data entry in the
	    // manifest.
	    mPublicKey = ai.metaData.getString("android.publickey");

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, mPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // On failure errorAct ends the activity with the helper's error text, so the
                // inventory query is never started.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    errorAct(result.getAPI2ErrorMessage());
                    return;
                }

                // Setup success continues the chain: inventory query, then item list, then
                // consumption and purchase.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
		Log.i("TAG",CHECK_URL+"pname="+pac_name+"&u_id="+uuid);
	}


    /**
     * Compares owned SKUs from Google Play with the comma-separated unlocked list saved locally,
     * and posts each owned SKU the list lacks with its purchase time from long_date. Example:
     * saved "a,b" and owned [a, c] posts only c.
     */
    private void checkUnlockedItems() {
        ArrayList<String> savedData = new ArrayList<String>(Arrays.asList(pref_dat.getUnlockedItems().split(",")));
        List<String> googleData = mInventory.getAllOwnedSkus();
        for(String item : googleData){
            if(!savedData.contains(item)){
				accessHttp_post(POST_URL,uuid,item,long_date(mInventory.getPurchase(item).getPurchaseTime()));
            }
        }
    }

    /**
     * Collects the held purchases of every SKU the item list marks consumable and consumes them in
     * one batch. With none to consume it goes straight to nextAct.
     */
    private void consumePurchases() {
        List<Purchase> purchasesToConsume = new ArrayList<Purchase>();
        for(String SKU : mSyronorInventory.getConsumableItems()){
            if(mInventory.hasPurchase(SKU)){
                purchasesToConsume.add(mInventory.getPurchase(SKU));
            }
        }
        if(purchasesToConsume.size() > 0){
            mHelper.consumeAsync(purchasesToConsume, mConsumeMultiFinishedListener);
        }else{
            nextAct();
        }
    }


	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        Log.d(TAG, "Query inventory finished.");
	        if (result.isFailure()) {
	            errorAct(result.getAPI2ErrorMessage());
	            return;
	        }
	        mInventory = inventory;
	        Log.d(TAG, "Query inventory was successful.");
	        /**
	         * バックアップ情報に誘導または購入済みアイテムチェック
	         */

	        String url = ITEMS_URL + "pname="+pac_name; /*アイテムリストサーバーURL*/
	        Log.d(TAG, "Item list at: " + url);
	        Log.d(TAG, "Unlocked data: " + pref_dat.getUnlockedItems());

	        // With no SKU requested and a known user id, the run only reports pending data;
	        // PAYINFO makes nextAct start no purchase.
	        if(mSKU.equals("") &&
	        		(!uuid.equals(""))){
	        	sflag = PAYINFO;
	        }

	        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo nInfo = cm.getActiveNetworkInfo();
	        //ネットワーク接続チェック
	        if (nInfo != null && nInfo.isConnected()) {
	            // Downloads the item list, which decides which owned SKUs are consumable.
	            http = new httpres(mContext,url,false){
					@Override
					public void dataLoad(String resStr) {
						 mSyronorInventory = new SyronorInventory(resStr);
						// An empty list skips consumption and goes straight to nextAct.
						if(mSyronorInventory.isEmpty()) {
							nextAct();
						}
						else
	                    {
	                        // Consumption starts first and ends in mConsumeMultiFinishedListener
	                        // or nextAct; the unlocked-items check then runs only in PAYINFO.
	                        consumePurchases();
							if(sflag == PAYINFO){
								checkUnlockedItems();
							}
						}
					}

				};
				http.execute("start");
	        }
	        //ネットワークに接続されていない
	        else{
				errorAct("NOTACCESS");
	        }
	    }
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
	        if (result.isFailure()) {
	        	Log.d(TAG, "Purchase failed. Calling errorAct");
	            errorAct(result.getAPI2ErrorMessage());
	            // For response 7 the SKU's purchase time is taken from the inventory already
	            // queried and posted as a completed purchase, after errorAct has set the result.
	            if(result.getResponse()==7)
				{
					accessHttp_post(POST_URL,uuid,mSKU,long_date(mInventory.getPurchase(mSKU).getPurchaseTime()));
				}
				return;
	        }
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = cm.getActiveNetworkInfo();
			//ネットワーク接続チェック
			if (nInfo != null && nInfo.isConnected()) {
				// Passes the purchase's original JSON and signature to the verifier; its
				// onPostExecute decides the next step.
				mSyronorServerVerifier = new SyronorServerVerifier(mContext, mPublicKey, purchase.getOriginalJson(), purchase.getSignature())
				{
					@Override
					protected void onPostExecute(Long result) {
						// A result of 1 means verified; any other value ends the activity with
						// SYRONOR_SERVER_VERIFICATION_FAILED.
						if(result == 1) {
							// Only SKUs the item list marks consumable are consumed before
							// reporting; others are backed up and reported at once.
							if (!mSyronorInventory.isEmpty() &&
									mSyronorInventory.exists(purchase.getSku()) &&
									mSyronorInventory.isConsumable(purchase.getSku())) {
								mHelper.consumeAsync(purchase, mConsumeFinishedListener);
							} else {
								// Clears the flag nextAct set before the flow, stores SKU and time
								// as the backup, then access_info posts it.
								pref_dat.savChackFlag(false);
								pref_dat.savBackup(purchase.getSku(),long_date(purchase.getPurchaseTime()), "");
								Log.d(TAG, "Purchase successful.");
								access_info();
							}
						}
						else{
							errorAct("SYRONOR_SERVER_VERIFICATION_FAILED");
						}
					}

				};
				mSyronorServerVerifier.execute("start");
			}
			//ネットワークに接続されていない
			else{
				errorAct("NOTACCESS");
			}
	    }
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	    public void onConsumeFinished(Purchase purchase, IabResult result) {
	        Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

	        // The purchase is backed up and reported only after consumption succeeds; a failed
	        // consume ends the activity with its error text.
	        if (result.isSuccess()) {
	        	Log.d(TAG, "Consumption successful. Provisioning.");
				pref_dat.savChackFlag(false);
				pref_dat.savBackup(purchase.getSku(),long_date(purchase.getPurchaseTime()), "");
				Log.d(TAG, "Purchase successful.");
				access_info();
	        }
	        else errorAct(result.getAPI2ErrorMessage());
            Log.d(TAG, "End consumption flow.");
	    }
	};
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
	    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
	        Log.d(TAG, "Multiple consumption finished.");
	        int counter = 0;
	        boolean needSaving = false;
	        // counter indexes purchases in step with results, so both lists are expected in the
	        // same order and length.
	        for(IabResult result : results){
	        	if(result.isSuccess()) {
					needSaving = true;
					Log.d(TAG, "Consumption successful. Provisioning.");
					pref_dat.savChackFlag(false);
					pref_dat.savBackup(purchases.get(counter).getSku(), long_date(purchases.get(counter).getPurchaseTime()), "");
					Log.d(TAG, "Purchase successful.");
				}
	        	else{
	        		// errorAct finishes the activity, but the loop still handles the remaining
	        		// results.
	        		errorAct(result.getAPI2ErrorMessage());
	        	}
	        	counter++;
	        }
            Log.d(TAG, "End consumption flow.");

            // If at least one consume succeeded the backup is reported; otherwise nextAct
            // continues the flow.
            if(needSaving){
            	access_info();
            }
            else{
            	nextAct();
            }
	    }
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// The helper gets the result first so the purchase flow started with RC_REQUEST can
		// complete.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			 Log.d(TAG, "onActivityResult handled by IABUtil.");
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
        // sleep(0) queues an immediate tick, so access_info runs as soon as the activity resumes
        // and then once per second. A null timer means free() already ran, and the activity
        // returns SUSPENSION.
        if(time_Restriction != null){
    		time_Restriction.sleep(0);
        }
        else{
        	errorAct("SUSPENSION");
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(time_Restriction != null){
			// No ticks run while the purchase UI covers the activity; timaCnt is not reset, so the
			// count resumes on onResume.
			time_Restriction.stop();
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "On destroy");
		// The helper is disposed before super.onDestroy, and free() then releases HTTP, dialogs
		// and the timer.
		if (mHelper != null) mHelper.dispose();
	    mHelper = null;
		super.onDestroy();
		free();
		System.gc();
	}
	public void free(){
		if(http != null){
			http.free_httpres();
			http = null;
		}
		if(load_Dialog != null){
			load_Dialog.dismiss();
			load_Dialog = null;
		}
		if(chack_Dialog != null){
			chack_Dialog.dismiss();
			chack_Dialog = null;
		}
		if(time_Restriction != null)
		{
			time_Restriction.stop();
			time_Restriction = null;
		}

	}
	/*
	 * 戻るキーの無効化
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is never called, so Activity's default key handling is skipped for every
		// key.
		if(keyCode == KeyEvent.KEYCODE_BACK) return false;
		return true;
	}

	/********************************************************
	* サーバーアクセス(GET)
	********************************************************/
	public void accessHttp_get(String url){
		//httpがnewされた状態かどうかで処理を変える
		if(http!=null){
			// Any earlier request is released first, so only one httpres is held at a time.
			http.free_httpres();
			http = null;
		}

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        //ネットワーク接続チェック
        if (nInfo != null && nInfo.isConnected()) {
        	http = new httpres(this,url,false){
				@Override
				public void dataLoad(String resStr) {
					// The reply is handled by returnHttp according to whatever sflag holds when it
					// arrives.
					returnHttp(resStr);
				}
			};
			http.execute("start");
        }
        //ネットワークに接続されていない
        else{
			errorAct("NOTACCESS");
        }
	}
	/********************************************************
	* サーバーアクセス(POST)
	********************************************************/
	public void accessHttp_post(String url,String uid,String item,String time){
		//httpがnewされた状態かどうかで処理を変える
		if(http!=null){
			http.free_httpres();
			http = null;
		}

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        //ネットワーク接続チェック
        if (nInfo != null && nInfo.isConnected()) {
        	// The third argument is true for this POST request and false for the GET requests.
        	http = new httpres(this,url,true){
				@Override
				public void dataLoad(String resStr) {
					returnHttp(resStr);
				}
			};
			Log.i(TAG,"uid: " + uid);
			Log.i(TAG,"item code: " + item);
			Log.i(TAG,"time: " + time);
			http.postData_set("u_id", uid);
			http.postData_set("item_code", item);
			http.postData_set("time", time);
			http.postData_set("pname", pac_name);
			http.execute("start");
		}
        //ネットワークに接続されていない
        else{
        	errorAct("NOTACCESS");
        }
	}
	/********************************************************
	* サーバーからの返事処理
	********************************************************/
	public void returnHttp(String respons){
		switch(sflag){
		case START:
			// A reply of exactly 32 bytes in the default charset is taken as the new user id and
			// saved; then INAPP lets nextAct launch the purchase.
			byte[] respons_bytes = respons.getBytes();//共通処理
			if(respons_bytes.length == 32){
				uuid = respons;
				pref_dat.savUuid(uuid);
				sflag = INAPP;
			}
			else if(respons.equals("") || respons == null){
				errorAct("ACCESSERROR");
			}
			else{
				// Any other non-empty reply is passed on as the result code unchanged.
				errorAct(respons);
			}
			break;
		case PAYINFO:
			// END is set before checking, so a later nextAct does nothing whatever the reply.
			sflag = END;
			//ユーザー登録完了時の処理
			if(respons.equals("OK"))
			{
				// Only an exact "OK" clears the backup, so a failed report leaves it for the next
				// run's PAYINFO start.
				pref_dat.savBackClear();//バックアップデータ削除
				result("RESULT");
			}
			else if(respons.equals("") || respons == null){
				errorAct("ACCESSERROR");
			}
			else{
				errorAct(respons);
			}
			break;
		}
		// Always called: after a new user id it launches the purchase. PAYINFO and END have no
		// case there, so it does nothing.
		nextAct();
	}

	/********************************************************
	* 結果認証時の処理
	********************************************************/
	public void result(String resultcode){

		finish(resultcode);
	}

	/********************************************************
	* エラーや強制終了時の処理
	********************************************************/
	public void errorAct(String errcode){
		finish(errcode);
	}
	/**
	 * Success and error both return RESULT_OK; the caller tells them apart only by the RESPONS
	 * string. free() stops the timer first so no further tick calls access_info.
	 */
	public void finish(String code){
		free();

		sflag = END;
		Intent i = new Intent(getApplicationContext(), BillingUnityActivity.class);
		i.putExtra("RESPONS",code);
		setResult(RESULT_OK ,i);
		finish();
	}
	/********************************************************
	* 実行状態によって移動先（次）を決定
	********************************************************/
	public void nextAct(){
		String url = "";

		//分岐
		switch(sflag){
		case START:
			// Example: pac_name "p" and dev_name "X1" give UID_URL + "pname=p&dev=X1".
			url = UID_URL+"pname="+pac_name+"&dev="+dev_name;
			accessHttp_get(url);
			break;
		case INAPP:
			// A purchase is launched when a SKU was requested or no user id exists. Otherwise the
			// state becomes PAYINFO and no request is made.
			if(!mSKU.equals("") ||
					(uuid.equals(""))){
				// The check flag is set before the flow and cleared on success and in timeOut.
				pref_dat.savChackFlag(true);
				mHelper.launchPurchaseFlow(this, mSKU, RC_REQUEST, mPurchaseFinishedListener);
			}
			else{
				sflag = PAYINFO;
			}
			break;
		}
	}

	/********************************************************
	* サーバーアクセスタイムアウト時の処理
	********************************************************/
	public void timeOut(){
		// An empty SKU reports NOTPAY and any other TIMEOUT; both clear the check flag first.
		pref_dat.savChackFlag(false);
		if(mSKU.equals("")){
			errorAct("NOTPAY");
		}
		else{
			errorAct("TIMEOUT");
		}
	}
	/********************************************************
	* PAYINFO状態時の処理
	********************************************************/
	public void access_info(){
		// With a saved item code, the timer is stopped so ticks stop repeating the post, and
		// PAYINFO makes returnHttp treat the reply as the registration answer. Then the code and
		// saved time are posted. Without one nothing happens and the timer keeps ticking toward
		// timeOut.
		String item_code = pref_dat.resBackup();
	    String time = pref_dat.resData();
	    if(!(item_code.equals(""))){
	    	if(time_Restriction != null)
			{
	    		time_Restriction.stop();
			}
	    	sflag = PAYINFO;
	    	accessHttp_post(POST_URL,uuid,item_code,time);
		}
	}

	/********************************************************
	* その他メソッド、クラス
	********************************************************/
	/*
	 * ロード機能
	 */
	public void loadDialog(String title,String messege){
		// Any shown spinner is dismissed first so only one exists; setCancelable(false) keeps the
		// user from closing it.
		if(load_Dialog!=null){
			load_Dialog.dismiss();
			load_Dialog = null;
		}
		 load_Dialog = new ProgressDialog( this );
		 load_Dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 load_Dialog.setCancelable(false);
		 load_Dialog.setTitle(title);
		 load_Dialog.setMessage(messege);
		 load_Dialog.show();
	}
	/*
	 * ロード機能終了
	 */
	public void loadDialog_stop(){
		if(load_Dialog!=null){
			load_Dialog.dismiss();
			load_Dialog = null;
		}
	}
	/*
	 * ロード機能時の確認認証機能
	 */
	public void chackDialog(String title,String messege){
		if(chack_Dialog != null){
			chack_Dialog.dismiss();
			chack_Dialog = null;
		}
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(title);
	    builder.setMessage(messege);
	    builder.setOnKeyListener( new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back and search keys are swallowed, so the dialog closes only through its
				// button.
				if( KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_BACK == keyCode) {
					return true;
				}
				return false;
			}
		});
	    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	    	  okAct();
	      }
	    });
	    chack_Dialog = builder.create();
	    chack_Dialog.show();
	}
	public void okAct(){
	}
	/*
	 * long型の時間を文字列の時間に変換
	 */
	public String long_date(long time){
		String dat;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January (0) becomes 1.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        dat = year+"-";
        dat += tenCode(month)+"-";
        dat += tenCode(day)+" ";
        dat += tenCode(hour)+":";
        dat += tenCode(minute)+":";
        dat += tenCode(second);

		return dat;
	}
	/*
	 * 時刻型を文字へ変換
	 */
	public String tenCode(int m){
		String res;
		// Pads one-digit values: 7 gives "07" and 12 gives "12".
		if(m < 10) res = "0"+m;
		else res = ""+m;
		return res;
	}
	/********************************************************
	* タイマークラス(1秒ごとにメッセージ送信)
	********************************************************/
	public class timer extends Handler{
		/**
		 * Counts ticks since this timer was created; stop() does not reset it.
		 */
		int timaCnt = 0;

		@Override
		public void handleMessage(Message msg) {
			timaCnt++;
			// The next tick is queued before access_info or timeOut run, and either can remove it
			// through stop().
			sleep(1000);
			access_info();
			// Counting from onResume's immediate tick, the 31st tick, about 30 seconds later if
			// never paused, calls timeOut.
			if(timaCnt>30) timeOut();
		}

		public void sleep(long delayMills) {
			// Removing the pending message first keeps at most one tick queued, so repeated
			// onResume calls do not stack timers.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMills);
		}

		public void stop() {
			removeMessages(0);
		}
	}
}
