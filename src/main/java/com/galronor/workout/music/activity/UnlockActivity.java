/*
 * Runs a subscription purchase through the Play in-app billing service bound in onCreate.
 * onBuyClick picks a product id and calls startPurchase, which launches the Play buy screen; its
 * answer comes back in onActivityResult under request code 10. An already-owned product is
 * resolved through findOwnedPurchase instead. Most outcomes end in reportPurchaseResult, which
 * logs to analytics and, on success, sets AppState.isPlaying and the stored "isVIP" flag.
 */
package com.galronor.workout.music.activity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.GoogleApiAvailability;
import com.galronor.workout.music.core.AppState;
import com.galronor.workout.music.core.Analytics;
import com.galronor.workout.music.core.Logger;
import com.galronor.workout.music.core.SharedPrefs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;

import org.json.JSONException;

public class UnlockActivity extends BaseActivity {

  public static enum UserType {
    DEFAULT, NEW_USER, OLD_USER
  }

  public static UserType userType = UserType.DEFAULT;
  public static ArrayList<String> productIds = new ArrayList<String>() {{
    add("hityourun");
  }};

  /**
   * Set when the bind from onCreate connects and cleared on disconnect; it stays null if onCreate
   * never bound.
   */
  private IInAppBillingService billingService;

  /**
   * True only when onCreate bound the billing service; onBuyClick checks it before buying.
   */
  private boolean hasGooglePlay = false;

  ServiceConnection billingConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      billingService = IInAppBillingService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      billingService = null;
    }
  };

  private String source;
  private String detail;

  private void onPurchaseSuccess(Purchase purchase) {
    reportPurchaseResult(true);
  }

  /**
   * Only code 0 leaves the result to onActivityResult; every other path reports one here. Any
   * exception, including one thrown by getResponseCode on an odd code type, lands in the catch,
   * shows a toast and reports failure.
   */
  private void startPurchase(String productId) {
    Analytics.logPurchase("buy", productId);
    try {
      Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
          productId, "subs", "payload");

      int code = getResponseCode(buyIntentBundle);
      Logger.logInfo("buy code : " + code);
      if (code == 0) {
        Analytics.logViewShow("gpPurchase", source);
        // Request code 10 is what onActivityResult matches to recognise this flow.
        startIntentSenderForResult(((PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT")).getIntentSender(), 10, new Intent(),
            0, 0, 0);
        return;
      }

      // Already owned: treat an existing purchase of this product as bought.
      if (code == 7) {
        Purchase purchase = findOwnedPurchase(productId);
        if (purchase != null) {
          onPurchaseSuccess(purchase);
          return;
        }
      }

      Logger.logError("buy fail: " + code);
      Analytics.logPurchase("buy fail1", code + "");

    } catch (Exception e) {
      Logger.logError("buy fail: " + e.toString());
      Analytics.logPurchase("buy fail2", e.toString());
      Toast.makeText(getApplicationContext(), "Sorry, please try later", Toast.LENGTH_LONG).show();
    }
    reportPurchaseResult(false);
  }

  /**
   * Returns the owned subscription whose product id equals productId, or null when the id is null,
   * the query code is not 0, nothing matches, or an exception occurs.
   */
  private Purchase findOwnedPurchase(String productId) {
    if (productId == null) {
      Logger.logError("null productId");
      Analytics.logPurchase("exception3", "null productId ");
      return null;
    }

    try {
      final String PRODUCT_TYPE_SUBS = "subs";
      Bundle queryBundle = billingService.getPurchases(3, getPackageName(), PRODUCT_TYPE_SUBS, null);

      int response = queryBundle.getInt("RESPONSE_CODE");
      if (response == 0) {
        ArrayList<String> purchaseDataList = queryBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList = queryBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        if (purchaseDataList != null && purchaseDataList.size() > 0) {
          for (int i = 0; i < purchaseDataList.size(); i++) {
            // The two lists are read in step: entry i of the data pairs with entry i of the
            // signatures.
            Purchase purchase = new Purchase(purchaseDataList.get(i), signatureList.get(i));
            if (purchase.getProductId().equals(productId)) {
              return purchase;
            }
          }
        }
        Logger.logError(purchaseDataList.toString());
      }

      Analytics.logPurchase("exception1", response+"");
    } catch (Exception e) {
      Analytics.logPurchase("exception2", e.toString());
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Accepts the code as an Integer or a Long; a missing code counts as 0 (OK) and any other type
   * throws. Example: a Long 7 returns 7.
   */
  int getResponseCode(Bundle bundle) {
    Object code = bundle.get("RESPONSE_CODE");
    if (code == null) {
      Logger.logError("Bundle with null response code, assuming OK (known issue)");
      return 0;
    }
    if (code instanceof Integer) {
      return ((Integer) code).intValue();
    } else if (code instanceof Long) {
      return (int) ((Long) code).longValue();
    } else {
      Logger.logError("Unexpected type for bundle response code.");
      Logger.logError(code.getClass().getName());
      throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
    }
  }

  /**
   * Returns early once AppState.isPlaying is set, so no second purchase starts.
   */
  public void onBuyClick(String source, String detail) {
    if (AppState.isPlaying) {
      Analytics.logPurchase("exception", "hasVip:" + AppState.isPlaying);
      return;
    }
    this.source = source;
    this.detail = detail;
    Analytics.logViewShow("buyClick", this.source);
    // Source "menu" picks productIds index 0; every other source, null included, picks index 1.
    int idx = "menu".equals(source) ? 0 : 1;
    Analytics.logPurchase("purchaseClick", "hasGP:" + hasGooglePlay);
    if (hasGooglePlay) {
      startPurchase(productIds.get(idx));
    } else {
      Analytics.logPurchase("unInstallGP", this.source);
      Toast.makeText(getApplicationContext(), "please install google play first", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Subclass hook, called with the result before any reporting.
   */
  protected void onUnlockStateChanged(boolean unlocked) {
  }

  /**
   * On success the flags are set and a 1.99 USD purchase is logged, and only a "play" source goes
   * on to the detail event labelled with detail. On failure a single purchaseFail event is
   * labelled with source.
   */
  protected void reportPurchaseResult(boolean success) {
    String event;
    String label;
    onUnlockStateChanged(success);
    if (success) {
      AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "purchaseSuccess", null);
      SharedPrefs.put("isVIP", Boolean.valueOf(true));
      AppState.isPlaying = true;

      AppEventsLogger.newLogger(getApplicationContext())
          .logPurchase(BigDecimal.valueOf(1.99), Currency.getInstance("USD"));

      Analytics.logViewShow("purchaseSuccess", source);
      if (!"play".equals(source)) {
        return;
      }
      event = "purchaseSuccessDetail";
      label = detail;
    } else {
      AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "purchaseFail", null);
      event = "purchaseFail";
      label = source;
    }
    Analytics.logViewShow(event, label);

  }

  /**
   * Only request code 10 is handled. resultCode -1 is RESULT_OK; with billing code 0 the data is
   * parsed, and a JSONException falls through to a failure. Code 7 (already owned) is logged
   * without reporting; codes 1, 2 and any other report failure.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 10) {
      if (data == null) {
        Analytics.logPurchase("nullIntent", "");
        reportPurchaseResult(false);
        return;
      }
      int resCode = data.getIntExtra("RESPONSE_CODE", 0);
      String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
      String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
      if (resultCode == -1 && resCode == 0) {
        Analytics.logPurchase( "purchaseSuccess", purchaseData+"");
        try {
          onPurchaseSuccess(new Purchase(purchaseData, signature));
          return;
        } catch (JSONException e) {
          e.printStackTrace();
          Analytics.logPurchase("error", purchaseData + ", " + e.toString());
        }
        reportPurchaseResult(false);
      } else if (resCode == 7) {
        Analytics.logPurchase("ownedProduct", "");
      } else if (resCode == 1) {
        Logger.logInfo("user canceled...");
        Analytics.logPurchase("purchaseCanceled", "");
        reportPurchaseResult(false);
      } else {
        if (resCode == 2) {
          Logger.logInfo("gp connection timed out.");
          Analytics.logPurchase("GPConnectionTimeout", "resCode: " + resultCode);
        } else {
          Logger.logError("purchase fail: " + purchaseData + ", resultCode: " + resultCode + ", resCode: " + resCode);
          Analytics.logPurchase("warn", purchaseData + ", resultCode: " + resultCode + ", resCode: " + resCode);
        }
        reportPurchaseResult(false);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Play services SUCCESS is 0. An unlocked player, or Play services reporting anything else,
    // gets no bind, and hasGooglePlay stays false.
    if (!AppState.isPlaying && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == 0) {
      hasGooglePlay = true;
      Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
      // Android 5.0 and later refuse to bind a service through an implicit intent, so the package
      // is set.
      serviceIntent.setPackage("com.android.vending");
      bindService(serviceIntent, billingConnection, BIND_AUTO_CREATE);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unbinds only when the connection was made, since billingService is null otherwise.
    if (billingService != null) {
      unbindService(billingConnection);
    }
  }
}
