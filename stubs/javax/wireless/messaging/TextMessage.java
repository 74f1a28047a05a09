/*
 * Stand-in for the JSR-120 Wireless Messaging API (javax.wireless.messaging), which no package
 * registry serves. It holds only what SmsSender calls, written from those calls.
 */
package javax.wireless.messaging;

/**
 * A message whose content is text; SmsSender gets one from MessageConnection.newMessage.
 */
public interface TextMessage extends Message {
    /** Sets the text that the message carries. */
    void setPayloadText(String text);
}
