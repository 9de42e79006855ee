package io.influx.sport.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import io.influx.sport.R;

/**
 * A plain dialog with a content text and a left and a right button; the caller sets their texts
 * and click listeners.
 */
public class CommonDialog extends Dialog {

    private TextView content;
    private Button buttonLeft;
    private Button buttonRight;

    public CommonDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        // The views are looked up once here, so the getters return the same views on every call.
        content = (TextView) findViewById(R.id.dialog_common_content);
        buttonLeft = (Button) findViewById(R.id.dialog_common_left_bt);
        buttonRight = (Button) findViewById(R.id.dialog_common_right_bt);
    }

    public TextView getContent() {
        return content;
    }

    public Button getButtonLeft() {
        return buttonLeft;
    }

    public Button getButtonRight() {
        return buttonRight;
    }
}
