// Stand-in for the Instagram4Android library's payload ImageMeta (not served here): the URL of an
// image or video.
package dev.niekirk.com.instagram4android.requests.payload;

public class ImageMeta {

    private String url;

    public String getUrl() {
        return url;
    }
}
