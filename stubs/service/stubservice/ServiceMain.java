// Runs the service stand-in and the box stand-ins XW_0001 (127.0.0.1) and XW_0002 (127.0.0.2) on this
// machine, for a person to use the app against; console lines make the box upload tests. An APK file given
// as the second argument or as the property xinwo.newVersionApk is served as a newer version (2, "2.0").
package stubservice;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the service, optionally registers the newer version, starts both boxes and prints the
 * values the app needs. It then reads console commands line by line. Each command finds a member's
 * uuid by box id and nickname and adds a urine, LH or hCG record through the service, until "quit"
 * stops everything or input ends.
 */
public class ServiceMain {
    public static void main(String[] args) throws Exception {
        // A non-numeric first argument throws NumberFormatException here, so nothing is started.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        Service service = Service.start(port);
        String apk = args.length > 1 ? args[1] : System.getProperty("xinwo.newVersionApk");
        if (apk != null) service.setUpdate(2, "2.0", new File(apk));
        Box box = Box.start(service, "XW_0001", "127.0.0.1", 60909);
        Box box2 = Box.start(service, "XW_0002", "127.0.0.2", 60909);
        String base = "http://127.0.0.1:" + service.port() + "/";
        System.out.println("service  -Dxinwo.host=" + base);
        System.out.println("version  -Dxinwo.checkVersion=" + base + "api/app/version?whichApp=braviliaAndroidApp");
        System.out.println("box " + box.boxId() + " on 127.0.0.1:" + box.port());
        System.out.println("box " + box2.boxId() + " on 127.0.0.2:" + box2.port());
        if (apk != null) System.out.println("newer version 2.0 from " + apk);
        String usage = "commands: urine <boxId> <nickname> ph=1 sg=3 ... | lh <boxId> <nickname> <level>"
                + " | hcg <boxId> <nickname> <level> | quit";
        System.out.println(usage);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Loops until readLine returns null at end of input.
        for (String line; (line = in.readLine()) != null; ) {
            // An empty line splits to [""], so w[0] is "" and the length check below prints the
            // usage.
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("quit")) {
                box.stop();
                box2.stop();
                service.stop();
                return;
            }
            // "urine" needs only the box id and nickname, since its values may be empty; any other
            // command also needs a fourth word, so "lh XW_0001 amy" (three words) prints the
            // usage.
            if (w.length < 3 || (!w[0].equals("urine") && w.length < 4)) {
                System.out.println(usage);
                continue;
            }
            String uuid = service.memberUuid(w[1], w[2]);
            if (uuid == null) {
                System.out.println("no member " + w[2] + " in box " + w[1]);
                continue;
            }
            // Every record from one command gets this same timestamp.
            long now = System.currentTimeMillis();
            try {
                if (w[0].equals("urine")) {
                    Map<String, Integer> values = new HashMap<>();
                    for (int i = 3; i < w.length; i++) {
                        // "ph=1" splits to ["ph", "1"] and stores ph → 1. A repeated key keeps its
                        // last value. A word without "=" throws ArrayIndexOutOfBoundsException and
                        // "ph=x" throws NumberFormatException, and the catch below prints either
                        // one.
                        String[] kv = w[i].split("=");
                        values.put(kv[0], Integer.parseInt(kv[1]));
                    }
                    service.addUrine(w[1], uuid, now, values);
                } else if (w[0].equals("lh")) {
                    service.addLh(w[1], uuid, now, Integer.parseInt(w[3]));
                } else if (w[0].equals("hcg")) {
                    service.addHcg(w[1], uuid, now, Integer.parseInt(w[3]));
                } else {
                    System.out.println(usage);
                    continue;
                }
                System.out.println("ok");
            } catch (RuntimeException e) {
                System.out.println(e);
            }
        }
        // end of input: the service keeps running until the process is stopped
    }
}
