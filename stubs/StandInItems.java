import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The items of each account for the stand-in game server (StandInGameServer's item panel
 * commands 150 and 151); no rebuild of the real server's item rules. Every account starts with
 * the same four items in a bag of 32 cells and nothing worn. An item is {id, kind, slot, required
 * level, upgrade}; its name is the client's (/data/meta). Equipment places follow the client's
 * GameData.slotOffsets: place i takes the slot SLOTS[i].
 */
final class StandInItems {
    static final int BAG_SIZE = 32;
    static final int[] SLOTS = {4, 4, 0, 5, 1, 6, 7, 2, 3, 12, 8, 10};
    /** A wooden sword, a cloth hat, leather armour for level 10, a copper ring +2. */
    static final short[][] START = {{101, 0, 4, 1, 0}, {102, 5, 0, 1, 0}, {103, 9, 1, 10, 0},
            {104, 16, 8, 1, 2}};
    /** The names of START's items, as the client's /data/meta gives them for their ids. */
    static final String[] NAMES = {"Ki\u1ebfm g\u1ed7", "M\u0169 v\u1ea3i", "Gi\u00e1p da", "Nh\u1eabn \u0111\u1ed3ng"};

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
            for (int i = 0; item != null && i < START.length; i++) {
                if (START[i][0] == item[0]) {
                    names.addElement(NAMES[i]);
                }
            }
        }
        return names;
    }

    /**
     * 150: the bag and the equipment. 151 [byte bag cell]: the item goes to the first free place
     * of its slot, else the first place of its slot, whose item takes the bag cell; refused (0)
     * when the cell is empty, no place takes its slot or level is under the item's.
     */
    static synchronized void answer(int command, int account, int level, DataInputStream in,
            DataOutputStream out) throws IOException {
        short[][][] own = of(account);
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
