/*
 * Robolectric tests of syronorBillingAct, the v2 purchase activity, with MarketV2Store bound as
 * the Market's billing service and the local VendorServer running. Each test launches the activity
 * with the intent that BillingMain.start_Billing starts from a host activity. It then reads the
 * RESPONS extra of the result once the activity finishes.
 */
package syronor.execreate.lphalcia.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MarketV2Store;
import syronor.execreate.lphalcia.BillingMain;
import syronor.execreate.lphalcia.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class syronorBillingActTest {
	/**
	 * The action bindService is called with; setUp binds MarketV2Store to it, and
	 * noMarketEndsNotSupported makes it unbindable.
	 */
	private static final String BIND = "com.android.vending.billing.MarketBillingService.BIND";
	private static final String ITEM = "kemcoit00760001";
	private Application app;
	private MarketV2Store store;
	private savePreData pref;

	@Before
	public void setUp() throws Exception {
		// VendorServer starts once a JVM, so later calls return at once; the service binding, by
		// contrast, is registered again for each test.
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		store = new MarketV2Store(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BIND).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "MarketBillingService"), store);
		pref = new savePreData(app, app.getPackageName());
	}

	/** As BillingMain starts it for the game (SDK 7 and older). */
	private Activity start() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		new BillingMain(game, "").start_Billing(ITEM);
		// The intent BillingMain passed to startActivityForResult is reused to build the real
		// syronorBillingAct.
		Intent i = shadowOf(game).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(syronorBillingAct.class, i).setup().get();
	}

	private String respons(Activity a) {
		// Idles the main looper until the activity finishes, failing after 20 s, and only then
		// reads the result.
		TestSupport.until(a::isFinishing);
		return shadowOf(a).getResultIntent().getStringExtra("RESPONS");
	}

	@Test
	public void unpaidPurchaseEndsCanceled() {
		Activity a = start();
		// MarketV2Store answers a purchase request with a page and then broadcasts
		// RESULT_USER_CANCELED, so the result is USER_CANCELED, the page was started and the check
		// flag ends false.
		assertEquals("BILLINGERROR_USER_CANCELED", respons(a));
		assertNotNull(shadowOf(a).getNextStartedActivity());
		assertFalse(pref.resChackFlag());
	}

	@Test
	public void purchaseNoticeIsBackedUpOnceAndPosted() throws Exception {
		pref.savChackFlag(true);
		Activity a = start();
		// Waits until the activity has cleared the flag that was set before it started.
		TestSupport.until(() -> !pref.resChackFlag());
		String id = store.notifyPurchase(ITEM);
		TestSupport.until(() -> !pref.resBackup().equals(""));
		// The same notification id is broadcast a second time, and after idling the backup still
		// holds just ITEM.
		app.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", id));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ITEM, pref.resBackup());
		assertTrue(pref.resData(), pref.resData().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// One second of looper time lets the delayed posting run; the result is then RESULT and
		// the backup is emptied.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("RESULT", respons(a));
		assertEquals("", pref.resBackup());
	}

	@Test
	public void noMarketEndsNotSupported() {
		// With no service able to bind, the activity ends with NOTSUPPORTED.
		shadowOf(app).declareActionUnbindable(BIND);
		assertEquals("BILLINGERROR_NOTSUPPORTED", respons(start()));
	}
}
