/*
 * Base for the app's activities that forwards every touch event, and each pause and resume, to
 * CrabSDK, and keeps resumed true between onResume and onPause.
 */
package com.galronor.workout.music.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.baidu.crabsdk.CrabSDK;

public class BaseActivity extends AppCompatActivity {

  /**
   * Set before the super calls, so it already reads true during onResume.
   */
  protected boolean resumed;

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    CrabSDK.behaviorRecordEvent(ev, this);
    return super.dispatchTouchEvent(ev);
  }

  @Override
  protected void onPause() {
    resumed = false;
    super.onPause();
    CrabSDK.onPause(this);
  }

  @Override
  protected void onResume() {
    resumed = true;
    super.onResume();
    CrabSDK.onResume(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

}
