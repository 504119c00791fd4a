package com.brivitra.polypay.general.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import standin.StandInServer;

public class LeBaiFenUtilsTest {

  /**
   * The insertion order merId, txnAmt, merName is not key order, so the tests can tell that
   * signing sorts keys while map2url keeps map order.
   */
  private static Map<String, String> request() {
    Map<String, String> map = new LinkedHashMap<>();
    map.put("merId", "M001");
    map.put("txnAmt", "100.00");
    map.put("merName", "测试 商户");
    return map;
  }

  @Test
  public void signPutsASignatureThatChecks() throws Exception {
    Map<String, String> map = request();
    String printed = StdOut.of(() -> LeBaiFenUtils.sign(map));
    // The signed string has sorted keys, raw values (the space is kept) and no signature entry.
    assertTrue(printed, printed.contains("拼接字符串：merId=M001&merName=测试 商户&txnAmt=100.00"));
    assertTrue(printed, printed.contains("验签结果：true"));
    assertTrue(printed, printed.contains("签名字符串：" + map.get("signature")));
  }

  @Test
  public void customerInfoIsPrintedInBase64() throws Exception {
    String printed = StdOut.of(LeBaiFenUtils::generateCustomerInfo);
    // The expected Base64 is computed here from the plain customer text as UTF-8 bytes.
    String base64 = Base64.getEncoder().encodeToString(
        "{01|110101199001015678|测试|13800000001|||123|1222}".getBytes(StandardCharsets.UTF_8));
    assertTrue(printed, printed.contains("CustomerInfo Base64编码：" + base64));
  }

  @Test
  public void map2urlEncodesEachValue() throws Exception {
    assertEquals("merId=M001&txnAmt=100.00&merName=%E6%B5%8B%E8%AF%95+%E5%95%86%E6%88%B7",
        LeBaiFenUtils.map2url(request()));
  }

  @Test
  public void executeSendsTheRequestAndTheGatewayChecksItsSignature() throws Exception {
    HttpServer gateway = StandInServer.startHttp(0);
    String url = "http://localhost:" + gateway.getAddress().getPort() + StandInServer.GATEWAY_PATH;
    try {
      Map<String, String> map = request();
      // The signing printout is discarded; execute posts the signed map and prints the answer's
      // signature check, status code and contract number.
      StdOut.of(() -> LeBaiFenUtils.sign(map));
      String printed = StdOut.of(() -> LeBaiFenUtils.execute(url, map));
      assertTrue(printed, printed.contains("验签结果：true"));
      assertTrue(printed, printed.contains("返回状态码：0000"));
      assertTrue(printed, printed.contains("合同号：HT"));
      map.put("txnAmt", "1.00");
      String refused = LeBaiFenUtils.execute(url, map);
      assertTrue(refused, refused.contains("\"respCode\":\"1001\""));
    } finally {
      gateway.stop(0);
    }
  }

  @Test
  public void executeRefusesAnAnswerWhoseSignatureDoesNotCheck() throws Exception {
    HttpServer forger = StandInServer.startHttp(0);
    forger.createContext("/forged", exchange -> {
      // The answer claims success, but its signature cannot match the digest of the other entries,
      // so execute must return null instead of the body.
      byte[] body = "{\"respCode\":\"0000\",\"signature\":\"forged\"}".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      // Without try-with-resources here, close is what ends the exchange.
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    try {
      assertNull(LeBaiFenUtils.execute("http://localhost:" + forger.getAddress().getPort() + "/forged", request()));
    } finally {
      forger.stop(0);
    }
  }
}
