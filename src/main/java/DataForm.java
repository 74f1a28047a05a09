/*
 * Builds an LCDUI form from a server message read through a ByteReader and, when OK or Cancel is
 * chosen, encodes the entered values into a reply sent through GameSession. The constructor calls
 * buildForm, which reads a header, then a counted list of typed items, then a counted list of
 * reply codes. Choice groups and text fields are stored in three hashtables keyed by the decimal
 * string of their server id. commandAction refills one reused buffer in the order multi-choice,
 * single-choice, text, then reply codes; it sends only when that command's flag bit is set, then
 * resumes the game screen.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/// Generic data entry form — displays server-defined forms with text/choices input.
public final class DataForm extends Form implements CommandListener
{
    int formId;
    int formType;
    /**
     * Read from the form header and passed as the first argument of every sendFormReply call.
     */
    private short npcId = 0;
    /**
     * The keys of these three tables are String.valueOf of the server id; commandAction turns them
     * back into ints with Integer.parseInt.
     */
    private Hashtable textFields;
    private Hashtable multiChoices;
    private Hashtable singleChoices;
    /**
     * Copied unchanged to the end of every reply, after the item entries.
     */
    private byte[] replyCodes;
    /**
     * Bit 2 and bit 3 decide whether OK and Cancel send anything. Bits 0 and 1 are the last
     * argument of those sends. Example: 0x05 makes OK send with argument 1 and Cancel send
     * nothing.
     */
    private byte formFlags;
    private Command okCommand;
    private Command cancelCommand;
    private String okLabel;
    private String cancelLabel;
    private StringItem infoItem;
    /**
     * One buffer shared by every command press; commandAction clears it first.
     */
    private ByteReader output = new ByteReader();
    private GameSession gameContext;

    public DataForm(String title, ByteReader reader, GameSession session)
    {
        super(title);
        textFields = new Hashtable();
        multiChoices = new Hashtable();
        singleChoices = new Hashtable();
        gameContext = session;

        // buildForm must run before the label checks, because it assigns okLabel, cancelLabel and
        // both Command objects.
        buildForm(reader);

        // An empty label leaves its command off the form, so that branch of commandAction can
        // never fire.
        if (!okLabel.equals(""))
            addCommand(okCommand);

        if (!cancelLabel.equals(""))
            addCommand(cancelCommand);

        setCommandListener(this);
    }

    private void buildForm(ByteReader reader)
    {
        // Parse form header: npcId + flags + ok/cancel labels
        npcId = reader.readShort();
        formFlags = reader.readByte();
        okLabel = reader.readString();
        okCommand = new Command(okLabel, Command.OK, 0);
        cancelLabel = reader.readString();
        cancelCommand = new Command(cancelLabel, Command.CANCEL, 1);

        // Parse form items: 0=StringItem, 1=MultiChoice, 2=SingleChoice, 3=TextField
        byte itemCount = reader.readByte();
        // Any type value other than 0 to 3 reads nothing beyond its type byte.
        for (byte i = 0; i < itemCount; i++)
        {
            byte itemType;
            if ((itemType = reader.readByte()) == 0)
            {
                // Every string item is appended, but infoItem keeps only the last one.
                infoItem = new StringItem(" ", reader.readString());
                append(infoItem);
            }
            else if (itemType == 1)
            {
                int id = reader.readInt();
                String label = reader.readString();
                byte optionCount;
                String[] options = new String[optionCount = reader.readByte()];
                for (byte j = 0; j < optionCount; j++)
                    options[j] = reader.readString();
                ChoiceGroup group = new ChoiceGroup(label, Choice.MULTIPLE, options, null);
                // A repeated id replaces the earlier hashtable entry, although both groups stay on
                // the form; only the later one is reported.
                multiChoices.put(String.valueOf(id), group);
                append(group);
            }
            else if (itemType == 2)
            {
                int id = reader.readInt();
                String label = reader.readString();
                byte optionCount;
                String[] options = new String[optionCount = reader.readByte()];
                for (byte j = 0; j < optionCount; j++)
                    options[j] = reader.readString();
                ChoiceGroup group = new ChoiceGroup(label, Choice.EXCLUSIVE, options, null);
                singleChoices.put(String.valueOf(id), group);
                append(group);
            }
            else if (itemType == 3)
            {
                int id = reader.readInt();
                String label = reader.readString();
                int constraints = reader.readInt();
                String initialText = reader.readString();
                byte maxSize = reader.readByte();
                // The byte maxSize becomes the field's maximum length, and constraints is the
                // LCDUI constraint mask as sent.
                TextField field = new TextField(label, initialText, maxSize, constraints);
                textFields.put(String.valueOf(id), field);
                append(field);
            }
        }

        // Parse reply codes
        byte replyCount = reader.readByte();
        replyCodes = new byte[replyCount];
        for (byte k = 0; k < replyCount; k++)
            replyCodes[k] = reader.readByte();
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // Commands other than the two built here produce no reply.
        if (command != okCommand && command != cancelCommand)
            return;

        output.clear();
        if (command == okCommand)
            output.writeByte((byte)1);
        else if (command == cancelCommand)
            output.writeByte((byte)0);

        // On cancel, the empty text fields that are left out below are not counted either.
        int skipped = 0;
        // The loop condition includes command == cancelCommand, so on OK skipped stays 0. On OK an
        // empty field aborts the reply anyway. Example: on Cancel with 2 choice groups and 3 text
        // fields, one of them empty, the count byte is 2 + 3 - 1 = 4.
        for (Enumeration fields = textFields.elements(); command == cancelCommand && fields.hasMoreElements();)
            if (((TextField)fields.nextElement()).getString().equals(""))
                skipped++;
        output.writeByte((byte)(multiChoices.size() + singleChoices.size() + textFields.size() - skipped));

        // Collect multi-choice values
        if (multiChoices.size() > 0)
        {
            // Hashtable enumeration order is not defined, so each entry carries its type byte and
            // id rather than relying on position.
            Enumeration keys = multiChoices.keys();
            while (keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                ChoiceGroup group = (ChoiceGroup)multiChoices.get(key);
                // Entry layout: type 1, id, selected count, then each selected index. Example:
                // flags {true, false, true} write 1, id, 2, 0, 2.
                output.writeByte((byte)1);
                output.writeInt(Integer.parseInt(key));
                boolean[] flags = new boolean[group.size()];
                group.getSelectedFlags(flags);
                int selected = 0;
                for (int i = 0; i < flags.length; i++)
                    if (flags[i]) selected++;
                output.writeInt(selected);
                for (int i = 0; i < flags.length; i++)
                    if (flags[i]) output.writeInt(i);
            }
        }

        // Collect single-choice values
        if (singleChoices.size() > 0)
        {
            Enumeration keys = singleChoices.keys();
            while (keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                ChoiceGroup group = (ChoiceGroup)singleChoices.get(key);
                output.writeByte((byte)2);
                output.writeInt(Integer.parseInt(key));
                // Entry layout: type 2, id, then the single selected index from getSelectedIndex.
                output.writeInt(group.getSelectedIndex());
            }
        }

        // Collect text field values
        if (textFields.size() > 0)
        {
            Enumeration keys = textFields.keys();
            while (keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                TextField field = (TextField)textFields.get(key);
                if (field.getString().equals(""))
                {
                    // On OK an empty field shows an alert for 2500 ms and returns before sending
                    // or resuming, so the form stays open. The partial buffer is cleared on the
                    // next press.
                    if (command == okCommand)
                    {
                        gameContext.client.showAlert("B\u0103\u0301t bu\u00f4\u0323c pha\u0309i \u0111i\u00ea\u0300n!", 2500);
                        return;
                    }
                }
                else
                {
                    // Entry layout: type 3, id, then the text. Empty fields on Cancel are simply
                    // left out.
                    output.writeByte((byte)3);
                    output.writeInt(Integer.parseInt(key));
                    output.writeString(field.getString());
                }
            }
        }

        // Write reply codes
        output.writeByte((byte)replyCodes.length);
        for (byte i = 0; i < replyCodes.length; i++)
            output.writeByte(replyCodes[i]);

        if (command == okCommand)
        {
            // Sends only when bit 2 is set, passing bit 0. resume is called whether or not
            // anything was sent.
            if ((formFlags >> 2 & 1) == 1)
                gameContext.sendFormReply(npcId, output.toBytes(), formFlags & 1);
            gameContext.client.resume();
        }
        else if (command == cancelCommand)
        {
            // Cancel uses bit 3 as its gate and passes bit 1.
            if ((formFlags >> 3 & 1) == 1)
                gameContext.sendFormReply(npcId, output.toBytes(), formFlags >> 1 & 1);
            gameContext.client.resume();
        }
    }
}
