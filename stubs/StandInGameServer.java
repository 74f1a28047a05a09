import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the game's game server (the one a server list row names), as far as the character
 * screen reaches: it is no rebuild of it. It keeps each account's characters in memory and
 * computes every reply from the request. StandInServer starts it beside the login server.
 *
 * TCP on 127.0.0.1:port; every packet, both ways, is [int length][short command][payload], length
 * counting the command and the payload; a reply carries its request's command. Values are
 * big-endian, Strings as DataOutputStream.writeUTF writes them (ByteReader's encoding):
 *   11 sign-in: int account id          -> byte securityMode: 1 when the account has a high
 *                                          password (setHighPassword), else 0
 *   20 list: boolean (not used here)    -> 1, byte count, count x [int id, int classId, String name,
 *                                          byte job, byte gender, byte country, short level,
 *                                          String mapName, boolean needsRename] | 0 before sign-in
 *   18 templates (empty)                -> 1, byte 8, 8 x [int classId (= job * 2 + gender),
 *                                          short level 1], byte country (the one with fewer
 *                                          characters), byte job 0
 *   16 create: int account, String name, byte job, gender, country
 *                                       -> 1, int id, String map name of the country
 *                                          | 4 name taken | 5 name not allowed | 3 four already
 *   22 delete: int role id, String word -> 1 when the word is the account's high password, or
 *                                          "delete" when it has none | 2 wrong word while the
 *                                          account has a high password | 0 otherwise (or not the
 *                                          account's role)
 *   303 rename: int account, String name, int classId (the account's role of that class that is
 *       marked for renaming)            -> 1 | -1 empty or too long, or no such role | -2 a
 *                                          character that is not a letter or digit | -3 taken
 *   12 role info (entering the game): int account, String password, int role id
 *                                       -> 1, int x, int y (the role's place) | 0 not its role
 *   497 top-up values (empty)           -> byte 6, 6 x [String value sent with a card, String
 *                                          name shown]: mobi, vina, viettel, vtc, gate, sms
 *   470 card: String value, code, account name, serial
 *                                       -> 0 (never paid), String message naming the card
 *   508 SMS top-up (empty)              -> 1, String number "8700", String text "NAP <account id>"
 *   12 (continued) after x, y: the world, as GameSession's "World view" comment gives it: the
 *       player, a 40 x 40 map of tile set "1" with objects of sheet "2" (one of them animated), and
 *       UNITS, a unit for each NPC of NPCS: the NPC "Thai van tien tu" and the monster "Hoa ho yeu"
 *       near the start, the others further down the map
 *   100 menu (empty)                    -> 1, the world's menu (mode 0; items lead to menus of
 *                                          modes 1, 2 and 3)
 *   101-107 a menu choice               -> 0, String text naming the request and its values
 *                                          | 2, short command: an item of MENU_OPENERS (101)
 *                                          | 3, byte mode, int target | 4 | 5: an item of
 *                                          CLIENT_OPENERS (101): a form, the mail list, the top-up
 *   108 page (empty)                    -> String text of the page of screen 23
 *   110 move: int x, int y              -> no reply; the role's place becomes x, y
 *   150 items (empty)                   -> the bag, then the equipment: each byte count, count x
 *                                          [short id (-1 empty), byte kind, byte slot, short
 *                                          required level, byte upgrade, short count] (StandInItems)
 *   151 equip: byte bag cell            -> 1, byte bag cell, byte equipment place | 0 refused
 *   152 split: byte bag cell, short quantity
 *                                       -> 1, the bag and the equipment as 150 | 0, String why
 *   300 talk: int npc id (the client talks to unit n - 1 of the world as NPC n)
 *                                       -> int portrait id, byte mode, int npc id, boolean false,
 *                                          byte n, n x String line, then mode 1: byte choice,
 *                                          byte item; mode 2: byte script, byte arg; mode 3:
 *                                          byte kind, short a, int b (NPCS; no reply for others)
 *   301 buy: byte item                  -> 0 (never paid), String message
 *   302 NPC action: byte kind, short a, int b
 *                                       -> kind 1: 1, String title, short npc id, byte flags 13,
 *                                          String ok, String cancel, byte 3 items (info text,
 *                                          text field 1, choice 2), byte 2 reply codes 7, 9
 *                                          | 0, String message
 *   304 form reply: short npc id, byte answer wanted, byte ok, byte n, n x record, byte m, m x
 *       code                            -> String message listing the values, only when answer
 *                                          wanted is 1 (formReplies keeps every reply)
 *   305 NPC functions: int npc id       -> byte 1 row, byte 2, 2 x [String label, kind, argument,
 *                                          description]: gift code (kind 0), sign-up form (1, 4)
 *   306 gift code: String code          -> 1, String message for a code of GIFT_CODES not used by
 *                                          the account yet | 0, String message
 *   427 tutorial done: byte 0           -> no reply; kept in tutorialReports as "role payload"
 *   200-212, 254, 255 chat, social, guild and mail; 250-262 market, money and account security:
 *                                       StandInSocial (formats in GameSession's sections); a
 *                                       private line (200) also goes, unasked, to its recipient
 *                                       while that character is in the game (push)
 * A name is allowed with 1 to 6 letters or digits. A role added with a name that is not allowed
 * (addRole) is marked for renaming.
 */
public final class StandInGameServer {

    static final String[] START_MAPS = {"\u0110\u00f4ng Th\u00e0nh", "T\u00e2y Th\u00e0nh"};

    /** One character. */
    static final class Role {
        int id;
        int account;
        String name;
        byte job;
        byte gender;
        byte country;
        short level = 1;
        int x = 240;
        int y = 240;

        int classId() {
            return job * 2 + gender;
        }
    }

    private final Vector<Role> roles = new Vector<Role>();

    private final Hashtable<Integer, String> highPasswords = new Hashtable<Integer, String>();

    private int nextRoleId = 1;

    private final ServerSocket server;

    /**
     * Binds 127.0.0.1:port (0 picks a free one) and accepts connections on a background thread,
     * each served on a thread of its own.
     */
    public StandInGameServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread("stand-in game") {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket client = server.accept();
                        new Thread("stand-in game connection") {
                            public void run() {
                                serve(client);
                            }
                        }.start();
                    } catch (IOException ex) {
                        // accept fails once stop() closes the socket, which ends the loop
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    public synchronized void setHighPassword(int account, String password) {
        highPasswords.put(Integer.valueOf(account), password);
    }

    /** Adds a character as if created earlier; a name not allowed marks it for renaming. */
    public synchronized int addRole(int account, String name, int job, int gender, int country) {
        Role role = new Role();
        role.id = nextRoleId++;
        role.account = account;
        role.name = name;
        role.job = (byte) job;
        role.gender = (byte) gender;
        role.country = (byte) country;
        roles.addElement(role);
        return role.id;
    }

    /** The account's characters' names, in list order. */
    public synchronized Vector<String> names(int account) {
        Vector<String> names = new Vector<String>();
        for (Role role : rolesOf(account)) {
            names.addElement(role.name);
        }
        return names;
    }

    /**
     * Answers the packets of one connection until the client closes it. The account is the one
     * the connection signed in with (11).
     */
    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            int account = -1;
            while (true) {
                int length;
                try {
                    length = in.readInt();
                } catch (IOException ex) {
                    break;
                }
                int command = in.readShort();
                byte[] payload = new byte[length - 2];
                in.readFully(payload);
                DataInputStream request = new DataInputStream(new ByteArrayInputStream(payload));
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                DataOutputStream reply = new DataOutputStream(data);
                if (command == 11) {
                    account = request.readInt();
                    connections.put(Integer.valueOf(account), out);
                }
                if (!answer(command, account, request, reply)) {
                    continue;
                }
                send(out, command, data.toByteArray());
            }
        } catch (IOException ex) {
            System.err.println("stand-in game: " + ex);
        } finally {
            try {
                connections.values().remove(client.getOutputStream());
                client.close();
            } catch (IOException ex) {
                System.err.println("stand-in game: " + ex);
            }
        }
    }

    /** The connection of each account signed in, as push finds it. */
    private final Hashtable<Integer, OutputStream> connections = new Hashtable<Integer, OutputStream>();

    /**
     * Sends a packet, unasked, to the connection of the account that plays the character named
     * name; nothing when that character is not in the game.
     */
    synchronized void push(String name, int command, byte[] data) {
        for (Role role : playing.values()) {
            OutputStream out = connections.get(Integer.valueOf(role.account));
            if (role.name.equalsIgnoreCase(name) && out != null) {
                try {
                    send(out, command, data);
                } catch (IOException ex) {
                    System.err.println("stand-in game: " + ex);
                }
            }
        }
    }

    /** One packet, whole, to a connection's stream, which push may write to from another thread. */
    private static void send(OutputStream out, int command, byte[] data) throws IOException {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        DataOutputStream packetOut = new DataOutputStream(packet);
        packetOut.writeInt(data.length + 2);
        packetOut.writeShort(command);
        packetOut.write(data);
        synchronized (out) {
            out.write(packet.toByteArray());
            out.flush();
        }
    }

    /**
     * Writes the reply data; false for a command this server does not know, which gets no reply.
     */
    private synchronized boolean answer(int command, int account, DataInputStream in, DataOutputStream out) throws IOException {
        switch (command) {
            case 11:
                out.writeByte(highPasswords.containsKey(Integer.valueOf(account)) ? 1 : 0);
                break;
            case 20: {
                in.readBoolean();
                if (account == -1) {
                    out.writeByte(0);
                    break;
                }
                Vector<Role> own = rolesOf(account);
                out.writeByte(1);
                out.writeByte(own.size());
                for (Role role : own) {
                    out.writeInt(role.id);
                    out.writeInt(role.classId());
                    out.writeUTF(role.name);
                    out.writeByte(role.job);
                    out.writeByte(role.gender);
                    out.writeByte(role.country);
                    out.writeShort(role.level);
                    out.writeUTF(START_MAPS[role.country]);
                    out.writeBoolean(!allowed(role.name));
                }
                break;
            }
            case 18: {
                out.writeByte(1);
                out.writeByte(8);
                for (int classId = 0; classId < 8; classId++) {
                    out.writeInt(classId);
                    out.writeShort(1);
                }
                int east = 0;
                for (Role role : roles) {
                    if (role.country == 0) {
                        east++;
                    }
                }
                out.writeByte(east * 2 > roles.size() ? 1 : 0);
                out.writeByte(0);
                break;
            }
            case 16: {
                int owner = in.readInt();
                String name = in.readUTF();
                byte job = in.readByte();
                byte gender = in.readByte();
                byte country = in.readByte();
                if (!allowed(name)) {
                    out.writeByte(5);
                } else if (find(name) != null) {
                    out.writeByte(4);
                } else if (rolesOf(owner).size() >= 4) {
                    out.writeByte(3);
                } else {
                    int id = addRole(owner, name, job, gender, country);
                    out.writeByte(1);
                    out.writeInt(id);
                    out.writeUTF(START_MAPS[country]);
                }
                break;
            }
            case 22: {
                int id = in.readInt();
                String word = in.readUTF();
                String high = highPasswords.get(Integer.valueOf(account));
                Role role = byId(id);
                // an account with a high password deletes with it alone
                if (role != null && role.account == account && word.equals(high == null ? "delete" : high)) {
                    roles.removeElement(role);
                    out.writeByte(1);
                } else {
                    out.writeByte(high != null ? 2 : 0);
                }
                break;
            }
            case 303: {
                int owner = in.readInt();
                String name = in.readUTF();
                int classId = in.readInt();
                Role role = null;
                for (Role r : rolesOf(owner)) {
                    if (r.classId() == classId && !allowed(r.name)) {
                        role = r;
                        break;
                    }
                }
                if (role == null || name.length() == 0 || name.length() > 6) {
                    out.writeByte(-1);
                } else if (!allowed(name)) {
                    out.writeByte(-2);
                } else if (find(name) != null) {
                    out.writeByte(-3);
                } else {
                    role.name = name;
                    out.writeByte(1);
                }
                break;
            }
            case 12: {
                int owner = in.readInt();
                in.readUTF();
                Role role = byId(in.readInt());
                if (role != null && role.account == owner) {
                    out.writeByte(1);
                    out.writeInt(role.x);
                    out.writeInt(role.y);
                    writeWorld(role, out);
                } else {
                    out.writeByte(0);
                }
                break;
            }
            // World view and the server's menu
            case 100:
                out.writeByte(1);
                writeMainMenu(out);
                break;
            case 101: {
                int action = in.readInt();
                if (action >= 91 && action <= 93) {
                    // these items of the world's menu lead to the menus of modes 1 to 3
                    out.writeByte(1);
                    writeMenu(action - 90, out);
                } else if (opens(action)) {
                    out.writeByte(2);
                    out.writeShort(action);
                } else if (action >= CLIENT_ACTION && action < CLIENT_ACTION + CLIENT_OPENERS.length) {
                    Object[] opener = CLIENT_OPENERS[action - CLIENT_ACTION];
                    out.writeByte((Integer) opener[2]);
                    if ((Integer) opener[2] == 3) {
                        out.writeByte((Integer) opener[3]);
                        out.writeInt((Integer) opener[4]);
                    }
                } else {
                    answer(out, "Ch\u1ecdn " + action);
                }
                break;
            }
            case 102: {
                int action = in.readInt();
                // "T\u00e0i s\u1ea3n" (12) tells the player's money
                answer(out, action == 12 ? "T\u00e0i s\u1ea3n: " + StandInSocial.money(account) + " \u0111\u1ed3ng"
                        : "X\u1ebfp h\u1ea1ng " + action + ": " + in.readByte() + " d\u00f2ng");
                break;
            }
            case 103:
                answer(out, "B\u1eaft \u0111\u1ea7u " + in.readByte());
                break;
            case 104: {
                byte flag = in.readByte();
                answer(out, "Ng\u1eef c\u1ea3nh " + flag + " / " + in.readInt());
                break;
            }
            case 105:
                answer(out, "Y\u00eau c\u1ea7u " + in.readInt());
                break;
            case 106:
                answer(out, "M\u00e3 " + in.readInt());
                break;
            case 107: {
                boolean leaf = in.readBoolean();
                int action = in.readInt();
                answer(out, (leaf ? "Tr\u1ea3 l\u1eddi " : "Quay l\u1ea1i ") + action + " / " + in.readByte());
                break;
            }
            case 108:
                out.writeUTF("Th\u00f4ng b\u00e1o: m\u00e1y ch\u1ee7 th\u1eed");
                break;
            case 110: {
                Role role = playing.get(Integer.valueOf(account));
                int x = in.readInt();
                int y = in.readInt();
                if (role != null) {
                    role.x = x;
                    role.y = y;
                }
                return false;
            }
            // Item panels
            case 150:
            case 151:
            case 152: {
                // the level of the account's first role decides what it may wear
                Vector<Role> own = rolesOf(account);
                StandInItems.answer(command, account, own.isEmpty() ? 1 : own.elementAt(0).level, in, out);
                break;
            }
            // Chat, social, guild and mail
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 207:
            case 208:
            case 209:
            case 210:
            case 211:
            case 212:
            case 254:
            case 255:
            // Market, money and account security
            case 250:
            case 251:
            case 252:
            case 253:
            case 256:
            case 257:
            case 258:
            case 259:
            case 261:
            case 262: {
                // StandInSocial keeps these sections' lists; it looks names up among all roles
                Vector<String> names = new Vector<String>();
                Vector<Integer> jobs = new Vector<Integer>();
                for (Role role : roles) {
                    names.addElement(role.name);
                    jobs.addElement(Integer.valueOf(role.job));
                }
                Role me = playing.get(Integer.valueOf(account));
                StandInSocial.answer(this, command, account, me == null ? null : me.name, me == null ? 1 : me.level,
                        names, jobs, highPasswords, in, out);
                break;
            }
            // NPC dialog, server forms and gift code
            case 300: {
                Object[] npc = NPCS.get(Integer.valueOf(in.readInt()));
                if (npc == null) {
                    return false;
                }
                String[] lines = (String[]) npc[3];
                out.writeInt(((Integer) npc[1]).intValue());
                out.writeByte(((Integer) npc[2]).intValue());
                out.writeInt(((Integer) npc[0]).intValue());
                out.writeBoolean(false);
                out.writeByte(lines.length);
                for (String line : lines) {
                    out.writeUTF(line);
                }
                for (int value : (int[]) npc[4]) {
                    out.writeByte(value);
                }
                break;
            }
            case 301:
                // billing is not rebuilt: no purchase is ever paid
                out.writeByte(0);
                out.writeUTF("V\u00e2\u0323t ph\u00e2\u0309m " + in.readByte()
                        + " ch\u01b0a \u0111\u01b0\u01a1\u0323c thanh to\u00e1n: m\u00e1y ch\u1ee7 th\u1eed kh\u00f4ng nh\u1eadn thanh to\u00e1n");
                break;
            case 302: {
                byte kind = in.readByte();
                short a = in.readShort();
                int b = in.readInt();
                if (kind == 1) {
                    writeForm(out, b);
                } else {
                    out.writeByte(0);
                    out.writeUTF("H\u00e0nh \u0111\u00f4\u0323ng " + kind + " " + a + " " + b);
                }
                break;
            }
            case 304: {
                short npc = in.readShort();
                byte answer = in.readByte();
                String reply = readFormReply(in);
                formReplies.addElement(npc + " " + reply);
                if (answer != 1) {
                    return false;
                }
                out.writeUTF("\u0110a\u0303 nh\u00e2\u0323n: " + reply);
                break;
            }
            case 305: {
                in.readInt();
                String[][] functions = {
                        {"Nh\u00e2\u0323p giftcode", "0", "", "Nh\u00e2\u0323p ma\u0303 qua\u0300 t\u0103\u0323ng \u0111\u00ea\u0309 nh\u00e2\u0323n th\u01b0\u01a1\u0309ng"},
                        {"\u0110\u0103ng ky\u0301 thi \u0111\u00e2\u0301u", "1", "4", "\u0110\u0103ng ky\u0301 \u0111\u00f4\u0323i thi \u0111\u00e2\u0301u"}};
                out.writeByte(1);
                out.writeByte(functions.length);
                for (String[] function : functions) {
                    for (String field : function) {
                        out.writeUTF(field);
                    }
                }
                break;
            }
            case 306: {
                String code = in.readUTF().trim().toUpperCase();
                String key = account + "/" + code;
                if (!GIFT_CODES.contains(code)) {
                    out.writeByte(0);
                    out.writeUTF("Giftcode " + code + " kh\u00f4ng \u0111u\u0301ng");
                } else if (usedCodes.contains(key)) {
                    out.writeByte(0);
                    out.writeUTF("Giftcode " + code + " \u0111a\u0303 \u0111\u01b0\u01a1\u0323c s\u01b0\u0309 du\u0323ng");
                } else {
                    usedCodes.addElement(key);
                    out.writeByte(1);
                    out.writeUTF("Giftcode " + code + " h\u01a1\u0323p l\u00ea\u0323: \u0111a\u0303 nh\u00e2\u0323n qua\u0300");
                }
                break;
            }
            // Top-up
            case 497: {
                // the value sent with a card, then the name shown; the client opens its SMS
                // dialog on index 5
                String[] values = {"mobi", "vina", "viettel", "vtc", "gate", "sms"};
                String[] names = {"Mobifone", "Vinaphone", "Viettel", "VTC", "Gate", "SMS"};
                out.writeByte(values.length);
                for (int i = 0; i < values.length; i++) {
                    out.writeUTF(values[i]);
                    out.writeUTF(names[i]);
                }
                break;
            }
            case 470: {
                String value = in.readUTF();
                in.readUTF();
                String user = in.readUTF();
                String serial = in.readUTF();
                // billing is not rebuilt: no card is ever paid
                out.writeByte(0);
                out.writeUTF("Th\u1ebb " + value + " s\u1ed1 seri " + serial + " c\u1ee7a " + user
                        + " ch\u01b0a \u0111\u01b0\u1ee3c n\u1ea1p: m\u00e1y ch\u1ee7 th\u1eed kh\u00f4ng nh\u1eadn thanh to\u00e1n");
                break;
            }
            case 508:
                out.writeByte(1);
                out.writeUTF("8700");
                out.writeUTF("NAP " + account);
                break;
            // New-player tutorial
            case 427: {
                // a sequence of the tutorial has ended: recorded, no reply
                Role me = playing.get(Integer.valueOf(account));
                tutorialReports.addElement((me == null ? "?" : me.name) + " " + in.readByte());
                return false;
            }
            default:
                return false;
        }
        return true;
    }

    // The world and the menus of the enter-game reply and of requests 100-110

    /** The role each account plays, from its enter-game request on. */
    private final Hashtable<Integer, Role> playing = new Hashtable<Integer, Role>();

    /** The role's place in map pixels, as the client last told it. */
    public synchronized int[] placeOf(int roleId) {
        Role role = byId(roleId);
        return new int[] {role.x, role.y};
    }

    static final int MAP_COLS = 40;
    static final int MAP_ROWS = 40;

    private void writeWorld(Role role, DataOutputStream out) throws IOException {
        playing.put(Integer.valueOf(role.account), role);
        out.writeShort(100);
        out.writeUTF(role.name);
        out.writeShort(1104);
        out.writeUTF("1");
        out.writeUTF("2");
        out.writeShort(MAP_COLS);
        out.writeShort(MAP_ROWS);
        for (int r = 0; r < MAP_ROWS; r++) {
            for (int c = 0; c < MAP_COLS; c++) {
                // the ground set has 4 tiles: a border of tile 3 round a checker of 0 and 1
                out.writeByte(r == 0 || c == 0 || r == MAP_ROWS - 1 || c == MAP_COLS - 1 ? 3 : (r + c) & 1);
            }
        }
        // two still objects, then one that steps between the sheet's two cells
        out.writeByte(3);
        for (int[] object : new int[][] {{12, 12, 0, 0}, {18, 16, 1, 0}, {17, 13, 0, 0, 0, 0, 0, 1, 0, 0}}) {
            out.writeShort(object[0]);
            out.writeShort(object[1]);
            out.writeByte(object[2]);
            out.writeByte(object[3]);
            out.writeByte((object.length - 4) / 3);
            for (int i = 4; i < object.length; i++) {
                out.writeByte(object[i]);
            }
        }
        // unit i is NPC i + 1: the tutorial's NPC and monster, by the names its quest steps use,
        // near the start; then every other NPC of NPCS, far enough apart to be talked to one by one
        out.writeByte(UNITS.length);
        for (Object[] unit : UNITS) {
            writeUnit((String) unit[0], (String) unit[1], (Integer) unit[2], (Integer) unit[3], out);
        }
    }

    /** The units of the world, NPC 1 first: name, quest name, map x, y. */
    static final Object[][] UNITS = {
            {"Th\u00e1i V\u00e2n Ti\u00ean T\u1eed", "Tha\u0301i v\u00e2n ti\u00ean t\u01b0\u0309", 320, 220},
            {"H\u1ecfa H\u1ed3 Y\u00eau", "Ho\u0309a h\u00f4\u0300 y\u00eau", 190, 280},
            {"S\u1ee9 Gi\u1ea3", "", 60, 400},
            {"V\u00f5 Quan", "", 180, 400},
            {"H\u01b0\u1edbng D\u1eabn", "", 300, 400},
            {"Hi\u1ec7p Kh\u00e1ch", "", 420, 400},
            {"\u0110\u1ea1o S\u0129", "", 540, 400},
            {"Th\u1ee3 R\u00e8n", "", 120, 520},
            {"Ch\u01b0\u1edfng Qu\u1ef9", "", 240, 520},
            {"S\u01b0 Ph\u1ee5", "", 360, 520}};

    private static void writeUnit(String name, String questName, int x, int y, DataOutputStream out) throws IOException {
        out.writeUTF(name);
        out.writeUTF(questName);
        out.writeShort(1104);
        out.writeInt(x);
        out.writeInt(y);
        out.writeBoolean(true);
        out.writeByte(1);
    }

    private static boolean opens(int action) {
        for (int i = 0; i < MENU_OPENERS.length; i++) {
            if (((Integer) MENU_OPENERS[i][1]).intValue() == action) {
                return true;
            }
        }
        return false;
    }

    private static void answer(DataOutputStream out, String text) throws IOException {
        out.writeByte(0);
        out.writeUTF(text);
    }

    private static void writeItem(String label, int action, int flags, DataOutputStream out) throws IOException {
        out.writeUTF(label);
        out.writeInt(action);
        out.writeByte(flags);
    }

    /**
     * Items of the world's menu that open another area's screen, where the client's code names no
     * opener: {label, Integer request command}. Choosing one is answered with [byte 2][short
     * command], and the client then sends that request with no payload; its reply goes to the
     * area's own case. One line per area.
     */
    static final Object[][] MENU_OPENERS = {
            {"H\u00e0nh trang", Integer.valueOf(150)},
    };

    /** Groups of CLIENT_OPENERS, each a submenu at the end of the world's menu. */
    static final String[] CLIENT_GROUPS = {"X\u00e3 h\u1ed9i", "Bang h\u1ed9i", "Giao d\u1ecbch", "T\u00e0i kho\u1ea3n"};

    static final int CLIENT_ACTION = 1000;

    /**
     * Items of the world's menu that open a screen of the client's own, which no request opens:
     * {group (CLIENT_GROUPS), label, answer kind, ActionForm mode, its target}. Item i has action
     * CLIENT_ACTION + i and is answered [byte 3][byte mode][int target] (the form), [byte 4] (the
     * mail list) or [byte 5] (the top-up).
     */
    static final Object[][] CLIENT_OPENERS = {
            {0, "M\u1eddi t\u1ed5 \u0111\u1ed9i", 3, 3, 0},
            {0, "Th\u00eam b\u1ea1n", 3, 5, 0},
            {0, "Danh s\u00e1ch \u0111en", 3, 6, 0},
            {0, "K\u1ebft ngh\u0129a", 3, 7, 0},
            {0, "B\u1ea3ng \u00e2n o\u00e1n", 3, 30, 0},
            {0, "K\u00fd t\u00ean", 3, 29, 0},
            {0, "H\u00f2m th\u01b0", 4, 0, 0},
            {1, "M\u1eddi v\u00e0o bang", 3, 4, 0},
            {1, "Tin nh\u1eafn bang", 3, 10, 0},
            {1, "T\u00ecm nh\u00e2n v\u1eadt", 3, 12, 0},
            {1, "T\u00ean bang", 3, 13, 0},
            {1, "S\u1ed1 hi\u1ec7u bang", 3, 14, 0},
            {1, "T\u00ecm theo ph\u00e1i", 3, 34, 0},
            {2, "T\u00ecm ch\u1ee3", 3, 9, 0},
            {2, "Ti\u1ec1n giao d\u1ecbch", 3, 28, 0},
            // the buy-quantity form buys the item its label names (the chosen label is its text)
            {2, "D\u01b0\u1ee3c th\u1ee7y", 3, 32, 0},
            {3, "Du kh\u00e1ch \u0111\u0103ng k\u00fd", 3, 16, 0},
            {3, "M\u1eadt kh\u1ea9u cao c\u1ea5p", 3, 17, 0},
            {3, "Nh\u1eadp m\u1eadt kh\u1ea9u cao c\u1ea5p", 3, 33, 0},
            {3, "S\u1eeda t\u00ean nh\u00e2n v\u1eadt", 3, 36, 0},
            {3, "N\u1ea1p xu", 5, 0, 0},
    };

    /**
     * The world's menu, mode 0: leaves send their action (101); "B\u1ea3n \u0111\u1ed3" has a submenu; action 8
     * opens the page of screen 23; actions 91 to 93 answer with the menus of modes 1 to 3; then
     * MENU_OPENERS, then the submenus of CLIENT_GROUPS.
     */
    private static void writeMainMenu(DataOutputStream out) throws IOException {
        out.writeByte(0);
        out.writeByte(6 + MENU_OPENERS.length + CLIENT_GROUPS.length);
        writeItem("Nhi\u1ec7m v\u1ee5", 1, 0, out);
        out.writeByte(0);
        writeItem("B\u1ea3n \u0111\u1ed3", 2, 0, out);
        out.writeByte(2);
        writeItem("\u0110\u00f4ng Th\u00e0nh", 21, 0, out);
        writeItem("T\u00e2y Th\u00e0nh", 22, 0, out);
        writeItem("Th\u00f4ng b\u00e1o", 8, 0, out);
        out.writeByte(0);
        writeItem("X\u1ebfp h\u1ea1ng", 91, 0, out);
        out.writeByte(0);
        writeItem("Ho\u1ea1t \u0111\u1ed9ng", 92, 0, out);
        out.writeByte(0);
        writeItem("H\u1ecfi \u0111\u00e1p", 93, 0, out);
        out.writeByte(0);
        for (int i = 0; i < MENU_OPENERS.length; i++) {
            writeItem((String) MENU_OPENERS[i][0], ((Integer) MENU_OPENERS[i][1]).intValue(), 0, out);
            out.writeByte(0);
        }
        for (int group = 0; group < CLIENT_GROUPS.length; group++) {
            writeItem(CLIENT_GROUPS[group], 0, 0, out);
            int n = 0;
            for (Object[] opener : CLIENT_OPENERS) {
                n += (Integer) opener[0] == group ? 1 : 0;
            }
            out.writeByte(n);
            for (int i = 0; i < CLIENT_OPENERS.length; i++) {
                if ((Integer) CLIENT_OPENERS[i][0] == group) {
                    writeItem((String) CLIENT_OPENERS[i][1], CLIENT_ACTION + i, 0, out);
                }
            }
        }
    }

    /**
     * Mode 1: leaves ask for a range (102). Mode 2: 6 starts (103), 3 opens the chat, submenus of
     * action 0 send the context (104), of 4 the request id (105), of 5 the code (106), each
     * sub item with its request id and flag byte. Mode 3: flag bits 4/5 close the menu, 2/3 send
     * (107) with bit 0/1.
     */
    private static void writeMenu(int mode, DataOutputStream out) throws IOException {
        out.writeByte(mode);
        if (mode == 1) {
            out.writeByte(2);
            writeItem("C\u1ea5p \u0111\u1ed9", 11, 0, out);
            out.writeByte(0);
            writeItem("T\u00e0i s\u1ea3n", 12, 0, out);
            out.writeByte(0);
        } else if (mode == 2) {
            out.writeByte(5);
            writeItem("B\u1eaft \u0111\u1ea7u", 6, 0, out);
            out.writeByte(0);
            writeItem("Tr\u00f2 chuy\u1ec7n", 3, 0, out);
            out.writeByte(0);
            writeItem("S\u1ef1 ki\u1ec7n", 0, 0, out);
            out.writeByte(1);
            writeItem("H\u00f4m nay", 0, 0, out);
            out.writeUTF("7");
            out.writeUTF("1");
            writeItem("Ph\u1ea7n th\u01b0\u1edfng", 4, 0, out);
            out.writeByte(1);
            writeItem("Nh\u1eadn", 0, 0, out);
            out.writeUTF("9");
            out.writeUTF("2");
            writeItem("M\u00e3", 5, 0, out);
            out.writeByte(1);
            writeItem("M\u00e3 55", 55, 0, out);
            out.writeUTF("0");
            out.writeUTF("0");
        } else {
            out.writeByte(2);
            // bits: 4 close, 2 send with bit 0; on the back row 5 close, 3 send with bit 1
            writeItem("\u0110\u1ed3ng \u00fd", 31, 0x10 | 0x04 | 0x20 | 0x08 | 0x02, out);
            out.writeByte(0);
            writeItem("T\u1eeb ch\u1ed1i", 32, 0x10 | 0x04 | 0x01, out);
            out.writeByte(0);
        }
    }

    // NPC dialog, server forms and gift code (helpers of answer)

    /**
     * NPCs by id: id, portrait id (7167 the client's bundled /tt.png), dialog mode, lines, then
     * the mode's values as bytes (mode 1 choice, item; mode 2 script, arg; mode 3 kind, then
     * short a and int b byte by byte).
     */
    static final Hashtable<Integer, Object[]> NPCS = new Hashtable<Integer, Object[]>();

    static {
        NPCS.put(1, new Object[] {1, 7167, 0, new String[] {"Ta la\u0300 Tha\u0301i V\u00e2n Ti\u00ean T\u01b0\u0309.",
                "Thi\u00ean h\u1ea1 \u0111ang lo\u1ea1n, ng\u01b0\u01a1i ha\u0303y c\u1ea9n th\u00e2\u0323n.", "\u0110i \u0111i!"}, new int[0]});
        NPCS.put(2, new Object[] {2, 1, 1, new String[] {"Mu\u00f4\u0301n mua b\u00ecnh m\u00e1u kh\u00f4ng?"}, new int[] {0, 5}});
        NPCS.put(3, new Object[] {3, 7167, 1, new String[] {"Ta co\u0301 vi\u00ea\u0323c cho ng\u01b0\u01a1i."}, new int[] {2, 0}});
        NPCS.put(4, new Object[] {4, 7167, 3, new String[] {"\u0110\u0103ng ky\u0301 thi \u0111\u00e2\u0301u?"},
                new int[] {1, 0, 0, 0, 0, 0, 4}});
        NPCS.put(5, new Object[] {5, 7167, 2, new String[0], new int[] {0, 0}});
        // walkthrough scripts 5, 6, 7 and 11 (the others need screens the client lacks)
        NPCS.put(6, new Object[] {6, 7167, 2, new String[0], new int[] {5, 0}});
        NPCS.put(7, new Object[] {7, 7167, 2, new String[0], new int[] {6, 0}});
        NPCS.put(8, new Object[] {8, 7167, 2, new String[0], new int[] {7, 0}});
        NPCS.put(9, new Object[] {9, 7167, 2, new String[0], new int[] {11, 3}});
        NPCS.put(10, new Object[] {10, 7167, 1, new String[] {"Ng\u01b0\u01a1i mu\u00f4\u0301n ho\u0323c k\u0129 n\u0103ng?"}, new int[] {1, 0}});
    }

    static final Vector<String> GIFT_CODES = new Vector<String>(java.util.Arrays.asList("TANTHU2024", "VIPQUA"));

    private final Vector<String> usedCodes = new Vector<String>();

    /** The form replies received, "npc reply" as readFormReply renders them. */
    final Vector<String> formReplies = new Vector<String>();

    /**
     * 302 kind 1: the form of NPC npc (a team sign-up), which sends on OK with an answer and on
     * cancel without one.
     */
    private static void writeForm(DataOutputStream out, int npc) throws IOException {
        out.writeByte(1);
        out.writeUTF("\u0110\u0103ng ky\u0301 thi \u0111\u00e2\u0301u");
        out.writeShort(npc);
        out.writeByte(13);
        out.writeUTF("G\u01b0\u0309i");
        out.writeUTF("Hu\u0309y");
        out.writeByte(3);
        out.writeByte(0);
        out.writeUTF("\u0110i\u00ea\u0300n t\u00ean \u0111\u00f4\u0323i va\u0300 cho\u0323n pha\u0301i.");
        out.writeByte(3);
        out.writeInt(1);
        out.writeUTF("T\u00ean \u0111\u00f4\u0323i");
        out.writeInt(0);
        out.writeUTF("");
        out.writeByte(12);
        out.writeByte(2);
        out.writeInt(2);
        out.writeUTF("Pha\u0301i");
        out.writeByte(2);
        out.writeUTF("\u0110\u00f4ng");
        out.writeUTF("T\u00e2y");
        out.writeByte(2);
        out.writeByte(7);
        out.writeByte(9);
    }

    /** A DataForm reply as text: ok or cancel, then each record id=value, then the codes. */
    private static String readFormReply(DataInputStream in) throws IOException {
        StringBuilder text = new StringBuilder(in.readByte() == 1 ? "ok" : "cancel");
        int records = in.readByte();
        for (int i = 0; i < records; i++) {
            byte tag = in.readByte();
            text.append(' ').append(in.readInt()).append('=');
            if (tag == 1) {
                int selected = in.readInt();
                for (int j = 0; j < selected; j++) {
                    text.append(j == 0 ? "" : ",").append(in.readInt());
                }
            } else if (tag == 2) {
                text.append(in.readInt());
            } else {
                text.append(in.readUTF());
            }
        }
        int codes = in.readByte();
        for (int i = 0; i < codes; i++) {
            text.append(i == 0 ? " /" : "").append(' ').append(in.readByte());
        }
        return text.toString();
    }

    private static boolean allowed(String name) {
        if (name.length() == 0 || name.length() > 6) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isLetterOrDigit(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private Vector<Role> rolesOf(int account) {
        Vector<Role> own = new Vector<Role>();
        for (Role role : roles) {
            if (role.account == account) {
                own.addElement(role);
            }
        }
        return own;
    }

    private Role find(String name) {
        for (Role role : roles) {
            if (role.name.equalsIgnoreCase(name)) {
                return role;
            }
        }
        return null;
    }

    private Role byId(int id) {
        for (Role role : roles) {
            if (role.id == id) {
                return role;
            }
        }
        return null;
    }

    // New-player tutorial (helpers of answer)

    /** The tutorial's end reports received (427), "role payload". */
    final Vector<String> tutorialReports = new Vector<String>();
}
