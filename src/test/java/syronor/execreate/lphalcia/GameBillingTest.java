/*
 * Runs the game's points flows as its scripts would. A script thread calls syronor_point_buy or
 * syronor_point_chk, waits on the go latch and then until syronor_point_dialog returns -1, then
 * sets done. Meanwhile the test thread takes each activity the game starts for a result. It either
 * shows and clicks an spcAlertDialog or answers the billing request with a RESPONS extra. Payments
 * are registered with the local server through paymentreg.php. setUp resets BillingUnityActivity's
 * static fields, which otherwise carry over between tests. tearDown sets over to release the
 * script and destroys the activity.
 */
package syronor.execreate.lphalcia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import syronor.execreate.lphalcia.http.httpres;
import syronor.execreate.lphalcia.inapp.savePreData;
import syronor.execreate.lphalcia.inapp.syronorBillingV3Act;

/** The points flows as the game's scripts run them, with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GameBillingTest {
	ActivityController<BillingUnityActivity> ctl;
	BillingUnityActivity game;
	/**
	 * A new user id for each test, so payments registered on the server for one test are not
	 * counted in another.
	 */
	String uid = UUID.randomUUID().toString().replace("-", "");
	/**
	 * Written by the script thread and read by the test thread. over ends the script's wait once
	 * the test is finished.
	 */
	volatile boolean done, over;
	/**
	 * Holds the script before it waits for the dialogs to end. Most tests count it down at once;
	 * pointsArrivingWithAnErrorAreShownAsUnreflected waits until after it has reported the error.
	 */
	final CountDownLatch go = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		BillingUnityActivity.create_flg = 0;
		BillingUnityActivity.english_mode = false;
		BillingUnityActivity.kakin_get_point = BillingUnityActivity.kakin_get_pointw = 0;
		BillingUnityActivity.syronor_item_buy_flg = 0;
	}

	@After
	public void tearDown() {
		over = true;
		ctl.pause().stop().destroy();
	}

	void start(boolean saveUid) {
		ctl = Robolectric.buildActivity(BillingUnityActivity.class).setup();
		game = ctl.get();
		// Stores uid in the game's preferences before the flow runs.
		// itemListFailureInJapaneseUsesFixedTables starts without it.
		if (saveUid) new savePreData(game, game.getPackageName()).savUuid(uid);
	}

	void flow(Runnable first) {
		TestSupport.script(() -> {
			first.run();
			try {
				go.await();
				while (!over && game.syronor_point_dialog() != -1) Thread.sleep(20);
			} catch (InterruptedException e) {
			}
			done = true;
		});
	}

	IntentForResult next() {
		// Waits until something has been started, then removes it from the queue.
		TestSupport.until(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		return shadowOf(game).getNextStartedActivityForResult();
	}

	AlertDialog dialog() {
		IntentForResult s = next();
		assertEquals(spcAlertDialog.class.getName(), s.intent.getComponent().getClassName());
		Robolectric.buildActivity(spcAlertDialog.class, s.intent).setup();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void ok(AlertDialog d, String title, String msg) {
		assertEquals(title, shadowOf(d).getTitle());
		assertEquals(msg, shadowOf(d).getMessage());
		assertFalse(done);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click ends the last dialog, and done follows once syronor_point_dialog returns -1.
		// assertFalse(done) above checks the flow was still waiting on this dialog.
		TestSupport.until(() -> done);
	}

	IntentForResult buy(int item) {
		go.countDown();
		flow(game::syronor_point_buy);
		AlertDialog d = dialog();
		assertEquals("Transaction List", shadowOf(d).getTitle());
		// The list always has four entries here, and item is an index into it.
		assertEquals(4, shadowOf(d).getItems().length);
		shadowOf(d).clickOnItem(item);
		IntentForResult s = next();
		// The game starts the billing activity with request code 0.
		assertEquals(0, s.requestCode);
		return s;
	}

	void answer(IntentForResult s, String respons) {
		// Hands RESPONS back as the billing activity's answer: "RESULT" for a completed purchase,
		// or an error code.
		shadowOf(game).receiveResult(s.intent, Activity.RESULT_OK, new Intent().putExtra("RESPONS", respons));
	}

	void paid(String item) {
		// Registers the item as paid for uid. The server answers "OK" when it accepts the payment.
		assertEquals("OK", httpres.load("http://localhost:18080/app/item/paymentreg.php",
				"u_id=" + uid + "&item_code=" + item + "&time=0&pname=" + game.getPackageName()));
	}

	@Test
	public void buyShowsThePointsOfThePaidItem() throws Exception {
		start(true);
		IntentForResult s = buy(1);
		assertEquals("kemcoit00760002", s.intent.getStringExtra("SYRONOR_ITEM_ID"));
		paid("kemcoit00760002");
		answer(s, "RESULT");
		// The item at index 1, kemcoit00760002, gives 600 points and is then saved as unlocked.
		ok(dialog(), "Total", "Current added points: 600");
		assertEquals(600, game.user_syronor_point_add_get());
		assertEquals("kemcoit00760002", new savePreData(game, game.getPackageName()).getUnlockedItems());
	}

	@Test
	public void pointCheckAddsPendingPoints() throws Exception {
		start(true);
		paid("kemcoit00760001");
		go.countDown();
		flow(game::syronor_point_chk);
		// A payment registered before the check is added by it: 100 points for kemcoit00760001.
		ok(dialog(), "Total", "Current added points: 100");
		assertEquals(100, game.user_syronor_point_add_get());
	}

	@Test
	public void billingErrorShowsItsText() {
		start(true);
		answer(buy(0), "BILLINGERROR_USER_CANCELED");
		ok(dialog(), "BILLINGERROR_USER_CANCELED", "The purchase was canceled.");
	}

	@Test
	public void unknownErrorCodeShowsError999() {
		start(true);
		answer(buy(0), "ERR9");
		// A code missing from the error table appears as its own text inside "Error (…)".
		ok(dialog(), "ERR9", "Error (ERR9)");
	}

	@Test
	public void pendingPaymentIsPostedAndShown() throws Exception {
		start(true);
		// A backup entry saved before buying. With it, the total after the v3 activity finishes is
		// 1250 points.
		new savePreData(game, game.getPackageName()).savBackup("kemcoit00760003", "2020-01-01 00:00:00", "");
		TestSupport.billingV3();
		IntentForResult s = buy(0);
		assertEquals(syronorBillingV3Act.class.getName(), s.intent.getComponent().getClassName());
		syronorBillingV3Act v3 = Robolectric.buildActivity(syronorBillingV3Act.class, s.intent).setup().get();
		// The v3 activity finishes on its own. Its result code and intent are then passed back to
		// the game.
		TestSupport.until(v3::isFinishing);
		shadowOf(game).receiveResult(s.intent, shadowOf(v3).getResultCode(), shadowOf(v3).getResultIntent());
		ok(dialog(), "Total", "Current added points: 1250");
	}

	@Test
	public void itemListFailureInJapaneseUsesFixedTables() throws Exception {
		// Japanese locale, with serverURL pointing at port 1 on localhost. The item list fetch
		// fails, as the NOTACCESS dialog shows.
		Locale.setDefault(Locale.JAPAN);
		PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
		Bundle meta = shadowOf(pm).getInternalMutablePackageInfo("syronor.execreate.lphalcia").applicationInfo.metaData;
		meta.putString("serverURL", "http://localhost:1");
		start(false);
		go.countDown();
		flow(game::syronor_point_buy);
		ok(dialog(), "NOTACCESS", "Could not connect to the network.");
		// After the failure the live tables equal the fixed w tables.
		assertArrayEquals(BillingUnityActivity.kakintblw, BillingUnityActivity.kakintbl);
		assertArrayEquals(BillingUnityActivity.kakin_setumei_tblw, BillingUnityActivity.kakin_setumei_tbl);
	}

	@Test
	public void pointsArrivingWithAnErrorAreShownAsUnreflected() throws Exception {
		start(true);
		paid("kemcoit00760002");
		flow(game::syronor_point_chk);
		// Waits until the pending 600 points have arrived and reports a TIMEOUT before releasing
		// the script. The dialog then shows those points as unreflected.
		TestSupport.until(() -> BillingUnityActivity.kakin_get_point == 600);
		game.billingmain.payInfo_error("TIMEOUT");
		go.countDown();
		ok(dialog(), "Unreflected points updated.", "The following points will be added: 600");
	}
}
