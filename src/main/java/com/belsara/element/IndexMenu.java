/*
 * Record of one menu entry with picture, link, colour and three banner strings; its int id hides
 * the inherited long id, so code reaching it as a BaseModel sees the other field.
 */
package com.belsara.element;

public class IndexMenu extends BaseModel{

    public int id = 0;
    public String title = "";
    public String picurl = "";
    public String href = "";

    public String backColor = "";
    public int ishaschild = 0;
    public int ordertype = 1;

    public String banner1 = "";
    public String banner2 = "";
    public String banner3 = "";
}
