/*
 * Turns a map into key=value&key=value in the map's iteration order, URL-encoding only the values
 * as UTF-8. A null value becomes empty, so {a=null, b=x y} gives a=&b=x+y.
 */
package com.brivitra.polypay.general.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 参数转换工具
 */
public class ConvertUtils {

  /**
   * map转为 key=value&key=value 形式的参数串，value按UTF-8做URL编码
   * @param params 参数
   * @return 参数串
   */
  public static String mapToUrlParams(Map<String, String> params) {
    return params.entrySet().stream()
        .map(entry -> entry.getKey() + "=" + encode(entry.getValue()))
        .collect(Collectors.joining("&"));
  }

  private static String encode(String value) {
    try {
      return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
