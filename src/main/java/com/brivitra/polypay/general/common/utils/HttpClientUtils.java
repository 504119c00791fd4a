/*
 * Sends HTTP GET, form POST, XML POST, raw-byte POST, multipart upload and file download requests,
 * and wraps each outcome in a RequestResult or a plain string. Every request gets its client from
 * getCloseableHttpClient, which builds and caches one pooled CloseableHttpClient per host in a
 * shared ConcurrentHashMap, so hosts do not compete for each other's connections. Most request
 * methods time the call, turn IOExceptions into coded failure results via processIOException,
 * release the connection in a finally block and log timings through printHttpTime. A JVM shutdown
 * hook closes every cached client.
 */
package com.brivitra.polypay.general.common.utils;

import com.alibaba.fastjson.JSON;
import com.lfq.pay.client.MpiUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

/**
 * HTTP Client样例
 *
 */
public class HttpClientUtils {

    private static final Logger log = LoggerFactory.getLogger(HttpClientUtils.class);

    /**
     * 建立连接最大超时
     */
    private static final int CONNECT_TIME_OUT = 5000;

    /**
     * 接口读取返回内容的超时时间
     */
    private static final int READ_TIME_OUT = 12000;

    /**
     * 请求失败默认读取内容
     */
    private static final String REQUEST_FAILED_MESSAGE = "error";

    /**
     * 每一个host对应一个CloseableHttpClient,可保证每一个host对应的连接池独立
     */
    private static final Map<String, CloseableHttpClient> HOST_CLOSEABLE_HTTP_CLIENT_MAP = new ConcurrentHashMap<>(16);

    static {
        // Runs only at JVM shutdown; closing each cached client frees its pool, and an IOException
        // from one client is printed so the loop still reaches the remaining hosts.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            log.info("释放HOST_CLOSEABLE_HTTP_CLIENT_MAP");
            HOST_CLOSEABLE_HTTP_CLIENT_MAP.forEach((s, closeableHttpClient) -> {
                if(closeableHttpClient != null) {
                    log.info("释放host:{},对应的CLOSEABLE_HTTP_CLIENT", s);
                    //httpClient关闭时,会自动回收该httpClient下的所有连接
                    try {
                        closeableHttpClient.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }));
    }
    /************************************************
     * 使用平台默认的证书验证
     ***********************************************/
    @Deprecated
    public static SSLContext createIgnoreVerifySSL() throws NoSuchAlgorithmException, KeyManagementException {
        // init with three nulls makes JSSE use the installed default key managers, trust managers
        // and random source, so certificates are checked against the platform trust store.
        SSLContext sc = SSLContext.getInstance("SSLv3");

        sc.init(null, null, null);
        return sc;
    }

    /**
     * 获取CloseableHttpClient
     * @param url
     * @return
     */
    private static final CloseableHttpClient getCloseableHttpClient(String url) {
        // Precondition: url must be absolute with a host part. A malformed URI is rethrown
        // unchecked, and these unchecked exceptions pass straight through the request methods'
        // IOException handlers.
        if(url == null) {
            throw new IllegalArgumentException("url 不能为null");
        }
        //获取url中的host
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            throw new RuntimeException("new URI() error!", e);
        }
        String host = uri.getHost();
        //得到该host应对的closeableHttpClient
        CloseableHttpClient client = HOST_CLOSEABLE_HTTP_CLIENT_MAP.get(host);
        // Double-checked creation: the lock-free read serves the common case, and the second
        // lookup under the class lock stops two threads from each building a pool for the same
        // host.
        if(client == null ) {
            synchronized (HttpClientUtils.class) {
                client = HOST_CLOSEABLE_HTTP_CLIENT_MAP.get(host);
                if(client != null) {
                    return client;
                }
                //构建连接池
                PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
                // Defaults give each host 30 pooled connections, at most 15 per route; requests
                // beyond that wait for a free connection up to the connection-request timeout in
                // requestConfig.
                int poolLimit = 30;
                int maxPerRoute = 15;
                //单独配置电信的域名
                if(host.contains("pay.sc.189.cn") ) {
                    poolLimit = 300;
                    maxPerRoute = 50;
                    log.info("!!!!!电信域名:{},设置连接池大小:{}, 每条路由的默认最大连接数:{}", url, poolLimit, maxPerRoute);
                }
                cm.setMaxTotal(poolLimit);//  连接池大小
                cm.setDefaultMaxPerRoute(maxPerRoute); // 每条路由的默认最大连接数
                // Every cached client takes requestConfig as its default, so changing the timeout
                // constants affects all hosts created afterwards.
                client = HttpClients.custom()
                        .setDefaultRequestConfig(requestConfig())
                        .setConnectionManager(cm)
                        .build();
                // The put happens inside the lock after the recheck, so each host maps to the
                // first client built for it and later calls reuse that client.
                HOST_CLOSEABLE_HTTP_CLIENT_MAP.put(host, client);
                return client;
            }
        }
        return client;
    }

    /**
     * 获取连接请求对象
     *
     * @return
     */
    public static final RequestConfig requestConfig() {
        // Public so callers can reuse the same timeouts; the 5000 ms constant serves both the pool
        // lease wait and the TCP connect.
        return RequestConfig.custom()
                /* 返回一个对象，它从连接管理器请求连接时使用超时, 单位:毫秒*/
                .setConnectionRequestTimeout(CONNECT_TIME_OUT)
                /* 确定建立连接的超时间隔,单位：毫秒 */
                .setConnectTimeout(CONNECT_TIME_OUT)
                /* 套接字超时（SO_TIMEOUT），客户端从服务器读取数据的超时时间，单位：毫秒 */
                .setSocketTimeout(READ_TIME_OUT)
                .build();
    }

    /**
     * 发送 GET 请求（HTTP），K-V形式
     * @param url 请求地址
     * @param params 参数
     * @return
     */
    public static final RequestResult get(String url, String params) {
        // start covers the whole call, while processTime covers only execute, which includes the
        // pool lease, connect and waiting for the response head. Reading the body afterwards
        // counts only in execTime, and processTime stays 0 if execute throws.
        long start = System.currentTimeMillis();
        long processTime = 0;
        log.info("请求路径：" + url + "，参数：" + params);
        if(StringUtils.isNotBlank(params)){
            url = url+"?"+params;
        }
        HttpGet httpGet = null;
        CloseableHttpResponse response = null;
        try{
            httpGet = new HttpGet(url);
            CloseableHttpClient closeableHttpClient = getCloseableHttpClient(url);
            long processStart = System.currentTimeMillis();
            response = closeableHttpClient.execute(httpGet);
            long processEnd = System.currentTimeMillis();
            processTime = processEnd - processStart;
            // Only status 200 returns the body, decoded as UTF-8; any other status returns result
            // false with that status code and empty content.
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                return new RequestResult(true, HttpStatus.SC_OK, EntityUtils.toString(response.getEntity(), Consts.UTF_8));
            }else{
                return new RequestResult(false, response.getStatusLine().getStatusCode());
            }
        } catch (IOException e) {
            log.error("下载文件出错" + e);
            return processIOException(e);
        } finally {
            //一定要释放该连接回连接池
            if (httpGet != null) {
                // Runs on success, on non-200 and on IOException, so the pooled connection goes
                // back to the pool on every path.
                httpGet.releaseConnection();
            }
            printHttpTime(url, start, processTime);
        }
    }

    /**
     * A null or empty map sends the url unchanged, because the String overload skips blank params.
     */
    public static final RequestResult get(String url, Map<String, String> params) {
        String paramsStr = "";
        if(params != null && ! params.isEmpty()) {
            //根据参数构造字符串
            paramsStr = ConvertUtils.mapToUrlParams(params);
        }
        return get(url, paramsStr);
    }

    /**
     * 发送 POST 请求（HTTP），K-V形式
     * @param url 请求地址
     * @param params 参数
     * @return 响应结果
     */
    public static final RequestResult post(String url, Map<String, String> params) {
        String paramsStr = "";
        if(params != null && ! params.isEmpty()) {
            //根据参数构造字符串
           paramsStr = ConvertUtils.mapToUrlParams(params);
        }
        // Logs the encoded parameter string before sending, which the String overload does not do.
        log.info(paramsStr);
        return post(url, paramsStr);
    }
    /**
     * Same conversion as post(String, Map) but delegates to posts(String, String).
     */
    public static final RequestResult posts(String url, Map<String, String> params) {
        String paramsStr = "";
        if(params != null && ! params.isEmpty()) {
            //根据参数构造字符串
            paramsStr = ConvertUtils.mapToUrlParams(params);
        }
        log.info(paramsStr);
        return posts(url, paramsStr);
    }
    /********************************************
     * post封装
    *************************************/
    public static final RequestResult postToLbf(String url, Map<String, String> params){
        // Bypasses the pooled clients and timing log; the response text is taken as is, with no
        // status code available here.
        String resp = MpiUtil.send(url,params, "utf-8", 60000, 60000);
        // A non-empty reply is reported as status 200; null or empty becomes the single-argument
        // failure result with status -1.
        if(StringUtils.isNotEmpty(resp)){
            return new RequestResult(true, HttpStatus.SC_OK, resp);
        } else {
            return new RequestResult("通信异常");
        }


    }
    /**
     * 发送 POST 请求（HTTP），表单字符串形式
     * @param url 请求地址
     * @param params 参数
     * @return 响应结果
     */
    public static final RequestResult post(String url, String params) {
        long start = System.currentTimeMillis();
        long processTime = 0;
        HttpPost post = null;

        try {
            post = new HttpPost(url);

            // The params string must already be URL-encoded form data; it is sent unchanged as the
            // body with a UTF-8 form content type.
            post.setEntity(    new StringEntity(params, ContentType.APPLICATION_FORM_URLENCODED.withCharset(Consts.UTF_8)));

            CloseableHttpClient closeableHttpClient = getCloseableHttpClient(url);

            long processStart = System.currentTimeMillis();
            // Status, body and cleanup handling match get: 200 yields the UTF-8 body, other codes
            // yield result false with empty content, and IOException maps through
            // processIOException.
            CloseableHttpResponse response = closeableHttpClient.execute(post);
            long processEnd = System.currentTimeMillis();
            processTime = processEnd - processStart;
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                return new RequestResult(true, HttpStatus.SC_OK, EntityUtils.toString(response.getEntity(), Consts.UTF_8));
            }else{
                return new RequestResult(false, response.getStatusLine().getStatusCode());
            }
        }   catch (IOException e) {
            return processIOException(e);

        } finally {
            if (post != null) {
                post.releaseConnection();
            }
            printHttpTime(url, start, processTime);
        }
    }

    /*********************************************
     *  Post请求无忽略证书
     **********************************************/
    public static final RequestResult posts(String url, String params) {
        // Follows the same steps as post(String, String): same form body, same per-host client and
        // same result mapping.
        long start = System.currentTimeMillis();
        long processTime = 0;
        HttpPost post = null;
        CloseableHttpResponse response = null;
        try {
            post = new HttpPost(url);
            post.setEntity(    new StringEntity(params, ContentType.APPLICATION_FORM_URLENCODED.withCharset(Consts.UTF_8)));

            CloseableHttpClient closeableHttpClient = getCloseableHttpClient(url);

            long processStart = System.currentTimeMillis();
            response = closeableHttpClient.execute(post);
            long processEnd = System.currentTimeMillis();
            processTime = processEnd - processStart;
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                return new RequestResult(true, HttpStatus.SC_OK, EntityUtils.toString(response.getEntity(), Consts.UTF_8));
            }else{
                return new RequestResult(false, response.getStatusLine().getStatusCode());
            }
        }   catch (IOException e) {
            return processIOException(e);

        } finally {
            if (post != null) {
                post.releaseConnection();
            }
            printHttpTime(url, start, processTime);
        }
    }

    /**
     * 发送 POST 请求（HTTP），XML形式
     * @param url 请求地址
     * @param params xml格式参数
     * @return 响应结果
     */
    @Deprecated
    public static final RequestResult postXml(String url, String params) {
        // Differs from post(String, String) only in the content type, application/xml with UTF-8.
        long start = System.currentTimeMillis();
        long processTime = 0;
        HttpPost post = null;
        try {
            post = new HttpPost(url);

            post.setEntity(new StringEntity(params, ContentType.APPLICATION_XML.withCharset(Consts.UTF_8)));

            CloseableHttpClient closeableHttpClient = getCloseableHttpClient(url);
            long processStart = System.currentTimeMillis();
            CloseableHttpResponse response = closeableHttpClient.execute(post);
            long processEnd = System.currentTimeMillis();
            processTime = processEnd - processStart;
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return new RequestResult(true, HttpStatus.SC_OK, EntityUtils.toString(response.getEntity(), Consts.UTF_8));
            } else {
                return new RequestResult(false, response.getStatusLine().getStatusCode());
            }
        } catch (IOException e) {
            return processIOException(e);

        } finally {
            if (post != null) {
                post.releaseConnection();
            }
            printHttpTime(url, start, processTime);
        }

    }

    /**
     * 发送 POST 请求（HTTP），直接写入流
     * @param url 请求地址
     * @param bytes 写入流
     * @throws Exception
     */
    public static final String sendPost(String url, byte[] bytes) throws Exception {
        // Unlike the other request methods this returns the raw body and throws on failure instead
        // of returning a RequestResult.
        long start = System.currentTimeMillis();
        long processTime = 0;
        log.info("网商直连回调地址￥￥￥￥￥￥￥￥￥"+url+"￥￥￥￥￥￥￥￥￥");
        HttpPost httpPost = new HttpPost(url);
        CloseableHttpResponse response = null;
        // The header and the entity both declare XML in UTF-8; the bytes are sent as given, with
        // no re-encoding.
        httpPost.setHeader("Content-Type", "application/xml; charset=UTF-8");
        httpPost.setEntity(new ByteArrayEntity(bytes, ContentType.APPLICATION_XML.withCharset(Consts.UTF_8)));
        try {
            CloseableHttpClient closeableHttpClient = getCloseableHttpClient(url);
            long processStart = System.currentTimeMillis();
            response = closeableHttpClient.execute(httpPost);
            long processEnd = System.currentTimeMillis();
            processTime = processEnd - processStart;
            // A non-200 status is turned into an IOException, so callers see failures as
            // exceptions rather than status codes.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException("网络请求异常");
            }
            HttpEntity entity = response.getEntity();
            String body = EntityUtils.toString(entity, Consts.UTF_8);
            // Ensures the entity stream is fully consumed before the response is closed, so the
            // connection can be reused.
            EntityUtils.consume(entity);
            return body;
        } catch (Exception e) {
            throw e;
        } finally {
            // Here cleanup closes the response rather than calling releaseConnection; response
            // stays null if execute threw, hence the check.
            if(response != null) {
                response.close();
            }
            printHttpTime(url, start, processTime);
        }
    }

    /**
     * Downloads the body into a new file in the working directory and returns its absolute path,
     * or null on a non-200 status or IOException; no timing is logged for this method.
     */
    @SuppressWarnings("deprecation")
    public static final String downloadFile(String url) {
        HttpGet httpGet = null;
        CloseableHttpResponse response = null;
        FileOutputStream outStream = null;
        byte[] content = null ;

        try {
            httpGet = new HttpGet(url);
            response = getCloseableHttpClient(url).execute(httpGet);
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                HttpEntity httpEntity = response.getEntity();
                // The whole body is held in memory before writing, so file size is bounded by
                // heap.
                content = EntityUtils.toByteArray(httpEntity);
                // Name is the current milliseconds plus three random digits, e.g. 1234 and "056"
                // give "1234056.jpg"; the suffix is .jpg whatever the content is.
                File imageFile = new File(System.currentTimeMillis() + RandomStringUtils.randomNumeric(3) + ".jpg");
                if (!imageFile.exists()) {
                    imageFile.createNewFile();
                }
                // FileOutputStream truncates an existing file, so a name clash overwrites rather
                // than fails.
                outStream = new FileOutputStream(imageFile);
                outStream.write(content);
                return imageFile.getAbsolutePath();
            } else {
                return null ;
            }

        } catch (IOException e) {
            log.error("下载文件出错" + e);
            return null ;
        } finally {
            if (httpGet != null) {
                httpGet.releaseConnection();
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 上传文件
     * @param url 请求地址
     * @param fileName 供对方接收文件用的key
     * @param file 文件内容
     * @param params 附带字段
     * @return
     */
    public static final RequestResult uploadFile(String url, String fileName, File file, Map<String, String> params) {

        long start = System.currentTimeMillis();
        long processTime = 0;
        HttpPost post = null;
        CloseableHttpResponse response = null;
        try {
            post = new HttpPost(url);
            FileBody fileBody = new FileBody(file);
            // The file part is keyed by fileName, which is the form field name the receiver reads,
            // not necessarily the file's own name.
            MultipartEntityBuilder builder = MultipartEntityBuilder.create().addPart(fileName, fileBody);
            if(params != null && ! params.isEmpty()) {
                // Each extra field becomes a text/plain UTF-8 part; a null map or an empty map
                // sends only the file.
                params.forEach((s, s2) -> builder.addPart(s, new StringBody(s2, ContentType.create("text/plain", Consts.UTF_8))));
            }

            post.setEntity(builder.build());

            CloseableHttpClient closeableHttpClient = getCloseableHttpClient(url);
            long processStart = System.currentTimeMillis();
            response = closeableHttpClient.execute(post);
            long processEnd = System.currentTimeMillis();
            processTime = processEnd - processStart;
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return new RequestResult(true, HttpStatus.SC_OK, EntityUtils.toString(response.getEntity(), Consts.UTF_8));
            } else {
                return new RequestResult(false, response.getStatusLine().getStatusCode());
            }
        } catch (IOException e) {
            return processIOException(e);

        } finally {
            if(post != null) {
                post.releaseConnection();
            }
            printHttpTime(url, start, processTime);
        }
    }

    /**
     * 处理IOException
     * @param e
     * @return
     */
    public static final RequestResult processIOException(IOException e) {
        // Status codes 10, 20, 30 and 99 lie below the HTTP range, so callers can tell transport
        // failures from HTTP statuses by the value alone.
        if (e instanceof SocketTimeoutException) {
            // Status 10 means the request was sent but the reply was not read within 12000 ms, so
            // the server may still have acted on it.
            return new RequestResult(false, 10, "读取返回内容超时，该操作可能成功！");
        } else if (e instanceof ConnectTimeoutException) {
            // 连接超时
            return new RequestResult(false,20, "连接超时");
        } else if (e instanceof NoHttpResponseException) {
            // 无响应的异常, 用这个http请求，即httpclient.execute(post);这行代码抛出的异常
            return new RequestResult(false, 30, e.getMessage());
        } else {
            // Only unclassified exceptions are logged with a stack trace here; the timeout cases
            // rely on the caller's timing log.
            log.error("httpClientUtils-", e);
            return new RequestResult(false,99, "未知错误");
        }
    }

    /**
     * Immutable outcome holder; status is an HTTP code, one of the processIOException codes, or -1
     * from the single-argument constructor.
     */
    public static class RequestResult {
        public final boolean result;
        public final int status;
        public final String content;

        /**
         * 获取地址成功，但不正常
         * @param status
         * @param content
         */
        public RequestResult(int status, String content) {
            // This form always sets result to false, whatever status is passed.
            this.result = false;
            this.status = status;
            this.content = content;
        }

        /**
         * 获取地址异常
         * @param result
         * @param status
         */
        public RequestResult(boolean result, int status) {
            this.result = result;
            this.status = status;
            // Content is the empty string rather than null, so callers may read it without a null
            // check.
            this.content = "";
        }

        /**
         * Used for failures with no HTTP status; status -1 marks that case.
         */
        public RequestResult(String content) {
            this.result = false;
            this.status = -1;
            this.content = content;
        }

        /**
         * 获取地址成功，且正常
         * @param result
         * @param status
         * @param content
         */
        public RequestResult(boolean result, int status, String content) {
            this.result = result;
            this.status = status;
            this.content = content;

        }

        @Override
        public String toString() {
            return "[result=" + result +
                    ", status=" + status +
                    ", content=" + content +
                    ']';
        }
    }


    /**
     * Interactive pool load test: each number read starts a burst against a local endpoint, and -1
     * exits.
     */
    public static void main(String[] args) throws InterruptedException {


        final String TEST_HOST = "http://localhost:8080";
        final String TEST_PATH = "/account/test-timeout";
        final String TEST_PARAMS = "timeout=";
        System.out.println("HTTP CLIENT 连接池测试");
        Scanner scanner = new Scanner(System.in);
        Random random = new Random();
        boolean exit = false;
        while (!exit) {
            System.out.print("请求如请求要延迟的时间，ENTER执行请求，输入-1结束：");
            //请求要延迟的时间
            final long timeout = scanner.nextLong();
            if(timeout == -1) {
                exit = true;
                continue;
            }
            //请求持续时间(s)
            int times = 1;
            //每秒请求次数
            int count = 30;
            System.out.println(times + "秒内，每秒执行请求" + count +  "次请求");
            // The latch holds times × count requests, 1 × 30 = 30, so the next prompt appears only
            // after every request in the burst has finished.
            final CountDownLatch countDownLatch = new CountDownLatch(count * times);

            for (int i = 0; i < times; i++) {
                for (int j = 0; j < count; j++) {
                    // Each thread waits a random 0 to 499 ms so the 30 requests in a second are
                    // spread out rather than simultaneous.
                    new Thread(() -> {

                        try {
                            Thread.sleep(random.nextInt(500));
                        } catch (InterruptedException ignored) {
                        }
                        long startTime = System.currentTimeMillis();
                        // Half the requests ask for timeout plus up to 14999 ms and half for
                        // timeout plus up to 999 ms; input 2000 gives 2000 to 16999 or 2000 to
                        // 2999. All go through post, so to one host they share a pool of 15 per
                        // route.
                        RequestResult result = post(TEST_HOST + TEST_PATH, TEST_PARAMS + (random.nextInt(100) < 50 ? timeout + random.nextInt(15000) : timeout + random.nextInt(1000)));
                        long endTime = System.currentTimeMillis();
                        System.out.println("执行请求结束，执行时间为：" + (endTime - startTime) + "ms。响应结果为：" + JSON.toJSONString(result));
                        countDownLatch.countDown();
                    }).start();
                }
                Thread.sleep(1000);
            }

            // Blocks the main thread until all counted requests report back.
            countDownLatch.await();
        }
    }

    /**
     * Reads pool internals by reflection: the client's connManager field, its pool field, then the
     * field named by name. Any failure, including a missing field or a wrong cast, is silently
     * ignored.
     */
    @Deprecated
    private static void showPool(CloseableHttpClient client, String name) {
        if(client == null) {
            log.error("当前无连接池信息");
            return;
        }
        try {
            Field clientField = ReflectionUtils.findField(client.getClass(), "connManager");
            clientField.setAccessible(true);
            PoolingHttpClientConnectionManager manager = (PoolingHttpClientConnectionManager) clientField.get(client);
            Field poolField = ReflectionUtils.findField(manager.getClass(), "pool");
            poolField.setAccessible(true);
            Object pool = poolField.get(manager);
            Field field = ReflectionUtils.findField(pool.getClass(), name);
            field.setAccessible(true);
            // "leased" is read as a HashSet; any other name is cast to LinkedList, so only names
            // of list-typed fields give output.
            if("leased".equals(name)) {
                HashSet leased = (HashSet) field.get(pool);
                log.info(name + "(总数：" + leased.size() + ")");
                log.info(JSON.toJSONString(leased));
            } else {
                LinkedList linkedList = (LinkedList) field.get(pool);
                log.info(name + "(总数：" + linkedList.size() + ")");
                log.info(JSON.toJSONString(linkedList));
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Called from finally blocks, so a timing line is logged even when the request failed.
     */
    private static void printHttpTime(String url, long start, long processTime) {
        //记录请求耗时及效率等级
        long end = System.currentTimeMillis();
        // execTime is measured from the caller's start, so it includes URL building, client lookup
        // and body reading as well as processTime.
        long execTime = end - start;
        // The total elapsed time and the values 2000 and 5000 go to AccessEfficiency.efficiency,
        // and its returned string is logged with the timings.
        String efficiency = AccessEfficiency.efficiency(execTime, 2000, 5000);
        Map<String, String> map = new HashMap<>(10);
        map.put("url", url);
        map.put("processTime", String.valueOf(processTime));
        map.put("execTime", String.valueOf(execTime));
        map.put("efficiency", efficiency);
        log.info("网络请求响应时间：{}",JSON.toJSONString(map));
    }


}
