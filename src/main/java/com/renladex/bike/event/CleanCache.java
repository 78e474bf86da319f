/*
 * Event object that turns a byte count into a readable size string when it is built and exposes
 * that string through getMsg.
 */
package com.renladex.bike.event;

import java.math.BigDecimal;

public class CleanCache {
    private static final int SCALE = 3;
    private String msg;

    public CleanCache(long size) {
        msg = getFormatSize(size);
    }
    public String getMsg() {
        return msg;
    }

    /**
     * Divides by 1024 step by step and uses the largest unit whose value is at least 1, and
     * returns 0KB for anything under 1024 bytes. For example, 1536 bytes gives kb 1.5 and returns
     * 1.500KB.
     */
    private String getFormatSize(double size) {
        final  double kb = size / 1024, mb = kb / 1024, gb = mb / 1024, tb = gb / 1024;
        if (kb < 1) {
            return "0KB";
        } else {
            if (mb < 1) {
                // Building from Double.toString rounds the printed decimal half-up to SCALE
                // places, so three decimals always appear.
                BigDecimal bigDecimal = new BigDecimal(Double.toString(kb)) ;
                return bigDecimal.setScale(SCALE, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
            } else {
                if (gb < 1) {
                    BigDecimal bigDecimal = new BigDecimal(Double.toString(mb)) ;
                    return bigDecimal.setScale(SCALE, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
                } else {
                    if (tb < 1) {
                        BigDecimal bigDecimal = new BigDecimal(Double.toString(gb)) ;
                        return bigDecimal.setScale(SCALE, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                    } else {
                        BigDecimal bigDecimal = new BigDecimal(tb) ;
                        return bigDecimal.setScale(SCALE, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                    }
                }
            }
        }
    }
}
