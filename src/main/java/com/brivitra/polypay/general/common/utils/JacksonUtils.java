/*
 * Thin wrappers over a caller-supplied Jackson ObjectMapper or XmlMapper that convert between
 * objects and JSON or XML text. Each turns Jackson's checked exception into a RuntimeException
 * that carries the original as its cause.
 */
package com.brivitra.polypay.general.common.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.IOException;
import java.util.List;

public class JacksonUtils {

  public static final String toJson(ObjectMapper objectMapper, Object obj){
    String jsonText = null;
    try {
      jsonText = objectMapper.writeValueAsString(obj);
    } catch (JsonProcessingException e) {
      // Callers get an unchecked exception, so they need no throws clause.
      throw new RuntimeException("jackson序列化toJson异常", e);
    }
    return jsonText;
  }

  public static final <T> T toObject(ObjectMapper objectMapper, String jsonText,Class<T> tClass) {
    T object = null;
    try {
      object = objectMapper.readValue(jsonText, tClass);
    } catch (IOException e) {
      throw new RuntimeException("jackson序列化toObject异常", e);
    }
    return object;
  }

  public static final <T> List<T> toList(ObjectMapper objectMapper, String jsonText, Class<T> clazz) {
    List<T> list = null;
    // Builds the type List<clazz> so that elements are bound to clazz; reading with plain
    // List.class would give generic maps instead.
    JavaType javaType = objectMapper.getTypeFactory().constructParametricType(List.class, clazz);
    try {
      list = objectMapper.readValue(jsonText, javaType);
    } catch (IOException e) {
      throw new RuntimeException("jackson序列化toList异常", e);
    }
    return list;
  }

  public static final <T> T xmlToObject(XmlMapper xmlMapper, String xmlText, Class<T> tClass) {
    T object = null;
    try {
      object = xmlMapper.readValue(xmlText, tClass);
    } catch (IOException e) {
      throw new RuntimeException("jackson序列化xmlToObject异常", e);
    }
    return object;
  }

  public static String objectToXml(XmlMapper xmlMapper, Object object){
    String xml = null;
    try {
      // Both settings change the passed mapper itself, so they stay in effect for every later
      // write with it; NON_EMPTY drops null and empty values from the XML.
      xmlMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
      xmlMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
      xml = xmlMapper.writeValueAsString(object);

    } catch (IOException e) {
      throw new RuntimeException("jackson序列化objectToXml异常", e);
    }
    return xml;
  }

}
