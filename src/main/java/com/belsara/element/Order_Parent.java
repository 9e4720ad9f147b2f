/*
 * Serializable record of a whole order holding its sub-orders, prices, receiver details, note,
 * status and delivery tracking fields.
 */
package com.belsara.element;

import com.zf.constant.status;

import java.util.ArrayList;
import java.util.List;

public class Order_Parent extends BaseModel{

    /**
     * This String id hides the inherited long id; code that reads the order as a BaseModel sees
     * the long, which stays 0.
     */
    public String id;
    public String orderno;
    public Long userId = 0L;
    /**
     * Starts as an empty list rather than null, so callers can add sub-orders straight away.
     */
    public List<Order_Child> childOrders = new ArrayList<Order_Child>();
    public double totalprice = 0;
    public double deliveryPrice = 0;

    public String recevier_name = "";
    public String recevier_phone = "";
    public String recevier_address = "";
    public String recevier_postcode = "";

    public String note = "";

    /**
     * Status starts at status.init_code.
     */
    public int mstatus = status.init_code;

    public String created;
    public String updated;

    public String waycode = "";
    public String postcompany = "";
}
