/*
 * Shows the saved entries read from SavedStore in a RecyclerView, or a placeholder text when there
 * are none, and lets the user delete an entry after confirming. onCreateView binds the views, sets
 * up the optional banner ad and the back and calculate buttons, then calls loadSavedList. The
 * adapter's delete callback goes to confirmDelete, whose dialog deletes the row through SavedStore
 * and calls loadSavedList again, so the screen is rebuilt from the database after every change.
 * Each store access opens the database, does one operation and closes it.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlatia.zt.abjad.FortuneData;
import com.lorlatia.zt.abjad.MainActivity;
import com.lorlatia.zt.abjad.R;
import com.lorlatia.zt.abjad.adapter.SavedAdapter;
import com.lorlatia.zt.abjad.database.SavedStore;
import com.lorlatia.zt.abjad.dialog.ConfirmDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SavedFragment extends Fragment {
    TextView backBtn,noSavedText;
    LinearLayout calculateBtn;
    private AdView adView;
    RecyclerView savedList;
    SavedAdapter adapter;
    /**
     * Starts empty and is replaced by the list that getSavedItems returns on each load.
     */
    List<FortuneData.SavedItem> savedEntries = new ArrayList<>();

    /**
     * The value received here comes from the adapter's delete callback and is handed to
     * SavedStore.deleteSaved as is.
     */
    void confirmDelete(final int id){
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(R.string.delete_saved),getString(R.string.delete_saved_text),getString(R.string.validate),getString(R.string.cancel));
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                try {
                    // A fresh store is opened for each deletion. If opening or deleting throws an
                    // IOException, the error is printed and the list is not reloaded, so the entry
                    // stays on screen.
                    SavedStore savedStore = new SavedStore(getActivity());
                    savedStore.openDatabase();
                    savedStore.deleteSaved(id);
                    savedStore.close();
                    // Reloading after close brings the list and the placeholder in line with the
                    // table now that the row is gone. Removing the last entry switches the screen
                    // to noSavedText.
                    loadSavedList();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        //Show!
        confirmDialog.show(getActivity().getSupportFragmentManager(), "consentDialog");
    }
    /**
     * Reads all saved items and chooses the view: a non-empty result shows the list with a new
     * adapter, and an empty one shows noSavedText and hides the list. On IOException the error is
     * printed and both views keep their current visibility.
     */
    void loadSavedList(){
        try {
            SavedStore savedStore = new SavedStore(getActivity());
            savedStore.openDatabase();
            savedEntries = savedStore.getSavedItems();
            savedStore.close();
            // With zero items any earlier adapter stays attached, but the list is hidden, so its
            // stale rows never show.
            if(savedEntries.size()>0){
                noSavedText.setVisibility(View.GONE);
                savedList.setVisibility(View.VISIBLE);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                savedList.setLayoutManager(mLayoutManager);
                // A new layout manager and adapter are created on every reload, so the list always
                // reflects the latest getSavedItems result.
                adapter = new SavedAdapter(getActivity(),savedEntries, new SavedAdapter.DeleteListener() {
                    @Override
                    public void onDelete(int id) {
                        confirmDelete(id);
                    }
                });
                savedList.setAdapter(adapter);
            }else{
                noSavedText.setVisibility(View.VISIBLE);
                savedList.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.saved_fragment,container,false);
        backBtn = mainView.findViewById(R.id.backBtn);
        calculateBtn = mainView.findViewById(R.id.calculateBtn);
        //add ads
        adView = mainView.findViewById(R.id.adView);
        // Kept hidden until onAdLoaded fires, so a disabled or failed ad leaves no blank space.
        adView.setVisibility(View.GONE);
        savedList=mainView.findViewById(R.id.savedList);
        noSavedText=mainView.findViewById(R.id.noSavedText);
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {

            }
        });
        String adsStatus =PreferenceManager.getDefaultSharedPreferences(getContext()).getString("ads","1");
        // The "ads" preference defaults to "1" when unset, so an ad is requested unless the
        // preference holds some other value.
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
        // Both buttons cast the host activity to MainActivity, and the cast fails for any other
        // host.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).popFragment();
            }
        });
        calculateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).showCalculator();
            }
        });
        // Runs last, after noSavedText and savedList are bound, because loadSavedList sets their
        // visibility directly.
        loadSavedList();
        return mainView;
    }
}
