/*
 * Serializable record of a title, picture url and link, each starting empty.
 */
package com.belsara.element;

public class IndexData extends BaseModel{
    public String title = "";
    public String picurl = "";
    public String href = "";
}
