/*
 * Shows the launch screen: users who completed the guide wait one second and move on, others see a
 * pager of full-screen guide images that advance on tap. On the last image, a touch listener
 * records whether the finger lifted inside a small box near the bottom centre, and the click that
 * follows either opens the privacy policy or completes the guide. goToMain loads configuration
 * through ConfigLoader and only in its callback starts AudioListActivity and finishes this screen.
 * onDestroy disposes the pending timer so goToMain is not run after the screen is gone.
 */
package com.galronor.workout.music.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.galronor.workout.music.R;
import com.galronor.workout.music.core.Analytics;
import com.galronor.workout.music.core.AppState;
import com.galronor.workout.music.core.ConfigLoader;
import com.galronor.workout.music.core.Logger;
import com.galronor.workout.music.core.SharedPrefs;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity {
    private              ViewPager         viewPager;
    private              ArrayList<ImageView> guideViews;
    /**
     * The array length sets the number of guide pages and decides which page is treated as the
     * last.
     */
    private static int[] guideImages = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
    /**
     * Written by the touch listener on ACTION_UP and read by the click listener that fires during
     * the same touch event.
     */
    private boolean policyChecked = false;
    private Disposable timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        com.b.a.e.a(this).a();
        // 'splashGuide' is stored only when the user finishes the guide on its last page.
        if (SharedPrefs.contains("splashGuide")) {
            // A one-second timer delivered on the main thread (AndroidSchedulers), after which
            // goToMain runs, unless the screen is destroyed first.
            timer = Observable.timer(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) {
                    goToMain();
                }
            });
        } else {
            initGuideViews();
            viewPager = findViewById(R.id.viewpager);
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return guideViews.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // The adapter returns the prebuilt ImageView itself, which matches the
                    // identity check in isViewFromObject.
                    container.addView(guideViews.get(position));
                    return guideViews.get(position);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView(guideViews.get(position));
                }
            });
        }
    }

    private void initGuideViews() {
        guideViews = new ArrayList<>();
        for (int i = 0; i < guideImages.length; i++) {
            // A final copy of the loop index lets each listener know which page it belongs to.
            final int index = i;
            ImageView image = new ImageView(this);
            image.setImageResource(guideImages[i]);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index == guideImages.length - 1) {
                        if (policyChecked) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy-policy.html")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } else {
                            SharedPrefs.put("splashGuide", true);
                            goToMain();
                        }
                    } else {
                        // Any page but the last advances the pager by one with animation.
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    }
                }
            });
            image.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the last page's touch-up updates policyChecked; other pages leave it
                    // unchanged.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (index == guideImages.length - 1) {
                            // The box spans the middle third horizontally and 87% to 93% of the
                            // height; for a 900x1600 view that is x 300 to 600 and y 1392 to 1488.
                            // Width uses integer division before doubling.
                            RectF rectF = new RectF(v.getWidth() / 3, v.getHeight() * 0.87f, v.getWidth() / 3 * 2, v.getHeight() * 0.93f);
                            policyChecked = rectF.contains(event.getX(), event.getY());
                            Logger.logInfo(policyChecked + " policy click ");
                        }
                    }
                    // Passing the event to the view's own onTouchEvent keeps normal click
                    // handling, so onClick runs after policyChecked has been set.
                    return v.onTouchEvent(event);
                }
            });
            guideViews.add(image);
        }
    }


    private void goToMain() {
        // Repeat is enabled until an 'isFirstPlay' entry has been stored.
        AppState.repeatEnabled = !SharedPrefs.contains("isFirstPlay");
        ConfigLoader.loadConfig(new ConfigLoader.ConfigCallback() {
            @Override
            public void onConfigLoaded(boolean success) {
                // Failure and an empty track map are only logged; the list screen is opened in
                // every case.
                if (!success) {
                    Analytics.logViewShow("splash", "failLoadCfg");
                }
                if (AppState.tracksByTab.size() == 0) {
                    Analytics.logViewShow("splash", "al2:" + AppState.tracksByTab.size());
                }
                startActivity(new Intent(SplashActivity.this, AudioListActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The timer exists only in the returning-user branch, so it is null when the guide is
        // shown.
        if (timer != null) {
            timer.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Applying the fade animation inside finish covers every path that closes this screen.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
