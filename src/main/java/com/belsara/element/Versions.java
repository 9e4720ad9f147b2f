package com.belsara.element;

/**
 * Record of version and update data with force and update flags as ints, plus background image,
 * delivery page and share links, which start empty or null.
 */
public class Versions {
    public String updateContent;
    public int isForce;
    public int isUpdate;
    public String versionName;
    public int versonCode;
    public String updateUrl;

    public int backImgUpdate = 0;
    public String kuaiDi_webUrl = "";
    public String backImgUrl;
    public String share_Url = "";
    public String share_ImgUrl = "";
}
