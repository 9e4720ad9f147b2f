// Stand-in for the Weibo SDK 4.x WeiboMultiMessage (com.sina.weibo.sdk.api.WeiboMultiMessage):
// the parts of one post.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
