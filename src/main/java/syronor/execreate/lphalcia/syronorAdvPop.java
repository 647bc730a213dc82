/*
 * Shows the server's news page for the given language in one WebView over the game, its top-left
 * corner at x,y. The first adv_view creates the view and later calls move it; each call reloads
 * the page, with the scheme and host replaced by the manifest's serverURL when set. adv_view_off
 * only hides it, and freeAdvView removes and destroys it.
 */
package syronor.execreate.lphalcia;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import syronor.execreate.lphalcia.http.httpres;

/** The vendor's news page for the language, in a WebView placed at x,y over the game. */
public class syronorAdvPop {
	private static final String NEWS_URL = "https://server.example/app/news/?lang=";

	Activity act;
	String lang;
	WebView web;

	public syronorAdvPop( Activity act, String lang ) {
		this.act = act;
		this.lang = lang;
	}

	public void adv_view( int x, int y ) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT );
		lp.leftMargin = x;
		lp.topMargin = y;
		if( web == null ){
			web = new WebView( act );
			// A plain WebViewClient keeps followed links inside this view instead of handing them
			// to a browser.
			web.setWebViewClient( new WebViewClient() );
			act.addContentView( web, lp );
		}
		else{
			web.setLayoutParams( lp );
		}
		web.loadUrl( httpres.serverUrl( act, NEWS_URL + lang ) );
		web.setVisibility( View.VISIBLE );
	}

	public void adv_view_off() {
		if( web != null ){
			web.setVisibility( View.GONE );
		}
	}

	public void freeAdvView() {
		if( web != null ){
			// Detaching, destroying and nulling lets the next adv_view start over with a new view.
			ViewGroup parent = (ViewGroup) web.getParent();
			if( parent != null ) parent.removeView( web );
			web.destroy();
			web = null;
		}
	}
}
