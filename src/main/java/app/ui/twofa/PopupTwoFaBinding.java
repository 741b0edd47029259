/*
 * Binds the views of the two-factor code popup so callers can read the code field and set the
 * message without looking up views themselves. inflate builds the layout and passes its root to
 * bind. bind looks up each required view by id and throws if any is missing. The root must be a
 * ConstraintLayout, because bind casts it to one.
 */
package app.ui.twofa;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import today.unfollow.unfollowtools.R;

public final class PopupTwoFaBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText codeInput;

  @NonNull
  public final AppCompatTextView messageText;

  private PopupTwoFaBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText codeInput, @NonNull AppCompatTextView messageText,
      @NonNull TextInputLayout textField) {
    this.rootView = rootView;
    this.codeInput = codeInput;
    this.messageText = messageText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupTwoFaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupTwoFaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching and added to the parent afterwards only when asked;
    // attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.popup_2_fa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupTwoFaBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block exits at the first missing view, leaving id set to that view's resource
    // id for the error message below.
    missingId: {
      id = R.id.code;
      TextInputEditText codeInput = rootView.findViewById(R.id.code);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.message;
      AppCompatTextView messageText = rootView.findViewById(R.id.message);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.textField;
      TextInputLayout textField = rootView.findViewById(R.id.textField);
      if (textField == null) {
        break missingId;
      }

      return new PopupTwoFaBinding((ConstraintLayout) rootView, codeInput, messageText, textField);
    }
    // getResourceName returns the full package:type/name form, so the exception names exactly
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
