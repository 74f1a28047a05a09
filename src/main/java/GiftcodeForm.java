/*
 * Collects a gift code through a form that may begin with the description of the function chosen
 * in the owner's game state, followed by the code field and a help note. On confirm, an entry that
 * is blank after trimming raises a 2000 ms alert through the owner and leaves the form open. Any
 * other entry is handed to the game state's submitCode and the owner resumes. Back resumes the
 * owner without submitting anything.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

final class GiftcodeForm extends Form implements CommandListener {
    private Command okCommand;
    private Command backCommand;
    private TextField codeField;
    private StringItem descriptionItem;
    private StringItem infoItem;
    private String helpText;
    private GameScreen owner;
    
    public GiftcodeForm(final GameScreen owner, final String code) {
        super("Giftcode");
        this.owner = owner;
        this.okCommand = new Command("X\u00e1c nh\u1eadn", Command.OK, 1);
        this.backCommand = new Command("quay l\u1ea1i", Command.CANCEL, 1);
        this.helpText = "Ha\u0303y nh\u00e2\u0323p th\u00f4ng tin giftcode chi\u0301nh xa\u0301c, m\u00f4\u0303i giftcode chi\u0309 co\u0301 th\u00ea\u0309 s\u01b0\u0309 du\u0323ng m\u00f4\u0323t l\u00e2\u0300n!";
        if (owner.gameState.chosenFunction != null) {
            // The description is element 3 of the function-field entry at the chosen function's
            // row and column. It is added only when a function is chosen, so it then sits above
            // the code field.
            this.descriptionItem = new StringItem("Thuy\u00ea\u0301t minh", owner.gameState.functionFields[owner.gameState.chosenFunction.row][owner.gameState.chosenFunction.column][3]);
            this.append(this.descriptionItem);
        }
        // The field holds at most 50 characters, is prefilled with code, and constraint 0 allows any
        // input.
        this.codeField = new TextField("Ha\u0303y nh\u00e2\u0323p giftcode:", code, 50, TextField.ANY);
        // The help note is appended last, after the commands are set, so it always sits below the
        // code field.
        this.infoItem = new StringItem("", this.helpText);
        this.append(this.codeField);
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        this.append(this.infoItem);
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.okCommand) {
            // Trimming makes input made only of whitespace count as empty, so spaces alone never
            // reach submitCode.
            if (this.codeField.getString().trim().equals("")) {
                this.owner.showAlert("T\u01b0\u01a1ng \u0111\u00f4\u0301i \u0111\u0103\u0323c bi\u00ea\u0323t? Kh\u00e2\u0309u l\u00ea\u0323nh la\u0300 gi\u0300?", 2000);
            }
            else {
                // The untrimmed text is submitted, so surrounding spaces pass through unchanged.
                this.owner.gameState.submitCode(this.codeField.getString());
                this.owner.resume();
            }
        }
        else if (command == this.backCommand) {
            this.owner.resume();
        }
    }
}
