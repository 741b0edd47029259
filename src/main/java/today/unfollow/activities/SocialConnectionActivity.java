/*
 * Collects a username and password, starts LoginService with them and then reacts to the service's
 * local broadcasts on the "login_service" action. The receiver routes on login_service_do: 4 moves
 * the progress bar, and 1 opens the main screen in a new task. Any other state asks for a
 * two-factor code, shows a failure message or asks for a checkpoint code. Every code goes back to
 * the same service together with the username field, so the username must be set by the button or
 * by the two_fa_prompt extra before a code dialog appears.
 */
package today.unfollow.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import account.drawer.AccountSession;
import app.ui.twofa.PopupTwoFaBinding;
import dev.niekirk.com.instagram4android.Instagram4Android;
import today.unfollow.services.LoginService;
import today.unfollow.unfollowtools.R;

/**
 * The login screen: the form starts LoginService, whose "login_service" broadcasts drive the
 * progress bar, the code dialog, the failure message and, on success, the main screen.
 */
public class SocialConnectionActivity extends AppCompatActivity {
    /** The client of the account in use; LoginService, AccountSession and the tasks set it. */
    public static Instagram4Android instagramClient;
    /**
     * Set by the login button or the two_fa_prompt extra, and askCode sends it along with every
     * code.
     */
    private String username;
    private Button loginButton;
    private ProgressBar progressBar;
    private TextView statusText;
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as 0, so a broadcast without login_service_do falls through to
            // the two-factor, message and checkpoint checks in that order.
            int state = intent.getIntExtra("login_service_do", 0);
            if (state == 4) {
                progressBar.setProgress(intent.getIntExtra("login_progress_value", 0));
            } else if (state == 1) {
                Intent main = new Intent(context, MainBaseActivity.class);
                // Clearing the task removes this login screen and everything under it, so Back
                // from the main screen does not return here.
                main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(main);
                finish();
            } else if (intent.getIntExtra("login_service_two_factors", 0) == 1) {
                askCode("two_factors", intent.getStringExtra("login_service_two_factors_indication"));
            } else if (intent.getStringExtra("login_service_do_message") != null) {
                // Re-enabling the button is the only way back to the form after a failure, because
                // the click disabled it.
                statusText.setText(intent.getStringExtra("login_service_do_message"));
                loginButton.setEnabled(true);
            } else {
                // A checkpoint: the security code goes back as "code".
                askCode("code", null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_connection);
        EditText usernameField = findViewById(R.id.username);
        EditText passwordField = findViewById(R.id.password);
        loginButton = findViewById(R.id.login_button);
        progressBar = findViewById(R.id.login_progress);
        statusText = findViewById(R.id.login_status);
        // Prefills the last account used, read from the same preferences file that the Application
        // and the refresh worker use.
        usernameField.setText(getSharedPreferences(AccountSession.prefsName, MODE_PRIVATE).getString("last_used_account", ""));
        // Registered before any click so that no broadcast from the service is missed, and
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter("login_service"));

        loginButton.setOnClickListener(v -> {
            username = usernameField.getText().toString().trim();
            // Stays disabled until a failure message arrives or a code dialog is cancelled, so a
            // second login cannot start while one runs.
            loginButton.setEnabled(false);
            progressBar.setProgress(0);
            statusText.setText("");
            Intent login = new Intent(this, LoginService.class);
            login.putExtra("username", username);
            login.putExtra("password", passwordField.getText().toString());
            startService(login);
        });

        // MainBaseActivity sends a user here when the stored session asks for a two-factor code.
        if (getIntent().getBooleanExtra("two_fa_prompt", false)) {
            username = getIntent().getStringExtra("username");
            askCode("two_factors", null);
        }
    }

    /** Asks for a code and sends it to LoginService under key, with the username again. */
    private void askCode(String key, String sentTo) {
        PopupTwoFaBinding binding = PopupTwoFaBinding.inflate(getLayoutInflater());
        if (sentTo != null) {
            // Without sentTo the layout's default message stays.
            binding.messageText.setText(getString(R.string.two_fa_sent, sentTo));
        }
        new MaterialAlertDialogBuilder(this)
                .setView(binding.getRoot())
                .setPositiveButton(R.string.dp_ok, (dialog, which) -> {
                    Intent login = new Intent(this, LoginService.class);
                    login.putExtra("username", username);
                    login.putExtra(key, binding.codeInput.getText().toString());
                    startService(login);
                })
                .setNegativeButton(R.string.dp_cancel, (dialog, which) -> loginButton.setEnabled(true))
                .show();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }
}
