package com.a.a.a;

/**
 * Stand-in for the video cache library's file-name generator (the library is not served): names
 * the cache file of a url.
 */
public interface c_2 {
    String a(String url);
}
