/*
 * Puts one AdMob banner over the activity's content, centred at the bottom. openAdMob creates and
 * adds the view on first use, then shows it and asks for a new ad on each call; closeAdMob only
 * hides it, and freeAdMob destroys and detaches it so the next openAdMob builds a new one.
 */
package syronor.execreate.lphalcia;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/** The AdMob banner at the foot of the game: created once, then shown and hidden. */
public class syronorAdvMob {
	private static final String AD_UNIT_ID = "lphalcia-banner";

	Activity act;
	AdView adView;

	public syronorAdvMob( Activity act ) {
		this.act = act;
	}

	public void openAdMob() {
		if( adView == null ){
			adView = new AdView( act, AdSize.BANNER, AD_UNIT_ID );
			// addContentView lays the banner over the existing content instead of replacing it.
			act.addContentView( adView, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL ) );
		}
		adView.setVisibility( View.VISIBLE );
		// A new AdRequest on each open loads a new ad even when the view already existed.
		adView.loadAd( new AdRequest() );
	}

	public void closeAdMob() {
		if( adView != null ){
			adView.setVisibility( View.GONE );
		}
	}

	public void freeAdMob() {
		if( adView != null ){
			adView.destroy();
			ViewGroup parent = (ViewGroup) adView.getParent();
			if( parent != null ) parent.removeView( adView );
			adView = null;
		}
	}
}
