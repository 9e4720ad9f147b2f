/*
 * Maps the server's integer order status codes to constants, and getStr turns a code into the
 * title shown on an order-detail screen.
 */
package com.zf.constant;

/**
 * Order status codes, as the server sends and stores them.
 */
public class status {
    public static final int init_code = 0;
    public static final int waitpay_code = 1;
    public static final int waitsend_code = 2;
    public static final int waitreceive_code = 3;
    public static final int waitcomment_code = 4;
    public static final int completed = 5;
    /**
     * Cancelled is -1, outside the 0-5 run that the other statuses follow.
     */
    public static final int canceled = -1;
    //查询全部状态
    public static final int all = 99;

    /**
     * The label shown as the order-detail title.
     */
    public static String getStr(int code) {
        // Every listed code has its own label. Any other code, including all, falls to the default
        // label instead of failing.
        switch (code) {
            case init_code:
                return "待提交";
            case waitpay_code:
                return "待付款";
            case waitsend_code:
                return "制作中";
            case waitreceive_code:
                return "待收货";
            case waitcomment_code:
                return "待评价";
            case completed:
                return "已完成";
            case canceled:
                return "已取消";
            default:
                return "订单详情";
        }
    }
}
