/*
 * Shows a centered confirmation dialog with two buttons. newInstance puts the title, message and
 * button labels into the arguments bundle, and onCreateView applies them to the views. A listener
 * must be set with setListener before either button is pressed, because both click handlers call
 * it without a null check and then dismiss the dialog. onResume resizes the window on every
 * resume, making it wider on phones than on tablets.
 */
package com.lorlatia.zt.abjad.dialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lorlatia.zt.abjad.R;

import shared.tools.util.NumberConverter;

public class ConfirmDialog extends DialogFragment {

    Button rejectButton;
    Button acceptButton;

    TextView textView;
    TextView titleView;

    boolean pending = false;
    /**
     * Held only as a field, not in the arguments bundle, so it is not restored along with the
     * labels.
     */
    ConfirmListener listener;
    NumberConverter utils = new NumberConverter();

    @Override
    public void onResume() {
        super.onResume();
        Window window = requireDialog().getWindow();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int deviceWidth = displaymetrics.widthPixels;
        // The window takes 98% of the screen width on phones and 50% on tablets. A 1080 px phone
        // gets (int) 1058.4 = 1058 px, and a 1600 px tablet gets 800 px. The height wraps the
        // content.
        double width = deviceWidth * 0.98;
        boolean isTablet = utils.isTablet(getActivity());
        if (isTablet) { width = deviceWidth * 0.50; }
        window.setLayout((int) width, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    public interface ConfirmListener { void onConfirm(); void onCancel(); }
    public void setListener(ConfirmListener listener) { this.listener = listener; }

    public static ConfirmDialog newInstance(String title, String message,
                                            String accept, String reject) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", message);
        args.putString("accept", accept);
        args.putString("reject", reject);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.consent_dialog, container, false);
        titleView = rootView.findViewById(R.id.consentTitle);
        textView = rootView.findViewById(R.id.consentText);
        acceptButton = rootView.findViewById(R.id.setDialogBtn);
        rejectButton = rootView.findViewById(R.id.closeDialogBtn);
        // This must run before the dialog gets its content, which DialogFragment sets after
        // onCreateView returns.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        requireDialog().getWindow().getAttributes().windowAnimations = R.style.fade_animation;
        titleView.setText(requireArguments().getString("title"));
        textView.setText(requireArguments().getString("text"));
        acceptButton.setText(requireArguments().getString("accept"));
        rejectButton.setText(requireArguments().getString("reject"));
        // An empty reject label hides that button and leaves a single-button notice. The label
        // must not be null, since equals is called on it; pass "" instead.
        if (requireArguments().getString("reject").equals("")) {
            rejectButton.setVisibility(View.GONE);
        }
        // Each handler runs the listener first and dismisses afterwards, so the callback runs
        // while the dialog is still shown.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { listener.onConfirm(); dismiss(); }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { listener.onCancel(); dismiss(); }
        });
        return rootView;
    }
}
