/*
 * Stand-in for a phone's SMS sending (JSR-120 "sms://" connections), which MicroEmulator 2.0.4
 * does not have. MicroEmulator's ConnectorImpl opens a URL "<scheme>:..." by loading the class
 * org.microemu.cldc.<scheme>.Connection and, as this class is a ConnectionImplementation, calling
 * its openConnection. Nothing is sent: each message is recorded in `sent` and printed, so that a
 * run (or a test in the same JVM) can read what the program would have sent.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    /**
     * Every message sent through any "sms://" connection, oldest first, each a String[2]:
     * {address set on the message, text}.
     */
    public static final Vector sent = new Vector();

    /** Set by close: a closed connection sends nothing more. */
    private boolean closed;

    /** ConnectorImpl makes a new instance for each Connector.open, so this one is the connection. */
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return this;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("message type " + type);
        }
        return new Text();
    }

    /** Records the message (a Text made by newMessage) instead of sending it. */
    public void send(Message message) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        Text text = (Text) message;
        sent.addElement(new String[] {text.address, text.text});
        System.out.println("SMS to " + text.address + ": " + text.text);
    }

    public void close() {
        closed = true;
    }

    /** The TextMessage that newMessage makes: it keeps what it is given. */
    static final class Text implements TextMessage {
        String address;
        String text;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
