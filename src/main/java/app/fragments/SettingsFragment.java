/*
 * Builds the settings screen. Each control is filled from the shared preferences file named by
 * AccountSession.prefsName, and its own listener writes every change back to that same file. The
 * auto-refresh switch and the refresh-interval spinner also cancel or schedule the unique periodic
 * RefreshDataWorker job in WorkManager, and a battery warning button is shown or hidden from
 * PowerManager state. Per-hour and per-day action limits are stored under keys suffixed with the
 * current user id, and their seek bars are offset by a fixed minimum. A floating button loads an
 * ads consent form and saves its result as a ConsentManager status; a consent panel appears when
 * the consent SDK reports an EEA or unknown location.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import account.drawer.AccountSession;
import app.broadcast.AppUtils;
import app.broadcast.ConsentManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import today.unfollow.activities.MainBaseActivity;
import today.unfollow.activities.UnfollowToday;
import today.unfollow.jobs.RefreshDataWorker;
import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.UserFfDao;
import today.unfollow.sqli.twitter.UserProfile;
import today.unfollow.unfollowtools.R;

public class SettingsFragment extends Fragment {

    /**
     * Set from getActivity() in onCreateView, and every listener and resetLimits reads preferences
     * through it, so none of them work before the view has been created.
     */
    public Context context;
    /**
     * Inflated settings layout; some listeners look up sibling switches and the consent panel
     * through it at callback time.
     */
    private View rootView;
    /**
     * Assigned by the ads button handler just before load(); showConsentForm reads it when the
     * asynchronous load callback arrives.
     */
    private ConsentForm consentForm;

    /**
     * Opens the system prompt that asks to exempt this package from battery optimizations. The
     * action exists only from API 23, so the click listener that calls this is attached only on M
     * and above. NEW_TASK lets the start work even if the context is not an activity.
     */
    private void requestBatteryOptimizationExemption(String packageName, View view) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + packageName));
        context.startActivity(intent);
    }

    /**
     * Sends one "Settings" screen view each time the fragment is created, and skips it when no
     * tracker is returned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnfollowToday application = new UnfollowToday();
        Tracker t = application.getDefaultTracker();
        if (t != null) {
            t.setScreenName("Settings");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Must be assigned before anything else here, because all listeners below and resetLimits
        // reach preferences through this field.
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        //Preference
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE);

        SwitchCompat setShowActions = rootView.findViewById(R.id.set_show_actions);
        // An absent flag reads as false; the listener stores each toggle at once with apply(),
        // which writes to disk asynchronously.
        setShowActions.setChecked(prefs.getBoolean(AppUtils.ONLY_WITH_ACTION_KEY, false));
        setShowActions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE).edit();
                editor.putBoolean(AppUtils.ONLY_WITH_ACTION_KEY, isChecked);
                editor.apply();
            }
        });

        SwitchCompat setShowWhitelist = rootView.findViewById(R.id.set_show_whitelist);
        setShowWhitelist.setChecked(prefs.getBoolean(AppUtils.DISPLAY_WHITELIST_KEY, false));
        setShowWhitelist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE).edit();
                editor.putBoolean(AppUtils.DISPLAY_WHITELIST_KEY, isChecked);
                editor.apply();
            }
        });

        final Spinner defaultViewSpinner = rootView.findViewById(R.id.set_default_view);
        // The stored DEFAULT_VIEW_KEY value is the position in this array, so reordering the
        // labels changes which screen an already saved value selects.
        String[] items = new String[]{context.getString(R.string.home_timeline),
                context.getString(R.string.nav_title_not_following_back),
                context.getString(R.string.nav_title_unfollowers),
                context.getString(R.string.nav_title_fans),
                context.getString(R.string.nav_title_followers),
                context.getString(R.string.nav_title_mutual_friends)};

        ArrayAdapter<String> defaultViewAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, items);
        defaultViewAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        defaultViewSpinner.setAdapter(defaultViewAdapter);

        // With nothing stored, position 1, the not-following-back label, is selected.
        defaultViewSpinner.setSelection(prefs.getInt(AppUtils.DEFAULT_VIEW_KEY, 1));

        // The listener is attached in a posted runnable after setSelection, so restoring the
        // stored position is not saved back as if the user had chosen it.
        defaultViewSpinner.post(new Runnable() {
            public void run() {
                defaultViewSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        SharedPreferences.Editor editor = context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE).edit();
                        editor.putInt(AppUtils.DEFAULT_VIEW_KEY, position);
                        editor.apply();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        String packageName = context.getPackageName();

        Button batterySaverWarning = rootView.findViewById(R.id.battery_saver_warning);

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Visibility is decided only while auto refresh is on (default true); otherwise the button
        // keeps its inflated visibility. On M and above it shows when the app is not exempt from
        // battery optimization or power-save mode is on. From Lollipop up to M only power-save
        // mode counts, because the exemption check needs API 23. Below Lollipop it is hidden.
        if (prefs.getBoolean(AppUtils.AUTO_REFRESH_KEY, true)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                    batterySaverWarning.setVisibility(View.VISIBLE);
                } else {
                    if (powerManager.isPowerSaveMode()) {
                        batterySaverWarning.setVisibility(View.VISIBLE);
                    } else {
                        batterySaverWarning.setVisibility(View.GONE);
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (powerManager.isPowerSaveMode()) {
                        batterySaverWarning.setVisibility(View.VISIBLE);
                    } else {
                        batterySaverWarning.setVisibility(View.GONE);
                    }
                } else {
                    batterySaverWarning.setVisibility(View.GONE);
                }
            }
        }

        // The exemption request needs API 23, so on older devices the button has no click action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            batterySaverWarning.setOnClickListener(view -> requestBatteryOptimizationExemption(packageName, view));
        }

        SwitchCompat jobRefreshAuto = rootView.findViewById(R.id.set_refresh_auto);
        final Spinner jobRefreshDelay = rootView.findViewById(R.id.set_refresh_delay);
        SwitchCompat jobRefreshWifi = rootView.findViewById(R.id.set_refresh_wifi);

        // Uses the same default of true as the warning check above. The Wi-Fi switch and interval
        // spinner are enabled only while auto refresh is on.
        jobRefreshAuto.setChecked(prefs.getBoolean(AppUtils.AUTO_REFRESH_KEY, true));
        if (jobRefreshAuto.isChecked()) {
            jobRefreshWifi.setEnabled(true);
            jobRefreshDelay.setEnabled(true);
        } else {
            jobRefreshWifi.setEnabled(false);
            jobRefreshDelay.setEnabled(false);
        }
        jobRefreshAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE).edit();
                editor.putBoolean(AppUtils.AUTO_REFRESH_KEY, isChecked);
                editor.apply();

                // These are the same views as the outer locals, looked up again from rootView.
                final SwitchCompat jobRefreshWifi = rootView.findViewById(R.id.set_refresh_wifi);
                final Spinner jobRefreshDelay = rootView.findViewById(R.id.set_refresh_delay);

                // Turning off disables the dependent controls, hides the warning and cancels the
                // unique work, so no further scheduled refresh runs.
                if (!isChecked) {
                    jobRefreshWifi.setEnabled(false);
                    jobRefreshDelay.setEnabled(false);
                    batterySaverWarning.setVisibility(View.GONE);


                    WorkManager.getInstance().cancelUniqueWork(AppUtils.REFRESH_DATA_WORKER_TAG);
                } else {
                    jobRefreshWifi.setEnabled(true);
                    jobRefreshDelay.setEnabled(true);

                    // Turning on schedules the job with the stored interval (default 60 minutes).
                    // REPLACE swaps out any schedule under the same unique name. For example, a
                    // stored 120 makes the worker repeat every 120 minutes.
                    WorkManager workManager = WorkManager.getInstance(context);

                    Class<RefreshDataWorker> workerClass = RefreshDataWorker.class;


                    int refreshDelay = prefs.getInt(AppUtils.DELAY_REFRESH_KEY, 60);

                    PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(workerClass, refreshDelay, TimeUnit.MINUTES).build();

                    workManager.enqueueUniquePeriodicWork(AppUtils.REFRESH_DATA_WORKER_TAG, ExistingPeriodicWorkPolicy.REPLACE, request);

                    // Re-applies the same visibility rules as the initial check, because the
                    // warning was hidden while auto refresh was off.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                            batterySaverWarning.setVisibility(View.VISIBLE);
                        } else {
                            if (powerManager.isPowerSaveMode()) {
                                batterySaverWarning.setVisibility(View.VISIBLE);
                            } else {
                                batterySaverWarning.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (powerManager.isPowerSaveMode()) {
                                batterySaverWarning.setVisibility(View.VISIBLE);
                            } else {
                                batterySaverWarning.setVisibility(View.GONE);
                            }
                        } else {
                            batterySaverWarning.setVisibility(View.GONE);
                        }
                    }

                }
            }
        });

        TextView applyToAccount = rootView.findViewById(R.id.limit_for_account);

        // The empty string is used when no id is stored. This id is appended to every limit key,
        // so each account keeps its own limits.
        String userId = prefs.getString("current_user_id", "");

        SQLiteDatabase  sqLiteDatabase = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4).openWritableDatabase();

        UserFfDao ffDAO = new UserFfDao(context, sqLiteDatabase);
        // Requires a stored profile for this id, because its screen name is read straight away for
        // the label.
        UserProfile myAccount = ffDAO.getUser(userId);

        applyToAccount.setText(context.getString(R.string.settings_apply_to, "@" + myAccount.getScreenName()));

        final SeekBar seekbarH = rootView.findViewById(R.id.set_action_per_hour);
        final SeekBar seekbarD = rootView.findViewById(R.id.set_action_per_day);

        final TextView setActionPerHour = rootView.findViewById(R.id.set_action_per_hour_value);
        final TextView setActionPerDay = rootView.findViewById(R.id.set_action_per_day_value);

        // Defaults are 10 per hour and 50 per day. The screen shows the unfollow values, and the
        // listeners write one value to both the follow and unfollow keys, so the two stay equal
        // after any change.
        int unfollowPerHour = prefs.getInt("LIMIT_UNFOLLOW_HOUR" + userId, 10);
        int followPerHour = prefs.getInt("LIMIT_FOLLOW_HOUR" + userId, 10);
        int unfollowPerDay = prefs.getInt("LIMIT_UNFOLLOW_DAY" + userId, 50);
        int followPerDay = prefs.getInt("LIMIT_FOLLOW_DAY" + userId, 50);

        // Together with the minimums of 5 and 40 added in the listeners, these maximums give
        // ranges of 5 to 50 per hour and 40 to 500 per day.
        seekbarH.setMax(45);
        seekbarD.setMax(460);

        String setTextH = String.valueOf(unfollowPerHour);
        String setTextD = String.valueOf(unfollowPerDay);

        setActionPerHour.setText(setTextH);
        setActionPerDay.setText(setTextD);

        // Seek bar progress is the limit minus its minimum (5 per hour, 40 per day)
        seekbarH.setProgress(unfollowPerHour - 5);
        // This also fires for programmatic setProgress calls, not only drags, so resetLimits
        // writes through here too. For example, progress 12 gives 17, which is shown and stored
        // under both hourly keys for this user.
        seekbarH.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = progress + 5;
                String setText = String.valueOf(value);
                setActionPerHour.setText(setText);
                SharedPreferences.Editor editor = context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE).edit();
                editor.putInt("LIMIT_UNFOLLOW_HOUR" + userId, value);
                editor.putInt("LIMIT_FOLLOW_HOUR" + userId, value);
                editor.apply();

            }
        });
        // A stored 50 gives progress 10. A stored value below 40 would give a negative progress,
        // which SeekBar clamps to 0.
        seekbarD.setProgress(unfollowPerDay - 40);
        seekbarD.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Progress 0 gives 40 and progress 460 gives 500, stored under both daily keys for
            // this user.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = progress + 40;
                String setText = String.valueOf(value);

                setActionPerDay.setText(setText);
                SharedPreferences.Editor editor = context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE).edit();
                editor.putInt("LIMIT_UNFOLLOW_DAY" + userId, value);
                editor.putInt("LIMIT_FOLLOW_DAY" + userId, value);
                editor.apply();
            }
        });

        Button doReset = rootView.findViewById(R.id.reset);
        // Restores the default limits for the same user id that the seek bars use.
        doReset.setOnClickListener(view -> resetLimits(userId, setActionPerHour, seekbarH, setActionPerDay, seekbarD, view));

        ArrayAdapter<String> refreshDelayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new String[]{context.getString(R.string.st_fq_20),
                context.getString(R.string.st_fq_40), context.getString(R.string.st_fq_60),
                context.getString(R.string.st_fq_120), context.getString(R.string.st_fq_300), context.getString(R.string.st_fq_720)});

        refreshDelayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        jobRefreshDelay.setAdapter(refreshDelayAdapter);

        // The same default of 60 minutes that the auto-refresh switch uses when it schedules work.
        int delayRefresh = prefs.getInt(AppUtils.DELAY_REFRESH_KEY, 60);

        // A stored 60 maps to index 2. A stored value missing from the table, such as 90, shows
        // the 20-minute label at index 0, although the preference keeps 90 until the user picks an
        // item.
        jobRefreshDelay.setSelection(indexForRefreshInterval(delayRefresh));

        // Posted for the same reason as the default-view listener, so restoring the selection does
        // not reschedule the job.
        jobRefreshDelay.post(new Runnable() {
            public void run() {
                jobRefreshDelay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {

                        int delay;
                        // Positions must match the order of the labels in refreshDelayAdapter and the
                        // inverse mapping in indexForRefreshInterval. Position 0 and any
                        // unexpected position both give 20 minutes.
                        switch (position) {
                            case 1:
                                delay = 40;
                                break;
                            case 2:
                                delay = 60;
                                break;
                            case 3:
                                delay = 120;
                                break;
                            case 4:
                                delay = 300;
                                break;
                            case 5:
                                delay = 720;
                                break;
                            default:
                                delay = 20;
                                break;
                        }

                        SharedPreferences.Editor editor = context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE).edit();
                        editor.putInt(AppUtils.DELAY_REFRESH_KEY, delay);
                        editor.apply();

                        // Cancels and then enqueues the job again with REPLACE, so the new
                        // interval takes effect at once. Every interval is at least 20 minutes,
                        // above WorkManager's 15-minute minimum for periodic work. The
                        // auto-refresh flag is not checked here; the spinner is disabled whenever
                        // that flag is off.
                        WorkManager workManager = WorkManager.getInstance(context);

                        workManager.cancelUniqueWork(AppUtils.REFRESH_DATA_WORKER_TAG);

                        PeriodicWorkRequest newRequest = new PeriodicWorkRequest.Builder(RefreshDataWorker.class, delay, TimeUnit.MINUTES).build();

                        workManager.enqueueUniquePeriodicWork(AppUtils.REFRESH_DATA_WORKER_TAG, ExistingPeriodicWorkPolicy.REPLACE, newRequest);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });


        // Only the flag is stored. The work requests built in this class carry no network
        // constraint.
        jobRefreshWifi.setChecked(prefs.getBoolean(AppUtils.WIFI_KEY, false));
        jobRefreshWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE).edit();
                editor.putBoolean(AppUtils.WIFI_KEY, isChecked);
                editor.apply();
            }
        });

        SwitchCompat enableNotification = rootView.findViewById(R.id.set_notification);
        // Notifications default to on and vibration to off. The vibrate switch is enabled only
        // while notifications are on, and its stored value is kept while it is disabled.
        enableNotification.setChecked(prefs.getBoolean(AppUtils.NOTIFICATION_KEY, true));

        SwitchCompat enableNotificationVibrate = rootView.findViewById(R.id.set_notification_vibrate);
        enableNotificationVibrate.setChecked(prefs.getBoolean(AppUtils.NOTIFICATION_VIBRATE_KEY, false));

        if (enableNotification.isChecked()) {
            enableNotificationVibrate.setEnabled(true);
        } else {
            enableNotificationVibrate.setEnabled(false);
        }

        enableNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE).edit();
                editor.putBoolean(AppUtils.NOTIFICATION_KEY, isChecked);
                editor.apply();
                // Looked up again from rootView; this is the same switch as the outer local.
                SwitchCompat enableNotificationVibrate = rootView.findViewById(R.id.set_notification_vibrate);

                if (!isChecked) {
                    enableNotificationVibrate.setEnabled(false);
                } else {
                    enableNotificationVibrate.setEnabled(true);
                }
            }
        });

        enableNotificationVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE).edit();
                editor.putBoolean(AppUtils.NOTIFICATION_VIBRATE_KEY, isChecked);
                editor.apply();
            }
        });

        FloatingActionButton setAds = rootView.findViewById(R.id.set_ads);

        setAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If parsing fails, the stack trace is printed and the builder receives a null
                // URL.
                URL privacyUrl = null;
                try {
                    privacyUrl = new URL("https://privacy.example/app-privacy-policy/");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                ConsentForm.Builder formBuilder = new ConsentForm.Builder(context, privacyUrl);
                formBuilder.withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        showConsentForm();
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // For an EEA or unknown location, the chosen status maps one to one onto
                        // ConsentManager's stored values. Outside it, personalized is stored
                        // whatever the user chose.
                        boolean inEeaOrUnknown = ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();

                        SharedPreferences.Editor editor = context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE).edit();

                        if (inEeaOrUnknown) {
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    editor.putInt(ConsentManager.CONSENT_STATUS_KEY, ConsentManager.STATUS_PERSONALIZED);
                                    break;
                                case NON_PERSONALIZED:
                                    editor.putInt(ConsentManager.CONSENT_STATUS_KEY, ConsentManager.STATUS_NON_PERSONALIZED);
                                    break;
                                case UNKNOWN:
                                    editor.putInt(ConsentManager.CONSENT_STATUS_KEY, ConsentManager.STATUS_UNKNOWN);
                                    break;
                            }

                            editor.apply();
                        } else {
                            editor.putInt(ConsentManager.CONSENT_STATUS_KEY, ConsentManager.STATUS_PERSONALIZED);
                            editor.apply();
                        }

                    }

                    // Errors and the open event are ignored, so a failed load shows the user
                    // nothing.
                    @Override
                    public void onConsentFormError(String errorDescription) {

                    }

                    @Override
                    public void onConsentFormOpened() {

                    }
                });
                // Offers personalized and non-personalized ads only; the form has no ad-free
                // option.
                formBuilder.withPersonalizedAdsOption();
                formBuilder.withNonPersonalizedAdsOption();
                // The field is assigned before load(), so the loaded callback finds a built form.
                consentForm = formBuilder.build();

                consentForm.load();
            }
        });

        // Ad-free users skip the consent lookup entirely, and the consent panel keeps its inflated
        // visibility.
        if (!MainBaseActivity.adsFree) {
            String publisherId = "pub-0000000000000000";
            ConsentInformation.getInstance(context).requestConsentInfoUpdate(new String[]{publisherId}, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                    // The panel is revealed only for an EEA or unknown location, and the null
                    // check allows a layout without the panel. A failed update is ignored and
                    // changes nothing.
                    boolean inEeaOrUnknown = ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();

                    if (inEeaOrUnknown) {
                        LinearLayout consentContainer = rootView.findViewById(R.id.main_container_consent);
                        if (consentContainer != null) {
                            consentContainer.setVisibility(View.VISIBLE);
                        }
                    }

                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {

                }
            });
        }

        return rootView;

    }

    /**
     * Inverse of the position-to-minutes switch in the spinner listener. For example, 120 gives 3,
     * and 720 or -1 both give 5. Any other value, including 20, falls to 0, the first label.
     */
    private int indexForRefreshInterval(int interval) {
        switch (interval) {

            case 40:
                return 1;
            case 60:
                return 2;
            case 120:
                return 3;
            case 300:
                return 4;
            case -1:
            case 720:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Writes 10 per hour and 50 per day to both the follow and unfollow keys. Progress 10 plus the
     * minimum of 40 gives 50, and progress 5 plus 5 gives 10. setProgress also triggers the seek
     * bar listeners when the progress actually changes. The explicit puts and setText calls keep
     * the result right even when the bars already sit at those values and no change callback
     * fires.
     */
    private void resetLimits(String userId, TextView setActionPerHour, SeekBar seekbarH, TextView setActionPerDay, SeekBar seekbarD, View view) {
        SharedPreferences.Editor editor = context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE).edit();
        editor.putInt("LIMIT_UNFOLLOW_DAY" + userId, 50);
        editor.putInt("LIMIT_FOLLOW_DAY" + userId, 50);
        editor.putInt("LIMIT_UNFOLLOW_HOUR" + userId, 10);
        editor.putInt("LIMIT_FOLLOW_HOUR" + userId, 10);
        seekbarD.setProgress(10);
        seekbarH.setProgress(5);
        setActionPerDay.setText(String.valueOf(50));
        setActionPerHour.setText(String.valueOf(10));
        editor.apply();
    }

    /**
     * Requires consentForm to be built; it is called only from the form's loaded callback.
     */
    private void showConsentForm() {
        consentForm.show();
    }

}
