// Stand-in for the ad-consent library (UMP): consent is never required here.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
	public static class ConsentStatus {
		public static final int NOT_REQUIRED = 1;
		public static final int REQUIRED = 2;
	}

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError formError);
	}

	public int getConsentStatus() {
		return ConsentStatus.NOT_REQUIRED;
	}

	public boolean isConsentFormAvailable() {
		return false;
	}

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
		// Succeeds at once, ignoring params; the real library fetches consent info first.
		success.onConsentInfoUpdateSuccess();
	}
}
