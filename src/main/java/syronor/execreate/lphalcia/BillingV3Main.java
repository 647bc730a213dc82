/*
 * Runs the same purchase and server check as BillingMain but opens syronorBillingV3Act for
 * purchases by overriding billingActivity.
 */
package syronor.execreate.lphalcia;

import android.app.Activity;

import syronor.execreate.lphalcia.inapp.syronorBillingV3Act;

/** BillingMain over the v3 billing activity. */
public class BillingV3Main extends BillingMain {

	public BillingV3Main( Activity act, String dlData ) {
		super( act, dlData );
	}

	@Override
	Class<?> billingActivity() {
		return syronorBillingV3Act.class;
	}
}
