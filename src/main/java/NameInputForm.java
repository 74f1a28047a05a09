/*
 * Shows a one-field text form for a CharacterSelectScreen and sends the entered text back to that
 * screen. The four-argument-plus-length constructor lets the caller choose the label and length,
 * and a non-null title sends the trimmed text to owner.onText. The boolean constructor caps the
 * field at 6 characters and adds an info item to the form. With a null notifyText it is a
 * name-entry form, which either creates a character or stores the name and asks the owner to
 * create it. Both commands end by calling owner.returnToGame, except when the name is blank.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

final class NameInputForm extends Form

    implements CommandListener {

    /**
     * maxLength is the maximum length of the field.
     */
    public NameInputForm(CharacterSelectScreen characterSelectScreen, String title, String name, int maxLength, int k)   
    {
        super(title);
      	owner = characterSelectScreen;
      	okCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
      	backCommand = new Command("quay l\u1ea1i", Command.CANCEL, 1);
        this.title = null;
        this.title = title;
        // A non-null title here makes commandAction take the onText branch, because title is only
        // null when the caller passed null.
        nameField = new TextField(title, name, maxLength, TextField.ANY);
        
        append(nameField);
        addCommand(okCommand);
		addCommand(backCommand);
        setCommandListener(this);
    }


    public NameInputForm(CharacterSelectScreen charSel, String notifyText, String name, boolean create) 
    {
        super("M\u01a1\u0300i nh\u00e2\u0323p:");

        
        owner = charSel;
        okCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
        backCommand = new Command("quay l\u1ea1i", Command.CANCEL, 1);
        this.title = null;
        
        this.title = notifyText;
        
        // A null notifyText selects name entry and is the only case where the create flag is kept.
        // Otherwise notifyText becomes the field label and isNewCharacter stays false.
        if (this.title == null) 
        {
            isNewCharacter = create;
            nameField = new TextField("Nh\u00e2\u0323p t\u00ean nh\u00e2n v\u00e2\u0323t:", name, 6, TextField.ANY);
        } 
        else 
        {
            nameField = new TextField(this.title, name, 6, TextField.ANY);
        }
        
        // The info item is stored on the owner before the getInfoItem call below reads it back, so
        // this order must hold.
        CharacterSelectScreen.setInfoItem(charSel, new StringItem("Thuy\u00ea\u0301t minh:", "T\u00ean nh\u00e2n v\u00e2\u0323t kh\u00f4ng th\u00ea\u0309 v\u01b0\u01a1\u0323t qua\u0301 6 ky\u0301 t\u01b0\u0323 (bao g\u00f4\u0300m s\u00f4\u0301, ch\u01b0\u0303, ga\u0323ch ch\u00e2n..)"));
        append(nameField);
        append(CharacterSelectScreen.getInfoItem(owner));
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) 
    {
        if (command == okCommand) 
        {
        
        
            if (title == null) 
            {           
                // A name of only spaces counts as empty. The method returns without returnToGame,
                // so the form stays open.
                if (nameField.getString().trim().equals("")) 
                {
                    owner.showAlert("M\u01a1\u0300i nh\u00e2\u0323p t\u00ean nh\u00e2n v\u00e2\u0323t!", 2000);                
                    return;
                }
                // The untrimmed field text is passed on, unlike the onText branch, which trims.
                if (isNewCharacter) 
                {
                	// Tao ten nhan vat
                    owner.gameContext.createCharacter(nameField.getString(), owner.selectedRole().classId);
                    owner.enterMode((byte) -3, (byte) 0);
                } 
                else 
                {
                    // The name goes into formValues[0] before requestCreate is called.
                    owner.formValues[0] = nameField.getString();
                    CharacterSelectScreen.requestCreate(owner);
                    owner.enterMode((byte) -3, (byte) 1);
                }
            } 
            else 
            {
                owner.onText(nameField.getString().trim());
            }
            // Reached after both branches of the OK command.
            owner.returnToGame();

        } 
        else if (command == backCommand) 
        {
        
            owner.returnToGame();
        }
    }

    private TextField nameField;
    private Command okCommand;
    private Command backCommand;
    /**
     * Only set by the boolean constructor, and only when notifyText is null.
     */
    private boolean isNewCharacter;
    private String title;
    private CharacterSelectScreen owner;
}
