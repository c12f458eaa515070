// Stand-in for the Sina Weibo SDK: a web page link in a share.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
