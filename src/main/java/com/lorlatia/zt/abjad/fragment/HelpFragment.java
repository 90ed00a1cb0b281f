/*
 * Builds a help screen that describes either the big or the small abjad table and lists 28 letters
 * with their values from that table, four per row across seven inflated rows. onCreateView does
 * all the work. It binds the views and wires the back button to the hosting MainActivity. It may
 * request a banner ad, then picks the description and value table from the "big" argument and
 * fills helpRowHolder. The three static arrays are parallel, so index n in the letter table pairs
 * with index n in whichever value table is chosen.
 */
package com.lorlatia.zt.abjad.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorlatia.zt.abjad.MainActivity;
import com.lorlatia.zt.abjad.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import shared.tools.util.NumberConverter;

public class HelpFragment extends Fragment {
    LinearLayout helpRowHolder;
    TextView backBtn,helpDesc;
    NumberConverter converter = new NumberConverter();
    private AdView adView;
    /**
     * Twenty-eight letters whose order fixes the value each one gets, since every lookup uses the
     * same index into BIG_VALUES or SMALL_VALUES.
     */
    private static String ABJAD_LETTERS[]={"\u0627","\u0628","\u062c","\u062f","\u0647","\u0648","\u0632","\u062d","\u0637","\u06cc","\u06a9","\u0644","\u0645","\u0646","\u0633","\u0639","\u0641","\u0635","\u0642","\u0631","\u0634","\u062a","\u062b","\u062e","\u0630","\u0636","\u0638","\u063a"};
    private static int BIG_VALUES[]={1,2,3,4,5,6,7,8,9,10,20,30,40,50,60,70,80,90,100,200,300,400,500,600,700,800,900,1000};
    /**
     * Same length and order as ABJAD_LETTERS, and read in place of BIG_VALUES whenever the "big"
     * argument is not 1.
     */
    private static int SMALL_VALUES[]={1,2,3,4,5,6,7,8,9,10,8,6,4,2,0,10,8,6,4,8,0,4,8,0,4,8,0,4};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView =  inflater.inflate(R.layout.help_fragment,container,false);
        backBtn = mainView.findViewById(R.id.backBtn);
        adView = mainView.findViewById(R.id.adView);
        // Stays hidden until the ad listener reports a loaded ad, so no empty banner space appears
        // when ads are off or the load fails.
        adView.setVisibility(View.GONE);
        helpDesc = mainView.findViewById(R.id.helpDesc);
        helpRowHolder = mainView.findViewById(R.id.helpRowHolder);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).popFragment();
            }
        });
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {

            }
        });
        // An ad is requested only when the "ads" preference is "1", and an unset preference counts
        // as "1".
        String adsStatus =PreferenceManager.getDefaultSharedPreferences(getContext()).getString("ads","1");
        if(adsStatus.equals("1")){
            //add ads
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

            });
        }

        // The fragment needs an arguments Bundle. A "big" value of 1 selects the big table, and
        // any other value selects the small one, including a missing key, which getInt reads as 0.
        if(this.getArguments().getInt("big")==1){
            this.helpDesc.setText(getString(R.string.abjad_desc,getString(R.string.big_abjad)));
        }else{
            this.helpDesc.setText(getString(R.string.abjad_desc,getString(R.string.small_abjad)));
        }

        // skip grows by three per row, so a row's first index is i plus 3i, that is 4i. Row 0 uses
        // indices 0 to 3, row 1 uses 4 to 7 and row 6 uses 24 to 27, which covers the 28 table
        // entries exactly. Changing the row count or the per-row increments would leave entries
        // unused or index past the end of the arrays.
        int skip=0;
        for(int i=0;i<7;i++){
            View row = View.inflate(getActivity(),R.layout.help_row,null);

            /*textViews*/
            TextView wordRate1 = row.findViewById(R.id.wordRate1);
            TextView wordRate2 = row.findViewById(R.id.wordRate2);
            TextView wordRate3 = row.findViewById(R.id.wordRate3);
            TextView wordRate4 = row.findViewById(R.id.wordRate4);
            TextView wordText1 = row.findViewById(R.id.wordText1);
            TextView wordText2 = row.findViewById(R.id.wordText2);
            TextView wordText3 = row.findViewById(R.id.wordText3);
            TextView wordText4 = row.findViewById(R.id.wordText4);
            if(this.getArguments().getInt("big")==1){
                //set text
                wordText1.setText(ABJAD_LETTERS[i+skip]);
                wordRate1.setText(converter.convertDigits(String.valueOf(BIG_VALUES[i+skip])));
                skip++;
                wordText2.setText(ABJAD_LETTERS[i+skip]);
                wordRate2.setText(converter.convertDigits(String.valueOf(BIG_VALUES[i+skip])));
                skip++;
                wordText3.setText(ABJAD_LETTERS[i+skip]);
                wordRate3.setText(converter.convertDigits(String.valueOf(BIG_VALUES[i+skip])));
                skip++;
                wordText4.setText(ABJAD_LETTERS[i+skip]);
                wordRate4.setText(converter.convertDigits(String.valueOf(BIG_VALUES[i+skip])));

            }else{
                wordText1.setText(ABJAD_LETTERS[i+skip]);
                wordRate1.setText(converter.convertDigits(String.valueOf(SMALL_VALUES[i+skip])));
                skip++;
                wordText2.setText(ABJAD_LETTERS[i+skip]);
                wordRate2.setText(converter.convertDigits(String.valueOf(SMALL_VALUES[i+skip])));
                skip++;
                wordText3.setText(ABJAD_LETTERS[i+skip]);
                wordRate3.setText(converter.convertDigits(String.valueOf(SMALL_VALUES[i+skip])));
                skip++;
                wordText4.setText(ABJAD_LETTERS[i+skip]);
                wordRate4.setText(converter.convertDigits(String.valueOf(SMALL_VALUES[i+skip])));
            }
            // Rows are appended in loop order, so the letters read top to bottom in table order.
            helpRowHolder.addView(row);
        }

        return mainView;
    }

}
