/*
 * Record of one category with id, title, a list of Template objects starting empty, a photo count
 * string and a price string.
 */
package com.belsara.element;

import java.util.ArrayList;
import java.util.List;

public class OtherCategory {
    public String id = "";
    public String title = "";
    public List<Template> templateList = new ArrayList<Template>();

    public String photocount = "";

//单选
    public boolean ischecked = false;

    public String price;
}
