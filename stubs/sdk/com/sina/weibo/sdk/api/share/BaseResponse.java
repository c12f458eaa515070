// Stand-in for the Sina Weibo SDK: result of a share, handed to IWeiboHandler.Response.
package com.sina.weibo.sdk.api.share;

import java.io.Serializable;

public class BaseResponse implements Serializable {
    /** WBConstants.ErrorCode: 0 ok, 1 cancelled, 2 failed */
    public int errCode;
    public String errMsg;
    public String transaction;
}
