/*
 * Runs UploadImage_Test.main with a local HTTP server's upload URL and a temporary picture, and
 * checks that the printed answer carries the command, the shop number and the file's field, name
 * and size.
 */
package com.brivitra.polypay.general.common.utils;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import standin.StandInServer;

public class UploadImage_TestTest {

  @Test
  public void mainPostsTheFieldsAndThePictureAsMultipart() throws Exception {
    HttpServer server = StandInServer.startHttp(0);
    File picture = File.createTempFile("picture", ".jpg");
    picture.deleteOnExit();
    // Seven bytes are written, so the answer must report size 7.
    Files.write(picture.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 0, 1, 2, 3, 4});
    try {
      String printed = StdOut.of(() -> UploadImage_Test.main(new String[] {"http://localhost:"
          + server.getAddress().getPort() + "/bmcp3/services/UploadAttachment", picture.getPath()}));
      assertTrue(printed, printed.contains("\"command\":\"ICP_UPLOAD_ATTACHMENT\""));
      assertTrue(printed, printed.contains("\"shopNo\":\"822290054110467\""));
      assertTrue(printed, printed.contains("\"field\":\"pic\",\"fileName\":\"" + picture.getName() + "\",\"size\":7"));
    } finally {
      // The server is stopped in finally, so a failed assertion still frees the port.
      server.stop(0);
    }
  }
}
