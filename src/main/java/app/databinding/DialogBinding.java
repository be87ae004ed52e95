// Written by hand in the form the view binder generates. Layout: res/layout/dialog.xml
package app.databinding;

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
 * Gives typed access to the three views of the dialog layout. Instances are built only through
 * bind.
 */
public final class DialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView actionIcon;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView titleText;

  private DialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView actionIcon,
      @NonNull TextView messageText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.actionIcon = actionIcon;
    this.messageText = messageText;
    this.titleText = titleText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached. When attachToParent is true, the root is added to
    // the non-null parent afterwards.
    View root = inflater.inflate(R.layout.dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block ends either by returning the binding or by breaking out with id set to the
    // first view that was not found.
    missingId: {
      id = R.id.actionIcon;
      ImageView actionIcon = (ImageView) rootView.findViewById(id);
      if (actionIcon == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = (TextView) rootView.findViewById(id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout with another root type fails here with
      // ClassCastException.
      return new DialogBinding((LinearLayout) rootView,
          actionIcon,
          messageText,
          titleText);
    }
    // The message is a NullPointerException carrying the resource name, for example the entry
    // titleText, so the missing view can be found in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
