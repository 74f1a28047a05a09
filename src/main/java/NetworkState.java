/**
 * Route change of the login link. When a request waited too long, NetworkClient.checkRetryTimeout
 * switches GameData.connectType to the other route and builds a fresh NetworkClient; reset is
 * called just before that, while getInstance still returns the instance being replaced.
 */
public final class NetworkState {

    /**
     * Closes the link of the instance being replaced, so that its worker, still waiting on the
     * old route, fails there instead of handing a late reply to the handler after the resend.
     */
    public static void reset() {
        NetworkClient.getInstance().closeConnection();
    }
}
