/*
 * Runs one pass through the library: fills an ordered map with a generated order number, refund
 * number and amount, then prints it as JSON, as XML and as query parameters added to a URL whose
 * route fragment holds a query. It then signs the map and sends it to the gateway twice, the
 * second time after txnAmt changed, so the values sent no longer match the ones that were signed.
 */
import com.brivitra.polypay.general.common.utils.JacksonUtils;
import com.brivitra.polypay.general.common.utils.LeBaiFenUtils;
import com.brivitra.polypay.general.common.utils.OrderNumberUtils;
import com.brivitra.polypay.general.common.utils.UriUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A caller of the library: order numbers, JSON and XML, query params, and a signed gateway request
 * (against the stand-ins; the gateway url is the first argument).
 */
public class LibraryExample {

  public static void main(String[] args) throws Exception {
    String gateway = args.length > 0 ? args[0] : LeBaiFenUtils.ADDRESS_DEVELOP + "/lfq/gateway";
    // LinkedHashMap keeps insertion order, so the JSON and XML list orderNo, refundNo and txnAmt
    // in that order.
    Map<String, String> order = new LinkedHashMap<>();
    order.put("orderNo", OrderNumberUtils.generate());
    order.put("refundNo", OrderNumberUtils.generateRefundNO());
    order.put("txnAmt", "100.00");
    System.out.println("JSON: " + JacksonUtils.toJson(new ObjectMapper(), order));
    System.out.println("XML: " + JacksonUtils.objectToXml(new XmlMapper(), order));
    System.out.println("URL: " + UriUtils.addQueryParams("http://shop.example/pay#/result?from=app", order));

    // sign writes a signature entry into this same map, so it must run before execute.
    LeBaiFenUtils.sign(order);
    LeBaiFenUtils.execute(gateway, order);
    order.put("txnAmt", "1.00");
    System.out.println("-- the same request with the amount changed after signing --");
    LeBaiFenUtils.execute(gateway, order);
  }
}
