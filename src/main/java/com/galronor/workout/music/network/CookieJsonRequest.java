/*
 * Volley request that parses the body as a JSONObject and carries a server session. The JSESSIONID
 * from any response is kept in a static field shared by every instance, and each later request
 * sends it back. Errors reach listeners wrapped in RequestError.
 */
package com.galronor.workout.music.network;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class CookieJsonRequest extends Request<JSONObject> {
  private final Response.Listener<JSONObject> listener;
  private final Response.ErrorListener errorListener;
  private static String sessionCookie;

  public CookieJsonRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
    super(method, url, errorListener);
    this.listener = listener;
    this.errorListener = errorListener;
  }

  @Override
  protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    // Stored before parsing, so the session is kept even when the body fails to parse.
    storeSessionCookie(response.headers);

    String jsonString;
    JSONObject result;
    try {
      // The charset comes from the response headers; any decoding or JSON failure becomes a
      // ParseError.
      jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
      result = new JSONObject(jsonString);
    } catch (Exception e) {
      return Response.error(new ParseError(e));
    }
    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
  }

  // Keeps the JSESSIONID value from a Set-Cookie header.
  public final void storeSessionCookie(Map<String, String> headers) {
    if (headers.containsKey("Set-Cookie") &&
        headers.get("Set-Cookie").startsWith("JSESSIONID")) {
      String cookie = headers.get("Set-Cookie");
      if (cookie.length() > 0) {
        // Example: "JSESSIONID=abc; Path=/" splits to "JSESSIONID=abc", then on the first "="
        // only, leaving "abc"; a value that holds "=" keeps it.
        String[] splitCookie = cookie.split(";");
        String[] splitSessionId = splitCookie[0].split("=", 2);
        cookie = splitSessionId[1];
        sessionCookie = cookie;
      }
    }
  }

  // Sends the kept JSESSIONID back; an empty one, as when the server clears it, is not sent.
  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    if (TextUtils.isEmpty(sessionCookie)) {
      return super.getHeaders();
    }
    // This single map replaces any headers the base class would add.
    return Collections.singletonMap("Cookie", "JSESSIONID=" + sessionCookie);
  }

  @Override
  protected void deliverResponse(JSONObject response) {
    listener.onResponse(response);
  }

  @Override
  public void deliverError(VolleyError error) {
    // Listeners, including a RequestFuture, get the wrapper, whose toString gives a short summary.
    RequestError newError = new RequestError(error);
    super.deliverError(newError);
  }
}
