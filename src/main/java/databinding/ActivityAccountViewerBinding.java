// Written by hand in the form the view binder generates. Layout: res/layout/activity_account_viewer.xml
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import com.midatec.passwords.R;

/**
 * Gives typed access to the account viewer layout's ad container, date text, fields container and
 * toolbar, all resolved in a single bind call.
 */
public final class ActivityAccountViewerBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adViewContainer;

  @NonNull
  public final TextView dateText;

  /**
   * This is a LinearLayout cast. If the layout uses another ViewGroup here, bind throws
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final LinearLayout fieldsContainer;

  @NonNull
  public final Toolbar toolbar;

  private ActivityAccountViewerBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout adViewContainer,
      @NonNull TextView dateText,
      @NonNull LinearLayout fieldsContainer,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.dateText = dateText;
    this.fieldsContainer = fieldsContainer;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form, with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached even when attachToParent is true, so the returned view is the layout root
    // and not parent, which bind needs.
    View root = inflater.inflate(R.layout.activity_account_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountViewerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run adViewContainer, dateText, fieldsContainer, toolbar. findViewById searches the
    // root and its descendants, and the first null ends the block.
    missingId: {
      id = R.id.adViewContainer;
      FrameLayout adViewContainer = (FrameLayout) rootView.findViewById(id);
      if (adViewContainer == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = (TextView) rootView.findViewById(id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.fieldsContainer;
      LinearLayout fieldsContainer = (LinearLayout) rootView.findViewById(id);
      if (fieldsContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // All four views were found, so the constructor just stores them with no further checks.
      return new ActivityAccountViewerBinding((LinearLayout) rootView,
          adViewContainer,
          dateText,
          fieldsContainer,
          toolbar);
    }
    // Example: a layout without dateText breaks out with id equal to R.id.dateText, giving a
    // message ending in its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
