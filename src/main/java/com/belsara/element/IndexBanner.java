/*
 * Record of one banner; opentype starts at 0, the same value as opentype_url, while
 * opentype_activity holds 1.
 */
package com.belsara.element;

public class IndexBanner extends BaseModel{

    public static int opentype_activity = 1;
    public static int opentype_url = 0;

    public String title = "";
    public String picurl = "";
    public String href = "";
    public int opentype = 0;
    public String activity_name = "";
}
