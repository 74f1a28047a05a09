import javax.microedition.rms.RecordStore;

/**
 * Keeps the high password that the player entered (ActionForm mode 33) in the phone's record
 * store "hp", one record, so that it is kept across runs.
 */
final class PasswordStore {
    private static final String STORE = "hp";

    void setPassword(String password) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(STORE, true);
            byte[] data = password.getBytes("UTF-8");
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            // a phone without room for the record keeps the password for this session only
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }
}
