/*
 * Drives the activation library from start to finish under Robolectric and prints what happens. It
 * starts the local server, sets the phone's device and subscriber IDs, and sets a connected mobile
 * network. It registers a callback that records each call in calls, then opens CActivation with
 * the browser's return URI. After the first callback arrives it prints the dialog and the stored
 * activation. Then it opens AuspActivation, prints its toast, waits for its dialog and prints the
 * callbacks seen.
 */
package jp.syronor.activation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import syronor.execreate.lphalcia.TestSupport;

/**
 * The activation library as an app uses it, under Robolectric: the app hands in its callback, the
 * browser comes back to CActivation with the activation query (-Dquery), the activation server
 * answers; then the au Market licence through AuspActivation. Prints each dialog and callback.
 * Run: mvn -q -Pstart test -Dtest=ActivationExample [-Dquery="u_id=...&device_name=...&os_version=...&carrier=..."]
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationExample {
	/**
	 * Filled by call() from the callback. The first entry ends the wait after CActivation starts,
	 * and the whole list is printed at the end.
	 */
	final List<String> calls = new ArrayList<String>();

	@Test
	public void start() throws Exception {
		// -Dquery replaces the whole query string. Without it the default u_id abc123 and device
		// fields are used.
		String query = System.getProperty("query", "u_id=abc123&device_name=Pixel&os_version=15&carrier=Docomo");
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.startServer();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// checkPreference depends on these IDs and on the network type, as CActivationTest shows,
		// so they are set before activation runs.
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSubscriberId("440101234567890");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A mobile connection. In CActivationTest a changed subscriber ID fails the check on
		// mobile but not on Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		SyronorContainer.init(app, new SyronorCallback() {
			public void onSuccessDialog(Activity a) { call("onSuccessDialog"); }
			public void onFailedDialog(Activity a) { call("onFailedDialog"); }
			public void onFailed(Activity a) { call("onFailed"); }
		}, SyronorContainer.Market.Both);

		Uri back = Uri.parse("lphalcia://activation?" + query);
		System.out.println("[browser returns] " + back);
		// The Intent's data carries the query back as the browser would. setup takes the activity
		// through create, start and resume.
		Robolectric.buildActivity(CActivation.class, new Intent(Intent.ACTION_VIEW, back)).setup();
		// The server's answer comes after setup returns, so this waits until the first callback
		// has been recorded.
		TestSupport.until(() -> !calls.isEmpty());
		dialog("CActivation");
		System.out.println("[activated] " + CActivation.checkPreference(app) + ", id \"" + CActivation.getSyronorID(app) + "\"");

		System.out.println("[au Market] cached licence: " + AuspActivation.checkKDDIPref(app));
		Robolectric.buildActivity(AuspActivation.class).setup();
		System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		// The toast can be read right after setup, but AuspActivation's dialog appears later, so
		// this waits for it.
		TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		dialog("AuspActivation");
		System.out.println("[callbacks] " + calls);
	}

	void call(String name) {
		System.out.println("[callback] " + name);
		calls.add(name);
	}

	void dialog(String who) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("[" + who + " dialog] " + shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage());
	}
}
