/*
 * Fetches this package's item list from the server with a GET and parses it on the UI thread. A
 * subclass overrides itemList and itemListError, empty here, to receive the result.
 */
package syronor.execreate.lphalcia;

import android.app.Activity;

import syronor.execreate.lphalcia.http.httpres;

/**
 * Reads the vendor's item list ("code=point=type=price,...") and answers itemList, or
 * itemListError with "ACCESSERROR" (no answer) or the answer that could not be read.
 */
public class itemcodeGet {
	private static final String ITEMS_URL = "https://server.example/app/item/getitemlist.php?pname=";

	Activity act;

	public itemcodeGet( Activity act ) {
		this.act = act;
	}

	public void listGet_start() {
		new httpres( act, ITEMS_URL + act.getPackageName(), false ){
			@Override
			public void dataLoad( String respons ) {
				listRespons( respons );
			}
		}.execute("start");
	}

	void listRespons( String respons ) {
		if( respons.equals("") ){
			itemListError("ACCESSERROR");
			return;
		}
		// Each comma-separated entry is split on "="; fields 0, 1 and 3 are kept and field 2 is
		// skipped. Example: "a=100=x=120,b=500=x=480" gives cnt 2, codelist [a,b], point
		// [100,500], pay [120,480].
		String dat[] = respons.split(",");
		int cnt = dat.length;
		String codelist[] = new String[cnt];
		int pay[] = new int[cnt];
		int point[] = new int[cnt];
		try {
			for( int i = 0; i < cnt; i++ ){
				String item[] = dat[i].split("=");
				codelist[i] = item[0];
				point[i] = Integer.parseInt( item[1] );
				pay[i] = Integer.parseInt( item[3] );
			}
		} catch( RuntimeException e ){
			itemListError( respons );
			return;
		}
		// pay is passed before point, the reverse of the order they are parsed in.
		itemList( cnt, codelist, pay, point );
	}

	public void itemList( int itemCnt, String codelist[], int pay[], int point[] ) {
	}

	public void itemListError( String err_code ) {
	}
}
