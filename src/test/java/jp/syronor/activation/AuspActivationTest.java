/*
 * Checks AuspActivation's au Market licence path. With no cached licence it shows a toast and then
 * a dialog that cannot be cancelled; with one cached by saveKDDIPref it shows neither. The cache
 * lives in the KDDI_AUTH preferences under KDDI_AUTH_EXPIRED, and checkKDDIPref is tested with an
 * expiry just past and one two minutes ahead.
 */
package jp.syronor.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import syronor.execreate.lphalcia.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AuspActivationTest {
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void refusedLicenceShowsItsDialog() {
		AuspActivation a = Robolectric.buildActivity(AuspActivation.class).setup().get();
		assertNotNull(ShadowToast.getLatestToast());
		// The dialog appears after setup returns, unlike the toast, so the check waits for it.
		TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// onCreateDialog(-1) builds the same dialog again so its message can be compared with the
		// one shown.
		assertEquals(shadowOf((AlertDialog) a.onCreateDialog(-1)).getMessage(), shadowOf(d).getMessage());
		assertFalse(shadowOf(d).isCancelable());
		// A refused licence leaves nothing cached.
		assertFalse(AuspActivation.checkKDDIPref(app));
	}

	@Test
	public void cachedLicenceSkipsTheMarket() {
		AuspActivation.saveKDDIPref(app);
		Robolectric.buildActivity(AuspActivation.class).setup();
		assertNull(ShadowToast.getLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cachedLicenceHoldsForAMinuteOnly() {
		AuspActivation.saveKDDIPref(app);
		assertTrue(AuspActivation.checkKDDIPref(app));
		SharedPreferences pref = app.getSharedPreferences("KDDI_AUTH", Context.MODE_PRIVATE);
		// An expiry already past fails the check.
		pref.edit().putLong("KDDI_AUTH_EXPIRED", System.currentTimeMillis() - 1).commit();
		assertFalse(AuspActivation.checkKDDIPref(app));
		// An expiry two minutes ahead fails too, so the check rejects a time too far in the future
		// as well as a past one.
		pref.edit().putLong("KDDI_AUTH_EXPIRED", System.currentTimeMillis() + 120 * 1000).commit();
		assertFalse(AuspActivation.checkKDDIPref(app));
	}
}
