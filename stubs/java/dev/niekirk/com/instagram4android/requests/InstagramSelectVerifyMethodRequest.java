// Stand-in for the Instagram4Android library's InstagramSelectVerifyMethodRequest (not served
// here): sends the checkpoint code the chosen way.
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.Instagram4Android.World;
import dev.niekirk.com.instagram4android.requests.payload.StatusResult;

public class InstagramSelectVerifyMethodRequest extends InstagramRequest<StatusResult> {

    private final String path;

    /**
     * The choice is dropped here, unlike the library, which sends it to Instagram.
     */
    public InstagramSelectVerifyMethodRequest(String path, int choice) {
        super(StatusResult.class);
        this.path = path;
    }

    @Override
    protected boolean needsLogin() {
        return false;
    }

    @Override
    protected Object answer(World world) {
        return world.challenged(path) == null ? World.fail("Challenge not found")
                : World.ok("step_name", "verify_code");
    }
}
