/*
 * Serializable print option like PhotoProperty, adding a picture url and style; it has the same 9
 * by 16 aspect and 1000 by 1000 size defaults.
 */
package com.belsara.element;

public class PhotoProperty_Pld extends BaseModel{
    public String size;
    public String material = "";
    public String picurl = "";
    public String style = "";
    public String paper;

    public double singleprice;

    public int ratio_X = 9;
    public int ratio_Y = 16;
    public int width_ = 1000;
    public int height_ = 1000;
}
