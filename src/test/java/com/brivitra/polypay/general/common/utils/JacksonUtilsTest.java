/*
 * Checks JacksonUtils with mappers the caller supplies. JSON output writes null fields and reads
 * back into objects and lists. XML output leaves null fields out and reads back. A parse error
 * surfaces as a RuntimeException whose message names the method.
 */
package com.brivitra.polypay.general.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.util.List;

import org.junit.Test;

public class JacksonUtilsTest {

  /**
   * Public fields and the implicit no-argument constructor let Jackson bind without annotations;
   * merNo is left null in the sample.
   */
  public static class Merchant {
    public String merName;
    public String merNo;
    public int termNum;
  }

  private static Merchant merchant() {
    Merchant merchant = new Merchant();
    merchant.merName = "测试商户";
    merchant.termNum = 2;
    return merchant;
  }

  @Test
  public void jsonRoundTrips() {
    ObjectMapper mapper = new ObjectMapper();
    String json = JacksonUtils.toJson(mapper, merchant());
    // The expected string fixes the field order merName, merNo, termNum and shows that null is
    // written as null.
    assertEquals("{\"merName\":\"测试商户\",\"merNo\":null,\"termNum\":2}", json);
    assertEquals("测试商户", JacksonUtils.toObject(mapper, json, Merchant.class).merName);
    List<Merchant> list = JacksonUtils.toList(mapper, "[" + json + "," + json + "]", Merchant.class);
    assertEquals(2, list.get(1).termNum);
  }

  @Test
  public void xmlRoundTripsWithoutEmptyValues() {
    XmlMapper mapper = new XmlMapper();
    String xml = JacksonUtils.objectToXml(mapper, merchant());
    // The XML has no merNo element at all, so objectToXml must leave null fields out.
    assertFalse(xml, xml.contains("merNo"));
    Merchant back = JacksonUtils.xmlToObject(mapper, xml, Merchant.class);
    assertEquals("测试商户", back.merName);
    assertEquals(2, back.termNum);
  }

  @Test
  public void aParseErrorBecomesARuntimeException() {
    try {
      JacksonUtils.toObject(new ObjectMapper(), "{not json", Merchant.class);
      fail();
    } catch (RuntimeException expected) {
      assertEquals("jackson序列化toObject异常", expected.getMessage());
    }
    try {
      // An opening root tag with no closing tag is malformed XML.
      JacksonUtils.xmlToObject(new XmlMapper(), "<root>", Merchant.class);
      fail();
    } catch (RuntimeException expected) {
      assertEquals("jackson序列化xmlToObject异常", expected.getMessage());
    }
  }
}
