// Stand-in for the app's backend: where its notices to one account go (the notify elements the app
// stores in its notice lists). The host that starts the server in the app's JVM (a test or the start
// example) hands it the NIM stand-in's P2P router, e.g.
//   server.setNotifier((from, to, content) ->
//           com.netease.nimlib.sdk.StandInRouter.deliverMessage(from, to, content));
// The server itself names no Android or SDK class.
package standin.server;

public interface Notifier {
    /** Sends content (a notify XML element, as the app parses it) from fromAccount to toAccount. */
    void send(String fromAccount, String toAccount, String content);
}
