// Stand-in for the app's backend: where its room broadcasts go. The host that starts the server in
// the app's JVM (a test or the start example) hands it the NIM stand-in's room router, e.g.
//   server.setRoomBroadcaster((room, from, content) ->
//           com.netease.nimlib.sdk.StandInRouter.deliverRoomMessage(room, from, content, null));
// The server itself names no Android or SDK class.
package standin.server;

public interface RoomBroadcaster {
    /** Sends content (a gpmsg XML element, as the app parses it) from fromAccount to the chat room roomId. */
    void broadcast(String roomId, String fromAccount, String content);
}
