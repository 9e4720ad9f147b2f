/*
 * Serializable record of a product variant with title, id, image, type, material, size, price and
 * kuncun_count, which start empty or zero.
 */
package com.belsara.element;

import java.io.Serializable;

public class Shop_Product_Category implements Serializable {
    public String title = "";
    public int id;
    public String imgurl;

    public String type = "";
    public String material = "";
    public String size = "";

    public double price = 0;
    public int kuncun_count = 0;
}
