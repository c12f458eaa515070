// Stand-in for the Sina Weibo SDK: a share request.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.io.Serializable;

public class SendMultiMessageToWeiboRequest implements Serializable {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
