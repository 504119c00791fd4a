/*
 * Pairs a form field name with a file path; HttpPostEmulator opens the path as a File and sends
 * the last path element as the part's filename.
 */
package com.brivitra.polypay.general.common.utils;

/**
 * multipart表单中要上传的一个文件
 */
public class UploadFileItem {

  private final String formFieldName;
  private final String fileName;

  /**
   * @param formFieldName 表单字段名
   * @param fileName 文件路径
   */
  public UploadFileItem(String formFieldName, String fileName) {
    this.formFieldName = formFieldName;
    this.fileName = fileName;
  }

  public String getFormFieldName() {
    return formFieldName;
  }

  public String getFileName() {
    return fileName;
  }
}
