/*
 * Appends query parameters to a URI string. They are merged either into the query after a "?"
 * inside the fragment, as in hash-routed links like "#/pay?x=1", or into the URI's normal query.
 * addQueryParams picks the target and rebuilds the URI; queryAddParams parses the old query into a
 * map and merges the UTF-8-encoded new pairs; mapToQuery joins the pairs back into a string.
 */
package com.brivitra.polypay.general.common.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.util.DefaultUriTemplateHandler;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * uri，addParams相关工具类
 *
 *
 */
public class UriUtils {

    /**
     * 添加参数
     * @param uriStr
     * @param mapParams
     * @return
     */
    public static final String addQueryParams(String uriStr, Map<String, String> mapParams) {
        try {
            URI uri = new URI(uriStr);
            String query = uri.getRawQuery();
            String uriFragment = uri.getRawFragment();
            // A fragment with text after a "?" receives the parameters while the normal query
            // stays as it was; otherwise the normal query is rebuilt.
            if (StringUtils.isNotBlank(uriFragment)) {
                String[] strings = uriFragment.split("\\?");
                if (strings.length > 1) {
                    String s = queryAddParams(strings[1], mapParams);
                    uriFragment = strings[0] + "?" + s;
                } else {
                    query = queryAddParams(query, mapParams);
                }
            } else {
                query = queryAddParams(query, mapParams);
            }
            // When the normal query was rebuilt it is never null, so "?" is appended even if the
            // result is empty.
            return new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, null)
                    + (query == null ? "" : "?" + query) + (uriFragment == null ? "" : "#" + uriFragment);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // Unparsable input yields an empty string rather than an exception.
        return "";
    }
    /**
     * 第一阶段queryStr回成map
     * 第二阶段增加map
     * 第三阶段map转queryStr
     * @param queryStr
     * @param mapParams
     * @return
     */
    private static String queryAddParams(String queryStr, Map<String, String> mapParams) {
        String newQuery = "";
        Map<String, String> addParams = new LinkedHashMap<>(32);
        // Only the added names and values are encoded; pairs already in the query are kept as
        // written. The insertion order of the added map is preserved.
        mapParams.forEach((s, s2) -> addParams.put(org.springframework.web.util.UriUtils.encodeQueryParam(s, StandardCharsets.UTF_8),
                org.springframework.web.util.UriUtils.encodeQueryParam(s2, StandardCharsets.UTF_8)));
        if (StringUtils.isBlank(queryStr)) {
            newQuery = mapToQuery(addParams);
        } else {
            String[] params = queryStr.split("&");
            Map<String, String> map = new HashMap<>(32);
            if (params.length > 0) {
                for (String f : params) {
                    // Limit 2 keeps any later "=" in the value, so "a=b=c" gives a -> "b=c"; a
                    // bare "flag" becomes "flag=", and empty segments from "&&" are dropped.
                    String[] p = f.split("=", 2);
                    if (p.length == 2) {
                        map.put(p[0], p[1]);
                    } else if (!f.isEmpty()) {
                        map.put(f, "");
                    }
                }
                // Added parameters overwrite existing ones with the same name; the HashMap does
                // not keep the original parameter order.
                map.putAll(addParams);
                newQuery = mapToQuery(map);
            }
        }
        return newQuery;
    }

    /**
     * 转String
     * @param map
     * @return
     */
    private static String mapToQuery(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        ArrayList<String> list = new ArrayList<>(32);
        // E.g. {a=1, b=2} becomes "a=1&b=2"; keys and values are not encoded here.
        map.forEach((s, s2) -> list.add(s + "=" + s2));
        return list.stream().collect(Collectors.joining("&"));
    }

    /**
     * Demonstrates Spring's template expansion and how UriComponents renders a hash-routed URL
     * before and after encode().
     */
    public static void main(String[] args) {
        DefaultUriTemplateHandler s = new DefaultUriTemplateHandler();
        URI expand = s.expand("http://www.bai.com/ss/ss?s={s}&b={b}", "ggg", "收尾");
        System.out.println(expand);

        UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromUriString("http://member.h5.example/app/index.html#/payment/ctob?amount=0.00&openid=oExampleOpenId000000000000&storeId=330&qrcodeId=637&merchantId=1308&storeName=示例门店&merchantUserId=1763&state=&qrcodeName=产品验收");
        UriComponents build = uriComponentsBuilder.build();
        System.out.println(build.toUriString());
        System.out.println(build.encode().toUriString());
    }

}
