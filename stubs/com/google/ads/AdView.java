// Stand-in for the old AdMob SDK's AdView: the ad banner. Here a plain banner of one solid colour
// at the size asked for; no ad network is reached.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private static final String TAG = "AdView";
	private final AdSize size;
	private final String unitId;

	public AdView(Activity activity, AdSize size, String unitId) {
		super(activity);
		this.size = size;
		this.unitId = unitId;
		setBackgroundColor(Color.rgb(0x30, 0x60, 0xc0));
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "banner " + unitId + " shown");
		invalidate();
	}

	public void destroy() {
		Log.i(TAG, "banner " + unitId + " destroyed");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (size.width * d), (int) (size.height * d));
	}
}
