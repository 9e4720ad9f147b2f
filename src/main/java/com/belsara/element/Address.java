/*
 * Plain serializable delivery-address record; every text field starts as an empty string rather
 * than null.
 */
package com.belsara.element;

public class Address extends BaseModel{
    public String province = "";
    public String town = "";
    public String city = "";
    public String detail = "";
    public String recevier = "";
    public String postcode = "";
    public String phone = "";
}
