// Written by hand in the form the view binder generates. Layout: res/layout/item_account.xml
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
 * Binds one account row: category, date and title texts, an icon, a selection icon, and the row
 * itself.
 */
public final class ItemAccountBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView categoryText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final ImageView iconView;

  /**
   * Not a child: this is the root view again, so rowLayout and getRoot return the same object.
   */
  @NonNull
  public final LinearLayout rowLayout;

  @NonNull
  public final ImageView selectedIcon;

  @NonNull
  public final TextView titleText;

  private ItemAccountBinding(@NonNull LinearLayout rootView,
      @NonNull TextView categoryText,
      @NonNull TextView dateText,
      @NonNull ImageView iconView,
      @NonNull LinearLayout rowLayout,
      @NonNull ImageView selectedIcon,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.categoryText = categoryText;
    this.dateText = dateText;
    this.iconView = iconView;
    this.rowLayout = rowLayout;
    this.selectedIcon = selectedIcon;
    this.titleText = titleText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached row with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; parent, when given, only supplies layout params to the root.
    View root = inflater.inflate(R.layout.item_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAccountBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run categoryText, dateText, iconView, selectedIcon, titleText, and any null stops
    // the rest.
    missingId: {
      id = R.id.categoryText;
      TextView categoryText = (TextView) rootView.findViewById(id);
      if (categoryText == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = (TextView) rootView.findViewById(id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.iconView;
      ImageView iconView = (ImageView) rootView.findViewById(id);
      if (iconView == null) {
        break missingId;
      }

      // rowLayout needs no lookup and cannot be absent, so id is left unchanged. The cast fails
      // with ClassCastException if the root is not a LinearLayout.
      LinearLayout rowLayout = (LinearLayout) rootView;

      id = R.id.selectedIcon;
      ImageView selectedIcon = (ImageView) rootView.findViewById(id);
      if (selectedIcon == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = (TextView) rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // rootView is in effect passed twice, once as the root and once as rowLayout, and both are
      // the same LinearLayout.
      return new ItemAccountBinding((LinearLayout) rootView,
          categoryText,
          dateText,
          iconView,
          rowLayout,
          selectedIcon,
          titleText);
    }
    // Example: an item layout with no selectedIcon reaches here with id equal to
    // R.id.selectedIcon, and the message names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
