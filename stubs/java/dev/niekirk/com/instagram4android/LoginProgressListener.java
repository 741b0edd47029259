// Stand-in for the Instagram4Android library's login progress callback (not served here).
package dev.niekirk.com.instagram4android;

public interface LoginProgressListener {

    void onLoginProgress(int progress);
}
