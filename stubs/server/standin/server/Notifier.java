// Stand-in for the app's backend: a watcher of its notices to one account (the notify elements the app
// stores in its notice lists). The server delivers them through the NIM stand-in's P2P router
// (StandInRouter) itself; a test that watches what is sent hands it one of these too.
package standin.server;

public interface Notifier {
    /** Sends content (a notify XML element, as the app parses it) from fromAccount to toAccount. */
    void send(String fromAccount, String toAccount, String content);
}
