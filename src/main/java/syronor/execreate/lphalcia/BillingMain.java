/*
 * Drives purchases for the game. start_Billing with an item id opens the billing activity for
 * result with request code 0; with "" it asks the server, by package name and the uuid kept in
 * savePreData, what has been bought, and checkRespons parses the answer on the UI thread. A
 * subclass overrides item_Get, notBilling and biillingError, empty here, to receive the outcome.
 * dlData holds the item codes seen at the last check and is saved under DLDATA.
 */
package syronor.execreate.lphalcia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import syronor.execreate.lphalcia.http.httpres;
import syronor.execreate.lphalcia.inapp.savePreData;
import syronor.execreate.lphalcia.inapp.syronorBillingAct;

/**
 * Billing for the game: an item id starts the billing activity (request code 0); "" asks the
 * vendor's server for the points bought and not yet handed to the game ("points,code,code,...").
 */
public class BillingMain {
	private static final String CHECK_URL = "https://server.example/app/item/paymentcheck.php?";

	Activity act;
	String dlData;

	public BillingMain( Activity act, String dlData ) {
		this.act = act;
		this.dlData = dlData;
	}

	/**
	 * Overridden by a subclass to open a different billing activity with the same extra and
	 * request code.
	 */
	Class<?> billingActivity() {
		return syronorBillingAct.class;
	}

	public void start_Billing( String item ) {
		// item must not be null, since equals("") is called on it.
		if( !item.equals("") ){
			Intent it = new Intent( act, billingActivity() );
			it.putExtra( "SYRONOR_ITEM_ID", item );
			act.startActivityForResult( it, 0 );
			return;
		}
		String pac_name = act.getPackageName();
		String uuid = new savePreData( act, pac_name ).resUuid();
		// false selects a GET; dataLoad runs on the UI thread once the body or "" arrives.
		new httpres( act, CHECK_URL + "pname=" + pac_name + "&u_id=" + uuid, false ){
			@Override
			public void dataLoad( String respons ) {
				checkRespons( respons );
			}
		}.execute("start");
	}

	void checkRespons( String respons ) {
		// httpres gives "" for any failed request, so an empty body means the server gave no
		// answer.
		if( respons.equals("") ){
			biillingError("ACCESSERROR");
			return;
		}
		String dat[] = respons.split(",");
		int point;
		try {
			// The first field is the point count; if it is not a number, e.g. an error text, the
			// whole body goes to biillingError and dlData is left unchanged.
			point = Integer.parseInt( dat[0].trim() );
		} catch( NumberFormatException e ){
			biillingError( respons );
			return;
		}
		// The codes after the point count are the items bought; those absent from the previous
		// dlData are the new ones. Example: dlData "a,b" and body "30,b,c" give point 30, dlitem
		// [b,c], flagitem [c], and dlData becomes "b,c".
		String dlitem[] = Arrays.copyOfRange( dat, 1, dat.length );
		List<String> old = Arrays.asList( dlData.split(",") );
		ArrayList<String> flagitem = new ArrayList<String>();
		for( String s : dlitem ){
			if( !old.contains( s ) ) flagitem.add( s );
		}
		dlData = TextUtils.join( ",", dlitem );
		// commit writes at once on this thread, so the next check, even after a restart, compares
		// against this list.
		act.getSharedPreferences( act.getPackageName(), Context.MODE_PRIVATE ).edit().putString( "DLDATA", dlData ).commit();

		// A point count of 0 or less goes to notBilling even when item codes came back; dlData has
		// already been updated either way.
		if( point > 0 ){
			item_Get( point, dlitem, respons, flagitem.toArray( new String[0] ) );
		}
		else{
			notBilling();
		}
	}

	public void payInfo_error( String err_code ) {
		biillingError( err_code );
	}

	public void notBilling() {
	}

	public void item_Get( int point, String dlitem[], String dlrespons, String flagitem[] ) {
	}

	public void biillingError( String err_code ) {
	}
}
