/*
 * Checks where addQueryParams puts new parameters. They go into the query of a plain URL, or into
 * the fragment's query when the fragment already holds one. Existing parameters must keep their
 * raw form. The order between old and new parameters is not fixed, so the tests accept either
 * order or compare sets.
 */
package com.brivitra.polypay.general.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class UriUtilsTest {

  @Test
  public void paramsGoIntoTheQuery() {
    URI uri = URI.create(UriUtils.addQueryParams("http://shop.example/pay?a=1",
        Collections.singletonMap("b", "2")));
    assertEquals("/pay", uri.getPath());
    assertTrue(uri.getQuery(), uri.getQuery().equals("a=1&b=2") || uri.getQuery().equals("b=2&a=1"));
    assertEquals("http://shop.example/pay?b=2",
        UriUtils.addQueryParams("http://shop.example/pay", Collections.singletonMap("b", "2")));
  }

  @Test
  public void paramsGoIntoTheQueryOfARouteFragment() {
    URI uri = URI.create(UriUtils.addQueryParams("http://shop.example/app#/pay?a=1",
        Collections.singletonMap("b", "2")));
    assertEquals(null, uri.getQuery());
    assertTrue(uri.getFragment(), uri.getFragment().equals("/pay?a=1&b=2") || uri.getFragment().equals("/pay?b=2&a=1"));
    // When the fragment has no query, the new parameter goes into the URL's own query, ahead of
    // the fragment.
    assertEquals("http://shop.example/app?b=2#/pay",
        UriUtils.addQueryParams("http://shop.example/app#/pay", Collections.singletonMap("b", "2")));
  }

  @Test
  public void existingParamsKeepEmptyValuesEqualsSignsAndEscapes() {
    URI uri = URI.create(UriUtils.addQueryParams("http://shop.example/pay?state=&flag&sign=ab==&note=x%26y%3Dz",
        Collections.singletonMap("b", "2")));
    // A bare flag comes back as flag=, while empty values, == inside values and percent escapes
    // stay exactly as written.
    assertEquals(new HashSet<>(Arrays.asList("state=", "flag=", "sign=ab==", "note=x%26y%3Dz", "b=2")),
        new HashSet<>(Arrays.asList(uri.getRawQuery().split("&"))));
  }

  @Test
  public void mainPrintsSpringsExpansionAndEncoding() throws Exception {
    String printed = StdOut.of(() -> UriUtils.main(new String[0]));
    // main prints a template expansion and an encoded URL, with 收尾 and the store name as UTF-8
    // percent escapes.
    assertTrue(printed, printed.contains("http://www.bai.com/ss/ss?s=ggg&b=%E6%94%B6%E5%B0%BE"));
    assertTrue(printed, printed.contains("storeName=%E7%A4%BA%E4%BE%8B%E9%97%A8%E5%BA%97"));
  }
}
