/*
 * Posts a string body to a URL with Commons HttpClient 3 and returns the response text. One method
 * sends the body as application/xml and the other as application/json; apart from that content
 * type the two are identical. For URLs starting with "https", each call first registers an
 * SSLClient-backed protocol on port 443 in HttpClient's global protocol registry, so the
 * registration applies to every HttpClient in the JVM, not just this call. Errors never reach the
 * caller: they are logged, and whatever response text was gathered so far, possibly empty, is
 * returned. A main method posts a sample XML request for manual testing.
 */
package com.brivitra.polypay.general.common.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 功能描述：https请求
 */
public final class HttpsClientUtil {

  /**
   * Shared logger; both post methods report any exception here instead of rethrowing it.
   */
  private static Log log = LogFactory.getLog(HttpsClientUtil.class);

  /**
   * Returns the body only for status 200; any other status gives an empty string, as does an
   * exception thrown before reading starts. The charset both encodes the request body and decodes
   * the response.
   */
  public static String writePost(String url, String content, String charset, boolean pretty) {
    StringBuffer response = new StringBuffer();
    HttpClient client = new HttpClient();
    if (url.startsWith("https")) {
      Protocol myhttps = new Protocol("https", new SSLClient(), 443);
      Protocol.registerProtocol("https", myhttps);
    }
    PostMethod method = new PostMethod(url);
    try {
      // StringRequestEntity encodes the content with the given charset and labels it
      // application/xml; an unsupported charset name throws here and is caught below.
      RequestEntity requestEntity = new StringRequestEntity(content, "application/xml", charset);
      method.setRequestEntity(requestEntity);
      // The returned status is not used; the check below reads it back from the method instead.
      client.executeMethod(method);

      // 获取返回内容
      if (method.getStatusCode() == 200) {
        BufferedReader reader = new BufferedReader(
            new InputStreamReader(method.getResponseBodyAsStream(), charset));
        String line;
        while ((line = reader.readLine()) != null) {
          // With pretty set, each line, including the last, is followed by the platform line
          // separator; otherwise lines are joined with no break, so "a\nb" becomes "ab".
          if (pretty) {
            response.append(line).append(System.getProperty("line.separator"));
          } else {
            response.append(line);
          }
        }
        reader.close();
      }
    } catch (Exception e) {
      log.error("执行Post请求" + url + "时，发生异常！", e);
    } finally {
      // Runs on success and on failure alike, so the connection is always handed back to
      // HttpClient.
      method.releaseConnection();
    }
    // Holds the partial text if reading failed midway.
    return response.toString();
  }

  /**
   * Same flow as writePost, differing only in sending the content as application/json.
   */
  public static String writePostJson(String url, String content, String charset, boolean pretty) {
    StringBuffer response = new StringBuffer();
    HttpClient client = new HttpClient();
    if (url.startsWith("https")) {
      Protocol myhttps = new Protocol("https", new SSLClient(), 443);
      Protocol.registerProtocol("https", myhttps);
    }
    PostMethod method = new PostMethod(url);
    try {
      RequestEntity requestEntity = new StringRequestEntity(content, "application/json", charset);
      method.setRequestEntity(requestEntity);
      client.executeMethod(method);

      // 获取返回内容
      if (method.getStatusCode() == 200) {
        BufferedReader reader = new BufferedReader(
            new InputStreamReader(method.getResponseBodyAsStream(), charset));
        String line;
        while ((line = reader.readLine()) != null) {
          if (pretty) {
            response.append(line).append(System.getProperty("line.separator"));
          } else {
            response.append(line);
          }
        }
        reader.close();
      }
    } catch (Exception e) {
      log.error("执行Post请求" + url + "时，发生异常！", e);
    } finally {
      method.releaseConnection();
    }
    return response.toString();
  }

  /**
   * Manual test: posts the sample GBK-declared XML with charset "gbk" and pretty output, then
   * prints the reply.
   */
  public static void main(String[] args) {

    String xml =
        "<?xml version=\"1.0\" encoding=\"GBK\" standalone=\"yes\"?>\n"
            + "<root>\n"
            + "    <accountKind>58</accountKind>\n"
            + "    <accountName>张三</accountName>\n"
            + "    <accountNo>6225000000000000</accountNo>\n"
            + "    <address>示例路100弄</address>\n"
            + "    <attachments>\n"
            + "        <attachmentKind>ICP_ATTACH</attachmentKind>\n"
            + "        <attachmentName>dfks384034123dk</attachmentName>\n"
            + "        <attachmentType>ID_CARD_FRONT</attachmentType>\n"
            + "    </attachments>\n"
            + "    <bizContent>10001</bizContent>\n"
            + "    <bizName>测试商户083101</bizName>\n"
            + "    <channelType>TP_MERCHANT</channelType>\n"
            + "    <cityCode>2900</cityCode>\n"
            + "    <clearingBankNo>3120001201</clearingBankNo>\n"
            + "    <compOrgCode>PVSJ</compOrgCode>\n"
            + "    <contactMobile>13800000000</contactMobile>\n"
            + "    <countyCode>290005</countyCode>\n"
            + "    <crLicenceName>张三</crLicenceName>\n"
            + "    <crLicenceNo>110101199001011234</crLicenceNo>\n"
            + "    <creditDayLimit></creditDayLimit>\n"
            + "    <creditMaxAmt></creditMaxAmt>\n"
            + "    <creditMixAmt></creditMixAmt>\n"
            + "    <creditMonthLimit></creditMonthLimit>\n"
            + "    <creditPerLimit></creditPerLimit>\n"
            + "    <creditRate>0.006</creditRate>\n"
            + "    <debitDayLimit></debitDayLimit>\n"
            + "    <debitMaxAmt></debitMaxAmt>\n"
            + "    <debitMixAmt></debitMixAmt>\n"
            + "    <debitMonthLimit></debitMonthLimit>\n"
            + "    <debitPerLimit></debitPerLimit>\n"
            + "    <debitRate>0.005</debitRate>\n"
            + "    <feeAssume></feeAssume>\n"
            + "    <feeAssumeType></feeAssumeType>\n"
            + "    <funCod>6001</funCod>\n"
            + "    <idCard>110101199001011234</idCard>\n"
            + "    <MAC>997be775f632edb5d6b74184b0852f41c5c04aa0</MAC>\n"
            + "    <mccCode>5812</mccCode>\n"
            + "    <merLicenseNo>4521411451212120</merLicenseNo>\n"
            + "    <merName>测试商户083101</merName>\n"
            + "    <openningBankName>招商银行中江路支行</openningBankName>\n"
            + "    <openningBankNo>3120001212</openningBankNo>\n"
            + "    <orderNo>150415100432323899</orderNo>\n"
            + "    <posType>GENERAL_POS</posType>\n"
            + "    <provinceCode>992900</provinceCode>\n"
            + "    <retUrl>http://203.0.113.10:15661/HyunpayBase-app-website/test/testcallback.do</retUrl>\n"
            + "    <settlePeriod>T+1</settlePeriod>\n"
            + "    <termNum>1</termNum>\n"
            + "    <termType></termType>\n"
            + "    <threeOrgCode></threeOrgCode>\n"
            + "    <wechatDayLimit></wechatDayLimit>\n"
            + "    <wechatFees>\n"
            + "        <wechatRate>0.3</wechatRate>\n"
            + "        <wechatType>WECHAT_PAY_FEE</wechatType>\n"
            + "    </wechatFees>\n"
            + "    <wechatFees>\n"
            + "        <wechatRate>0.3</wechatRate>\n"
            + "        <wechatType>ALIPAY_WALLET_FEE</wechatType>\n"
            + "    </wechatFees>\n"
            + "    <wechatMonthLimit></wechatMonthLimit>\n"
            + "    <wechatPerLimit></wechatPerLimit>\n"
            + "</root>";
    // The first program argument overrides the built-in endpoint.
    String url = args.length > 0 ? args[0]
        : "https://203.0.113.11:15023/thirdpartplatform/merchmanage/6001.dor";
    String string = writePost(url, xml, "gbk", true);
    System.out.println(string);

  }

}
