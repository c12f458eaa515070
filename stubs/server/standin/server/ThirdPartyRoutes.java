// Stand-in for the app's backend, answering in place of the QQ, WeChat and Weibo sign-in HTTP APIs
// (graph.qq.com, api.weixin.qq.com, api.weibo.com) when the app's "third_party_api" setting points
// those hosts here, in those services' own formats rather than the app's envelope. The identity is
// configured by the same Java system properties the sign-in SDK stand-ins read:
//   QQ      standin.qq.openid, standin.qq.unionid, standin.qq.nickname, standin.qq.gender (男/女), standin.qq.avatar
//   WeChat  standin.wechat.openid, standin.wechat.unionid, standin.wechat.nickname, standin.wechat.sex (1/2),
//           standin.wechat.avatar (the code the SDK hands out is standin.wechat.code)
//   Weibo   standin.weibo.uid, standin.weibo.nickname, standin.weibo.gender (m/f), standin.weibo.avatar
package standin.server;

final class ThirdPartyRoutes {
    private ThirdPartyRoutes() {
    }

    private static String prop(String name, String fallback) {
        return System.getProperty(name, fallback);
    }

    private static String wechatToken() {
        return "standin-wechat-token-" + prop("standin.wechat.openid", "standin-wechat-openid");
    }

    static void register(BackendServer.Routes r, Store s) {
        // WeChat: the code from the sign-in screen buys the access token and openid.
        r.open("sns/oauth2/access_token", c -> {
            if (!c.str("code").equals(prop("standin.wechat.code", "standin-wechat-code"))) {
                return Json.obj("errcode", 40029, "errmsg", "invalid code");
            }
            return Json.obj("access_token", wechatToken(), "expires_in", 7200,
                    "refresh_token", wechatToken() + "-refresh",
                    "openid", prop("standin.wechat.openid", "standin-wechat-openid"), "scope", "snsapi_userinfo",
                    "unionid", prop("standin.wechat.unionid", "standin-wechat-unionid"));
        });

        r.open("sns/userinfo", c -> {
            String openid = prop("standin.wechat.openid", "standin-wechat-openid");
            if (!wechatToken().equals(c.str("access_token")) || !openid.equals(c.str("openid"))) {
                return Json.obj("errcode", 40001, "errmsg", "invalid credential");
            }
            return Json.obj("openid", openid, "nickname", prop("standin.wechat.nickname", "微信用户"),
                    "sex", Integer.parseInt(prop("standin.wechat.sex", "1")),
                    "headimgurl", prop("standin.wechat.avatar", ""),
                    "unionid", prop("standin.wechat.unionid", "standin-wechat-unionid"));
        });

        // QQ: JSONP, as graph.qq.com answers; any token the QQ SDK stand-in issued is accepted.
        r.open("oauth2.0/me", c -> {
            String body = c.has("access_token")
                    ? Json.write(Json.obj("client_id", "standin", "openid", prop("standin.qq.openid", "standin-qq-openid"),
                    "unionid", prop("standin.qq.unionid", "standin-qq-unionid")))
                    : Json.write(Json.obj("error", 100016, "error_description", "access token check failed"));
            return Json.Raw.text("callback( " + body + " );\n", "text/javascript; charset=utf-8");
        });

        r.open("user/get_simple_userinfo", c -> {
            if (!c.has("access_token")) {
                return Json.obj("ret", 100016, "msg", "access token check failed");
            }
            String avatar = prop("standin.qq.avatar", "");
            return Json.obj("ret", 0, "msg", "", "nickname", prop("standin.qq.nickname", "QQ用户"),
                    "gender", prop("standin.qq.gender", "男"), "figureurl_qq_1", avatar, "figureurl_qq_2", avatar);
        });

        // Weibo
        r.open("2/users/show.json", c -> {
            if (!c.has("access_token")) {
                return Json.obj("error", "invalid_access_token", "error_code", 21332);
            }
            String uid = c.has("uid") ? c.str("uid") : prop("standin.weibo.uid", "standin-weibo-uid");
            String nickname = prop("standin.weibo.nickname", "微博用户");
            return Json.obj("id", uid, "idstr", uid, "screen_name", nickname, "name", nickname,
                    "gender", prop("standin.weibo.gender", "m"), "avatar_hd", prop("standin.weibo.avatar", ""));
        });
    }
}
