// Stand-in for the Instagram4Android library's InstagramSendSecurityCodeRequest (not served here):
// checks the checkpoint code and logs the client in.
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.Instagram4Android.World;
import dev.niekirk.com.instagram4android.requests.payload.InstagramLoginResult;

public class InstagramSendSecurityCodeRequest extends InstagramRequest<InstagramLoginResult> {

    private final String path;
    private final String code;

    public InstagramSendSecurityCodeRequest(String path, String code) {
        super(InstagramLoginResult.class);
        this.path = path;
        this.code = code;
    }

    @Override
    protected boolean needsLogin() {
        return false;
    }

    @Override
    protected Object answer(World world) {
        World.Account a = world.challenged(path);
        // Compares the code with the account's checkpoint code in the World, where the library
        // sends the code to Instagram to check.
        return a != null && a.checkpoint_code.equals(code) ? world.loggedIn(a)
                : World.fail("Please check the code we sent you and try again.");
    }
}
