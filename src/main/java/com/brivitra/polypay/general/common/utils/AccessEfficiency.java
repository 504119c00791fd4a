package com.brivitra.polypay.general.common.utils;

/**
 * 访问效率等级
 */
public enum AccessEfficiency {
  HIGH, MIDDLE, LOW;

  /**
   * 按耗时给出效率等级
   * @param time 耗时(ms)
   * @param high 不超过该值为HIGH
   * @param middle 不超过该值为MIDDLE，更慢为LOW
   * @return 等级名
   */
  public static String efficiency(long time, int high, int middle) {
    if (time <= high) {
      return HIGH.name();
    }
    return time <= middle ? MIDDLE.name() : LOW.name();
  }
}
