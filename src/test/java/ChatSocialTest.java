/*
 * Plays the chat, friend, blacklist, guild-notice, mail and picker flows of the phone client in
 * the game against StandInServer, with a second player driven over a raw socket. Setup logs
 * nguoichoi in with Hiep1 and adds it to guild Rong. It also signs Ban2 in through otherSends and
 * otherReceives, which frame each packet as an int length, a short command and a payload. The
 * tests run in name order and share the session, the socket and the server's StandInSocial store,
 * so chat-line counts and mail rows build on earlier tests. The ActionForm helpers wait for each
 * newly shown form, fill its fields and fire its commands directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Chat, social, guild and mail (ActionForm modes 1, 2, 5, 6, 10, 8; the mail list) in the game,
 * against the stand-in game server: a second account's character "Ban2" is the other player, in
 * the game through a plain socket client of the stand-in (sign-in 11, role info 12, chat 200).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatSocialTest {
    /**
     * Shared across the ordered tests; other is the second player's socket and stays open for the
     * whole class.
     */
    static StandInServer server;
    static GameSession session;
    static int account;
    static Socket other;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandInServer(0, 0);
        server.addAccount("khac123", "matkhau2");
        // addRole returns the new role's id, which the other player's role-info packet below
        // sends.
        int ban2 = server.game.addRole(accountId("khac123"), "Ban2", 1, 0, 0);
        session = enterGame(server, "Hiep1");
        account = accountId("nguoichoi");
        // as the start's command line gives it
        server.add(new String[] {"guild", "nguoichoi", "Rong"}, 0);
        other = new Socket("127.0.0.1", server.game.port());
        // With a 20000 ms read timeout, otherReceives throws instead of blocking forever when an
        // expected packet never comes.
        other.setSoTimeout(20000);
        // Sends sign-in (11) with the account id, then role info (12) with the id, the password
        // and the role id. Waiting for the 12 reply means Ban2 is in the game before any test
        // runs.
        otherSends(11, accountId("khac123"));
        otherSends(12, accountId("khac123"), "matkhau2", ban2);
        otherReceives(12);
    }

    /** The other player sends a packet of command with values (Integer, Byte or String). */
    static void otherSends(int command, Object... values) throws Exception {
        // The payload is built first so that its size is known for the length prefix.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(payload);
        for (Object value : values) {
            if (value instanceof String) {
                out.writeUTF((String) value);
            } else if (value instanceof Byte) {
                out.writeByte((Byte) value);
            } else {
                // Any value that is neither a String nor a Byte is cast to Integer, so passing
                // another type throws ClassCastException.
                out.writeInt((Integer) value);
            }
        }
        DataOutputStream socket = new DataOutputStream(other.getOutputStream());
        // The length covers the 2-byte command plus the payload. A sign-in with one int sends
        // length 6, then command 11, then 4 bytes.
        socket.writeInt(payload.size() + 2);
        socket.writeShort(command);
        socket.write(payload.toByteArray());
    }

    /** The payload of the next packet of command that the other player receives. */
    static DataInputStream otherReceives(int command) throws Exception {
        DataInputStream in = new DataInputStream(other.getInputStream());
        // Packets with other commands are read in full and dropped, which keeps the stream in
        // step. The loop ends only on a match or on a read failure such as the socket timeout.
        while (true) {
            int length = in.readInt();
            short received = in.readShort();
            // The length read includes the command short already consumed, hence length - 2.
            byte[] payload = new byte[length - 2];
            in.readFully(payload);
            if (received == command) {
                return new DataInputStream(new ByteArrayInputStream(payload));
            }
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    static int accountId(String name) throws Exception {
        return ((Integer) ((Hashtable) Phone.field(server, "accountIds")).get(name)).intValue();
    }

    /** Logs "nguoichoi" in with one character named role and enters the game with it. */
    static GameSession enterGame(StandInServer server, String role) throws Exception {
        server.addAccount("nguoichoi", "matkhau1");
        server.game.addRole(((Integer) ((Hashtable) Phone.field(server, "accountIds")).get("nguoichoi")).intValue(), role, 0, 0, 0);
        CharacterCreateTest.logInAndChooseServer(server, "nguoichoi", "matkhau1");
        final GameSession session = CharacterCreateTest.session;
        // Fire and key 49 on the first slot enter the game, the same menu path as
        // CharacterManageTest's test d.
        CharacterCreateTest.waitMode(0);
        Phone.press(-5);
        Phone.press(49);
        CharacterCreateTest.waitFor("playing", new Phone.Check() {
            public boolean ok() {
                // Both a cleared character screen and a world on the client must hold before the
                // tests drive the game.
                return session.characterScreen == null && session.client.world != null;
            }
        });
        // the frame that entered the game has finished with its screens
        Thread.sleep(300);
        return session;
    }

    /** The form returned last, which the display may still show for a moment after it is left. */
    static ActionForm last;

    /** The new form of mode that the display shows. */
    static ActionForm form(final int mode) throws Exception {
        CharacterCreateTest.waitFor("form " + mode, new Phone.Check() {
            public boolean ok() throws Exception {
                // Comparing with last skips the previous form of the same mode that the display
                // may still be showing; the mode is read from the form's mode field by name.
                return Phone.current() instanceof ActionForm && Phone.current() != last && ((Integer) Phone.field(Phone.current(), "mode")).intValue() == mode;
            }
        });
        // Remembering this form makes the next call wait for a different one.
        last = (ActionForm) Phone.current();
        return last;
    }

    static void set(ActionForm form, String field, String text) throws Exception {
        ((TextField) Phone.field(form, field)).setString(text);
    }

    static String text(ActionForm form, String field) throws Exception {
        return ((TextField) Phone.field(form, field)).getString();
    }

    static void fire(ActionForm form, String command) throws Exception {
        // Fires the command held in the named field directly on the form, as if it were chosen
        // from the form's menu.
        form.commandAction((Command) Phone.field(form, command), form);
    }

    static void waitAlert(final String text) throws Exception {
        CharacterCreateTest.waitFor("alert " + text, new Phone.Check() {
            public boolean ok() {
                // Matches the alert by its exact text, so a different alert keeps the wait going
                // until it times out.
                return Phone.current() instanceof Alert && text.equals(((Alert) Phone.current()).getString());
            }
        });
    }

    static void waitMessage(final String text) throws Exception {
        CharacterCreateTest.waitFor("message " + text, new Phone.Check() {
            public boolean ok() {
                return session.hasMessage && text.equals(session.messageText);
            }
        });
        // Clearing the flag makes the next waitMessage wait for a new message instead of matching
        // this one again.
        session.hasMessage = false;
    }

    @Test
    public void a_worldLineShowsWithItsEmoticonAndPrivateToAnUnknownNameIsRefused() throws Exception {
        final GameScreen game = session.client;
        game.openChat();
        assertTrue(ScreenManager.current == game.chatScreen);
        // the popup starts on the world channel (3)
        Phone.press(-5);
        ActionForm form = form(1);
        // Sending an empty text is refused with an alert, and the same form object is then filled
        // and sent again.
        fire(form, "sendCommand");
        waitAlert("M\u01a1\u0300i nh\u00e2\u0323p n\u00f4\u0323i dung g\u01b0\u0309i \u0111i!");
        set(form, "secondField", "chao /em02");
        fire(form, "sendCommand");
        CharacterCreateTest.waitFor("the line", new Phone.Check() {
            public boolean ok() {
                return session.chatLines.size() == 1;
            }
        });
        RichText line = (RichText) session.chatLines.elementAt(0);
        assertEquals("[Th\u00ea\u0301 gi\u01a1\u0301i]Hiep1: chao =01", line.lines[0]);
        // the popup is back over the game, drawing the line (ScreenUtils.drawColoredText draws =01 as a face)
        assertTrue(Phone.current() == game && ScreenManager.current == game.chatScreen);
        // Three left presses move the popup off the world channel. Fire then opens a fresh mode-1
        // form, whose firstField takes a player name.
        Phone.press(-3);
        Phone.press(-3);
        Phone.press(-3);
        Phone.press(-5);
        form = form(1);
        set(form, "firstField", "Nobody");
        set(form, "secondField", "hi");
        fire(form, "sendCommand");
        waitMessage("Kh\u00f4ng t\u00ecm th\u1ea5y ng\u01b0\u1eddi ch\u01a1i Nobody");
        // The refused line to an unknown player adds nothing, so the world line is still the only
        // one.
        assertEquals(1, session.chatLines.size());
        Phone.press(-7);
    }

    @Test
    public void b_friendAndBlacklistChangeTheServersListsButNotForOneself() throws Exception {
        // openForm with 5 opens the friend form and with 6 the blacklist form. Adding oneself is
        // stopped by an alert on the phone, while Ban2 is confirmed through the session's message.
        session.client.openForm(5, null, 0);
        ActionForm form = form(5);
        set(form, "firstField", "Hiep1");
        fire(form, "confirmCommand");
        waitAlert("Kh\u00f4ng th\u00ea\u0309 th\u00eam ba\u0309n th\u00e2n la\u0300m ba\u0323n");
        set(form, "firstField", "Ban2");
        fire(form, "confirmCommand");
        waitMessage("\u0110\u00e3 th\u00eam Ban2 v\u00e0o b\u1ea1n b\u00e8");
        session.client.openForm(6, null, 0);
        form = form(6);
        set(form, "firstField", "Ban2");
        fire(form, "confirmCommand");
        waitMessage("\u0110\u00e3 th\u00eam Ban2 v\u00e0o danh s\u00e1ch \u0111en");
        // Each of the server's two lists for this account holds Ban2 exactly once.
        assertEquals("[Ban2] [Ban2]", StandInSocial.list("friend", account) + " " + StandInSocial.list("black", account));
    }

    @Test
    public void c_guildAnnouncementIsSentWith254AndShown() throws Exception {
        session.client.openForm(10, null, 0);
        ActionForm form = form(10);
        // The player's guildId is Rong only once the guild given in start has reached the client,
        // so the notice is sent from a guild member.
        CharacterCreateTest.waitFor("the guild", new Phone.Check() {
            public boolean ok() {
                return "Rong".equals(session.player.guildId);
            }
        });
        set(form, "firstField", "Hop bang toi nay");
        fire(form, "confirmCommand");
        CharacterCreateTest.waitFor("the notice", new Phone.Check() {
            public boolean ok() {
                // The notice is the second chat line, after test a's world line. It is also kept
                // on the server under notice:Rong and on the session's guild.
                return session.chatLines.size() == 2;
            }
        });
        assertEquals("[Bang]Hop bang toi nay", ((RichText) session.chatLines.elementAt(1)).lines[0]);
        assertEquals("Hop bang toi nay", StandInSocial.value("notice:Rong"));
        assertEquals("Hop bang toi nay", session.guild.announcement);
    }

    @Test
    public void d_mailToAFriendPickedFromTheRelationListIsSentAndListed() throws Exception {
        final GameScreen game = session.client;
        game.openForm(8, null, 0);
        ActionForm form = form(8);
        set(form, "firstField", "Chao");
        set(form, "thirdField", "Gap nhau nhe");
        // relationListCommand opens a MailList of relations. Fire picks its first row, Ban2, and
        // brings back a new mode-8 form that keeps the subject and the body.
        fire(form, "relationListCommand");
        CharacterCreateTest.waitFor("the relation list", new Phone.Check() {
            public boolean ok() {
                return ScreenManager.current instanceof MailList;
            }
        });
        Phone.press(-5);
        form = form(8);
        assertEquals("Chao Ban2 Gap nhau nhe", ((TextField) Phone.field(form, "firstField")).getString() + " "
                + ((TextField) Phone.field(form, "secondField")).getString() + " " + ((TextField) Phone.field(form, "thirdField")).getString());
        set(form, "secondField", "Hiep1");
        fire(form, "confirmCommand");
        CharacterCreateTest.waitFor("the mail list", new Phone.Check() {
            public boolean ok() throws Exception {
                return ScreenManager.current instanceof MailList && ((ListItemView[]) Phone.field(ScreenManager.current, "rows")).length == 1;
            }
        });
        ListItemView row = ((ListItemView[]) Phone.field(ScreenManager.current, "rows"))[0];
        assertEquals("[Hiep1] Chao", row.holderName);
        assertTrue(Phone.current() == game);
        // The server keeps each mail as a string array whose element 3 is the body, as the array
        // that test k adds also shows.
        assertEquals("Gap nhau nhe", StandInSocial.mails.elementAt(0)[3]);
    }

    @Test
    public void e_theItemPickedGoesIntoTheDraftAndShowsAsItsLinkInTheLine() throws Exception {
        final GameScreen game = session.client;
        // the mail's message is dismissed
        session.hasMessage = false;
        // The third argument becomes the form's sendTarget, 3 here, which is checked below.
        game.openForm(1, null, 3);
        ActionForm form = form(1);
        set(form, "secondField", "xem ");
        // equipItemCommand opens the item panel on picker tab 1, which lists the bag items; one
        // down press and fire then pick items[1].
        fire(form, "equipItemCommand");
        CharacterCreateTest.waitFor("the picker", new Phone.Check() {
            public boolean ok() {
                return ScreenManager.current == game.itemPanel && game.itemPanel.pickerTab == 1;
            }
        });
        ItemList list = (ItemList) game.getPanelAt(1).content.getElement((byte) 0);
        assertEquals("Ki\u1ebfm g\u1ed7 M\u0169 v\u1ea3i", list.items[0] + " " + list.items[1]);
        Phone.press(-2);
        Phone.press(-5);
        form = form(1);
        // The pick is appended to the draft as /bag102, and the sent line shows it as items[1]'s
        // name in brackets.
        assertEquals("xem /bag102", text(form, "secondField"));
        assertEquals(3, ((Byte) Phone.field(form, "sendTarget")).byteValue());
        fire(form, "sendCommand");
        CharacterCreateTest.waitFor("the line", new Phone.Check() {
            public boolean ok() {
                return session.chatLines.size() == 3;
            }
        });
        RichText line = (RichText) session.chatLines.lastElement();
        assertEquals("[Th\u00ea\u0301 gi\u01a1\u0301i]Hiep1: xem [M\u0169 v\u1ea3i]", line.lines[0]);
        // RichText lays the link out as a segment of its own, drawn in the item link's colour
        assertEquals("[M\u0169 v\u1ea3i]", ((Vector) Phone.field(line, "segments")).elementAt(0));
        assertEquals(0, line.linkTypes[0]);
    }

    @Test
    public void f_theEmoticonPickedGoesIntoTheDraft() throws Exception {
        final GameScreen game = session.client;
        game.openForm(1, null, 3);
        ActionForm form = form(1);
        set(form, "secondField", "vui ");
        // equipCommand opens the emoticon grid over the game; two right presses and fire add /em03
        // after the typed text.
        fire(form, "equipCommand");
        CharacterCreateTest.waitFor("the emoticons", new Phone.Check() {
            public boolean ok() throws Exception {
                return ScreenManager.current == Phone.field(game, "emoticons") && Phone.current() == game;
            }
        });
        Phone.press(-4);
        Phone.press(-4);
        Phone.press(-5);
        form = form(1);
        assertEquals("vui /em03", text(form, "secondField"));
        // the faces are drawn in cells cut from the 192 x 72 sheet, 16 by 6
        assertEquals(12, GameData.cellWidth);
        fire(form, "backCommand");
    }

    @Test
    public void g_theMagicItemPickerListsTheMagicItemsAndPutsThePickedOneInTheDraft() throws Exception {
        final GameScreen game = session.client;
        // With send target 2, skillCommand lists the magic items instead; fire on the first one
        // puts /bag601 into the empty draft.
        game.openForm(1, null, 2);
        ActionForm form = form(1);
        fire(form, "skillCommand");
        CharacterCreateTest.waitFor("the picker", new Phone.Check() {
            public boolean ok() {
                return ScreenManager.current == game.itemPanel && game.itemPanel.pickerTab == 1;
            }
        });
        ItemList list = (ItemList) game.getPanelAt(1).content.getElement((byte) 0);
        assertEquals("Phi\u00ean Thi\u00ean \u1ea4n T\u1eed Kim H\u1ed3 L\u00f4", list.items[0] + " " + list.items[1]);
        Phone.press(-5);
        form = form(1);
        assertEquals("/bag601", text(form, "secondField"));
        fire(form, "backCommand");
    }

    @Test
    public void h_aPrivateLineReachesTheOtherPlayer() throws Exception {
        // Opening the form with the name Ban2 sends the line to Ban2 alone, and the other socket
        // receives it.
        session.client.openForm(1, "Ban2", 0);
        ActionForm form = form(1);
        set(form, "secondField", "chao Ban2");
        fire(form, "sendCommand");
        DataInputStream line = otherReceives(200);
        // The other player reads the packet-200 payload as two bytes, then the sender, the
        // recipient and the text.
        assertEquals("1 1 Hiep1 Ban2 chao Ban2", line.readByte() + " " + line.readByte() + " " + line.readUTF() + " " + line.readUTF() + " " + line.readUTF());
    }

    @Test
    public void i_aPrivateLineReceivedIsShownAndAnsweredThroughTheReplyForm() throws Exception {
        final GameScreen game = session.client;
        // The packet's fields are a byte, the recipient Hiep1, the text and an int.
        otherSends(200, (byte) 1, "Hiep1", "ban o dau?", 0);
        // its own line comes back to it
        otherReceives(200);
        CharacterCreateTest.waitFor("the line", new Phone.Check() {
            public boolean ok() {
                // session.replyTo becoming Ban2 shows that the line arrived; the chat line carries
                // the private prefix with Ban2 > Hiep1.
                return "Ban2".equals(session.replyTo);
            }
        });
        assertEquals("[Ri\u00eang]Ban2 > Hiep1: ban o dau?", ((RichText) session.chatLines.lastElement()).lines[0]);
        game.openChat();
        // In the chat, -6 opens the reply form (mode 2), already addressed to Ban2 and carrying
        // the session's reply id.
        Phone.press(-6);
        ActionForm form = form(2);
        assertEquals("Ban2", text(form, "firstField"));
        assertEquals(session.replyId, game.replyId);
        set(form, "secondField", "o thanh");
        fire(form, "sendCommand");
        DataInputStream line = otherReceives(200);
        assertEquals("1 1 Hiep1 Ban2 o thanh", line.readByte() + " " + line.readByte() + " " + line.readUTF() + " " + line.readUTF() + " " + line.readUTF());
        Phone.press(-7);
    }

    @Test
    public void j_theChatOfTheServersMenuTakesThePlaceOfTheMenu() throws Exception {
        final GameScreen game = session.client;
        // "Hoạt động", then its "Trò chuyện"
        Phone.press(-6);
        Phone.press(53);
        CharacterCreateTest.waitFor("the mode-2 menu", new Phone.Check() {
            public boolean ok() {
                // Key 53 opens the menu controller's mode-2 menu. Key 50 then picks its chat
                // entry, which drops the menu and shows the chat popup.
                return game.menuController != null && game.menuController.mode == 2 && game.menu != null;
            }
        });
        Phone.press(50);
        CharacterCreateTest.waitFor("the chat", new Phone.Check() {
            public boolean ok() {
                return ScreenManager.current == game.chatScreen;
            }
        });
        assertNull(game.menu);
        Phone.press(-7);
        // Leaving that chat with -7 leaves no screen and no menu, rather than going back to the
        // menu.
        assertTrue(ScreenManager.current == null && game.menu == null);
    }

    /**
     * Waits for a MailList other than old, so a list shown earlier is not taken for the new one,
     * and then returns its rows.
     */
    static ListItemView[] mailRows(final Screen old) throws Exception {
        CharacterCreateTest.waitFor("the mail list", new Phone.Check() {
            public boolean ok() {
                return ScreenManager.current instanceof MailList && ScreenManager.current != old;
            }
        });
        return (ListItemView[]) Phone.field(ScreenManager.current, "rows");
    }

    @Test
    public void k_theOtherPlayersMailIsReadAndItsRowStaysRead() throws Exception {
        // Ban2's mail to Hiep1, kept by the server
        StandInSocial.mails.addElement(new String[] {"Ban2", "Hen gap", "Hiep1", "Toi nay 8h", "01/01", "0"});
        // Row 1 is Ban2's unread mail, and row 0 is the mail sent to Hiep1 in test d.
        session.client.openMailList();
        ListItemView[] rows = mailRows(ScreenManager.current);
        assertEquals("[Ban2] Hen gap false", rows[1].holderName + " " + rows[1].read);
        // Down and fire read row 1; the message shows the sender and subject, then the body.
        Phone.press(-2);
        Phone.press(-5);
        waitMessage("[Ban2] Hen gap: Toi nay 8h");
        assertTrue(rows[1].read);
        // Reopening fetches fresh rows. Row 1 stays read, while row 0, never opened, stays unread.
        session.client.openMailList();
        rows = mailRows(ScreenManager.current);
        assertEquals("false true", rows[0].read + " " + rows[1].read);
        Phone.press(-7);
    }
}
