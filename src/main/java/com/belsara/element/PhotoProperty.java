/*
 * Serializable print option with size, material, paper, description and unit price; aspect
 * defaults to 9 by 16 and size to 1000 by 1000.
 */
package com.belsara.element;

public class PhotoProperty extends BaseModel {
    public String size;
    public String material = "";
    public String paper;
    public String desc = "";

    public double singleprice;

    public int ratio_X = 9;
    public int ratio_Y = 16;
    public int width_ = 1000;
    public int height_ = 1000;
}
