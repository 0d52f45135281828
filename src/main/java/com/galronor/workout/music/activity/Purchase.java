package com.galronor.workout.music.activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it, read from its JSON data.
 */
public class Purchase {

  private final String productId;

  public Purchase(String json, String signature) throws JSONException {
    // A JSON text without productId does not throw here; only text that fails to parse does. The
    // signature is not kept.
    this.productId = new JSONObject(json).optString("productId");
  }

  public String getProductId() {
    return productId;
  }
}
