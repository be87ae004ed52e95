// Written by hand in the form the view binder generates. Layout: res/layout/activity_account_editor.xml
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.midatec.passwords.R;

/**
 * Holds the four views of the account editor layout, found once by bind, so callers reach them as
 * fields instead of repeated lookups.
 */
public final class ActivityAccountEditorBinding {
  /**
   * The inflated or bound root. bind casts it to LinearLayout, so a root of another type fails
   * with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button addButton;

  @NonNull
  public final LinearLayout contentParent;

  @NonNull
  public final TextInputEditText titleText;

  @NonNull
  public final Toolbar toolbar;

  private ActivityAccountEditorBinding(@NonNull LinearLayout rootView,
      @NonNull Button addButton,
      @NonNull LinearLayout contentParent,
      @NonNull TextInputEditText titleText,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.contentParent = contentParent;
    this.titleText = titleText;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding afterwards lets parent supply layout params while
    // bind still receives the layout's own root. With attachToParent true, parent must not be
    // null.
    View root = inflater.inflate(R.layout.activity_account_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountEditorBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its ID in id, so a break leaves id naming the first absent view.
    // Lookups run addButton, contentParent, titleText, toolbar.
    missingId: {
      id = R.id.addButton;
      Button addButton = (Button) rootView.findViewById(id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.contentParent;
      LinearLayout contentParent = (LinearLayout) rootView.findViewById(id);
      if (contentParent == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextInputEditText titleText = (TextInputEditText) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityAccountEditorBinding((LinearLayout) rootView,
          addButton,
          contentParent,
          titleText,
          toolbar);
    }
    // Example: with titleText absent, id is R.id.titleText here, and the message ends with its
    // name in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
