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
 *   11 sign-in: int account id          -> byte attributeMap: 1 when the account has a high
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
 *   22 delete: int role id, String word -> 1 when the word is "delete" or the account's high
 *                                          password | 2 wrong word while the account has a high
 *                                          password | 0 otherwise (or not the account's role)
 *   303 rename: int account, String name, int classId (the account's role of that class that is
 *       marked for renaming)            -> 1 | -1 empty or too long, or no such role | -2 a
 *                                          character that is not a letter or digit | -3 taken
 *   12 role info (entering the game): int account, String password, int role id
 *                                       -> 1, int x, int y (the role's place) | 0 not its role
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
                }
                if (!answer(command, account, request, reply)) {
                    continue;
                }
                ByteArrayOutputStream packet = new ByteArrayOutputStream();
                DataOutputStream packetOut = new DataOutputStream(packet);
                packetOut.writeInt(data.size() + 2);
                packetOut.writeShort(command);
                packetOut.write(data.toByteArray());
                out.write(packet.toByteArray());
                out.flush();
            }
        } catch (IOException ex) {
            System.err.println("stand-in game: " + ex);
        } finally {
            try {
                client.close();
            } catch (IOException ex) {
                System.err.println("stand-in game: " + ex);
            }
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
                if (role != null && role.account == account && ("delete".equals(word) || word.equals(high))) {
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
                } else {
                    out.writeByte(0);
                }
                break;
            }
            // World view and the server's menu
            // Item panels
            // Chat, social, guild and mail
            // Market, money and account security
            // NPC dialog, server forms and gift code
            // Top-up
            // New-player tutorial
            default:
                return false;
        }
        return true;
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
}
