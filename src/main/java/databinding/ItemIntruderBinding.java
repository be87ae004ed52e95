// Written by hand in the form the view binder generates. Layout: res/layout/item_intruder.xml
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.midatec.passwords.R;

/**
 * Binds one intruder list row: an image, time and size texts, and a delete button shown as an
 * image.
 */
public final class ItemIntruderBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * An ImageView, not a Button, so the layout must declare an ImageView or a subclass under this
   * ID.
   */
  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView sizeText;

  @NonNull
  public final TextView timeText;

  private ItemIntruderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView deleteButton,
      @NonNull ImageView imageView,
      @NonNull TextView sizeText,
      @NonNull TextView timeText) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.imageView = imageView;
    this.sizeText = sizeText;
    this.timeText = timeText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIntruderBinding inflate(@NonNull LayoutInflater inflater) {
    // Makes a detached row with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIntruderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflate never attaches here. With attachToParent true and parent null, addView below throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_intruder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIntruderBinding bind(@NonNull View rootView) {
    int id;
    // The order is deleteButton, imageView, sizeText, timeText, and the first null breaks out with
    // id naming that view.
    missingId: {
      id = R.id.deleteButton;
      ImageView deleteButton = (ImageView) rootView.findViewById(id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = (ImageView) rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.sizeText;
      TextView sizeText = (TextView) rootView.findViewById(id);
      if (sizeText == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = (TextView) rootView.findViewById(id);
      if (timeText == null) {
        break missingId;
      }

      // The root cast runs only after all four lookups pass, so a wrong root type surfaces as
      // ClassCastException, not as the missing-view error.
      return new ItemIntruderBinding((LinearLayout) rootView,
          deleteButton,
          imageView,
          sizeText,
          timeText);
    }
    // Example: with timeText absent, three lookups pass, id is R.id.timeText, and getResourceName
    // gives its readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
