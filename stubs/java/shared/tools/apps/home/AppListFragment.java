/*
 * Stand-in for the maker's other-apps library (shared.tools.apps.home). The catalog, categories
 * with their apps, comes from the server at the app's ad_domain (stubs/server in this build).
 */
package shared.tools.apps.home;

import java.util.List;

/** Lists the apps of the "category" argument, read from the server. */
public class AppListFragment extends ListPage {

    @Override
    void fill() {
        final int categoryId = requireArguments().getInt("category");
        addRow(rows, requireArguments().getString("name"));
        AppsManager.load(requireContext(), "", new AppsManager.CategoriesListener() {
            @Override
            public void onCategoriesLoaded(int categoryNum, List<AppsManager.Category> categories) {
                if (getView() == null) return;
                for (AppsManager.Category category : categories) {
                    if (category.id != categoryId) continue;
                    for (String app : category.apps) addRow(rows, app);
                }
            }
        });
    }
}
