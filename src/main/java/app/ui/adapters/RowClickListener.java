/*
 * A click listener for a user-list row that stores everything UserListAdapter.applyDislikeAction
 * needs and forwards each click to it together with the clicked view. All fields are final and set
 * once in the constructor. One instance therefore always acts on the same user, row views, ids,
 * list type and preferences it was built with.
 */
package app.ui.adapters;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import today.unfollow.unfollowtools.model.UserProfile;

public final class RowClickListener implements View.OnClickListener {
    public final UserListAdapter adapter;
    public final UserProfile user;
    public final TextView textView;
    public final String currentUserId;
    public final String targetUserId;
    public final int listType;
    public final RecyclerView.ViewHolder viewHolder;
    public final SharedPreferences prefs;

    public RowClickListener(
            UserListAdapter adapter,
            UserProfile user,
            TextView textView,
            String currentUserId,
            String targetUserId,
            int listType,
            RecyclerView.ViewHolder viewHolder,
            SharedPreferences prefs
    ) {
        this.adapter = adapter;
        this.user = user;
        this.textView = textView;
        this.currentUserId = currentUserId;
        this.targetUserId = targetUserId;
        this.listType = listType;
        this.viewHolder = viewHolder;
        this.prefs = prefs;
    }

    /**
     * Passes the stored values in constructor order, followed by the clicked view. The view is the
     * only argument that can differ between calls.
     */
    @Override
    public final void onClick(View view) {
        adapter.applyDislikeAction(
                user,
                textView,
                currentUserId,
                targetUserId,
                listType,
                viewHolder,
                prefs,
                view
        );
    }
}
