package com.ZalteZa.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvovel.scrm.R;

/**
 * A confirmation dialog: title, message and two buttons with the ids yes and no. The listener
 * given to setPositiveButton / setNegativeButton receives the button, so it can tell them apart
 * by id.
 */
public class MyDialog extends Dialog {
    private Button positive;
    private Button negative;

    public MyDialog(Context context, String title, String message, boolean cancelable) {
        super(context, R.style.dialog);
        setContentView(R.layout.my_dialog);
        setCancelable(cancelable);
        ((TextView) findViewById(R.id.my_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.my_dialog_message)).setText(message);
        positive = (Button) findViewById(R.id.yes);
        negative = (Button) findViewById(R.id.no);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positive.setText(text);
        positive.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negative.setText(text);
        negative.setOnClickListener(listener);
    }
}
