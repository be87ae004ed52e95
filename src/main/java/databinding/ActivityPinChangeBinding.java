// Written by hand in the form the view binder generates. Layout: res/layout/activity_pin_change.xml
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockView;
import com.midatec.passwords.R;

/**
 * Binds the PIN change layout, including the pinlockview library's PinLockView and IndicatorDots
 * widgets, so their types are checked once in bind.
 */
public final class ActivityPinChangeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnReset;

  /**
   * Cast to the library's IndicatorDots, so another view class under this ID throws
   * ClassCastException in bind.
   */
  @NonNull
  public final IndicatorDots indicatorDots;

  @NonNull
  public final PinLockView pinLockView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtDisplay;

  private ActivityPinChangeBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnReset,
      @NonNull IndicatorDots indicatorDots,
      @NonNull PinLockView pinLockView,
      @NonNull Toolbar toolbar,
      @NonNull TextView txtDisplay) {
    this.rootView = rootView;
    this.btnReset = btnReset;
    this.indicatorDots = indicatorDots;
    this.pinLockView = pinLockView;
    this.toolbar = toolbar;
    this.txtDisplay = txtDisplay;
  }

  /**
   * Every field is a descendant of this view, found beneath it by bind.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPinChangeBinding inflate(@NonNull LayoutInflater inflater) {
    // No container is given, so the root keeps no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPinChangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. The manual addView below is the only attaching step, and it
    // runs only when asked.
    View root = inflater.inflate(R.layout.activity_pin_change, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPinChangeBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run btnReset, indicatorDots, pinLockView, toolbar, txtDisplay. Only the first
    // absent view is reported, even if several are absent.
    missingId: {
      id = R.id.btnReset;
      Button btnReset = (Button) rootView.findViewById(id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.indicatorDots;
      IndicatorDots indicatorDots = (IndicatorDots) rootView.findViewById(id);
      if (indicatorDots == null) {
        break missingId;
      }

      id = R.id.pinLockView;
      PinLockView pinLockView = (PinLockView) rootView.findViewById(id);
      if (pinLockView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtDisplay;
      TextView txtDisplay = (TextView) rootView.findViewById(id);
      if (txtDisplay == null) {
        break missingId;
      }

      // Reached with all five views non-null, which is what the @NonNull fields promise.
      return new ActivityPinChangeBinding((LinearLayout) rootView,
          btnReset,
          indicatorDots,
          pinLockView,
          toolbar,
          txtDisplay);
    }
    // Example: a layout lacking txtDisplay passes four lookups, then breaks with id set to
    // R.id.txtDisplay, and the NullPointerException message carries that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
