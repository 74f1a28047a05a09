/*
 * Drives the in-game market search, auction, money trade, stack split, menu purchase and password
 * forms of one GameSession, with tests run in name order because each leaves state the next relies
 * on. The bag loses the ring in b_, freeing the cell that f_ expects, and the high password set in
 * d_ is replaced in i_. The pattern is always to open a form by mode, fill fields by their private
 * names through ChatSocialTest.set, fire confirmCommand, then wait for an alert, a message or a
 * polled condition. In h_ a raw socket logged in as a second account plays the seller, speaking
 * the length-prefixed framing built by request().
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Market search, auction, trade money, split and the account's security forms (ActionForm modes
 * 9, 15, 28, 17, 37, 16, 18, 32, 33) in the game, against the stand-in game server (ChatSocialTest's
 * helpers); a plain socket client of the stand-in is the other player.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MarketSecurityTest {
    /**
     * Built once for the whole class; its game part serves both the phone and the socket client in
     * h_, and stopServer shuts it down.
     */
    static StandInServer server;
    /**
     * Shared by every test; also stored in ChatSocialTest.session so that class's static form,
     * set, fire and wait helpers act on this same game.
     */
    static GameSession session;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandInServer(0, 0);
        // The chained assignment has to happen before any test, since ChatSocialTest's helpers
        // read only their own static session field.
        session = ChatSocialTest.session = ChatSocialTest.enterGame(server, "Hiep1");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Selects entry index of the ChoiceGroup kept in the form's private field group, then calls
     * itemStateChanged by hand, because MIDP does not notify the listener of selections made by
     * the application. Without that call the dependent choice groups are never refilled, so later
     * levels such as the weapons row would not appear.
     */
    static void choose(ActionForm form, String group, int index) throws Exception {
        ChoiceGroup choice = (ChoiceGroup) Phone.field(form, group);
        choice.setSelectedIndex(index, true);
        form.itemStateChanged((Item) choice);
    }

    @Test
    public void a_searchByNameLevelAndCategoryAndARangeTheWrongWayRound() throws Exception {
        session.client.openForm(9, "Ch\u1ee3", 0);
        ActionForm form = ChatSocialTest.form(9);
        ChatSocialTest.set(form, "firstField", "ki\u1ebfm");
        // Read as lower 30 and upper 20, the range is reversed, so the form raises an alert
        // instead of sending; 5 to 40 below is accepted.
        ChatSocialTest.set(form, "secondField", "30");
        ChatSocialTest.set(form, "thirdField", "20");
        ChatSocialTest.fire(form, "confirmCommand");
        ChatSocialTest.waitAlert("Nh\u00e2\u0323p c\u00e2\u0301p l\u01a1\u0301n nh\u00e2\u0301t nho\u0309 h\u01a1n c\u00e2\u0301p nho\u0309 nh\u00e2\u0301t, m\u01a1\u0300i nh\u00e2\u0323p la\u0323i!");
        ChatSocialTest.set(form, "secondField", "5");
        ChatSocialTest.set(form, "thirdField", "40");
        // equipment, weapons: the next level is the weapons' row (6), where index 2 is the sword
        choose(form, "thirdChoice", 1);
        // Chosen after thirdChoice, whose change refills this group, so the index refers to the
        // refilled list.
        choose(form, "fourthChoice", 1);
        ChoiceGroup weapons = (ChoiceGroup) Phone.field(form, "fifthChoice");
        // Size and the label at index 2 are joined in one string so a failure shows both.
        assertEquals("7 Ki\u00eam", weapons.size() + " " + weapons.getString(2));
        choose(form, "fifthChoice", 2);
        ChatSocialTest.fire(form, "confirmCommand");
        // The match count and the shown screen are polled together, since the list screen can
        // appear before or after the items are stored.
        CharacterCreateTest.waitFor("the matches", new Phone.Check() {
            public boolean ok() {
                return session.marketItems.size() == 2 && ScreenManager.current != null;
            }
        });
        ItemInfo second = (ItemInfo) session.marketItems.elementAt(1);
        // The full name carries the item's level in brackets; 90000 is the value the server sent
        // for that match.
        assertEquals("Ki\u1ebfm b\u1ea1c(30c\u00e2\u0301p) 90000", second.getFullName() + " " + second.value);
        // 0 closes the list
        Phone.press(48);
        // Closing the list leaves ScreenManager with no screen of its own.
        assertEquals(null, ScreenManager.current);
    }

    @Test
    public void b_auctionRefusesABuyoutUnderTheStartThenListsTheQuantityEntered() throws Exception {
        // Final because the anonymous Check below reads it.
        final GameScreen game = session.client;
        game.openForm(15, "Nh\u1eabn \u0111\u1ed3ng", 1);
        ActionForm form = ChatSocialTest.form(15);
        ChatSocialTest.set(form, "firstField", "1");
        // A buyout of 50 sits under the auction's start price, so the form refuses it locally.
        ChatSocialTest.set(form, "fifthField", "50");
        ChatSocialTest.fire(form, "confirmCommand");
        ChatSocialTest.waitAlert("M\u00f4\u0323t gia\u0301 kh\u00f4ng th\u00ea\u0309 nho\u0309 h\u01a1n gia\u0301 ca\u0323nh tranh, m\u01a1\u0300i nh\u00e2\u0323p la\u0323i!");
        ChatSocialTest.set(form, "fourthField", "2");
        // Clearing the buyout lets the second try pass the check that refused 50.
        ChatSocialTest.set(form, "fifthField", "");
        ChatSocialTest.set(form, "seventhField", "1");
        ChatSocialTest.fire(form, "confirmCommand");
        CharacterCreateTest.waitFor("the auction panel", new Phone.Check() {
            public boolean ok() {
                return Phone.current() == game && ScreenManager.current == game.mainMenu;
            }
        });
        // The auction panel reuses mainMenu; rows 3 and 4 hold the two prices shown before
        // confirming.
        assertEquals("10000 20000", ((Widget) game.mainMenu.getItem((byte) 3)).value + " " + ((Widget) game.mainMenu.getItem((byte) 4)).value);
        // The left soft key confirms the panel, and only then does the server answer and take the
        // ring.
        Phone.press(-6);
        ChatSocialTest.waitMessage("\u0110\u00e3 \u0111\u01b0a Nh\u1eabn \u0111\u1ed3ng l\u00ean \u0111\u1ea5u gi\u00e1");
        // the ring has left the bag
        assertEquals("[Ki\u1ebfm g\u1ed7, M\u0169 v\u1ea3i, Gi\u00e1p da, D\u01b0\u1ee3c th\u1ee7y]", StandInItems.bagNames(Integer.parseInt(GameData.fieldValues[2])).toString());
    }

    @Test
    public void c_tradeMoneyAboveThePlayersMoneyIsRefused() throws Exception {
        session.client.openForm(28, "Ti\u1ec1n", 0);
        ActionForm form = ChatSocialTest.form(28);
        // The wallet must hold START_MONEY before the amounts below mean anything, since the trade
        // is checked against it.
        CharacterCreateTest.waitFor("the wallet", new Phone.Check() {
            public boolean ok() {
                return session.player.money == StandInSocial.START_MONEY;
            }
        });
        // Amounts are entered in units of 10000: 6 means 60000, more than the wallet holds, so the
        // form refuses it.
        ChatSocialTest.set(form, "firstField", "6");
        ChatSocialTest.fire(form, "confirmCommand");
        ChatSocialTest.waitAlert("Ba\u0323n kh\u00f4ng \u0111u\u0309 ti\u00ea\u0300n");
        ChatSocialTest.set(form, "firstField", "3");
        ChatSocialTest.fire(form, "confirmCommand");
        CharacterCreateTest.waitFor("the offer", new Phone.Check() {
            public boolean ok() {
                // 3 becomes 30000, stored by the server under "offer" plus the character id from
                // GameData.fieldValues[2].
                return "30000".equals(StandInSocial.value("offer" + GameData.fieldValues[2]));
            }
        });
        assertEquals(30000L, session.tradeMoney.amount);
    }

    /** Mode 17 sets the high password high, entered again as again. */
    static ActionForm setHighPassword(String high, String again) throws Exception {
        // Mode 17 takes the current login password matkhau1 in secondField and the new one twice;
        // the form is returned so a refused attempt can be corrected and fired again.
        session.client.openForm(17, null, 0);
        ActionForm form = ChatSocialTest.form(17);
        ChatSocialTest.set(form, "secondField", "matkhau1");
        ChatSocialTest.set(form, "thirdField", high);
        ChatSocialTest.set(form, "fourthField", again);
        ChatSocialTest.fire(form, "confirmCommand");
        return form;
    }

    @Test
    public void d_highPasswordIsSetThenAskedAndAccepted() throws Exception {
        ActionForm form = setHighPassword("caocap12", "caocap13");
        // The two entries differ, so the form alerts and nothing is sent.
        ChatSocialTest.waitAlert("Hai l\u00e2\u0300n nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p kh\u00f4ng \u0111\u00f4\u0300ng nh\u00e2\u0301t");
        ChatSocialTest.set(form, "fourthField", "caocap12");
        ChatSocialTest.fire(form, "confirmCommand");
        ChatSocialTest.waitMessage("\u0110\u00e3 thi\u1ebft l\u1eadp m\u1eadt kh\u1ea9u cao c\u1ea5p");
        // securityMode 1 makes later trades ask for the high password.
        assertEquals(1, session.client.securityMode);
        // the next trade asks for it (mode 37)
        session.client.openForm(28, "Ti\u1ec1n", 0);
        form = ChatSocialTest.form(28);
        ChatSocialTest.set(form, "firstField", "1");
        ChatSocialTest.fire(form, "confirmCommand");
        // Firing the trade of 1 (10000) opens mode 37 instead of sending; the right password lets
        // it go on.
        form = ChatSocialTest.form(37);
        ChatSocialTest.set(form, "firstField", "caocap12");
        ChatSocialTest.fire(form, "confirmCommand");
        ChatSocialTest.waitMessage("M\u1eadt kh\u1ea9u cao c\u1ea5p \u0111\u00fang");
    }

    @Test
    public void e_guestRegistersWithTheServersValues() throws Exception {
        session.client.openForm(16, null, 0);
        ActionForm form = ChatSocialTest.form(16);
        // The guest form arrives prefilled by the server: "khach" as the login and the character
        // name Hiep1 in fourthField.
        assertEquals("khach Hiep1", ChatSocialTest.text(form, "firstField") + " " + ChatSocialTest.text(form, "fourthField"));
        ChatSocialTest.set(form, "firstField", "khach123");
        ChatSocialTest.set(form, "secondField", "mk1234");
        ChatSocialTest.set(form, "thirdField", "mk1234");
        ChatSocialTest.set(form, "fifthField", "Nguyen Van A");
        ChatSocialTest.set(form, "sixthField", "0123456");
        ChatSocialTest.fire(form, "confirmCommand");
        ChatSocialTest.waitMessage("\u0110\u0103ng k\u00fd th\u00e0nh c\u00f4ng: khach123");
        // The server stores the chosen password under "guest:" plus the new login.
        assertEquals("mk1234", StandInSocial.value("guest:khach123"));
    }

    @Test
    public void f_aStackOfFiveSplitsByTwoAndNotByMoreThanItHolds() throws Exception {
        final GameScreen game = session.client;
        // ItemPanelTest's helpers read their own static session, so it is pointed at this one.
        ItemPanelTest.session = session;
        ItemPanelTest.openFromMenu();
        // the potions, 5 in cell 4; the left soft key opens the popup of their actions, 2 splits
        Phone.press(-2);
        // Four presses to the right move the cursor from cell 0 to cell 4, where the five potions
        // lie.
        for (int i = 0; i < 4; i++) {
            Phone.press(-4);
        }
        Phone.press(-6);
        // Key 50 is '2', the split entry of the popup.
        Phone.press(50);
        ActionForm form = ChatSocialTest.form(18);
        assertEquals("D\u01b0\u1ee3c th\u1ee7y", form.getTitle());
        // 6 is more than the five the stack holds, so the form refuses it before sending.
        ChatSocialTest.set(form, "firstField", "6");
        ChatSocialTest.fire(form, "confirmCommand");
        ChatSocialTest.waitAlert("Ha\u0303y xa\u0301c nh\u00e2\u0323n gia\u0301 tri\u0323 nh\u00e2\u0323p nho\u0309 h\u01a1n5\ufffd\ufffd");
        // the whole stack passes the form; the server keeps at least one in it
        ChatSocialTest.set(form, "firstField", "5");
        ChatSocialTest.fire(form, "confirmCommand");
        // The server refuses a split of the whole stack, 5 from 5, because at least one must stay.
        ChatSocialTest.waitMessage("Kh\u00f4ng th\u1ec3 t\u00e1ch 5 t\u1eeb 5");
        Phone.press(-6);
        Phone.press(50);
        form = ChatSocialTest.form(18);
        // Splitting 2 from 5 leaves 3 behind, as the check below expects.
        ChatSocialTest.set(form, "firstField", "2");
        ChatSocialTest.fire(form, "confirmCommand");
        // the new stack takes the first free cell, the ring's
        CharacterCreateTest.waitFor("the split", new Phone.Check() {
            public boolean ok() {
                ItemInfo[] bag = ItemPanelTest.bag().cells;
                // Cell 3 is free since the ring left in b_, so the new stack of 2 lands there and
                // cell 4 keeps 3.
                return bag[3] != null && bag[3].count == 2 && bag[4].count == 3;
            }
        });
        assertEquals("D\u01b0\u1ee3c th\u1ee7y", ItemPanelTest.bag().cells[3].baseName);
        assertTrue(Phone.current() == game && ScreenManager.current == game.itemPanel);
        // 1 puts it up for auction: its panel, then its form
        Phone.press(-6);
        // Key 49 is '1'; the auction panel opens, then its form on top.
        Phone.press(49);
        form = ChatSocialTest.form(15);
        // Row 0 of the panel shows the item name as label and its count, 3, as value.
        assertEquals("D\u01b0\u1ee3c th\u1ee7y 3", ((Widget) game.mainMenu.getItem((byte) 0)).label + " " + ((Widget) game.mainMenu.getItem((byte) 0)).value);
        // Backing out of the form returns to the panel, which the right soft key then closes.
        ChatSocialTest.fire(form, "backCommand");
        CharacterCreateTest.waitFor("the auction panel", new Phone.Check() {
            public boolean ok() {
                return Phone.current() == game && ScreenManager.current == game.mainMenu;
            }
        });
        Phone.press(-7);
    }

    @Test
    public void g_theMenusItemOpensItsBuyQuantityAndBuysIt() throws Exception {
        // The left soft key opens the game menu; the labels are checked once it exists.
        Phone.press(-6);
        CharacterCreateTest.waitFor("the menu", new Phone.Check() {
            public boolean ok() {
                return session.client.menu != null;
            }
        });
        // "Giao d\u1ecbch" is row 10 (key #), its third item the potion
        assertEquals("Giao d\u1ecbch", session.client.menuController.labels[9]);
        // Key 35 is '#', the tenth row (labels[9]); key 51 is '3', its third item, which opens the
        // buy-quantity form of mode 32.
        Phone.press(35);
        Phone.press(51);
        ActionForm form = ChatSocialTest.form(32);
        // A quantity of 0 is refused by the form with an alert; 3 is then bought.
        ChatSocialTest.set(form, "firstField", "0");
        ChatSocialTest.fire(form, "confirmCommand");
        ChatSocialTest.waitAlert("M\u01a1\u0300i nh\u00e2\u0323p M\u00e3 l\u01b0\u01a1\u0323ng!\ufffd\ufffd");
        ChatSocialTest.set(form, "firstField", "3");
        ChatSocialTest.fire(form, "confirmCommand");
        ChatSocialTest.waitMessage("\u0110\u00e3 mua 3 D\u01b0\u1ee3c th\u1ee7y");
    }

    /** A packet of the other player to the stand-in game server, and the payload of its reply. */
    static DataInputStream request(Socket socket, int command, ByteArrayOutputStream payload) throws Exception {
        // Frames the request as an int length counting the 2-byte command plus the payload, then
        // the command short and the payload; an empty payload sends length 2. The reply is read
        // the same way: its length minus 2 gives the payload size, and its command short is read
        // and dropped. Only the reply payload is returned as a stream.
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeInt(payload.size() + 2);
        out.writeShort(command);
        payload.writeTo(out);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] reply = new byte[in.readInt() - 2];
        in.readShort();
        in.readFully(reply);
        return new DataInputStream(new ByteArrayInputStream(reply));
    }

    @Test
    public void h_theOtherPlayersAuctionIsFoundAndBoughtAndPaysItsSeller() throws Exception {
        server.addAccount("khac123", "matkhau2");
        // The new account's id is read from the server's private accountIds map, since addAccount
        // does not return it.
        int seller = ((Integer) ((Hashtable) Phone.field(server, "accountIds")).get("khac123")).intValue();
        Socket other = new Socket("127.0.0.1", server.game.port());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeInt(seller);
        // Command 11 goes first, carrying only the seller's id; its reply payload is not read.
        request(other, 11, bytes);
        // its wooden sword, 1 for a buyout of 2 silver
        bytes.reset();
        // The auction request: name, a short quantity of 1, then three ints, the last of which,
        // 200, is the buyout the search later shows.
        data.writeUTF("Ki\u1ebfm g\u1ed7");
        data.writeShort(1);
        data.writeInt(43200);
        data.writeInt(100);
        data.writeInt(200);
        // The first reply byte is 1 when the server has listed the auction.
        assertEquals(1, request(other, 251, bytes).readByte());
        session.client.openForm(9, "Ch\u1ee3", 0);
        ActionForm form = ChatSocialTest.form(9);
        ChatSocialTest.set(form, "firstField", "g\u1ed7");
        ChatSocialTest.fire(form, "confirmCommand");
        CharacterCreateTest.waitFor("the auction found", new Phone.Check() {
            public boolean ok() {
                // Exactly one match is expected, the other player's sword, since the phone's own
                // sword is not listed.
                return session.marketItems.size() == 1 && ScreenManager.current != null;
            }
        });
        ItemInfo found = (ItemInfo) session.marketItems.elementAt(0);
        // The base name carries "#2", which tells the other player's sword apart from the buyer's
        // own.
        assertEquals("Ki\u1ebfm g\u1ed7 #2 200", found.baseName + " " + found.value);
        // 1 buys it
        Phone.press(49);
        form = ChatSocialTest.form(32);
        ChatSocialTest.set(form, "firstField", "1");
        ChatSocialTest.fire(form, "confirmCommand");
        ChatSocialTest.waitMessage("\u0110\u00e3 mua 1 Ki\u1ebfm g\u1ed7 #2");
        bytes.reset();
        // bytes was reset above, so commands 253 and 150 go out with empty payloads. The seller's
        // money is START_MONEY plus the 200 buyout.
        assertEquals(StandInSocial.START_MONEY + 200, request(other, 253, bytes).readLong());
        // the seller's bag starts with an empty cell, the buyer's holds its second sword
        DataInputStream items = request(other, 150, bytes);
        // The first reply byte, 32, and a first cell of -1 show the seller's first cell now empty.
        assertEquals("32 -1", items.readByte() + " " + items.readShort());
        // The bought sword is appended at the end of the buyer's bag.
        assertEquals("Ki\u1ebfm g\u1ed7", StandInItems.bagNames(Integer.parseInt(GameData.fieldValues[2])).lastElement());
        other.close();
    }

    @Test
    public void i_theKeptHighPasswordAnswersATradeAndAWrongOneIsRefused() throws Exception {
        // a new high password: trades ask for it again
        setHighPassword("caocap34", "caocap34");
        ChatSocialTest.waitMessage("\u0110\u00e3 thi\u1ebft l\u1eadp m\u1eadt kh\u1ea9u cao c\u1ea5p");
        // Paired by index: the wrong password is kept first and its trade refused, then the right
        // one is kept and its trade accepted.
        String[] kept = {"saisai99", "caocap34"};
        String[] messages = {"M\u1eadt kh\u1ea9u cao c\u1ea5p sai", "M\u1eadt kh\u1ea9u cao c\u1ea5p \u0111\u00fang"};
        for (int i = 0; i < 2; i++) {
            // Mode 33 stores a password for the client to answer trades with, so no mode 37 form
            // is shown.
            session.client.openForm(33, null, 0);
            ActionForm form = ChatSocialTest.form(33);
            ChatSocialTest.set(form, "firstField", kept[i]);
            ChatSocialTest.fire(form, "confirmCommand");
            session.client.openForm(28, "Ti\u1ec1n", 0);
            form = ChatSocialTest.form(28);
            // i + 3 offers 3 then 4, that is 30000 and then 40000.
            ChatSocialTest.set(form, "firstField", String.valueOf(i + 3));
            ChatSocialTest.fire(form, "confirmCommand");
            // the kept password answers: no mode 37
            ChatSocialTest.waitMessage(messages[i]);
            // The client stays the current screen, which shows that no password form was opened.
            assertTrue(Phone.current() == session.client);
        }
        // Only the second trade, answered with the right password, reached the server: 4 gives
        // 40000.
        assertEquals("40000", StandInSocial.value("offer" + GameData.fieldValues[2]));
    }
}
