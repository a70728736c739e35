package com.google.android.ump;

/** Stand-in for the User Messaging Platform's ConsentForm (only its dismiss listener). */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        /** A null error means the form was shown (or not needed) and closed. */
        void onConsentFormDismissed(FormError formError);
    }
}
