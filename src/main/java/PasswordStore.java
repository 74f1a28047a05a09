import java.io.UnsupportedEncodingException;

/**
 * Keeps the high password that the player entered (ActionForm mode 33) in the phone's record
 * store "hp", one record, so that it is kept across runs.
 */
final class PasswordStore {
    private static final String STORE = "hp";

    void setPassword(String password) {
        try {
            CacheRegistry.writeRecord(STORE, password.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /** The password kept, or null when none is. */
    String getPassword() {
        byte[] data = CacheRegistry.readRecord(STORE);
        try {
            return data == null ? null : new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
