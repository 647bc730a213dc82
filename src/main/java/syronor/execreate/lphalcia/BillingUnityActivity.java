/*
 * Connects a Unity game to Android services: in-app point purchases with their result and error
 * dialogs, ads, web links, analytics, a signing check and device queries. Unity calls the public
 * methods. A purchase starts with syronor_point_buy, which fills the item tables and opens
 * spcAlertDialog. The game then polls syronor_point_dialog, which copies spcAlertDialog.result_ans
 * into syronor_dialog_ans and steps a state machine keyed on syronor_dialog_mode. Billing work is
 * posted to the handler by syronor_kakin_req, and the BillingMain callbacks (item_Get_method,
 * notBilling_method, biillingError_method) set kamco_result, kakin_get_point and the error flags
 * that the next poll acts on. Most of this state is static, so all instances share it.
 */
package syronor.execreate.lphalcia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Locale;

import jp.syronor.sendmail.SendMail;

import syronor.execreate.lphalcia.inapp.savePreData;

public class BillingUnityActivity extends UnityPlayerActivity {

/**
 * Set only by the first instance in onCreate. Later methods use it for Context, the handler and
 * startActivity, so an instance that finished at once leaves it null.
 */
public BillingUnityActivity myact = null;

private syronorAdvPop adv;
public AdView adView;

private syronorAdvMob advm;

private static final String TAG = "BillingUnityActivity";

static int create_flg = 0;
/**
 * Gates every EasyTracker call. analytics_create sets it and analytics_destroy clears it.
 */
static int ana_create_flg = 0;
/**
 * Set to 1 each time syronor_point_dialog launches a result or error dialog.
 */
static int dialog_put_flg = 0;
/**
 * Set to 1 while the item list from syronor_point_buy is open, and back to 0 in modes 2 and -1 of
 * syronor_point_dialog.
 */
static int game_end_cancel = 0;
static int syronor_item_buy_flg = 0;

/**
 * Static and set twice: in onCreate from la, and again in syronor_kakin_init. It picks the
 * Japanese or English tables and dialog texts everywhere below.
 */
public static boolean english_mode;

/* syronor_item_buy_flg 説明
* 	有料アイテムがあるかどうか
* 	0=新規ポイントなし
* 	1=新規ポイントあり
* 
*/

public BillingUnityActivity(){
}

public WebView set_web;
public WebViewClient wvc;
public WebChromeClient wcc;

/**
 * "ja" only when the default locale equals Locale.JAPAN, otherwise "en". It is handed to
 * syronorAdvPop.
 */
private String la;

@Override
public void onConfigurationChanged(Configuration newConfig) {
    // do nothing.
    super.onConfigurationChanged(newConfig);
}

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// create_flg is static, so a second instance of this activity finishes at once while the first
	// is alive. The first instance's onDestroy clears it.
	if ( create_flg != 0) {
        // 2重にアプリを起動しないようにする
        this.finish();
    } else {
	    myact = this;
    	create_flg = 1;
	    err_code_tbl_init();
		// Locale.JAPAN is ja_JP, so Japanese with another country code yields "en" here.
		// isEnglishMode instead also treats plain Locale.JAPANESE as Japanese.
		if(Locale.JAPAN.equals(Locale.getDefault())){
			la = "ja";
		}
		else{
			la = "en";
		}
		english_mode = la.equals("en");
    	adv = new syronorAdvPop( this, la );	

    	advm = new syronorAdvMob( this );
    }
}

@Override
public void onStart() {
	super.onStart();
	EasyTracker_start();
}

@Override
public void onResume() {
	super.onResume();
}
	
@Override
protected void onPause() {
	super.onPause();
}

@Override
protected void onStop() {
	super.onStop();
	EasyTracker_stop();
}
	

@Override
public void onDestroy() {
	super.onDestroy();    
	
	// Cleared by the instance that set it, so that a later launch can create a new instance.
	if ( myact == this ) create_flg = 0;

	if ( adv != null ) {
	    adv.freeAdvView();
	    adv = null;
    }

	if ( advm != null ) {
	    advm.freeAdMob();
	    advm = null;
    }
}



//---- 課金処理 -----

static int kakin_call_reg,kakin_reqid;
static int syronor_kakin_req_call_back;
/**
 * Posts syronor_kakin_req_sub to the handler and polls every 300 ms until the runnable sets the
 * callback flag. It returns once billing has been started, not when the purchase ends; the outcome
 * arrives later through the callbacks or onActivityResult.
 */
public void syronor_kakin_req( int id ){
	// Cleared before posting so that a 1 left from the previous request cannot end this wait
	// early.
	syronor_kakin_req_call_back = 0;
	kakin_call_reg = id;
	Runnable syronor_dialog_call = new Runnable() {
		public void run() {
			syronor_kakin_req_sub(kakin_call_reg);
			syronor_kakin_req_call_back = 1;
		}
	};
	myact.handler.post(syronor_dialog_call);
	while( syronor_kakin_req_call_back == 0 ){
		try {
			Thread.sleep(300);
		} catch( Exception e ){
		}
	}
}

/**
 * Prepares the wait state, then starts billing. An id of -1 queries pending points with an empty
 * code (mode 1). Any other id indexes kakintbl to buy that product (mode 2), so syronor_point_buy
 * or item_code_get must have filled the table first.
 */
public void syronor_kakin_req_sub( int id ){	
	syronor_kakin_init();
	
	kakin_reqid = id;
	// -9999 means no answer yet, and each waiting mode of syronor_point_dialog returns 1 while it
	// holds.
	syronor_dialog_ans = -9999;
	result_ask_item = 1;				// アイテム要求完了
	syronor_dialog_flg = -1;

	try{
		if( id == -1 ){	// アイテム問い合わせ
			syronor_dialog_mode = 1;	
			billingmain.start_Billing("");	
		}
		else{
			syronor_dialog_mode = 2;	
			billingmain.start_Billing(kakintbl[id]);
		}
	}
	catch( Exception e ){
		// Any exception from start_Billing, including a bad index into kakintbl, sets 9998. That
		// ends the -9999 wait, so the next poll goes on to test kamco_result.
		syronor_dialog_ans = 9998;
	}
}

//****************************//

Handler handler = new Handler();
/**
 * Handles request code 0 only. An extra "RESPONS" equal to "RESULT" is a success (kamco_result 1).
 * Any other value, or null data reported as "NULL", goes to payInfo_error with kamco_result -1.
 * Every path sets syronor_dialog_ans to 0 so the polling mode stops waiting.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	switch (requestCode) {
	case 0:
		if( data != null ){
			String res = data.getStringExtra("RESPONS");

			if(res.equals("RESULT")){
				syronor_dialog_ans = 0;
				kamco_result = 1;
				syronor_dialog_flg = 0;
			}
			else{
				billingmain.payInfo_error(res);	
				syronor_dialog_ans = 0;
				kamco_result = -1;
				syronor_dialog_flg = 0;
			}
		}
		else{
			billingmain.payInfo_error("NULL");	
			syronor_dialog_ans = 0;
			kamco_result = -1;
			syronor_dialog_flg = 0;
		}
	}

}
 
String syronor_uid = "";
/**
 * Loaded from the "DLDATA" shared preference by syronor_id_get and passed to the BillingMain
 * constructor.
 */
String syronor_dl_dat = "";
String syronor_item[] = new String[10];
int syronor_item_money[] = new int[10];
/**
 * Built lazily by syronor_kakin_init and dropped by syronor_kakin_end.
 */
BillingMain billingmain = null;
int syronor_kakin_status = 0;
/**
 * 1 on success and -1 on a failed result from onActivityResult. syronor_kakin_init resets it to 0
 * when it builds billingmain. Modes 1 and 2 of syronor_point_dialog branch on it.
 */
int kamco_result = 0;
public static int kakin_deb_cnt = 0;
/**
 * Zeroed at the start of syronor_point_buy and syronor_point_chk. Unity reads it through
 * user_syronor_point_add_get.
 */
public static int user_kakin_point_add = 0;
/**
 * Point total delivered by item_Get. It is cleared after the points dialog is shown.
 */
public static int kakin_get_point = 0;
public static int kakin_get_pointw = 0;

int syronor_err_flg = 0;
String syronor_err_code = "";

int syronor_kakin_item[] = new int[10];
int syronor_kakin_item_cnt;
int syronor_list_item_cnt;

//---- 設定
static String kakintblw[]           = { new String("kemcoit00760001"),new String("kemcoit00760002"),new String("kemcoit00760003"),new String("kemcoit00760004") };
static String kakin_setumei_tblw[] = {  
	new String("ｱﾌﾟﾘ内ﾎﾟｲﾝﾄ   100LCP   100円"),
	new String("ｱﾌﾟﾘ内ﾎﾟｲﾝﾄ   600LCP   500円"),
	new String("ｱﾌﾟﾘ内ﾎﾟｲﾝﾄ  1250LCP  1000円"),
	new String("ｱﾌﾟﾘ内ﾎﾟｲﾝﾄ  2600LCP  2000円")
};

static String eng_kakin_setumei_tblw[] = {  
	new String("In-app points:  100LCP  $0.99"),
	new String("In-app points:  600LCP  $4.99"),
	new String("In-app points: 1250LCP  $9.99"),
	new String("In-app points: 2600LCP $19.99")
};


static String point_name = "LCP";
//---- 設定

static String kakintbl[] = null;
static String kakin_setumei_tbl[] = null;

/**
 * billingmain is built only once, until syronor_kakin_end clears it. The locale (also read in
 * onCreate) and the saved download data are read again only at that point.
 */
public void syronor_kakin_init(){
	// Reset on every call, even when the existing billingmain is kept.
	syronor_kakin_status = 0;

	if( billingmain == null ){
		if(Locale.JAPAN.equals(Locale.getDefault())){
			english_mode = false;
		}
		else{
			english_mode = true;
		}
		syronor_id_get();
		kamco_result = 0;

		// SDK levels above ECLAIR_MR1 (API 7) use BillingV3Main, and older ones use BillingMain.
		// Both anonymous subclasses forward their three callbacks to the *_method handlers of this
		// activity.
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 ){
			billingmain = new BillingV3Main( myact, syronor_dl_dat ){
				@Override
				public void notBilling(){
					BillingUnityActivity.this.notBilling_method();
				}

				@Override
				public void item_Get( int p,String []dlitem,String dlrespons,String []flagitem ){
					BillingUnityActivity.this.item_Get_method( p, dlitem, dlrespons, flagitem );
				}

				@Override
				public void biillingError( String err_code ){
					BillingUnityActivity.this.biillingError_method( err_code );
				}
			};
		}
		else{
			billingmain = new BillingMain( myact, syronor_dl_dat ){
				@Override
				public void notBilling(){
					BillingUnityActivity.this.notBilling_method();
				}

				@Override
				public void item_Get( int p,String []dlitem,String dlrespons,String []flagitem ){
					BillingUnityActivity.this.item_Get_method( p, dlitem, dlrespons, flagitem );
				}

				@Override
				public void biillingError( String err_code ){
					BillingUnityActivity.this.biillingError_method( err_code );
				}
			};
		}
	}
}

/**
 * A "no billing" reply still counts as success when points were already received. Otherwise it
 * records NOTBILLING, which the next syronor_point_dialog poll turns into an error dialog.
 */
protected void notBilling_method(  ){
	syronor_dialog_flg = 0;
	syronor_dialog_ans = 0;

	if( kakin_get_point <= 0 ){
		syronor_err_code = "NOTBILLING";
		syronor_err_flg = 1;
		syronor_kakin_status = -1;
	}
	else{
		kamco_result = 1;
	}
				
	syronor_dialog_flg = 0;
	syronor_dialog_ans = 0;
}

/**
 * Setting flg and ans to 0 ends the -9999 wait in syronor_point_dialog, and kamco_result 1 selects
 * the success branch.
 */
protected void item_Get_method( int point,String []dlitem,String dlrespons,String []flagitem ){
	// ダイアログを消す

	kakin_get_point = point;
	syronor_dialog_flg = 0;
	syronor_dialog_ans = 0;
	kamco_result = 1;
	
	return;
}

/**
 * Leaves syronor_err_flg set, so the next syronor_point_dialog call shows the error dialog.
 */
protected void biillingError_method( String err_code ){
	syronor_err_code = err_code;
	syronor_err_flg = 1;
	syronor_kakin_status = -1;
	
	syronor_dialog_flg = 0;
	syronor_dialog_ans = 0;
}

static int syronor_dialog_flg = 0;
static int syronor_dialog_mode = -1;
static int syronor_dialog_ans = -1;
static boolean spcdlog_result_ans_get = false;
/**
 * Entry to the purchase flow. It resets the tables and the dialog state, sets mode 0 and opens the
 * item list. The answer is then handled by mode 0 of syronor_point_dialog.
 */
public void syronor_point_buy(  ){
	Intent it;
	int err_list;

	syronor_item_code_flg = -1;
	kakin_setumei_tbl = null;
	kakintbl = null;
	user_kakin_point_add = 0;

	game_end_cancel = 1;

	syronor_dialog_mode = 0;
	result_ask_item = 1;				// アイテム要求完了
	syronor_dialog_flg = -1;
	syronor_dialog_ans = -9999;
	spcdlog_result_ans_get = true;
	
	// Always entered, since syronor_item_code_flg was set to -1 just above.
	if( syronor_item_code_flg <= 0 ){
		err_list = 0;
		
		if(english_mode == false )
		{
			// Blocks on item_code_get, which posts to the handler, so this must not run on the
			// handler's thread.
			item_code_get();

			if (syronor_item_code_flg == -1) {
				err_list = 1;
			}
		} else {
			syronor_item_code_flg = -1;
		}	//英語のみダイアログ処理回避するためのif いらない場合は一括して消すこと

		// 直接配列をコピー
		if (syronor_item_code_flg != 1) {
			syronor_item_code_flg = 1;	// 強制成功
			kakintbl = null;
			kakin_setumei_tbl = null;
			kakintbl = new String[ kakintblw.length ];
			kakin_setumei_tbl = new String[ kakintblw.length ];

			for (int ii = 0; ii < kakintblw.length; ++ii) {
				kakintbl[ii] = kakintblw[ii];
				if(english_mode == false)
				{
					kakin_setumei_tbl[ii] = kakin_setumei_tblw[ii];
				} else
				{
					kakin_setumei_tbl[ii] = eng_kakin_setumei_tblw[ii];
				}
			}
		}
		
		if( err_list != 0 ){
			biillingError_method( "NOTACCESS" );
			return;
		}
	}

	// The dialog contents are set through static calls on spcAlertDialog before its activity
	// starts. The button chosen comes back in spcAlertDialog.result_ans.
	it = new Intent(myact, spcAlertDialog.class);
	
	if( kakin_setumei_tbl == null ){
		if(english_mode == false )
			spcAlertDialog.ItemTable(kakin_setumei_tblw,kakin_setumei_tblw.length);
		else
			spcAlertDialog.ItemTable(eng_kakin_setumei_tblw,eng_kakin_setumei_tblw.length);
	}
	else{
		spcAlertDialog.ItemTable(kakin_setumei_tbl,kakin_setumei_tbl.length);
	}

	if(english_mode == false )
		spcAlertDialog.dialog( "アイテムリスト", "戻る" );
	else
	    spcAlertDialog.dialog( "Transaction List", "Return" );
	
	it.setFlags( Intent.FLAG_ACTIVITY_FORWARD_RESULT );

	startActivity(it);
	
	return;
}

// エラーコードヘッダ定義
class ErrCodeTbl {
	String err_code;
	int err_str_id;
	
	ErrCodeTbl( String code, int id ) {
		err_code  = code;
		err_str_id  = id;
	}
}

public ErrCodeTbl syronor_error_code_tbl[];

/**
 * Run once from onCreate. ERR1, ERR2 and ERR3 share the error050 text.
 */
public void err_code_tbl_init() {
	String pacstr = getPackageName();
	Resources res = getResources();
	ErrCodeTbl local_error_code_tbl[] = {
		new ErrCodeTbl( "exception", res.getIdentifier("error000", "string", pacstr) ),
		new ErrCodeTbl( "NOTPAY", res.getIdentifier("error010", "string", pacstr) ),
		new ErrCodeTbl( "NOTACCESS", res.getIdentifier("error020", "string", pacstr) ),
		new ErrCodeTbl( "SUSPENSION", res.getIdentifier("error030", "string", pacstr) ),
		new ErrCodeTbl( "ACCESSERROR", res.getIdentifier("error040", "string", pacstr) ),
		new ErrCodeTbl( "ERR1", res.getIdentifier("error050","string", pacstr) ), 
		new ErrCodeTbl( "ERR2", res.getIdentifier("error050","string", pacstr) ), 
		new ErrCodeTbl( "ERR3", res.getIdentifier("error050","string", pacstr) ), 
		new ErrCodeTbl( "BILLINGERROR_NOTSUPPORTED", res.getIdentifier("error060", "string", pacstr) ), 
		new ErrCodeTbl( "BILLINGERROR_USER_CANCELED", res.getIdentifier("error070", "string", pacstr) ), 
		new ErrCodeTbl( "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE", res.getIdentifier("error080", "string", pacstr) ), 
		new ErrCodeTbl( "BILLINGERROR_RESULT_BILLING_UNAVAILABLE", res.getIdentifier("error090", "string", pacstr) ), 
		new ErrCodeTbl( "BILLINGERROR_RESULT_ITEM_UNAVAILABLE", res.getIdentifier("error100", "string", pacstr) ), 
		new ErrCodeTbl( "BILLINGERROR_RESULT_DEVELOPER_ERROR", res.getIdentifier("error110", "string", pacstr) ), 
		new ErrCodeTbl( "BILLINGERROR_RESULT_ERROR", res.getIdentifier("error120", "string", pacstr) ), 
		new ErrCodeTbl( "BILLINGERROR_NOTREPUEST", res.getIdentifier("error130", "string", pacstr) ), 
		new ErrCodeTbl( "BILLINGERRORNOT_SERVER", res.getIdentifier("error140", "string", pacstr) ), 
		new ErrCodeTbl( "TIMEOUT", res.getIdentifier("error150", "string", pacstr) ), 
		new ErrCodeTbl( "NULL", res.getIdentifier("error160", "string", pacstr) ),  
		new ErrCodeTbl( "NOTBILLING", res.getIdentifier("error180", "string", pacstr) ), 
		new ErrCodeTbl( "BILLINGERROR_ITEM_ALREADY_OWNED", res.getIdentifier("error190", "string", pacstr) ), 
		new ErrCodeTbl( "BILLINGERROR_ITEM_NOT_OWNED", res.getIdentifier("error200", "string", pacstr) ), 
		new ErrCodeTbl( "BILLINGERROR_VERIFICATION_FAILED", res.getIdentifier("error210", "string", pacstr) ), 
		new ErrCodeTbl( "", res.getIdentifier("error999", "string", pacstr) )
	};
	
	syronor_error_code_tbl = local_error_code_tbl;

}

static int syronor_item_code_flg = -1;

/**
 * Polled by the game. It handles a pending error first, then takes any dialog answer, then
 * advances the mode, so one call can both consume an answer and launch the next dialog.
 */
public int syronor_point_dialog(){
	Intent it;
	int i,ret,e;
	String error_msg;
	int resulte;					// -1:テーブルになし、以外:配列番号

	ret = 1;	// 戻り値 1:ダイアログ応答待ち 0:処理中 -1:終了
	
	if( syronor_err_flg != 0 ){
		// Points already received override the error, and syronor_item_buy_flg makes the dialog say
		// they were pending.
		if( kakin_get_point > 0 ){	// ポイントがある場合エラーOFFにする
			syronor_err_flg = 0;
			syronor_err_code = "";
			syronor_item_buy_flg = 1;
		}
	}
	
	// エラーダイアログ出力
	if( syronor_err_flg != 0 ){
		it = new Intent(myact, spcAlertDialog.class);
		
		// エラーコードから文字列を求める
		e = 0;resulte = -1;
		// The scan stops at the entry whose code is "", so that entry must stay last in
		// syronor_error_code_tbl. When nothing matches, e is left on that entry's index, and its
		// error999 text is used.
		while( resulte == -1 ){
			if( syronor_error_code_tbl[e].err_code.equals( "" ) == true ){
				break;
			}
			if( syronor_error_code_tbl[e].err_code.equals( syronor_err_code )   ){
				resulte = e;
			}
			e++;
		}
		// When no code matched, a non-empty code is passed as a format argument to the error999
		// text; for example "FOO" fills error999 with "FOO". An empty code uses the first entry's
		// text.
		if( resulte == -1 ){
			if( syronor_err_code.length() != 0 ){
				if(english_mode == false )
				{
					error_msg = getString( syronor_error_code_tbl[ e ].err_str_id , syronor_err_code );
				} else
				{
					error_msg = getString( syronor_error_code_tbl[ e ].err_str_id , syronor_err_code );
				}
			}
			else{
				if(english_mode == false )
				{
					error_msg = getString( syronor_error_code_tbl[ 0 ].err_str_id  );
				} else
				{
					error_msg = getString( syronor_error_code_tbl[ 0 ].err_str_id  );
				}
			}
		}
		else{
			if(english_mode == false )
			{
				error_msg = getString( syronor_error_code_tbl[ resulte ].err_str_id  );
			} else
			{
				error_msg = getString( syronor_error_code_tbl[ resulte ].err_str_id  );
			}
		}
	
		try{
			Thread.sleep(300);
		} catch( Exception ee ){
		}

					
		spcAlertDialog.dialog_normal( syronor_err_code, error_msg,"OK","",2 );

	    it.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

	    dialog_put_flg = 1;
		syronor_err_flg = 0;
		syronor_err_code = "";

	    // After an error dialog, mode -2 waits for its answer. An answer of -3 shows the same
	    // dialog again, and any other answer ends the flow.
	    syronor_dialog_mode = -2;
		syronor_dialog_flg = 0;
		syronor_dialog_ans = -1;
		spcdlog_result_ans_get = true;

		
		myact.startActivity(it);
		return( 1 );
	}
	
	// The answer is taken once and result_ans is reset to -1, so one tap is not read twice.
	// syronor_point_chk clears spcdlog_result_ans_get, so answers are ignored until a later step
	// sets it again.
	if( ( spcdlog_result_ans_get == true  )&&( spcAlertDialog.result_ans != -1 ) ){
		syronor_dialog_ans = spcAlertDialog.result_ans;
		spcAlertDialog.result_ans = -1;
	}
	
	ret = 0;
	switch( syronor_dialog_mode  ){
	case 0:		// ★アイテム選択画面表示
		if( syronor_dialog_ans == -9999 ){
			return( 1 );
		}
		
		// Item list answers: -3 rebuilds and reopens the list, -2 cancels, and any other value is
		// the chosen index. syronor_kakin_req_sub then switches to mode 2.
		switch( syronor_dialog_ans ){
		case -3:
			syronor_point_buy();
			break;
		case -2:
			syronor_dialog_mode = -1;
			break;
		default:
			// intで選択アイテム返還

	    	i = syronor_dialog_ans;
			syronor_dialog_ans = -9999;
			syronor_kakin_req(i);
			break;
		}
		break;
		
	// Reached from mode 2 when a purchase succeeded with 0 points. It starts a pending-points
	// query and falls through into mode 1 to wait for it.
	case 3:
		// ★購入データ確認画面終了
		try{
			Thread.sleep(300);
		} catch( Exception ee ){
		}
		// syronor_kakin_req(-1) blocks until the query has been started on the handler thread, so
		// this must not run on that thread.
		syronor_kakin_req(-1);
		syronor_dialog_mode = 1;
	case 1:		// 購入計算ダイアログ
		if( syronor_dialog_ans == -9999 ){
			return( 1 );
		}
		
		// The first positive point total is kept once in user_kakin_point_add, which
		// user_syronor_point_add_get reports. kakin_get_pointw blocks a second copy.
		if( ( kakin_get_point > 0 )&&( kakin_get_pointw <= 0 ) )
		{
			kakin_get_pointw = kakin_get_point;
			user_kakin_point_add = kakin_get_point;
		}

		
		switch( kamco_result ){
		case 1:	// アイテム取得成功
			// Zero also passes this test, so a dialog naming 0 points is shown as well.
			if( kakin_get_point >= 0 ){
				try{
					Thread.sleep(300);
				} catch( Exception ee ){
				}
				
				spcdlog_result_ans_get = true;
				
				it = new Intent(myact, spcAlertDialog.class);
				if( syronor_item_buy_flg != 0 ){
					if(english_mode == false )
						spcAlertDialog.dialog_normal( "未反映ポイントがありました。", "追加されるポイントは"+kakin_get_point+"です。","OK","",2 );
					else
					{
						spcAlertDialog.dialog_normal("Unreflected points updated.", "The following points will be added: " + kakin_get_point, "OK", "", 2);
					}
				}
				else{
					if(english_mode == false )
						spcAlertDialog.dialog_normal( "追加ポイント", "現在追加されるポイントは"+kakin_get_point+"です。","OK","",2 );	
					else
						spcAlertDialog.dialog_normal("Total", "Current added points: " + kakin_get_point, "OK", "", 2);
				}

				syronor_item_buy_flg = 0;
				
			    it.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			    dialog_put_flg = 1;
			    // Clearing both totals lets the next query start clean and lets its first positive
			    // total be copied into user_kakin_point_add again.
			    syronor_dialog_ans = -1;
	    		kakin_get_point = 0;
	    		kakin_get_pointw = 0;
		
				myact.startActivity(it);
				syronor_dialog_mode = -2;
				ret = 0;
				break;
			}
			else{
				syronor_dialog_mode = -1;
				break;
			}
		default:	// アイテム取得失敗
			syronor_dialog_mode = -1;
			break;
		}
		break;
	// -1 means no answer yet, and any other answer ends the flow.
	case -2:	// ダイアログ正常表示+戻りは無し
		if( spcdlog_result_ans_get == false ){
			spcdlog_result_ans_get = true;
		}
		
		if( syronor_dialog_ans == -3 ){	// retry

			it = new Intent(myact, spcAlertDialog.class);
			
			spcAlertDialog.dialog_normal( spcAlertDialog.str_title, spcAlertDialog.str_msg, spcAlertDialog.str_btn1, spcAlertDialog.str_btn2, spcAlertDialog.normal_dialog_mode );			    	
		    it.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		
		    dialog_put_flg = 1;
			syronor_err_flg = 0;
			syronor_err_code = "";

		    syronor_dialog_mode = -2;
			syronor_dialog_flg = 0;
			syronor_dialog_ans = -1;
			myact.startActivity(it);
			return( 1 );
		}
		if( syronor_dialog_ans != -1 ){
			syronor_dialog_mode = -1;
			break;
		}
		break;
	// Purchase result. On success with 0 points it moves to mode 3 to query pending points. With
	// points it sets syronor_item_buy_flg and moves to mode 1, whose dialog then says the points
	// had been pending. On failure the flow ends.
	case 2:	//★アイテム取得ダイアログ
		game_end_cancel = 0;
		
		if( syronor_dialog_ans == -9999 ){
			return( 1 );
		}
		switch( kamco_result ){
		case 1:
				// アイテム追加アクション
			try{
				Thread.sleep(300);
			} catch( Exception ee ){
			}
			if( kakin_get_point == 0 ){
				syronor_dialog_ans = -9999;
				syronor_dialog_mode = 3;
				break;
			}

			{
				syronor_item_buy_flg = 1;
				syronor_dialog_mode = 1;
				break;
			}
		default:
			syronor_dialog_mode = -1;
			break;
		}
		break;
	// Keeps returning -1 on every poll until a new flow sets another mode.
	case -1:	// ★**** データ取得キャンセル処理 ***********************
		game_end_cancel = 0;

		ret = -1;
		break;
	default:
		ret = 0;
		break;
	}
	
	return( ret );
}

/**
 * Starts a pending-points query without the item list. Its result is handled by mode 1 of
 * syronor_point_dialog.
 */
public void syronor_point_chk( ){
	user_kakin_point_add = 0;
	syronor_dialog_mode = 1;
	syronor_dialog_ans = -9999;
	spcdlog_result_ans_get = false;

	syronor_kakin_req(-1);
}

public int user_syronor_point_add_get(){
	// 戻り値は新規ポイント
	return( user_kakin_point_add );
}

static itemcodeGet item_code_getter = null;
/**
 * Blocking item-list fetch. The flag is 0 while waiting, 1 on success and -1 on failure, and the
 * method returns only after itemList or itemListError has run. It returns the table length, or 0
 * on failure.
 */
public int item_code_get(){
	syronor_item_code_flg = 0;

	item_code_getter = null;	
	item_code_getter = new itemcodeGet( myact ){
		public void itemList( int itemCnt,String codelist[],int pay[],int point[] ){
			int i;
			if( itemCnt > 0 ){
				kakintbl = null;
				kakin_setumei_tbl = null;
				kakintbl = new String[ itemCnt ];
				kakin_setumei_tbl = new String[ itemCnt ];

				for( i = 0;i < itemCnt;i++){
					kakintbl[i] = codelist[i];
					if(english_mode == false )
						kakin_setumei_tbl[i] = "  ｱﾌﾟﾘ内ﾎﾟｲﾝﾄ "+point[i] +point_name+"   "+pay[i]+"円";
					else
						kakin_setumei_tbl[i] = "In-app points: " + point[i] + point_name + " $" + pay[i];
				}
				
				syronor_item_code_flg = 1;
			}
			else{
				syronor_item_code_flg = -1;
			}
		}
		
		public void itemListError( String err_code ){
			syronor_item_code_flg = -1;
		}
	};

	Runnable list_get_call = new Runnable() {
		public void run() {
			// 開始
			item_code_getter.listGet_start();
		}
	};

	myact.handler.post(list_get_call);

	while( syronor_item_code_flg == 0 ){
		try{
			Thread.sleep(300);
		} catch( Exception ee ){
		}
	}

	item_code_getter = null;
	
	int ret = 0;
	if( syronor_item_code_flg != -1 ){
		if( kakintbl != null ){
			ret = kakintbl.length;
		}
		else{
			syronor_item_code_flg = -1;
		}
	}
	
	return( ret );
}

/**
 * The next syronor_kakin_init then rebuilds billingmain and reads the locale, UID and saved
 * download data again.
 */
void syronor_kakin_end(){
	billingmain = null;
}

/**
 * Sends the UID from savePreData to the Unity object "MainCamera" as "GotUID", and loads the saved
 * download data that billing needs.
 */
String syronor_id_get(){
	savePreData dat = new savePreData( myact,myact.getPackageName() );
	syronor_uid = dat.resUuid();
	UnityPlayer.UnitySendMessage("MainCamera", "GotUID", syronor_uid);

	SharedPreferences pref = this.getSharedPreferences( myact.getPackageName() ,MODE_PRIVATE);
	syronor_dl_dat = pref.getString( "DLDATA" , "" );

	return( syronor_uid );
}

public void sendMail(String app_id )
{
	SendMail.otoiawase(this, app_id, "");
}


/**
 * Ad calls are moved onto the UI thread. They are skipped when the helper is null, as in an
 * instance that finished at once or after onDestroy.
 */
public void showNews(final int x,final int y) {	
	if( adv != null ) {
		runOnUiThread( new Runnable()
		{
			public void run() {
				adv.adv_view( x, y );
			}
		} );
	}
}	


public void showAdMbo() {	
	if( advm != null ) {
		runOnUiThread( new Runnable()
		{
			public void run() {
				advm.openAdMob();
			}
		} );
	}
}


public void hideEverything()
{
	if( adv != null ) {
		runOnUiThread( new Runnable()
		{
			public void run() {
				adv.adv_view_off();
			}
		} );
	}

	if( advm != null ) {
		runOnUiThread( new Runnable()
		{
			public void run() {
				advm.closeAdMob();
			}
		} );
	}
}


public String web_url,web_err_url;

/**
 * Opens url in a viewer. If startActivity throws, it tries err_url instead, unless err_url is
 * empty. The result of the retry is ignored, and the method always returns 0.
 */
public int jump_web_page2( String url,String err_url ) {

	web_url = url;
	web_err_url = err_url;
	
	if( exe_page_dialog() < 0 ) {	
		if( web_err_url.equals("") == false ) {
			web_url = web_err_url;
			exe_page_dialog();
		}
	}

	return( 0 );
}

public int exe_page_dialog() {
	int ret = 0;
	try{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( web_url ));
		myact.startActivity(intent);
	}
	catch( Exception e ){
		ret = -1;
	}
	
	return( ret );
}

static int result_ask_item = 0;				// アイテムか完了フラグ
static int result_ans = -1;


static String sec_key00 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0WwajI3C83fulyAqG85PRtWF8L9no6ENsx9iPd"; 
static String sec_key01 = "WAq3OCKZoEtESluAv49yTvMEB7NSUQND3h1XneSsNDlyv9rJO41PH2aBydhNytf5NOqINi5Yb+9PZLzjho";
static String src_key02 = "FAPtvpF0pxtZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5nj0Ky0XZQr1clQbXd/CnfcLuLFTeu"; 
static String sec_key02_01 = "PTcnqZpLc60y9Pq811+ruLzF0zakz/ULPDUvqAKQj9xFXV7hDZfd3gOninLk/6lzxG78verb/Uu+ZHQslB"; 
static String sec_key03 = "AFAPtvpF0pxtZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5nj0Ky0XZQr1clQbXd/CnfcLuLFTeu";
static String sec_key03_01 = "FAPtvpF0pxtZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5nj0Ky0XZQr1clQbXd/CnfcLuLFTeu";
static String sec_key04 = "OoYxmO5/JHdFGqUw1O96k4xEZz3sWU5q3HWkH43cNG9dW12BWNIrM6xcYwIDAQAB";

static String sec_key00_ = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0WwajI3C83fulyAq";
static String sec_key01_ = "G85PRtWF8L9no6ENsx9iPdWAq3OCKZoEtESluAv49yTvMEB7NSUQND3h1Xne";
static String sec_key02_ = "SsNDlyv9rJO41PH2aBydhNytf5NOqINi5Yb+9PZLzjhoPTcnqZpLc60y9Pq8";
static String sec_key03_ = "11+ruLzF0zakz/ULPDUvqAKQj9xFXV7hDZfd3gOninLk/6lzxG78verb/Uu+";
static String sec_key04_ = "ZHQslBFAPtvpF0pxtZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5n";
static String sec_key05_ = "j0Ky0XZQr1clQbXd/CnfcLuLFTeuOoYxmO5/JHdFGqUw1O96k4xEZz3sWU5q";
static String sec_key06_ = "3HWkH43cNG9dW12BWNIrM6xcYwIDAQAB";


static String sec_key01_1 = "308202bf30820228a00302010202044b4d2edf300d06092a864886f70d01";
static String sec_key02_1 = "010505003081a2310b3009060355040613024a5031123010060355040813";
static String sec_key03_1 = "094869726f7368696d613119301706035504071310486967617368696869";
static String sec_key04_1 = "726f7368696d61311e301c060355040a13154b6f746f62756b6920536f6c";
static String sec_key05_1 = "7574696f6e20436f2e311e301c060355040b13154d6f62696c6520427573";
static String sec_key06_1 = "696e65737320446570742e312430220603550403131b4b6f746f62756b69";

static String sec_key01_2 = "20536f6c7574696f6e20436f2e2c204c74642e3020170d31303031313330";
static String sec_key02_2 = "32323433315a180f32303634313031363032323433315a3081a2310b3009";
static String sec_key03_2 = "060355040613024a5031123010060355040813094869726f7368696d6131";
static String sec_key04_2 = "19301706035504071310486967617368696869726f7368696d61311e301c";
static String sec_key05_2 = "060355040a13154b6f746f62756b6920536f6c7574696f6e20436f2e311e";
static String sec_key06_2 = "301c060355040b13154d6f62696c6520427573696e65737320446570742e";

static String sec_key01_3 = "312430220603550403131b4b6f746f62756b6920536f6c7574696f6e2043";
static String sec_key02_3 = "6f2e2c204c74642e30819f300d06092a864886f70d010101050003818d00";
static String sec_key03_3 = "30818902818100a4def48d75e36d80c009a17f626eba999fcc70291c5d42";	 
static String sec_key04_3 = "454aa4a19fb3c1194555c646702b4911e0f38a8348c2c9517a3ce8353648";
static String sec_key05_3 = "06140c75ca19083e2407b174f2cb789d3413bbe903ab58d4fd9ce694d1b8";
static String sec_key06_3 = "5882ac468b59cc0bf5bd6e33f1abe969ddc63947780df2e45b39108151ab";

static String sec_key01_4 = "130f584363327d1aa20580422c88870203010001300d06092a864886f70d";
static String sec_key02_4 = "0101050500038181001f4dfc65b7cdf24f1964a8539e5e81a81c2503205c";
static String sec_key03_4 = "257b68a430f2b46d41e8a0f31dcac31cce6535a992a7b3e731298e87e467";
static String sec_key04_4 = "50cd04413a986a0b0db54c7829fc00b6dbfe85eaf14730a288d81d400fc3";
static String sec_key05_4 = "133bb2451ba70cb40ce7e8106580e3dd106840b48d2516be055d6aec9244";	
static String sec_key06_4 = "16afaf6eadf057e47d55d37c15428b799e";

/**
 * Joins the hex fragments into the expected string and compares it with the first signing
 * certificate's toCharsString. It returns 1 on a mismatch or when the package lookup fails, and 0
 * on a match.
 */
public int crack_chk( ){
	// 鍵チェック
	PackageManager pm = myact.getPackageManager();
	String chk_key = sec_key01_1 + sec_key02_1 + sec_key03_1 + sec_key04_1 + sec_key05_1 + sec_key06_1;
	String chk_key1 = sec_key01_2 + sec_key02_2 + sec_key03_2 + sec_key04_2 + sec_key05_2 + sec_key06_2;
	String chk_key2 = sec_key01_3 + sec_key02_3 + sec_key03_3 + sec_key04_3 + sec_key05_3 + sec_key06_3;
	String chk_key3 = sec_key01_4 + sec_key02_4 + sec_key03_4 + sec_key04_4 + sec_key05_4 + sec_key06_4;

	// This value is kept only when the package reports no signatures.
	String chk_str = sec_key00 + sec_key01 + sec_key02_01 + sec_key03_01 + sec_key04;

	chk_key = chk_key + chk_key1 + chk_key2 + chk_key3;

	try {
	    PackageInfo info = pm.getPackageInfo( myact.getPackageName(), PackageManager.GET_SIGNATURES);
	    Signature[] signames = info.signatures;
	
	    if( signames.length > 0 ){
	    	Signature si = signames[0];
	    	chk_str = si.toCharsString();
	    }
	}
	catch( PackageManager.NameNotFoundException e ){
		chk_str = "";
	}
	
	if( chk_str.equals( chk_key ) == false ){
		return( 1 );
	}
	
	return( 0 );
}


public String model_name_get(){
	return( Build.MODEL );

}

/**
 * Returns 1 when Build.MODEL starts with "R800" or equals "SO-01D", otherwise 0.
 */
public int xplay_chk(){
	int dat = 0;
	String model = model_name_get();

	if( model.startsWith("R800") ){
		dat = 1;
	}

	if( model.equals("SO-01D") ){
		dat = 1;
	}
	
	return( dat );

}

/**
 * Returns 1 when the configuration reports navigation controls as not hidden.
 */
public int xplay_key_chk() {
	int dat = 0;
	Configuration conf = getResources().getConfiguration();
	if( conf.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO ){
		dat = 1;
	}
	return( dat );
}

public boolean isEnglishMode() {
	return !Locale.getDefault().equals(Locale.JAPAN) && !Locale.getDefault().equals(Locale.JAPANESE);
}

/**
 * Returns "0.0.0" when the package info cannot be read.
 */
public String ver_str_get(){
	String ver_str;
	PackageManager pm = myact.getPackageManager();
	ver_str = "0.0.0";

	try
	{
		PackageInfo packageInfo = pm.getPackageInfo( myact.getPackageName() , PackageManager.GET_META_DATA );
		ver_str = packageInfo.versionName;
	}
	catch( Exception e )
	{
		;
	}

	return( ver_str );
}


/**
 * Returns false when there is no active network, otherwise whether it is connected.
 */
public boolean netWorkCheck() {
	ConnectivityManager cm = (ConnectivityManager)myact.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni = cm.getActiveNetworkInfo();
    boolean chk;

    if( ni != null ){
        chk = ni.isConnected();
    }
    else{
        chk = false;
    }
    return( chk );
}																										 

/**
 * onStart and onStop call these pair methods, but nothing is tracked until analytics_create has
 * set the flag.
 */
void EasyTracker_start() {
	if( ana_create_flg != 0 ) {
		EasyTracker.getInstance(myact).activityStart(myact);
	}
}

void EasyTracker_stop() {
	if( ana_create_flg != 0 ) {
		EasyTracker.getInstance(myact).activityStop(myact);
	}
}

/**
 * Starts tracking at once, since it may be called after onStart has already passed.
 */
public void analytics_create() {
	if( ana_create_flg == 0 ) {
		ana_create_flg = 1;
		EasyTracker_start();
	}
}

public void analytics_destroy() {
	if( ana_create_flg != 0 ) {
		EasyTracker_stop();
		ana_create_flg = 0;
	}
}

/**
 * Events are dropped while analytics is not created.
 */
public void analytics_send( String category , String action , String label , long value ) {

	if( ana_create_flg != 0 ) {
      	// Create an EasyTracker instance to handle communication with the
      	// Google Analytics service.
		Tracker myExistingTracker = EasyTracker.getInstance(myact);
	
		myExistingTracker.send(MapBuilder.createEvent(category, action,	label , value)
	   			.build());
	}
}

}
