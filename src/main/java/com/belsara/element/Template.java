/*
 * Record of a template with title, href, href_url and a checked flag that starts false.
 */
package com.belsara.element;

public class Template extends BaseModel{
    public String title = "";
    public String href = "";
    public String href_url = "";

    public boolean ischecked = false;
}
