// Written by hand in the form the view binder generates. Layout: res/layout/activity_intruder_view.xml
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.midatec.passwords.R;

/**
 * Binds the intruder view layout: ad container, attempts row and text, image, list and toolbar,
 * six lookups done once in bind.
 */
public final class ActivityIntruderViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adViewContainer;

  @NonNull
  public final LinearLayout attemptsLayout;

  @NonNull
  public final TextView attemptsText;

  /**
   * Typed as ImageView, so any ImageView subclass in the layout passes the cast.
   */
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Must be the androidx appcompat Toolbar class, not the framework one, or bind's cast fails.
   */
  @NonNull
  public final Toolbar toolbar;

  private ActivityIntruderViewBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout adViewContainer,
      @NonNull LinearLayout attemptsLayout,
      @NonNull TextView attemptsText,
      @NonNull ImageView imageView,
      @NonNull RecyclerView recyclerView,
      @NonNull Toolbar toolbar) {
    // These are plain stores. The constructor is private, so instances come only from bind, which
    // has already rejected nulls.
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.attemptsLayout = attemptsLayout;
    this.attemptsText = attemptsText;
    this.imageView = imageView;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIntruderViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a root with no parent, which the caller has to attach itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIntruderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only shapes the layout params. A true flag here would make
    // inflate return parent instead of the layout root.
    View root = inflater.inflate(R.layout.activity_intruder_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIntruderViewBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its ID before looking up, so the error path below knows which view was
    // absent without tracking any other state.
    missingId: {
      id = R.id.adViewContainer;
      FrameLayout adViewContainer = (FrameLayout) rootView.findViewById(id);
      if (adViewContainer == null) {
        break missingId;
      }

      id = R.id.attemptsLayout;
      LinearLayout attemptsLayout = (LinearLayout) rootView.findViewById(id);
      if (attemptsLayout == null) {
        break missingId;
      }

      id = R.id.attemptsText;
      TextView attemptsText = (TextView) rootView.findViewById(id);
      if (attemptsText == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = (ImageView) rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // All six views were found. The root is cast last, so a non-LinearLayout root fails only
      // after every lookup passed.
      return new ActivityIntruderViewBinding((LinearLayout) rootView,
          adViewContainer,
          attemptsLayout,
          attemptsText,
          imageView,
          recyclerView,
          toolbar);
    }
    // Example: if imageView is absent, the lookups for adViewContainer, attemptsLayout and
    // attemptsText succeed, id is R.id.imageView, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
