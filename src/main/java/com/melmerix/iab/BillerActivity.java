/*
 * Unlocks the pro version through in-app billing with the anjlab BillingProcessor. onCreate checks
 * that the billing service exists and builds the processor, and from then on its handler callbacks
 * drive the flow. An already owned product and a finished purchase both set the PRO_VERSION
 * preference and restart the main screen. A billing error simply closes this screen. Activity
 * results must be handed to the processor, and the processor is released in onDestroy.
 */
package com.melmerix.iab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.melmerix.R;
import com.melmerix.activities.MainActivity;

import utils.PrefKeys;
import utils.SharedPrefs;

public class BillerActivity extends Activity {

	/**
	 * Stays null when the billing service is unavailable, because onCreate then finishes without
	 * creating it; onDestroy checks for that.
	 */
	private BillingProcessor billingProcessor;

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The processor reports whether the result belonged to its purchase flow, and only other
		// results reach the superclass.
		if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!BillingProcessor.isIabServiceAvailable(this)) {
			showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
			finish();
		} else {
			// The handler below is the only path to an unlock, and every outcome except an
			// initialization with nothing owned ends with finish().
			billingProcessor = new BillingProcessor(this, getString(R.string.license_key), null,
					new BillingProcessor.IBillingHandler() {
						@Override
						public void onProductPurchased(String productId, TransactionDetails details) {
							showToast("Thank you for Unlocking ads free version of Quisquee. Enjoy benefits of ads free version.");
							// PRO_VERSION is the persisted unlock flag; apply() writes it
							// asynchronously, so the call does not wait for the disk.
							SharedPrefs.get(BillerActivity.this).edit()
									.putBoolean(PrefKeys.PRO_VERSION, true).apply();
							// The main screen is reopened with clear-top and clear-task flags so
							// this billing screen is not left beneath it.
							startActivity(new Intent(BillerActivity.this, MainActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
							finish();
						}

						@Override
						public void onBillingError(int errorCode, Throwable error) {
							// Any billing error closes the screen with no message and no unlock.
							finish();
						}

						@Override
						public void onBillingInitialized() {
							// A product is already owned: unlock right away
							if (billingProcessor.listOwnedProducts().size() > 0) {
								// Same unlock steps as after a purchase: toast, set the flag,
								// restart the main screen and finish.
								showToast("Thank you for Unlocking ads free version of Quisquee. Enjoy benefits of ads free version.");
								SharedPrefs.get(BillerActivity.this).edit()
										.putBoolean(PrefKeys.PRO_VERSION, true).apply();
								startActivity(new Intent(BillerActivity.this, MainActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
								finish();
							}
						}

						@Override
						public void onPurchaseHistoryRestored() {
							// The purchase of the pro product id is launched only from this
							// callback; its result comes back through onActivityResult.
							billingProcessor.purchase(BillerActivity.this, "com.melmerix.pro");
						}
					});
		}
	}

	@Override
	public void onDestroy() {
		if (billingProcessor != null) {
			// Skipped when onCreate found no billing service and never built the processor.
			billingProcessor.release();
		}
		super.onDestroy();
	}
}
