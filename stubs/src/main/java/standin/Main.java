// The stand-in Paper server's console entry: loads the plugin jars, ticks 20 times a second, runs stdin lines.
package standin;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

public final class Main {
    private static final String END = new String("end of input");

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args[0]);
        Set<String> others = args.length > 2 && args[1].equals("--plugins") ? Set.of(args[2].split(",")) : Set.of();
        StandIn s = new StandIn(dir, others, false);
        File[] jars = dir.resolve("plugins").toFile().listFiles(f -> f.getName().endsWith(".jar"));
        if (jars == null) jars = new File[0];
        Arrays.sort(jars);
        for (File jar : jars) {
            try { s.pm.load(jar, dir.toFile()); } catch (Exception e) { StandIn.report(null, "Could not load " + jar.getName(), e); }
        }
        s.pm.plugins.values().forEach(p -> s.pm.lifecycles.get(p).fireCommands(s.commands));
        s.check();
        Out.line("[server] Done");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) { } // end of input either way
            lines.add(END);
        }, "console");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime(), waitUntil = 0;
        while (!s.stopped) {
            for (String l; !s.stopped && s.tick >= waitUntil && (l = lines.poll()) != null; ) {
                // A line "wait N" holds back every later input line until N more ticks have run;
                // the real console has no such command.
                if (l == END) s.stop();
                else if (l.strip().startsWith("wait ")) waitUntil = s.tick + Long.parseLong(l.strip().substring(5).strip());
                else s.run(l);
            }
            if (s.stopped) break;
            s.step();
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000, (int) (sleep % 1_000_000));
        }
        System.exit(0);
    }
}
