/*
 * Stand-in for the JSR-120 Wireless Messaging API (javax.wireless.messaging), which no package
 * registry serves. It holds only what SmsSender calls, written from those calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * What Connector.open returns for an "sms://" address: it makes messages and sends them, and
 * closes as any Connection does.
 */
public interface MessageConnection extends Connection {
    /** The message type that newMessage answers with a TextMessage. */
    String TEXT_MESSAGE = "text";

    /** Makes a new, empty message of the given type (TEXT_MESSAGE gives a TextMessage). */
    Message newMessage(String type);

    /** Sends one message made by this connection to the address set on it. */
    void send(Message message) throws IOException;
}
