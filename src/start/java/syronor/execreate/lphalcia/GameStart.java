/*
 * Plays the game's points purchase under Robolectric and prints each step. The Unity-side calls
 * run on a script thread through TestSupport.script. Meanwhile the test thread loops on step(),
 * idling the main looper and taking each activity the game starts for a result. Dialogs go to
 * answerDialog, the billing activity goes to runBilling, and anything else is printed. The script
 * sets done after both calls finish, which ends the loop. deadline fails the run if this takes
 * over two minutes.
 */
package syronor.execreate.lphalcia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import syronor.execreate.lphalcia.inapp.syronorBillingV3Act;

/**
 * The game's start under Robolectric: Android launches BillingUnityActivity, the Unity scripts buy
 * points and then check for pending points, and whoever holds the device answers each dialog (the
 * list entry -Dpick, default 0) and leaves the store's purchase page unpaid. Prints each dialog.
 * Run: mvn -q -Pstart test -Dtest=GameStart [-Dpick=N] [-Dlang=ja]
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	/**
	 * Set once setup returns. Both the script thread and the test loop use it.
	 */
	BillingUnityActivity game;
	/**
	 * volatile because the script thread writes it and the test thread's loop reads it.
	 */
	volatile boolean done;
	/**
	 * Taken when the instance is built, so the two minutes also cover setup.
	 */
	long deadline = System.currentTimeMillis() + 120000;

	@Test
	public void start() throws Exception {
		if ("ja".equals(System.getProperty("lang"))) Locale.setDefault(Locale.JAPAN);
		// The index chosen in every list dialog. The default 0 is the first entry.
		int pick = Integer.getInteger("pick", 0);
		Application app = RuntimeEnvironment.getApplication();
		TestSupport.startServer();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		game = Robolectric.buildActivity(BillingUnityActivity.class, launcher).setup().get();
		TestSupport.billingV3();

		TestSupport.script(new Runnable() {
			public void run() {
				game.syronor_point_buy();
				// untilEnd holds the script thread until syronor_point_dialog returns -1, so
				// syronor_point_chk starts only after the buy's dialogs are over.
				untilEnd();
				game.syronor_point_chk();
				untilEnd();
				System.out.println("points added: " + game.user_syronor_point_add_get());
				done = true;
			}
		});
		while (!done) {
			step();
			IntentForResult s = shadowOf(game).getNextStartedActivityForResult();
			// Nothing has been started yet, so the loop keeps stepping. step fails the run once
			// the deadline has passed.
			if (s == null) continue;
			// String.valueOf turns a missing component into the text "null", so the equals calls
			// below never see a null.
			String started = String.valueOf(s.intent.getComponent() == null ? null : s.intent.getComponent().getClassName());
			if (started.equals(spcAlertDialog.class.getName())) answerDialog(s.intent, pick);
			else if (started.equals(syronorBillingV3Act.class.getName())) runBilling(s.intent);
			else System.out.println("[started] " + s.intent);
		}
	}

	void untilEnd() {
		// Polls every 50 ms. If interrupted it returns at once and stops waiting.
		while (game.syronor_point_dialog() != -1) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	void step() throws InterruptedException {
		if (System.currentTimeMillis() > deadline) fail("the game did not end");
		// Runs what is queued on the main looper. The short sleep then gives the script thread
		// time to move on.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(10);
	}

	void answerDialog(Intent it, int pick) {
		// setup shows the dialog, and the latest AlertDialog is taken to be this one.
		ActivityController<spcAlertDialog> c = Robolectric.buildActivity(spcAlertDialog.class, it).setup();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("[dialog] " + shadowOf(d).getTitle());
		// Only a list dialog has a ListView, and clicking entry pick answers it. Other dialogs are
		// answered with their positive button.
		if (d.getListView() != null) {
			CharSequence[] items = shadowOf(d).getItems();
			for (int i = 0; i < items.length; i++) System.out.println("  " + i + ": " + items[i]);
			System.out.println("  -> " + pick);
			shadowOf(d).clickOnItem(pick);
		} else {
			System.out.println("  " + shadowOf(d).getMessage());
			System.out.println("  -> " + d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// Takes the dialog activity through to destroy before the next one is started.
		c.pause().stop().destroy();
	}

	/**
	 * Runs syronorBillingV3Act for the intent's item until it finishes. Each new purchase page it
	 * launches is answered with RESULT_CANCELED. Its result code and intent then go back to the
	 * game as the result of the original start.
	 */
	void runBilling(Intent it) throws InterruptedException {
		String item = it.getStringExtra("SYRONOR_ITEM_ID");
		System.out.println("[billing] " + item);
		ActivityController<syronorBillingV3Act> c = Robolectric.buildActivity(syronorBillingV3Act.class, it).setup();
		syronorBillingV3Act v3 = c.get();
		// The last page answered. Comparing against it keeps one request from being cancelled
		// twice while the activity finishes.
		IntentSenderRequest paid = null;
		while (!v3.isFinishing()) {
			step();
			IntentSenderRequest page = shadowOf(v3).getLastIntentSenderRequest();
			if (page != null && page != paid) {
				paid = page;
				// Removes the started activity from the queue. It is only used for its action in
				// the printout.
				IntentForResult shown = shadowOf(v3).getNextStartedActivityForResult();
				System.out.println("  store's purchase page " + (shown == null ? "" : shown.intent.getAction() + " ")
						+ "for " + item + ": closed unpaid (RESULT_CANCELED)");
				shadowOf(v3).callOnActivityResult(page.requestCode, Activity.RESULT_CANCELED, null);
			}
		}
		Intent result = shadowOf(v3).getResultIntent();
		System.out.println("  RESPONS " + (result == null ? null : result.getStringExtra("RESPONS")));
		// Delivers the result to the game's onActivityResult for the intent that started the
		// billing activity.
		shadowOf(game).receiveResult(it, shadowOf(v3).getResultCode(), result);
		c.pause().stop().destroy();
	}
}
