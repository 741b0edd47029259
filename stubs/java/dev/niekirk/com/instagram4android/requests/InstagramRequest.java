// Stand-in for the Instagram4Android library's request base (not served here): a request builds the
// answer Instagram's server would give from the world the client has just read, and that answer is
// read into the payload class through Gson, as the server's JSON would be.
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.Instagram4Android.World;

public abstract class InstagramRequest<T> {

    private final Class<T> resultType;

    protected InstagramRequest(Class<T> resultType) {
        this.resultType = resultType;
    }

    /** The server's answer as maps, lists and values; it always carries a status. */
    protected abstract Object answer(World world);

    /** Only the login and checkpoint steps are answered to a client that isn't logged in. */
    protected boolean needsLogin() {
        return true;
    }

    /**
     * Reads the world passed in, with no network call, unlike the library's execute(), which calls
     * Instagram.
     */
    public T execute(World world) {
        Object answer = needsLogin() && world.me() == null ? World.fail("login_required") : answer(world);
        return World.GSON.fromJson(World.GSON.toJsonTree(answer), resultType);
    }
}
