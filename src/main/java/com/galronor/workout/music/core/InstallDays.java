/*
 * Counts whole 24-hour periods since first install, starting at 1: 30 hours after install gives 2.
 * It returns 1 if package info can't be read.
 */
package com.galronor.workout.music.core;

import android.content.Context;
import android.content.pm.PackageInfo;

public class InstallDays {
	private static long startTime = System.currentTimeMillis();

	public static int daysSinceInstall(Context context) {
		long days;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			days = (System.currentTimeMillis() - info.firstInstallTime) / (1000 * 60 * 60 * 24) + 1;
		} catch (Exception e) {
			return 1;
		}
		return (int) days;
	}
}
