/*
 * Keeps one rewarded video ad loaded, working through a list of ad unit ids and retrying through a
 * Handler. init creates the ad object and attaches the listener, and loadAd dereferences that
 * object, so init must come first. The listener clears the loading flag on each load result,
 * reports timings and events to Analytics, and schedules retries. A loaded ad notifies the
 * listeners set with code 2, a closed ad starts the next load, and a reward sends code 5 to the
 * callback field.
 */
package com.galronor.workout.music.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.HashSet;

public class RewardedAdManager {
	private static RewardedVideoAd rewardedVideoAd;
	/**
	 * A HashSet, so a callback is held once and notification order is unspecified.
	 */
	private static HashSet<RewardCallback> listeners = new HashSet<>();
	/**
	 * Set by loadAd and cleared by the loaded and failed callbacks, which keeps loadAd from
	 * starting a second request while one is pending.
	 */
	private static boolean loading;
	private static Context context;
	/**
	 * Index of the unit used by the next request; it moves forward only on a no-fill.
	 */
	private static int adIndex;
	private static ArrayList<String> adUnitIds = new ArrayList<String>() {{
		add("ca-mb-app-pub-0000000000000000/0000000000/0000000001");
		add("ca-mb-app-pub-0000000000000000/0000000000/0000000002");
		add("ca-mb-app-pub-0000000000000000/0000000000/0000000003");
		add("ca-mb-app-pub-0000000000000000/0000000000/0000000004");
	}};

	public static void loadAd() {
		// Returns without a request when an ad is already loaded or one is in flight.
		if (rewardedVideoAd.isLoaded() || loading) {
			return;
		}
		loading = true;
		AdRequest adRequest = new AdRequest.Builder().build();
		rewardedVideoAd.loadAd(adUnitIds.get(adIndex), adRequest);
		// The load callbacks subtract this from the current time to get the load cost in
		// milliseconds.
		lastRequestTime = System.currentTimeMillis();
	}

	static long lastRequestTime;

	public static void init(Context context) {
		RewardedAdManager.context = context;
		// The ad object and listener are set up only once; later calls just replace the stored
		// context.
		if (rewardedVideoAd == null) {
			rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
			rewardedVideoAd.setRewardedVideoAdListener(new RewardedAdListener());
		}
	}

	public interface RewardCallback {
		void onEvent(int eventCode);
	}

	private static class RewardedAdListener implements RewardedVideoAdListener {
		@Override
		public void onRewardedVideoAdLeftApplication() {
			Logger.logInfo("onRewardedVideoAdLeftApplication");
			Analytics.logAdmobReward("LeftApplication");
		}

		@Override
		public void onRewardedVideoAdClosed() {
			Logger.logInfo("onRewardedVideoAdClosed");
			loadAd();
		}

		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode) {
			// A failure after 6000 ms is logged as "<7s" together with the error code.
			Analytics.logAdLoadCost(System.currentTimeMillis() - lastRequestTime, errorCode);
			loading = false;
			long delay;
			// With four units, a no-fill at index 0 retries index 1 after 10 ms. A no-fill at
			// index 3 makes adIndex 4, which is not below 4, so it wraps to 0 and waits 600000 ms,
			// ten minutes; other errors retry the same unit after 60000 ms.
			if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
				Analytics.logAdmobReward("adNoFill_" + adIndex);
				adIndex++;
				if (adIndex < adUnitIds.size()) {
					delay = 10;
				} else {
					adIndex = 0;
					delay = 10 * 60 * 1000;
				}
			} else {
				delay = 60000;
			}
			// Message 1 makes the handler call loadAd once the delay has passed.
			handler.sendEmptyMessageDelayed(1, delay);
			Logger.logError("onRewardedVideoAdFailedToLoad " + errorCode);
			Analytics.logAdmobReward("errorCode=" + errorCode);
		}

		@Override
		public void onRewardedVideoAdLoaded() {
			// -1 in the error-code slot marks a successful load in the same event.
			Analytics.logAdLoadCost(System.currentTimeMillis() - lastRequestTime, -1);
			loading = false;
			Logger.logInfo("onRewardedVideoAdLoaded");
			notifyListeners(2);
			Analytics.logAdmobReward("Loaded");
		}

		@Override
		public void onRewardedVideoAdOpened() {
			Logger.logInfo("onRewardedVideoAdOpened");
			Analytics.logAdmobReward("Opened");
		}

		@Override
		public void onRewardedVideoStarted() {
			Logger.logInfo("onRewardedVideoStarted");
			Analytics.logAdmobReward("Started");
		}

		@Override
		public void onRewardedVideoCompleted() {

		}

		@Override
		public void onRewarded(RewardItem rewardItem) {
			Logger.logInfo("onRewarded " + rewardItem.getType() + ", " + rewardItem.getAmount());
			Analytics.logAdmobReward("Rewarded=" + rewardItem.getAmount());
			// A reward goes to the single callback with code 5, not to the listeners set.
			if (callback != null)
				callback.onEvent(5);
		}
	}

	private static RewardCallback callback;

	private static void notifyListeners(int eventCode) {
		for (RewardedAdManager.RewardCallback listener : listeners) {
			listener.onEvent(eventCode);
		}
	}

	/**
	 * The no-argument constructor binds to the Looper of the thread that initializes this class,
	 * so retries run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Pending retries are dropped first, so several queued messages lead to one
					// loadAd call.
					removeCallbacksAndMessages(null);
					loadAd();
					break;
			}
		}
	};

}
