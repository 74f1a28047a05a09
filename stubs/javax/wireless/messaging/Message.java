/*
 * Stand-in for the JSR-120 Wireless Messaging API (javax.wireless.messaging), which no package
 * registry serves. It holds only what SmsSender calls, written from those calls.
 */
package javax.wireless.messaging;

/**
 * A message that a MessageConnection sends; SmsSender gives it the address to send to.
 */
public interface Message {
    /** Sets where the message goes: SmsSender passes its whole "sms://" + number address. */
    void setAddress(String address);
}
