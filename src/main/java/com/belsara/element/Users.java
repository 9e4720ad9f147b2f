/*
 * Serializable user record with pwd, nickname, appid, avatar and an Order_Child that stays null
 * until assigned.
 */
package com.belsara.element;

public class Users extends BaseModel{
    public String pwd;
    public String nickname = "";
    public String appid;
    public String avatar = "";

    public Order_Child order;
}
