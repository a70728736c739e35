/*
 * Inflates a themed thank-you layout whose single OK button closes the dialog; newInstance takes
 * no arguments.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eliferun.music.R;

import dialog.BaseThemeDialog;

/**
 * Thanks the user once the feedback mail was handed to the mail app.
 */
public class FeedbackDialog extends BaseThemeDialog {

    public static FeedbackDialog newInstance() {
        return new FeedbackDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_feedback, container, false);
        // Dismissal is the only action here; nothing is sent or stored from this dialog.
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> dismiss());
        return view;
    }
}
