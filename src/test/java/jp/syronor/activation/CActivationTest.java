/*
 * Checks CActivation in three cases: the browser's return with the activation query, a start with
 * extra ACTIVATION "1", and how serverResponce turns each server answer into a dialog, callbacks
 * and error codes in SyronorContainer. setUp sets the phone's IDs, clears the errors and registers
 * a callback that records its calls. forgetServerCrc sets the static serverCRC back to 0 after
 * each test, because successIsKeptForTheApp sets it and static state outlives a test.
 */
package jp.syronor.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import syronor.execreate.lphalcia.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class CActivationTest {
	/**
	 * The URI the browser returns with. Its u_id is saved as the app's id on success, as
	 * successIsKeptForTheApp shows.
	 */
	static final String BACK = "lphalcia://activation?u_id=abc123&device_name=Pixel&os_version=15&carrier=Docomo";
	Application app;
	final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSubscriberId("440101234567890");
		// Errors are kept in SyronorContainer between tests, so they are cleared before each one.
		SyronorContainer.clearError();
		SyronorContainer.init(app, new SyronorCallback() {
			public void onSuccessDialog(Activity a) { calls.add("onSuccessDialog"); }
			public void onFailedDialog(Activity a) { calls.add("onFailedDialog"); }
			public void onFailed(Activity a) { calls.add("onFailed"); }
		}, SyronorContainer.Market.Both);
	}

	@After
	public void forgetServerCrc() throws Exception {
		// serverCRC is private and static. Reflection sets it to 0 so a CRC from one test does not
		// reach the next.
		Field f = CActivation.class.getDeclaredField("serverCRC");
		f.setAccessible(true);
		f.setLong(null, 0);
	}

	CActivation start(Intent i) {
		return Robolectric.buildActivity(CActivation.class, i).setup().get();
	}

	/**
	 * Start used by tests that feed answers to serverResponce directly.
	 */
	CActivation thanks() {
		return start(new Intent().putExtra("ACTIVATION", "1"));
	}

	String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idles the main looper so work posted by the click runs before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<Integer> codes() {
		List<Integer> c = new ArrayList<Integer>();
		// Collects only the codes, in the order the errors were added.
		for (ActivationError e : SyronorContainer.getError()) c.add(e.code);
		return c;
	}

	@Test
	public void browserReturnIsRefusedByTheServer() throws Exception {
		TestSupport.startServer();
		CActivation a = start(new Intent(Intent.ACTION_VIEW, Uri.parse(BACK)));
		// The server's answer arrives after setup returns. The first callback shows that it has
		// been handled.
		TestSupport.until(() -> !calls.isEmpty());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.ka_failed), shadowOf(d).getTitle());
		// Code 0 is what a server answer of "0" records, as everyRefusalOfTheServerIsRecorded
		// shows.
		assertEquals("The app could not be activated.\n(This app has not been purchased.)\nError codes: (0)", message());
		assertEquals(Arrays.asList("onFailed"), calls);
		click(d, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("http://android.vendor.example/link/site.php?toi=1&app=lphalcia",
				shadowOf(a).getNextStartedActivity().getDataString());
		// After the negative button the error list is empty.
		assertTrue(SyronorContainer.getError().isEmpty());
	}

	@Test
	public void proceedOpensTheBrowserAtTheCookiePage() {
		CActivation a = thanks();
		assertTrue(SyronorContainer.opened);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		String url = shadowOf(a).getNextStartedActivity().getDataString();
		assertTrue(url, url.startsWith("http://localhost:18080/link/cookieget.php?app_code=lphalcia&stime="));
		assertTrue(calls.isEmpty());
	}

	@Test
	public void successIsKeptForTheApp() throws Exception {
		TestSupport.startServer();
		CActivation a = start(new Intent(Intent.ACTION_VIEW, Uri.parse(BACK)));
		TestSupport.until(() -> !calls.isEmpty());
		calls.clear();
		// In "1:ab12", 1 means success and the hex after the colon is kept as the server CRC,
		// 0xab12 = 43794.
		a.serverResponce("1:ab12");
		assertEquals(app.getString(R.string.ka_success_dialog), message());
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("onSuccessDialog"), calls);
		assertTrue(CActivation.checkPreference(app));
		assertEquals("abc123", CActivation.getSyronorID(app));
		assertEquals(0xab12, CActivation.getServerCRC());
		SyronorContainer.clearError();
		// Starting again with ACTIVATION "1" on an activated app records code 111.
		thanks();
		assertEquals(Arrays.asList(111), codes());
		CActivation.removePreference(app);
		assertFalse(CActivation.checkPreference(app));
		assertEquals("", CActivation.getSyronorID(app));
	}

	@Test
	public void failureDialogShowsOnlyVisibleTextsAndEveryCode() {
		CActivation a = thanks();
		// Only errors set visible add their info to the message. Every code is listed: the added
		// 305 first, then 2 from the server's answer.
		SyronorContainer.addError(new ActivationError().setCode(305).setInfo("no 3G").setVisible(true));
		a.serverResponce("2");
		assertEquals("The app could not be activated.\n(no 3G)\nError codes: (305) (2)", message());
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("onFailed", "onFailedDialog"), calls);
		a = thanks();
		a.serverResponce("3");
		// With no visible text the message is a single line followed by the codes.
		assertEquals("The app could not be activated. Error codes: (3)", message());
		a = thanks();
		SyronorContainer.clearError();
		a.serverResponce("500");
		// Answer 500 with the list just cleared shows the ka_empty_error text instead of a code
		// list.
		assertEquals(app.getString(R.string.ka_empty_error), message());
	}

	@Test
	public void everyRefusalOfTheServerIsRecorded() {
		CActivation a = thanks();
		String[] answers = { "0", "2", "3", "999", "7", "x", null };
		// expected[i] holds the codes for answers[i]. "7" records 7 then 303; "x" records 303, -1,
		// 303; null records 304 then 0. Each other answer records just its own number. Every
		// answer makes exactly one onFailed call.
		Integer[][] expected = { { 0 }, { 2 }, { 3 }, { 999 }, { 7, 303 }, { 303, -1, 303 }, { 304, 0 } };
		for (int i = 0; i < answers.length; i++) {
			SyronorContainer.clearError();
			calls.clear();
			a.serverResponce(answers[i]);
			assertEquals(answers[i], Arrays.asList(expected[i]), codes());
			assertEquals(Arrays.asList("onFailed"), calls);
		}
		// "1" activates even after all those refusals, and the "500" after it takes the activation
		// back.
		a.serverResponce("1");
		assertTrue(CActivation.checkPreference(app));
		a.serverResponce("500");
		assertFalse(CActivation.checkPreference(app));
	}

	@Test
	public void onWifiOnlyTheDeviceIdMustMatch() {
		// Activates with setUp's IDs. After that a new subscriber ID fails the check, but on Wi-Fi
		// only the device ID is compared.
		thanks().serverResponce("1");
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("440109999999999");
		assertFalse(CActivation.checkPreference(app));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(CActivation.checkPreference(app));
		// A changed device ID fails the check even on Wi-Fi.
		shadowOf(tm).setDeviceId("356938035643800");
		assertFalse(CActivation.checkPreference(app));
	}
}
