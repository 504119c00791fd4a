/*
 * Supplies commons-httpclient with TLS sockets. Every socket comes from one SSLSocketFactory,
 * taken from a TLS context that the constructor sets up once with its own trust manager. Three of
 * the createSocket overloads hand their arguments straight to that factory; the one taking
 * HttpConnectionParams adds a connect timeout.
 */
package com.brivitra.polypay.general.common.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * commons-httpclient 的 https socket 工厂，接受服务端证书而不做校验
 */
public class SSLClient implements SecureProtocolSocketFactory {

  private final SSLSocketFactory factory;

  /**
   * 建立信任所有证书的SSL上下文
   */
  public SSLClient() {
    TrustManager trustAll = new X509TrustManager() {
      public void checkClientTrusted(X509Certificate[] chain, String authType) {
      }

      public void checkServerTrusted(X509Certificate[] chain, String authType) {
      }

      public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
      }
    };
    // Security exceptions from getInstance or init are wrapped in IllegalStateException, so the
    // constructor declares no checked exception and factory is set whenever it returns.
    try {
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(null, new TrustManager[] {trustAll}, null);
      factory = context.getSocketFactory();
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  public Socket createSocket(String host, int port) throws IOException {
    return factory.createSocket(host, port);
  }

  public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
      throws IOException {
    return factory.createSocket(host, port, localAddress, localPort);
  }

  public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
      HttpConnectionParams params) throws IOException {
    // A null params or a connection timeout of 0 means no limit: the call falls back to the
    // four-argument overload, which connects at once.
    int timeout = params == null ? 0 : params.getConnectionTimeout();
    if (timeout == 0) {
      return createSocket(host, port, localAddress, localPort);
    }
    // Otherwise an unconnected socket is created, bound to the local address and port, and then
    // connected with the timeout in milliseconds. For example, 5000 makes connect throw
    // SocketTimeoutException after 5 s without a connection.
    Socket socket = factory.createSocket();
    socket.bind(new InetSocketAddress(localAddress, localPort));
    socket.connect(new InetSocketAddress(host, port), timeout);
    return socket;
  }

  /**
   * Layers TLS over a socket that is already connected; autoClose decides whether closing the TLS
   * socket also closes the one underneath.
   */
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
      throws IOException {
    return factory.createSocket(socket, host, port, autoClose);
  }
}
