// Stand-in for the Google User Messaging Platform type ConsentForm: holds only the dismissal
// callback; no form is ever shown.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {

        /** formError is null when no error occurred. */
        void onConsentFormDismissed(FormError formError);
    }
}
