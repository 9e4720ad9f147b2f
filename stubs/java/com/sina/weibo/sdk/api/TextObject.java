// Stand-in for the Weibo SDK 4.x TextObject (com.sina.weibo.sdk.api.TextObject): a post's text.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
    public String title;
    public String actionUrl;
}
