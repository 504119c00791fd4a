/*
 * Builds one multipart/form-data POST and returns the response body decoded as UTF-8. The text
 * fields go first, in list order, as text/plain UTF-8 parts. Then each file is read from its path
 * and added as an application/octet-stream part under its form field, with the file's own name as
 * the filename.
 */
package com.brivitra.polypay.general.common.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Consts;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 模拟浏览器以 multipart/form-data 提交表单和文件
 */
public class HttpPostEmulator {

  /**
   * 发送一次multipart请求
   * @param serverUrl 地址
   * @param generalFormFields 文本字段
   * @param filesToBeUploaded 文件
   * @return 服务端返回内容
   */
  public String sendHttpPostRequest(String serverUrl,
      ArrayList<FormFieldKeyValuePair> generalFormFields,
      ArrayList<UploadFileItem> filesToBeUploaded) throws IOException {
    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    ContentType text = ContentType.create("text/plain", Consts.UTF_8);
    for (FormFieldKeyValuePair field : generalFormFields) {
      builder.addTextBody(field.getKey(), field.getValue(), text);
    }
    for (UploadFileItem item : filesToBeUploaded) {
      File file = new File(item.getFileName());
      builder.addBinaryBody(item.getFormFieldName(), file, ContentType.DEFAULT_BINARY, file.getName());
    }
    HttpPost post = new HttpPost(serverUrl);
    post.setEntity(builder.build());
    // Each call opens a new default client, which try-with-resources closes after the body is
    // read; the body is returned whatever the status code.
    try (CloseableHttpClient client = HttpClients.createDefault()) {
      return EntityUtils.toString(client.execute(post).getEntity(), Consts.UTF_8);
    }
  }
}
