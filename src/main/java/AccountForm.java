/*
 * Builds one MIDP Form for an account action and handles its two commands. The byte mode passed to
 * the constructor chooses which text fields, notice and popup choice are appended. The same mode
 * is copied into the LoginView, whose formMode the back handler reads. On confirm, commandAction
 * checks the field text for modes -13, -12 and -1 with blank, match, character-set and
 * minimum-length tests, then calls AccountManager.changePassword, login or register. Failed checks
 * show a timed Alert and keep the form. Success and back both finish in resetForm, which closes
 * the form through AccountManager and nulls every reference the handlers use.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Entry form for the account screens. The byte passed in as a_mode picks the fields, and only
 * modes -13, -12 and -1 act on the confirm command. The back command routes through the
 * LoginView passed in, and both commands end in resetForm().
 */
public final class AccountForm extends Form implements CommandListener, ItemStateListener {
    
	/**
	 * LoginView that owns the screen flow; the back branch of commandAction reads and writes its
	 * formMode, subState and returnToTitle.
	 */
	private LoginView navigator = null;
	private AccountManager accountManager = null;
	/**
	 * Both commands are compared by identity in commandAction, so these exact instances must be
	 * the ones added to the form.
	 */
	private Command confirmCommand = null, backCommand = null;
	/**
	 * Generic slots reused across modes: newPasswordField and confirmPasswordField hold an email
	 * or mobile number in modes -5 and -3, and the real-name field in -7; any field a mode does
	 * not create stays null.
	 */
	private TextField accountField = null, passwordField = null, newPasswordField = null,
    confirmPasswordField = null, certificateField = null;
	private StringItem noticeItem = null;
	private ChoiceGroup typeChoice = null;
	
	/**
	 * Whitelist read by isAllowedText, holding the 26 lowercase Latin letters and 10 digits as
	 * one-character strings; callers lowercase input first, so uppercase letters pass as well.
	 */
	private String[] allowedChars = {
		"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z",
		"0","1","2","3","4","5","6","7","8","9"};
    
    private byte mode; // selects the fields shown and how the confirm command is handled

	public AccountForm(AccountManager a_accountManager, LoginView loginScreen, byte a_mode, String s_title) {
        
		super(s_title);
		// Created before the switch, so every mode in the switch gets the same back command, but
		// only the listed modes add it.
		backCommand = new Command("quay l\u1ea1i", Command.CANCEL, 1);
		mode = a_mode;
		// Copied into the navigator because the back command reads navigator.formMode, not
		// this.mode, to decide where to go.
		loginScreen.formMode = mode;
		navigator = loginScreen;
		accountManager = a_accountManager;
		
		// Each case builds its own items, adds both commands and registers this as listener; the
		// order of append calls sets the on-screen order of items.
		switch(mode) {
			
			// change password
			case -13:
				confirmCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
				// The account field is prefilled from GameData.fieldValues[0] in every mode except
				// -1, which takes saved credentials instead; a TextField with a maximum size of 16
				// also caps the account length at 16 characters.
				accountField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", GameData.fieldValues[0], 16, TextField.ANY);
				passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cu\u0303:", "", 16, TextField.ANY);
				newPasswordField = new TextField("Nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u m\u01a1\u0301i:", "", 16, TextField.ANY);
				confirmPasswordField = new TextField("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u m\u01a1\u0301i:", "", 16, TextField.ANY);
				noticeItem = new StringItem("Thuy\u00ea\u0301t minh:", "M\u01a1\u0300i xa\u0301c nh\u00e2\u0323n ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u cu\u0309a ba\u0323n, chi\u0309 co\u0301 th\u00ea\u0309 co\u0301 6-12 ky\u0301 t\u01b0\u0323 ho\u0103\u0323c s\u00f4\u0301.");
				append(noticeItem);
				append(accountField);
				append(passwordField);
				append(newPasswordField);
				append(confirmPasswordField);
				addCommand(confirmCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			
			// login
			case -12:
				confirmCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
				accountField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", GameData.fieldValues[0], 16, TextField.ANY);
				// Login is the only mode that also prefills the password, from
				// GameData.fieldValues[1].
				passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u:", GameData.fieldValues[1], 16, TextField.ANY);
				noticeItem = new StringItem("Thuy\u00ea\u0301t minh:", "M\u01a1\u0300i xa\u0301c nh\u00e2\u0323n ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u cu\u0309a ba\u0323n, chi\u0309 co\u0301 th\u00ea\u0309 co\u0301 6-12 ky\u0301 t\u01b0\u0323 ho\u0103\u0323c s\u00f4\u0301.");
				append(accountField);
				append(passwordField);
				append(noticeItem);
				addCommand(confirmCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			
			// account and licence number
			case -11:
				confirmCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
				accountField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", GameData.fieldValues[0], 16, TextField.ANY);
				passwordField = new TextField("Nh\u00e2\u0323p s\u00f4\u0301 gi\u00e2\u0301y phe\u0301p:", "", 18, TextField.ANY);
				append(accountField);
				append(passwordField);
				addCommand(confirmCommand);
				addCommand(backCommand);
				this.setCommandListener(this);
				// Uses break instead of return, but the switch is the last statement of the
				// constructor, so the effect is the same as the other cases.
				break;
			
			// change advanced password
			case -10:
				confirmCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
				accountField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", GameData.fieldValues[0], 16, TextField.ANY);
				passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p cu\u0303:", "", 16, TextField.ANY);
				newPasswordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p m\u01a1\u0301i:", "", 16, TextField.ANY);
				confirmPasswordField = new TextField("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p m\u01a1\u0301i:", "", 16, TextField.ANY);
				append(accountField);
				append(passwordField);
				append(newPasswordField);
				append(confirmPasswordField);
				addCommand(confirmCommand);
				addCommand(backCommand);
				this.setCommandListener(this);
				return;
			
			// set advanced password
			case -9:
				confirmCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
				accountField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", GameData.fieldValues[0], 16, TextField.ANY);
				passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u:", "", 16, TextField.ANY);
				newPasswordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p:", "", 16, TextField.ANY);
				confirmPasswordField = new TextField("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p:", "", 16, TextField.ANY);
				append(accountField);
				append(passwordField);
				append(newPasswordField);
				append(confirmPasswordField);
				addCommand(confirmCommand);
				addCommand(backCommand);
				this.setCommandListener(this);
				return;
			
			// account and ID number
			case -8:
				confirmCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
				accountField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", GameData.fieldValues[0], 16, TextField.ANY);
				passwordField = new TextField("Nh\u00e2\u0323p s\u00f4\u0301 ch\u01b0\u0301ng minh:", "", 18, TextField.ANY);
				append(accountField);
				append(passwordField);
				addCommand(confirmCommand);
				addCommand(backCommand);
				this.setCommandListener(this);
				return;
			
			// personal details with document type
			case -7:
				confirmCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
				accountField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", GameData.fieldValues[0], 16, TextField.ANY);
				passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u:", "", 16, TextField.ANY);
				newPasswordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p:", "", 16, TextField.ANY);
				confirmPasswordField = new TextField("Nh\u00e2\u0323p t\u00ean th\u00e2\u0323t:", "", 16, TextField.ANY);
				certificateField = new TextField("Nh\u00e2\u0323p s\u00f4\u0301 ch\u01b0\u0301ng minh:", "", 18, TextField.ANY);
				String[] documentTypes = {"CMT", "The\u0309 si\u0303 quan", "H\u00f4\u0323 chi\u00ea\u0301n"};
				// POPUP ChoiceGroup with no images; its selected index is not read anywhere in
				// commandAction.
				typeChoice = new ChoiceGroup("Cho\u0323n loa\u0323i gi\u00e2\u0301y phe\u0301p", Choice.POPUP, documentTypes, null);
				
				append(accountField);
				append(passwordField);
				append(newPasswordField);
				append(confirmPasswordField);
				append(typeChoice);
				append(certificateField);
				addCommand(confirmCommand);
				addCommand(backCommand);
				this.setCommandListener(this);
				return;
			
			// advanced password
			case -6:
				confirmCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
				accountField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", GameData.fieldValues[0], 16, TextField.ANY);
				passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p:", "", 16, TextField.ANY);
				append(accountField);
				append(passwordField);
				addCommand(confirmCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			
			// email
			case -5:
				confirmCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
				accountField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", GameData.fieldValues[0], 16, TextField.ANY);
				passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p:", "", 16, TextField.ANY);
				newPasswordField = new TextField("Nh\u00e2\u0323p email:", "", 50, TextField.ANY);
				confirmPasswordField = new TextField("Xa\u0301c nh\u00e2\u0323n email:", "", 50, TextField.ANY);
				append(accountField);
				append(passwordField);
				append(newPasswordField);
				append(confirmPasswordField);
				addCommand(confirmCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			
			// advanced password
			case -4:
				confirmCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
				accountField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", GameData.fieldValues[0], 16, TextField.ANY);
				passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p:", "", 16, TextField.ANY);
				append(accountField);
				append(passwordField);
				addCommand(confirmCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			
			// mobile number
			case -3:
				confirmCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
				accountField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", GameData.fieldValues[0], 16, TextField.ANY);
				passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p:", "", 16, TextField.ANY);
				newPasswordField = new TextField("Nh\u00e2\u0323p s\u00f4\u0301 di \u0111\u00f4\u0323ng:", "", 11, TextField.ANY);
				confirmPasswordField = new TextField("Xa\u0301c nh\u00e2\u0323n s\u00f4\u0301 di \u0111\u00f4\u0323ng:", "", 11, TextField.ANY);
				append(accountField);
				append(passwordField);
				append(newPasswordField);
				append(confirmPasswordField);
				addCommand(confirmCommand);
				addCommand(backCommand);
				this.setCommandListener(this);
				return;
			
			// recovery method
			case -2:
				confirmCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
				accountField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", GameData.fieldValues[0], 16, TextField.ANY);
				String[] recoveryMethods = {"Ti\u0300m la\u0323i di \u0111\u00f4\u0323ng", "Ti\u0300m la\u0323i ho\u0300m th\u01b0"};
				typeChoice = new ChoiceGroup("Ca\u0301ch ti\u0300m la\u0323i:", Choice.POPUP, recoveryMethods, null);
				append(accountField);
				append(typeChoice);
				addCommand(confirmCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			
			// register
			case -1:
				// Indexes 0 and 1 are read below, so getSavedCredentials must return an array of
				// at least two entries.
				String[] savedCredentials = accountManager.getSavedCredentials();
				confirmCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
				accountField = new TextField("Nh\u00e2\u0323p ta\u0300i khoa\u0309n:", savedCredentials[0], 16, TextField.ANY);
				passwordField = new TextField("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u:", savedCredentials[1], 16, TextField.ANY);
				// Password and confirmation both start as the saved password, so the match check
				// in commandAction passes unless the user edits only one of them.
				newPasswordField = new TextField("Xa\u0301c nh\u00e2\u0323n m\u00e2\u0323t kh\u00e2\u0309u:", savedCredentials[1], 16, TextField.ANY);
				confirmPasswordField = new TextField("M\u01a1\u0300i nh\u00e2\u0323p E-mail", "", 16, TextField.ANY);
				certificateField = new TextField("Nh\u00e2\u0323p s\u00f4\u0301 ch\u01b0\u0301ng minh:", "", 18, TextField.ANY);
				String[] registerDocumentTypes = {"CMT", "The\u0309 si\u0303 quan", "H\u00f4\u0323 chi\u00ea\u0301n"};
				typeChoice = new ChoiceGroup("Cho\u0323n loa\u0323i gi\u00e2\u0301y phe\u0301p", Choice.POPUP, registerDocumentTypes, null);
				
				append(accountField);
				append(passwordField);
				append(newPasswordField);
				// Only the account, both password fields and this notice are appended in this
				// mode; commandAction still reads confirmPasswordField and certificateField, which
				// exist because they are constructed above.
				noticeItem = new StringItem("Thuy\u00ea\u0301t minh:",
                    "M\u01a1\u0300i xa\u0301c nh\u00e2\u0323n ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u cu\u0309a ba\u0323n, chi\u0309 co\u0301 th\u00ea\u0309 co\u0301 6-12 ky\u0301 t\u01b0\u0323 ho\u0103\u0323c s\u00f4\u0301.");
				append(noticeItem);
				addCommand(confirmCommand);
				addCommand(backCommand);
				this.setCommandListener(this);
				return;
			
			// An unlisted mode adds no items, commands or listener, leaving a titled but empty
			// form with no way to leave it through this class.
			default:
				return;
		}
	}

    /**
     * Shows msg in an untitled Alert with a fixed 2000 ms timeout; each caller passes 2000. Per
     * MIDP, setCurrent with an Alert returns to the previous displayable after the timeout, which
     * is how a failed check leaves the form on screen with its text intact.
     */
    private static void showAlert(String msg, int duration) {
        Alert alert = new Alert("");
        alert.setString(msg);
        alert.setTimeout(2000);
        Display.getDisplay(GameMIDlet.getInstance()).setCurrent(alert);
    }

    /* Handle command actions */
	public final void commandAction(Command cmd, Displayable displayable) {

        // Confirm command
		if (cmd == confirmCommand) {

            // Only modes -13, -12 and -1 are validated and submitted here; for every other mode
            // the default case returns without calling resetForm, so the form stays as it was.
            switch(mode) {
				
				case -13:
					String account = accountField.getString();
					String oldPassword = passwordField.getString();
					String newPassword = newPasswordField.getString();
					String confirmPassword = confirmPasswordField.getString();
					
					// Checks run in a fixed order: blank fields, then new password against its
					// confirmation, then the character set, then length. The first failure shows
					// an alert and returns, so the user sees one message at a time.
					if(account.trim().equals("") || oldPassword.trim().equals("") || newPassword.trim().equals("") || confirmPassword.equals("")) {
						showAlert("Ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng th\u00ea\u0309 \u0111\u00ea\u0309 tr\u00f4\u0301ng",
							2000);
						return;
					} 
					
					if(!newPassword.equals(confirmPassword)) {
						showAlert("Hai l\u00e2\u0300n nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng gi\u00f4\u0301ng nhau!",
							2000);
						return;
					}
					
					// Each value is lowercased before the whitelist test, so "Abc123" passes,
					// while "abc_12" fails on the underscore.
					if(!(isAllowedText(account.toLowerCase()) && isAllowedText(oldPassword.toLowerCase())
						&& isAllowedText(newPassword.toLowerCase()) && isAllowedText(confirmPassword.toLowerCase()))) {
						showAlert("Ki\u0301 t\u01b0\u0323 phi pha\u0301p, ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u chi\u0309 co\u0301 s\u00f4\u0301 va\u0300 ti\u00ea\u0301ng anh.", 2000);
						return;
					}
					
					// Only a lower bound of 6 is checked here; the upper bound comes from each
					// TextField's maximum size of 16. The confirmation is not length-tested
					// separately because it already equals newPassword.
					if(account.length() >= 6 && newPassword.length() >= 6 && oldPassword.length() >= 6) {
						// The fourth argument is false in this call; after it, resetForm runs at
						// once, closing the form whatever the outcome of the request.
						accountManager.changePassword(account, oldPassword, newPassword, false);
						resetForm();
						return;
					}
				
					showAlert("\u0110\u00f4\u0323 da\u0300i ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u t\u01b0\u0300 6~12 ky\u0301 t\u01b0\u0323 ", 2000);
					return;
				
				case -12:
					account = accountField.getString();
					oldPassword = passwordField.getString();
					// The blank test wraps the other checks, so an empty account or password
					// reaches the alert after this block.
					if(!account.trim().equals("") && !oldPassword.trim().equals("")) {

                        if(!(isAllowedText(account.toLowerCase())&&isAllowedText(oldPassword.toLowerCase()))) {
                            showAlert("Ki\u0301 t\u01b0\u0323 phi pha\u0301p, ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u chi\u0309 co\u0301 s\u00f4\u0301 va\u0300 ti\u00ea\u0301ng anh.", 2000);
                            return;
                        }

                        if(account.length() >= 6 && oldPassword.length() >= 6) {
							// Passes true here, while the back handler calls login with false for
							// the same mode.
							accountManager.login(account, oldPassword, true);
							// The break falls through to resetForm after the switch, ending this
							// form after the login call.
							break;
						}

                        showAlert("\u0110\u00f4\u0323 da\u0300i ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u t\u01b0\u0300 6~12 ky\u0301 t\u01b0\u0323 ", 2000);
						return;
					}

					showAlert("Ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng th\u00ea\u0309 \u0111\u00ea\u0309 tr\u00f4\u0301ng",
                            2000);
					return;
					
				case -1:
					account = accountField.getString();
					oldPassword = passwordField.getString();
					newPassword = newPasswordField.getString();
					confirmPassword = confirmPasswordField.getString();
					String certificate = certificateField.getString();
					// Registration checks run in this order: account blank, either password field
					// blank, password mismatch, character set of account and password, and minimum
					// length of 6 for both.
					if(account.trim().equals("")) {
						showAlert("Ta\u0300i khoa\u0309n kh\u00f4ng th\u00ea\u0309 \u0111\u00ea\u0309 tr\u00f4\u0301ng",
                                2000);
						return;
					}
					
					if(oldPassword.trim().equals("") || newPassword.trim().equals("")) {
						showAlert("M\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng th\u00ea\u0309 \u0111\u00ea\u0309 tr\u00f4\u0301ng",
                                2000);
						return;
					}
					
					// oldPassword and newPassword here hold the password and its confirmation, not
					// an old and a new password.
					if(!oldPassword.equals(newPassword)) {
						showAlert("Hai l\u00e2\u0300n nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng gi\u00f4\u0301ng nhau", 2000);
						return;
					}
					
					// Only the account and password are tested against the whitelist; the email
					// and document text are passed on unchecked.
					if(!(isAllowedText(account.toLowerCase()) && isAllowedText(oldPassword.toLowerCase()))) {
						showAlert("Ki\u0301 t\u01b0\u0323 phi pha\u0301p, ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u chi\u0309 co\u0301 s\u00f4\u0301 va\u0300 ti\u00ea\u0301ng anh.",
                                2000);
						return;
					}
					
					if(!(account.length() >= 6 && oldPassword.length() >= 6)) {
						showAlert("\u0110\u00f4\u0323 da\u0300i ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u t\u01b0\u0300 6-12 ky\u0301 t\u01b0\u0323.",
                                2000);
						return;
					}
					
					// The third argument is the text of confirmPasswordField, and the fourth is
					// the constant 0; on return, the break leads to resetForm.
					accountManager.register(account, oldPassword, confirmPassword,
						(byte) 0, certificate);
					break;
				
				default:
					return;
			}
		} else {
	        // Back command
			if (cmd != backCommand) {
				return;
			}
			// Routing reads navigator.formMode, set by the constructor, instead of this.mode.
			// Register returns to state 0 with 8 as the second argument.
			if(navigator.formMode == -1) {
				navigator.setState((byte) 0, (byte) 8);
			} else if(navigator.formMode == -13){
				// Change-password goes to state 0 when returnToTitle is set, else back to
				// navigator.subState. The flag is then cleared, so it affects only this one
				// return.
				if (navigator.returnToTitle){
					navigator.setState((byte) 0, (byte) 8);

				} else{
					navigator.setState(navigator.subState, (byte) 8);
				}
				navigator.returnToTitle = false;
				
			} else if(navigator.formMode == -12){
				// Backing out of login still calls login, passing the current field text and
				// false.
				accountManager.login(accountField
					.getString(), passwordField.getString(),
					false);
			} else{
				// Every other mode returns to navigator.subState with 8 as the second argument.
				navigator.setState(
					navigator.subState,
					(byte) 8);
			}
		}
		// Reached by both a submitted confirm and any back action; after it, every field that
		// commandAction reads is null.
		resetForm();
	}
    /**
     * Calls closeForm before nulling accountManager, because the call needs that reference. Once
     * done, commandAction and isAllowedText would both hit null fields if run again on this
     * instance, so it should run once per form.
     */
    private void resetForm() {
        accountManager.closeForm();
		navigator = null;
		accountManager = null;
		confirmCommand = null;
		backCommand = null;
		accountField = null;
		passwordField = null;
		newPasswordField = null;
		confirmPasswordField = null;
		certificateField = null;
		noticeItem = null;
		typeChoice = null;
		// isAllowedText reads allowedChars, so no validation may run after this point on the same
		// instance.
		allowedChars = null;
	}
    
    /**
     * Empty body; the constructor never calls setItemStateListener, so nothing in this class sends
     * item changes here.
     */
    public final void itemStateChanged(Item item) {
    }
	
	/*
	 * Check whether every character of the string is a lowercase Latin letter or a digit
	*/
    private boolean isAllowedText(String s)
	{
		// Returns true for an empty string, since the loop never runs; callers test blank fields
		// before calling it.
		boolean allAllowed = true;
		String ch = "";
		for(int i =0; i< s.length(); i++)
		{
			// Takes one UTF-16 char as a one-character String so it can be matched against the
			// String entries of allowedChars.
			ch = s.substring(i, i+1);
			boolean found = false;
			// Linear search through 36 entries per character; a 16-character field costs at most
			// 576 comparisons.
			for(int j =0; j< allowedChars.length; j++)
			{
				if(ch.equals(allowedChars[j]))
				{
					found = true;
					break;
				}
			}	
			// A miss sets the result to false but the outer loop still runs to the end of the
			// string; the return value is the same either way.
			if(!found)
				allAllowed = false;
		}
		// True only when every character was found. For example, "user01" gives true, while
		// "dũng12" gives false because "ũ" is not in the list.
		return allAllowed;
	}
}
