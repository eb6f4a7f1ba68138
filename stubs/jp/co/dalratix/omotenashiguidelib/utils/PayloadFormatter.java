// Stand-in for the guide SDK's missing payload formatter (jp.co.dalratix.omotenashiguidelib.utils.PayloadFormatter):
// a payload of the given bit length as digits of the radix, left-padded with zeros.
package jp.co.dalratix.omotenashiguidelib.utils;

import java.math.BigInteger;

public final class PayloadFormatter {
    private PayloadFormatter() {
    }

    public static String format(BigInteger value, int radix, int bits) {
        String digits = value.toString(radix);
        int width = (int) Math.ceil(bits / (Math.log(radix) / Math.log(2)));
        StringBuilder sb = new StringBuilder();
        for (int i = digits.length(); i < width; i++) sb.append('0');
        return sb.append(digits).toString();
    }
}
