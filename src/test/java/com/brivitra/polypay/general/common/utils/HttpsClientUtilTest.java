/*
 * Tests HttpsClientUtil against an HTTPS server on a free loopback port that is started once for
 * the class and stopped after it. An added /echo path answers with the request's Content-Type, a
 * space and the body read as UTF-8, so a test sees exactly what a POST sent.
 */
package com.brivitra.polypay.general.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

public class HttpsClientUtilTest {

  private static HttpsServer server;
  private static String base;

  @BeforeClass
  public static void start() throws Exception {
    // Port 0 lets the system pick a free port, and base is built below from the port actually
    // chosen.
    server = StandInServer.startHttps(0);
    server.createContext("/echo", exchange -> {
      byte[] body = (exchange.getRequestHeaders().getFirst("Content-Type") + " "
          + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
          .getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    base = "https://localhost:" + server.getAddress().getPort();
  }

  @AfterClass
  public static void stop() {
    server.stop(0);
  }

  @Test
  public void mainPostsTheMerchantXmlInGbkToASelfSignedServer() throws Exception {
    String printed = StdOut.of(() -> HttpsClientUtil.main(
        new String[] {base + "/thirdpartplatform/merchmanage/6001.dor"}));
    assertTrue(printed, printed.contains("<merName>测试商户083101</merName>"));
    assertTrue(printed, printed.contains("<respCode>0000</respCode>"));
  }

  @Test
  public void writePostJsonSendsJsonAndAnErrorStatusGivesAnEmptyString() {
    assertEquals("application/json; charset=utf-8 {\"a\":1}",
        HttpsClientUtil.writePostJson(base + "/echo", "{\"a\":1}", "utf-8", false));
    // The merchant path cannot read this JSON as XML, so its handler fails and the server answers
    // 500, for which writePostJson must give an empty string.
    assertEquals("", HttpsClientUtil.writePostJson(
        base + "/thirdpartplatform/merchmanage/6001.dor", "{\"a\":1}", "utf-8", false));
  }
}
