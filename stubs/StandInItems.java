import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The items of each account for the stand-in game server (StandInGameServer's item panel
 * commands 150 to 152, and the auctions of StandInSocial); no rebuild of the real server's item
 * rules. Every account starts with the same five items in a bag of 32 cells and nothing worn. An
 * item is {id, kind, slot, required level, upgrade, count}; its name is the client's
 * (/data/meta). Equipment places follow the client's GameData.slotOffsets: place i takes the slot
 * SLOTS[i].
 */
final class StandInItems {
    static final int BAG_SIZE = 32;
    static final int[] SLOTS = {4, 4, 0, 5, 1, 6, 7, 2, 3, 12, 8, 10};
    /** A wooden sword, a cloth hat, leather armour for level 10, a copper ring +2, 5 potions. */
    static final short[][] START = {{101, 0, 4, 1, 0, 1}, {102, 5, 0, 1, 0, 1}, {103, 9, 1, 10, 0, 1},
            {104, 16, 8, 1, 2, 1}, {105, 21, 9, 1, 0, 5}};
    /** The names of START's items, as the client's /data/meta gives them for their ids. */
    static final String[] NAMES = {"Ki\u1ebfm g\u1ed7", "M\u0169 v\u1ea3i", "Gi\u00e1p da", "Nh\u1eabn \u0111\u1ed3ng",
            "D\u01b0\u1ee3c th\u1ee7y"};

    /** Per account: short[2][][], the bag's cells then the equipment places (null when empty). */
    private static final Hashtable<Integer, short[][][]> items = new Hashtable<Integer, short[][][]>();

    private StandInItems() {
    }

    private static synchronized short[][][] of(int account) {
        short[][][] own = items.get(Integer.valueOf(account));
        if (own == null) {
            own = new short[][][] {new short[BAG_SIZE][], new short[SLOTS.length][]};
            for (int i = 0; i < START.length; i++) {
                own[0][i] = START[i].clone();
            }
            items.put(Integer.valueOf(account), own);
        }
        return own;
    }

    /** The names of the items in the account's bag, in the order of its cells (empty ones left out). */
    static synchronized Vector<String> bagNames(int account) {
        Vector<String> names = new Vector<String>();
        for (short[] item : of(account)[0]) {
            if (item != null) {
                names.addElement(name(item));
            }
        }
        return names;
    }

    static String name(short[] item) {
        for (int i = 0; i < START.length; i++) {
            if (START[i][0] == item[0]) {
                return NAMES[i];
            }
        }
        return "";
    }

    /**
     * Takes quantity of the first item named name that the account's bag holds that many of: the
     * item taken, with count quantity, or null.
     */
    static synchronized short[] take(int account, String name, int quantity) {
        short[][] bag = of(account)[0];
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && name(bag[i]).equals(name) && quantity > 0 && bag[i][5] >= quantity) {
                short[] taken = bag[i].clone();
                taken[5] = (short) quantity;
                bag[i][5] -= quantity;
                if (bag[i][5] == 0) {
                    bag[i] = null;
                }
                return taken;
            }
        }
        return null;
    }

    /** Puts item in the first free cell of the account's bag; false when the bag is full. */
    static synchronized boolean give(int account, short[] item) {
        short[][] bag = of(account)[0];
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] == null) {
                bag[i] = item;
                return true;
            }
        }
        return false;
    }

    /**
     * 150: the bag and the equipment. 151 [byte bag cell]: the item goes to the first free place
     * of its slot, else the first place of its slot, whose item takes the bag cell; refused (0)
     * when the cell is empty, no place takes its slot or level is under the item's. 152 [byte bag
     * cell][short quantity]: quantity goes from the cell's stack to a stack of its own in the
     * first free cell, then the bag and the equipment as 150 gives them; refused (0 and why)
     * unless the stack keeps at least one and a cell is free.
     */
    static synchronized void answer(int command, int account, int level, DataInputStream in,
            DataOutputStream out) throws IOException {
        short[][][] own = of(account);
        if (command == 152) {
            int cell = in.readByte();
            short quantity = in.readShort();
            short[] item = cell >= 0 && cell < BAG_SIZE ? own[0][cell] : null;
            if (item == null || quantity <= 0 || quantity >= item[5]) {
                out.writeByte(0);
                out.writeUTF("Kh\u00f4ng th\u1ec3 t\u00e1ch " + quantity + (item == null ? "" : " t\u1eeb " + item[5]));
                return;
            }
            item[5] -= quantity;
            short[] part = item.clone();
            part[5] = quantity;
            if (!give(account, part)) {
                item[5] += quantity;
                out.writeByte(0);
                out.writeUTF("T\u00fai \u0111\u00e3 \u0111\u1ea7y");
                return;
            }
            out.writeByte(1);
            command = 150;
        }
        if (command == 150) {
            for (int part = 0; part < 2; part++) {
                out.writeByte(own[part].length);
                for (int i = 0; i < own[part].length; i++) {
                    short[] item = own[part][i];
                    if (item == null) {
                        out.writeShort(-1);
                    } else {
                        out.writeShort(item[0]);
                        out.writeByte(item[1]);
                        out.writeByte(item[2]);
                        out.writeShort(item[3]);
                        out.writeByte(item[4]);
                        out.writeShort(item[5]);
                    }
                }
            }
            return;
        }
        int cell = in.readByte();
        short[] item = cell >= 0 && cell < BAG_SIZE ? own[0][cell] : null;
        int place = -1;
        for (int i = SLOTS.length - 1; item != null && i >= 0; i--) {
            if (SLOTS[i] == item[2] && (place == -1 || own[1][i] == null || own[1][place] != null)) {
                place = i;
            }
        }
        if (place == -1 || level < item[3]) {
            out.writeByte(0);
            return;
        }
        own[0][cell] = own[1][place];
        own[1][place] = item;
        out.writeByte(1);
        out.writeByte(cell);
        out.writeByte(place);
    }
}
