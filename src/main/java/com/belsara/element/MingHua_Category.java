/*
 * Serializable record, not a BaseModel, with its own int id, title, image url, colour, material,
 * size, price and kuncun_count, which start empty or zero.
 */
package com.belsara.element;

import java.io.Serializable;

public class MingHua_Category implements Serializable {
    public String title = "";
    public int id;
    public String imgurl;

    public String color = "";
    public String material = "";
    public String size = "";

    public double price = 0;
    public int kuncun_count = 0;
}
