package app.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import util.KeyboardUtils;

/**
 * Utility for linking multiple EditTexts in a chain where pressing Enter
 * moves focus to the next EditText in sequence.
 */
public abstract class EditTextChain {

    /**
     * Links multiple EditTexts so that pressing Enter (newline) in one
     * moves focus to the next EditText in the array. The last EditText
     * hides the keyboard after Enter.
     *
     * The chain is built automatically:
     *   ETs[0] → ETs[1] → ... → ETs[n-1] (last hides keyboard)
     *
     * @param editTexts the EditTexts to link
     */
    public static void linkEditTexts(EditText... editTexts) {
        final EditText[] ets = editTexts;
        // With an empty array last is -1 and the loop body never runs.
        int last = ets.length - 1;

        for (int i = 0; i <= last; i++) {
            final EditText current = ets[i];
            // Only the final field has no successor, so only it hides the keyboard.
            final EditText next = i < last ? ets[i + 1] : null;

            current.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String input = s.toString();
                    // Enter inserts a newline into the text, so finding one here is how a press of
                    // Enter is noticed.
                    if (input.contains("\r") || input.contains("\n")) {
                        // Remove line breaks
                        current.setText(input.replace("\r", "").replace("\n", ""));
                        current.clearFocus();

                        if (next != null) {
                            next.requestFocus();
                            // The cursor goes to the end of the next field's existing text.
                            next.setSelection(next.getText().length());
                        } else {
                            // Last EditText in chain — hide keyboard
                            KeyboardUtils.hideKeyboard(current, current.getContext());
                        }
                    }
                }
            });
        }
    }
}
