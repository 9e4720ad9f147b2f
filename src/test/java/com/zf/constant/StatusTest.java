/*
 * Pins the order status codes to the server's numbers and checks that getStr gives each code its
 * own label, along with the value 99 used for all orders.
 */
package com.zf.constant;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class StatusTest {

    @Test
    public void codesMatchTheServerAndEachHasItsOwnLabel() {
        int[] codes = {status.init_code, status.waitpay_code, status.waitsend_code, status.waitreceive_code,
                status.waitcomment_code, status.completed, status.canceled};
        // Server values in the same order as codes, so the canceled code must be -1.
        int[] server = {0, 1, 2, 3, 4, 5, -1};
        Set<String> labels = new HashSet<>();
        for (int i = 0; i < codes.length; i++) {
            assertEquals(server[i], codes[i]);
            labels.add(status.getStr(codes[i]));
        }
        // The set drops repeated labels, so its size equals seven only when every label differs.
        assertEquals(codes.length, labels.size());
        assertEquals(99, status.all);
        assertEquals("待付款", status.getStr(status.waitpay_code));
        assertEquals("已取消", status.getStr(status.canceled));
    }
}
