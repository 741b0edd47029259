/*
 * Static helpers for UI tweaks, media downloads and arithmetic on id sets. showDownloadDialog
 * downloads a single item at once. For any other non-null list it shows a dialog built with
 * DownloadAdapter and passes each selected item to downloadMedia, which builds a DownloadManager
 * request for the Pictures or Movies folder. The id helpers turn long arrays into Guava sets and
 * back, and to or from JSON with Gson.
 */
package app.common.util;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapters.DownloadAdapter;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.collect.Sets;
import com.google.common.primitives.Longs;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import today.unfollow.services.LogResult;
import today.unfollow.unfollowtools.R;
import today.unfollow.unfollowtools.model.MediaDetails;

public class AppUtils {
    /**
     * Uses reflection to replace NumberPicker's private mSelectionDivider drawable with the theme
     * accent color. The casts require the picker's first child to be a LinearLayout whose first
     * child holds only NumberPickers.
     */
    public static void setPickerDividerColor(Activity context, DatePicker picker) {
        //  set divider colour of every number picker inside the spinner layout
        final LinearLayout pickersLayout = (LinearLayout) ((LinearLayout) picker.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < pickersLayout.getChildCount(); i++) {
            NumberPicker np = (NumberPicker) pickersLayout.getChildAt(i);
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        ColorDrawable colorDrawable = new ColorDrawable(getAccentColor(context));
                        pf.set(np, colorDrawable);
                    } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException ex) {
                        // keep the default divider
                    }
                    // Once the divider field is found, scanning stops for this picker and moves to
                    // the next.
                    break;
                }
            }
        }
    }

    public static String firstWord(String text) {
        // Splits on single spaces, so "Ann Lee" gives "Ann", while text with a leading space gives
        // an empty string.
        return text.split(" ")[0];
    }

    private static void downloadMedia(Context context, MediaDetails mediaDetails) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(mediaDetails.getUrl());
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setTitle(context.getString(R.string.app_name));
        // For example, username "ann", takenAt 1600 and index 2 give "ann-1600_2".
        String fileName = mediaDetails.getUsername() + "-" + mediaDetails.getTakenAt() + "_" + mediaDetails.getIndex();
        request.setDescription(context.getString(R.string.download_media, fileName));
        // The extension depends only on isImage(): ".png" for images and ".mp4" for everything
        // else.
        if (mediaDetails.isImage())
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "/UnfollowToday_IG/" + fileName + ".png");
        else
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, "/UnfollowToday_IG/" + fileName + ".mp4");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // From API 23 the write permission is checked at runtime, and without it only a toast is
        // shown and nothing is queued. Earlier versions queue directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                downloadManager.enqueue(request);
            } else {
                Toast.makeText(context, R.string.permission_write, Toast.LENGTH_SHORT).show();
            }
        } else {
            downloadManager.enqueue(request);
        }
    }

    public static int getAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();
        // colorAccent is resolved through the context's theme. If it cannot be read, getColor
        // returns the default 0.
        TypedArray typedArray = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    /**
     * Returns null instead of throwing when Gson fails.
     */
    public static String logResultToJson(LogResult result) {
        Gson gson = new Gson();
        try {
            return gson.toJson(result);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Duplicates collapse, and the output follows hash-set iteration order, not input order. For
     * example, {1,2,2} with {2,3} gives 1, 2 and 3.
     */
    public static long[] unionOfIds(long[] firstIds, long[] secondIds) {
        Set set1, set2, setUnion;
        set1 = new HashSet<Long>(Longs.asList(firstIds));
        set2 = new HashSet<Long>(Longs.asList(secondIds));
        setUnion = Sets.union(set1, set2);
        return Longs.toArray(setUnion);
    }

    /**
     * Keeps only ids found in both arrays, so {1,2} with {2,3} gives {2}.
     */
    public static long[] intersectOfIds(long[] firstIds, long[] secondIds) {
        Set set1, set2, setInters;
        set1 = new HashSet<Long>(Longs.asList(firstIds));
        set2 = new HashSet<Long>(Longs.asList(secondIds));
        setInters = Sets.intersection(set1, set2);
        return Longs.toArray(setInters);
    }

    /**
     * Ids in the first array but not the second. The order matters: {1,2} minus {2,3} gives {1},
     * while the reverse gives {3}.
     */
    public static long[] differenceOfIds(long[] firstIds, long[] secondIds) {
        Set set1, set2, setDiffer;
        set1 = new HashSet<Long>(Longs.asList(firstIds));
        set2 = new HashSet<Long>(Longs.asList(secondIds));
        setDiffer = Sets.difference(set1, set2);
        return Longs.toArray(setDiffer);
    }

    public static void showDownloadDialog(Activity activity, ArrayList<MediaDetails> mediaList) {
        if (mediaList == null) {
            return;
        }
        // A single item skips the dialog. An empty list is not caught here and opens a dialog with
        // nothing to pick.
        if (mediaList.size() == 1) {
            // Single Item
            AppUtils.downloadMedia(activity,
                    mediaList.get(0));
            return;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        // The throwaway LinearLayout parent lets the layout params resolve without attaching the
        // view to it.
        View view = activity.getLayoutInflater().inflate(R.layout.alert_dialog_download, new LinearLayout(activity), false);
        RecyclerView listView = view.findViewById(R.id.lv_files);
        DownloadAdapter downloadAdapter = new DownloadAdapter(mediaList);
        listView.setAdapter(downloadAdapter);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        listView.setLayoutManager(mLayoutManager);
        builder.setView(view);

        builder.setTitle(activity.getString(R.string.pick_up_media))
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    for (MediaDetails item : mediaList) {
                        // Only items whose isSelected() is true are downloaded.
                        if (!item.isSelected())
                            continue;
                        AppUtils.downloadMedia(activity,
                                item);
                    }
                    // The dialog is dismissed only after every selected item has been handed to
                    // downloadMedia.
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setIcon(R.drawable.logo)
                .show();
    }

    /**
     * Gson writes the array as a JSON list, so {1,2} becomes "[1,2]".
     */
    public static String idsToJson(long[] ids) {
        Gson gson = new Gson();
        return gson.toJson(ids);
    }

    public static long[] idsFromJson(String json) {
        Gson gson = new Gson();
        // Counterpart of idsToJson: "[1,2]" parses back to {1,2}.
        return gson.fromJson(json, long[].class);
    }
}
