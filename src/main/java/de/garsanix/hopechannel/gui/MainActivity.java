/*
 * Runs the app's startup screen: on each resume it refreshes tracking, records the installed
 * database version, then cleans the file cache on a background thread. Startup finishes once
 * mainHandler has received both the cache-cleaned and timer-elapsed signals, in either order. In
 * the paid build the timer flag is preset, so HomeActivity opens as soon as cleaning ends. In the
 * free build, picked by a package name ending in "free", an ad is loaded and a five-second
 * countdown runs; when both signals are in, a forward action appears in the action bar for the
 * user to continue, and tapping the ad opens its stored URL.
 */
package de.garsanix.hopechannel.gui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.garsanix.common.helpers.ConnectivityHelpers;
import de.garsanix.common.helpers.DateHelpers;
import de.garsanix.common.imageloader.ImageManager;
import de.garsanix.hopechannel.config.AppSettings;
import de.garsanix.hopechannel.db.DatabaseHelper;
import de.garsanix.hopechannel.db.VODLibrariesAdapter;
import de.garsanix.hopechannel.utils.AdItem;
import de.garsanix.hopechannel.utils.AdsManager;
import de.garsanix.hopechannel.utils.FileCacheManager;
import de.garsanix.hopechannel.utils.ScreenHelpers;
import de.garsanix.hopechannel.widget.ActionBar;
import de.garsanix.hopechannelfree.R;

public class MainActivity extends BaseActivity {

    private static final int HANDLER_MESSAGE_CACHE_CLEANED = 0;
    private static final int HANDLER_MESSAGE_TIMER_ELAPSED = 1;

    /**
     * 5 * 1024 * 1024 = 5,242,880; clearCache compares getCacheSize against this and wipes the
     * whole app cache when it is larger.
     */
    private static final long MAX_CACHE_SIZE = 1024 * 1024 * 5;

    private boolean mIsFreeVersion;
    private boolean mTimerElapsed;
    private boolean mCacheCleaned;
    private boolean mAdLoaded;
    private Context mAppContext;
    private ActionBar mActionBar;
    private TextView mLoadingApp;
    private HopeChannelCountDownTimer mCountDownTimer;

    // The Handler that gets information back from the other threads
    // and performs actions depending on messages
    final Handler mainHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_CACHE_CLEANED:
                    mCacheCleaned = true;
                    break;

                case HANDLER_MESSAGE_TIMER_ELAPSED:
                    mTimerElapsed = true;
                    break;
            }

            // Checked after every message, so the later of the two signals triggers the next step
            // no matter which arrives first.
            if (mCacheCleaned == true && mTimerElapsed == true) {
                if (mIsFreeVersion) {
                    mLoadingApp.setText(getResources().getString(R.string.txt_appReady));
                    mActionBar.addAction(new ContinueAction());
                }
                else {
                    startActivity(new Intent(MainActivity.this, HomeActivity.class));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The build variant is chosen from the package name, ignoring case.
        mIsFreeVersion = getPackageName().toLowerCase().endsWith("free");
        mScreenName = mIsFreeVersion ? "Advertisement" : "Main";
        super.onCreate(savedInstanceState);

        mAppContext = getApplicationContext();
        ScreenHelpers.init(mAppContext);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Start analytics related resources or refresh the existing instances
        startTrackingSession();

        checkInstalledDbVersion();

        if (mIsFreeVersion) {
            handleFreeVersion();
        }
        else {
            handlePaidVersion();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancelling here means the countdown never fires while paused; onResume calls
        // handleFreeVersion again, which resets the flags and starts a new five-second countdown.
        if (mIsFreeVersion && mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    public void handlePaidVersion() {

        setContentView(R.layout.activity_main);

        // The paid version goes to the menu immediately without the need
        // of wait for a loading screen
        mTimerElapsed = true;
        mCacheCleaned = false;

        // Clean the cache to begin the startup process.
        // The clearCache() method sends a message to the handler upon termination and finally
        // launches the menu.
        new Thread() {
            public void run() {
                clearCache();
            }
        }.start();
    }

    public void handleFreeVersion() {

        setContentView(R.layout.activity_main_lite);

        mActionBar = (ActionBar) findViewById(R.id.widget_actionbar);
        mLoadingApp = (TextView) findViewById(R.id.txt_loadingApp);
        mAdLoaded = false;
        mTimerElapsed = false;
        mCacheCleaned = false;

        // Five seconds in total with a tick each second; onTick updates the label and onFinish
        // sends the timer-elapsed message.
        mCountDownTimer = new HopeChannelCountDownTimer(5000, 1000);
        mCountDownTimer.start();

        // Load the ad and clean the cache to begin the startup process.
        // The clearCache() method sends a message to the handler upon termination.
        new Thread() {
            public void run() {
                // Both run on one thread in order, so the cache is cleaned only after the ad has
                // been loaded.
                loadAd();
                clearCache();
            }
        }.start();
    }

    private void checkInstalledDbVersion() {

        // Check whether the installed database version is older than the one required
        // by this version of the app and update the stored version if needed
        if (AppSettings.getInstalledDatabaseVersion(this) < DatabaseHelper.DB_VERSION) {

            // This runs only while the stored database version is below DB_VERSION. Afterwards
            // the stored version is DB_VERSION, so it runs once.
            VODLibrariesAdapter mediaLibrariesAdapter = new VODLibrariesAdapter(this);
            mediaLibrariesAdapter.getLibraryIds();
            mediaLibrariesAdapter.closeDatabase();

            AppSettings.setInstalledDatabaseVersion(this, DatabaseHelper.DB_VERSION);
        }
    }

    /**
     * Delete expired schedule images (and, in the free version, ad images).
     * If the cache size exceeds a certain threshold, delete the entire app-specific cache.
     */
    private void clearCache() {

        try {
            FileCacheManager.deleteExpiredScheduleImages(mAppContext);

            // Ad images are removed only in the free build and only when online; offline the
            // cached ones stay in place.
            if (mIsFreeVersion && ConnectivityHelpers.isNetworkAvailable(mAppContext)) {
                FileCacheManager.deleteAdImages(mAppContext);
            }

            if (FileCacheManager.getCacheSize(mAppContext) > MAX_CACHE_SIZE) {
                FileCacheManager.deleteAppSpecificCache(mAppContext);
            }

            // Sent on success and on failure alike, so a cache error never blocks startup.
            mainHandler.sendEmptyMessage(HANDLER_MESSAGE_CACHE_CLEANED);
        }
        catch (Exception ex) {
            mainHandler.sendEmptyMessage(HANDLER_MESSAGE_CACHE_CLEANED);
        }
    }

    private void loadAd() {

        try {
            ImageView adView = (ImageView) findViewById(R.id.img_ad);
            ImageManager imageManager = new ImageManager(mAppContext, "ads", R.drawable.img_ad_default);

            String imageUrl = AppSettings.getAdImageUrl(this);
            String url = AppSettings.getAdUrl(this);

            // Offline, the image URL and target URL saved from the last successful load are
            // reused; online, a freshly loaded ad replaces them.
            if (ConnectivityHelpers.isNetworkAvailable(mAppContext)) {

                AdItem adItem = AdsManager.loadAd();
                imageUrl = adItem.getImage();
                url = adItem.getUrl();
            }

            // An ad is shown and saved only when both URLs are non-empty; otherwise mAdLoaded
            // stays false and taps on the ad are ignored.
            if (!imageUrl.equals("") && !url.equals("")) {
                adView.setTag(imageUrl);
                // The target URL is stored under a key tag so imageClicked can read it back.
                adView.setTag(R.string.TAG_AD_URL, url);

                // Formats the current date as two-digit year, month and day followed by an
                // underscore, passed to displayImage as a prefix.
                String prefix = String.format("%1$ty%1$tm%1$td_", DateHelpers.getDateTimeNow());
                imageManager.displayImage(imageUrl, adView, prefix);

                AppSettings.setAdImageUrl(this, imageUrl);
                AppSettings.setAdUrl(this, url);

                mAdLoaded = true;
            }
        }
        catch (Exception ex) {
        }
    }

    public void imageClicked(View src) {

        switch (src.getId()) {
            case R.id.img_ad:
                // Without a loaded ad the tap does nothing, since the target URL tag is set only
                // together with mAdLoaded.
                if (mAdLoaded) {
                    String url = (String) src.getTag(R.string.TAG_AD_URL);
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                }
                break;

            case R.id.img_googlePlay:
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=de.garsanix.hopechannel")));
                break;
        }
    }

    private class ContinueAction extends ActionBar.AbstractAction {

        public ContinueAction() {
            super(R.drawable.ic_action_forward);
        }

        @Override
        public void performAction(View view) {
            // Opens the menu when the forward action added by mainHandler is tapped.
            startActivity(new Intent(MainActivity.this, HomeActivity.class));
        }
    }

    private class HopeChannelCountDownTimer extends CountDownTimer {

        private int mSecondsLeft;
        private String mCountDownText;

        public HopeChannelCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            mCountDownText = getResources().getString(R.string.txt_countdownText);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 4,999 ms left shows 4, and 999 ms shows 0.
            mSecondsLeft = (int) (millisUntilFinished / 1000);
            mLoadingApp.setText(String.format(mCountDownText, mSecondsLeft));
        }

        @Override
        public void onFinish() {
            // Signals the handler rather than continuing directly, so startup also waits for the
            // cache cleaning.
            mainHandler.sendEmptyMessage(HANDLER_MESSAGE_TIMER_ELAPSED);
        }
    }
}
