package syronor.execreate.lphalcia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.BillingV3Store;
import standin.VendorServer;

/** Runs the main looper while background work (httpres, script threads) goes on. */
public class TestSupport {
	public static void startServer() throws Exception {
		VendorServer.start(RuntimeEnvironment.getApplication());
	}

	/** Idles the main looper until the condition holds; fails after 20 s. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the call as Unity's script thread does, off the UI thread. */
	public static Thread script(Runnable call) {
		Thread t = new Thread(call, "script");
		t.start();
		return t;
	}

	/** Puts the stand-in v3 billing service where IabHelper binds it. */
	public static BillingV3Store billingV3() {
		Application app = RuntimeEnvironment.getApplication();
		BillingV3Store store = new BillingV3Store(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		return store;
	}
}
