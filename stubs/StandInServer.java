import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Random;

/**
 * Stand-in for the game's login server; its game server part is StandInGameServer, which it starts
 * beside it. It is no rebuild of either: it keeps accounts in memory and computes each
 * reply from the request it is sent, so that the client's own code can run on loopback.
 *
 * Login server: HTTP/1.1 on 127.0.0.1:loginPort, one request per connection, served over a plain
 * ServerSocket so that each reply leaves in a single write (see serveLogin; the JDK's HttpServer
 * flushes the headers apart from the body). A POST to SERVLET_PATH (GameData.servletPath) carries
 * [u16 length][u8 type][payload], length counting the type byte and the payload, as NetworkClient
 * writes it; the reply body is [s16 length][data], data[0] the reply type. Values are big-endian
 * with Strings as DataOutputStream.writeUTF writes them (ByteReader's encoding):
 *   13 (empty)                       -> -13, 1, String account, String password (a free suggestion)
 *   53 log in                        -> -53, 1, server list      | -53, 0, String message
 *   43 register                      -> -43, 1, server list      | -43, 4, String message,
 *                                       String free name         | -43, 0, String message
 *   14 bool, user, old, new password -> -14, 1 or 0, String message (changed only if old matches)
 *   24 (empty, operator lookup)      -> 24, 1, String host, String path; a GET of host + path is
 *                                       answered by a 302 whose Location ends in "corp=" + an
 *                                       operator id
 * Server list: ByteReader.HEADER_LENGTH header bytes (zero), int account id, int row count, then
 * rows [int id, String name, String host, byte state, byte characters, String description]. Row 1
 * names the game server 127.0.0.1:gamePort with an empty description; row 2 is in maintenance
 * (state 4) and carries a description, which the client shows as a notice.
 *
 * The 13 suggestion is the first free "nguoichoi" + n with six random digits; a taken name in 43 is
 * answered with the first free name + n; each operator lookup hands out the next id, 84900000000 + n.
 * Register refuses (0) an account or password shorter than 6 characters, as the form does.
 *
 * Start: java -cp <classes> StandInServer loginPort gamePort [account password]... [guild account
 * name]... (the client then runs with -Dgame.host=127.0.0.1:loginPort). Port 0 picks a free port.
 * "guild account name" puts the characters of an account given before it in the guild name (no
 * account is called "guild": an account has 6 to 12 letters or digits).
 */
public final class StandInServer {

    /** The login servlet's path, the same as GameData.servletPath. */
    static final String SERVLET_PATH = "/LoginServer1_01_05/PowerServlet";

    /** The path that the operator lookup sends the client to. */
    static final String CORP_PATH = "/corp";

    private final Hashtable<String, String> passwords = new Hashtable<String, String>();

    private final Hashtable<String, Integer> accountIds = new Hashtable<String, Integer>();

    private final Random random = new Random();

    private int nextOperatorId = 1;

    private final int gamePort;

    /** The game server that the server list's rows name; it serves from construction on. */
    final StandInGameServer game;

    private final ServerSocket login;

    public StandInServer(int loginPort, int gamePort) throws IOException {
        game = new StandInGameServer(gamePort);
        this.gamePort = game.port();
        login = new ServerSocket(loginPort, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        server.add(args, 2);
        server.start();
        System.out.println("login server on 127.0.0.1:" + server.loginPort() + SERVLET_PATH);
    }

    /**
     * Accepts login connections on a background thread, each served on a thread of its own.
     */
    public void start() {
        Thread acceptor = new Thread("stand-in login") {
            public void run() {
                while (!login.isClosed()) {
                    try {
                        final Socket client = login.accept();
                        new Thread("stand-in login request") {
                            public void run() {
                                serveLogin(client);
                            }
                        }.start();
                    } catch (IOException ex) {
                        // accept fails once stop() closes the socket, which ends the loop
                    }
                }
            }
        };
        acceptor.start();
    }

    public void stop() throws IOException {
        login.close();
        game.stop();
    }

    /** The bound login port (the one chosen when 0 was given). */
    public int loginPort() {
        return login.getLocalPort();
    }

    /** The accounts and guilds of the command line from its word from on, as the start gives them. */
    synchronized void add(String[] words, int from) {
        for (int i = from; i + 1 < words.length; i += 2) {
            if (words[i].equals("guild") && i + 2 < words.length) {
                StandInSocial.setGuild(accountIds.get(words[++i]).intValue(), words[i + 1]);
            } else {
                addAccount(words[i], words[i + 1]);
            }
        }
    }

    public synchronized void addAccount(String account, String password) {
        passwords.put(account, password);
        accountIds.put(account, Integer.valueOf(1000 + accountIds.size() + 1));
    }

    /**
     * One HTTP request per connection (the reply says "Connection: close"). The whole reply,
     * status line, headers and body, goes out in one write: NetworkClient.readResponse treats a
     * body not yet readable (available() == 0) once the headers are read as a lost link.
     */
    private void serveLogin(Socket client) {
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            int contentLength = 0;
            String header;
            while ((header = readLine(in)).length() > 0) {
                int colon = header.indexOf(':');
                if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    contentLength = Integer.parseInt(header.substring(colon + 1).trim());
                }
            }
            byte[] body = new byte[contentLength];
            new DataInputStream(in).readFully(body);
            String method = requestLine[0];
            String path = requestLine.length > 1 ? requestLine[1] : "";
            OutputStream out = client.getOutputStream();
            if ("POST".equals(method) && SERVLET_PATH.equals(path)) {
                DataInputStream request = new DataInputStream(new ByteArrayInputStream(body));
                int length = request.readUnsignedShort();
                byte type = request.readByte();
                byte[] payload = new byte[length - 1];
                request.readFully(payload);
                byte[] data = answer(type, new DataInputStream(new ByteArrayInputStream(payload)));
                if (data == null) {
                    reply(out, "400 Bad Request", null, new byte[0]);
                } else {
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    DataOutputStream replyOut = new DataOutputStream(reply);
                    replyOut.writeShort(data.length);
                    replyOut.write(data);
                    reply(out, "200 OK", null, reply.toByteArray());
                }
            } else if ("GET".equals(method) && CORP_PATH.equals(path)) {
                reply(out, "302 Found", "http://" + loginHost() + "/?corp=" + nextOperatorId(), new byte[0]);
            } else {
                reply(out, "404 Not Found", null, new byte[0]);
            }
        } catch (IOException ex) {
            System.err.println("stand-in login: " + ex);
        } finally {
            try {
                client.close();
            } catch (IOException ex) {
                System.err.println("stand-in login: " + ex);
            }
        }
    }

    /**
     * The reply data for one request, or null for a type this server does not know.
     */
    private synchronized byte[] answer(byte type, DataInputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(data);
        switch (type) {
            case 13: {
                String account = freeName("nguoichoi");
                StringBuffer password = new StringBuffer();
                for (int i = 0; i < 6; i++) {
                    password.append(random.nextInt(10));
                }
                out.writeByte(-13);
                out.writeByte(1);
                out.writeUTF(account);
                out.writeUTF(password.toString());
                break;
            }
            case 53: {
                skipBytes(in, 5);
                in.readUTF();
                in.readBoolean();
                in.readUTF();
                String account = in.readUTF();
                String password = in.readUTF();
                out.writeByte(-53);
                if (!passwords.containsKey(account)) {
                    out.writeByte(0);
                    out.writeUTF("Ta\u0300i khoa\u0309n kh\u00f4ng t\u00f4\u0300n ta\u0323i");
                } else if (!passwords.get(account).equals(password)) {
                    out.writeByte(0);
                    out.writeUTF("M\u00e2\u0323t kh\u00e2\u0309u kh\u00f4ng \u0111u\u0301ng");
                } else {
                    out.writeByte(1);
                    writeServerList(out, account);
                }
                break;
            }
            case 43: {
                skipBytes(in, 5);
                in.readBoolean();
                byte count = in.readByte();
                if (count != 0) {
                    in.readUTF();
                }
                in.readUTF();
                String account = in.readUTF();
                String password = in.readUTF();
                out.writeByte(-43);
                if (account.length() < 6 || password.length() < 6) {
                    out.writeByte(0);
                    out.writeUTF("\u0110\u00f4\u0323 da\u0300i ta\u0300i khoa\u0309n va\u0300 m\u00e2\u0323t kh\u00e2\u0309u t\u01b0\u0300 6-12 ky\u0301 t\u01b0\u0323.");
                } else if (passwords.containsKey(account)) {
                    out.writeByte(4);
                    out.writeUTF("Ta\u0300i khoa\u0309n \u0111a\u0303 t\u00f4\u0300n ta\u0323i, xin cho\u0323n t\u00ean kha\u0301c");
                    out.writeUTF(freeName(account));
                } else {
                    addAccount(account, password);
                    out.writeByte(1);
                    writeServerList(out, account);
                }
                break;
            }
            case 14: {
                in.readBoolean();
                String account = in.readUTF();
                String oldPassword = in.readUTF();
                String newPassword = in.readUTF();
                out.writeByte(-14);
                if (passwords.containsKey(account) && passwords.get(account).equals(oldPassword)) {
                    passwords.put(account, newPassword);
                    out.writeByte(1);
                    out.writeUTF("\u0110\u00f4\u0309i m\u00e2\u0323t kh\u00e2\u0309u tha\u0300nh c\u00f4ng");
                } else {
                    out.writeByte(0);
                    out.writeUTF("Ta\u0300i khoa\u0309n ho\u0103\u0323c m\u00e2\u0323t kh\u00e2\u0309u cu\u0303 kh\u00f4ng \u0111u\u0301ng");
                }
                break;
            }
            case 24: {
                out.writeByte(24);
                out.writeByte(1);
                out.writeUTF(loginHost());
                out.writeUTF(CORP_PATH);
                break;
            }
            default:
                return null;
        }
        return data.toByteArray();
    }

    /**
     * Header, account id, then the two rows described at the top of this file.
     */
    private void writeServerList(DataOutputStream out, String account) throws IOException {
        out.write(new byte[ByteReader.HEADER_LENGTH]);
        out.writeInt(accountIds.get(account).intValue());
        out.writeInt(2);
        out.writeInt(1);
        out.writeUTF("Ma\u0301y chu\u0309 1");
        out.writeUTF("127.0.0.1:" + gamePort);
        out.writeByte(0);
        out.writeByte(0);
        out.writeUTF("");
        out.writeInt(2);
        out.writeUTF("Ma\u0301y chu\u0309 2");
        out.writeUTF("127.0.0.1:" + gamePort);
        out.writeByte(4);
        out.writeByte(0);
        out.writeUTF("Ma\u0301y chu\u0309 2 \u0111ang ba\u0309o tri\u0300, xin cho\u0323n ma\u0301y chu\u0309 kha\u0301c");
    }

    /**
     * base followed by the smallest number that makes a name no account has yet.
     */
    private String freeName(String base) {
        int n = 1;
        while (passwords.containsKey(base + n)) {
            n++;
        }
        return base + n;
    }

    private synchronized String nextOperatorId() {
        return String.valueOf(84900000000L + nextOperatorId++);
    }

    /**
     * This server's own loopback address, where the operator lookup sends the client.
     */
    private String loginHost() {
        return "127.0.0.1:" + loginPort();
    }

    private static void skipBytes(DataInputStream in, int count) throws IOException {
        in.readFully(new byte[count]);
    }

    /**
     * One header line, without its CR LF (ISO-8859-1).
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuffer line = new StringBuffer();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void reply(OutputStream out, String status, String location, byte[] body) throws IOException {
        StringBuffer head = new StringBuffer("HTTP/1.1 ").append(status).append("\r\n");
        if (location != null) {
            head.append("Location: ").append(location).append("\r\n");
        }
        head.append("Content-Type: application/octet-stream\r\n");
        head.append("Content-Length: ").append(body.length).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(head.toString().getBytes("ISO-8859-1"));
        all.write(body);
        out.write(all.toByteArray());
        out.flush();
    }
}
