package net;

import game.GameGrid;
import game.Maps;

import gui.GridPanel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
*   This defines the network protocol for the game.
*/
public class NetGame implements Runnable {
    // The game it can operate on
    private GameGrid grid;

    // The grid panel
    private GridPanel gridp;

    // The Socket
    private Socket sock = null;

    // The InputStream
    private InputStream in = null;

    // The OutputStream
    private OutputStream out = null;

    // ChatListeners for incoming messages
    private ArrayList<ChatListener> chatListeners =
        new ArrayList<ChatListener>();

    // The thread listening for incoming messages from the Server
    private Thread listener = null;

    // True if listening for incoming messages from the Server
    private boolean listening = false;

    // True if playing first
    private boolean meFirst = true;

    // True if the user has cancelled the attempt to host
    private boolean cancelled = false;

    // The password
    private String password = null;

    // Message type for a placed item
    private static final int PLACE_ITEM = 33;

    // Message type for a chat message
    private static final int CHAT_MESSAGE = 34;

    /**
    *   Creates a NetGame object which will operate on grid.
    *
    *   @param grid the game to operate on
    *   @param gridp the grid panel
    */
    public NetGame(GameGrid grid, GridPanel gridp) {
        this.grid = grid;
        this.gridp = gridp;
    }

    /**
    *   Sets the password. Null indicates no password. Clients must try the
    *   right password.
    *
    *   @param password the password this NetGame requires, or null for no
    *       password
    */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
    *   Cancels the host attempt.
    */
    public void cancelConnection() {
        cancelled = true;
    }

    /**
    *   Opens a new game with the given map on the given port. Waits for a
    *   connection until one is accepted or the attempt is cancelled.
    *   Blocks during this wait time.
    *
    *   @param mapName the name of the map to play on
    *   @param port the port
    *   @param meFirst true if the Server should play first
    *   @return true if successful
    */
    public boolean openHostGame(String mapName, int port, boolean meFirst) {
        cancelled = false;
        ServerSocket listenSock = null;
        try {
            listenSock = new ServerSocket(port);

            // Set the timeout
            listenSock.setSoTimeout(2000);

            // Block until a connection is received
            do {
                try {
                    sock = listenSock.accept();
                    if (cancelled) {
                        closeGame();
                        return false;
                    }

                    in = sock.getInputStream();
                    out = sock.getOutputStream();

                    // 0x17 - 00010111 codes "BOARD"
                    if (in.read() == 0x17) {
                        if (password != null) {
                            // Tell the client we require a password
                            out.write(0x60);
                            out.flush();

                            // Get the password
                            String pw = readString(in);
                            if (!pw.equals(password)) {
                                out.write(0x0);
                                out.flush();
                                closeGame();
                            } else {
                                out.write(0x1);
                            }
                        } else {
                            // Write a 95 to indicate that no password is needed
                            out.write(0x5f);
                        }
                    } else {
                        closeGame();
                    }
                } catch (SocketTimeoutException e) {
                } catch (IOException e) {
                    // A client that fails during the handshake is closed, and the next one awaited
                    if (sock == null) throw e;
                    closeGame();
                }

                if (cancelled) {
                    closeGame();
                    return false;
                }
            } while (sock == null);

            // Playing first?
            out.write(meFirst ? 0 : 1);

            // DOUBLE/TRIPLE 1 for double, 0 for triple
            out.write(GameGrid.POWER_DOUBLE ? 1 : 0);

            // Flush the written content
            out.flush();

            if (cancelled) {
                closeGame();
                return false;
            }

            // Give it the information about board chosen
            // map width, then height
            int[][] map = Maps.getMap(mapName);
            grid.useMap(map);
            out.write(map.length);
            out.write(map[0].length);
            // Actual map
            for (int i = 0; i < map.length; i++) {
                for (int j = 0; j < map[0].length; j++) {
                    out.write(map[i][j]);
                }
            }
            out.flush();

            this.meFirst = meFirst;

            // Start the listener
            listener = new Thread(this);
            listening = true;
            listener.start();

            return true;
        } catch (Exception e) {
            if (!cancelled) {
                JOptionPane.showMessageDialog(null, "Could not connect.",
                    "Error", JOptionPane.ERROR_MESSAGE);
            }
            return false;
        } finally {
            if (listenSock != null) {
                try {
                    listenSock.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
    *   Opens a new game to the game at the specified host:port.
    *   Will try 3 times at one second intervals to connect to the server.
    *   Blocks during this wait time.
    *
    *   @param host the host
    *   @param port the port
    *   @return true if successful
    */
    public boolean openJoinGame(String host, int port) {
        Socket dest = null;
        InputStream ins = null;
        OutputStream outs = null;
        int tries = 0;

        // Try 3 times over 3 seconds to connect to dest:port.
        do {
            try {
                dest = new Socket(host, port);

                ins = dest.getInputStream();
                outs = dest.getOutputStream();

                // Write a "BOARD" package to get board information
                outs.write(0x17);
                outs.flush();

                // Receive the board type, and load the information into
                // the board.
                int reply = ins.read();
                if (reply == 0x60) {
                    // Requires password
                    if (password == null) {
                        dest.close();
                        JOptionPane.showMessageDialog(null,
                            "This game requires a password.", "Password",
                            JOptionPane.ERROR_MESSAGE);
                        return false;
                    } else {
                        writeString(password, outs);
                        if (ins.read() != 0x1) {
                            dest.close();
                            JOptionPane.showMessageDialog(null,
                                "Incorrect password.", "Password",
                                JOptionPane.ERROR_MESSAGE);
                            return false;
                        } else {
                            System.out.println("Password accepted");
                        }
                    }
                } else if (reply == 0x5f) {
                    // No password
                } else {
                    dest.close();
                    dest = null;
                    ins = null;
                    outs = null;
                    tries++;
                    continue;
                }

                meFirst = ins.read() == 1;

                // DOUBLE/TRIPLE byte. 1 for double, 0 for triple.
                GameGrid.POWER_DOUBLE = ins.read() == 1;

                // Map width, then height
                int mapwidth = ins.read();
                int mapheight = ins.read();

                int[][] map = new int[mapwidth][mapheight];

                // Actual map
                for (int i = 0; i < map.length; i++) {
                    for (int j = 0; j < map[0].length; j++) {
                        map[i][j] = ins.read();
                    }
                }

                grid.useMap(map);

                this.sock = dest;
                in = ins;
                out = outs;

                // Start listening for messages
                listener = new Thread(this);
                listening = true;
                listener.start();

                // Return true
                return true;
            } catch (Exception e) {
                tries++;
                try {
                    dest.close();
                } catch (Exception ee) { }
                try {
                    Thread.sleep(1000);
                } catch (Exception ee) { }
            }
        } while (tries < 3);
        JOptionPane.showMessageDialog(null, "Could not connect after 3 tries.",
            "Error", JOptionPane.ERROR_MESSAGE);

        // Return false
        return false;
    }

    /**
    *   Closes the game.
    */
    public void closeGame() {
        listening = false;
        listener = null;
        if (sock != null) {
            try {
                sock.close();
            } catch (IOException ioe) { }
        }
        sock = null;
        in = null;
        out = null;
    }

    /**
    *   Returns true if it is the client's turn.
    */
    public boolean myTurn() {
        return (meFirst && grid.isWhiteTurn()) ||
            (!meFirst && !grid.isWhiteTurn());
    }

    /**
    *   Sends the "place item" message
    */
    public synchronized void sendPlaceItem(int type, int x, int y) {
        try {
            out.write(PLACE_ITEM);
            out.write(x);
            out.write(y);
            out.write(type);
            out.flush();

            // Move the cursor somewhere off the grid so the shadow looks proper
            grid.setMouseLocation(-1, -1);
            grid.notifyNotMyTurn();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null,
                "Lost connection or game aborted.", "Abort Game",
                JOptionPane.ERROR_MESSAGE);
            grid.abortGame();
            closeGame();
        }
    }

    /**
    *   Starts listening for messages. Listens until an
    *   IOException occurs.
    */
    public void run() {
        try {
            while (listening) {
                int type = in.read();
                if (type == -1) {
                    throw new IOException("EOF");
                }

                if (type == PLACE_ITEM) {
                    // They placed an item

                    // Block until it is their turn
                    if (myTurn()) {
                        while (myTurn()) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException ie) { }
                        }
                    }

                    int x = in.read();
                    if (x == -1) {
                        throw new IOException("EOF");
                    }
                    int y = in.read();
                    if (y == -1) {
                        throw new IOException("EOF");
                    }
                    int item = in.read();
                    if (item == -1) {
                        throw new IOException("EOF");
                    }
                    grid.placeItem(x, y, item);
                    gridp.repaint();
                    grid.notifyMyTurn();
                } else if (type == CHAT_MESSAGE) {
                    // They sent a chat message
                    deliverMessage(null, readString(in));
                } else {
                    System.out.println("Unknown message type: " + type);
                }
            }
        } catch (IOException e) {
            if (grid.isPlaying()) {
                JOptionPane.showMessageDialog(null,
                    "Lost connection or game aborted.", "Abort Game",
                    JOptionPane.ERROR_MESSAGE);
                grid.abortGame();
            }
            closeGame();
        }
    }

    /**
    *   Delivers a message to all ChatListeners
    */
    private void deliverMessage(PeerInfo p, String msg) {
        for (ChatListener l : chatListeners) {
            l.messageReceived(p, msg);
        }
    }

    /**
    *   Adds a ChatListener to the list of ChatListeners who should be
    *   notified about incoming messages.
    */
    public void addChatListener(ChatListener l) {
        chatListeners.add(l);
    }

    /**
    *   Removes a ChatListener from the list of ChatListeners who should be
    *   notified about incoming messages.
    */
    public void removeChatListener(ChatListener l) {
        chatListeners.remove(l);
    }

    /**
    *   Sends a chat message to the other side.
    *
    *   @param s the message string
    */
    public synchronized void sendMessage(String s) {
        try {
            out.write(CHAT_MESSAGE);
            writeString(s, out);
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(null,
                "Lost connection or game aborted.", "Abort Game",
                JOptionPane.ERROR_MESSAGE);
            grid.abortGame();
            closeGame();
        }
    }

    /**
    *   Reads a String from the InputStream that was previously written
    *   by the other side. Length of the String's UTF-8 bytes is written as
    *   a two-byte short preceeding the string.
    *
    *   @param in the input stream
    */
    private String readString(InputStream in) throws IOException {
        // Read length
        int len = (in.read() << 8) + (in.read() & 0xff);

        // Read string, as UTF-8 bytes
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < len; i++) {
            bytes.write(in.read());
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
    *   Writes a String to the OutputStream so the other end can receive
    *   it. Writes the length of the String's UTF-8 bytes as a two-byte short
    *   before they are written. Automatically flushes the OutputStream.
    *
    *   @param s the String to write
    *   @param out the output stream
    */
    private void writeString(String s, OutputStream out) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);

        // Write the length as a 2-byte short
        out.write(bytes.length >> 8);
        out.write(bytes.length & 0xff);

        // Write all characters, as UTF-8 bytes
        for (byte b : bytes) {
            out.write(b);
        }
        out.flush();
    }
}
