/*
 * One immutable text field, a name and a value, which HttpPostEmulator adds as a UTF-8 text/plain
 * part.
 */
package com.brivitra.polypay.general.common.utils;

/**
 * multipart表单中的一个文本字段
 */
public class FormFieldKeyValuePair {

  private final String key;
  private final String value;

  public FormFieldKeyValuePair(String key, String value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }
}
