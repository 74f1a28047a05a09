import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * The in-game session: the game server connection and what the game screens share. Replies
 * arrive on the connection's reader thread and wait in a queue; the game canvas hands them on in
 * its frame (dispatch), so that a screen's onResponse runs on the same thread as its keys and its
 * paint. Requests of the session itself: 11 sign-in [int account id], answered by [byte
 * securityMode] (0: deleting a character asks for "delete", otherwise for the high password);
 * 12 role info [int account id][String password][int role id], answered by [byte 1][int x][int y],
 * the player's place (a character just created enters the game on it); 303 rename [int account
 * id][String name][int classId].
 */
public final class GameSession {
    /** Counts the game canvas's frames; scrolling texts take their offset from it. */
    public static int frameCount = 0;
    static final short SIGN_IN = 11;
    static final short ROLE_INFO = 12;
    static final short RENAME = 303;
    /** The state of a session that plays; before it, state is 1, the character screen. */
    static final byte MODE_ACTIVE = 0;
    int state = 1;
    GameConnection connection;
    ByteReader reader = new ByteReader();
    ByteReader writer = new ByteReader();
    GameScreen client;
    PlayerData player = null;
    /** The application object: its MIDlet and its exit. */
    ScreenManager app;
    /** While set, the screens draw messageText over themselves and the next key dismisses it. */
    boolean hasMessage = false;
    String messageText = "";
    /** Images shared by the game screens, by name; dropped with the character screen. */
    Hashtable imageTable = new Hashtable();
    /** The screen that replies go to until the game is entered, or null. */
    CharacterSelectScreen characterScreen;
    private Vector received = new Vector();

    /**
     * Opens the session on GameConnection.url: signs the account in, asks for its character list
     * and shows the character screen on the game canvas.
     */
    GameSession(ScreenManager app) {
        this.app = app;
        this.connection = new GameConnection(this);
        this.client = new GameScreen(this);
        this.characterScreen = new CharacterSelectScreen(this);
        // the character screen's input dialog paints the editor as the screen over the canvas
        ScreenManager.current = ScreenManager.textEditor;
        this.writer.reset();
        this.writer.writeInt(Integer.parseInt(GameData.fieldValues[2]));
        this.connection.send(SIGN_IN, this.writer.toByteArray());
        this.characterScreen.sendRoleQuery(false);
        this.characterScreen.enterMode((byte) -3, (byte) -5);
        Display.getDisplay(app.display).setCurrent(this.client);
    }

    /** Called on the reader thread with each reply. */
    final void receive(int command, byte[] payload) {
        synchronized (this.received) {
            this.received.addElement(new Object[] {new Integer(command), payload});
        }
    }

    /**
     * Hands each waiting reply, with its payload in reader, to the session or to the
     * character screen.
     */
    final void dispatch() {
        while (true) {
            Object[] packet;
            synchronized (this.received) {
                if (this.received.isEmpty()) {
                    return;
                }
                packet = (Object[]) this.received.elementAt(0);
                this.received.removeElementAt(0);
            }
            int command = ((Integer) packet[0]).intValue();
            this.reader.setData((byte[]) packet[1]);
            if (command == SIGN_IN) {
                this.client.securityMode = this.reader.readByte();
            } else if (command == ROLE_INFO) {
                if (this.reader.readByte() == 1) {
                    this.player = new PlayerData();
                    this.player.posX = this.reader.readInt();
                    this.player.posY = this.reader.readInt();
                    this.readWorld();
                    // after a creation the character screen waits for this reply: the new
                    // character enters the game
                    if (this.state != MODE_ACTIVE) {
                        this.setState(MODE_ACTIVE);
                        this.client.enterGame();
                    }
                }
            } else if (this.characterScreen != null) {
                this.characterScreen.onResponse(command);
            } else {
                this.onReply(command);
            }
        }
    }

    /** Replies of the game once it is entered, by command, with the payload in reader. */
    private void onReply(int command) {
        switch (command) {
            // World view and the server's menu
            case MENU:
            case SELECT_OPTION:
            case SELECT_RANGE:
            case START_REQUEST:
            case CURRENT_CONTEXT:
            case REQUEST_BY_ID:
            case REQUEST_CODE:
            case MENU_PACKET:
                this.readAnswer();
                break;
            case PAGE:
                this.serverPage.show(this.reader.readString());
                break;
            // Item panels
            case SPLIT:
                if (this.reader.readByte() != 1) {
                    this.showMessage(this.reader.readString());
                    break;
                }
                // the items after the split follow, as ITEMS gives them
            case ITEMS:
                this.items.bag = this.readCells();
                this.items.equipment = this.readCells();
                if (this.client.itemPanel == null) {
                    this.client.openItemPanel();
                }
                this.client.itemPanel.refresh();
                break;
            case EQUIP:
                if (this.reader.readByte() == 1) {
                    this.items.equip(this.reader.readByte(), this.reader.readByte());
                    if (this.client.itemPanel != null) {
                        this.client.itemPanel.refresh();
                    }
                } else {
                    this.showMessage("Ch\u01b0a \u0111u\u0309 c\u00e2\u0301p \u0111\u00ea\u0309 trang bi\u0323");
                }
                break;
            // Chat, social, guild and mail
            case CHAT:
            case TEAM_INVITE:
            case FRIEND:
            case BLACKLIST:
            case ENEMY:
            case TITLE:
            case GUILD_TARGET:
            case GUILD_SEARCH:
            case MAIL:
            case MAIL_LIST:
            case MAIL_READ:
            case RELATIONS:
            case GUILD_INFO:
            case GUILD_NOTICE:
            case ITEM_LIST:
                this.onChatReply(command);
                break;
            // Market, money and account security
            case MARKET:
            case AUCTION:
            case TRADE_MONEY:
            case WALLET:
            case GUEST:
            case GUEST_VALUES:
            case HIGH_PASSWORD:
            case HIGH_CHECK:
            case MERGE_FIX:
            case BUY_ITEM:
                this.onMarketReply(command);
                break;
            // NPC dialog, server forms and gift code
            case TALK:
                this.npcPortrait = this.reader.readInt();
                DialogController dialog = new DialogController(this.client);
                dialog.load(this.reader);
                this.client.showDialog(dialog);
                break;
            case BUY:
            case GIFT_CODE:
                this.reader.readByte();
                this.showMessage(this.reader.readString());
                break;
            case FORM_REPLY:
                this.showMessage(this.reader.readString());
                break;
            case NPC_ACTION:
                if (this.reader.readByte() == 1) {
                    DataForm form = new DataForm(this.reader.readString(), this.reader, this);
                    Display.getDisplay(this.app.display).setCurrent(form);
                } else {
                    this.showMessage(this.reader.readString());
                }
                break;
            case FUNCTIONS: {
                this.npcFunctions.removeAllElements();
                this.functionFields = new String[this.reader.readByte()][][];
                for (int row = 0; row < this.functionFields.length; row++) {
                    this.functionFields[row] = new String[this.reader.readByte()][];
                    for (int column = 0; column < this.functionFields[row].length; column++) {
                        String[] fields = new String[4];
                        for (int i = 0; i < 4; i++) {
                            fields[i] = this.reader.readString();
                        }
                        this.functionFields[row][column] = fields;
                        this.npcFunctions.addElement(new NpcFunction(fields[0], row, column));
                    }
                }
                GameScreen.selectedIndex = 0;
                this.client.showScreen((byte) 17, true);
                break;
            }
            // Top-up
            case 470:
            case 497:
            case 508:
                this.rechargeMenu.handleReply(command);
                break;
            // New-player tutorial
        }
    }

    /** The reader found the link closed by the server or lost. */
    final void linkLost() {
        this.showMessage("M\u00e2\u0301t k\u00ea\u0301t n\u00f4\u0301i!");
    }

    public final void showMessage(String text) {
        this.messageText = text;
        this.hasMessage = true;
    }

    public final void releaseResources() {
        this.imageTable.clear();
    }

    public final void setState(byte state) {
        this.state = state;
    }

    /**
     * 16 enters the game with the role whose values are in GameData.roleFields; -11 leaves the
     * game server and goes back to the login canvas.
     */
    public final void leaveCharacterScreen(byte code) {
        if (code == 16) {
            this.sendRoleInfo(GameData.fieldValues[2], GameData.fieldValues[1], GameData.roleFields[0]);
            this.setState(MODE_ACTIVE);
            this.client.enterGame();
        } else if (code == -11) {
            this.characterScreen = null;
            this.connection.close();
            this.client.stop();
            new MainCanvas(this.app).showOnDisplay();
        }
    }

    public final void sendRoleInfo(String accountId, String password, String roleId) {
        this.writer.reset();
        this.writer.writeInt(Integer.parseInt(accountId));
        this.writer.writeString(password);
        this.writer.writeInt(Integer.parseInt(roleId));
        this.connection.send(ROLE_INFO, this.writer.toByteArray());
    }

    /**
     * Renames the account's role of class classId that the server marked for renaming; the reply
     * 303 goes to the character screen.
     */
    public final void createCharacter(String name, int classId) {
        this.writer.reset();
        this.writer.writeInt(Integer.parseInt(GameData.fieldValues[2]));
        this.writer.writeString(name);
        this.writer.writeInt(classId);
        this.connection.send(RENAME, this.writer.toByteArray());
    }

    // World view and the server's menu
    // Requests of the world and the server's menu (client to server; replies carry the request's
    // command). Every reply to 100-107 is an answer: [byte 0][String text], shown under the
    // chosen label, [byte 1][menu], a new menu shown in the old one's place, or [byte 2][short
    // command]: the menu closes and the request command goes out with no payload (the server's
    // way to open another area's screen from its menu); for a screen of the client's own, where
    // no request opens it, the menu closes and [byte 3][byte mode][int target] opens ActionForm
    // mode (GameScreen.openForm, with the chosen label as text), [byte 4] the mail list, [byte 5]
    // the top-up. A menu is
    // [byte mode][byte n] n x ([String label][int action][byte flags][byte m] m x ([String
    // label][int action][byte flags], mode 2 also [String requestId][String flagByte])); an item
    // with m 0 has no submenu.
    //   100 menu (empty): the server's menu for the world
    //   101 option: int action, byte 0                     102 range: int action, byte rows, byte 0
    //   103 start: byte kind                               104 context: byte flagByte, int requestId
    //   105 by id: int requestId                           106 code: int code
    //   107 packet: boolean (a leaf, not the back row), int action, byte bit
    //   108 page (empty): the text of screen 23 -> String text
    //   110 move: int x, int y, the player's new place in map pixels; no reply
    // The enter-game reply (12) goes on after [byte 1][int x][int y] with the world: [short range]
    // [String name][short sprite id] of the player, [String ground tile set][String object
    // sheet][short cols][short rows][cols x rows byte cells], [byte n] n x map objects ([short
    // tile x][short tile y][byte sheet column][byte sheet row][byte f] f x animation frames of 3
    // bytes, as AnimatedTile reads them; f 0 for a still object), [byte n] n x units near the player
    // ([String name][String questName][short sprite id][int x][int y][boolean questActive]
    // [byte questStatus]).
    static final short MENU = 100;
    static final short SELECT_OPTION = 101;
    static final short SELECT_RANGE = 102;
    static final short START_REQUEST = 103;
    static final short CURRENT_CONTEXT = 104;
    static final short REQUEST_BY_ID = 105;
    static final short REQUEST_CODE = 106;
    static final short MENU_PACKET = 107;
    static final short PAGE = 108;
    static final short MOVE = 110;
    /** The world view, with the units near the player (GameScreen.world). */
    WorldView world;
    /**
     * Where the shown menu was opened from: 2 the world, any other value screen 17, which backing
     * out of the menu then shows (MenuController).
     */
    int menuOrigin = 2;
    /** Set while a mode-3 menu of the server is up; its items' flag bits clear it. */
    boolean keepMenu;
    /** The request of a mode-2 choice: its parent's action or its detail column 1, and column 0. */
    byte flagByte;
    int requestId;
    /** Per mode-2 item and sub item: requestId and flagByte, as text. */
    String[][][] detailTable;
    /** The menu whose selection indexes detailTable. */
    MenuController detailMenu;
    /** The page of screen 23. */
    ServerPage serverPage;

    /**
     * Reads the world that follows the player's place in the enter-game reply: the map, the
     * player's unit and the units near it, into the game canvas's world view.
     */
    private void readWorld() {
        this.player.range = this.reader.readShort();
        this.player.view = new SpriteView(this.player);
        String name = this.reader.readString();
        this.player.view.bind(this.reader.readShort(), null, name, 0);
        String tileSet = this.reader.readString();
        String sheet = this.reader.readString();
        int cols = this.reader.readShort();
        int rows = this.reader.readShort();
        byte[] cells = new byte[cols * rows];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = this.reader.readByte();
        }
        WorldView world = new WorldView();
        world.setMap(tileSet, sheet, cols, rows, cells);
        for (int n = this.reader.readByte(); n > 0; n--) {
            short x = this.reader.readShort();
            short y = this.reader.readShort();
            byte column = this.reader.readByte();
            byte row = this.reader.readByte();
            byte[] frames = new byte[this.reader.readByte() * 3];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = this.reader.readByte();
            }
            world.addObject(x, y, column, row, false, 0, frames.length == 0 ? null : frames);
        }
        for (int n = this.reader.readByte(); n > 0; n--) {
            Unit unit = new Unit();
            unit.view = new SpriteView(unit);
            String unitName = this.reader.readString();
            unit.questName = this.reader.readString();
            unit.view.bind(this.reader.readShort(), null, unitName, 0);
            unit.posX = this.reader.readInt();
            unit.posY = this.reader.readInt();
            unit.questActive = this.reader.readFlag();
            unit.questStatus = this.reader.readByte();
            world.units.addElement(unit);
        }
        world.centerOn(this.player.posX, this.player.posY);
        this.world = world;
        this.client.world = world;
        this.serverPage = new ServerPage(this);
        this.client.screens.put(new Integer(23), this.serverPage);
    }

    /** The left soft key in the world: asks for the server's menu. */
    final void sendMenuRequest() {
        this.menuOrigin = 2;
        this.send(MENU);
    }

    /** The player stepped to map pixel x, y. */
    final void sendMove(int x, int y) {
        this.writer.reset();
        this.writer.writeInt(x);
        this.writer.writeInt(y);
        this.connection.send(MOVE, this.writer.toByteArray());
    }

    final void sendSelectOption(int action, byte arg) {
        this.writer.reset();
        this.writer.writeInt(action);
        this.writer.writeByte(arg);
        this.connection.send(SELECT_OPTION, this.writer.toByteArray());
    }

    final void sendSelectRange(int action, byte rows, byte arg) {
        this.writer.reset();
        this.writer.writeInt(action);
        this.writer.writeByte(rows);
        this.writer.writeByte(arg);
        this.connection.send(SELECT_RANGE, this.writer.toByteArray());
    }

    final void sendStartRequest(byte kind) {
        this.writer.reset();
        this.writer.writeByte(kind);
        this.connection.send(START_REQUEST, this.writer.toByteArray());
    }

    /** flagByte and requestId, as the last mode-2 choice set them. */
    final void sendCurrentContext() {
        this.writer.reset();
        this.writer.writeByte(this.flagByte);
        this.writer.writeInt(this.requestId);
        this.connection.send(CURRENT_CONTEXT, this.writer.toByteArray());
    }

    final void sendRequestById(int id) {
        this.writer.reset();
        this.writer.writeInt(id);
        this.connection.send(REQUEST_BY_ID, this.writer.toByteArray());
    }

    final void sendRequestCode(int code) {
        this.writer.reset();
        this.writer.writeInt(code);
        this.connection.send(REQUEST_CODE, this.writer.toByteArray());
    }

    /** A mode-3 choice: leaf false for the back row, which sends the highlighted item's action. */
    final void sendPacket(boolean leaf, int action, byte bit) {
        this.writer.reset();
        this.writer.writeBoolean(leaf);
        this.writer.writeInt(action);
        this.writer.writeByte(bit);
        this.connection.send(MENU_PACKET, this.writer.toByteArray());
    }

    /** A request with no payload. */
    final void send(short command) {
        this.writer.reset();
        this.connection.send(command, this.writer.toByteArray());
    }

    /**
     * An answer to a menu request: a text, shown over the world in place of the menu, a new menu,
     * a request to send or a screen of the client to open (see the formats above).
     */
    private void readAnswer() {
        byte kind = this.reader.readByte();
        if (kind == 0) {
            this.client.answerText = this.reader.readString();
            this.client.showScreen((byte) 11, false);
            return;
        }
        if (kind == 2) {
            this.client.showScreen((byte) 11, false);
            this.send(this.reader.readShort());
            return;
        }
        if (kind >= 3) {
            this.client.showScreen((byte) 11, false);
            if (kind == 3) {
                this.client.openForm(this.reader.readByte(), this.client.caption, this.reader.readInt());
            } else if (kind == 4) {
                this.client.openMailList();
            } else {
                this.openRecharge();
            }
            return;
        }
        MenuController menu = new MenuController();
        menu.setHost(this.client);
        menu.mode = this.reader.readByte();
        int count = this.reader.readByte();
        menu.labels = new String[count];
        menu.actions = new int[count];
        menu.flags = new byte[count];
        menu.hasChildren = new byte[count];
        menu.subLabels = new String[count][];
        menu.subActions = new int[count][];
        menu.subFlags = new byte[count][];
        String[][][] details = new String[count][][];
        for (int i = 0; i < count; i++) {
            menu.labels[i] = this.reader.readString();
            menu.actions[i] = this.reader.readInt();
            menu.flags[i] = this.reader.readByte();
            int subCount = this.reader.readByte();
            menu.hasChildren[i] = (byte) (subCount == 0 ? -1 : subCount);
            menu.subLabels[i] = new String[subCount];
            menu.subActions[i] = new int[subCount];
            menu.subFlags[i] = new byte[subCount];
            details[i] = new String[subCount][];
            for (int j = 0; j < subCount; j++) {
                menu.subLabels[i][j] = this.reader.readString();
                menu.subActions[i][j] = this.reader.readInt();
                menu.subFlags[i][j] = this.reader.readByte();
                if (menu.mode == 2) {
                    details[i][j] = new String[] {this.reader.readString(), this.reader.readString()};
                }
            }
        }
        if (menu.mode == 2) {
            this.detailTable = details;
            this.detailMenu = menu;
        }
        this.keepMenu = menu.mode == 3;
        this.client.menuController = menu;
        this.client.answerText = null;
        this.client.showScreen((byte) 11, true);
    }

    // Item panels
    // 150 items (no body; the menu's "H\u00e0nh trang" sends it), which opens the item panels
    // -> byte bag size, that many cells, byte equipment size (12, one place
    // per entry of GameData.slotOffsets), that many cells; a cell is short id (-1 empty), then
    // byte kind, byte slot, short required level, byte upgrade, short count (of its stack). 151
    // equip [byte bag cell] -> byte 1, byte bag cell, byte equipment place (the item worn there
    // goes to the bag cell) | byte 0 when the player's level is under the item's. 152 split
    // [byte bag cell][short quantity], the quantity of the cell's stack that goes to a stack of
    // its own -> byte 1 and the items as 150 gives them | byte 0, String why.
    static final short ITEMS = 150;
    static final short EQUIP = 151;
    static final short SPLIT = 152;
    /** The player's items as the server last sent them. */
    ItemStore items = new ItemStore();
    /** Item names by the decimal string of their id, from the meta tables read so far. */
    private Hashtable itemNames = new Hashtable();

    final void sendEquip(int bagIndex) {
        this.writer.reset();
        this.writer.writeByte((byte) bagIndex);
        this.connection.send(EQUIP, this.writer.toByteArray());
    }

    /** Splits the quantity that mode 18 left in splitQuantity off the bag item under the cursor. */
    final void sendSplit() {
        short quantity = Short.parseShort(this.client.splitQuantity);
        this.writer.reset();
        this.writer.writeByte((byte) this.client.cursorIndex);
        this.writer.writeByte((byte) (quantity >> 8));
        this.writer.writeByte((byte) quantity);
        this.connection.send(SPLIT, this.writer.toByteArray());
    }

    /**
     * Reads a count and that many item cells from reader. An item's name is the entry of its id
     * in the meta table of its kind, /data/meta/[Constants.kindResourceIds[kind]].meta.
     */
    private ItemInfo[] readCells() {
        ItemInfo[] cells = new ItemInfo[this.reader.readByte()];
        for (int i = 0; i < cells.length; i++) {
            short id = this.reader.readShort();
            if (id != -1) {
                ItemInfo item = new ItemInfo();
                item.itemId = id;
                item.kind = this.reader.readByte();
                item.slot = this.reader.readByte();
                item.requiredLevel = this.reader.readShort();
                item.upgrade = this.reader.readByte();
                item.count = this.reader.readShort();
                CacheValue names = (CacheValue) CacheRegistry.lookup(CacheRegistry.META_TYPE,
                        String.valueOf(Constants.kindResourceIds[item.kind]), true);
                this.itemNames = names.addEntries(new short[] {id}, this.itemNames);
                item.baseName = (String) this.itemNames.get(String.valueOf(id));
                cells[i] = item;
            }
        }
        return cells;
    }

    // Chat, social, guild and mail
    // Requests of chat, social, guild and mail (client to server; a reply carries its request's
    // command; ok is byte 1 done, 0 refused):
    //   200 chat: byte type (1 private, 2 team, 3 guild, 4 world, 5 country, 6 area), String to
    //       ("" on the open channels), String text, int id of the message answered (0 none)
    //       -> [byte 1][byte type][String from][String to][String text][int id][byte n][n x (byte
    //       link type, String link text)], the line relayed, its links as RichText reads them
    //       (Constants.linkColors) | [byte 0][String why]; a private line also comes, unasked, to
    //       its recipient, who can answer it through the reply form (mode 2) with its id
    //   201 team invite: String name -> [byte ok][String message], when ok [byte n][n x String member]
    //   202 friend: boolean add, String name      203 blacklist: boolean add, String name
    //   204 enemy list: byte action (2 adds), int id, String name      -> [byte ok][String message]
    //   205 title: byte kind (1 sworn title, 2 signature), String text, byte 0
    //       -> [byte ok][byte kind][String text, or why when refused]
    //   206 guild target: String name -> [byte found][String message]
    //   207 guild search: byte kind (0 by class), byte value -> [byte n][n x String name]
    //   208 mail: String from, String title, String to, String body -> [byte ok][String message]
    //   209 mail list: String owner -> [byte n][n x (String from, String title, String date,
    //       byte state: 0 unread, 1 read)]
    //   210 relation list (empty) -> [byte n][n x String friend]
    //   211 read mail: String owner, byte place in the mail list -> [byte 1][String from]
    //       [String title][String body], the mail read from now on | [byte 0][String why]
    //   212 guild info (empty) -> [String guild id, "" for none][String announcement]
    //   254 guild announcement: String guild id, String text -> [byte ok][String text, or why]
    //   255 item list: byte kind (1 bag, 0 the magic items), int player id, int index -> [byte n]
    //       [n x String name] (the items of that bag in the order of its cells; the chat form's
    //       item and magic item pickers list them, and the one picked at place p goes into the chat
    //       line as "/bag" bag p, p from 01, as the form's hint says: bag 1, or 6 for the magic
    //       items; the server relays it as the item's link)
    static final short CHAT = 200;
    static final short TEAM_INVITE = 201;
    static final short FRIEND = 202;
    static final short BLACKLIST = 203;
    static final short ENEMY = 204;
    static final short TITLE = 205;
    static final short GUILD_TARGET = 206;
    static final short GUILD_SEARCH = 207;
    static final short MAIL = 208;
    static final short MAIL_LIST = 209;
    static final short RELATIONS = 210;
    static final short MAIL_READ = 211;
    static final short GUILD_INFO = 212;
    static final short GUILD_NOTICE = 254;
    static final short ITEM_LIST = 255;
    /** RichText theme (Constants.themePrefixes) of each chat type 1 to 6. */
    static final byte[] CHAT_THEMES = {10, 6, 3, 2, 4, 0, 1};
    /** The last line sent on the world, country or area channel; their forms offer it again. */
    String lastBroadcast = "";
    /** The player's team, by name; empty out of a team. */
    Vector teamMembers = new Vector();
    Guild guild = new Guild(this);
    /** The social form open (its mode), 0 once its request is sent. */
    int pendingAction;
    /** Chat lines (RichText), the oldest first; the chat popup (ChatScreen) shows them. */
    Vector chatLines = new Vector();
    /** Set while a chat picker waits for its panel. */
    boolean pickerPending;
    /** Names of the picker's items, as the last item list gave them. */
    Vector pickerItems = new Vector();
    /** The sender and the id of the last private line received, which the chat popup answers; null before one. */
    String replyTo;
    int replyId;
    /** The mail list's row whose mail was asked for last. */
    ListItemView mailRow;

    final void sendMessage(byte type, String text, String to, int answered) {
        if (type >= 4) {
            this.lastBroadcast = text;
        }
        this.writer.reset();
        this.writer.writeByte(type);
        this.writer.writeString(to == null ? "" : to);
        this.writer.writeString(text);
        this.writer.writeInt(answered);
        this.connection.send(CHAT, this.writer.toByteArray());
    }

    /** Invites name into the player's team. */
    final void inviteToTeam(String name) {
        this.sendName(TEAM_INVITE, name);
    }

    final void setRelation(boolean add, String name) {
        this.sendFlagName(FRIEND, add, name);
    }

    final void setBlacklisted(boolean add, String name) {
        this.sendFlagName(BLACKLIST, add, name);
    }

    final void sendEnemyAction(byte action, int id, String name) {
        this.writer.reset();
        this.writer.writeByte(action);
        this.writer.writeInt(id);
        this.writer.writeString(name);
        this.connection.send(ENEMY, this.writer.toByteArray());
    }

    /** Sets the player's sworn title (kind 1) or signature (kind 2); the reply closes the form. */
    final void setTitle(byte kind, String text, byte flag) {
        this.writer.reset();
        this.writer.writeByte(kind);
        this.writer.writeString(text);
        this.writer.writeByte(flag);
        this.connection.send(TITLE, this.writer.toByteArray());
    }

    /** Sends a mail from the player; the reply closes the form. */
    final void sendMail(String title, String to, String body) {
        this.writer.reset();
        this.writer.writeString(this.player.characterName);
        this.writer.writeString(title);
        this.writer.writeString(to);
        this.writer.writeString(body);
        this.connection.send(MAIL, this.writer.toByteArray());
    }

    final void requestMailList() {
        this.sendName(MAIL_LIST, this.player.characterName);
    }

    /** The mail of a row of the mail list, which shows as read once the server has given it. */
    final void readMail(ListItemView row) {
        this.mailRow = row;
        this.writer.reset();
        this.writer.writeString(this.player.characterName);
        this.writer.writeByte((byte) row.index);
        this.connection.send(MAIL_READ, this.writer.toByteArray());
    }

    /** The player's friends, to pick a mail's recipient from. */
    final void openRelationList() {
        this.send(RELATIONS);
    }

    final void requestGuildInfo() {
        this.send(GUILD_INFO);
    }

    final void requestItemList(byte kind, int playerId, int index) {
        this.writer.reset();
        this.writer.writeByte(kind);
        this.writer.writeInt(playerId);
        this.writer.writeInt(index);
        this.connection.send(ITEM_LIST, this.writer.toByteArray());
    }

    /** A request already written in payload (Guild's). */
    final void sendPacket(int command, byte[] payload) {
        this.connection.send(command, payload);
    }

    private void sendName(short command, String name) {
        this.writer.reset();
        this.writer.writeString(name);
        this.connection.send(command, this.writer.toByteArray());
    }

    private void sendFlagName(short command, boolean flag, String name) {
        this.writer.reset();
        this.writer.writeBoolean(flag);
        this.writer.writeString(name);
        this.connection.send(command, this.writer.toByteArray());
    }

    /**
     * A chat line in the theme of its channel, kept with the last few; its links, links x [byte
     * type][String text], are read from reader.
     */
    final void addChatLine(byte theme, String text, int links) {
        RichText line = new RichText();
        line.theme = theme;
        line.allocate(links, 0);
        for (int i = 0; i < links; i++) {
            line.linkTypes[i] = this.reader.readByte();
            line.links[i] = this.reader.readString();
        }
        line.setText(text);
        this.chatLines.addElement(line);
        if (this.chatLines.size() > ChatScreen.LINES) {
            this.chatLines.removeElementAt(0);
        }
    }

    /** Replies 200 to 255 of this section, with the payload in reader. */
    private void onChatReply(int command) {
        switch (command) {
            case CHAT:
                if (this.reader.readByte() == 1) {
                    byte type = this.reader.readByte();
                    String from = this.reader.readString();
                    String to = this.reader.readString();
                    String text = this.reader.readString();
                    int id = this.reader.readInt();
                    this.addChatLine(CHAT_THEMES[type], type == 1 ? from + " > " + to + ": " + text : from + ": " + text, this.reader.readByte());
                    if (type == 1 && !from.equals(this.player.characterName)) {
                        this.replyTo = from;
                        this.replyId = id;
                    }
                } else {
                    this.showMessage(this.reader.readString());
                }
                break;
            case TEAM_INVITE:
                if (this.reader.readByte() == 1) {
                    String message = this.reader.readString();
                    this.teamMembers.removeAllElements();
                    for (int n = this.reader.readByte(); n > 0; n--) {
                        this.teamMembers.addElement(this.reader.readString());
                    }
                    this.showMessage(message);
                } else {
                    this.showMessage(this.reader.readString());
                }
                break;
            case TITLE: {
                boolean ok = this.reader.readByte() == 1;
                byte kind = this.reader.readByte();
                String text = this.reader.readString();
                if (!ok) {
                    this.client.showAlert(text, 2000);
                    break;
                }
                if (kind == 2) {
                    this.client.signature = text;
                }
                this.client.resume();
                this.showMessage(text);
                break;
            }
            case MAIL:
                if (this.reader.readByte() == 1) {
                    this.client.mailFormOpen = false;
                    this.client.resume();
                    this.showMessage(this.reader.readString());
                    this.requestMailList();
                } else {
                    this.client.showAlert(this.reader.readString(), 2000);
                }
                break;
            case MAIL_LIST:
            case RELATIONS: {
                int count = this.reader.readByte();
                ListItemView[] rows = new ListItemView[count];
                for (int i = 0; i < count; i++) {
                    rows[i] = new ListItemView();
                    rows[i].index = i;
                    if (command == MAIL_LIST) {
                        rows[i].holderName = "[" + this.reader.readString() + "] " + this.reader.readString();
                        rows[i].expiry = this.reader.readString();
                        rows[i].state = this.reader.readByte();
                        rows[i].read = rows[i].state == 1;
                    } else {
                        rows[i].holderName = this.reader.readString();
                        rows[i].expiry = "";
                        rows[i].showIcon = false;
                    }
                }
                ScreenManager.current = new MailList(this.client, rows, command == RELATIONS);
                break;
            }
            case MAIL_READ:
                if (this.reader.readByte() == 1) {
                    this.mailRow.read = true;
                    this.mailRow.state = 1;
                    this.showMessage("[" + this.reader.readString() + "] " + this.reader.readString() + ": " + this.reader.readString());
                } else {
                    this.showMessage(this.reader.readString());
                }
                break;
            case GUILD_INFO:
                this.player.guildId = this.reader.readString();
                this.guild.announcement = this.reader.readString();
                break;
            case GUILD_NOTICE:
                if (this.reader.readByte() == 1) {
                    this.guild.announcement = this.reader.readString();
                    this.addChatLine(CHAT_THEMES[3], this.guild.announcement, 0);
                } else {
                    this.showMessage(this.reader.readString());
                }
                break;
            case GUILD_SEARCH: {
                StringBuffer names = new StringBuffer();
                for (int n = this.reader.readByte(); n > 0; n--) {
                    names.append(this.reader.readString()).append(n > 1 ? ", " : "");
                }
                this.showMessage(names.toString());
                break;
            }
            case ITEM_LIST:
                this.pickerItems.removeAllElements();
                for (int n = this.reader.readByte(); n > 0; n--) {
                    this.pickerItems.addElement(this.reader.readString());
                }
                // the chat form's item picker or magic item picker waits for them
                if (GameScreen.itemPickerOpen || this.pickerPending) {
                    this.client.showPicker();
                }
                break;
            default:
                // 202 to 204 and 206: [byte ok][String message]
                this.reader.readByte();
                this.showMessage(this.reader.readString());
        }
    }

    // Market, money and account security
    // Requests of the market, money and account security (client to server; a reply carries its
    // request's command; ok is byte 1 done, 0 refused; a long is two ints, high then low):
    //   250 market search: String name, int lowest level (-1 none), int highest level (-1 none),
    //       byte lowest quality (ItemInfo.qualityLabels), boolean usable only, byte category,
    //       3 x byte sub-category (0 any) -> [byte n][n x (String name, short level, byte quality,
    //       int price in copper)]
    //   251 auction: String item, short quantity, int seconds, int start price, int buyout (copper)
    //       -> [byte ok][String message]
    //   252 trade money: byte kind (0 the trade), byte slot, long amount, boolean 0
    //       -> [byte ok][long amount] | [byte 2][String hint][int request], the high password is
    //       asked first (mode 37)
    //   253 wallet (empty) -> [long money]
    //   256 guest registration: 7 x String (account, password, character name, operator, real
    //       name, document type, document number) -> [byte ok][String message]
    //   257 guest values (empty) -> [String account prefix][String password prefix][String name]
    //   258 high password: String account, String password, String high password
    //       -> [byte ok][String message]
    //   259 high password check: int request, String high password -> [byte ok][String message];
    //       when right, the request waiting on it (252's) is carried out
    //   261 merge fix: int slot (0 to 5), String text, String password, String again, byte 0
    //       -> [byte ok][String message]
    //   262 buy: String item (a name of the search's matches), short count -> [byte ok][String message]
    static final short MARKET = 250;
    static final short AUCTION = 251;
    static final short TRADE_MONEY = 252;
    static final short WALLET = 253;
    static final short GUEST = 256;
    static final short GUEST_VALUES = 257;
    static final short HIGH_PASSWORD = 258;
    static final short HIGH_CHECK = 259;
    static final short MERGE_FIX = 261;
    static final short BUY_ITEM = 262;
    /**
     * The market search as mode 9 leaves it: name, lowest and highest level ("-1" none), quality,
     * then the labels of the category and its three sub-levels ("" where not chosen).
     */
    String[] formData = new String[8];
    /** Indices of the search's category and sub-levels (0 to 3) and of its quality (4). */
    byte[] searchIndices = new byte[5];
    /** Usable items only. */
    boolean usableOnly;
    /** The last search's matches (ItemInfo: name, level and price in value), as its list shows them. */
    Vector marketItems = new Vector();
    /** The auction form's parts: start and buyout in gold, silver, copper; duration; quantity. */
    String[] auctionFields = new String[8];
    /** The money a trade offers, in copper, as the server last took it. */
    MoneyCounter tradeMoney = new MoneyCounter();
    /** The guest registration's values from the server: account and password prefixes, name. */
    String accountPrefix = "";
    String passwordPrefix = "";
    String guestName = "";
    /** The characters named by a merge fix of slot 3. */
    String[] characterName;
    /** What the high password is asked for, and the request waiting on it (mode 37). */
    String highPasswordHint = "";
    int highPasswordRequest;

    /** Sends the search that mode 9 wrote into formData, searchIndices and usableOnly. */
    final void sendMarketSearch() {
        this.writer.reset();
        this.writer.writeString(this.formData[0]);
        this.writer.writeInt(Integer.parseInt(this.formData[1]));
        this.writer.writeInt(Integer.parseInt(this.formData[2]));
        this.writer.writeByte(this.searchIndices[4]);
        this.writer.writeBoolean(this.usableOnly);
        this.writer.writeByte(this.searchIndices[0]);
        // a sub-level left unchosen has "" in formData and counts as any
        for (int i = 1; i < 4; i++) {
            this.writer.writeByte(this.formData[4 + i].equals("") ? 0 : this.searchIndices[i]);
        }
        this.connection.send(MARKET, this.writer.toByteArray());
    }

    /** Puts the auction panel's item up at the form's quantity and duration. */
    final void sendAuction(String item, int start, int buyout) {
        int seconds = ActionForm.durationSeconds[0];
        for (int i = 0; i < ActionForm.durationLabels.length; i++) {
            if (ActionForm.durationLabels[i].equals(this.auctionFields[6])) {
                seconds = ActionForm.durationSeconds[i];
            }
        }
        this.writer.reset();
        this.writer.writeString(item);
        short quantity = this.auctionFields[7] == null ? 0 : Short.parseShort(this.auctionFields[7]);
        this.writer.writeByte((byte) (quantity >> 8));
        this.writer.writeByte((byte) quantity);
        this.writer.writeInt(seconds);
        this.writer.writeInt(start);
        this.writer.writeInt(buyout);
        this.connection.send(AUCTION, this.writer.toByteArray());
    }

    final void sendTradeMoney(byte kind, byte slot, long amount, boolean flag) {
        this.writer.reset();
        this.writer.writeByte(kind);
        this.writer.writeByte(slot);
        this.writeLong(amount);
        this.writer.writeBoolean(flag);
        this.connection.send(TRADE_MONEY, this.writer.toByteArray());
    }

    final void requestWallet() {
        this.send(WALLET);
    }

    final void addAccount(String[] fields) {
        this.writer.reset();
        for (int i = 0; i < fields.length; i++) {
            this.writer.writeString(fields[i]);
        }
        this.connection.send(GUEST, this.writer.toByteArray());
    }

    /** The guest registration form opens when these come. */
    final void requestGuestValues() {
        this.send(GUEST_VALUES);
    }

    final void changePasswords(String account, String password, String high) {
        this.writer.reset();
        this.writer.writeString(account);
        this.writer.writeString(password);
        this.writer.writeString(high);
        this.connection.send(HIGH_PASSWORD, this.writer.toByteArray());
    }

    final void sendHighPassword(int request, String high) {
        this.writer.reset();
        this.writer.writeInt(request);
        this.writer.writeString(high);
        this.connection.send(HIGH_CHECK, this.writer.toByteArray());
    }

    final void sendRename(int slot, String text, String password, String again, byte flag) {
        this.writer.reset();
        this.writer.writeInt(slot);
        this.writer.writeString(text);
        this.writer.writeString(password);
        this.writer.writeString(again);
        this.writer.writeByte(flag);
        this.connection.send(MERGE_FIX, this.writer.toByteArray());
    }

    final void buyItem(String item, int count) {
        this.writer.reset();
        this.writer.writeString(item);
        this.writer.writeByte((byte) (count >> 8));
        this.writer.writeByte((byte) count);
        this.connection.send(BUY_ITEM, this.writer.toByteArray());
    }

    private void writeLong(long value) {
        this.writer.writeInt((int) (value >>> 32));
        this.writer.writeInt((int) value);
    }

    private long readLong() {
        long high = this.reader.readInt();
        return (high << 32) | (this.reader.readInt() & 0xFFFFFFFFL);
    }

    /** Replies 250 to 262 of this section, with the payload in reader. */
    private void onMarketReply(int command) {
        switch (command) {
            case MARKET: {
                this.marketItems.removeAllElements();
                String[] labels = new String[this.reader.readByte()];
                byte[] qualities = new byte[labels.length];
                for (int i = 0; i < labels.length; i++) {
                    ItemInfo item = new ItemInfo();
                    item.baseName = this.reader.readString();
                    item.requiredLevel = this.reader.readShort();
                    qualities[i] = this.reader.readByte();
                    item.value = this.reader.readInt();
                    this.marketItems.addElement(item);
                    labels[i] = item.getFullName() + " " + Widget.money(item.value);
                }
                this.client.showMarket(labels, qualities);
                break;
            }
            case AUCTION:
                if (this.reader.readByte() == 1) {
                    this.client.mainMenu = null;
                    ScreenManager.current = null;
                }
                this.showMessage(this.reader.readString());
                break;
            case TRADE_MONEY: {
                byte result = this.reader.readByte();
                if (result == 2) {
                    this.highPasswordHint = this.reader.readString();
                    this.highPasswordRequest = this.reader.readInt();
                    // the high password kept by mode 33 answers for the player; none kept, mode 37 asks
                    if (this.client.highPassword != null) {
                        this.sendHighPassword(this.highPasswordRequest, this.client.highPassword);
                    } else {
                        this.client.openForm(37, null, 0);
                    }
                } else if (result == 1) {
                    this.tradeMoney.amount = this.readLong();
                } else {
                    this.player.money = this.readLong();
                    this.showMessage("Ba\u0323n kh\u00f4ng \u0111u\u0309 ti\u00ea\u0300n");
                }
                break;
            }
            case WALLET:
                this.player.money = this.readLong();
                break;
            case GUEST_VALUES:
                this.accountPrefix = this.reader.readString();
                this.passwordPrefix = this.reader.readString();
                this.guestName = this.reader.readString();
                Display.getDisplay(this.app.display).setCurrent(new ActionForm(16, false, null, this.client, 0));
                break;
            case HIGH_PASSWORD:
                if (this.reader.readByte() == 1) {
                    this.client.securityMode = 1;
                }
                this.showMessage(this.reader.readString());
                break;
            default:
                // 256, 259, 261 and 262: [byte ok][String message]
                this.reader.readByte();
                this.showMessage(this.reader.readString());
        }
    }

    // NPC dialog, server forms and gift code
    // 300 talk [int npc id] -> int portrait id (npcPortrait), then the dialog as
    // DialogController.load reads it: byte mode, int npc id, boolean (unused), byte n, n x String
    // line, then for mode 1 byte choice (0 buy, 1 skills, 2 the NPC's functions) and byte item,
    // mode 2 byte script and byte arg, mode 3 byte kind, short a, int b. 301 buy [byte item] ->
    // byte 1 paid | 0 unpaid, String message. 302 NPC action [byte kind][short a][int b] -> byte 1,
    // String title, the form as DataForm reads it | byte 0, String message. 304 form reply [short
    // npc id][byte answer wanted][the form's reply] -> String message, only when answer wanted is
    // 1. 305 the NPC's functions [int npc id] -> byte rows, each byte n, n x [String label, String
    // kind, String argument, String description]; kind "0" opens the gift code form with the
    // argument filled in, any other kind k sends 302 [k][0][the argument as int]. 306 gift code
    // [String code] -> byte 1 accepted | 0 refused, String message.
    static final short TALK = 300;
    static final short BUY = 301;
    static final short NPC_ACTION = 302;
    static final short FORM_REPLY = 304;
    static final short FUNCTIONS = 305;
    static final short GIFT_CODE = 306;
    /**
     * Portrait of the NPC speaking, from the last dialog: DialogController draws the tile resource
     * of that name, or the bundled /tt.png for 7167.
     */
    int npcPortrait;
    /** The NPC last talked to; requestFunctions(npcId) asks for its functions. */
    int npcId;
    /** The NPC's functions (NpcFunction) that screen 17 lists, GameScreen.selectedIndex on one. */
    Vector npcFunctions = new Vector();
    /** Fields of each function of the last list by [row][column]: label, kind, argument, description. */
    String[][][] functionFields;
    /** The function chosen last in screen 17; the gift code form shows its description. */
    NpcFunction chosenFunction;
    /**
     * How many levels of the item panels' operation popup are open (stage); script 9 backs out
     * of them. ItemPanel sets it: 1 while its popup of a bag item's actions is open, else 0.
     */
    PopupLevels popupLevels = new PopupLevels();

    static final class PopupLevels {
        int stage;
    }

    /** Talking to an NPC: the server answers with its dialog (300). */
    final void talkTo(int npc) {
        this.npcId = npc;
        this.writer.reset();
        this.writer.writeInt(npc);
        this.connection.send(TALK, this.writer.toByteArray());
    }

    final void buy(byte item) {
        this.writer.reset();
        this.writer.writeByte(item);
        this.connection.send(BUY, this.writer.toByteArray());
    }

    final void sendNpcAction(byte kind, short a, int b) {
        this.writer.reset();
        this.writer.writeByte(kind);
        this.writer.writeByte((byte) (a >> 8));
        this.writer.writeByte((byte) a);
        this.writer.writeInt(b);
        this.connection.send(NPC_ACTION, this.writer.toByteArray());
    }

    /** A server form's reply; with answer 1 the server answers with a message. */
    final void sendFormReply(short npc, byte[] reply, int answer) {
        this.writer.reset();
        this.writer.writeByte((byte) (npc >> 8));
        this.writer.writeByte((byte) npc);
        this.writer.writeByte((byte) answer);
        for (int i = 0; i < reply.length; i++) {
            this.writer.writeByte(reply[i]);
        }
        this.connection.send(FORM_REPLY, this.writer.toByteArray());
    }

    /** Asks for the functions of NPC npc, which screen 17 then lists (305). */
    final void requestFunctions(int npc) {
        this.writer.reset();
        this.writer.writeInt(npc);
        this.connection.send(FUNCTIONS, this.writer.toByteArray());
    }

    final void submitCode(String code) {
        this.writer.reset();
        this.writer.writeString(code);
        this.connection.send(GIFT_CODE, this.writer.toByteArray());
    }

    /** In the game, past the character screen. */
    final boolean isPlaying() {
        return this.state == MODE_ACTIVE && this.characterScreen == null;
    }

    /**
     * A walkthrough starts from the player: the world's view is put back on the player, wherever
     * it was scrolled to.
     */
    final void centerOnPlayer() {
        if (this.client.world != null && this.player != null) {
            this.client.world.centerOn(this.player.posX, this.player.posY);
        }
    }

    // Top-up
    // 497 value list (no body) -> byte count, count x [String value sent with a card, String name
    // shown]; the entry at index 5 opens the SMS dialog. 470 card [String value][String code]
    // [String account][String serial] -> byte result (1 paid), String message. 508 SMS (no body)
    // -> byte 1, String number, String text | byte other, String message.

    /** The top-up screen while it is open; the replies 470, 497 and 508 go to it. */
    RechargeMenu rechargeMenu;

    /**
     * Opens the top-up screen over the game (ScreenManager.current) and asks the server for its
     * value list.
     */
    final void openRecharge() {
        this.rechargeMenu = new RechargeMenu(this);
        ScreenManager.current = this.rechargeMenu;
        this.rechargeMenu.requestMenu();
    }

    /**
     * Closes the top-up screen for good (it lets go of its dialog and of the session) and has the
     * game canvas show its screen `screen` (GameScreen.showScreen); the menu's back row asks for
     * 3.
     */
    public final void setScreen(byte screen, boolean open) {
        this.rechargeMenu.release();
        this.rechargeMenu = null;
        this.client.showScreen(screen, open);
    }

    // New-player tutorial
    // 427 tutorial done [byte 0] (TutorialController, at the end of each of its sequences): no
    // reply; the server records it.

    /** The new-player tutorial while it runs, else null; the game canvas's tutorial layer runs it. */
    TutorialController tutorial;
    /**
     * Set while an NPC dialog is shown (GameScreen.dialog; the tutorial layer sets it each frame):
     * the tutorial then leaves every key to the dialog and, while it waits for the player to come
     * near a unit (state 1), hides its bubble.
     */
    boolean dialogShown;

    /**
     * A character just created (CharacterSelectScreen.roleCreated) is in the world: the tutorial
     * starts on its first sequence, walking to Th\u00e1i V\u00e2n Ti\u00ean T\u1eed and talking to her.
     */
    final void startTutorial() {
        CharacterSelectScreen.roleCreated = false;
        this.tutorial = new TutorialController();
        this.tutorial.startSequence((byte) 0, this);
    }

    /**
     * The player's unit stands: its animation back to its first frame. The tutorial calls it when a
     * sequence starts and when the player has walked up to the unit that a step names.
     */
    final void restartIdle() {
        this.player.animIndex = 0;
    }
}
