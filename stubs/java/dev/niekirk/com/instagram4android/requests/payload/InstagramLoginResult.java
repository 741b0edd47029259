// Stand-in for the Instagram4Android library's payload InstagramLoginResult (not served here): a
// login's user, or its two-factor or checkpoint step.
package dev.niekirk.com.instagram4android.requests.payload;

public class InstagramLoginResult extends StatusResult {

    private String error_type;
    private Challenge challenge;
    private TwoFactorInfo two_factor_info;
    private InstagramUser logged_in_user;

    public String getError_type() {
        return error_type;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    public TwoFactorInfo getTwo_factor_info() {
        return two_factor_info;
    }

    public InstagramUser getLogged_in_user() {
        return logged_in_user;
    }

    public static class Challenge {
        private String api_path;

        public String getApi_path() {
            return api_path;
        }
    }

    public static class TwoFactorInfo {
        private String obfuscated_phone_number;

        public String getObfuscated_phone_number() {
            return obfuscated_phone_number;
        }
    }
}
