// Stand-in for the WeChat open SDK: a web page link in a share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
