/**
 * What AccountForm calls when its commands are chosen. closeForm is called last whenever the form
 * is left, and brings the game's canvas back on the display.
 */
public interface AccountManager {

    /**
     * At least two entries: the account, and the password that fills both password fields of the
     * register form.
     */
    String[] getSavedCredentials();

    void login(String user, String password, boolean savePassword);

    void register(String user, String password, String email, byte idType, String idNumber);

    void changePassword(String user, String oldPassword, String newPassword, boolean lang);

    void closeForm();
}
