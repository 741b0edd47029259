// Stand-in for the Google ads Consent SDK's form (not served here; it is a web page from an ad
// server). This form has nothing to show: it loads at once, and showing it opens and closes it
// with no choice made.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {

    private final ConsentFormListener listener;
    private boolean showing;

    private ConsentForm(Builder builder) {
        this.listener = builder.listener;
    }

    public void load() {
        if (listener != null) {
            listener.onConsentFormLoaded();
        }
    }

    public void show() {
        showing = true;
        if (listener != null) {
            listener.onConsentFormOpened();
        }
        showing = false;
        if (listener != null) {
            listener.onConsentFormClosed(ConsentStatus.UNKNOWN, false);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public static class Builder {

        private ConsentFormListener listener;

        /**
         * The context and privacy policy URL are ignored, where the real builder uses them to load
         * the form and link the policy.
         */
        public Builder(Context context, URL privacyPolicyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
