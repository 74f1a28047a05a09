/**
 * What the phone offers, checked once at start (GameData.hasMessaging).
 */
public final class Device {
    private Device() {
    }

    /**
     * True when the phone has the Wireless Messaging API (JSR-120), which the SMS top-up sends
     * through. The login requests report it to the server.
     */
    public static boolean hasMessaging() {
        try {
            Class.forName("javax.wireless.messaging.MessageConnection");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
