/*
 * Public record of a url, id and title, all as strings that start null.
 */
package com.belsara.element;

public class ImageText_Tag{
    public String url;
    public String id;
    public String title;
}
