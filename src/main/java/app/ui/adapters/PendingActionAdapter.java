/*
 * Shows a log of follow and unfollow actions. Each row binds the target user's picture, names, and
 * verified and locked badges, the action's date, and an icon and message chosen from the action's
 * state and kind. updateAction replaces one entry in place, matched by pending id, and redraws
 * only that row. Tapping the picture builds a profile web address from the screen name read back
 * off the row and fires an ACTION_VIEW intent for it.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import account.drawer.AccountDrawer;
import app.broadcast.AppUtils;

import java.text.DateFormat;
import java.util.ArrayList;

import today.unfollow.sqli.twitter.PendingAction;
import today.unfollow.sqli.twitter.TempUsers;
import today.unfollow.unfollowtools.R;

public class PendingActionAdapter extends RecyclerView.Adapter {

    private ArrayList<PendingAction> actions;
    /**
     * Refers to this same adapter instance. updateAction uses it to send the change notification.
     */
    private PendingActionAdapter self;

    public PendingActionAdapter(ArrayList<PendingAction> actions) {
        this.actions = actions;
        this.self = this;
    }

    /**
     * Scans in order and replaces only the first entry whose pending id matches, compared with ==.
     * For ids 4, 7 and 9, an update with id 7 replaces index 1 and redraws row 1. An update with
     * no matching id changes nothing. Any exception from the notify call is swallowed, so the list
     * stays updated even when the redraw fails.
     */
    public void updateAction(PendingAction action) {
        for (int i = 0; i < actions.size(); i++) {
            final PendingAction element = actions.get(i);

            if (element.getPendingId() == action.getPendingId()) {
                actions.set(i, action);

                try {
                    self.notifyItemChanged(i);
                } catch (Exception ex) {

                }

                break;
            }
        }
    }

    class PendingActionViewHolder extends RecyclerView.ViewHolder {
        ImageView profilePicture;
        ImageView stateIcon;
        TextView screenName;
        TextView realName;
        TextView dateText;
        TextView messageText;

        PendingActionViewHolder(View itemView) {
            super(itemView);

            profilePicture = itemView.findViewById(R.id.owner_profile_picture);
            screenName = itemView.findViewById(R.id.owner_screen_name);
            realName = itemView.findViewById(R.id.owner_real_name);
            messageText = itemView.findViewById(R.id.text_user_message);
            stateIcon = itemView.findViewById(R.id.icon_state);
            dateText = itemView.findViewById(R.id.date);
        }
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PendingActionViewHolder userViewHolder = (PendingActionViewHolder) holder;
        final PendingAction action = actions.get(position);
        final Context ctx = userViewHolder.itemView.getContext();

        AppUtils.tintDrawable(ctx, R.drawable.ic_lock_outline, R.color.gray_n);

        final TempUsers targetUser = action.getTargetUser();

        RequestBuilder<Drawable> requestBuilder = Glide.with(ctx)
                .asDrawable();

        requestBuilder.load(targetUser.getProfilePicture());
        requestBuilder.into(userViewHolder.profilePicture);

        userViewHolder.realName.setText(targetUser.getRealName());
        // The leading at sign added here is stripped again by the picture's click handler.
        userViewHolder.screenName.setText("@" + targetUser.getScreenName());

        // 5 dp is converted to pixels for the screen density, so the gap before the badge looks
        // the same on every screen.
        userViewHolder.realName.setCompoundDrawablePadding((int) AppUtils.dpToPx(5, ctx));

        // Both branches set the right-hand drawable, because a reused row may still show a
        // verified badge.
        if (targetUser.getVerified()) {
            Drawable drawable = ContextCompat.getDrawable(ctx, R.drawable.ic_verified);
            userViewHolder.realName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            userViewHolder.realName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // The stored date is parsed by AccountDrawer.parseDateTime and then shown in the locale's
        // short date and medium time style.
        final String date = DateFormat
                .getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
                .format(AccountDrawer.parseDateTime(action.getDate()));

        userViewHolder.dateText.setText(date);

        // state: 1 = success, 0 = pending, -1 = error; action 0 = unfollow
        switch (action.getState()) {
            // On success, the row shows a check icon and teal text, with the message chosen by the
            // action kind.
            case 1: {
                userViewHolder.stateIcon.setImageResource(R.drawable.ic_check);

                if (action.getAction() == 0) {
                    userViewHolder.messageText.setText(ctx.getString(R.string.success_unfollows));
                } else {
                    userViewHolder.messageText.setText(ctx.getString(R.string.success_follows));
                }

                userViewHolder.messageText.setTextColor(ContextCompat.getColor(ctx, R.color.teal));
                break;
            }
            case 0: {
                userViewHolder.stateIcon.setImageResource(R.drawable.ic_waiting);

                if (action.getAction() == 0) {
                    userViewHolder.messageText.setText(ctx.getString(R.string.pending_unfollows));
                } else {
                    userViewHolder.messageText.setText(ctx.getString(R.string.pending_follows));
                }

                // The layout's own colour, which the date keeps, in place of a recycled row's.
                userViewHolder.messageText.setTextColor(userViewHolder.dateText.getTextColors());
                break;
            }
            // On error, the message is the action's localized name, a spaced dash, and the
            // action's stored message, shown in dark red. A state outside these three cases leaves
            // the icon, message and colour as the recycled row had them.
            case -1: {
                userViewHolder.stateIcon.setImageResource(R.drawable.ic_error);
                String message = "";

                if (action.getAction() == 0) {
                    message += ctx.getString(R.string.unfollow);
                } else {
                    message += ctx.getString(R.string.follow);
                }

                userViewHolder.messageText.setText(message + " - " + action.getMessage());
                userViewHolder.messageText.setTextColor(ContextCompat.getColor(ctx, R.color.dark_red));
                break;
            }
        }

        // For unlocked users the drawable stays null, which clears any lock badge left on a reused
        // row.
        Drawable drawable = null;

        if (targetUser.getLocked()) {
            drawable = ContextCompat.getDrawable(ctx, R.drawable.ic_lock_outline);
        }

        userViewHolder.screenName.setCompoundDrawablePadding((int) AppUtils.dpToPx(5, ctx));
        userViewHolder.screenName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        // The address is the fixed site prefix plus the displayed screen name without its first
        // character. For "@a" the path becomes "a".
        userViewHolder.profilePicture.setOnClickListener((view) -> {
            String instagramUrl = "https://www.instagram.com/";
            String profileUrl = instagramUrl + userViewHolder.screenName.getText().toString().substring(1, userViewHolder.screenName.getText().length());

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(profileUrl));
            ctx.startActivity(i);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View userView = inflater.inflate(R.layout.drawer_action_logs_display, parent, false);

        return new PendingActionViewHolder(userView);
    }

    /**
     * Returns the index as the id, so ids follow positions and shift when entries are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
