/*
 * Record of a child menu entry with title, picture, link and an ordertype starting at 1.
 */
package com.belsara.element;

public class IndexMenu_Child extends BaseModel{
    public String title = "";
    public String picurl = "";
    public String href = "";
    public int ordertype = 1;
}
