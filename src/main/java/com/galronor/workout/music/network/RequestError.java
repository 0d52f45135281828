/*
 * Wraps a Volley error so its toString gives a short summary: the HTTP status when a response
 * exists, else the message, else the error type, each followed by the network time.
 */
package com.galronor.workout.music.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class RequestError extends VolleyError {

  private VolleyError cause;

  public RequestError(VolleyError cause) {
    super();
    this.cause = cause;
  }

  @Override
  public String toString() {
    if (cause.networkResponse != null) {
      // Example: a 404 after 120 ms gives "errCode 404, cost 120".
      return "errCode " + cause.networkResponse.statusCode + ", cost " + cause.getNetworkTimeMs();
    }
    String msg = cause.getMessage();
    if (cause.getMessage() == null) {
      msg = "unknownError";
      if (cause instanceof AuthFailureError) {
        msg = "AuthFailureError";
      } else if (cause instanceof NoConnectionError) {
        msg = "NoConnectionError";
      } else if (cause instanceof NetworkError) {
        msg = "NetworkError";
      } else if (cause instanceof ParseError) {
        msg = "ParseError";
      } else if (cause instanceof ServerError) {
        msg = "ServerError";
      } else if (cause instanceof TimeoutError) {
        msg = "TimeoutError";
      }
    }
    return msg + ", cost " + cause.getNetworkTimeMs();
  }

}
