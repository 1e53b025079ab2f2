/*
 * Callback for chat text from a peer; NetConnector calls it once per newline-terminated message
 * after its fragments are joined.
 */
package net;

public interface ChatListener {
    public void messageReceived(PeerInfo pi, String text);
}
