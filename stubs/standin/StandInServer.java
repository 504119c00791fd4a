/*
 * Stand-in servers for the outside services this library's programs call, on the JDK's
 * com.sun.net.httpserver, listening on loopback only. Every answer is computed from the request.
 * Start: StandInServer [httpPort [httpsPort]] (defaults 8080 and 8443).
 */
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.lfq.pay.client.MpiUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

public class StandInServer {

  /** Path of the instalment gateway stand-in. */
  public static final String GATEWAY_PATH = "/lfq/gateway";

  private static final ObjectMapper JSON = new ObjectMapper();
  private static final XmlMapper XML = new XmlMapper();
  private static final AtomicLong SEQUENCE = new AtomicLong();

  public static void main(String[] args) throws Exception {
    int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
    startHttp(httpPort);
    startHttps(httpsPort);
    System.out.println("stand-ins on http://localhost:" + httpPort + " and https://localhost:" + httpsPort);
  }

  /** Starts the test-timeout service, the gateway and the upload service on a loopback port. */
  public static HttpServer startHttp(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/account/test-timeout", exchange -> handle(exchange, StandInServer::testTimeout));
    server.createContext(GATEWAY_PATH, exchange -> handle(exchange, StandInServer::gateway));
    server.createContext("/bmcp3/services/UploadAttachment", exchange -> handle(exchange, StandInServer::upload));
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    return server;
  }

  /** Starts the merchant service over HTTPS, with a self-signed certificate made by keytool. */
  public static HttpsServer startHttps(int port) throws IOException, GeneralSecurityException, InterruptedException {
    HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
    server.createContext("/thirdpartplatform/merchmanage/6001.dor", exchange -> handle(exchange, StandInServer::merchant));
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    return server;
  }

  private interface Handler {
    String answer(HttpExchange exchange) throws Exception;
  }

  private static void handle(HttpExchange exchange, Handler handler) throws IOException {
    byte[] body;
    int status = 200;
    try {
      body = handler.answer(exchange).getBytes(charset(exchange));
    } catch (Exception e) {
      status = 500;
      body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
    }
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  /** Stands in for the pool test's service: waits the form field timeout (ms), then answers. */
  private static String testTimeout(HttpExchange exchange) throws Exception {
    long timeout = Long.parseLong(form(exchange).get("timeout"));
    long start = System.currentTimeMillis();
    Thread.sleep(timeout);
    return "waited " + (System.currentTimeMillis() - start) + " ms";
  }

  /**
   * Stands in for the instalment gateway: success only when the request's signature is valid; a
   * contract code it assigns; its answer signed with MpiUtil.sign.
   */
  private static String gateway(HttpExchange exchange) throws Exception {
    Map<String, String> request = form(exchange);
    Map<String, String> answer = new HashMap<>();
    if (MpiUtil.validate(request, "utf-8")) {
      answer.put("respCode", "0000");
      answer.put("respMsg", "success");
      answer.put("contractsCode", "HT" + String.format("%010d", SEQUENCE.incrementAndGet()));
    } else {
      answer.put("respCode", "1001");
      answer.put("respMsg", "signature invalid");
      answer.put("contractsCode", "");
    }
    MpiUtil.sign(answer, "utf-8");
    return JSON.writeValueAsString(answer);
  }

  /**
   * Stands in for the attachment upload service: answers the fields it got and, for each file, its
   * name, size and an attachment name made from the SHA-256 of its content.
   */
  private static String upload(HttpExchange exchange) throws Exception {
    Map<String, String> fields = new LinkedHashMap<>();
    List<Map<String, Object>> files = new ArrayList<>();
    for (FileItem item : multipart(exchange)) {
      if (item.isFormField()) {
        fields.put(item.getFieldName(), item.getString("UTF-8"));
      } else {
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("field", item.getFieldName());
        file.put("fileName", item.getName());
        file.put("size", item.getSize());
        file.put("attachmentName", hex(MessageDigest.getInstance("SHA-256").digest(item.get())).substring(0, 24));
        files.add(file);
      }
    }
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put("fields", fields);
    answer.put("files", files);
    return JSON.writeValueAsString(answer);
  }

  /**
   * Stands in for the merchant service 6001: reads the XML in the charset its Content-Type names;
   * success only when funCod is 6001 and merName isn't empty, with a merchant number it assigns.
   */
  private static String merchant(HttpExchange exchange) throws Exception {
    String xml = new String(exchange.getRequestBody().readAllBytes(), charset(exchange));
    Map<?, ?> request = XML.readValue(xml, Map.class);
    Object merName = request.get("merName");
    Map<String, Object> answer = new LinkedHashMap<>();
    answer.put("orderNo", request.get("orderNo"));
    answer.put("merName", merName);
    if ("6001".equals(request.get("funCod")) && merName != null && !merName.toString().isEmpty()) {
      answer.put("merNo", "8222900" + String.format("%08d", SEQUENCE.incrementAndGet()));
      answer.put("respCode", "0000");
      answer.put("respMsg", "success");
    } else {
      answer.put("respCode", "E001");
      answer.put("respMsg", "funCod must be 6001 and merName must not be empty");
    }
    return XML.writer().withRootName("root").writeValueAsString(answer);
  }

  private static Map<String, String> form(HttpExchange exchange) throws IOException {
    Charset charset = charset(exchange);
    Map<String, String> form = new HashMap<>();
    String body = new String(exchange.getRequestBody().readAllBytes(), charset);
    for (String pair : body.split("&")) {
      if (!pair.isEmpty()) {
        int equals = pair.indexOf('=');
        String key = equals < 0 ? pair : pair.substring(0, equals);
        String value = equals < 0 ? "" : pair.substring(equals + 1);
        form.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
      }
    }
    return form;
  }

  private static List<FileItem> multipart(HttpExchange exchange) throws FileUploadException {
    List<FileItem> items = new ArrayList<>();
    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
    long length = Long.parseLong(exchange.getRequestHeaders().getOrDefault("Content-Length", List.of("-1")).get(0));
    new FileUpload(new DiskFileItemFactory()).parseParameterMap(new UploadContext() {
      public long contentLength() {
        return length;
      }

      public String getCharacterEncoding() {
        return charset(exchange).name();
      }

      public int getContentLength() {
        return (int) length;
      }

      public String getContentType() {
        return contentType;
      }

      public InputStream getInputStream() {
        return exchange.getRequestBody();
      }
    }).values().forEach(items::addAll);
    return items;
  }

  private static Charset charset(HttpExchange exchange) {
    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
    int at = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
    return at < 0 ? StandardCharsets.UTF_8 : Charset.forName(contentType.substring(at + 8).split(";")[0].trim());
  }

  private static String hex(byte[] bytes) {
    StringBuilder hex = new StringBuilder();
    for (byte b : bytes) {
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }

  /** An SSL context whose key is a new self-signed certificate for localhost, made by keytool. */
  private static SSLContext selfSignedContext() throws IOException, GeneralSecurityException, InterruptedException {
    File store = File.createTempFile("standin", ".p12");
    store.delete();
    store.deleteOnExit();
    char[] password = "standin".toCharArray();
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
        "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
        .inheritIO().start();
    if (keytool.waitFor() != 0) {
      throw new IOException("keytool failed");
    }
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(store)) {
      keyStore.load(in, password);
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(keyStore, password);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(keys.getKeyManagers(), null, null);
    return context;
  }
}
