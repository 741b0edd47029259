package app.ui.adapters;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import today.unfollow.unfollowtools.model.UserProfile;

/**
 * Holds one row's values, fixed when the listener is built, and passes them on click to the
 * adapter's applyDislikeAction.
 */
public final class RowClickListener implements View.OnClickListener {
    public final UserListAdapter activity;
    public final UserProfile actionType;
    public final TextView textView;
    public final String screenName;
    public final String realName;
    public final int position;
    public final RecyclerView.ViewHolder viewHolder;
    public final SharedPreferences prefs;

    public RowClickListener(
            UserListAdapter activity,
            UserProfile actionType,
            TextView textView,
            String screenName,
            String realName,
            int position,
            RecyclerView.ViewHolder viewHolder,
            SharedPreferences prefs
    ) {
        this.activity = activity;
        this.actionType = actionType;
        this.textView = textView;
        this.screenName = screenName;
        this.realName = realName;
        this.position = position;
        this.viewHolder = viewHolder;
        this.prefs = prefs;
    }

    @Override
    public final void onClick(View view) {
        // Arguments go in the order the constructor took them, with the clicked view added last.
        activity.applyDislikeAction(
                actionType,
                textView,
                screenName,
                realName,
                position,
                viewHolder,
                prefs,
                view
        );
    }
}
