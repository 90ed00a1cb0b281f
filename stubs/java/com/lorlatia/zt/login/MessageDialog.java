/*
 * Stand-in for the maker's sign-in and billing library (com.lorlatia.zt.login). Sign-in keeps the
 * user on the device; billing is not rebuilt and always answers unpaid.
 */
package com.lorlatia.zt.login;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/** The library's dialogs: a message (android.R.id.message) and one button (android.R.id.button1). */
abstract class MessageDialog extends DialogFragment {

    abstract String message();

    String buttonText() { return "باشه"; }

    /** Runs on the button before the dialog closes. */
    void onButton() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);
        addHeader(root);
        TextView text = new TextView(getContext());
        text.setId(android.R.id.message);
        text.setGravity(Gravity.CENTER);
        text.setText(message());
        root.addView(text);
        Button button = new Button(getContext());
        button.setId(android.R.id.button1);
        button.setText(buttonText());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton();
                dismiss();
            }
        });
        root.addView(button);
        return root;
    }

    void addHeader(LinearLayout root) { }
}
