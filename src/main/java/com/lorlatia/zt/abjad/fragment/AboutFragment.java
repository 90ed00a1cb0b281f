/*
 * Shows the about screen: a version label built from fixed parts, a back control that pops the
 * current fragment through MainActivity, and a link that opens the address in R.string.domain_name
 * in whatever app handles ACTION_VIEW. Because of the cast in the back handler, the fragment must
 * be hosted by MainActivity.
 */
package com.lorlatia.zt.abjad.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorlatia.zt.abjad.MainActivity;
import com.lorlatia.zt.abjad.R;

public class AboutFragment extends Fragment {
    TextView versionView;
    TextView domainView;
    TextView appNameView;
    TextView backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.about_app, container, false);
        backButton = rootView.findViewById(R.id.backBtn);
        domainView = rootView.findViewById(R.id.domainAddress);
        versionView = rootView.findViewById(R.id.aboutVersion);
        appNameView = rootView.findViewById(R.id.aboutAppName);
        // The label is a fixed prefix, then 9, ".", "3.150" and a fixed suffix, so its middle
        // reads 9.3.150.
        versionView.setText(new StringBuilder()
                .append("\u0646\u0633\u062e\u0647 ")
                .append(9)
                .append(".")
                .append("3.150")
                .append(" \u0648\u06cc\u0698\u0647").toString());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                activity.popFragment();
            }
        });
        domainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Build the intent
                Intent link = new Intent(Intent.ACTION_VIEW);
                link.setData(Uri.parse(getString(R.string.domain_name)));
                // When no app can open the link, the exception is only logged and the screen stays
                // as it is.
                try {
                    startActivity(link);
                } catch (ActivityNotFoundException activityNotFound) {
                    Log.d("Error", activityNotFound.toString());
                }
            }
        });
        return rootView;
    }
}
