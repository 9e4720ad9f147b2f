/*
 * Holds contact values for qq, wx and service_url, each with a preset default that can be
 * overwritten, plus a notice starting empty.
 */
package com.belsara.element;

public class ServiceKeFu {

    public String qq = "100000001";
    public String wx = "example_service_wx";
    public String service_url = "https://ziker-talk.yun.pingan.com/appIm?style=H5&channel=APPIM&authorizerAppid=YOUR_APP_ID&eid=YOUR_EID";

    public String notice = "";
}
