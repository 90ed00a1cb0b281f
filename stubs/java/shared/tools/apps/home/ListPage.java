/*
 * Stand-in for the maker's other-apps library (shared.tools.apps.home). The catalog, categories
 * with their apps, comes from the server at the app's ad_domain (stubs/server in this build).
 */
package shared.tools.apps.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** A page of the library: a back control (android.R.id.home) over a list of text rows. */
abstract class ListPage extends Fragment {

    private AppsManager.BackListener backListener;
    LinearLayout rows;

    public void setBackListener(AppsManager.BackListener listener) { this.backListener = listener; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setClickable(true);
        TextView back = addRow(root, "بازگشت");
        back.setId(android.R.id.home);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { backListener.onBack(); }
        });
        rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        root.addView(rows);
        fill();
        return root;
    }

    /** Puts the page's rows into rows. */
    abstract void fill();

    TextView addRow(LinearLayout parent, String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(18);
        row.setPadding(32, 24, 32, 24);
        parent.addView(row);
        return row;
    }
}
