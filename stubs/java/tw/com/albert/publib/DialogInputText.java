/*
 * Stands in for the maker's shared library (publib): DialogInputText, a one-field text input
 * dialog.
 */
package tw.com.albert.publib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * A dialog with one text field, OK and a dismiss button. OK passes the text to OnTextInputDone,
 * whose base implementation closes the dialog; an override that returns without calling super
 * keeps it open so the text can be corrected.
 */
public class DialogInputText {
    private AlertDialog inputDialog;
    private EditText inputEditText;
    private boolean inputSelectAllOnShow;

    /** No title; single-line text. */
    public DialogInputText(Context context, String defaultText) {
        init(context, InputType.TYPE_CLASS_TEXT, Gravity.NO_GRAVITY, null, defaultText, false, 0, "", null);
    }

    /** Multi-line text under a title. */
    public DialogInputText(Context context, String title, String defaultText) {
        init(context, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, Gravity.NO_GRAVITY, title, defaultText, false, 0, "", null);
    }

    /** inputType is an EditText input type (InputType). */
    public DialogInputText(Context context, int inputType, String title, String defaultText) {
        init(context, inputType, Gravity.NO_GRAVITY, title, defaultText, false, 0, "", null);
    }

    /**
     * gravity places the text in the field (Gravity.NO_GRAVITY keeps the default); selectAllOnShow
     * selects the default text so typing replaces it; maxLength 0 means no limit; hint "" shows
     * none; negativeButtonText null means Cancel.
     */
    public DialogInputText(Context context, int gravity, String title, String defaultText, boolean selectAllOnShow,
                           boolean multiLine, int maxLength, String hint, String negativeButtonText) {
        init(context, InputType.TYPE_CLASS_TEXT | (multiLine ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0), gravity, title,
                defaultText, selectAllOnShow, maxLength, hint, negativeButtonText);
    }

    private void init(Context context, int inputType, int gravity, String title, String defaultText, boolean selectAllOnShow,
                      int maxLength, String hint, String negativeButtonText) {
        this.inputSelectAllOnShow = selectAllOnShow;
        View view = LayoutInflater.from(context).inflate(R.layout.publib_dialog_input_text, null);
        inputEditText = view.findViewById(R.id.publib_dialog_input_text_et);
        inputEditText.setInputType(inputType);
        if (gravity != Gravity.NO_GRAVITY) {
            inputEditText.setGravity(gravity);
        }
        if (maxLength > 0) {
            inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        inputEditText.setHint(PubTool.GetEmptyStrIfNullOrOri(hint));
        inputEditText.setText(PubTool.GetEmptyStrIfNullOrOri(defaultText));

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(view)
                // The listener is set after show() so that OK does not close the dialog by itself.
                .setPositiveButton(android.R.string.ok, null);
        if (negativeButtonText == null) {
            builder.setNegativeButton(android.R.string.cancel, null);
        } else {
            builder.setNegativeButton(negativeButtonText, null);
        }
        if (title != null) {
            builder.setTitle(title);
        }
        inputDialog = builder.create();
        inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void show() {
        inputDialog.show();
        inputDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            try {
                OnTextInputDone(inputEditText.getText().toString());
            } catch (Exception e) {
                PubTool.handleException(e);
            }
        });
        inputEditText.requestFocus();
        if (inputSelectAllOnShow) {
            inputEditText.selectAll();
        } else {
            inputEditText.setSelection(inputEditText.length());
        }
    }

    /**
     * Called with the field's text when OK is pressed. The base implementation closes the dialog.
     */
    protected void OnTextInputDone(String text) {
        inputDialog.dismiss();
    }
}
