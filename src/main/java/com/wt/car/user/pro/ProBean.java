/*
 * Formats numeric strings to one or two decimal places for display, turning null or empty input
 * into a zero string.
 */
package com.wt.car.user.pro;

import java.io.Serializable;
import java.text.DecimalFormat;

public class ProBean implements Serializable {

    public String StringFormatToOne(String msg) {
        if (msg == null || msg.isEmpty()) {
            msg = "0.0";
        } else {
            // "#0.0" keeps at least one integer digit, so "3" gives "3.0" and ".5" gives "0.5";
            // non-numeric text makes Double.valueOf throw NumberFormatException.
            DecimalFormat format = new DecimalFormat("#0.0");
            msg = format.format(Double.valueOf(msg));
        }
        return msg;
    }

    public String StringFormatToTwo(String msg) {
        if (msg == null || msg.isEmpty()) {
            msg = "0.00";
        } else {
            DecimalFormat format = new DecimalFormat("#0.00");
            msg = format.format(Double.valueOf(msg));
        }
        return msg;
    }
}
