package com.dorvario.espotoquiz.views;

import android.content.Context;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A single-line EditText with a margin around it, as the input of an AlertDialog, whose custom
 * view area has none. getText gives the text as a String.
 */
public class EditTextWithMargin extends FrameLayout {

    private static final int MARGIN_DP = 20;

    private final EditText editText;

    public EditTextWithMargin(Context context) {
        super(context);

        // dp to pixels, truncated: 20 dp at density 1.5 gives 30 px.
        int margin = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);

        editText = new EditText(context);
        // Enter cannot add a line break, keeping the input to one line.
        editText.setSingleLine(true);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Left and right only; the height follows the text.
        params.setMargins(margin, 0, margin, 0);
        addView(editText, params);
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }
}
