package com.brivitra.polypay.general.common.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;

public class UniqueNoUtils {

    public static final String workId = System.getenv().get("TAG");

    /**
     * 保存上一次唯一id的时间戳
     */
    private static String time1 = "1";

    /**
     * 秒内序列
     */
    private static int num = 1;


    public static String generate16No() {

        NumberFormat nf = new DecimalFormat("000");
        String timestamp;
        synchronized (UniqueNoUtils.class) {
            String time = DateFormatUtils.format(new Date(), "yyMMddHHmmss");
            if (time.equals(time1)) {
                num++;
            } else {
                num = 1;
            }
            timestamp = time + nf.format(num) + workId;
            time1 = time;
        }
        return timestamp;
    }

    public static void main(String[] args) throws InterruptedException {
        List<String> times = new ArrayList<>();

        for (int i = 0; i < 10000; i++) {
            Thread t = new Thread(() ->{
                String timeStamp = UniqueNoUtils.generate16No();
                if (times.contains(timeStamp)) {
                    System.out.println("exist:" + timeStamp);
                } else {
                    System.out.println(timeStamp);
                    times.add(timeStamp);
                }

            });
            t.start();
            t.join();
        }

        System.out.println("尺寸" + times.size());

    }
}
