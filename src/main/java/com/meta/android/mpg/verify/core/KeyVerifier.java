/*
 * Posts the package name and app key as the form fields pkg and appKey to the key-check endpoint,
 * using the module's own HttpClient, and hands the reply to the given callback.
 */
package com.meta.android.mpg.verify.core;

import com.meta.android.mpg.verify.net.HttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks the (package, appKey) pair with the key-check server.
 */
public final class KeyVerifier {

  public static void verify(String pkg, String appKey, HttpClient.HttpCallback callback) {
    Map<String, String> params = new HashMap<>();
    params.put("pkg", pkg);
    params.put("appKey", appKey);
    HttpClient.post("https://api.example/apiserv/mpg/cm/v1/checkKey", params, callback);
  }
}
