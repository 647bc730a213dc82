/*
 * Robolectric tests of calls the game's scripts make on BillingUnityActivity beyond the points:
 * the news page and banner, analytics events, mail, opening a web page, sending the saved user id
 * to Unity and the certificate check. Each test builds a fresh activity through create, start and
 * resume, and destroys it afterwards. Calls that touch views are run from a separate thread, as
 * the scripts make them, and the main looper is then idled so the UI work they posted is done
 * before the assertions.
 */
package syronor.execreate.lphalcia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import syronor.execreate.lphalcia.inapp.savePreData;

/** What the game's scripts call besides the points, on the started game. */
@RunWith(RobolectricTestRunner.class)
public class GameDeviceTest {
	/**
	 * Drives the activity's lifecycle; the test ends it through this in tearDown.
	 */
	ActivityController<BillingUnityActivity> ctl;
	BillingUnityActivity game;

	@Before
	public void setUp() {
		// Zeroed before buildActivity so that onCreate, run by setup(), sees them cleared; static
		// fields can outlive a single test.
		BillingUnityActivity.create_flg = 0;
		BillingUnityActivity.ana_create_flg = 0;
		ctl = Robolectric.buildActivity(BillingUnityActivity.class).setup();
		game = ctl.get();
	}

	@After
	public void tearDown() {
		// Pausing, stopping and destroying the activity means no test's activity is left running
		// when the next test builds its own.
		ctl.pause().stop().destroy();
	}

	<T extends View> T find(Class<T> type) {
		// Looks only at the direct children of the content frame and returns the first one of the
		// type, or null; a view nested deeper is not found.
		ViewGroup content = game.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
		}
		return null;
	}

	/**
	 * Waits for the thread to end, then until(() -> true) idles the main looper once, so the view
	 * changes the call posted are applied before the test looks.
	 */
	void script(Runnable call) throws Exception {
		TestSupport.script(call).join();
		TestSupport.until(() -> true);
	}

	@Test
	public void newsAndBannerShownThenHidden() throws Exception {
		script(() -> {
			game.showNews(10, 20);
			game.showAdMbo();
		});
		WebView news = find(WebView.class);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) news.getLayoutParams();
		assertEquals(10, lp.leftMargin);
		assertEquals(20, lp.topMargin);
		assertEquals(View.VISIBLE, news.getVisibility());
		assertEquals("http://localhost:18080/app/news/?lang=en", shadowOf(news).getLastLoadedUrl());
		assertEquals(View.VISIBLE, find(AdView.class).getVisibility());
		// hideEverything is called from a script thread too, and it affects the news view and the
		// banner alike.
		script(game::hideEverything);
		assertEquals(View.GONE, news.getVisibility());
		assertEquals(View.GONE, find(AdView.class).getVisibility());
	}

	@Test
	public void analyticsEventSentOnlyAfterCreate() {
		// EasyTracker is a single shared instance, so hits from earlier tests or from startup are
		// cleared first.
		List<Map<String, String>> hits = EasyTracker.getInstance(game).hits;
		hits.clear();
		game.analytics_send("shop", "open", "list", 1);
		// Before analytics_create, the send adds no hit.
		assertTrue(hits.isEmpty());
		game.analytics_create();
		game.analytics_send("shop", "buy", "item1", 2);
		// After create, the first hit is the screen view ('appview') and the event comes second,
		// with its value 2 turned into the text "2".
		assertEquals("appview", hits.get(0).get("&t"));
		assertEquals("buy", hits.get(1).get("&ea"));
		assertEquals("2", hits.get(1).get("&ev"));
	}

	@Test
	public void mailNamesTheAppId() {
		game.sendMail("app-0042");
		Intent mail = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("app-0042"));
	}

	@Test
	public void webPageFallsBackWhenTheFirstCannotOpen() {
		shadowOf(game.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		Intent help = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/help"));
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(help, browser);
		// The call gives 0 here after opening the second URL, the only one a browser was
		// registered for.
		assertEquals(0, game.jump_web_page2("nothing://opens/this", "http://localhost/help"));
		assertEquals(help.getData(), shadowOf(game).getNextStartedActivity().getData());
	}

	@Test
	public void gotUidSendsTheSavedUuid() {
		new savePreData(game, game.getPackageName()).savUuid("0123456789abcdef0123456789abcdef");
		game.syronor_id_get();
		// UnitySendMessage logs under the tag "Unity" as object.method(message), so the first
		// entry shows what the game object received.
		assertEquals("MainCamera.GotUID(0123456789abcdef0123456789abcdef)", ShadowLog.getLogsForTag("Unity").get(0).msg);
	}

	@Test
	public void crackCheckRefusesAnotherCertificate() {
		PackageManager pm = game.getPackageManager();
		// Replaces the package's signatures with another certificate, which crack_chk answers with
		// 1.
		shadowOf(pm).getInternalMutablePackageInfo(game.getPackageName()).signatures = new Signature[] { new Signature("30820100") };
		assertEquals(1, game.crack_chk());
	}
}
