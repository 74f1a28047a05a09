import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * The link to the game server chosen in the server list. url is "socket://host:port"; the socket
 * is opened by the first send. Every packet is [int length][short command][payload], where length
 * counts the command and the payload (2 + payload length). A failed write drops the socket, so the
 * next send opens a new one. Replies come in the same form and are read on a thread of their own,
 * which hands each one to the session; when the server closes the link or it is lost, the reader
 * tells the session.
 */
public final class GameConnection {
    public static String url;

    private SocketConnection socket = null;

    private DataOutputStream output = null;

    private DataInputStream input = null;

    private GameSession session;

    GameConnection(GameSession session) {
        this.session = session;
    }

    /**
     * Returns false when the socket could not be opened or the packet not written. Synchronized
     * so that packets sent from different threads are not interleaved.
     */
    public final synchronized boolean send(int command, byte[] payload) {
        try {
            if (socket == null) {
                socket = (SocketConnection) Connector.open(url, Connector.READ_WRITE);
                output = socket.openDataOutputStream();
                input = socket.openDataInputStream();
                startReader(input);
            }
            output.writeInt(payload.length + 2);
            output.writeShort(command);
            output.write(payload);
            output.flush();
            return true;
        } catch (IOException ex) {
            close();
            return false;
        }
    }

    /**
     * Reads replies from in until it fails; a failure is reported only while in is still this
     * connection's stream, so a close() of our own, or a later socket, is not taken for a loss.
     */
    private void startReader(final DataInputStream in) {
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        int length = in.readInt();
                        int command = in.readShort();
                        byte[] payload = new byte[length - 2];
                        in.readFully(payload);
                        session.receive(command, payload);
                    }
                } catch (IOException ex) {
                    if (closeIfCurrent(in)) {
                        session.linkLost();
                    }
                }
            }
        }.start();
    }

    private synchronized boolean closeIfCurrent(DataInputStream in) {
        if (in != input) {
            return false;
        }
        close();
        return true;
    }

    final synchronized void close() {
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ex) {
        }
        input = null;
        output = null;
        socket = null;
    }
}
