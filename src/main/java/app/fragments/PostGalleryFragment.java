/*
 * Shows a list of MediaDetails from the fragment arguments as a zoomable, scrolling gallery with
 * thumbnails. onCreateView reads the list stored under "media_details" and closes the host
 * activity when it is missing. Otherwise it adds each entry to a ScrollGalleryView as either a
 * video or an image. The host must be a MenuFragmentActivity, because the gallery settings are
 * built from its support fragment manager. A screen-view hit is sent once the activity is created.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;
import com.veinhorn.scrollgalleryview.builder.GalleryBuilder;
import com.veinhorn.scrollgalleryview.builder.GallerySettings;
import com.veinhorn.scrollgalleryview.builder.GallerySettingsBuilder;

import ogbe.ozioma.com.glideimageloader.dsl.DSL;

import java.util.ArrayList;

import today.unfollow.activities.MenuFragmentActivity;
import today.unfollow.activities.UnfollowToday;
import today.unfollow.unfollowtools.R;
import today.unfollow.unfollowtools.model.MediaDetails;

public class PostGalleryFragment extends Fragment {

    private Activity activity;

    public PostGalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Obtain the Tracker instance.
        UnfollowToday application = new UnfollowToday();
        Tracker mTracker = application.getDefaultTracker();
        // The screen-view hit is sent only when getDefaultTracker returns a tracker, so a null
        // tracker skips analytics quietly.
        if (mTracker != null) {
            mTracker.setScreenName("Post Gallery");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_post_gallery, container, false);
        ArrayList<MediaDetails> items = null;
        if(getArguments() != null){
            items = getArguments().getParcelableArrayList("media_details");
        }

        // This replaces the value stored in onAttach with getActivity().
        activity = getActivity();

        // With no argument list there is nothing to show, so the host activity is finished, but
        // the inflated view is still returned because onCreateView must return one.
        if(items == null){
            activity.finish();
            return view;
        }

        ScrollGalleryView scrollGalleryView = view.findViewById(R.id.scroll_gallery_view);

        GalleryBuilder builder = ScrollGalleryView.from(scrollGalleryView);

        // Any host other than MenuFragmentActivity makes this cast throw ClassCastException. The
        // settings use thumbnail size 100 and turn zoom on.
        GallerySettingsBuilder options = GallerySettings.from(((MenuFragmentActivity)activity).getSupportFragmentManager());
        options.thumbnailSize(100);
        options.enableZoom(true);
        builder.settings(options.build());

        for (MediaDetails media : items) {
            // Videos are added with their thumbnail URL and images with their caption, so a
            // video's caption and an image's thumbnail are never passed to the gallery.
            if (!media.isImage()) {
                builder.add(DSL.video(media.getUrl(), media.getThumbnail()));
            }else {
                builder.add(DSL.image(media.getUrl(), media.getCaption()));
            }
        }

        // Items appear in the gallery only after build() runs, once every entry has been added.
        builder.build();

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
