package com.brivitra.polypay.general.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brivitra.polypay.general.common.utils.HttpClientUtils.RequestResult;
import com.lfq.pay.client.MpiUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ConnectTimeoutException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

public class HttpClientUtilsTest {

  private static HttpServer server;
  private static String base;

  @BeforeClass
  public static void start() throws IOException {
    // Port 0 lets the system pick a free port; base is built from the port that was actually
    // bound.
    server = StandInServer.startHttp(0);
    // The echo is space separated, with null for a missing query or Content-Type, so a bare GET
    // gives 'GET null null ' with a trailing space for the empty body.
    server.createContext("/echo", exchange -> answer(exchange, 200, (exchange.getRequestMethod() + " "
        + exchange.getRequestURI().getRawQuery() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
        + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
        .getBytes(StandardCharsets.UTF_8)));
    // Lets every helper show how it treats a non-200 status; the tests expect the body busy to be
    // dropped.
    server.createContext("/busy", exchange -> answer(exchange, 503, "busy".getBytes(StandardCharsets.UTF_8)));
    base = "http://localhost:" + server.getAddress().getPort();
  }

  @AfterClass
  public static void stop() {
    server.stop(0);
  }

  private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
    // A positive length fixes Content-Length before the body is written, and every body here is
    // non-empty; closing the stream ends the exchange.
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  /**
   * Binds a free port and releases it again, so a later connect to that port is expected to be
   * refused.
   */
  private static int closedPort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  /**
   * The values exercise encoding: 张 三 becomes %E5%BC%A0+%E4%B8%89 (UTF-8 bytes, space as +) and
   * 1&2 becomes 1%262. LinkedHashMap keeps name before amount in the expected strings.
   */
  private static Map<String, String> params() {
    Map<String, String> params = new LinkedHashMap<>();
    params.put("name", "张 三");
    params.put("amount", "1&2");
    return params;
  }

  @Test
  public void getPutsEncodedParamsAfterTheQuestionMark() {
    RequestResult result = HttpClientUtils.get(base + "/echo", params());
    assertTrue(result.result);
    assertEquals(200, result.status);
    assertEquals("GET name=%E5%BC%A0+%E4%B8%89&amount=1%262 null ", result.content);
    // An empty parameter string adds no question mark, so the echoed raw query is null.
    assertEquals("GET null null ", HttpClientUtils.get(base + "/echo", "").content);
  }

  @Test
  public void postAndPostsSendAnUtf8Form() {
    // post and posts both put the encoded form in the body, not the query, and declare a UTF-8
    // form content type.
    String expected = "POST null application/x-www-form-urlencoded; charset=UTF-8 "
        + "name=%E5%BC%A0+%E4%B8%89&amount=1%262";
    assertEquals(expected, HttpClientUtils.post(base + "/echo", params()).content);
    assertEquals(expected, HttpClientUtils.posts(base + "/echo", params()).content);
  }

  @Test
  public void aStatusOtherThan200IsAFailureWithThatStatus() {
    // Every request helper turns the 503 into result false, status 503 and empty content rather
    // than the body.
    for (RequestResult result : new RequestResult[] {HttpClientUtils.get(base + "/busy", "a=1"),
        HttpClientUtils.post(base + "/busy", "a=1"), HttpClientUtils.posts(base + "/busy", "a=1"),
        HttpClientUtils.postXml(base + "/busy", "<a/>")}) {
      assertFalse(result.result);
      assertEquals(503, result.status);
      assertEquals("", result.content);
    }
  }

  @Test
  public void postXmlAndSendPostSendTheXmlBody() throws Exception {
    RequestResult result = HttpClientUtils.postXml(base + "/echo", "<a>中</a>");
    assertEquals("POST null application/xml; charset=UTF-8 <a>中</a>", result.content);
    assertEquals("POST null application/xml; charset=UTF-8 <b/>",
        HttpClientUtils.sendPost(base + "/echo", "<b/>".getBytes(StandardCharsets.UTF_8)));
    // Unlike the others, sendPost returns the body itself and, on a non-200 status, throws
    // IOException with the message 网络请求异常.
    try {
      HttpClientUtils.sendPost(base + "/busy", new byte[0]);
      fail("a non-200 status must throw");
    } catch (IOException expected) {
      assertEquals("网络请求异常", expected.getMessage());
    }
  }

  @Test
  public void downloadWritesTheBodyToANewJpgInTheWorkingDirectory() throws IOException {
    // downloadFile writes the GET body to a file named with 16 digits plus .jpg in the working
    // directory and returns its path; the finally block deletes it even when an assertion fails.
    File file = new File(HttpClientUtils.downloadFile(base + "/echo"));
    try {
      assertTrue(file.getName().matches("\\d{16}\\.jpg"));
      assertEquals(new File("").getAbsoluteFile(), file.getParentFile());
      assertEquals("GET null null ", Files.readString(file.toPath()));
    } finally {
      file.delete();
    }
    // A non-200 status gives null.
    assertNull(HttpClientUtils.downloadFile(base + "/busy"));
  }

  @Test
  public void uploadSendsTheFileAndEachParamAsParts() throws IOException {
    File file = File.createTempFile("upload", ".jpg");
    file.deleteOnExit();
    Files.write(file.toPath(), new byte[] {1, 2, 3, 4, 5});
    RequestResult result = HttpClientUtils.uploadFile(base + "/bmcp3/services/UploadAttachment", "pic", file, params());
    assertTrue(result.result);
    assertTrue(result.content, result.content.contains("\"name\":\"张 三\""));
    assertTrue(result.content, result.content.contains("\"amount\":\"1&2\""));
    assertTrue(result.content, result.content.contains("\"field\":\"pic\",\"fileName\":\"" + file.getName() + "\",\"size\":5"));
  }

  @Test
  public void failuresMapToTheirCodes() throws IOException {
    // processIOException maps SocketTimeoutException to 10, ConnectTimeoutException to 20 and
    // NoHttpResponseException to 30; a refused connection comes back from get as 99.
    assertEquals(10, HttpClientUtils.processIOException(new SocketTimeoutException()).status);
    assertEquals(20, HttpClientUtils.processIOException(new ConnectTimeoutException()).status);
    assertEquals(30, HttpClientUtils.processIOException(new NoHttpResponseException("none")).status);
    RequestResult refused = HttpClientUtils.get("http://localhost:" + closedPort() + "/x", "");
    assertFalse(refused.result);
    assertEquals(99, refused.status);
  }

  @Test
  public void timesAreGradedByTheTwoBounds() {
    // Both bounds are inclusive: with high 2000 and middle 5000, 2000 is HIGH, 2001 is MIDDLE,
    // 5000 would still be MIDDLE and 5001 is LOW.
    assertEquals("HIGH", AccessEfficiency.efficiency(2000, 2000, 5000));
    assertEquals("MIDDLE", AccessEfficiency.efficiency(2001, 2000, 5000));
    assertEquals("LOW", AccessEfficiency.efficiency(5001, 2000, 5000));
  }

  @Test
  public void postToLbfGivesTheGatewayAnswerOrACommunicationFailure() throws IOException {
    Map<String, String> data = params();
    MpiUtil.sign(data, "utf-8");
    RequestResult result = HttpClientUtils.postToLbf(base + StandInServer.GATEWAY_PATH, data);
    assertTrue(result.result);
    assertEquals(200, result.status);
    assertTrue(result.content, result.content.contains("\"respCode\":\"0000\""));
    // postToLbf reports a refused connection its own way: status -1 and the text 通信异常 instead of
    // 99.
    RequestResult failed = HttpClientUtils.postToLbf("http://localhost:" + closedPort() + "/x", data);
    assertFalse(failed.result);
    assertEquals(-1, failed.status);
    assertEquals("通信异常", failed.content);
  }

  @Test
  public void clientSettings() throws Exception {
    RequestConfig config = HttpClientUtils.requestConfig();
    // Expected timeouts in ms: 5000 to get a pooled connection, 5000 to connect, 12000 between
    // packets.
    assertEquals(5000, config.getConnectionRequestTimeout());
    assertEquals(5000, config.getConnectTimeout());
    assertEquals(12000, config.getSocketTimeout());
    // Only checks that the SSL context can be built and yields a socket factory without throwing.
    HttpClientUtils.createIgnoreVerifySSL().getSocketFactory();
  }

  @Test
  public void poolTestProgramSendsThirtyPostsARound() throws Exception {
    HttpServer service = null;
    try {
      service = StandInServer.startHttp(8080);
    } catch (BindException alreadyRunning) {
      // the README's stand-in already serves port 8080
    }
    InputStream stdin = System.in;
    System.setIn(new ByteArrayInputStream("0\n-1\n".getBytes(StandardCharsets.UTF_8)));
    try {
      String printed = StdOut.of(() -> HttpClientUtils.main(new String[0]));
      assertEquals(printed, 30, printed.split("执行请求结束").length - 1);
      assertTrue(printed, printed.contains("\"content\":\"waited "));
    } finally {
      System.setIn(stdin);
      if (service != null) {
        service.stop(0);
      }
    }
  }
}
