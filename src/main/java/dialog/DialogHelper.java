/*
 * Builds and shows a message dialog from a Builder: show() inflates the builder's layout, fills
 * the title, message, optional custom view and three buttons through bindText and bindButton, then
 * hands the window to showWindow. Only after the dialog is showing is it registered with
 * DialogUtils, keyed by the builder, and in taggedDialogs under its tag. The dismiss handler
 * undoes the tag entry before passing the close on to the builder's own dismissListener, so a tag
 * is blocked exactly while its dialog shows.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eliferun.music.R;

import java.util.HashMap;
import java.util.Map;

import util.DensityUtils;

/**
 * Shows message dialogs: a title, a message or a custom view, and up to three buttons, styled by
 * the fields of a Builder. A button with a listener leaves closing the dialog to the listener; a
 * button without one just closes it.
 */
public abstract class DialogHelper {
    /**
     * The last dialog shown for each tag, so a tagged dialog is not stacked on itself.
     */
    private static final Map<String, Dialog> taggedDialogs = new HashMap<>();

    /**
     * show() reads most fields once while building the dialog, but the dismiss handler reads tag
     * and dismissListener again when the dialog closes. The Builder object itself is the key
     * DialogUtils keeps, so callers can close the dialog with DialogUtils.dismiss(activity,
     * builder).
     */
    public static class Builder {
        public final Context context;
        /**
         * While a dialog with the same tag is showing, show() does nothing.
         */
        public String tag;
        public CharSequence title;
        public CharSequence message;
        /**
         * Used as the message when message is not set.
         */
        public CharSequence content;
        public View customView;
        /**
         * Input type for a custom EditText; 0 keeps its own.
         */
        public int inputType;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public CharSequence neutralText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener neutralListener;
        public DialogInterface.OnDismissListener dismissListener;
        public boolean cancelable = true;
        public boolean boldTitle = true;
        public Typeface typeface;
        public Drawable background;
        /**
         * Colors are ARGB ints: 0xDE000000 is black at alpha 222 of 255 (about 87%), and the
         * message's 0x8A000000 is black at alpha 138 (about 54%).
         */
        public int titleColor = 0xDE000000;
        public int messageColor = 0x8A000000;
        public int positiveButtonTextColor = 0xDE000000;
        public int negativeButtonTextColor = 0xDE000000;
        public int neutralButtonTextColor = 0xDE000000;
        public Drawable positiveButtonBackground;
        public Drawable negativeButtonBackground;
        public Drawable neutralButtonBackground;
        public int layoutId = R.layout.music_material_dialog_layout;
        /**
         * Passed to Window.setDimAmount: 0 leaves the screen behind undimmed, 1 makes it fully
         * dark.
         */
        public float dimAmount = 0.5f;

        public Builder(Context context) {
            this.context = context;
        }

        public static Builder create(Context context) {
            return new Builder(context);
        }
    }

    public static void show(Activity activity, Builder builder) {
        if (builder.tag != null) {
            Dialog shown = taggedDialogs.get(builder.tag);
            // Only a dialog that is still showing blocks a new one, so a leftover entry whose
            // dialog has closed does not.
            if (shown != null && shown.isShowing()) {
                return;
            }
        }
        Dialog dialog = new Dialog(activity);
        // Must come before setContentView, because Android refuses window features once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(activity).inflate(builder.layoutId, null);
        if (builder.background != null) {
            root.setBackground(builder.background);
        }

        TextView titleView = root.findViewById(R.id.dialog_title);
        bindText(titleView, builder.title, builder.titleColor);
        // The title gets its bold or normal style even when typeface is null; TextView then picks
        // the default family in that style.
        titleView.setTypeface(builder.typeface, builder.boldTitle ? Typeface.BOLD : Typeface.NORMAL);
        TextView messageView = root.findViewById(R.id.dialog_message);
        // With both message and content empty, bindText hides the view.
        bindText(messageView, builder.message != null ? builder.message : builder.content, builder.messageColor);
        if (builder.typeface != null) {
            messageView.setTypeface(builder.typeface);
        }

        FrameLayout customContainer = root.findViewById(R.id.dialog_custom_container);
        if (builder.customView != null) {
            // customView must not already have a parent, or addView throws; showing the same
            // builder twice while its view is attached fails here.
            customContainer.addView(builder.customView);
            if (builder.inputType != 0 && builder.customView instanceof EditText) {
                ((EditText) builder.customView).setInputType(builder.inputType);
            }
        } else {
            // Hidden rather than left empty, so the container takes no space.
            customContainer.setVisibility(View.GONE);
        }

        // Each button is wired even when its text is empty; bindText then hides it.
        bindButton(dialog, root.findViewById(R.id.dialog_button_positive), DialogInterface.BUTTON_POSITIVE,
                builder.positiveText, builder.positiveButtonTextColor, builder.positiveButtonBackground, builder.positiveListener);
        bindButton(dialog, root.findViewById(R.id.dialog_button_negative), DialogInterface.BUTTON_NEGATIVE,
                builder.negativeText, builder.negativeButtonTextColor, builder.negativeButtonBackground, builder.negativeListener);
        bindButton(dialog, root.findViewById(R.id.dialog_button_neutral), DialogInterface.BUTTON_NEUTRAL,
                builder.neutralText, builder.neutralButtonTextColor, builder.neutralButtonBackground, builder.neutralListener);

        dialog.setContentView(root);
        dialog.setCancelable(builder.cancelable);
        // Runs on every close (button, back, touch outside, DialogUtils); removing the tag here
        // lets the next show() with that tag go ahead.
        dialog.setOnDismissListener(d -> {
            if (builder.tag != null) {
                taggedDialogs.remove(builder.tag);
            }
            if (builder.dismissListener != null) {
                builder.dismissListener.onDismiss(d);
            }
        });
        // showWindow calls dialog.show(); registering only afterwards matters because
        // DialogUtils.add first drops every dialog that is not showing.
        showWindow(activity, dialog, builder.dimAmount);

        DialogUtils.add(activity, builder, dialog);
        if (builder.tag != null) {
            taggedDialogs.put(builder.tag, dialog);
        }
    }

    /**
     * Shows the dialog in a see-through window dimmed by dimAmount, at most 360dp wide with a
     * 24dp margin on each side on narrow screens; BaseDialog's list dialogs share it.
     */
    static void showWindow(Activity activity, Dialog dialog, float dimAmount) {
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(dimAmount);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // For example, if dp2px gives 144 for 48dp and 1080 for 360dp on a 1080-pixel-wide screen,
        // the width is min(936, 1080) = 936 pixels.
        int width = Math.min(screenWidth - DensityUtils.dp2px(activity, 48), DensityUtils.dp2px(activity, 360));
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Only hides a view; it never makes one visible, and the color is set only together with the
     * text.
     */
    static void bindText(TextView view, CharSequence text, int color) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setTextColor(color);
        }
    }

    private static void bindButton(Dialog dialog, TextView button, int which, CharSequence text, int color,
                                   Drawable background, DialogInterface.OnClickListener listener) {
        bindText(button, text, color);
        if (background != null) {
            button.setBackground(background);
        }
        // A listener takes over closing: it must dismiss the dialog itself, as RateDialog's and
        // LyricFileDialog's positive listeners do.
        button.setOnClickListener(v -> {
            if (listener != null) {
                // which is the matching DialogInterface.BUTTON_ constant passed in by show().
                listener.onClick(dialog, which);
            } else {
                dialog.dismiss();
            }
        });
    }
}
