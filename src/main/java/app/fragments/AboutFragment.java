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
    public void E0(Bundle savedInstanceState) {
        super.E0(savedInstanceState);
        UnfollowToday application = new UnfollowToday();
        Tracker mTracker = application.getDefaultTracker();
        // With no tracker, no screen view is recorded and creation continues.
        if(mTracker != null) {
            mTracker.s("About");
            mTracker.k(new HitBuilders.ScreenViewBuilder().d());
        }
    }

    @Override
    public View O0(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        TextView description = (TextView) view.findViewById(R.id.version);
        // The version resource is formatted with a string and then an int; its placeholders must
        // keep that order and those types.
        description.setText(g0(R.string.app_version, "1.2.0", 30));

        return view;
    }
}
