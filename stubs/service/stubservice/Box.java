// Stand-in for the test box: takes the app's Wi-Fi settings on its socket (the app uses port 60909),
// and registers itself with the service for the account they name.
package stubservice;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Each Box accepts connections on a daemon thread, one at a time, with a 30-second read timeout,
 * and a greeting that differs drops the connection. The parsed settings replace lastConfig even
 * when no ACCOUNT line arrived. Registration succeeds only if Service already knows that account.
 * Closing the socket through stop ends the accept loop.
 */
public class Box {
    static final String HELLO = "He11o Bravilia! I'm Xinw0-@pp";
    static final String RESPONSE = "0k! We1come to cont@ct me!";

    private final Service service;
    private final String boxId;
    private final ServerSocket server;
    private Map<String, String> config = new HashMap<>();

    private Box(Service service, String boxId, String address, int port) throws IOException {
        this.service = service;
        this.boxId = boxId;
        server = new ServerSocket(port, 5, InetAddress.getByName(address));
        Thread t = new Thread(this::serve, "box-" + boxId);
        t.setDaemon(true);
        t.start();
    }

    public static Box start(Service service, String boxId, String address, int port) throws IOException {
        return new Box(service, boxId, address, port);
    }

    public int port() {
        return server.getLocalPort();
    }

    public String boxId() {
        return boxId;
    }

    /** SSID, PWD, TYPE and ACCOUNT as the app sent them last */
    public synchronized Map<String, String> lastConfig() {
        return new HashMap<>(config);
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                talk(s);
            } catch (IOException e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    // hello -> answer -> "KEY: value" lines up to ACCOUNT; then the box joins that account
    private void talk(Socket s) throws IOException {
        s.setSoTimeout(30000);
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] hello = new byte[HELLO.length()];
        in.readFully(hello);
        if (!HELLO.equals(new String(hello, StandardCharsets.UTF_8))) return;
        OutputStream out = s.getOutputStream();
        out.write(RESPONSE.getBytes(StandardCharsets.UTF_8));
        out.flush();
        Map<String, String> got = new HashMap<>();
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = r.readLine()) != null; ) {
            int i = line.indexOf(':');
            if (i < 0) continue;
            String v = line.substring(i + 1);
            got.put(line.substring(0, i), v.startsWith(" ") ? v.substring(1) : v);
            if (line.startsWith("ACCOUNT:")) break;
        }
        synchronized (this) {
            config = got;
        }
        String account = got.get("ACCOUNT");
        boolean ok = account != null && service.registerBox(boxId, account);
        System.out.println("BOX " + boxId + (ok ? " registered for " : " not registered for ") + account);
    }
}
