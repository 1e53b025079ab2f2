/*
 * Peer discovery, game status and chat over UDP broadcast on a local network. open binds the first
 * free port from a fixed pair, starts a receive thread, then broadcasts an announce and a seek.
 * close broadcasts a disconnect and drops the socket, which ends that thread. Each incoming
 * datagram is decoded by its first byte, a MessageCode ordinal, into changes to the shared peer
 * list and per-peer chat buffers. Observers are notified either with no argument when the list
 * itself changed, or with the PeerInfo that changed. Strings travel as a length byte followed by
 * one byte per char.
 */
package net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

import javax.swing.JOptionPane;

public class NetConnector extends Observable implements Runnable {

    /**
     * Broadcasts go to every port listed, so two instances on one host can each bind one port and
     * still hear each other.
     */
    private static final int[] LISTENING_PORTS = {2999, 7146};
    /**
     * Stays -1 while no socket is bound; run uses it to recognise packets this instance sent.
     */
    private int listeningPort = -1;

    /**
     * Volatile because the receive thread polls it to learn that close, or a close and reopen, has
     * replaced it.
     */
    private volatile DatagramSocket sock;
    private Thread runner = null;
    private InetAddress localHost = null;
    private ArrayList<PeerInfo> peers = new ArrayList<PeerInfo>();
    /**
     * Holds partial chat text per peer until a fragment ending in a newline arrives; close clears
     * it.
     */
    private HashMap<PeerInfo, String> messages = new HashMap<PeerInfo, String>();
    private String playerName = "Player1";
    private GameStatus gameStatus = new GameStatus();
    private ArrayList<ChatListener> chatListeners = new ArrayList<ChatListener>();

    public NetConnector() {
        //we store the localhost to know when someone talks to us
        try {
            localHost = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            System.out.println("Problems identifying local host: " + e);
        }
    }

    public boolean isOpen() {
        return sock != null;
    }

    /**
     * When already open this skips binding and only re-announces and re-seeks. If no port can be
     * bound it returns without sending anything.
     */
    public void open() {

        //try to connect
        if (sock == null) {
            if (!connect()) {
                return;
            }

            //start listening for connections
            runner = new Thread(this);
            runner.start();
        }

        //tell everyone we are here!
        sendAnnounce(null);

        //tell everyone to send us their data
        sendSeek();
    }

    /**
     * The disconnect must go out before the socket is closed, because broadcast does nothing once
     * sock is null.
     */
    public void close() {
        if (sock != null) {
            sendDisconnect();
            sock.close();
            sock = null;
            listeningPort = -1;
            runner = null;
            peers.clear();
            messages.clear();
        }
    }

    public void run() {
        // The buffer is 32 bytes, the size of the largest packet this class builds.
        DatagramPacket incoming = new DatagramPacket(new byte[32], 32);
        //a close, or a close and a new open, ends this thread
        DatagramSocket own = sock;
        // Closing the socket makes the blocked receive throw. That error is ignored like any
        // other, and the loop then exits because sock no longer matches own; after a reopen, the
        // new socket belongs to the new thread.
        while (own != null && sock == own) {
            try {
                // Broadcasts come back to their sender, so packets from this host's address on our
                // own port are skipped. Another instance on this host using the other port is
                // still handled.
                own.receive(incoming);

                //if it is ours, ignore it
                if (incoming.getAddress().equals(localHost) && incoming.getPort() == listeningPort) {
                    continue;
                }
                processIncoming(incoming);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Tries the ports in order and keeps the first that binds; e.g. if 2999 is held by another
     * instance, 7146 is used. If both fail it shows an error dialog and leaves sock null.
     */
    private boolean connect() {
        int i = 0;
        while (i < LISTENING_PORTS.length) {
            try {
                listeningPort = LISTENING_PORTS[i];
                sock = new DatagramSocket(listeningPort);
                break;
            } catch (SocketException e) {
                listeningPort = -1;
                sock = null;
                i++;
            }
        }

        //If it could not bind to any listening port
        if (sock == null) {
            JOptionPane.showMessageDialog(null, "Could not bind to a listening port", "Socket Failure", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    private void processIncoming(DatagramPacket incoming) {
        byte[] received = incoming.getData();
        //the first byte is the ordinal of the MessageCode
        byte code = received[0];
        InetSocketAddress peerAddr = (InetSocketAddress)incoming.getSocketAddress();
        String msg;

        PeerInfo pi = null;
        // Case labels are MessageCode ordinals, so reordering that enum changes the wire protocol.
        switch (code) {
            case 0: //ANNOUNCE
                //read in the information
                pi = getPeerFromAddress(peerAddr);
                // An announce is [code, state ordinal, name length, name]. Peers are keyed by the
                // full socket address, so one host running two instances shows as two peers. A
                // state byte outside 0..2 keeps the peer's previous state.
                if (pi == null) {
                    //this is a new peer
                    pi = new PeerInfo(peerAddr, readString(received, 2));
                    peers.add(pi);
                } else {
                    //update info about peer
                    pi.name = readString(received, 2);
                }
                //update game status
                if (received[1] == 0) { pi.game.state = GameState.WAITING; }
                else if (received[1] == 1) { pi.game.state = GameState.HOSTING; }
                else if (received[1] == 2) { pi.game.state = GameState.PLAYING; }

                setChanged();
                notifyObservers();
                break;
            case 1: //SEEK
                //respond to peer
                sendAnnounce(peerAddr);
                break;
            case 2: //STATUS
                pi = getPeerFromAddress(peerAddr);
                // Status notifies with the peer itself, so PeerList only touches its label and
                // does not rebuild the list.
                if (pi == null) {
                    //we don't do anything because we haven't gotten the info
                    //from the peer
                } else {
                    //update game status
                    if (received[1] == 0) { pi.game.state = GameState.WAITING; }
                    else if (received[1] == 1) { pi.game.state = GameState.HOSTING; }
                    else if (received[1] == 2) { pi.game.state = GameState.PLAYING; }

                    setChanged();
                    notifyObservers(pi);
                }
                break;
            case 3: //GETINFO
                //respond
                sendInfo(peerAddr);
                break;
            case 4: //INFO
                //read in the information
                pi = getPeerFromAddress(peerAddr);
                // An info packet from an unknown sender still creates a peer, named "unknown"
                // until its announce arrives.
                if (pi == null) {
                    //this is a new peer
                    pi = new PeerInfo(peerAddr, "unknown");
                    peers.add(pi);
                    //we might have missed an announce, get it
                    sendSeek();
                }

                //read in the game info
                pi.game.gamePort = ((received[1] & 0xff) << 8) + (received[2] & 0xff);
                pi.game.hostFirst = received[3] == 1;
                pi.game.mapName = readString(received, 4);

                setChanged();
                notifyObservers(pi);
                break;
            case 6: //DISCONNECT
                // A disconnect from an unknown address is ignored; a known peer is removed and
                // observers rebuild their lists.
                pi = getPeerFromAddress(peerAddr);
                if (pi != null) {
                    peers.remove(pi);
                    setChanged();
                    notifyObservers();
                }
                break;
            case 5: //CHAT
                //get the peer info
                pi = getPeerFromAddress(peerAddr);
                if (pi == null) {
                    //we might have missed an announce, get it
                    pi = new PeerInfo(peerAddr, "unknown");
                    peers.add(pi);
                    sendSeek();
                }
                // A chat packet is [code, length, text], so one fragment carries at most 30 chars.
                msg = readString(received, 1);

                //must be ended in a newline
                String fullMessage = messages.get(pi);
                // Fragments are joined per peer until the joined text ends in a newline; e.g.
                // "abc" then "de\n" delivers "abcde\n" once, with the partial text stored back in
                // messages in between.
                if (fullMessage == null) {
                    fullMessage = msg;
                } else {
                    fullMessage += msg;
                }

                //an empty fragment carries nothing to deliver
                if (fullMessage.length() == 0) {
                    break;
                }

                //check if the message was all delivered
                if (fullMessage.charAt(fullMessage.length() -1) == '\n') {
                    //send off the message
                    messages.remove(pi);
                    deliverMessage(pi, fullMessage);
                } else {
                    //wait
                    messages.put(pi, fullMessage);
                }
                break;
            default:
                System.out.println("Got unknown message: " + code);
                break;
        }
    }

    /**
     * Listeners are called on the receive thread, not on the Swing event thread.
     */
    private void deliverMessage(PeerInfo pi, String msg) {
        for (ChatListener cl : chatListeners)
            cl.messageReceived(pi, msg);
    }

    public void addChatListener(ChatListener cl) {
        chatListeners.add(cl);
    }

    public void removeChatListener(ChatListener cl) {
        chatListeners.remove(cl);
    }

    /**
     * Each setter rebroadcasts at once, so peers see changes without a seek. While closed nothing
     * goes out, because sending returns early when sock is null.
     */
    public void setPlayerName(String name) {
        playerName = name;
        sendAnnounce(null);
    }

    public void setGamePort(int port) {
        gameStatus.gamePort = port;
        sendInfo(null);
    }

    public void setMapName(String mapName) {
        gameStatus.mapName = mapName;
        sendInfo(null);
    }

    public void setHostGoesFirst(boolean val) {
        gameStatus.hostFirst = val;
        sendInfo(null);
    }

    public void setStatusPlaying() {
        gameStatus.state = GameState.PLAYING;
        sendStatus();
    }

    public void setStatusHosting() {
        gameStatus.state = GameState.HOSTING;
        sendStatus();
    }

    public void setStatusWaiting() {
        gameStatus.state = GameState.WAITING;
        sendStatus();
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getMapName() {
        return gameStatus.mapName;
    }

    public boolean getHostGoesFirst() {
        return gameStatus.hostFirst;
    }

    public int getGamePort() {
        return gameStatus.gamePort;
    }

    /**
     * Returns the live list that the receive thread changes; PeerList copies it before use.
     */
    public ArrayList<PeerInfo> getPeers() {
        return peers;
    }

    /**
     * Linear search comparing the full address and port.
     */
    private PeerInfo getPeerFromAddress(InetSocketAddress addr) {
        for (PeerInfo pi : peers) {
            if (pi.addr.equals(addr)) {
                return pi;
            }
        }
        return null;
    }

    /**
     * A null address broadcasts; otherwise the reply goes to one peer, as case 1 does for a seek.
     */
    public void sendAnnounce(InetSocketAddress addr) {
        byte[] send = new byte[32];
        send[0] = (byte)MessageCode.ANNOUNCE.ordinal();
        send[1] = (byte)gameStatus.state.ordinal();
        // buildString already counts the length byte, so the packet is n plus the two header
        // bytes; e.g. "Player1" gives n = 8 and a 10-byte packet.
        int n = buildString(playerName, send, 2);

        if (addr != null) {
            sendTo(addr, send, n + 2);
        } else {
            broadcast(send, n + 2);
        }
    }

    public void sendSeek() {
        byte[] send = new byte[1];
        send[0] = (byte)MessageCode.SEEK.ordinal();
        broadcast(send, 1);
    }

    public void sendStatus() {
        byte[] send = new byte[2];
        send[0] = (byte)MessageCode.STATUS.ordinal();
        send[1] = (byte)gameStatus.state.ordinal();
        broadcast(send, 2);
    }

    public void sendGetInfo(PeerInfo pi) {
        byte[] send = new byte[1];
        send[0] = (byte)MessageCode.GETINFO.ordinal();
        sendTo(pi.addr, send, 1);
    }

    public void sendInfo(InetSocketAddress addr) {
        byte[] send = new byte[32];
        send[0] = (byte)MessageCode.INFO.ordinal();
        send[1] = (byte)(gameStatus.gamePort >> 8);
        send[2] = (byte)(gameStatus.gamePort & 0xff);
        send[3] = (byte)(gameStatus.hostFirst ? 1 : 0);
        // The map name is cut to 27 chars to fit after the four header bytes.
        int n = buildString(gameStatus.mapName, send, 4);

        if (addr != null) {
            sendTo(addr, send, n + 4);
        } else {
            broadcast(send, n + 4);
        }
    }

    public void sendDisconnect() {
        byte[] send = new byte[1];
        send[0] = (byte)MessageCode.DISCONNECT.ordinal();

        broadcast(send, 1);
    }

    public void sendMessage(String msg) {
        byte[] send = new byte[32];

        //check that msg is terminated with '\n'
        if (!msg.endsWith("\n")) {
            // The receiver only delivers text once a fragment ends in a newline, so one is always
            // present before sending.
            msg += '\n';
        }

        send[0] = (byte)MessageCode.CHAT.ordinal();
        while (msg.length() > 0) {
            // buildString returns the chars copied plus one, so n is the chars sent, at most 30.
            // The packet is n plus the code and length bytes; e.g. a 65-char message goes out as
            // 30, 30 and 5 chars in packets of 32, 32 and 7 bytes.
            int n = buildString(msg, send, 1) - 1;
            msg = msg.substring(n);

            broadcast(send, n + 2);
        }
    }

    /**
     * Send errors are swallowed and nothing is sent while closed.
     */
    private void sendTo(InetSocketAddress addr, byte[] msg, int len) {
        if (sock == null) {
            return;
        }
        try {
            DatagramPacket packet = new DatagramPacket(msg, len, addr);
            sock.send(packet);
        } catch (Exception e) {
        }
    }

    private void broadcast(byte[] msg, int len) {
        if (sock == null) {
            return;
        }
        try {
            // The destination comes from the net.broadcast system property, defaulting to the
            // limited broadcast address 255.255.255.255.
            InetAddress dest = InetAddress.getByName(System.getProperty("net.broadcast", "255.255.255.255"));
            DatagramPacket broadcast = new DatagramPacket(msg, len, dest, LISTENING_PORTS[0]);
            // The same packet goes to each listening port, and a failure on one port does not stop
            // the other.
            for (int i = 0; i < LISTENING_PORTS.length; i++) {
                broadcast.setPort(LISTENING_PORTS[i]);
                try {
                    sock.send(broadcast);
                } catch (Exception e) {
                }
            }
        } catch (UnknownHostException e) {
            System.out.println("Couldn't multicast: " + e);
        }
    }

    /**
     * Each byte becomes a char 0..255. The length byte is signed, so lengths of 128 or more read
     * as negative and yield an empty string.
     */
    private String readString(byte[] msg, int offset) {
        //first byte is the string length
        byte n = msg[offset];
        // A length past the buffer end is clamped; e.g. offset 2 in a 32-byte buffer allows 29
        // chars.
        if (n + offset + 1 > msg.length) {
            System.out.println("Got string length too large: " + n);
            n = (byte)(msg.length - offset - 1);
            System.out.println("\treduced to " + n);
        }
        String s = "";

        for (int i = 0; i < n; i++) {
            s += (char)(msg[i + offset + 1] & 0xff);
        }
        return s;
    }

    /**
     * Each char is cut to its low byte, matching readString's decoding. The string is truncated to
     * fit the array, and the result is the chars written plus one for the length byte.
     */
    private int buildString(String s, byte[] arr, int offset) {
        //put in a string and its related length in bytes
        int n = s.length();
        if (n > arr.length - offset - 1) {
            n = arr.length - offset - 1;
        }

        arr[offset] = (byte)n;
        for (int i = 0; i < n; i++) {
            arr[i + offset + 1] = (byte)s.charAt(i);
        }

        return n + 1;
    }

    /**
     * Local settings carried by announce, status and info packets; gamePort must fit in 16 bits
     * because sendInfo writes two bytes.
     */
    public static class GameStatus {

        public String mapName = "Random";
        public GameState state = GameState.WAITING;
        public boolean hostFirst = true;
        public int gamePort = 2237;
    }

    /**
     * Ordinals go on the wire as the state byte, so their order must match the 0, 1, 2 checks in
     * processIncoming.
     */
    public static enum GameState {

        WAITING,
        HOSTING,
        PLAYING,
    }

    /**
     * Ordinals are the first byte of every packet and the case labels in processIncoming, which is
     * why CHAT is 5 and DISCONNECT is 6.
     */
    private static enum MessageCode {

        ANNOUNCE,
        SEEK,
        STATUS,
        GETINFO,
        INFO,
        CHAT,
        DISCONNECT
    }
}
