// Stand-in for the app's backend: a watcher of its room broadcasts. The server delivers them through
// the NIM stand-in's room router (StandInRouter) itself; a test that watches what is sent hands it
// one of these too, e.g. server.setRoomBroadcaster((room, from, content) -> seen.add(content)).
package standin.server;

public interface RoomBroadcaster {
    /** Sends content (a gpmsg XML element, as the app parses it) from fromAccount to the chat room roomId. */
    void broadcast(String roomId, String fromAccount, String content);
}
