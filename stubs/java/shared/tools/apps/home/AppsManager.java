/*
 * Stand-in for the maker's other-apps library (shared.tools.apps.home). The catalog, categories
 * with their apps, comes from the server at the app's ad_domain (stubs/server in this build).
 */
package shared.tools.apps.home;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import shared.tools.util.HttpTask;

public class AppsManager {

    public interface NewAppsListener { void onResult(boolean taskResult); }

    public interface CategoriesListener { void onCategoriesLoaded(int categoryNum, List<Category> categories); }

    public interface BackListener { void onBack(); }

    public interface CategoryListener { void onCategorySelected(int categoryId, String categoryName); }

    public static class Category {
        public final int id;
        public final String name;
        public final List<String> apps = new ArrayList<>();

        Category(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private String token = "";

    public void setToken(String token) { this.token = token; }

    /** Reports true when the catalog lists any app. */
    public void checkNewApps(Context context, final NewAppsListener listener) {
        load(context, token, new CategoriesListener() {
            @Override
            public void onCategoriesLoaded(int categoryNum, List<Category> categories) {
                boolean any = false;
                for (Category category : categories) any |= !category.apps.isEmpty();
                listener.onResult(any);
            }
        });
    }

    public void loadCategories(Context context, CategoriesListener listener) {
        load(context, token, listener);
    }

    /** Fetches the catalog off the main thread and hands its categories on there; none on failure. */
    static void load(Context context, String token, final CategoriesListener listener) {
        int domain = context.getResources().getIdentifier("ad_domain", "string", context.getPackageName());
        final String url = context.getString(domain) + "app_upload/applications/apps/catalog.json?token=" + token;
        new AsyncTask<Void, Void, List<Category>>() {
            @Override
            protected List<Category> doInBackground(Void... params) {
                List<Category> categories = new ArrayList<>();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    try (InputStream in = connection.getInputStream()) {
                        JSONArray list = new JSONObject(HttpTask.readAll(in)).getJSONArray("categories");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);
                            Category category = new Category(item.getInt("id"), item.getString("name"));
                            JSONArray apps = item.getJSONArray("apps");
                            for (int j = 0; j < apps.length(); j++) category.apps.add(apps.getJSONObject(j).getString("name"));
                            categories.add(category);
                        }
                    }
                } catch (Exception e) {
                    categories.clear();
                }
                return categories;
            }

            @Override
            protected void onPostExecute(List<Category> categories) {
                listener.onCategoriesLoaded(categories.size(), categories);
            }
        }.execute();
    }
}
