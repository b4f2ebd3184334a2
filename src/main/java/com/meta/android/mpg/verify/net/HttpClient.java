/*
 * Sends a form-encoded POST off the calling thread and reports the outcome on the main thread.
 * post hands the work to TaskExecutor, opens a connection, and lets sendAndParse write the body
 * and read the JSON return_code. A return_code of 200 calls onSuccess, 0 reports "network error",
 * and any other value reports "errCode: " plus the code.
 */
package com.meta.android.mpg.verify.net;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public final class HttpClient {



  public static void post(final String url, final Map<String, String> params, final HttpCallback callback) {
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        HttpURLConnection conn = HttpClient.openConnection(url, "POST");
        if (conn != null) {
          final int retCode = HttpClient.sendAndParse(conn, params);
          // The code checked is the JSON return_code, not the HTTP status, which sendAndParse has
          // already turned into 0 when it was not 200.
          if (retCode != 200) {
            if (callback != null) {
              mainHandler.post(new Runnable() {
                @Override
                public void run() {
                  callback.onError(retCode == 0 ? "network error" : "errCode: " + retCode);
                }
              });
            }
          } else if (callback != null) {
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                callback.onSuccess();
              }
            });
          }
        } else if (callback != null) {
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              callback.onError("network error");
            }
          });
        }

      }
    });
  }

  /**
   * 发送表单参数并返回响应中的 return_code，失败时返回 0
   */
  private static int sendAndParse(HttpURLConnection conn, Map<String, String> params) {
    boolean hasBody = false;
    String paramsStr = null;
    if (params != null && !params.isEmpty()) {
      StringBuilder sb = new StringBuilder();
      // Keys and values are joined as given without URL encoding, in the map's iteration order;
      // {a=1, b=2} builds "a=1&b=2&" and the last character is cut to give "a=1&b=2".
      for (Map.Entry<String, String> entry : params.entrySet()) {
        sb.append(entry.getKey());
        sb.append("=");
        sb.append(entry.getValue());
        sb.append("&");
      }
      paramsStr = sb.substring(0, sb.length() - 1);
      conn.setDoOutput(true);
      hasBody = true;
    }

    conn.setDoInput(true);

    OutputStream os = null;
    BufferedReader br = null;
    try {
      conn.connect();
      if (hasBody) {
        os = conn.getOutputStream();
        // getBytes uses the platform default charset, while the response is read as UTF-8.
        os.write(paramsStr.getBytes());
        os.flush();
      }

      // An HTTP status other than 200, any exception, bad JSON or a missing return_code all give
      // 0, since optInt defaults to 0.
      if (conn.getResponseCode() != 200) {
        return 0;
      }

      StringBuilder sb = new StringBuilder();
      br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

      String line;
      while((line = br.readLine()) != null) {
        sb.append(line);
      }

      JSONObject json = new JSONObject(sb.toString());
      return json.optInt("return_code");
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      return 0;
    } finally {
      // The finally block runs on every return path, closing both streams if they were opened and
      // disconnecting.
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      conn.disconnect();
    }
  }

  private static HttpURLConnection openConnection(String urlAddress, String method) {
    try {
      URL url = new URL(urlAddress);
      // The system property mpg.server, when set, replaces the scheme and host.
      String server = System.getProperty("mpg.server");
      if (server != null && !server.isEmpty()) {
        // getFile keeps the path and query of the original URL.
        url = new URL(server + url.getFile());
      }
      HttpURLConnection conn = (HttpURLConnection)url.openConnection();
      conn.setRequestMethod(method);
      // A connect or read lasting past 5 seconds throws inside sendAndParse, which catches it and
      // returns 0.
      conn.setConnectTimeout(5000);
      conn.setReadTimeout(5000);
      return conn;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  public interface HttpCallback {
    void onSuccess();

    void onError(String errMsg);
  }

  /**
   * Bound to the main looper so every callback runs on the UI thread.
   */
  private static Handler mainHandler = new Handler(Looper.getMainLooper());

}
