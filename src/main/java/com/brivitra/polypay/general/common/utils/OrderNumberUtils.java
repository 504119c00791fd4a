/*
 * Generates order numbers made of a yyyyMMddHHmmss timestamp, then a four-digit counter cycling
 * from 1000 to 9999, then a six-digit random number. Refund numbers are the same with a "T" in
 * front.
 */
package com.brivitra.polypay.general.common.utils;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * 订单号生成工具
 *
 */
public class OrderNumberUtils {

    private static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("yyyyMMddHHmmss");

    private static final int MAX_COUNT = 9999;

    private static final int MIN_COUNT = 1000;

    /**
     * 计数器，保证正常情况下的订单号是四位不重复
     */
    private static AtomicInteger count = new AtomicInteger(MIN_COUNT);

    private static final String REFUND_ORDER_NUMBER_PREFIX = "T";

    public final static String generate(){
        int c = count.getAndIncrement();
        if (c>MAX_COUNT){
            // On overflow, e.g. c = 10000, the thread that swaps count from 10001 back to 1001
            // takes 1000. A thread that loses the swap draws again and, if it is still past 9999,
            // falls back to a ten-digit random suffix.
            if(count.compareAndSet(c+1, MIN_COUNT+1)){
                return normal(MIN_COUNT);
            }else{
                c = count.getAndIncrement();
                if (c>MAX_COUNT){
                    return noNormal();
                }else{
                    return normal(c);
                }
            }
        }
        return normal(c);
    }

    public final static String generateRefundNO(){
        return REFUND_ORDER_NUMBER_PREFIX + generate();
    }

    private final static String normal(int next){
        // Yields 100000 to 999999, keeping the suffix at six digits.
        int random = ((int)( Math.random()*900000 )) + 100000;
        return DATE_FORMAT.format(new Date()) + next + random;
    }

    private final static String noNormal(){
        long random = ((long)( Math.random()*9000000000l )) + 1000000000l;
        return DATE_FORMAT.format(new Date()) + random;
    }

    public static void main(String[] args) {
    }
}
