/*
 * Every request goes through the synchronized answer, which switches on the command number, reads
 * that command's fields from in and writes the reply to out; a failure is byte 0 plus a message
 * from refuse. Most state sits in static tables keyed by a text prefix followed by an account
 * number, guild or account name. A private line is written back to the sender and also pushed to
 * the named character through the server. Putting up an auction takes the items from the seller's
 * bag through StandInItems, and buying gives them to the buyer and pays the seller. Any unmatched
 * command is answered as 207.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Chat, social, guild, mail, market, money and account security for the stand-in game server
 * (StandInGameServer's commands 200-262, formats in GameSession's sections); no rebuild of the real
 * server's rules. It keeps, in memory, each account's team, friends, blacklist and enemies, titles,
 * guild, money, trade offer and unlocked high password, and the mail, auctions and guest accounts
 * of everyone. Names are looked up among all characters of the server. The market sells
 * CATALOGUE and the items that other accounts put up for auction (taken from their bags, at
 * their buyout, else their start price, for each item); every account starts with START_MONEY
 * copper.
 */
final class StandInSocial {
    static final long START_MONEY = 50000;
    /** name, level, quality, price in copper, category path (4 bytes, 0 any). */
    static final Object[][] CATALOGUE = {
            {"Ki\u1ebfm s\u1eaft", 10, 1, 12000, new int[] {1, 1, 2, 0}},
            {"Ki\u1ebfm b\u1ea1c", 30, 2, 90000, new int[] {1, 1, 2, 0}},
            {"\u00c1o da", 15, 0, 8000, new int[] {1, 2, 2, 2}},
            {"D\u01b0\u1ee3c th\u1ee7y", 1, 0, 100, new int[] {2, 1, 0, 0}},
            {"Nh\u1eabn \u0111\u1ed3ng", 20, 3, 30000, new int[] {1, 3, 1, 0}}};
    static final String[] DURATION_NAMES = {"12h", "24h", "48h"};
    /** The magic items (bag 6 of the chat form's hint, item list kind 0) that every account holds. */
    static final String[] MAGIC_ITEMS = {"Phi\u00ean Thi\u00ean \u1ea4n", "T\u1eed Kim H\u1ed3 L\u00f4"};
    /** The id of the last private line relayed. */
    private static int lastLine;

    private static final Hashtable<String, Vector<String>> lists = new Hashtable<String, Vector<String>>();
    private static final Hashtable<String, String> values = new Hashtable<String, String>();
    private static final Hashtable<Integer, Long> money = new Hashtable<Integer, Long>();
    /** from, title, to, body, date, state */
    static final Vector<String[]> mails = new Vector<String[]>();
    /**
     * Each auction put up: seller account, item (StandInItems', count the quantity left), price,
     * seconds, and its name in the market: the item's with the auction's number ("... #1"), which
     * tells it from a catalogue item of the same name.
     */
    static final Vector<Object[]> auctions = new Vector<Object[]>();
    private static int lastAuction;
    private static final Vector<Integer> unlocked = new Vector<Integer>();

    private StandInSocial() {
    }

    /** One of the account's lists: "team", "friend", "black", "enemy". */
    static synchronized Vector<String> list(String kind, int account) {
        String key = kind + account;
        Vector<String> list = lists.get(key);
        if (list == null) {
            list = new Vector<String>();
            lists.put(key, list);
        }
        return list;
    }

    /**
     * A value kept: "title" + kind + ":" + account, "guild" + account, "notice:" + guild, "fix" +
     * slot + ":" + account, "offer" + account, "guest:" + account name (its password).
     */
    static synchronized String value(String key) {
        return values.get(key);
    }

    static synchronized void setGuild(int account, String guild) {
        values.put("guild" + account, guild);
    }

    static synchronized long money(int account) {
        Long own = money.get(Integer.valueOf(account));
        return own == null ? START_MONEY : own.longValue();
    }

    /**
     * Answers command for account, whose character in play is me (null before it enters) at level;
     * names are all characters' names, jobs their jobs; high holds the accounts' high passwords.
     */
    static synchronized void answer(StandInGameServer game, int command, int account, String me, int level, Vector<String> names,
            Vector<Integer> jobs, Hashtable<Integer, String> high, DataInputStream in, DataOutputStream out) throws IOException {
        if (me == null) {
            me = "";
        }
        switch (command) {
            case 200: {
                byte type = in.readByte();
                String to = in.readUTF();
                String text = in.readUTF();
                in.readInt();
                if (type == 1 && !"GM".equals(to) && !contains(names, to)) {
                    refuse(out, "Kh\u00f4ng t\u00ecm th\u1ea5y ng\u01b0\u1eddi ch\u01a1i " + to);
                } else if (type == 2 && list("team", account).size() < 2) {
                    refuse(out, "B\u1ea1n kh\u00f4ng trong \u0111\u1ed9i");
                } else if (type == 3 && value("guild" + account) == null) {
                    refuse(out, "B\u1ea1n ch\u01b0a v\u00e0o bang");
                } else {
                    // "/bag" bag place codes of the sender's items become the items' links
                    Vector<String> links = new Vector<String>();
                    java.util.regex.Matcher code = java.util.regex.Pattern.compile("/bag(\\d)(\\d\\d)").matcher(text);
                    StringBuffer relayed = new StringBuffer();
                    while (code.find()) {
                        Vector<String> bag = bag(Integer.parseInt(code.group(1)), account);
                        int place = Integer.parseInt(code.group(2));
                        if (place >= 1 && place <= bag.size()) {
                            links.addElement("[" + bag.elementAt(place - 1) + "]");
                            code.appendReplacement(relayed, java.util.regex.Matcher.quoteReplacement(links.lastElement()));
                        }
                    }
                    code.appendTail(relayed);
                    ByteArrayOutputStream line = new ByteArrayOutputStream();
                    DataOutputStream lineOut = new DataOutputStream(line);
                    lineOut.writeByte(1);
                    lineOut.writeByte(type);
                    lineOut.writeUTF(me);
                    lineOut.writeUTF(to);
                    lineOut.writeUTF(relayed.toString());
                    lineOut.writeInt(type == 1 ? ++lastLine : 0);
                    lineOut.writeByte(links.size());
                    for (String link : links) {
                        // link type 0, an item
                        lineOut.writeByte(0);
                        lineOut.writeUTF(link);
                    }
                    out.write(line.toByteArray());
                    if (type == 1 && !to.equalsIgnoreCase(me)) {
                        game.push(to, 200, line.toByteArray());
                    }
                }
                break;
            }
            case 201: {
                String name = in.readUTF();
                Vector<String> team = list("team", account);
                if (!contains(names, name) || name.equals(me)) {
                    refuse(out, "Kh\u00f4ng t\u00ecm th\u1ea5y ng\u01b0\u1eddi ch\u01a1i " + name);
                } else if (team.size() >= 5) {
                    refuse(out, "\u0110\u1ed9i \u0111\u00e3 \u0111\u1ee7 ng\u01b0\u1eddi");
                } else {
                    if (team.isEmpty()) {
                        team.addElement(me);
                    }
                    if (!team.contains(name)) {
                        team.addElement(name);
                    }
                    out.writeByte(1);
                    out.writeUTF(name + " \u0111\u00e3 v\u00e0o \u0111\u1ed9i");
                    out.writeByte(team.size());
                    for (String member : team) {
                        out.writeUTF(member);
                    }
                }
                break;
            }
            case 202:
            case 203: {
                boolean add = in.readBoolean();
                String name = in.readUTF();
                String what = command == 202 ? "b\u1ea1n b\u00e8" : "danh s\u00e1ch \u0111en";
                change(out, list(command == 202 ? "friend" : "black", account), add, name, names, what);
                break;
            }
            case 204: {
                byte action = in.readByte();
                in.readInt();
                String name = in.readUTF();
                change(out, list("enemy", account), action == 2, name, names, "b\u1ea3ng \u00e2n o\u00e1n");
                break;
            }
            case 205: {
                byte kind = in.readByte();
                String text = in.readUTF();
                in.readByte();
                int most = kind == 1 ? 3 : 30;
                if (text.length() == 0 || text.length() > most) {
                    out.writeByte(0);
                    out.writeByte(kind);
                    out.writeUTF("Nh\u1eadp t\u1eeb 1 \u0111\u1ebfn " + most + " ch\u1eef");
                } else {
                    values.put("title" + kind + ":" + account, text);
                    out.writeByte(1);
                    out.writeByte(kind);
                    out.writeUTF(text);
                }
                break;
            }
            case 206: {
                String name = in.readUTF();
                boolean found = contains(names, name);
                out.writeByte(found ? 1 : 0);
                out.writeUTF(found ? "T\u00ecm th\u1ea5y " + name : "Kh\u00f4ng t\u00ecm th\u1ea5y ng\u01b0\u1eddi ch\u01a1i " + name);
                break;
            }
            case 208: {
                String from = in.readUTF();
                String title = in.readUTF();
                String to = in.readUTF();
                String body = in.readUTF();
                if (!contains(names, to)) {
                    refuse(out, "Kh\u00f4ng t\u00ecm th\u1ea5y ng\u01b0\u1eddi nh\u1eadn " + to);
                } else {
                    java.util.Calendar now = java.util.Calendar.getInstance();
                    String date = two(now.get(java.util.Calendar.DAY_OF_MONTH)) + "/" + two(now.get(java.util.Calendar.MONTH) + 1);
                    mails.addElement(new String[] {from, title, to, body, date, "0"});
                    out.writeByte(1);
                    out.writeUTF("\u0110\u00e3 g\u1eedi th\u01b0 cho " + to);
                }
                break;
            }
            case 209: {
                String owner = in.readUTF();
                Vector<String[]> own = new Vector<String[]>();
                for (String[] mail : mails) {
                    if (mail[2].equalsIgnoreCase(owner)) {
                        own.addElement(mail);
                    }
                }
                out.writeByte(own.size());
                for (String[] mail : own) {
                    out.writeUTF(mail[0]);
                    out.writeUTF(mail[1]);
                    out.writeUTF(mail[4]);
                    out.writeByte(Integer.parseInt(mail[5]));
                }
                break;
            }
            case 211: {
                // the owner's mail at that place of its list (209), read from now on
                String owner = in.readUTF();
                int index = in.readByte();
                for (String[] mail : mails) {
                    if (mail[2].equalsIgnoreCase(owner) && index-- == 0) {
                        mail[5] = "1";
                        out.writeByte(1);
                        out.writeUTF(mail[0]);
                        out.writeUTF(mail[1]);
                        out.writeUTF(mail[3]);
                        return;
                    }
                }
                refuse(out, "Kh\u00f4ng c\u00f3 th\u01b0 n\u00e0y");
                break;
            }
            case 210: {
                Vector<String> friends = list("friend", account);
                out.writeByte(friends.size());
                for (String friend : friends) {
                    out.writeUTF(friend);
                }
                break;
            }
            case 212: {
                String guild = value("guild" + account);
                out.writeUTF(guild == null ? "" : guild);
                String notice = guild == null ? null : value("notice:" + guild);
                out.writeUTF(notice == null ? "" : notice);
                break;
            }
            case 254: {
                String guild = in.readUTF();
                String text = in.readUTF();
                if (guild.length() == 0 || !guild.equals(value("guild" + account))) {
                    refuse(out, "B\u1ea1n ch\u01b0a v\u00e0o bang");
                } else {
                    values.put("notice:" + guild, text);
                    out.writeByte(1);
                    out.writeUTF(text);
                }
                break;
            }
            case 255: {
                byte kind = in.readByte();
                in.readInt();
                in.readInt();
                // kind 1, the bag: its items, as the item panels' stand-in keeps them; kind 0, the
                // magic items
                Vector<String> items = bag(kind == 0 ? 6 : kind, account);
                out.writeByte(items.size());
                for (String item : items) {
                    out.writeUTF(item);
                }
                break;
            }
            case 250:
                search(in, out, level, account);
                break;
            case 251: {
                String item = in.readUTF();
                short quantity = in.readShort();
                int seconds = in.readInt();
                int start = in.readInt();
                int buyout = in.readInt();
                short[] taken = null;
                if (quantity <= 0) {
                    refuse(out, "S\u1ed1 l\u01b0\u1ee3ng ph\u1ea3i l\u1edbn h\u01a1n 0");
                } else if (start == 0 && buyout == 0 || buyout != 0 && buyout <= start) {
                    refuse(out, "Gi\u00e1 kh\u00f4ng h\u1ee3p l\u1ec7");
                } else if ((taken = StandInItems.take(account, item, quantity)) == null) {
                    refuse(out, "Kh\u00f4ng c\u00f3 \u0111\u1ee7 " + quantity + " " + item);
                } else {
                    auctions.addElement(new Object[] {account, taken, buyout == 0 ? start : buyout, seconds, item + " #" + ++lastAuction});
                    out.writeByte(1);
                    out.writeUTF("\u0110\u00e3 \u0111\u01b0a " + item + " l\u00ean \u0111\u1ea5u gi\u00e1");
                }
                break;
            }
            case 252: {
                in.readByte();
                in.readByte();
                long amount = in.readLong();
                in.readBoolean();
                if (high.containsKey(Integer.valueOf(account)) && !unlocked.contains(Integer.valueOf(account))) {
                    // the trade waits for the high password (259 with request 252)
                    values.put("pending" + account, String.valueOf(amount));
                    out.writeByte(2);
                    out.writeUTF("Giao d\u1ecbch c\u1ea7n m\u1eadt kh\u1ea9u cao c\u1ea5p");
                    out.writeInt(252);
                } else if (amount > money(account)) {
                    out.writeByte(0);
                    out.writeLong(money(account));
                } else {
                    values.put("offer" + account, String.valueOf(amount));
                    out.writeByte(1);
                    out.writeLong(amount);
                }
                break;
            }
            case 253:
                out.writeLong(money(account));
                break;
            case 256: {
                String[] fields = new String[7];
                for (int i = 0; i < 7; i++) {
                    fields[i] = in.readUTF();
                }
                if (values.containsKey("guest:" + fields[0])) {
                    refuse(out, "T\u00e0i kho\u1ea3n " + fields[0] + " \u0111\u00e3 c\u00f3");
                } else {
                    values.put("guest:" + fields[0], fields[1]);
                    out.writeByte(1);
                    out.writeUTF("\u0110\u0103ng k\u00fd th\u00e0nh c\u00f4ng: " + fields[0]);
                }
                break;
            }
            case 257:
                out.writeUTF("khach");
                out.writeUTF("mk");
                out.writeUTF(me);
                break;
            case 258: {
                in.readUTF();
                String password = in.readUTF();
                String newHigh = in.readUTF();
                if (newHigh.length() < 6 || newHigh.length() > 12 || newHigh.equals(password)) {
                    refuse(out, "M\u1eadt kh\u1ea9u cao c\u1ea5p kh\u00f4ng h\u1ee3p l\u1ec7");
                } else {
                    high.put(Integer.valueOf(account), newHigh);
                    unlocked.removeElement(Integer.valueOf(account));
                    out.writeByte(1);
                    out.writeUTF("\u0110\u00e3 thi\u1ebft l\u1eadp m\u1eadt kh\u1ea9u cao c\u1ea5p");
                }
                break;
            }
            case 259: {
                int request = in.readInt();
                String given = in.readUTF();
                if (given.equals(high.get(Integer.valueOf(account)))) {
                    unlocked.addElement(Integer.valueOf(account));
                    String pending = values.remove("pending" + account);
                    if (request == 252 && pending != null && Long.parseLong(pending) <= money(account)) {
                        values.put("offer" + account, pending);
                    }
                    out.writeByte(1);
                    out.writeUTF("M\u1eadt kh\u1ea9u cao c\u1ea5p \u0111\u00fang");
                } else {
                    refuse(out, "M\u1eadt kh\u1ea9u cao c\u1ea5p sai");
                }
                break;
            }
            case 261: {
                int slot = in.readInt();
                String text = in.readUTF();
                String password = in.readUTF();
                String again = in.readUTF();
                in.readByte();
                if (slot == 0 && contains(names, text)) {
                    refuse(out, "T\u00ean " + text + " \u0111\u00e3 c\u00f3");
                } else if (slot == 3 && !password.equals(again)) {
                    refuse(out, "M\u1eadt kh\u1ea9u kh\u00f4ng kh\u1edbp");
                } else {
                    values.put("fix" + slot + ":" + account, text);
                    out.writeByte(1);
                    out.writeUTF("\u0110\u00e3 s\u1eeda: " + text);
                }
                break;
            }
            case 262: {
                String item = in.readUTF();
                short count = in.readShort();
                Object[] found = null;
                for (Object[] row : CATALOGUE) {
                    if (row[0].equals(item)) {
                        found = row;
                    }
                }
                // or another account's auction, by its name in the market
                Object[] lot = null;
                for (Object[] auction : auctions) {
                    if (!auction[0].equals(account) && auction[4].equals(item)) {
                        lot = auction;
                        found = new Object[] {item, 0, 0, auction[2]};
                    }
                }
                long price = found == null ? 0 : ((Integer) found[3]).longValue() * count;
                short[] bought = lot == null ? null : ((short[]) lot[1]).clone();
                if (found == null) {
                    refuse(out, "Kh\u00f4ng c\u00f3 " + item);
                } else if (lot != null && (count <= 0 || count > bought[5])) {
                    refuse(out, "Ch\u1ec9 c\u00f2n " + bought[5] + " " + item);
                } else if (price > money(account)) {
                    refuse(out, "B\u1ea1n kh\u00f4ng \u0111\u1ee7 ti\u1ec1n");
                } else if (lot != null && !StandInItems.give(account, bought)) {
                    refuse(out, "T\u00fai \u0111\u00e3 \u0111\u1ea7y");
                } else {
                    if (lot != null) {
                        // the bought part (now in the buyer's bag) leaves the lot, and its price
                        // goes to the seller
                        bought[5] = count;
                        ((short[]) lot[1])[5] -= count;
                        if (((short[]) lot[1])[5] == 0) {
                            auctions.removeElement(lot);
                        }
                        money.put((Integer) lot[0], Long.valueOf(money((Integer) lot[0]) + price));
                    }
                    money.put(Integer.valueOf(account), Long.valueOf(money(account) - price));
                    out.writeByte(1);
                    out.writeUTF("\u0110\u00e3 mua " + count + " " + item);
                }
                break;
            }
            default: {
                // 207: the characters of a class, by the job of their role
                in.readByte();
                byte job = in.readByte();
                Vector<String> found = new Vector<String>();
                for (int i = 0; i < names.size(); i++) {
                    if (jobs.elementAt(i).intValue() == job) {
                        found.addElement(names.elementAt(i));
                    }
                }
                out.writeByte(found.size());
                for (String name : found) {
                    out.writeUTF(name);
                }
            }
        }
    }

    /**
     * 250: the catalogue's items, and the other accounts' auctions (quality 0, no category),
     * matching name (part of it), the level range (-1 none), the lowest quality, usable (level at
     * most the player's) and the category path (0 any).
     */
    private static void search(DataInputStream in, DataOutputStream out, int level, int account) throws IOException {
        String name = in.readUTF().toLowerCase();
        int low = in.readInt();
        int highest = in.readInt();
        byte quality = in.readByte();
        boolean usable = in.readBoolean();
        int[] path = new int[4];
        for (int i = 0; i < 4; i++) {
            path[i] = in.readByte();
        }
        Vector<Object[]> rows = new Vector<Object[]>(java.util.Arrays.asList(CATALOGUE));
        for (Object[] auction : auctions) {
            short[] item = (short[]) auction[1];
            if (!auction[0].equals(account)) {
                rows.addElement(new Object[] {auction[4], (int) item[3], 0, auction[2], new int[4]});
            }
        }
        Vector<Object[]> found = new Vector<Object[]>();
        for (Object[] row : rows) {
            int itemLevel = ((Integer) row[1]).intValue();
            boolean ok = ((String) row[0]).toLowerCase().indexOf(name) >= 0
                    && (low == -1 || itemLevel >= low) && (highest == -1 || itemLevel <= highest)
                    && ((Integer) row[2]).intValue() >= quality && (!usable || itemLevel <= level);
            int[] itemPath = (int[]) row[4];
            for (int i = 0; i < 4; i++) {
                ok &= path[i] == 0 || path[i] == itemPath[i];
            }
            if (ok) {
                found.addElement(row);
            }
        }
        out.writeByte(found.size());
        for (Object[] row : found) {
            out.writeUTF((String) row[0]);
            out.writeShort(((Integer) row[1]).intValue());
            out.writeByte(((Integer) row[2]).intValue());
            out.writeInt(((Integer) row[3]).intValue());
        }
    }

    private static void change(DataOutputStream out, Vector<String> list, boolean add, String name,
            Vector<String> names, String what) throws IOException {
        if (add && !contains(names, name)) {
            refuse(out, "Kh\u00f4ng t\u00ecm th\u1ea5y ng\u01b0\u1eddi ch\u01a1i " + name);
        } else if (add == list.contains(name)) {
            refuse(out, name + (add ? " \u0111\u00e3 c\u00f3 trong " : " kh\u00f4ng c\u00f3 trong ") + what);
        } else {
            if (add) {
                list.addElement(name);
            } else {
                list.removeElement(name);
            }
            out.writeByte(1);
            out.writeUTF((add ? "\u0110\u00e3 th\u00eam " : "\u0110\u00e3 x\u00f3a ") + name + (add ? " v\u00e0o " : " kh\u1ecfi ") + what);
        }
    }

    /**
     * The items of the account's bag number bag of the chat form's hint: 1 the bag of the item
     * panels, 6 the magic items; it has no other.
     */
    private static Vector<String> bag(int bag, int account) {
        if (bag == 1) {
            return StandInItems.bagNames(account);
        }
        return new Vector<String>(java.util.Arrays.asList(bag == 6 ? MAGIC_ITEMS : new String[0]));
    }

    private static boolean contains(Vector<String> names, String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static void refuse(DataOutputStream out, String why) throws IOException {
        out.writeByte(0);
        out.writeUTF(why);
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
