import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * The link to the game server chosen in the server list. url is "socket://host:port"; the socket
 * is opened by the first send. Every packet is [int length][short command][payload], where length
 * counts the command and the payload (2 + payload length). A failed write drops the socket, so the
 * next send opens a new one.
 */
public final class Connection2 {
    public static String url;

    private SocketConnection socket = null;

    private DataOutputStream output = null;

    /**
     * Returns false when the socket could not be opened or the packet not written. Synchronized
     * so that packets sent from different threads are not interleaved.
     */
    public final synchronized boolean send(int command, byte[] payload) {
        try {
            if (socket == null) {
                socket = (SocketConnection) Connector.open(url, Connector.READ_WRITE);
                output = socket.openDataOutputStream();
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

    private void close() {
        try {
            if (output != null) {
                output.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ex) {
        }
        output = null;
        socket = null;
    }
}
