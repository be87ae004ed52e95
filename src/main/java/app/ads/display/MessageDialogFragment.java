/*
 * A dialog that cannot be cancelled and shows a title and a message from an inflated binding. It
 * has an action icon that becomes visible only when a confirm listener was supplied. Tapping the
 * icon hides it and passes the fragment to the listener, which can then close the dialog with
 * dismissDelayed or dismissIfAttached. Both close paths first check that the fragment is attached
 * to an activity that is not destroyed, and do nothing otherwise.
 */
package app.ads.display;

import app.logging.AppLogger;

import app.databinding.DialogBinding;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MessageDialogFragment extends AppCompatDialogFragment {
    /**
     * Null until onCreateDialog inflates it, which is why every access checks it for null first.
     */
    private DialogBinding binding;
    /**
     * Optional callback that receives the fragment. When it is null the action icon stays
     * invisible.
     */
    private Function1 confirmListener;
    private String displayMsg;
    private String titleStr;

    /**
     * The title and message must not be null; the listener may be.
     */
    public MessageDialogFragment(String titleText, String displayMsg, Function1 confirmListener) {
        Intrinsics.checkNotNullParameter(titleText, "titleText");
        Intrinsics.checkNotNullParameter(displayMsg, "displayMsg");
        this.titleStr = titleText;
        this.displayMsg = displayMsg;
        this.confirmListener = confirmListener;
    }

    public MessageDialogFragment(String titleText, String displayMsg) {
        this(titleText, displayMsg, null);
    }

    /**
     * Runs on the main looper once the delay has passed. It dismisses the dialog only if the
     * fragment is still attached, but it always invokes the callback, even when the dismissal was
     * skipped.
     */
    private static final void dismissAndNotify(MessageDialogFragment fragment, Function0 dialogClosedCallback) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(dialogClosedCallback, "$dialogClosedCallback");
        fragment.dismissIfAttached();
        dialogClosedCallback.invoke();
    }

    /**
     * Hides the icon first, and nothing here shows it again, then passes the fragment to the
     * listener if one is set.
     */
    private static final void onActionIconClicked(MessageDialogFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        DialogBinding dialogBinding = fragment.binding;
        ImageView imageView = dialogBinding != null ? dialogBinding.actionIcon : null;
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        Function1 listener = fragment.confirmListener;
        if (listener != null) {
            listener.invoke(fragment);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AppLogger.INSTANCE.log("onCreateDialog");
        this.binding = DialogBinding.inflate(getLayoutInflater());
        // This does nothing when no dialog exists yet, as on first creation; the custom layout
        // carries the title instead.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Back presses and touches outside cannot close the dialog, so it closes only through the
        // dismiss methods.
        setCancelable(false);
        DialogBinding dialogBinding = this.binding;
        TextView textView = dialogBinding != null ? dialogBinding.titleText : null;
        if (textView != null) {
            textView.setText(this.titleStr);
        }
        DialogBinding dialogBinding2 = this.binding;
        TextView textView2 = dialogBinding2 != null ? dialogBinding2.messageText : null;
        if (textView2 != null) {
            textView2.setText(this.displayMsg);
        }
        DialogBinding dialogBinding3 = this.binding;
        ImageView imageView = dialogBinding3 != null ? dialogBinding3.actionIcon : null;
        if (imageView != null) {
            // Invisible rather than gone, so the icon keeps its space in the layout; it is made
            // visible below only when a listener exists.
            imageView.setVisibility(View.INVISIBLE);
        }
        DialogBinding dialogBinding4 = this.binding;
        ImageView imageView2 = dialogBinding4 != null ? dialogBinding4.actionIcon : null;
        if (imageView2 != null) {
            imageView2.setOnClickListener(view -> onActionIconClicked(this, view));
        }
        if (this.confirmListener != null) {
            DialogBinding dialogBinding5 = this.binding;
            ImageView imageView3 = dialogBinding5 != null ? dialogBinding5.actionIcon : null;
            if (imageView3 != null) {
                imageView3.setVisibility(View.VISIBLE);
            }
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext());
        DialogBinding dialogBinding6 = this.binding;
        // With a null binding the builder receives a null view and the dialog has no content.
        MaterialAlertDialogBuilder builderWithView = builder.setView(dialogBinding6 != null ? dialogBinding6.getRoot() : null);
        Intrinsics.checkNotNullExpressionValue(builderWithView, "setView(...)");
        AlertDialog alertDialog = builderWithView.create();
        Intrinsics.checkNotNullExpressionValue(alertDialog, "create(...)");
        return alertDialog;
    }

    /**
     * Schedules a dismissal 700 ms later, followed by the callback. If the fragment is already
     * detached or its activity destroyed, nothing is scheduled and the callback never runs, so
     * callers must not rely on it to run.
     */
    public final void dismissDelayed(final Function0 dialogClosedCallback) {
        Intrinsics.checkNotNullParameter(dialogClosedCallback, "dialogClosedCallback");
        if (getActivity() == null || requireActivity().isDestroyed()) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> dismissAndNotify(this, dialogClosedCallback), 700L);
    }

    /**
     * Dismisses only while attached to an activity that is not destroyed. The null check comes
     * first, so requireActivity is only reached when an activity exists and cannot throw.
     */
    public final void dismissIfAttached() {
        if (getActivity() == null || requireActivity().isDestroyed()) {
            return;
        }
        dismiss();
    }
}
