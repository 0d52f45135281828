/*
 * Shows the unlock prompt and returns the caller's choice through the activity result, echoing the
 * launching intent's action so the caller can match the reply.
 */
package com.galronor.workout.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galronor.workout.music.R;

public class UnlockTipActivity extends BaseActivity {

  private String action;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_unlock);

    action = this.getIntent().getAction();

    bindButtons();
  }

  private void bindButtons() {
    View close = findViewById(R.id.close);
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closing sets no result, so the caller receives the default canceled result.
        finish();
      }
    });

    View unlockBtnTrail = findViewById(R.id.unlock_btn_trail);
    unlockBtnTrail.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Result code 10 marks the trial button, and 20 marks the ad button below.
        setResult(10, new Intent().setAction(action));
        finish();
      }
    });

    View unlockBtnAd = findViewById(R.id.unlock_btn_ad);
    unlockBtnAd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(20, new Intent().setAction(action));
        finish();
      }
    });
  }
}
