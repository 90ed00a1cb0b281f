/*
 * Adds up two totals for a typed word by looking up each character in three parallel 28-entry
 * tables, and shows both through NumberConverter.formatNumber. Two text watchers run after each
 * edit: the first switches the save button's tint and the clear icon, and the second recomputes
 * bigTotal and smallTotal. The save handler reads those totals and passes them to MainActivity
 * together with the word. Copy, share and help controls act on the shown values, and navigation
 * goes through casts to MainActivity, so that activity must host the fragment. A banner ad is
 * requested only when the "ads" preference is "1", and it appears once it loads.
 */
package com.lorlatia.zt.abjad.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorlatia.zt.abjad.MainActivity;
import com.lorlatia.zt.abjad.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import shared.tools.util.NumberConverter;

public class CalculateFragment extends Fragment {

    LinearLayout saveMenu;
    FloatingActionButton saveButton;
    FloatingActionButton fortuneButton;
    TextView backButton;
    TextView bigValueView;
    TextView smallValueView;
    TextView bigCopyButton;
    TextView bigShareButton;
    TextView smallCopyButton;
    TextView smallShareButton;
    TextView bigHelpButton;
    TextView smallHelpButton;
    EditText wordInput;
    private AdView adView;

    /**
     * Running totals written by the second text watcher and read by the save handler. They start
     * at 0 and are not reset when the text is cleared.
     */
    int bigTotal = 0;
    int smallTotal = 0;
    NumberConverter formatter = new NumberConverter();

    /**
     * Entry j of letters scores bigValues[j] and smallValues[j], so all three arrays hold 28
     * entries and must stay aligned. A word made of the entries at index 0 and 1 scores 1+2 = 3 in
     * both totals; one made of the entries at index 10 and 11 scores 20+30 = 50 big and 8+6 = 14
     * small.
     */
    private static String[] letters = {"\u0627", "\u0628", "\u062c", "\u062f", "\u0647", "\u0648", "\u0632",
            "\u062d", "\u0637", "\u06cc", "\u06a9", "\u0644", "\u0645", "\u0646", "\u0633", "\u0639", "\u0641",
            "\u0635", "\u0642", "\u0631", "\u0634", "\u062a", "\u062b", "\u062e", "\u0630", "\u0636", "\u0638",
            "\u063a"};
    private static int[] bigValues = {1,2,3,4,5,6,7,8,9,10,20,30,40,50,60,70,80,90,
            100,200,300,400,500,600,700,800,900,1000};

    /**
     * Several entries repeat or are 0, so different letters can add the same amount to this total,
     * or nothing.
     */
    private static int[] smallValues = {1,2,3,4,5,6,7,8,9,10,8,6,4,2,0,10,8,6,4,8,0,4,
        8,0,4,8,0,4};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.calculate_fragment, container, false);
        backButton = rootView.findViewById(R.id.backBtn);
        saveMenu = rootView.findViewById(R.id.saveMenuBtn);
        bigValueView = rootView.findViewById(R.id.bigValue);
        smallValueView = rootView.findViewById(R.id.smallValue);
        bigCopyButton = rootView.findViewById(R.id.bigTextActionCopy);
        bigShareButton = rootView.findViewById(R.id.bigTextActionShare);
        smallCopyButton = rootView.findViewById(R.id.smallTextActionCopy);
        smallShareButton = rootView.findViewById(R.id.smallTextActionShare);
        bigHelpButton = rootView.findViewById(R.id.bigHelpBtn);
        smallHelpButton = rootView.findViewById(R.id.smallHelpBtn);
        wordInput = rootView.findViewById(R.id.wordValue);
        fortuneButton = rootView.findViewById(R.id.fortuneBtn);
        saveButton = rootView.findViewById(R.id.saveBtn);
        adView = rootView.findViewById(R.id.adView);

        // The banner stays hidden until an ad actually loads, so no empty space shows when ads are
        // off or fail to load.
        adView.setVisibility(View.GONE);
        // The gray tint marks the save button as inactive until the field holds text.
        saveButton.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}},
                new int[]{ContextCompat.getColor(getActivity(), R.color.grayText)}));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field saves nothing. Otherwise the current totals are sent along, and
                // the watcher has already recomputed them for this same text.
                final String word = String.valueOf(wordInput.getText());
                if (!word.equals("")) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.saveWord(word, bigTotal, smallTotal);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                activity.popFragment();
            }
        });

        // The fortune control hands over to MainActivity.showMainScreen, and the save-menu control
        // below hands over to showSaved.
        fortuneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                activity.showMainScreen();
            }
        });

        saveMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                activity.showSaved();
            }
        });

        bigValueView.setText("--");
        smallValueView.setText("--");

        // Help topic 1 goes with the big total, and topic 0 with the small total below.
        bigHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                activity.showHelp(1);
            }
        });

        smallHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                activity.showHelp(0);
            }
        });

        wordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The keyboard is hidden only when the field loses focus.
                if (!hasFocus) {
                    formatter.hideKeyboard(getActivity(), view);
                }
            }
        });

        // Registered before the totals watcher, so on each edit the tint and the clear icon update
        // before the sums are recomputed.
        wordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    saveButton.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}},
                            new int[]{ContextCompat.getColor(getActivity(), R.color.links)}));
                    // The clear icon sits in the left drawable slot only while there is text; the
                    // touch listener below relies on that slot being empty otherwise.
                    wordInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear_black_24dp
                            , 0, 0, 0);
                } else {
                    saveButton.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}},
                            new int[]{ContextCompat.getColor(getActivity(), R.color.grayText)}));
                    wordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });

        wordInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                final int DRAWABLE_LEFT = 0;

                // A finger lifted within the icon's width from the view's left edge clears the
                // field. setText("") fires both watchers, which reset the displays to "--" and the
                // tint to gray. Returning true consumes that touch so the EditText does not handle
                // it too; every other touch returns false and reaches the field as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (wordInput.getCompoundDrawables()[DRAWABLE_LEFT] != null &&
                            event.getX() <= wordInput.getCompoundDrawables()[DRAWABLE_LEFT].getBounds().width()) {
                        wordInput.setText("");
                        return true;
                    }
                }
                return false;
            }
        });

        // The ads SDK is initialized each time the view is created; the completion callback does
        // nothing.
        MobileAds.initialize(requireContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // A missing preference counts as "1", so ads load by default. Any other stored value skips
        // the request, and the banner stays hidden.
        String ads = defaultSharedPreferences.getString("ads", "1");
        if (ads.equals("1")) {
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
            // Only a successful load makes the banner visible; a failed load leaves it gone.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }

        wordInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    // The totals restart from 0 on every edit, so the result always reflects the
                    // whole current text rather than just the latest change.
                    bigTotal = 0;
                    smallTotal = 0;
                    // The lookahead splits at every position except the start, so "abc" becomes
                    // ["a", "b", "c"].
                    String[] characters = s.toString().split("(?!^)");
                    for (int i = 0; i < characters.length; i++) {
                        if (!characters[i].equals("")) {
                            // Each character is compared with all 28 entries. Characters outside
                            // the table, such as digits or spaces, add nothing, and a repeated
                            // letter adds its value every time it appears.
                            for (int j = 0; j < letters.length; j++) {
                                if (letters[j].equals(characters[i])) {
                                    bigTotal = bigTotal + bigValues[j];
                                    smallTotal = smallTotal + smallValues[j];
                                }
                            }
                        }
                    }

                    // The raw sums are turned into strings and passed through formatNumber before
                    // display.
                    bigValueView.setText(formatter.formatNumber(String.valueOf(bigTotal)));
                    smallValueView.setText(formatter.formatNumber(String.valueOf(smallTotal)));

                } else {
                    // Clearing the field shows "--" and reports the "calc" screen to MainActivity.
                    // The getActivity check skips that call while the fragment is detached.
                    bigValueView.setText("--");
                    smallValueView.setText("--");
                    if (getActivity() != null) {
                        MainActivity activity = (MainActivity) getActivity();
                        activity.countScreen("calc");
                    }
                }
            }
        });

        bigCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager)
                        getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text as displayed, which is the formatted value, or "--" when the
                // field is empty.
                ClipData clip = ClipData.newPlainText("", String.valueOf(bigValueView.getText()));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), R.string.copied_date, Toast.LENGTH_LONG).show();
                // The button just used turns the primary color and the other goes gray, which
                // marks the value copied last.
                bigCopyButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                smallCopyButton.setTextColor(Color.parseColor("#BDBDBD"));
            }
        });

        bigShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Shares the displayed text through the system chooser, titled with share_using.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(bigValueView.getText()));
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
            }
        });

        smallCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager)
                        getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Works like the big-value copy with the roles swapped: the small button turns the
                // primary color and the big one goes gray.
                ClipData clip = ClipData.newPlainText("", String.valueOf(smallValueView.getText()));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), R.string.copied_date, Toast.LENGTH_LONG).show();
                smallCopyButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                bigCopyButton.setTextColor(Color.parseColor("#BDBDBD"));
            }
        });

        smallShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Shares the displayed small total the same way as the big one.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(smallValueView.getText()));
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
