// Written by hand in the form the view binder generates. Layout: res/layout/dialog_add_field.xml
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.textfield.TextInputEditText;
import com.midatec.passwords.R;

/**
 * Binds the add-field dialog layout: a name input and two checkboxes, found together in bind.
 */
public final class DialogAddFieldBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox multilineCheck;

  /**
   * A TextInputEditText from the Material library, so a plain EditText under this ID would fail
   * bind's cast.
   */
  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final CheckBox passwordCheck;

  private DialogAddFieldBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox multilineCheck,
      @NonNull TextInputEditText nameInput,
      @NonNull CheckBox passwordCheck) {
    this.rootView = rootView;
    this.multilineCheck = multilineCheck;
    this.nameInput = nameInput;
    this.passwordCheck = passwordCheck;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddFieldBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and no parent layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null here. Only addView below needs it, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_add_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddFieldBinding bind(@NonNull View rootView) {
    int id;
    // IDs are checked in the order multilineCheck, nameInput, passwordCheck. id keeps the current
    // one so the break can report it.
    missingId: {
      id = R.id.multilineCheck;
      CheckBox multilineCheck = (CheckBox) rootView.findViewById(id);
      if (multilineCheck == null) {
        break missingId;
      }

      id = R.id.nameInput;
      TextInputEditText nameInput = (TextInputEditText) rootView.findViewById(id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.passwordCheck;
      CheckBox passwordCheck = (CheckBox) rootView.findViewById(id);
      if (passwordCheck == null) {
        break missingId;
      }

      // All three views were found. The root cast means the dialog layout's top element has to be
      // a LinearLayout.
      return new DialogAddFieldBinding((LinearLayout) rootView,
          multilineCheck,
          nameInput,
          passwordCheck);
    }
    // Example: without passwordCheck, id equals R.id.passwordCheck here, and the exception message
    // ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
