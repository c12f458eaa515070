// Stand-in for the Netease NIM SDK (in-process IM and chat-room router, see StandInRouter): entry to the services.
package com.netease.nimlib.sdk;

public class NIMClient {
    /**
     * Returns the singleton implementing the service interface: AuthService, AuthServiceObserver,
     * MsgService, MsgServiceObserve, ChatRoomService or ChatRoomServiceObserver.
     */
    public static <T> T getService(Class<T> clazz) {
        return StandInRouter.service(clazz);
    }
}
