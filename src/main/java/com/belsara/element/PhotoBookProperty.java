/*
 * Record of a photo book product: id, title, description, size, price, material, direction and
 * page text, picture and link, plus cover and page material. size_desc starts as "210X290mm"; size
 * has no default and stays null.
 */
package com.belsara.element;

public class PhotoBookProperty {
    public int id;
    public String title = "";
    public String desc = "";
    public String size;
    public double price = 0;
    public String material = "";
    public String direction = "";
    public String pagedesc = "";

    public String picurl = "";
    public String href = "";
    public String size_desc = "210X290mm";
    public String material_cover = "";
    public String material_page = "";
}
