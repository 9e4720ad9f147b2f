/*
 * Record of one MingHuaType with a title, desc and isEnable starting at 1.
 */
package com.belsara.element;

public class MingHuaType extends BaseModel{
    public String title;
    public String desc;
    public int isEnable = 1;
}
