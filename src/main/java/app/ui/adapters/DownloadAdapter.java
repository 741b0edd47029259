/*
 * Shows a checklist of MediaDetails, each row with a label built from its fields and a Glide
 * thumbnail loaded from its URL. Tapping either the row or its checkbox flips that entry's
 * selected flag in the list and rebinds the row. The checkbox is therefore redrawn from the list
 * rather than keeping its own state. The adapter keeps the caller's list reference, so the caller
 * can read the selection back from the same entries.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import today.unfollow.unfollowtools.R;
import today.unfollow.unfollowtools.model.MediaDetails;

/**
 * Lists MediaDetails entries. Each checkbox shows its entry's isSelected flag, which is the
 * selection state.
 */
public class DownloadAdapter extends RecyclerView.Adapter {

    private ArrayList<MediaDetails> files;

    public DownloadAdapter(ArrayList<MediaDetails> files) {
        this.files = files;
    }

    class DownloadViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        CheckBox checkbox;
        ImageView thumbnail;
        TextView fileName;

        DownloadViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            checkbox = itemView.findViewById(R.id.checkbox);
            thumbnail = itemView.findViewById(R.id.image);
            fileName = itemView.findViewById(R.id.file_name);
        }
    }

    /**
     * Toggles the entry's flag and asks RecyclerView to rebind this one position. The view
     * argument is not read.
     */
    private void onContainerClick(final int position, final View view) {
        files.get(position).setSelected(!files.get(position).isSelected());
        this.notifyItemChanged(position);
    }

    /**
     * Does the same toggle as a row tap. Any checked state the checkbox set on itself is then
     * replaced on rebind by the flag.
     */
    private void onCheckboxClick(final int position, final View view) {
        files.get(position).setSelected(!files.get(position).isSelected());
        this.notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DownloadViewHolder downloadViewHolder = (DownloadViewHolder) holder;

        // Label joins username, taken-at time and index with underscores. For example, "a", "b" and 2
        // give "a_b_2".
        downloadViewHolder.fileName.setText(files.get(position).getUsername() + "_" + files.get(position).getTakenAt() + "_" + files.get(position).getIndex());

        Glide.with(
                downloadViewHolder
                        .itemView
                        .getContext()
        )
                .load(files.get(position).getUrl())
                .into(downloadViewHolder.thumbnail);

        // Listeners are reassigned on every bind with the bound position, so a recycled holder
        // does not keep an older row's position.
        downloadViewHolder.container.setOnClickListener((view) -> this.onContainerClick(position, view));
        downloadViewHolder.checkbox.setOnClickListener((view) -> this.onCheckboxClick(position, view));

        // The checkbox is set in both directions so a reused checkbox never carries another row's
        // state.
        if (files.get(position).isSelected()) {
            downloadViewHolder.checkbox.setChecked(true);
        } else {
            downloadViewHolder.checkbox.setChecked(false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View fileView = inflater.inflate(R.layout.drawer_dowload_file, parent, false);

        return new DownloadViewHolder(fileView);
    }

}
