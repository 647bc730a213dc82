/*
 * Robolectric tests of syronorBillingV3Act, the v3 purchase activity, with BillingV3Store bound as
 * the billing service and the local VendorServer running. A test starts the activity with
 * SYRONOR_ITEM_ID. Where needed it plays the purchase page's answer through callOnActivityResult,
 * then waits for the RESPONS extra of the result. registered() finally asks the server what it
 * holds for the test's user id.
 */
package syronor.inappbillingvar3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static syronor.execreate.lphalcia.TestSupport.until;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BillingV3Store;
import syronor.execreate.lphalcia.BillingV3Main;
import syronor.execreate.lphalcia.TestSupport;
import syronor.execreate.lphalcia.http.httpres;
import syronor.execreate.lphalcia.inapp.savePreData;
import syronor.execreate.lphalcia.inapp.syronorBillingV3Act;

@RunWith(RobolectricTestRunner.class)
public class BillingV3ActTest {
	private static final String ITEM = "kemcoit00760002";
	/**
	 * A UUID without dashes is 32 hex characters. JUnit makes a new instance for each test, so
	 * each test has its own user on the server.
	 */
	private final String uid = UUID.randomUUID().toString().replace("-", "");
	private Application app;
	private BillingV3Store store;
	private savePreData pref;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		store = TestSupport.billingV3();
		pref = new savePreData(app, app.getPackageName());
	}

	private syronorBillingV3Act start(String item) {
		return Robolectric.buildActivity(syronorBillingV3Act.class,
				new Intent(app, syronorBillingV3Act.class).putExtra("SYRONOR_ITEM_ID", item)).setup().get();
	}

	private static String respons(Activity act) {
		Intent i = shadowOf(act).getResultIntent();
		// Gives null until the activity has called setResult with an intent, which lets end() poll
		// for it.
		return i == null ? null : i.getStringExtra("RESPONS");
	}

	private static String end(Activity act) {
		// Idles the main looper until a result is set, failing after 20 s.
		until(() -> respons(act) != null);
		return respons(act);
	}

	private static void waitForBuyPage(Activity act) {
		// The buy page is started with startIntentSenderForResult, so its request shows up once
		// the activity has got the buy intent from the store.
		until(() -> shadowOf(act).getLastIntentSenderRequest() != null);
	}

	private String registered() {
		// paymentcheck answers points,code,... and clears the points it returns, so right after
		// one kemcoit00760002 it gives "600,kemcoit00760002", and with nothing registered it gives
		// "0".
		return httpres.load("http://localhost:18080/app/item/paymentcheck.php?pname=" + app.getPackageName() + "&u_id=" + uid, null);
	}

	@Test
	public void unpaidPurchaseStartedByBillingV3MainEndsCanceled() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new BillingV3Main(host, "").start_Billing(ITEM);
		Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
		syronorBillingV3Act act = Robolectric.buildActivity(syronorBillingV3Act.class, started).setup().get();
		waitForBuyPage(act);
		// No uid was saved beforehand, so by the time the buy page opens the activity has fetched
		// one from getuuid.php and saved it.
		assertEquals(32, pref.resUuid().length());
		// Answers with RESULT_CANCELED under the request code the activity used, as a page closed
		// without paying would.
		shadowOf(act).callOnActivityResult(shadowOf(act).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("BILLINGERROR_USER_CANCELED", end(act));
		assertEquals("", pref.resBackup());
	}

	@Test
	public void paidPurchaseRefusedByServerVerification() throws Exception {
		pref.savUuid(uid);
		syronorBillingV3Act act = start(ITEM);
		waitForBuyPage(act);
		// The server's verify.php always answers 0, so this paid answer is refused: the activity
		// ends with VERIFICATION_FAILED, keeps no backup and registers nothing ("0").
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "sig")
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + ITEM + "\",\"purchaseTime\":1,\"purchaseToken\":\"t\"}");
		shadowOf(act).callOnActivityResult(shadowOf(act).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, paid);
		assertEquals("SYRONOR_SERVER_VERIFICATION_FAILED", end(act));
		assertEquals("", pref.resBackup());
		assertEquals("0", registered());
	}

	@Test
	public void ownedConsumableIsConsumedAndPosted() throws Exception {
		pref.savUuid(uid);
		// ITEM (600 points) is already owned while kemcoit00760001 is asked for. The activity
		// consumes the owned purchase and registers it, so the store lists nothing and the server
		// shows 600 points.
		store.addOwned(ITEM, 1000L);
		syronorBillingV3Act act = start("kemcoit00760001");
		assertEquals("RESULT", end(act));
		assertTrue(store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
		assertEquals("", pref.resBackup());
		assertEquals("600," + ITEM, registered());
	}

	@Test
	public void pendingBackupIsPostedAndClearedOnOk() throws Exception {
		pref.savUuid(uid);
		// A backup left by an earlier purchase is posted when the activity starts, and an OK
		// answer clears it.
		pref.savBackup(ITEM, "2024-01-02 03:04:05", "");
		syronorBillingV3Act act = start(ITEM);
		assertEquals("RESULT", end(act));
		assertEquals("", pref.resBackup());
		assertEquals("600," + ITEM, registered());
	}

	@Test
	public void serverErrorAnswerEndsInItsCodeAndKeepsBackup() {
		pref.savUuid(uid);
		// The server answers ERR1 for an unknown item code. The activity ends with that code and
		// leaves the backup in place.
		pref.savBackup("unknownitem", "2024-01-02 03:04:05", "");
		assertEquals("ERR1", end(start(ITEM)));
		assertEquals("unknownitem", pref.resBackup());
	}

	@Test
	public void noNetworkEndsInNotAccess() {
		// With no active network the activity ends with NOTACCESS.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals("NOTACCESS", end(start(ITEM)));
	}

	@Test
	public void timerEndsOpenPurchaseWithTimeoutAndStops() {
		pref.savUuid(uid);
		syronorBillingV3Act act = start(ITEM);
		waitForBuyPage(act);
		// Moving the looper clock 31 s on, past the activity's timer, ends the open purchase with
		// TIMEOUT.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("TIMEOUT", respons(act));
		// a later purchase's flag must not be reset by the finished activity's timer
		pref.savChackFlag(true);
		// Three more seconds give any timer still pending a chance to fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(pref.resChackFlag());
	}

	@Test
	public void timerEndsCheckWithoutItemWithNotPay() {
		pref.savUuid(uid);
		// An empty item id means no purchase is made, so the timer ends the check with NOTPAY.
		syronorBillingV3Act act = start("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("NOTPAY", respons(act));
	}
}
