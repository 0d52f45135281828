/*
 * Runs blocking JSON GET requests on one shared Volley queue, which initQueue must create before
 * fetchJson is called.
 */
package com.galronor.workout.music.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class JsonFetcher {
  public static RequestQueue requestQueue;

  // Blocking GET; waits up to timeout milliseconds for the JSON response.
  public static JSONObject fetchJson(String url, int timeout) throws InterruptedException, ExecutionException, TimeoutException {
    RequestFuture<JSONObject> future = RequestFuture.newFuture();
    CookieJsonRequest request = new CookieJsonRequest(Request.Method.GET, url, future, future);
    // The timeout applies per attempt, with zero retries and a backoff multiplier of 1, so the
    // network wait and the future wait use the same limit.
    request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1));
    requestQueue.add(request);
    // Blocks the calling thread; a failure arrives as an ExecutionException wrapping the
    // RequestError.
    return future.get(timeout, TimeUnit.MILLISECONDS);
  }

  public static void initQueue(Context context) {
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(context, new HurlStack(null));
    }
  }

}
