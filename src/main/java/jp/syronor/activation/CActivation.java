/*
 * Runs an app's purchase activation as an Activity. It reads settings from the manifest meta-data
 * and builds a query from the launching intent's data URI plus values from Utility. A background
 * task fetches the server's reply, and its numeric code becomes either success or a recorded
 * ActivationError. Results reach SyronorContainer through its opened flag, error list and
 * syronorCallback, and a successful reply is stored in the private "syronorPref" preferences,
 * which checkPreference reads later. The static serverCRC is shared by instance code and static
 * helpers, so the last writer among serverResponce, licensing, savePreferences and checkPreference
 * decides what getServerCRC returns.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Dialogs use the showDialog/onCreateDialog pair, so each id below is built once per instance and
 * then reused.
 */
public final class CActivation extends Activity{
	private final static String TAG = "Vendor Activation Container";
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog; each must stay distinct.
	 */
	private
		final static int DIALOG_FAILURE = 0, DIALOG_THANKS = 1, DIALOG_SUCCESS = 2, DIALOG_3G = 3, DIALOG_MAIL = 4;
	/**
	 * Defaults for when the manifest meta-data gives no URL; the app code is appended straight
	 * after the trailing "=".
	 */
	private final static String defaultBrowserURL = "http://android.vendor.example/link/cookieget.php?app_code=";
	private final static String defaultAccessURL = "http://android.vendor.example/link/certify.php?app_code=";
	private final static String defalutContactURL = "http://android.vendor.example/link/site.php?toi=1&app=";
	
	/**
	 * accessURL starts empty so that the finally block in licensing replaces it with the default
	 * when meta-data is missing; appKey holds the "appID" meta-data and is appended to every
	 * outgoing URL.
	 */
	private String accessURL = "", appKey;
	/**
	 * Static and package-visible, so the value outlives a single instance of this Activity.
	 */
	static String browserURL = "";

	/**
	 * Raw "debug" meta-data; if it parses to an int other than debugErrorNumber, the request
	 * branch runs even without a VIEW intent.
	 */
	private String debug;

	/**
	 * Sentinel meaning "no debug override", compared with the parsed debug value.
	 */
	private final int debugErrorNumber = -1320923751;

	/**
	 * First field of the launch URI, sent as u_id and saved as SYRONOR_ID.
	 */
	private String cookieID = "";

	/**
	 * Checksum from the last server reply, the manifest's debugCRC or the stored SYRONOR_CRC; zero
	 * means none has been set.
	 */
	private static long serverCRC = 0;

	/**
	 * Lets the anonymous dialog listeners and the fallback dialog refer to this Activity.
	 */
	private CActivation myInstance;
	
	@Override
	public void onResume(){
		super.onResume();
		myInstance = this;
		String debugNote;
		
		// A launch without ACTION_VIEW waits for the thanks dialog's proceed button before running
		// licensing; a VIEW launch is treated as the return carrying data, so licensing runs at
		// once.
		if (!Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			showDialog(DIALOG_THANKS);
			SyronorContainer.opened = true;
		}else{
			SyronorContainer.opened = false;
			licensing();
		}
		if(SyronorContainer.getMarketType() != SyronorContainer.Market.Both)
			Toast.makeText(this, "\u894d\uff77\u870d\u8f14\uff20\u7e3a\uff66\u7e3a\ufffd\u222a\u7e3a\u5436\ufffd\u7e5d\uff7b\u7e5d\uff7b", Toast.LENGTH_SHORT).show();

		// The signature check is skipped when Utility.isDebug is true; otherwise a failed check
		// records code 111 and reports failure, on top of any licensing already started above.
		if(!Utility.checkSignature(this) && !Utility.isDebug(getApplicationContext())){
			Log.w(TAG, "\u9102\uff72\u8737\u962a\u2032\u9ae2\u99b4\uff06\u7e3a\uff63\u7e3a\uff66\u7e3a\ufffd\u222a\u7e3a\u547b\uff7c\ufffd\uff7c\ufffd\uff7c\ufffd\uff7c\ufffd");
			SyronorContainer.addError(
					new ActivationError().Builder().setCode(111).setInfo("\u9102\uff72\u8737\u962a\u304a\u7e5d\uff69\u7e5d\uff7c"));
			returnFalse();
		}else{
			debugNote = "";
			if(Utility.isDebug(getApplicationContext()))
				debugNote = "\u7e5d\ufffd\u30f0\u7e5d\ufffd\u3052\u7e5d\uff62\u7e5d\uff7c\u7e5d\u5ce8\u3012\u894d\uff77\u870d\u7a42\uff78\uff6d\u7e32\ufffd";
			Log.v(TAG, "\u9102\uff72\u8737\u962a\ufffd\u8760\u57ce\uff61\u5f8c\u2191\u7e3a\ufffd\u3012\u7e3a\u5436\ufffd\ufffd" + debugNote);
		}
	}
	
	private final void licensing(){
		try{
			// When Utility.check3G is false, error 305 is recorded and the 3G dialog shown; the
			// return still passes through finally, so both URLs get their defaults.
			if(Utility.check3G(getApplicationContext())){
				ApplicationInfo appInfo;
				appInfo = 
						getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
				appKey = appInfo.metaData.getString("appID");
				accessURL = appInfo.metaData.getString("accessURL");
				browserURL = appInfo.metaData.getString("browserURL");
				debug = appInfo.metaData.getString("debug");
				// Long.decode accepts prefixes, so "0x1F" gives 31 and "017" is read as octal 15;
				// a bad value throws NumberFormatException, which is swallowed below.
				if(appInfo.metaData.getString("debugCRC") != null)
					serverCRC = Long.decode(appInfo.metaData.getString("debugCRC"));
			}else{
				SyronorContainer.addError(
						new ActivationError().setCode(305).setName("3G\u7e67\uff62\u7e67\uff6f\u7e67\uff7b\u7e67\uff79").setInfo(getString(R.string.ka_access_3g)).setVisible(true));
				showDialog(DIALOG_3G);
				return;
			}
		}catch(NumberFormatException e){
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// fall back to the default URLs when the manifest gives none
			if(browserURL == null)browserURL = defaultBrowserURL;
			else if(browserURL.equals(""))browserURL = defaultBrowserURL;
			if(accessURL == null)accessURL = defaultAccessURL;
			else if(accessURL.equals(""))accessURL = defaultAccessURL;
		}
		
		Intent intent;
		Uri uri;
		String action, activation;

		intent = getIntent();
		action = intent.getAction();
		activation = intent.getStringExtra("ACTIVATION");
		
		// Integer.parseInt also throws NumberFormatException for a null string, so missing "debug"
		// meta-data keeps dbg at the sentinel. Example: debug "1" gives dbg 1, which differs from
		// the sentinel and forces the request branch.
		int dbg = debugErrorNumber;
		
		try{
			dbg = Integer.parseInt(debug);
		}catch(NumberFormatException e){			
		}
		
		if (Intent.ACTION_VIEW.equals(action) || dbg != debugErrorNumber){ 
			String deviceName = "", osVer = "", carrier = "";
			try {
				uri = intent.getData();
				String [] sArray = uri.toString().split("&");

				try{
					cookieID = sArray[0].split("=")[1];
					deviceName = sArray[1].split("=")[1];
					osVer = sArray[2].split("=")[1];
					carrier = sArray[3].split("=")[1];
					
					if(cookieID.equals("NO DATA")){
						cookieID = "NODATA";
						if(SyronorContainer.isInitialized())
							SyronorContainer.addError(
									new ActivationError().setCode(301).setName("\u7e67\uff6f\u7e5d\ufffd\u304f\u7e5d\uff7c\u7e3a\u5f8c\u2260\u7e67\u7feb\u222a\u7e3a\u5e19\uff53").setInfo(getString(R.string.ka_invalid_cookie)).setVisible(true));
					}
					
					
				}catch(Exception e){
					if(SyronorContainer.isInitialized())
						SyronorContainer.addError(
								new ActivationError().setCode(302).setName("\u7e5d\u8f14\u304b\u7e5d\uff7c\u7e5d\u69ed\u30e3\u7e5d\u533b\u304a\u7e5d\uff69\u7e5d\uff7c").setVisible(false));
				}
				// The parts are concatenated as they are, and appKey lands right after the access
				// URL's trailing "app_code=".
				final String url =
						accessURL + appKey+"&u_id="+cookieID+"&si="+Utility.getIMSI(this)+"&ei="+Utility.getIMEI(this)+"&device_name="+deviceName+"&os_version="+osVer+"&carrier="+carrier;
				
				// The request runs off the UI thread; onPostExecute hands the reply back on the UI
				// thread, where serverResponce can show dialogs.
				new AsyncTask<Integer,Integer,String>(){

					@Override
					protected String doInBackground(Integer... params) {
						return getData(url);
					}
					
					@Override
					protected void onPostExecute(String ht) {
						serverResponce(ht);
					}
					
				}.execute();														
							
			}
			catch (Exception e) {
				// Any exception here, for example a null data URI when the debug override forces
				// this branch, is only logged and no request starts.
				Log.e("\u7e5d\ufffd\u30f0\u7e5d\ufffd\u3052\u87b3\u6eaf\uff61\u5f8c\ufffd\u221a\uff42\u7e3a\u52b1\uffe5\u7e3a\uff6f\u95be\uff74\u873b\uff7d\u9027\ufffd\u2191\u7e67\uff68\u7e5d\uff69\u7e5d\uff7c", e.toString());
			}
		}
		else if(Intent.ACTION_MAIN.equals(action)){
			// A MAIN launch that reaches licensing shows an alert and then reports failure.
			new AlertDialog.Builder(this)
				.setTitle("\u894d\uff77\u870d\u5893\u5a7f\u8c55\u8f14\u2032\u8c41\uff63\u7e3a\u52b1\uffe5\u7e3a\u3085\uff4a\u7e3a\uff7e\u7e3a\u5e19\uff53")
				.setMessage("\u7e67\uff68\u7e5d\uff69\u7e5d\uff7c\u7e67\uff73\u7e5d\uff7c\u7e5d\u4f1a\uff7c\ufffd\u7e3a\uff6a\u7e3a\ufffd")
				.show();
			returnFalse();
		}
		else if(activation != null){
			// Both Utility values must be non-null, or this branch does nothing. A stored valid
			// activation shows an alert whose OK calls returnTo; otherwise the browser is opened.
			if (Utility.getIMSI(this) != null && Utility.getIMEI(this) != null){
				if(!checkPreference(this))launchBrowser();
				else{
					new AlertDialog.Builder(this)
						.setTitle("\u96b1\u5d0e\uff68\uff7c\u8c82\u533b\u2229\u7e3a\uff67\u7e3a\ufffd")
						.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								returnTo();
							}
						})
						.setMessage("\u96b1\u5d0e\uff68\uff7c\u7e3a\uff6e\u8822\ufffd\uff66\u221a\ufffd\u7e3a\u3085\uff4a\u7e3a\uff7e\u7e3a\u5e19\uff53").show();
				}
			}
		}else{
			// Any other launch is logged and reported as a failure.
			Log.e(TAG, "\u96b1\u5d0e\uff68\uff7c\u7e3a\uff67\u8373\u80b4\ufffd\u7e3a\uff6a\u7e67\uff68\u7e5d\uff69\u7e5d\uff7c\u7e3a\uff67\u95dc\uff7d\u7e3a\uff61\u7e3a\uff7e\u7e3a\u52b1\u25c6\u7e32\ufffd");
			returnFalse();
		}
	}
	
	/**
	 * The reply has the form "<code>[:<hex checksum>]". Example: "1:1A2B" gives htNum 1 and
	 * serverCRC 0x1A2B = 6699, while a reply without a colon sets serverCRC to 0. An empty or
	 * non-numeric reply fails parsing, records hidden error 303 and falls to the default case as
	 * -1; if the code parses but the checksum does not, htNum is still forced to -1. A null reply
	 * records 304 and leaves htNum at 0, so case 0 records code 0 as well.
	 */
	void serverResponce(String ht){
		boolean success = false;
		int htNum = 0;
		if(ht == null){
			if(SyronorContainer.isInitialized())
				SyronorContainer.addError(
						new ActivationError().setCode(304).setName("\u7e67\uff75\u7e5d\uff7c\u7e5d\u820c\ufffd\u8822\u61c3\uff6d\u6590\uff20\u7e3a\uff6a\u7e3a\ufffd").setInfo(getString(R.string.ka_server_failure)).setVisible(true));
		}else{
			String[] htc =  ht.split(":");
			String s = htc[0], htCRC = "0"; 
			if(htc.length>1)htCRC = htc[1];
			try{
				htNum = Integer.parseInt(s);
				serverCRC = Long.decode("0x"+htCRC);
			}catch(NumberFormatException e){
				htNum = -1;
				if(SyronorContainer.isInitialized())
					SyronorContainer.addError(
							new ActivationError().setCode(303).setName("\u8373\u80b4\uff6d\uff63\u7e3a\uff6a\u9711\u6590\uff4a\u86df\uff64").setVisible(false));
			}
		}
		switch(htNum){
			case 0:
				if(SyronorContainer.isInitialized())
					SyronorContainer.addError(
							new ActivationError().setCode(0).setName("\u8b5b\uff6a\u96c9\uff7c\u8708\uff65").setInfo(getString(R.string.ka_not_purchased)).setVisible(true));
				break;
			case 1:
				// Success needs an initialized container, or the method returns without reporting
				// failure. Preferences are saved before the dialog, so checkPreference already
				// sees them.
				if(SyronorContainer.isInitialized()){
					savePreferences(this);
					showDialog(DIALOG_SUCCESS);
					success = true;
					SyronorContainer.opened = false;
				}else return;
				break;
			case 2: 
				if(SyronorContainer.isInitialized())
					SyronorContainer.addError(
							new ActivationError().setCode(2).setName("\u9a55\u8f14\u2267\u9076\uff6f\u8b5b\uff6b").setInfo(getString(R.string.ka_different_device)).setVisible(false));
				break;
			case 3: 
				if(SyronorContainer.isInitialized())
					SyronorContainer.addError(
							new ActivationError().setCode(3).setName("\u9af1\u69eb\uff6f\uff7e\u8822\ufffd").setInfo(getString(R.string.ka_invalid_device)).setVisible(false));
				break;
			// Code 500 wipes every stored preference, so checkPreference returns false afterwards.
			case 500: 
				removePreference(this);
				new AlertDialog.Builder(this)
					.setTitle("\u8c78\u4ea5\u6089")
					.setMessage("\u96b1\u5d0e\uff68\uff7c\u8ae0\ufffd\ufffd\uff71\u7e67\u5824\uff6b\uff6f\u8b5b\uff6b\u7e3a\u4e5d\uff49\u8c78\u4ea5\u6089(\u7e5d\ufffd\u30f0\u7e5d\ufffd\u3052\u9015\uff68)")
					.show();
				break;
			case 999: 
				if(SyronorContainer.isInitialized()){
					SyronorContainer.addError(
							new ActivationError().setCode(999).setName("\u8373\u80b4\ufffd\u7e3a\uff6a\u7e67\uff68\u7e5d\uff69\u7e5d\uff7c").setInfo("\u7e67\uff75\u7e5d\uff7c\u7e5d\u820c\ufffd\u7e3a\u5fa1\uff78\u80b4\ufffd\u7e3a\uff6a\u7e67\uff68\u7e5d\uff69\u7e5d\uff7c\u7e3a\uff68\u9711\u6590\uff20\u7e3a\uff66\u7e3a\u962a\u222a\u7e3a\u52b1\u25c6").setVisible(false));
				}
				break;
			// An unknown code records two hidden errors: the code itself and 303.
			default:
				if(SyronorContainer.isInitialized()){
					SyronorContainer.addError(
							new ActivationError().setCode(htNum).setName("\u8373\u80b4\ufffd\u7e3a\uff6a\u7e67\uff68\u7e5d\uff69\u7e5d\uff7c").setInfo("\u8373\u80b4\uff6d\uff63\u7e3a\uff6a\u8708\uff65\u8709\ufffd").setVisible(false));
					SyronorContainer.addError(
							new ActivationError().setCode(303).setName("\u8373\u80b4\ufffd\u7e3a\uff6a\u7e67\uff68\u7e5d\uff69\u7e5d\uff7c").setInfo("\u8373\u80b4\uff6d\uff63\u7e3a\uff6a\u8708\uff65\u8709\ufffd").setVisible(false));
				}
				break;
		}
		
		// Every outcome except case 1 with an initialized container ends in returnFalse and its
		// failure dialog.
		if(!success)returnFalse();
	}
	
	/**
	 * Clears opened and hands this Activity to onSuccessDialog; syronorCallback must be set before
	 * this runs.
	 */
	private void returnTo()
	{
		SyronorContainer.opened = false;
		SyronorContainer.syronorCallback.onSuccessDialog(this);		
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		try{
			if(id == DIALOG_FAILURE)
				{
					// Visible errors each add their info, and then the codes of all errors are
					// listed. With no visible error, a different header lists only the codes, and
					// an empty list replaces the whole message. Example: 305 visible plus 302
					// hidden gives the failed message, 305's info, then message2 followed by both
					// codes.
					String message = getString(R.string.ka_failed_message);
					boolean anyVisible = false;
					for(ActivationError e : SyronorContainer.getError())
					{
						if(e.visible)
						{
							anyVisible = true;
							message += "\n"+getString(R.string.ka_bracket_d)+e.info+getString(R.string.ka_bracket_c);
						}
					}
					
					if(anyVisible == false)
					{
						message = getString(R.string.ka_failed_message3);
						for(ActivationError e : SyronorContainer.getError())
						{
							message += getString(R.string.ka_bracket_o)+e.code+getString(R.string.ka_bracket_c);							
						}						
					}
					
					if(anyVisible == true)
					{
						message += getString(R.string.ka_failed_message2);
						for(ActivationError e : SyronorContainer.getError())
						{
							message += getString(R.string.ka_bracket_o)+e.code+getString(R.string.ka_bracket_c);							
						}
					}
					
					if(SyronorContainer.getError().isEmpty()) message = getString(R.string.ka_empty_error);
					
					return new AlertDialog.Builder(this)
						.setTitle(getString(R.string.ka_failed))
						.setCancelable(false)
						.setMessage(message)
						.setPositiveButton(getString(R.string.ka_quit_button), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
									// Errors are cleared so the next attempt starts empty; without
									// an initialized container the Activity just finishes.
									SyronorContainer.clearError();
								if(SyronorContainer.isInitialized()){
									SyronorContainer.syronorCallback.onFailedDialog(myInstance);	
								}else finish();
							}
						})
						.setNegativeButton(getString(R.string.ka_syronor_web), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ApplicationInfo appInfo = null;
								try {
									appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								String appID = appInfo.metaData.getString("appID");
								String contactURL = null;
								try{
									contactURL = appInfo.metaData.getString("contactURL");
								}catch(Exception e){}
								// The default applies only when the meta-data lookup returns null,
								// not when the value is empty.
								if(contactURL == null)contactURL = defalutContactURL;
								Intent bi = new Intent(Intent.ACTION_VIEW, Uri.parse(contactURL + appID));						
								// FLAG_ACTIVITY_NO_HISTORY keeps the opened page out of the back
								// stack once the user leaves it.
								bi.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(bi);
									SyronorContainer.clearError();
							}
						})
						.create();
				}
				
			if(id == DIALOG_THANKS)
				return new AlertDialog.Builder(this)
					.setTitle(getString(R.string.ka_thanks_title))
					.setCancelable(false)
					.setMessage(getString(R.string.ka_thanks_purchase))
					.setPositiveButton(getString(R.string.ka_proceed), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// Proceed runs the same licensing path that a VIEW launch runs
							// directly.
							licensing();
						}
					})
					.setNegativeButton(R.string.ka_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							if(SyronorContainer.syronorCallback != null)
								SyronorContainer.syronorCallback.onFailedDialog(myInstance);
							SyronorContainer.opened = false;
						}
					})
					.create();
			if(id == DIALOG_SUCCESS)
				return new AlertDialog.Builder(this)
					.setTitle(getString(R.string.ka_success))
					.setCancelable(false)
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							returnTo();
						}
					})
					.setMessage(getString(R.string.ka_success_dialog))
					.create();
			if(id == DIALOG_3G)
				return new AlertDialog.Builder(this)
					.setMessage(R.string.ka_access_3g)
					.setCancelable(false)
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Confirming the 3G notice reports failure.
							returnFalse();
						}
					})
					.create();
			if(id == DIALOG_MAIL)
				return new AlertDialog.Builder(this)
					.setMessage(R.string.ka_mailconfirm)
					.setCancelable(false)
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// OK hands off to SyronorContainer.sendMail, and Cancel reports
							// through onFailedDialog.
							SyronorContainer.sendMail();
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							SyronorContainer.syronorCallback.onFailedDialog(myInstance);
						}
					})
					.create();
			return super.onCreateDialog(id);
		}catch(Exception e){
			e.printStackTrace();
			// Any exception while building a dialog yields an empty one, so showDialog still gets
			// a Dialog.
			return new AlertDialog.Builder(myInstance).create();
		}						
	}
		
	/**
	 * The callback is optional here; the failure dialog comes last, so it lists every error
	 * recorded so far.
	 */
	private void returnFalse(){
		if(SyronorContainer.syronorCallback != null)
			SyronorContainer.syronorCallback.onFailed(myInstance);
		SyronorContainer.opened = false;
		showDialog(DIALOG_FAILURE);
	}

	/**
	 * Static synchronized, so calls from different instances share the class lock. Every key is
	 * removed, and commit is skipped when the store is already empty.
	 */
	public synchronized static void removePreference(Context savedata){
		SharedPreferences pref = savedata.getSharedPreferences("syronorPref", Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		Map<String, ?> keys = pref.getAll();
		if(keys.size()>0){
			for(String s : keys.keySet())
				e.remove(s);
			e.commit();
		}
	}
	
	private void savePreferences(Context savedata){
		SharedPreferences pref = savedata.getSharedPreferences("syronorPref", Activity.MODE_PRIVATE);
		// A checksum of 0 is stored as Long.MAX_VALUE so that checkPreference's "> 0" test passes.
		// The flag, encoded values and checksum are written only when getIMEI is non-null, but
		// SYRONOR_ID is always written.
		if(serverCRC == 0) serverCRC = Long.MAX_VALUE;
		SharedPreferences.Editor e = pref.edit();
		String imei = Utility.getIMEI(savedata);
		String imsi = Utility.getIMSI(savedata);
		String encImei = Utility.encode(imei);
		String encImsi = Utility.encode(imsi);
		if(imei != null){
			e.putBoolean("SYRONOR_ACTIVATION_IS_OK", true);
			e.putString("SYRONOR_IMEI", encImei);
			e.putString("SYRONOR_IMSI", encImsi);
			e.putLong("SYRONOR_CRC", serverCRC);
		}
		e.putString("SYRONOR_ID", cookieID);
		e.commit();
	}
	
	public static String getSyronorID(Context savedata){
		SharedPreferences pref = savedata.getSharedPreferences("syronorPref", Activity.MODE_PRIVATE);
		// Returns "" when no ID has been saved.
		return pref.getString("SYRONOR_ID", "");
	}

	/**
	 * With check3G true, both encoded Utility values must equal the stored ones; otherwise only
	 * the IMEI value is compared. On a match the stored checksum is loaded into serverCRC as a
	 * side effect. A mismatch, a stored checksum of 0 or below, or any exception gives false.
	 */
	public static boolean checkPreference(Context savedata){
		boolean r = false;
		try{
			SharedPreferences pref = savedata.getSharedPreferences("syronorPref", Activity.MODE_PRIVATE);
			if(Utility.check3G(savedata)){
				if(Utility.encode(Utility.getIMEI(savedata)).equals(pref.getString("SYRONOR_IMEI", "")) 
						&& Utility.encode(Utility.getIMSI(savedata)).equals(pref.getString("SYRONOR_IMSI", ""))){
					serverCRC = pref.getLong("SYRONOR_CRC", 0);
					if(serverCRC > 0)
						r = pref.getBoolean("SYRONOR_ACTIVATION_IS_OK", false);
				}
			}else{
				if(Utility.encode(Utility.getIMEI(savedata)).equals(pref.getString("SYRONOR_IMEI", ""))){
					serverCRC = pref.getLong("SYRONOR_CRC", 0);
					if(serverCRC > 0)
						r = pref.getBoolean("SYRONOR_ACTIVATION_IS_OK", false);
				}
			}
		}catch(Exception e){
			Log.e(TAG, "check preference" + e.toString());
		}
		return r;
	}
	
	private final void launchBrowser(){
		// The stime millisecond timestamp makes each launched URL differ.
		Intent bi = new Intent(Intent.ACTION_VIEW, Uri.parse(browserURL+appKey+"&stime="+System.currentTimeMillis()));
		bi.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(bi);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent e){
		boolean ret = true;
		if(e.getKeyCode() == KeyEvent.KEYCODE_BACK){
			if(e.getAction() == KeyEvent.ACTION_DOWN){
				this.moveTaskToBack(true);
				ret = false;
			}
		}else
		ret = super.dispatchKeyEvent(e);
		
		return ret;
	}
	
	public static long getServerCRC() {
		return serverCRC;
	}
	
	/**
	 * Connect and read timeouts are both 10 s, and the system default proxy is used when one is
	 * set. A status below 400 returns the body with its lines joined without separators; 400 or
	 * higher returns "" rather than null, which serverResponce cannot parse.
	 */
	private static final String getData(String sUrl) {
		String result = null;
		HttpClient objHttp = new DefaultHttpClient();
		HttpParams params = objHttp.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);

		if(Proxy.getDefaultHost() != null) {
			HttpHost proxy = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort());
			objHttp.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		String sReturn = "";
		try {
			HttpGet objGet = new HttpGet(sUrl);
			HttpResponse objResponse = objHttp.execute(objGet);
			if(objResponse.getStatusLine().getStatusCode() < 400) {
				InputStream objStream = objResponse.getEntity().getContent();
				InputStreamReader objReader = new InputStreamReader(objStream);
				BufferedReader objBuf = new BufferedReader(objReader);
				StringBuilder str = new StringBuilder();
				String sLine;
				while((sLine = objBuf.readLine()) != null) {
					str.append(sLine);
				}
				sReturn = str.toString();
				objStream.close();
			}
			result = sReturn;
		} catch(IOException e) {
			Log.d(TAG, "IOException occured in getData.");
		} catch(Exception e) {
			Log.d(TAG, "FatalException occured in getData.");
		}
		// null tells the caller that the request failed
		return result;
	}
	
	@Override
	protected void onDestroy(){
		finish();
		super.onDestroy();
	}
}
