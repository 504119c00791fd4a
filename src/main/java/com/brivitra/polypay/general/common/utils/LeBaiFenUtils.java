/*
 * Helpers for calling a payment gateway through the com.lfq.pay.client library. They sign a
 * parameter map, encode maps as URL query strings, send a request and check the reply's signature,
 * and build a Base64 customer-info string. Progress is printed to standard output rather than
 * logged.
 */
package com.brivitra.polypay.general.common.utils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lfq.pay.client.MpiUtil;
import com.lfq.pay.client.SecureUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LeBaiFenUtils {

  public static final String ADDRESS_TEST = "https://tt.lfqpay.com:343";
  public static final String ADDRESS_DEVELOP = "http://localhost:8080";

  private static final String TEST_PHONE = "13800000001";

  /**
   * 获取签名
   */
  public static void sign(Map<String, String> map)
      throws JsonParseException, JsonMappingException, IOException {
    // Prints the string MpiUtil builds from the map, then signs the map in place and prints the
    // validation result and the value now stored under "signature".
    System.out.println("拼接字符串：" + MpiUtil.coverMap2String(map));
    MpiUtil.sign(map, "utf-8");
    System.out.println("验签结果：" + MpiUtil.validate(map, "utf-8"));
    System.out.println("签名字符串：" + map.get("signature"));
  }

  /**
   * 生成测试用的客户信息
   */
  public static void generateCustomerInfo() throws UnsupportedEncodingException, IOException {
    String cvn = "123";
    String name = "测试";
    String validDate = "1222";
    String phone = TEST_PHONE;
    String idCard = "110101199001015678";
    // Builds the info from fixed test values with type "01"; the encoded result is only printed,
    // not returned.
    generateCustomerInfo("01", idCard, name, phone, cvn, validDate, "utf-8");
  }

  public static String map2url(Map<String, String> map)
      throws UnsupportedEncodingException {
    // Entries come out in the map's own iteration order, so a HashMap gives no fixed order. Values
    // are URL-encoded as UTF-8 while keys are not. A null value is appended as the text "null",
    // and {a="x y"} becomes "a=x+y".
    Set<String> keys = map.keySet();
    StringBuffer url = new StringBuffer();
    for (String key : keys) {
      url.append(key).append("=")
          .append(map.get(key) == null ? map.get(key) : URLEncoder.encode(map.get(key), "utf-8"))
          .append("&");
    }
    // 去掉末尾多余的 &
    if (url.length() > 0) {
      // Drops the trailing "&"; an empty map yields an empty string.
      url.setLength(url.length() - 1);
    }
    return url.toString();
  }

  /**
   * 发送报文并验签返回报文；返回报文无法解析或验签失败时返回 null
   */
  public static String execute(String requestUrl, Map<String, String> data) {
    //发送报文
    String resp = MpiUtil.send(requestUrl, data, "utf-8", 60000, 60000);
    System.out.println("发送报文：" + data);
    System.out.println("返回报文：" + resp);

    // The reply is expected to be a JSON object; if it is not, parsing throws, the stack trace is
    // printed and null is returned.
    ObjectMapper mapper = new ObjectMapper();
    Map<String, String> map = null;
    try {
      map = mapper.readValue(resp, Map.class);
      boolean valid = MpiUtil.validate(map, "utf-8");
      System.out.println("验签结果：" + valid);
      if (!valid) {
        return null;
      }
      System.out.println("返回状态码：" + map.get("respCode"));
      System.out.println("返回信息：" + map.get("respMsg"));
      System.out.println("合同号：" + map.get("contractsCode"));
      // The raw reply text is returned, not the parsed map.
      return resp;
    } catch (JsonParseException e) {
      e.printStackTrace();
    } catch (JsonMappingException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  private static String generateCustomerInfo(String type,String idCard,String name,String phone,String cvn,
      String validDate,String encoding)
      throws UnsupportedEncodingException, IOException {
    // Fields are joined with "|" inside braces, with two empty fields between phone and cvn, e.g.
    // "{01|id|name|phone|||123|1222}".
    StringBuffer info = new StringBuffer("{").append(type).append("|");
    info.append(idCard).append("|");
    info.append(name).append("|");
    info.append(phone).append("|");
    info.append("|");
    info.append("|");
    info.append(cvn).append("|");
    info.append(validDate).append("}");
    System.out.println("CustomerInfo拼接字符串：" + info);
    System.out.println(
        "CustomerInfo Base64编码：" + new String(SecureUtil.base64Encode(info.toString().getBytes(encoding))));
    return new String(SecureUtil.base64Encode(info.toString().getBytes(encoding)));
  }

  private static Map<String, String> initCommonData()
      throws UnsupportedEncodingException, IOException {
    Map<String, String> map = new HashMap<>();

    String merPwd = "YOUR_MER_PWD";//商户密钥

    // 14-digit local timestamp with second precision.
    String txnTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());//交易时间

    map.put("version", "1.0.0");
    map.put("encoding", "utf-8");
    map.put("merId", "YOUR_MER_ID");
    map.put("merName", "测试商户账号");
    map.put("merAbbr", "测试商户地址");
    map.put("merPwd", merPwd);
    map.put("txnTime", txnTime);

    return map;
  }

}
