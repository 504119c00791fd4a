/*
 * Builds IDs from a yyMMddHHmmss timestamp, a per-second sequence padded to three digits and the
 * value of the TAG environment variable. A class-level lock makes concurrent callers share one
 * sequence.
 */
package com.brivitra.polypay.general.common.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;

public class UniqueNoUtils {

    /**
     * Read once at class load; if TAG is unset this is null and IDs end in the text "null".
     */
    public static final String workId = System.getenv().get("TAG");

    /**
     * 保存上一次唯一id的时间戳
     */
    private static String lastTime = "1";

    /**
     * 秒内序列
     */
    private static int num = 1;


    public static String generate16No() {

        NumberFormat nf = new DecimalFormat("000");
        String uniqueNo;
        synchronized (UniqueNoUtils.class) {
            String time = DateFormatUtils.format(new Date(), "yyMMddHHmmss");
            // The third call within one second gets sequence "003"; a new second resets it to 1,
            // and past 999 the sequence simply grows to four digits.
            if (time.equals(lastTime)) {
                num++;
            } else {
                num = 1;
            }
            uniqueNo = time + nf.format(num) + workId;
            lastTime = time;
        }
        return uniqueNo;
    }

    public static void main(String[] args) throws InterruptedException {
        List<String> times = new ArrayList<>();

        for (int i = 0; i < 10000; i++) {
            Thread t = new Thread(() ->{
                String uniqueNo = UniqueNoUtils.generate16No();
                if (times.contains(uniqueNo)) {
                    System.out.println("exist:" + uniqueNo);
                } else {
                    System.out.println(uniqueNo);
                    times.add(uniqueNo);
                }

            });
            t.start();
            t.join();
        }

        System.out.println("尺寸" + times.size());

    }
}
