/*
 * Record of one MingHua entry with text details, a price kept as a string, and the typeName and
 * typeId strings; every field starts null.
 */
package com.belsara.element;

public class MingHua extends BaseModel{
    public String title;
    public String author;
    public String country;
    public String country_now;
    public String years;
    public String desc;
    public String url;
    public String price;
    public String mean;

    public String typeName;
    public String typeId;
}
