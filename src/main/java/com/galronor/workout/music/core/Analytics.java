/*
 * Sends app events to two analytics backends, a Google Analytics Tracker and Firebase Analytics,
 * both kept in static fields that the constructor fills. Every log method is static and checks
 * each backend for null, so calls made before any Analytics instance exists are dropped without
 * error. Most methods report the same data to both backends. The tracker gets an event with a
 * category, action and label, and Firebase gets a named event whose parameters go in a Bundle.
 * logReferrer and logClearCache reach only the tracker, and several tracker categories carry a
 * suffix that the Firebase name lacks, such as adLoadCost2 or loadAudio2.
 */
package com.galronor.workout.music.core;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

	/**
	 * Built at most once, by the first constructor call; later instances keep it because
	 * initTracker only acts while it is null.
	 */
	private static Tracker tracker;
	/**
	 * Unlike tracker, this is reassigned on every construction by initFirebase.
	 */
	private static FirebaseAnalytics firebaseAnalytics;

	/**
	 * Creating an instance is what turns logging on; the object itself holds no state, so the
	 * reference may be discarded.
	 */
	public Analytics(Context context) {
		initTracker(context);
		initFirebase(context);
	}

	public static void logRunApp() {
		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("RunApp")
					.build());
		}

		if (firebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			firebaseAnalytics.logEvent("RunApp", bundle);
		}
	}

	/**
	 * Buckets loadCost, which the thresholds read as milliseconds, into a label. For example, 4500
	 * fails the 3000 test and passes 5000, giving "<5s"; 9000 and above gives ">=9s", and negative
	 * values fall into "<3s".
	 */
	public static void logAdLoadCost(long loadCost, int errCode) {
		String label;
		if (loadCost < 3 * 1000) {
			label = "<3s";
		} else if (loadCost < 5 * 1000) {
			label = "<5s";
		} else if (loadCost < 7 * 1000) {
			label = "<7s";
		} else if (loadCost < 9 * 1000) {
			label = "<9s";
		} else {
			label = ">=9s";
		}

		if (firebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			// The int code is turned into a string because both the Bundle parameter and the
			// tracker action take strings.
			bundle.putString("errCode", "" + errCode);
			bundle.putString("label", label);
			firebaseAnalytics.logEvent("adLoadCost", bundle);
		}

		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("adLoadCost2")
					.setAction("" + errCode)
					.setLabel(label)
					.build());
		}
	}

	/**
	 * Only the first call builds the tracker and turns on exception reporting, automatic activity
	 * tracking and advertising-id collection.
	 */
	private void initTracker(Context context) {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			tracker = analytics.newTracker("UA-000000000-1");
			tracker.enableExceptionReporting(true);
			tracker.enableAutoActivityTracking(true);
			tracker.enableAdvertisingIdCollection(true);
			// Runs after tracker is assigned, so the null check in setCustomDimension passes and
			// the value is set on the tracker for the hits that follow.
			setCustomDimension("11025_7001_001");
		}
	}

	public static void logProduct(String pid) {
		if (firebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString("pid", pid);
			firebaseAnalytics.logEvent("product", bundle);
		}

		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("product")
					.setAction(pid)
					.build());
		}
	}

	/**
	 * Tracker only. The timestamp is divided by 1000 with integer division, so 1234567 is sent as
	 * "1234".
	 */
	public static void logReferrer(String referrer, long timestamp) {
		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("referrer3")
					.setAction(referrer)
					.setLabel("" + timestamp / 1000)
					.build());
		}
	}

	public static void logViewShow(String viewName, String number) {
		if (firebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString("viewName", viewName);
			bundle.putString("label", number);
			// The Firebase event name embeds viewName, e.g. "ViewShowHome", while the tracker
			// keeps one category and puts viewName in the action.
			firebaseAnalytics.logEvent("ViewShow" + viewName, bundle);
		}

		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("ViewShow3")
					.setAction(viewName)
					.setLabel(number)
					.build());
		}
	}

	private void initFirebase(Context context) {
		// FirebaseApp is initialized explicitly before FirebaseAnalytics.getInstance is called.
		FirebaseApp.initializeApp(context);
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	public static void logAdmobReward(String action) {
		if (firebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString("action", action);
			firebaseAnalytics.logEvent("AdmobRewardsAd", bundle);
		}

		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("AdmobRewardsAd")
					.setAction(action)
					.build());
		}
	}

	public static void logPurchase(String viewName, String number) {
		if (firebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString("viewName", viewName);
			bundle.putString("label", number);
			// Same split as logViewShow: the Firebase name is "purchase" plus viewName.
			firebaseAnalytics.logEvent("purchase" + viewName, bundle);
		}

		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("purchase")
					.setAction(viewName)
					.setLabel(number)
					.build());
		}
	}

	private void setCustomDimension(String custom) {
		if (tracker != null) {
			// "&cd1" is the Measurement Protocol parameter for custom dimension 1; a value set on
			// the tracker goes with every later hit it sends.
			tracker.set("&cd1", custom);
		}
	}

	/**
	 * label is stored under the Firebase key "timeCost" but becomes the tracker action, with title
	 * as the tracker label; logLoadAudio uses the same mapping.
	 */
	public static void logPlay(String label, String title) {
		if (firebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString("timeCost", label);
			bundle.putString("title", title);
			firebaseAnalytics.logEvent("play", bundle);
		}

		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("play")
					.setAction(label)
					.setLabel(title)
					.build());
		}
	}

	public static void logLoadAudio(String label, String title) {
		if (firebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString("timeCost", label);
			bundle.putString("title", title);
			firebaseAnalytics.logEvent("loadAudio", bundle);
		}

		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("loadAudio2")
					.setAction(label)
					.setLabel(title)
					.build());
		}
	}

	public static void logError(String action, String label) {
		if (firebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString("action", action);
			bundle.putString("msg", label);
			firebaseAnalytics.logEvent("Err", bundle);
		}

		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Err")
					.setAction(action)
					.setLabel(label)
					.build());
		}
	}

	public static void logLoadConfig(String action, String label) {
		if (firebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString("action", action);
			bundle.putString("label", label);
			firebaseAnalytics.logEvent("loadCfg", bundle);
		}

		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("loadCfg")
					.setAction(action)
					.setLabel(label)
					.build());
		}
	}

	public static void logRateUs(String action, String label) {
		if (firebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString("action", action);
			bundle.putString("label", label);
			firebaseAnalytics.logEvent("rateUs", bundle);
		}

		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("rateUs")
					.setAction(action)
					.setLabel(label)
					.build());
		}
	}

	/**
	 * Tracker only; AudioCache.clearDirectory calls this each time the target directory exists,
	 * before it deletes anything.
	 */
	public static void logClearCache(String action, String label) {
		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("clearCache")
					.setAction(action)
					.setLabel(label)
					.build());
		}
	}

	/**
	 * The tracker is sent first here, the reverse of most methods; the two sends don't depend on
	 * each other.
	 */
	public static void logSyncTime(String action, String label) {
		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("SyncTime")
					.setAction(action)
					.setLabel(label)
					.build());
		}

		if (firebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			bundle.putString("action", action);
			bundle.putString("label", label);
			firebaseAnalytics.logEvent("SyncTime", bundle);
		}
	}
}
