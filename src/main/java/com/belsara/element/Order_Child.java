/*
 * Serializable record of one sub-order: print size, material and paper, unit and total price,
 * photo and copy counts, owner, parent id, selection state and timestamps. It also holds the
 * chosen IndexMenu and the crop settings used for its photos.
 */
package com.belsara.element;

import java.util.List;

public class Order_Child extends BaseModel{
    public String size = "";
    public String material = "";
    public String paper = "";

    public double singleprice = 0;
    public double totalprice = 0;

    public int photoCount;//订单需要加印的照片数(用于订单)
    public int hasuploadcount;//该订单已上传的照片数量(用于订单)
    public int productId;//订单的产品id(用于订单)
    public int copyCount;//该订单内照片加印数量(用于订单)
    public int ordertype = 1;
    public String orderTypeName = "";
    public Long userId = 0L;
    public String parId = "";
    public boolean selected = false;

    public String cover;
    public String created;
    public String updated;

    public IndexMenu indexMenu;

    /**
     * Aspect defaults to 9 by 16, with a target size of 1000 by 1000 until the product's own
     * values are copied in.
     */
    public int ratio_X = 9;
    public int ratio_Y = 16;
    public int width_ = 1000;
    public int height_ = 1000;
    public boolean isNeedBackCrop = false;

   /**
    * No default, so this list stays null until assigned.
    */
   public List<String> photoUrls;
}
