/*
 * Keeps in static fields, shared by the whole app, what init is given and the errors one
 * activation collects, and builds the inquiry mail from them. init must run before sendMail, which
 * reads the stored context. Errors pile up through addError until clearError empties the list, and
 * getError returns that same list object, so any change a caller makes to it changes what sendMail
 * reports.
 */
package jp.syronor.activation;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import jp.syronor.sendmail.SendMail;

/**
 * What the app hands to the activation (context, callback, market) and the errors of the activation.
 */
public class SyronorContainer {
	public enum Market { Syronor, Au, Both }

	public static SyronorCallback syronorCallback;
	public static boolean opened;

	private static Context context;
	private static Market market;
	private static boolean initialized;
	private static final List<ActivationError> errors = new ArrayList<ActivationError>();

	public static void init(Context cont, SyronorCallback callback, Market marketType){
		context = cont.getApplicationContext();
		syronorCallback = callback;
		market = marketType;
		// Only a non-null callback counts as initialized; a null callback still stores context and
		// market but leaves isInitialized false.
		initialized = callback != null;
	}

	public static Market getMarketType(){
		return market;
	}

	public static boolean isInitialized(){
		return initialized;
	}

	public static void addError(ActivationError e){
		errors.add(e);
	}

	public static List<ActivationError> getError(){
		return errors;
	}

	public static void clearError(){
		errors.clear();
	}

	public static void sendMail(){
		String appID = null;
		try{
			// appID stays null when the package cannot be found, and the mail subject then carries
			// that null as text.
			appID = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("appID");
		}catch(PackageManager.NameNotFoundException e){
		}
		// The body is "error:" followed by each code in the order added, e.g. codes 3 and 12 give
		// "error: 3 12"; with no errors it is just "error:".
		String text = "error:";
		for(ActivationError e : errors)
			text += " " + e.code;
		SendMail.otoiawase(context, appID, text);
	}
}
