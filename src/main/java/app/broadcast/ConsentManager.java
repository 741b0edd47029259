/*
 * Asks the ads consent SDK for the user's consent status and copies it into the account session
 * preferences under CONSENT_STATUS_KEY as one of three int codes. requestConsent starts an
 * asynchronous update. For requests from the EEA or an unknown location, the status is stored as
 * reported, and an UNKNOWN status triggers a form offering personalized and non-personalized ads;
 * the form's result is stored the same way when it closes. Elsewhere, personalized is stored
 * without asking. The form is kept in a field so the loaded callback can show it.
 */
package app.broadcast;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import account.drawer.AccountSession;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager {

    /**
     * Anything reading this preference must compare against these codes; 2 means the SDK reported
     * UNKNOWN.
     */
    public static String CONSENT_STATUS_KEY = "consent_status";
    public static int STATUS_NON_PERSONALIZED = 0;
    public static int STATUS_PERSONALIZED = 1;
    public static int STATUS_UNKNOWN = 2;

    /**
     * Null until a form is built; showConsentForm reaches the form through this field from inside
     * the listener.
     */
    private ConsentForm consentForm;

    public void requestConsent(final Context context) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {"pub-0000000000000000"};
        // The preferences are written only once the SDK answers; on failure nothing is stored and
        // any earlier code stays.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                boolean inEea = ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
                SharedPreferences prefs = context.getSharedPreferences(
                        AccountSession.prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                if (inEea) {
                    switch (consentStatus) {
                        case PERSONALIZED:
                            editor.putInt(CONSENT_STATUS_KEY, STATUS_PERSONALIZED);
                            break;
                        case NON_PERSONALIZED:
                            editor.putInt(CONSENT_STATUS_KEY, STATUS_NON_PERSONALIZED);
                            break;
                        case UNKNOWN:
                            editor.putInt(CONSENT_STATUS_KEY, STATUS_UNKNOWN);
                            break;
                    }
                    editor.apply();

                    // Only UNKNOWN needs a form; a PERSONALIZED or NON_PERSONALIZED answer has
                    // already been stored above.
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        URL privacyUrl = null;
                        try {
                            // If parsing fails, the exception is printed and the builder receives
                            // null.
                            privacyUrl = new URL("https://privacy.example/app-privacy-policy/");
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        ConsentForm.Builder builder = new ConsentForm.Builder(context, privacyUrl);
                        builder.withListener(new ConsentFormListener() {
                            @Override
                            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                // Consent form was closed.
                                boolean inEea = ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
                                SharedPreferences prefs = context.getSharedPreferences(
                                        AccountSession.prefsName, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                if (inEea) {
                                    switch (consentStatus) {
                                        case PERSONALIZED:
                                            editor.putInt(CONSENT_STATUS_KEY, STATUS_PERSONALIZED);
                                            break;
                                        case NON_PERSONALIZED:
                                            editor.putInt(CONSENT_STATUS_KEY, STATUS_NON_PERSONALIZED);
                                            break;
                                        case UNKNOWN:
                                            editor.putInt(CONSENT_STATUS_KEY, STATUS_UNKNOWN);
                                            break;
                                    }
                                    editor.apply();
                                } else
                                    editor.putInt(CONSENT_STATUS_KEY, STATUS_PERSONALIZED).apply();
                            }
                            @Override
                            public void onConsentFormError(String errorDescription) {
                                // Consent form error.
                            }

                            @Override
                            public void onConsentFormLoaded() {
                                // Shows the form once loading finishes; the isShowing check keeps
                                // it from being opened again if it is already visible.
                                showConsentForm();
                            }

                            @Override
                            public void onConsentFormOpened() {
                            }
                        });
                        // Both options are offered, so either answer maps to a stored code.
                        builder.withPersonalizedAdsOption();
                        builder.withNonPersonalizedAdsOption();
                        consentForm = builder.build();
                        // load runs asynchronously; show is also called straight away, and
                        // onConsentFormLoaded calls it again after loading.
                        consentForm.load();
                        consentForm.show();
                    }

                } else
                    editor.putInt(CONSENT_STATUS_KEY, STATUS_PERSONALIZED).apply();

            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }

    /**
     * Does nothing when no form has been built yet or one is already on screen.
     */
    private void showConsentForm() {
        if (consentForm != null && !consentForm.isShowing())
            consentForm.show();

    }
}
