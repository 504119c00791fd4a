/*
 * Checks the shape of generated numbers. An order number is 14 digits, then 4 digits not starting
 * with 0, then 6 digits not starting with 0; a refund number adds a leading T. A unique number is
 * 15 digits followed by workId, and two calls in a row differ.
 */
package com.brivitra.polypay.general.common.utils;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumberUtilsTest {

  @Test
  public void orderNumbersAreTimeCounterAndSixRandomDigits() {
    String first = OrderNumberUtils.generate();
    String second = OrderNumberUtils.generate();
    assertTrue(first, first.matches("\\d{14}[1-9]\\d{3}[1-9]\\d{5}"));
    assertNotEquals(first.substring(14, 18), second.substring(14, 18));
    String refund = OrderNumberUtils.generateRefundNO();
    assertTrue(refund, refund.matches("T\\d{14}[1-9]\\d{3}[1-9]\\d{5}"));
  }

  @Test
  public void uniqueNumbersAreTimeSequenceAndWorkId() {
    String first = UniqueNoUtils.generate16No();
    String second = UniqueNoUtils.generate16No();
    assertTrue(first, first.matches("\\d{15}" + UniqueNoUtils.workId));
    assertNotEquals(first, second);
  }
}
