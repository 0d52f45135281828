/*
 * Hosts the main track list: a tab pager whose pages are list fragments keyed by tab index, a side
 * drawer with unlock, feedback, share, rate and cache-clearing entries, and two dialogs built from
 * inflated layouts. onCreate builds the views first, then may show the rating dialog, then reports
 * how many days have passed since the first recorded open. Preference keys 'settingRated',
 * 'rateUsShowDay' and 'rateUsExit' limit how often the rating prompt returns. Key presses while
 * the third tab is shown build a timed key sequence that can set AppState.isPlaying.
 */
package com.galronor.workout.music.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.galronor.workout.music.R;
import com.galronor.workout.music.core.Analytics;
import com.galronor.workout.music.core.AppState;
import com.galronor.workout.music.core.AudioCache;
import com.galronor.workout.music.core.Logger;
import com.galronor.workout.music.core.RewardedAdManager;
import com.galronor.workout.music.core.SharedPrefs;
import com.galronor.workout.music.fragment.AudioListFragment;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AudioListActivity extends UnlockActivity implements RewardedAdManager.RewardCallback {
    TabLayout      tabLayout;
    ViewPager      viewPager;
    /**
     * Both dialogs are kept in fields because their click listeners, created before show()
     * returns, dismiss them through these fields; each call to a show method replaces the stored
     * dialog.
     */
    AlertDialog cleanCacheDialog;
    AlertDialog ratingDialog;
    TextView       cacheSizeView;
    private DrawerLayout drawerLayout;
    /**
     * keySequence and lastKeyTime hold the key-sequence state used only by onKeyDown; lastKeyTime
     * 0 means no sequence is in progress.
     */
    String keySequence = "";
    long   lastKeyTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        initViews();
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        // The prompt appears only if the user has not rated, a 'firstPurchase' entry exists, and
        // the stored day of year differs from today's; the day is saved before showing, so
        // reopening on the same day skips it.
        if (!SharedPrefs.contains("settingRated")
            && SharedPrefs.contains("firstPurchase")
            && ((int) SharedPrefs.get("rateUsShowDay", 0)) != today.get(Calendar.DAY_OF_YEAR)) {
            SharedPrefs.put("rateUsShowDay", today.get(Calendar.DAY_OF_YEAR));
            showRatingDialog();
        }
        logDaysSinceFirstOpen();
    }

    /**
     * Stores the first open time on the first call, then sends one bucketed event ("day0" to
     * "day5", or "daylong") with the whole-day count to both AppsFlyer and the Facebook logger.
     */
    private void logDaysSinceFirstOpen() {
        String key = "firstOpenTime";
        long firstOpenTime = (long) SharedPrefs.get(key, 0L);
        // A stored value of 0 means no first open was recorded yet, so the current time is saved
        // and this run counts as day 0.
        if (firstOpenTime == 0) {
            firstOpenTime = System.currentTimeMillis();
            SharedPrefs.put(key, firstOpenTime);
        }
        long now = System.currentTimeMillis();
        long cmp = now - firstOpenTime;
        // Integer division floors the elapsed time, so 47 hours gives days = 1.
        long days = cmp / (1000L * 60 * 60 * 24);
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("days", days);
        Bundle bundle = new Bundle();
        bundle.putLong("days", days);
        // Thresholds are strictly greater than whole days, checked from largest down; for example
        // 3.5 days elapsed fails the 6, 5 and 4 checks, passes the 3 check and sends "day3" with
        // days = 3.
        if (cmp > 86400000 * 6) {
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "daylong", eventValue);
            AppEventsLogger.newLogger(getApplicationContext()).logEvent("daylong", bundle);
        } else if (cmp > 86400000 * 5) {
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "day5", eventValue);
            AppEventsLogger.newLogger(getApplicationContext()).logEvent("day5", bundle);
        } else if (cmp > 86400000 * 4) {
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "day4", eventValue);
            AppEventsLogger.newLogger(getApplicationContext()).logEvent("day4", bundle);
        } else if (cmp > 86400000 * 3) {
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "day3", eventValue);
            AppEventsLogger.newLogger(getApplicationContext()).logEvent("day3", bundle);
        } else if (cmp > 86400000 * 2) {
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "day2", eventValue);
            AppEventsLogger.newLogger(getApplicationContext()).logEvent("day2", bundle);
        } else if (cmp > 86400000 * 1) {
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "day1", eventValue);
            AppEventsLogger.newLogger(getApplicationContext()).logEvent("day1", bundle);
        } else {
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "day0", eventValue);
            AppEventsLogger.newLogger(getApplicationContext()).logEvent("day0", bundle);
        }
    }

    private void initViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);
        cacheSizeView = findViewById(R.id.cache_size);
        // Each page gets a new AudioListFragment whose "type" argument is its position; page count
        // and titles come from AppState.tabNames, so that list must be filled before this adapter
        // is used.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                AudioListFragment fragment = new AudioListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", position);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return AppState.tabNames.get(position);
            }

            @Override
            public int getCount() {
                return AppState.tabNames.size();
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.main_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logViewShow("menu", "");
                drawerLayout.openDrawer(Gravity.START);
                // The cache size is recomputed from disk each time the drawer is opened from this
                // button.
                cacheSizeView.setText(getCacheSizeText());
            }
        });
        View unlockView = findViewById(R.id.menu_unlock);
        // Decided once when views are built; if AppState.isPlaying becomes true later, this entry
        // stays visible until the activity is recreated.
        if (AppState.isPlaying) {
            unlockView.setVisibility(View.GONE);
        } else {
            unlockView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.closeDrawer(Gravity.START);
                    onBuyClick("menu", "");
                }
            });
        }

        findViewById(R.id.menu_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
                sendFeedback("");
            }
        });

        findViewById(R.id.menu_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
                share(AudioListActivity.this);
            }
        });
        findViewById(R.id.menu_rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
                showRatingDialog();
            }
        });
        findViewById(R.id.menu_clean_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
                showCleanCacheDialog();
            }
        });
    }

    /**
     * Builds a fresh dialog on every call; the star rating changes the tip and button text, and
     * submitting either opens the store listing (5 stars) or starts a feedback email.
     */
    private void showRatingDialog() {
        View view = getLayoutInflater().inflate(R.layout.rating_us_view, null);
        view.findViewById(R.id.head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingDialog.dismiss();
            }
        });

        final TextView tipView = view.findViewById(R.id.rate_us_tip);
        final Button submitButton = view.findViewById(R.id.rate_us_btn);
        final RatingBar bar = view.findViewById(R.id.rating);
        bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                submitButton.setEnabled(true);
                // Only a full 5 selects the store wording; any lower value switches to the
                // feedback wording.
                if (rating == 5f) {
                    tipView.setText(R.string.rateus_tip);
                    submitButton.setText(R.string.rateus_btn);
                } else {
                    tipView.setText(R.string.rateus_tip_feedback);
                    submitButton.setText(R.string.rateus_btn_feedback);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast truncates, so a fractional rating such as 4.5 becomes 4 and takes the
                // feedback branch.
                int rating = (int) bar.getRating();
                if (rating == 5) {
                    Uri uri = Uri.parse("market://details?id=com.galronor.workout.music");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        // If no app handles the market scheme, the catch opens the same listing as
                        // a web page instead.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google" +
                                ".com/store/apps/details?id=com.galronor.workout.music")));
                    }
                } else {
                    String str = "";
                    // One star character per rating point, then a blank line, is prepended to the
                    // email body; a rating of 3 gives three stars, and 0 gives just the blank
                    // line.
                    for (int i = 0; i < rating; i++) {
                        str += "☆";
                    }
                    str += "\n\n";
                    sendFeedback(str);
                }
                // Any submission counts as rated, which stops both the daily prompt in onCreate
                // and the back-press prompt.
                SharedPrefs.put("settingRated", true);
                Analytics.logRateUs("rate", rating + "-" + AppState.isPrepared);
                ratingDialog.dismiss();
            }
        });
        ratingDialog = new AlertDialog.Builder(this).setView(view).show();
        // The window background is replaced with a ColorDrawable whose default color is fully
        // transparent, leaving only the inflated layout visible.
        ratingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        Analytics.logRateUs("show", "");
    }

    /**
     * Shows a confirmation dialog; the clean button deletes the contents of the audio cache
     * directory and the other button closes the dialog.
     */
    private void showCleanCacheDialog() {
        Analytics.logClearCache("clearCardShow", "");
        View view = getLayoutInflater().inflate(R.layout.clean_cache_view, null);
        // A later listener set on this same view replaces this one, so tapping it also logs
        // "laterThanks".
        view.findViewById(R.id.later_thanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanCacheDialog.dismiss();
            }
        });
        final Button cleanBtn = view.findViewById(R.id.clean_cache_btn);
        final TextView close = view.findViewById(R.id.later_thanks);
        cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String directory = AudioCache.getCacheDir(getApplicationContext()).getAbsolutePath();
                // The size is logged before clearing, so the event records how much was removed.
                Analytics.logClearCache("CacheSize", getCacheSizeText());
                AudioCache.clearDirectory(directory);
                cleanCacheDialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanCacheDialog.dismiss();
                Analytics.logClearCache("laterThanks", "");
            }
        });
        cleanCacheDialog = new AlertDialog.Builder(this).setView(view).show();
        cleanCacheDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * Picks the largest binary unit below which the size falls and formats two decimals; for
     * example 1536 bytes gives 1536/1024 = 1.5, shown as "1.50 KB", and 1000 bytes stays "1000.00
     * B". Zero is returned as "0.00B" directly.
     */
    private String getCacheSizeText() {
        String directory = AudioCache.getCacheDir(getApplicationContext()).getAbsolutePath();
        DecimalFormat df = new DecimalFormat("#.00");
        long size = AudioCache.directorySize(directory);
        if (size == 0) {
            return "0.00B";
        } else if (size < 1024) {
            return df.format((double) size) + " B";
        } else if (size < 1048576) {
            return df.format((double) size / 1024) + " KB";
        } else if (size < 1073741824) {
            return df.format((double) size / 1048576) + " MB";
        } else {
            return df.format((double) size / 1073741824) + " GB";
        }
    }

    /**
     * Opens a mail chooser with an empty subject and a body made from the feedback_msg string
     * formatted with a fixed version text, followed by the tip passed in (empty from the menu,
     * star text from the rating dialog).
     */
    private void sendFeedback(String tip) {
//建立一个Uri，路径是“mailto:XXX@XX.com”
        Uri uri = Uri.parse("mailto:support@app.example");
//新建一个Intent 对象，并设置为发送邮件的意图
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
//设置邮件的标题
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
//设置邮件的内容
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_msg, "1.0.28") + tip);
//调用系统的发送邮件的action， 第一个参数是选择发送邮件的客户端
        startActivity(Intent.createChooser(intent, "Please select your mail client"));
    }

    /**
     * Static and taking any Context, so it can be called without this activity; the shared text is
     * the share_info string followed by a tracking link.
     */
    public static void share(Context context) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
        share_intent.setType("text/plain");//设置分享内容的类型
        share_intent.putExtra(Intent.EXTRA_SUBJECT, "Share");//添加分享内容标题
        share_intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_info) + "https://app.appsflyer.com/com.galronor.workout.music?pid=SHARE&utm_source=SHARE");//添加分享内容
        share_intent = Intent.createChooser(share_intent, "share");
        context.startActivity(share_intent);
    }


    @Override
    protected void onUnlockStateChanged(boolean unlocked) {
        super.onUnlockStateChanged(unlocked);
        if (unlocked) {
            // Invalidating only requests a redraw of the pager; the fragments already created are
            // not rebuilt here.
            viewPager.invalidate();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer consumes the back press, so the rating prompt and exit are only
        // considered once it is closed.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
        // The first back press by a user who has not rated shows the rating dialog instead of
        // leaving, and records 'rateUsExit' so later presses exit normally.
        if (!SharedPrefs.contains("rateUsExit") && !SharedPrefs.contains("settingRated")) {
            SharedPrefs.put("rateUsExit", true);
            showRatingDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onEvent(int position) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.logInfo(keySequence + ", index=" + viewPager.getCurrentItem());
        // Sequence tracking only runs while the pager shows position 2.
        if (viewPager.getCurrentItem() == 2) {
            long currentTimeMillis = System.currentTimeMillis();
            if (lastKeyTime == 0) {
                lastKeyTime = currentTimeMillis;
                keySequence = "" + keyCode;
            } else {
                // lastKeyTime is set only at the first key, so the 5-second window counts from the
                // start of the sequence; a key arriving after it clears the state without being
                // recorded, and the next key starts a new sequence.
                if (currentTimeMillis - lastKeyTime <= 5000L) {
                    keySequence += keyCode;
                    // On a match AppState.isPlaying becomes true; keys are still appended
                    // afterwards, so the string no longer matches until the state is cleared.
                    if (keySequence.equals("252425242524")) {
                        Logger.logInfo("tmp unlock");
                        AppState.isPlaying = true;
                    }
                } else {
                    lastKeyTime = 0;
                    keySequence = "";
                }
            }
        }
        // The key is always passed on, so normal key handling such as back still happens.
        return super.onKeyDown(keyCode, event);
    }
}
