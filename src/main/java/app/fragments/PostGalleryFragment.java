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
import com.veinhorn.scrollgalleryview.g.b_2;
import com.veinhorn.scrollgalleryview.g.d_2;
import com.veinhorn.scrollgalleryview.g.e_2;

import f.a.a.a.d.a_2;

import java.util.ArrayList;

import today.unfollow.activities.MenuFragmentActivity;
import today.unfollow.activities.UnfollowToday;
import today.unfollow.unfollowtools.R;
import today.unfollow.unfollowtools.model.MediaDetails;

/**
 * Shows the MediaDetails list passed in the arguments under "media_details" as a gallery. Videos
 * are added with their thumbnail URL, images with their caption.
 */
public class PostGalleryFragment extends Fragment {

    private Activity activity;

    public PostGalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public void E0(Bundle savedInstanceState) {
        super.E0(savedInstanceState);
        // Obtain the Tracker instance.
        UnfollowToday application = new UnfollowToday();
        Tracker mTracker = application.getTracker();
        if (mTracker != null) {
            mTracker.s("Post Gallery");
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
        if(B() != null){
            items = B().getParcelableArrayList("media_details");
        }

        activity = w();

        // With no items there is nothing to show, so the host activity is finished and the empty
        // view is returned.
        if(items == null){
            activity.finish();
            return view;
        }

        ScrollGalleryView scrollGalleryView = view.findViewById(R.id.scroll_gallery_view);

        b_2 builder = ScrollGalleryView.s(scrollGalleryView);

        // The host activity must be a MenuFragmentActivity, or this cast throws.
        e_2 options = d_2.a(((MenuFragmentActivity)activity).w());
        options.d(100);
        options.b(true);
        builder.b(options.a());

        for (MediaDetails o : items) {
            if (!o.isImage()) {
                builder.c(a_2.b(o.getUrl(), o.getThumbnailUrl()));
            }else {
                builder.c(a_2.a(o.getUrl(), o.getCaption()));
            }
        }

        builder.a();

        return view;
    }


    @Override
    public void P0() {
        super.P0();
    }
}
