/*
 * Manual test that sends a set of form fields and one image file to an upload service via
 * HttpPostEmulator and prints the server's reply. The first and second program arguments override
 * the service URL and the file path.
 */
package com.brivitra.polypay.general.common.utils;

import java.util.ArrayList;

public class UploadImage_Test {

  public static void main(String[] args) throws Exception {

    String serverUrl = args.length > 0 ? args[0]
        : "http://203.0.113.12:8661/bmcp3/services/UploadAttachment";//test
    //进件影像
    ArrayList<FormFieldKeyValuePair> ffkvp = new ArrayList<FormFieldKeyValuePair>();
    ffkvp.add(new FormFieldKeyValuePair("version", "10"));
    ffkvp.add(new FormFieldKeyValuePair("command", "ICP_UPLOAD_ATTACHMENT"));
    ffkvp.add(new FormFieldKeyValuePair("type", "BUSINESS_LICENCE"));
    ffkvp.add(new FormFieldKeyValuePair("compOrgCode",
        "1"));
    ffkvp.add(new FormFieldKeyValuePair("shopNo", "822290054110467"));//所属商户集团号
    ArrayList<UploadFileItem> ufi = new ArrayList<UploadFileItem>();
    // The file is attached under the field name "pic".
    ufi.add(new UploadFileItem("pic",
        args.length > 1 ? args[1] : "/Users/example/Desktop/11.jpg"));
    HttpPostEmulator hpe = new HttpPostEmulator();
    String response = hpe.sendHttpPostRequest(serverUrl, ffkvp, ufi);
    System.out.println("Response" + "from server is: " + response);
  }
}
