/*
 * Shows the about screen: onCreateView inflates the layout and fills the version text, and
 * onActivityCreated reports an "About" screen view when the tracker is available.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import today.unfollow.activities.UnfollowToday;
import today.unfollow.unfollowtools.R;

public class AboutFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tracker is taken from a newly constructed application object, and a null tracker
        // simply skips the screen-view hit.
        UnfollowToday application = new UnfollowToday();
        Tracker mTracker = application.getDefaultTracker();
        if(mTracker != null) {
            mTracker.setScreenName("About");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        TextView versionView = view.findViewById(R.id.version);
        // The version line is the app_version string resource formatted with two literal
        // arguments, so the shown text changes only when these literals are edited.
        versionView.setText(getString(R.string.app_version, "1.2.0", 30));

        return view;
    }
}
