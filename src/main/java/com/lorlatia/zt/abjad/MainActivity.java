/*
 * Runs the main screen of an abjad fortune app: a drawer menu, a three-slot fortune display,
 * banner and interstitial ads, and the signed-in account. onCreate binds the views, loads fortunes
 * from SavedStore, sets up the ads and the guest menu, reads any stored user through
 * refreshAccount, and then calls showMainScreen. Secondary screens are fragments pushed into one
 * container by showFragment, and fragmentDepth tracks how deep they go so that popFragment and the
 * back button know when to return to the main screen. A stored user triggers syncAccount, whose
 * server reply picks the drawer menu, caches the ad preferences and broadcasts them. A new fortune
 * passes from askNewFortune through slideSlotHolder and spinSlots to showFortuneResult.
 */
package com.lorlatia.zt.abjad;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import shared.calendar.persian.JalaliDate;
import shared.tools.apps.home.AppHomeFragment;
import shared.tools.apps.home.AppListFragment;
import shared.tools.apps.home.AppsManager;
import shared.tools.util.HttpTask;
import shared.tools.util.NumberConverter;

import com.lorlatia.zt.abjad.adapter.MenuAdapter;
import com.lorlatia.zt.abjad.spinner.SlotSpinner;
import com.lorlatia.zt.abjad.spinner.WordSpinner;
import com.lorlatia.zt.abjad.database.SavedStore;
import com.lorlatia.zt.abjad.dialog.ConfirmDialog;
import com.lorlatia.zt.abjad.fragment.AboutFragment;
import com.lorlatia.zt.abjad.fragment.CalculateFragment;
import com.lorlatia.zt.abjad.fragment.HelpFragment;
import com.lorlatia.zt.abjad.fragment.SavedFragment;
import com.lorlatia.zt.login.ExpireDialog;
import com.lorlatia.zt.login.LoginActivity;
import com.lorlatia.zt.login.LoginDialog;
import com.lorlatia.zt.login.NoNetDialog;
import com.lorlatia.zt.login.PreExtendDialog;
import com.lorlatia.zt.login.PreRegisterDialog;
import com.lorlatia.zt.login.UserStore;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

	private FirebaseAnalytics firebaseAnalytics;
	/**
	 * The Application object, cast in onCreate. It carries user, userId and sessionToken, which
	 * the account methods here read and clear.
	 */
	public ApplicationData appData;

	TextView menuIcon;
	public TextView menuButton;
	public LinearLayout calculateButton;
	public DrawerLayout drawerLayout;
	public LinearLayout leftPanel;
	public RecyclerView leftPanelList;
	public LinearLayout fragmentOverlay;
	public LinearLayout leftPanelLoggedin;
	public ImageView leftPanelPicture;
	TextView leftPanelEmail;
	TextView leftPanelName;
	TextView leftPanelNotValid;
	public MenuAdapter menuAdapter;
	/**
	 * Counts back presses on the main screen. confirmExit finishes the activity on the second
	 * press and resets this to 0 five seconds after the first.
	 */
	public int backPressCount = 0;
	/**
	 * Created at the end of onCreate, registered in onResume and unregistered in onPause, so it
	 * only receives events while the activity is resumed.
	 */
	ConnectivityReceiver connectivityReceiver;
	/**
	 * Number of fragments pushed since the main screen was last shown. 0 means the main screen is
	 * showing; each show* method adds one, popFragment removes one, and showMainScreen resets it.
	 */
	public int fragmentDepth = 0;
	public boolean homeVisible = true;
	public boolean rootVisible = true;
	/**
	 * Set by refreshAccount when a stored user exists. It is cleared by logout and when the last
	 * started instance stops, and onStart resyncs only while it is false.
	 */
	public boolean loggedIn = false;
	public boolean emailPromptShown = false;
	/**
	 * Keeps the expiry dialog to at most one showing per activity instance, even when syncAccount
	 * runs several times.
	 */
	public boolean expireDialogShown = false;
	/**
	 * Cleared in onStop once no instance is started. Server callbacks check it so that they do no
	 * UI work after the app has gone to the background.
	 */
	public boolean activityVisible = true;
	/**
	 * The first CONNECTED broadcast after registration is ignored, so only later reconnections
	 * start a sync.
	 */
	public boolean skipNextConnectivityEvent = true;

	AppHomeFragment homeFragment;
	AppListFragment appListFragment;
	public CalculateFragment calculateFragment;
	public HelpFragment helpFragment;
	public SavedFragment savedFragment;
	public AboutFragment aboutFragment;

	private AdView adView;
	/**
	 * Request code for LoginActivity. It is matched in onActivityResult to reload the account
	 * after a successful login.
	 */
	private static int loginRequestCode = 77;
	/**
	 * Static, so the count is shared by every MainActivity instance. It is incremented in onStart
	 * and decremented in onStop, and the app counts as visible while it is above zero.
	 */
	private static int startedCount = 0;
	/**
	 * Null until a load succeeds. It is set back to null when a load fails or once the ad has been
	 * shown, so maybeShowInterstitial never shows the same ad twice.
	 */
	private InterstitialAd interstitialAd;

	/**
	 * Screens opened since the last interstitial. countScreen raises them, and
	 * maybeShowInterstitial resets the one that triggered the ad.
	 */
	public int fortuneOpenCount = 0;
	public int calcOpenCount = 0;

	/**
	 * Outer instance needed to create the inner MenuItem and SavedItem objects below and in
	 * saveWord.
	 */
	private FortuneData fortuneData = new FortuneData();
	/**
	 * The third MenuItem argument is the id that onMenuItem dispatches on. The guest list has
	 * login (0) and remove-ads (6) and has no logout.
	 */
	public List<FortuneData.MenuItem> guestMenu = Arrays.asList(
			fortuneData.new MenuItem("ورود به سیستم", R.string.loginIcon, 0),
			fortuneData.new MenuItem("فال ابجد", R.string.fortuneIcon, 1),
			fortuneData.new MenuItem("محاسبه ابجد", R.string.calculateIcon, 2),
			fortuneData.new MenuItem("کلمات ذخیره شده", R.string.bookmarkFullIcon, 9),
			fortuneData.new MenuItem("راهنما ابجد کبیر", R.string.helpDarkIcon, 4),
			fortuneData.new MenuItem("راهنما ابجد صغیر", R.string.helpLightIcon, 5),
			fortuneData.new MenuItem("حذف تبلیغات", R.string.starIcon, 6),
			fortuneData.new MenuItem("اشتراک با دوستان", R.string.shareIcon, 10),
			fortuneData.new MenuItem("درباره", R.string.aboutIcon, 3),
			fortuneData.new MenuItem("معرفی سایر نرم افزارها", R.string.appsIcon, 13));

	/**
	 * Same as the guest list without login (0) and with logout (8) added. It is used for a stored
	 * user whose ads are still on.
	 */
	public List<FortuneData.MenuItem> loggedInMenu = Arrays.asList(
			fortuneData.new MenuItem("فال ابجد", R.string.fortuneIcon, 1),
			fortuneData.new MenuItem("محاسبه ابجد", R.string.calculateIcon, 2),
			fortuneData.new MenuItem("کلمات ذخیره شده", R.string.bookmarkFullIcon, 9),
			fortuneData.new MenuItem("راهنما ابجد کبیر", R.string.helpDarkIcon, 4),
			fortuneData.new MenuItem("راهنما ابجد صغیر", R.string.helpLightIcon, 5),
			fortuneData.new MenuItem("حذف تبلیغات", R.string.starIcon, 6),
			fortuneData.new MenuItem("اشتراک با دوستان", R.string.shareIcon, 10),
			fortuneData.new MenuItem("درباره", R.string.aboutIcon, 3),
			fortuneData.new MenuItem("معرفی سایر نرم افزارها", R.string.appsIcon, 13),
			fortuneData.new MenuItem("خروج از سیستم", R.string.ejectIcon, 8));

	/**
	 * Swaps remove-ads (6) for extend (7). syncAccount selects it when the server reports ads as
	 * "0".
	 */
	public List<FortuneData.MenuItem> premiumMenu = Arrays.asList(
			fortuneData.new MenuItem("فال ابجد", R.string.fortuneIcon, 1),
			fortuneData.new MenuItem("محاسبه ابجد", R.string.calculateIcon, 2),
			fortuneData.new MenuItem("کلمات ذخیره شده", R.string.bookmarkFullIcon, 9),
			fortuneData.new MenuItem("راهنما ابجد کبیر", R.string.helpDarkIcon, 4),
			fortuneData.new MenuItem("راهنما ابجد صغیر", R.string.helpLightIcon, 5),
			fortuneData.new MenuItem("تمدید زمان حذف آگهی", R.string.starIcon, 7),
			fortuneData.new MenuItem("اشتراک با دوستان", R.string.shareIcon, 10),
			fortuneData.new MenuItem("درباره", R.string.aboutIcon, 3),
			fortuneData.new MenuItem("معرفی سایر نرم افزارها", R.string.appsIcon, 13),
			fortuneData.new MenuItem("خروج از سیستم", R.string.ejectIcon, 8));

	/**
	 * Filled by loadFortunes. askNewFortune picks one entry at random, and each entry's words feed
	 * the three slots.
	 */
	public List<FortuneData.Fortune> fortunes = new ArrayList<>();
	TextView fortuneValue;
	TextView slot1;
	TextView slot2;
	TextView slot3;
	TextView waitText;
	LinearLayout fortuneDesc;
	LinearLayout slotHolder;
	LinearLayout calculateHolder;
	LinearLayout fortuneDescPart;
	FloatingActionButton fortuneFabBtn;
	FloatingActionButton calculateFabBtn;

	/**
	 * NumberConverter instance used for the online check, date parsing and digit conversion.
	 */
	NumberConverter networkHelper = new NumberConverter();
	AppsManager categoryStore = new AppsManager();

	/**
	 * These three fields are filled asynchronously by the listeners registered in onCreate.
	 * showHome passes along whatever has arrived by the time it runs.
	 */
	public boolean hasCategories = false;
	List<AppsManager.Category> categories = new ArrayList<>();
	int categoryCount = 0;

	/**
	 * Stays null until the first confirmed fortune. Taps on slotHolder ask for a fortune only
	 * while it is null; after that, only the fab asks.
	 */
	FortuneData.Fortune currentFortune = null;
	/**
	 * Counts the WordSpinners that have finished. showFortuneResult acts only when it reaches 3.
	 */
	int finishedSpins = 0;
	/**
	 * True from the start of the slide-down until the slide-back ends. While it is set, taps that
	 * would start another fortune or open the calculator are ignored.
	 */
	boolean isSpinning = false;

	/**
	 * Pushes the app catalogue home fragment, passing the app id as its token, and starts a fresh
	 * new-apps check that toggles the menu icon and redraws the drawer list.
	 */
	public void showHome() {
		fragmentDepth++;

		Bundle bundle = new Bundle();
		bundle.putString("token", getString(R.string.app_id));
		bundle.putBoolean("negate", false);
		bundle.putFloat("alpha", 1.0f);

		homeFragment = new AppHomeFragment();
		homeFragment.setArguments(bundle);
		showFragment("appHomeFragment", homeFragment);

		categoryStore.checkNewApps(this, new AppsManager.NewAppsListener() {
			@Override
			public void onResult(boolean taskResult) {
				hasCategories = taskResult;
				menuIcon.setVisibility(taskResult ? View.VISIBLE : View.GONE);
				menuAdapter.notifyDataSetChanged();
			}
		});

		// The lookup by tag finds the new fragment straight away because showFragment runs
		// executePendingTransactions before returning.
		AppHomeFragment fragment = (AppHomeFragment) getSupportFragmentManager().findFragmentByTag("appHomeFragment");
		if (fragment != null) {
			// Hands over the cached category data and wires back to popFragment and category taps
			// to showAppList.
			fragment.setCategories(categoryCount, categories, hasCategories);
			fragment.setBackListener(new AppsManager.BackListener() {
				@Override
				public void onBack() {
					popFragment();
				}
			});
			fragment.setCategoryListener(new AppsManager.CategoryListener() {
				@Override
				public void onCategorySelected(int categoryId, String categoryName) {
					showAppList(categoryId, categoryName);
				}
			});
		}
	}

	/**
	 * Pushes the app list for one category. Its back action pops exactly one level, because this
	 * push added one to fragmentDepth.
	 */
	public void showAppList(int categoryId, String categoryName) {
		fragmentDepth++;

		Bundle bundle = new Bundle();
		bundle.putInt("category", categoryId);
		bundle.putString("name", categoryName);

		appListFragment = new AppListFragment();
		appListFragment.setArguments(bundle);
		showFragment("appListFragment", appListFragment);

		AppListFragment fragment = (AppListFragment) getSupportFragmentManager().findFragmentByTag("appListFragment");
		if (fragment != null) {
			fragment.setBackListener(new AppsManager.BackListener() {
				@Override
				public void onBack() {
					popFragment();
				}
			});
		}
	}

	/**
	 * Each of these show methods creates a fresh fragment instance, adds one to fragmentDepth and
	 * pushes the fragment through showFragment.
	 */
	public void showCalculator() {
		fragmentDepth++;

		Bundle bundle = new Bundle();
		calculateFragment = new CalculateFragment();
		calculateFragment.setArguments(bundle);
		showFragment("calculateFragment", calculateFragment);
	}

	/**
	 * onMenuItem passes 1 for item 4 and 0 for item 5; the value reaches HelpFragment as the "big"
	 * argument.
	 */
	public void showHelp(int big) {
		fragmentDepth++;

		Bundle bundle = new Bundle();
		bundle.putInt("big", big);
		helpFragment = new HelpFragment();
		helpFragment.setArguments(bundle);
		showFragment("helpFragment", helpFragment);
	}

	public void showSaved() {
		fragmentDepth++;

		Bundle bundle = new Bundle();
		savedFragment = new SavedFragment();
		savedFragment.setArguments(bundle);
		showFragment("savedFragment", savedFragment);
	}

	public void showAbout() {
		fragmentDepth++;

		Bundle bundle = new Bundle();
		aboutFragment = new AboutFragment();
		aboutFragment.setArguments(bundle);
		showFragment("aboutFragment", aboutFragment);
	}

	/**
	 * Replaces the fortune list with the rows read from SavedStore. On IOException the list keeps
	 * its previous contents, which is empty at startup.
	 */
	void loadFortunes() {
		try {
			SavedStore fortuneStore = new SavedStore(this);
			fortuneStore.openDatabase();
			fortunes = fortuneStore.getFortunes();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns to the main screen by hiding the fragment container rather than popping the back
	 * stack, then reloads the banner.
	 */
	public void showMainScreen() {
		rootVisible = true;
		homeVisible = true;
		findViewById(R.id.fragmentContainer).setVisibility(View.GONE);
		fragmentDepth = 0;
		adView.loadAd(new AdRequest.Builder().build());
		final Handler handler = new Handler();
		// Staggers the entrance: at 500 ms the letter spinners start and the fortune part fades
		// in, ending at 1000 ms; the calculate holder then fades in from 1000 ms to 1500 ms.
		// onCreate sets both of these to alpha 0 first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startSlotSpinners();
				fortuneDescPart.animate().alpha(1).setDuration(500);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						calculateHolder.animate().alpha(1).setDuration(500);
					}
				}, 500);
			}
		}, 500);
	}

	/**
	 * Shows the interstitial only when the cached "ads" preference is "1" and an ad has loaded. It
	 * resets the counter named by which, then immediately starts loading the next ad.
	 */
	public void maybeShowInterstitial(String which) {
		SharedPreferences preferencesCache = PreferenceManager.getDefaultSharedPreferences(this);
		String ads = preferencesCache.getString("ads", "1");
		if (ads.equals("1")) {
			if (interstitialAd != null) {
				if (which.equals("fortune")) {
					fortuneOpenCount = 0;
				} else if (which.equals("calc")) {
					calcOpenCount = 0;
				}
				interstitialAd.show(this);
				loadInterstitial();
			} else {
				// When no ad is ready the counter is not reset, so the next countScreen call for
				// that screen tries again.
				Log.d("TAG", "The interstitial ad wasn't ready yet.");
			}
		}
	}

	public void loadInterstitial() {
		// Loads one interstitial asynchronously. The callback stores it in interstitialAd on
		// success and clears the field on failure.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Load an ad.
		InterstitialAd.load(
				this,
				"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
				adRequest, new InterstitialAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						// Handle the error
						Log.i("Abjad", loadAdError.getMessage());
						interstitialAd = null;
					}

					@Override
					public void onAdLoaded(InterstitialAd ad) {
						interstitialAd = ad;
                        Log.i("Abjad", "onAdLoaded");
						// Clearing the field when the ad is shown, in onAdShowedFullScreenContent,
						// stops a second show of the same ad until the reload started by
						// maybeShowInterstitial arrives.
						interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Called when fullscreen content failed to show.
								Log.d("Abjad", "The ad failed to show.");
							}

							@Override
							public void onAdDismissedFullScreenContent() {
								// Called when fullscreen content is dismissed.
								Log.d("Abjad", "The ad was dismissed.");
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// Called when fullscreen content is shown.
								interstitialAd = null;
								Log.d("Abjad", "The ad was shown.");
							}
						});
					}
				});
	}

	/**
	 * Counts one opening of the named screen and asks for an interstitial once either counter
	 * reaches 2. For example, the second finished fortune moves fortuneOpenCount from 1 to 2 and
	 * triggers the ad.
	 */
	public void countScreen(String which) {
		if (which.equals("fortune")) {
			fortuneOpenCount++;
		} else if (which.equals("calc")) {
			calcOpenCount++;
		}
		if (fortuneOpenCount >= 2 || calcOpenCount >= 2) {
			maybeShowInterstitial(which);
		}
	}

	/**
	 * Clears the in-memory session first, then swaps in the guest menu, so the UI updates even if
	 * clearing the stored user fails below.
	 */
	public void logout() {
		appData.userId = "";
		appData.user = null;
		appData.sessionToken = "";
		loggedIn = false;
		leftPanelLoggedin.setVisibility(View.GONE);
		menuAdapter = new MenuAdapter(this, guestMenu, new MenuAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int itemId) {
				drawerLayout.closeDrawer(leftPanel);
				onMenuItem(itemId);
			}
		});
		leftPanelList.setAdapter(menuAdapter);
		try {
			UserStore userStore = new UserStore(this);
			userStore.clearUser();
			userStore.close();
			// Restores the ad preferences to their signed-out defaults and broadcasts the same
			// values on the "ads" action for receivers elsewhere in the app.
			SharedPreferences.Editor config = PreferenceManager.getDefaultSharedPreferences(this).edit();
			config.putString("ads", "1");
			config.putString("noadsexpire", "");
			config.putString("price", "");
			config.putString("status", "");
			config.putString("currency", "");
			config.apply();
			Intent broadcastIntent = new Intent("ads");
			broadcastIntent.putExtra("ads", "1");
			broadcastIntent.putExtra("noadsexpire", "");
			sendBroadcast(broadcastIntent);

			// No user is stored any more, so refreshAccount only hides the account panel;
			// showMainScreen then closes any open fragments.
			refreshAccount(false);
			showMainScreen();
		} catch (IOException | SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a drawer item id to its action. The checks are independent ifs, and each id matches at
	 * most one of them.
	 */
	public void onMenuItem(int itemId) {
		if (itemId == 0) showLogin();
		if (itemId == 1) showMainScreen();
		if (itemId == 2) showCalculator();
		if (itemId == 3) showAbout();
		if (itemId == 4) showHelp(1);
		if (itemId == 5) showHelp(0);
		if (itemId == 9) showSaved();
		if (itemId == 10) {
			Toast.makeText(MainActivity.this, R.string.share_friends, Toast.LENGTH_LONG).show();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			String content = "https://play.google.com/store/apps/details?id=com.lorlatia.zt.abjad";
			intent.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_using)));
		}
		// Remove-ads: offline shows the no-net dialog (type 0); with no user it offers login or
		// registration; otherwise an "EMAIL_VALID" value of "4" asks for email validation, and any
		// other value, including the default "1", opens the purchase dialog.
		if (itemId == 6) {
			if (!networkHelper.isOnline(this)) {
				showNoNetDialog(0);
			} else if (appData.userId.equals("")) {
				showLoginRegister();
			} else {
				SharedPreferences config = PreferenceManager.getDefaultSharedPreferences(this);
				String validEmail = config.getString("EMAIL_VALID", "1");
				if (validEmail.equals("4")) {
					showValidateEmail();
				} else {
					showRegister();
				}
			}
		}
		// Extend, offered only in the premium menu, needs a connection; offline shows the no-net
		// dialog with type 1.
		if (itemId == 7) {
			if (!networkHelper.isOnline(this)) {
				showNoNetDialog(1);
			} else {
				showExtend(0);
			}
		}
		// Logout goes through a confirmation dialog; only a confirm calls logout.
		if (itemId == 8) {
			ConfirmDialog logoutDialog = ConfirmDialog.newInstance(
					getString(R.string.logout_title),
					getString(R.string.logout_msg),
					getString(R.string.validate),
					getString(R.string.cancel));
			logoutDialog.setListener(new ConfirmDialog.ConfirmListener() {
				@Override
				public void onConfirm() {
					logout();
				}

				@Override
				public void onCancel() {

				}
			});
			logoutDialog.show(getSupportFragmentManager(), "consentDialog");
		}
		if (itemId == 13) {
			showHome();
		}
	}

	/**
	 * The price is cached by syncAccount. While it still holds the default "0", no purchase dialog
	 * opens and an error toast shows instead. The caller must ensure appData.user is set, because
	 * its fields fill the dialog.
	 */
	public void showExtend(int mode) {
		SharedPreferences configCache = PreferenceManager.getDefaultSharedPreferences(this);
		String price = configCache.getString("price", "0");
		if (price.equals("0")) {
			Toast.makeText(MainActivity.this, R.string.error, Toast.LENGTH_LONG).show();
		} else {
			PreExtendDialog.newInstance(
					mode,
					getString(R.string.app_id),
					appData.user.getId(),
					appData.user.getName(),
					appData.user.getEmail(),
					appData.user.getPhone()
			).show(getSupportFragmentManager(), "preExtendDialog");
		}
	}

	/**
	 * Same price guard as showExtend, for the first purchase. It also reads appData.user, which
	 * onMenuItem only reaches with a non-empty userId.
	 */
	public void showRegister() {
		SharedPreferences configCache = PreferenceManager.getDefaultSharedPreferences(this);
		String price = configCache.getString("price", "0");
		if (price.equals("0")) {
			Toast.makeText(MainActivity.this, R.string.error, Toast.LENGTH_LONG).show();
		} else {
			PreRegisterDialog.newInstance(
					getString(R.string.app_id),
					appData.user.getId(),
					appData.user.getName(),
					appData.user.getEmail(),
					appData.user.getPhone()
			).show(getSupportFragmentManager(), "preRegisterDialog");
		}
	}

	/**
	 * Informational prompt only: both listener methods are empty, so closing it does nothing
	 * further.
	 */
	public void showValidateEmail() {
		emailPromptShown = true;
		ConfirmDialog confirmDialog = ConfirmDialog.newInstance(
				getString(R.string.validate_email),
				getString(R.string.validate_email_text),
				getString(R.string.continue_pay),
				""
		);
		confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {

			}

			@Override
			public void onCancel() {

			}
		});
		confirmDialog.show(getSupportFragmentManager(), "consentDialog");
	}

	/**
	 * The flag is never reset in this class, so the dialog appears at most once per activity
	 * instance.
	 */
	public void showExpireDialog(int diffDays) {
		if (!expireDialogShown) {
			expireDialogShown = true;
			ExpireDialog.newInstance(
					diffDays,
					appData.user.getId()
			).show(getSupportFragmentManager(), "expireDialog");
		}
	}

	/**
	 * Type 0 uses the registration text and type 1 the extend text; any other type gives an empty
	 * description.
	 */
	public void showNoNetDialog(int type) {
		String desc = "";
		if (type == 0) {
			desc = getString(R.string.no_net_register);
		} else if (type == 1) {
			desc = getString(R.string.no_net_extend);
		}
		NoNetDialog noNetDialog = NoNetDialog.newInstance(desc);
		noNetDialog.setListener(new NoNetDialog.NoNetListener() {
			// On retry while online, a signed-out user gets the login dialog and a signed-in user
			// gets a fresh account sync; the purchase dialog is not reopened.
			@Override
			public void onRetry() {
				if (networkHelper.isOnline(MainActivity.this)) {
					if (appData.userId.equals("")) {
						showLoginRegister();
					} else {
						syncAccount();
					}
				}
			}
		});
		noNetDialog.show(getSupportFragmentManager(), "noNetDialog");
	}

	public void showLoginRegister() {
		LoginDialog loginDialog = LoginDialog.newInstance(R.drawable.ztapps, R.drawable.icon_large);
		loginDialog.show(getSupportFragmentManager(), "loginRegisterDialog");
	}

	/**
	 * Online, this opens LoginActivity for a result that onActivityResult handles. Offline, the
	 * dialog's confirm calls showLogin again, so the user can retry until a connection exists.
	 */
	public void showLogin() {
		if (networkHelper.isOnline(MainActivity.this)) {
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("header", R.drawable.ztapps);
			bundle.putInt("logo", R.drawable.icon_large);
			bundle.putString("privacy", "https://www.apps-site.example/apps/abjad/fa/privacy-policy.htm");
			intent.putExtra("loginBundle", bundle);
			startActivityForResult(intent, loginRequestCode);
		} else {
			ConfirmDialog confirmDialog = ConfirmDialog.newInstance(
					getString(R.string.no_internet),
					getString(R.string.no_internet_desc),
					getString(R.string.try_again),
					""
			);
			confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
				@Override
				public void onConfirm() {
					showLogin();
				}

				@Override
				public void onCancel() {

				}
			});
			confirmDialog.show(getSupportFragmentManager(), "consentDialog");
		}
	}

	/**
	 * Posts the user id, the app token, ANDROID_ID, the device model and "android" followed by the
	 * OS release (for example "android13") to the account endpoint. It requires appData.user to be
	 * non-null.
	 */
	public void syncAccount() {
		@SuppressLint("HardwareIds")
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		final String deviceName = android.os.Build.MODEL;
		final String osName = android.os.Build.VERSION.RELEASE;

		HttpTask httpTask = new HttpTask(null, new HttpTask.Callback() {
			@Override
			public void onResponse(String response) {
				// A response that arrives after the app went to the background is dropped.
				if (!activityVisible) return;
				if (!response.equals("")) {
					try {
						// The server answers with Base64-encoded JSON
						byte[] data = Base64.decode(response, Base64.DEFAULT);
						String text = new String(data, "UTF-8");
						JSONObject json = new JSONObject(text);
						String status = json.getString("status");
						// A "logout" status waits one second, reports the logout to the same
						// endpoint with act=logout, and then logs out locally whatever that reply
						// contains.
						if (status.equals("logout")) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									HttpTask reportTask = new HttpTask(null, new HttpTask.Callback() {
										@Override
										public void onResponse(String response) {
											if (activityVisible) logout();
										}
									});

									StringBuilder stringBuilder = new StringBuilder();
									stringBuilder.append("act=logout&ud=" + appData.user.getId());
									stringBuilder.append("&token=" + getString(R.string.app_id));
									stringBuilder.append("&id=" + deviceId);
									stringBuilder.append("&device=" + deviceName);
									stringBuilder.append("&os=android" + osName);
									reportTask.execute(getString(R.string.ad_domain) + "app_upload/applications/appintro/api/default.aspx",
											stringBuilder.toString());
								}
							}, 1000);
						} else {
							// Each getString throws JSONException if its key is missing. Because
							// apply comes after all the puts, a missing field leaves the stored
							// preferences unchanged.
							SharedPreferences.Editor config = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
							config.putString("ads", json.getString("ads"));
							config.putString("noadsexpire", json.getString("noadsexpire"));
							config.putString("price", json.getString("price"));
							config.putString("status", json.getString("status"));
							config.putString("currency", json.getString("currency"));
							config.apply();

							// An "ads" value of "0" marks an active ad-free period: the premium
							// menu replaces the logged-in one and the expiry date is shown.
							if (json.getString("ads").equals("0")) {
								menuAdapter = new MenuAdapter(MainActivity.this, premiumMenu, new MenuAdapter.OnItemClickListener() {
									@Override
									public void onItemClick(int itemId) {
										drawerLayout.closeDrawer(leftPanel);
										onMenuItem(itemId);
									}
								});
								leftPanelList.setAdapter(menuAdapter);
								// The server date is parsed with a 12-hour pattern and converted
								// to a Jalali date. One is added to the month because Calendar
								// months start at 0; for example, March gives 2 + 1 = 3.
								Date noAdsExpireDate = networkHelper.parseDate(json.getString("noadsexpire"), "MM/dd/yyyy HH:mm:ss a");
								Calendar c = Calendar.getInstance();
								c.setTime(noAdsExpireDate);
								JalaliDate currentDate = new JalaliDate();
								JalaliDate expiryDate = new JalaliDate();
								expiryDate.setGregorian(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
								leftPanelNotValid.setText(getString(R.string.extend_until, networkHelper.convertDigits(expiryDate.getDateString())));
								leftPanelNotValid.setVisibility(View.VISIBLE);
								final int diffDays = currentDate.daysBetween(expiryDate.getTime(), currentDate.getTime());
								// Only when the day difference is between 0 and 7 inclusive is the
								// expiry dialog queued, one second later.
								if (diffDays <= 7 && diffDays >= 0) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											showExpireDialog(diffDays);
										}
									}, 1000);
								}
							} else {
								menuAdapter = new MenuAdapter(MainActivity.this, loggedInMenu, new MenuAdapter.OnItemClickListener() {
									@Override
									public void onItemClick(int itemId) {
										drawerLayout.closeDrawer(leftPanel);
										onMenuItem(itemId);
									}
								});
								leftPanelList.setAdapter(menuAdapter);
								leftPanelNotValid.setVisibility(View.GONE);
							}

							// Other components receive the new ad state on the "ads" action,
							// matching the broadcast sent by logout.
							Intent broadcastIntent = new Intent("ads");
							broadcastIntent.putExtra("ads", json.getString("ads"));
							broadcastIntent.putExtra("noadsexpire", json.getString("noadsexpire"));
							sendBroadcast(broadcastIntent);
						}
					} catch (UnsupportedEncodingException | JSONException e) {
						e.printStackTrace();
					}
				} else {
					// An empty response sends the user back to the main screen.
					showMainScreen();
				}
			}
		});

		StringBuilder str = new StringBuilder();
		str.append("ud=" + appData.user.getId());
		str.append("&token=" + getString(R.string.app_id));
		str.append("&id=" + deviceId);
		str.append("&device=" + deviceName);
		str.append("&os=android" + osName);
		httpTask.execute(getString(R.string.ad_domain) + "app_upload/applications/appintro/api/default.aspx",
				str.toString());
	}

	/**
	 * With the fragment container hidden the main screen is showing, so back asks to exit;
	 * otherwise it steps back one fragment.
	 */
	@Override
	public void onBackPressed() {
		if (findViewById(R.id.fragmentContainer).getVisibility() == View.GONE) {
			confirmExit();
		} else {
			popFragment();
		}
	}

	/**
	 * First press: count becomes 1, a toast appears and a 5-second timer resets the count. A
	 * second press within those 5 seconds finishes the activity; after them, the first-press path
	 * runs again.
	 */
	public void confirmExit() {
		if (backPressCount == 1) {
			finish();
		} else {
			backPressCount++;
			Toast.makeText(MainActivity.this, R.string.exit, Toast.LENGTH_LONG).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					backPressCount = 0;
				}
			}, 5000);
		}
	}

	/**
	 * With depth 2 or more, one back-stack entry is popped. At depth 1 the last fragment is not
	 * popped; the container is hidden through showMainScreen instead. At depth 0 nothing happens.
	 */
	public void popFragment() {
		if (fragmentDepth > 1) {
			fragmentDepth--;
			getSupportFragmentManager().popBackStack();
		} else if (fragmentDepth == 1) {
			showMainScreen();
		}
	}

	/**
	 * Replaces the container's fragment when it is empty or when a fragment with this tag already
	 * exists. Otherwise it hides the current fragment and adds the new one on top, which keeps the
	 * hidden fragment's state for popBackStack.
	 */
	public void showFragment(String tag, Fragment frag) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		if (currentFrag == null || getSupportFragmentManager().findFragmentByTag(tag) != null) {
			transaction.replace(R.id.fragmentContainer, frag, tag);
		} else {
			transaction.hide(currentFrag);
			transaction.add(R.id.fragmentContainer, frag, tag);
		}
		transaction.addToBackStack(null);
		transaction.commit();
		// Running the transaction now lets callers find the fragment by tag as soon as this
		// returns, and makes the container visible only after the fragment is in place.
		getSupportFragmentManager().executePendingTransactions();
		findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView so the layout inflates
		// with it.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		menuButton = findViewById(R.id.menuBtn);
		menuIcon = findViewById(R.id.menuIcon);
		calculateButton = findViewById(R.id.calculateBtn);
		drawerLayout = findViewById(R.id.drawer_layout);
		leftPanel = findViewById(R.id.leftPanel);
		leftPanelList = findViewById(R.id.leftPanelList);
		fragmentOverlay = findViewById(R.id.fragmentOverlay);
		leftPanelLoggedin = findViewById(R.id.leftPanelLoggedin);
		leftPanelPicture = findViewById(R.id.leftPanelPicture);
		leftPanelEmail = findViewById(R.id.leftPanelEmail);
		leftPanelName = findViewById(R.id.leftPanelName);
		leftPanelNotValid = findViewById(R.id.leftPanelNotValid);
		fragmentOverlay.setVisibility(View.GONE);
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);

		loadFortunes();
		slot1 = findViewById(R.id.slot1);
		slot2 = findViewById(R.id.slot2);
		slot3 = findViewById(R.id.slot3);
		waitText = findViewById(R.id.waitText);
		fortuneValue = findViewById(R.id.fortuneValue);
		fortuneDesc = findViewById(R.id.fortuneDesc);
		slotHolder = findViewById(R.id.slotHolder);
		calculateHolder = findViewById(R.id.calculateHolder);
		fortuneDescPart = findViewById(R.id.fortuneDescPart);
		fortuneFabBtn = findViewById(R.id.fortuneFabBtn);
		calculateFabBtn = findViewById(R.id.calculateFabBtn);
		adView = findViewById(R.id.adView);
		// Starting state for the main screen: banner hidden until an ad loads, and both parts
		// transparent until showMainScreen fades them in.
		adView.setVisibility(View.GONE);
		calculateHolder.setAlpha(0);
		fortuneDescPart.setAlpha(0);
		fortuneValue.setVisibility(View.GONE);
		waitText.setVisibility(View.INVISIBLE);

		calculateHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isSpinning) showCalculator();
			}
		});

		// Initialize the Mobile Ads SDK.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		SharedPreferences preferencesCache = PreferenceManager.getDefaultSharedPreferences(this);
		String ads = preferencesCache.getString("ads", "1");

		// Banner and interstitial are set up only when the cached preference is "1".
		// showMainScreen still requests a banner, but without this listener the view stays GONE.
		if (ads.equals("1")) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
				}
			});

			loadInterstitial();
		}

		calculateFabBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isSpinning) showCalculator();
			}
		});

		// Taps on the slots only start the first fortune; after that, a new fortune is started
		// only through the fab.
		slotHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (currentFortune == null) {
					if (!isSpinning) askNewFortune();
				}
			}
		});

		fortuneFabBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isSpinning) askNewFortune();
			}
		});

		// appData has to be assigned before refreshAccount at the end of onCreate, which reads and
		// writes it.
		appData = (ApplicationData) getApplication();

		categoryStore.setToken(getString(R.string.app_id));
		// The first callback toggles the menu icon. The second caches the category data that
		// showHome later passes to the home fragment.
		categoryStore.checkNewApps(this, new AppsManager.NewAppsListener() {
			@Override
			public void onResult(boolean taskResult) {
				hasCategories = taskResult;
				menuIcon.setVisibility(taskResult ? View.VISIBLE : View.GONE);
			}
		});
		categoryStore.loadCategories(this, new AppsManager.CategoriesListener() {
			@Override
			public void onCategoriesLoaded(int categoryNum, List<AppsManager.Category> cat) {
				categoryCount = categoryNum;
				categories = cat;
			}
		});

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		leftPanelList.setLayoutManager(mLayoutManager);

		// The guest menu is the default; refreshAccount below replaces it when a stored user
		// exists.
		menuAdapter = new MenuAdapter(this, guestMenu, new MenuAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int itemId) {
				drawerLayout.closeDrawer(leftPanel);
				onMenuItem(itemId);
			}
		});
		leftPanelList.setAdapter(menuAdapter);

		// Unlike the fab, this button does not check isSpinning. It closes an open drawer first so
		// the calculator is not covered.
		calculateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (drawerLayout.isDrawerOpen(leftPanel)) {
					drawerLayout.closeDrawer(leftPanel);
				}
				showCalculator();
			}
		});

		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (drawerLayout.isDrawerOpen(leftPanel)) {
					drawerLayout.closeDrawer(leftPanel);
				} else {
					drawerLayout.openDrawer(leftPanel);
				}
			}
		});

		// The account is read before the main screen is shown. The receiver is created here but is
		// only registered in onResume.
		refreshAccount(false);
		showMainScreen();
		connectivityReceiver = new ConnectivityReceiver();
	}

	/**
	 * Uses the first three entries of results, so at least three words are required. Each spinner
	 * reports text on its own thread, and runOnUiThread posts it to its slot. Every finish adds
	 * one to finishedSpins and lets showFortuneResult check for the third.
	 */
	void spinSlots(String[] results) {
		WordSpinner word1 = new WordSpinner(results[0], 1, 30, 100,
				new WordSpinner.SpinListener() {
					@Override
					public void onTick(final String textToShow) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								slot1.setText(textToShow);
							}
						});
					}

					@Override
					public void onFinished() {
						finishedSpins += 1;
						showFortuneResult();
					}
				});
		word1.start();
		WordSpinner word2 = new WordSpinner(results[1], 2, 30, 200,
				new WordSpinner.SpinListener() {
					@Override
					public void onTick(final String textToShow) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								slot2.setText(textToShow);
							}
						});
					}

					@Override
					public void onFinished() {
						finishedSpins += 1;
						showFortuneResult();
					}
				});
		word2.start();
		WordSpinner word3 = new WordSpinner(results[2], 3, 30, 300,
				new WordSpinner.SpinListener() {
					@Override
					public void onTick(final String textToShow) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								slot3.setText(textToShow);
							}
						});
					}

					@Override
					public void onFinished() {
						finishedSpins += 1;
						showFortuneResult();
					}
				});
		word3.start();
	}

	/**
	 * Acts only after the third spinner finishes. On the UI thread it counts a fortune screen,
	 * which may show an interstitial, sets the meaning text and slides the slots back up.
	 */
	void showFortuneResult() {
		if (finishedSpins == 3) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					countScreen("fortune");
					fortuneValue.setText(currentFortune.getMeaning());
					slideSlotHolder(false);
				}
			});
		}
	}

	/**
	 * A confirm picks a uniformly random fortune and resets the finish counter, then hides the old
	 * result and slides the slots down. fortunes must not be empty, because Random.nextInt needs a
	 * positive bound.
	 */
	void askNewFortune() {
		ConfirmDialog confirmDialog = ConfirmDialog.newInstance(
				getString(R.string.new_fortune),
				getString(R.string.new_fortune_desc),
				getString(R.string.validate),
				getString(R.string.cancel));
		confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				currentFortune = fortunes.get(new Random().nextInt(fortunes.size()));
				finishedSpins = 0;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						fortuneValue.setVisibility(View.GONE);
						fortuneDesc.setVisibility(View.GONE);
						slideSlotHolder(true);
					}
				});
			}

			@Override
			public void onCancel() {
			}
		});
		confirmDialog.show(getSupportFragmentManager(), "consentDialog");
	}

	/**
	 * Moves slotHolder down by a quarter of the screen height using integer division; a 1920-pixel
	 * display gives 480. Moving back to 0 ends the spin.
	 */
	void slideSlotHolder(boolean top) {
		ViewPropertyAnimator animation = null;
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		final int height = size.y;
		if (top) {
			isSpinning = true;
			animation = slotHolder.animate()
					.translationY(height / 4)
					.setDuration(500);
			animation.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					waitText.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// The fortune's words are split on runs of whitespace, and the three slots
					// start spinning 500 ms after the slide ends.
					final String[] results = currentFortune.getWords().split("\\s+");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							spinSlots(results);
						}
					}, 500);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
		} else {
			animation = slotHolder.animate()
					.translationY(0)
					.setDuration(500);
			animation.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					waitText.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The meaning becomes visible and isSpinning is cleared only when the
							// slide back has finished, so no new fortune can start during the
							// animation.
							fortuneValue.setVisibility(View.VISIBLE);
							fortuneDesc.setVisibility(View.GONE);
							isSpinning = false;
						}
					});
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
		}
	}

	/**
	 * Starts three idle letter spinners that write into the same slots; their onFinished callbacks
	 * do nothing. showMainScreen starts a new set each time it runs.
	 */
	void startSlotSpinners() {
		// Start the slot spinners
		SlotSpinner spinner1 = new SlotSpinner(30, 200,
				new SlotSpinner.SlotListener() {
					@Override
					public void onTick(final String letterToShow) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								slot1.setText(letterToShow);
							}
						});
					}

					@Override
					public void onFinished() {

					}
				});
		spinner1.start();
		SlotSpinner spinner2 = new SlotSpinner(30, 100,
				new SlotSpinner.SlotListener() {
					@Override
					public void onTick(final String letterToShow) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								slot2.setText(letterToShow);
							}
						});
					}

					@Override
					public void onFinished() {

					}
				});
		spinner2.start();
		SlotSpinner spinner3 = new SlotSpinner(30, 300,
				new SlotSpinner.SlotListener() {
					@Override
					public void onTick(final String letterToShow) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								slot3.setText(letterToShow);
							}
						});
					}

					@Override
					public void onFinished() {

					}
				});
		spinner3.start();
	}

	/**
	 * Loads the stored user into appData. With a user, it shows the account panel and the
	 * logged-in menu, marks loggedIn, and calls syncAccount, which may switch to the premium menu.
	 * Without one, it only hides the panel and leaves the current menu in place.
	 */
	public void refreshAccount(boolean fromPurchase) {
		try {
			UserStore userStore = new UserStore(this);
			userStore.openDatabase();
			appData.user = userStore.getUser();
			userStore.close();
			if (appData.user != null) {
				leftPanelLoggedin.setVisibility(View.VISIBLE);
				leftPanelEmail.setText(appData.user.getEmail());
				leftPanelName.setText(appData.user.getName());
				appData.userId = appData.user.getId();
				leftPanelNotValid.setVisibility(View.GONE);
				menuAdapter = new MenuAdapter(this, loggedInMenu, new MenuAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(int itemId) {
						drawerLayout.closeDrawer(leftPanel);
						onMenuItem(itemId);
					}
				});
				leftPanelList.setAdapter(menuAdapter);
				this.loggedIn = true;
				syncAccount();
			} else {
				leftPanelLoggedin.setVisibility(View.GONE);
			}
		} catch (IOException | SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mode 1, used after a new save, opens the saved list on confirm; mode 0 just closes the
	 * dialog.
	 */
	public void showSaveResult(String message, final int mode) {
		ConfirmDialog confirmDialog = ConfirmDialog.newInstance(
				getString(R.string.saved_abjad),
				message,
				getString(R.string.continue_pay),
				""
		);
		confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				if (mode == 1) showSaved();
			}

			@Override
			public void onCancel() {

			}
		});
		confirmDialog.show(getSupportFragmentManager(), "consentDialog");
	}

	/**
	 * Compares the word by exact equality with every saved entry. A match reports that the word is
	 * already saved; otherwise a new item is inserted with id 0 and success is reported.
	 */
	public void saveWord(String word, int bigValue, int smallValue) {
		try {
			SavedStore savedStore = new SavedStore(this);
			savedStore.openDatabase();
			List<FortuneData.SavedItem> savedItems = savedStore.getSavedItems();
			boolean alreadyIn = false;
			for (int i = 0; i < savedItems.size(); i++) {
				if (savedItems.get(i).getWord().equals(word)) {
					alreadyIn = true;
					showSaveResult(getString(R.string.already_saved), 0);
				}
			}
			if (!alreadyIn) {
				savedStore.insertSaved(fortuneData.new SavedItem(
						0,
						word,
						bigValue,
						smallValue
				));
				showSaveResult(getString(R.string.save_success), 1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors the registration in onResume, so each pause removes the receiver added by the
		// matching resume.
		unregisterReceiver(connectivityReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, intentFilter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login reloads the account; a cancelled login leaves the guest state
		// unchanged.
		if (requestCode == loginRequestCode && resultCode == RESULT_OK) refreshAccount(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		startedCount += 1;
		// A count of 1 means the app has just become visible. Because onStop cleared loggedIn, a
		// stored user is resynced here; for example, after a return from the background the count
		// goes from 0 to 1 and syncAccount runs.
		if (startedCount == 1) {
			// app became visible
			activityVisible = true;
			if (appData.user != null) {
				if (!loggedIn) {
					syncAccount();
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The count never goes below zero. At zero the app is treated as hidden, and loggedIn is
		// cleared so that the next onStart resyncs the account.
		if (startedCount > 0) {
			startedCount -= 1;
		}
		if (startedCount == 0) {
			activityVisible = false;
			loggedIn = false;
		}
	}

	/**
	 * Inner receiver that reads the activity's fields. It reacts only to a CONNECTED network
	 * state, skips the first such event, and on later ones resyncs a stored user.
	 */
	public class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) return;
			NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (info != null && info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
				if (skipNextConnectivityEvent) {
					skipNextConnectivityEvent = false;
				} else {
					if (appData.user != null) {
						syncAccount();
					}
				}
			}
		}
	}
}
