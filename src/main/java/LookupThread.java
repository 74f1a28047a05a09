/**
 * Runs the operator lookup of the mobile-network route (SessionManager.authenticate, request 24)
 * away from the paint loop. The LoginScreen that starts it is marked waiting; it shows its
 * connecting state meanwhile and returns to the title once SessionManager.isDone() or the wait
 * times out.
 */
final class LookupThread extends Thread {
    private LoginScreen screen;

    LookupThread(LoginScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        LoginScreen.markWaiting(screen, true);
        SessionManager.authenticate(NetworkClient.getInstance());
    }
}
