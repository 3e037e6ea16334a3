package com.melmerix.iab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.melmerix.R;
import com.melmerix.activities.MainActivity;

import i2.c_2;

import prefs.PrefKeys;
import prefs.SharedPrefs;

public class BillerActivity extends Activity {

	private c_2 billingProcessor;

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!billingProcessor.D(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!c_2.I(this)) {
			showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
			finish();
		} else {
			billingProcessor = new c_2(this, getString(R.string.license_key), null,
					new c_2.l_2() {
						@Override
						public void c(String productId, TransactionDetails details) {
							showToast("Thank you for Unlocking ads free version of Quisquee. Enjoy benefits of ads free version.");
							SharedPrefs.getPreferences(BillerActivity.this).edit()
									.putBoolean(PrefKeys.ADS_FREE, true).apply();
							startActivity(new Intent(BillerActivity.this, MainActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
							finish();
						}

						@Override
						public void d(int errorCode, Throwable error) {
							finish();
						}

						@Override
						public void a() {
							// A product is already owned: unlock right away
							if (billingProcessor.N().size() > 0) {
								showToast("Thank you for Unlocking ads free version of Quisquee. Enjoy benefits of ads free version.");
								SharedPrefs.getPreferences(BillerActivity.this).edit()
										.putBoolean(PrefKeys.ADS_FREE, true).apply();
								startActivity(new Intent(BillerActivity.this, MainActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
								finish();
							}
						}

						@Override
						public void b() {
							billingProcessor.Q(BillerActivity.this, "com.melmerix.pro");
						}
					});
		}
	}

	@Override
	public void onDestroy() {
		if (billingProcessor != null) {
			billingProcessor.T();
		}
		super.onDestroy();
	}
}
