/*
 * Stand-in for the maker's other-apps library (shared.tools.apps.home). The catalog, categories
 * with their apps, comes from the server at the app's ad_domain (stubs/server in this build).
 */
package shared.tools.apps.home;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Lists the categories it was given; a tap hands the category to the listener. */
public class AppHomeFragment extends ListPage {

    private List<AppsManager.Category> categories = new ArrayList<>();
    private AppsManager.CategoryListener categoryListener;

    public void setCategories(int count, List<AppsManager.Category> categories, boolean hasNew) {
        this.categories = categories;
        if (rows != null) fill();
    }

    public void setCategoryListener(AppsManager.CategoryListener listener) { this.categoryListener = listener; }

    @Override
    void fill() {
        rows.removeAllViews();
        for (final AppsManager.Category category : categories) {
            addRow(rows, category.name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { categoryListener.onCategorySelected(category.id, category.name); }
            });
        }
    }
}
