package net;

import java.net.InetSocketAddress;

/**
*   An object that contains information about a specific Peer.
*/
public class PeerInfo {

    // The socket address of the Peer
    public InetSocketAddress addr;

    // The user-supplied name of the Peer
    public String name;

    // The game state of the Peer
    public NetConnector.GameStatus game = new NetConnector.GameStatus();

    /**
    *   Constructs a PeerInfo object.
    */
    public PeerInfo() {
    }

    /**
    *   Constructs a PeerInfo object with the given address and
    *   user-supplied name.
    *
    *   @param addr the Peer's InetSocketAddress
    *   @param name the Peer's user-supplied name
    */
    public PeerInfo(InetSocketAddress addr, String name) {
        this.addr = addr;
        this.name = name;
    }

    @Override
    public String toString() {
        // Get a letter code representing the game state (idle,
        // hosting, or playing game).
        // Put the code in the beginning of the name for easy
        // use in a JList.
        char code = ' ';
        if (game.state == NetConnector.GameState.HOSTING)
            code = 'H';
        else if (game.state == NetConnector.GameState.PLAYING)
            code = 'P';

        return "(" + code + ") " + name;
    }
}
