// Written by hand in the form the view binder generates. Layout: res/layout/item_field.xml
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.midatec.passwords.R;

/**
 * Binds one field row: a label, a Material text input with its layout, and show and remove buttons
 * as images.
 */
public final class ItemFieldBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the Material TextInputLayout, so a different wrapper class under this ID fails bind's
   * cast.
   */
  @NonNull
  public final TextInputLayout fieldLayout;

  @NonNull
  public final TextView label;

  @NonNull
  public final ImageView removeButton;

  @NonNull
  public final ImageView showButton;

  /**
   * Uses the same ID name as the account editor's titleText, but it is found only under this row's
   * root, so it is this row's own view.
   */
  @NonNull
  public final TextInputEditText titleText;

  private ItemFieldBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout fieldLayout,
      @NonNull TextView label,
      @NonNull ImageView removeButton,
      @NonNull ImageView showButton,
      @NonNull TextInputEditText titleText) {
    this.rootView = rootView;
    this.fieldLayout = fieldLayout;
    this.label = label;
    this.removeButton = removeButton;
    this.showButton = showButton;
    this.titleText = titleText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFieldBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a row with no parent: not attached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed for layout params only. Attaching happens below when requested, so the
    // inflated row itself is bound either way.
    View root = inflater.inflate(R.layout.item_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFieldBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go fieldLayout, label, removeButton, showButton, titleText, and id tracks the one in
    // progress for the error message.
    missingId: {
      id = R.id.fieldLayout;
      TextInputLayout fieldLayout = (TextInputLayout) rootView.findViewById(id);
      if (fieldLayout == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = (TextView) rootView.findViewById(id);
      if (label == null) {
        break missingId;
      }

      id = R.id.removeButton;
      ImageView removeButton = (ImageView) rootView.findViewById(id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.showButton;
      ImageView showButton = (ImageView) rootView.findViewById(id);
      if (showButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextInputEditText titleText = (TextInputEditText) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // All five views were found. The constructor only stores references and does no further
      // checks.
      return new ItemFieldBinding((LinearLayout) rootView,
          fieldLayout,
          label,
          removeButton,
          showButton,
          titleText);
    }
    // Example: if showButton is absent, fieldLayout, label and removeButton pass, id is
    // R.id.showButton, and the thrown message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
