package jp.syronor.activation;

import android.app.Activity;

/**
 * What the app does when the activation ends: implemented by the app, handed to SyronorContainer.init.
 */
public interface SyronorCallback {
	public void onSuccessDialog(Activity activity);
	public void onFailedDialog(Activity activity);
	public void onFailed(Activity activity);
}
