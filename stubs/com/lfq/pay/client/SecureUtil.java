/*
 * Stand-in for SecureUtil of the instalment gateway's client SDK (com.lfq.pay.client), which no
 * registry serves: only the member this library calls.
 */
package com.lfq.pay.client;

import java.util.Base64;

public class SecureUtil {

  /** Returns the Base64 bytes of the input. */
  public static byte[] base64Encode(byte[] input) {
    return Base64.getEncoder().encode(input);
  }
}
