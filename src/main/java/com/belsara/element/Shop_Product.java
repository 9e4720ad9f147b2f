/*
 * Serializable product record with title, id, image, sale and welcome counts, three banners,
 * price, type name and id, and a url; welcome_count starts at 100 and sale_count at 0.
 */
package com.belsara.element;

import java.io.Serializable;

public class Shop_Product implements Serializable {
    public String title = "";
    public int id;
    public String imgurl;

    public int sale_count = 0;
    public int welcome_count = 100;

    public String banner1;
    public String banner2;
    public String banner3;

    public double price;

    public String typeName = "";
    public int typeId;

    public String url;
}
