/*
 * Stand-in for MpiUtil of the instalment gateway's client SDK (com.lfq.pay.client), which no
 * registry serves: only the members this library calls, written from its callers.
 */
package com.lfq.pay.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class MpiUtil {

  private static final String SIGNATURE = "signature";

  /**
   * POSTs the map as a form in the encoding; returns the answer's body, or null when the exchange
   * fails.
   */
  public static String send(String url, Map<String, String> data, String encoding,
      int connectTimeout, int readTimeout) {
    try {
      StringBuilder form = new StringBuilder();
      for (Map.Entry<String, String> entry : data.entrySet()) {
        if (form.length() > 0) {
          form.append('&');
        }
        String value = entry.getValue() == null ? "" : entry.getValue();
        form.append(URLEncoder.encode(entry.getKey(), encoding)).append('=')
            .append(URLEncoder.encode(value, encoding));
      }
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(connectTimeout);
      connection.setReadTimeout(readTimeout);
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type",
          "application/x-www-form-urlencoded;charset=" + encoding);
      try (OutputStream out = connection.getOutputStream()) {
        out.write(form.toString().getBytes(encoding));
      }
      try (InputStream in = connection.getResponseCode() < 400
          ? connection.getInputStream() : connection.getErrorStream()) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
          in.transferTo(body);
        }
        return body.toString(encoding);
      }
    } catch (IOException e) {
      return null;
    }
  }

  /** The entries in key order, signature left out, key=value joined by '&'. */
  public static String coverMap2String(Map<String, String> data) {
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, String> entry : new TreeMap<>(data).entrySet()) {
      if (SIGNATURE.equals(entry.getKey())) {
        continue;
      }
      if (text.length() > 0) {
        text.append('&');
      }
      text.append(entry.getKey()).append('=').append(entry.getValue());
    }
    return text.toString();
  }

  /** Puts signature into the map: SHA-256 of coverMap2String in the encoding, in Base64. */
  public static void sign(Map<String, String> data, String encoding) {
    data.put(SIGNATURE, digest(data, encoding));
  }

  /** True only when signature matches the digest of the other entries. */
  public static boolean validate(Map<String, String> data, String encoding) {
    String signature = data.get(SIGNATURE);
    return signature != null && signature.equals(digest(data, encoding));
  }

  private static String digest(Map<String, String> data, String encoding) {
    try {
      MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
      byte[] hash = sha256.digest(coverMap2String(data).getBytes(encoding));
      return new String(SecureUtil.base64Encode(hash), "US-ASCII");
    } catch (NoSuchAlgorithmException | IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
