// Stand-in for the ad-consent library (UMP), which no registry here serves: it answers that no
// consent form is required, and a form that is asked for anyway closes at once.
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {
	public interface OnConsentFormLoadSuccessListener {
		void onConsentFormLoadSuccess(ConsentForm form);
	}

	public interface OnConsentFormLoadFailureListener {
		void onConsentFormLoadFailure(FormError formError);
	}

	private static final ConsentInformation information = new ConsentInformation();

	public static ConsentInformation getConsentInformation(Context context) {
		return information;
	}

	public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
			OnConsentFormLoadFailureListener failure) {
		success.onConsentFormLoadSuccess(new ConsentForm());
	}
}
