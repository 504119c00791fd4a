/*
 * Swaps System.out for a UTF-8 buffer while the code runs and restores it in finally, even when
 * the code throws. System.out is global, so output from other threads during the call lands in the
 * buffer too.
 */
package com.brivitra.polypay.general.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** Runs a program's code and returns what it printed. */
final class StdOut {

  interface Code {
    void run() throws Exception;
  }

  static String of(Code code) throws Exception {
    PrintStream original = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    try {
      code.run();
    } finally {
      System.setOut(original);
    }
    return printed.toString(StandardCharsets.UTF_8);
  }
}
