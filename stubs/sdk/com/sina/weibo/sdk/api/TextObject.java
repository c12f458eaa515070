// Stand-in for the Sina Weibo SDK: text part of a share.
package com.sina.weibo.sdk.api;

import java.io.Serializable;

public class TextObject implements Serializable {
    public String text;
}
