// Stand-in for the Instagram4Android library's InstagramGetChallengeRequest (not served here): the
// checkpoint's verification choice (0 text to the phone, 1 e-mail).
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.Instagram4Android.World;
import dev.niekirk.com.instagram4android.requests.payload.InstagramGetChallengeResult;

/**
 * Looks up the challenged account in the World instead of fetching the challenge path from
 * Instagram; the choice is 0 only for an account with a phone.
 */
public class InstagramGetChallengeRequest extends InstagramRequest<InstagramGetChallengeResult> {

    private final String path;

    public InstagramGetChallengeRequest(String path) {
        super(InstagramGetChallengeResult.class);
        this.path = path;
    }

    @Override
    protected boolean needsLogin() {
        return false;
    }

    @Override
    protected Object answer(World world) {
        World.Account a = world.challenged(path);
        return a == null ? World.fail("Challenge not found")
                : World.ok("step_name", "select_verify_method",
                        "step_data", World.m("choice", a.phone != null ? 0 : 1));
    }
}
