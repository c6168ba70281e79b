package gartafen;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Test helper: a fresh sample database, the tax-service stand-in, and the planned answers to the
 * program's JOptionPane dialogs, whose messages it records.
 */
final class Okruzenje {

    static final String BAZA = "jdbc:postgresql://localhost:5432/gartafen_test";
    static final Path DNEVNIK_STUBA = Path.of("target", "poreska-stub.log");
    /** Answers: the buttons of the record choice, then YES/NO of the confirm dialogs. */
    static final int STARA = 0, NOVA = 1, PONISTI = 2, DA = JOptionPane.YES_OPTION, NE = JOptionPane.NO_OPTION;
    /**
     * The Swing timer adds messages on the event thread while the test thread reads them, hence
     * the concurrent list.
     */
    static final List<String> poruke = new CopyOnWriteArrayList<>();
    private static final Deque<Integer> odgovori = new ConcurrentLinkedDeque<>();
    /**
     * Weak keys let closed panes drop out of the set of panes already seen.
     */
    private static final Set<JOptionPane> vidjeni = Collections.newSetFromMap(new WeakHashMap<>());
    private static Process stub;

    static {
        // These are set before any TLS use in this JVM, because the default SSL context reads them
        // once when it is first created.
        System.setProperty("javax.net.ssl.trustStore", "stubs/poreska.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "poreska");
        // Every 50 ms, a dialog that was already on screen at the tick before and is not answered yet
        // gets the next planned answer; answered at once, it could be hidden before its modal loop
        // starts, or have its value reset when it is shown.
        new Timer(50, e -> {
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w instanceof JDialog && w.isShowing() ? nadjiPane(((JDialog) w).getContentPane()) : null;
                if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE && !vidjeni.add(pane)) {
                    poruke.add(String.valueOf(pane.getMessage()));
                    Integer planirano = odgovori.poll();
                    // Once the plan is used up, the dialog gets CLOSED_OPTION (-1), as if its
                    // window had been closed.
                    int i = planirano == null ? JOptionPane.CLOSED_OPTION : planirano;
                    // With custom option buttons the answer is an index into them. Otherwise the
                    // Integer itself is the value, which is also the case for -1.
                    pane.setValue(pane.getOptions() != null && i >= 0 ? pane.getOptions()[i] : Integer.valueOf(i));
                }
            }
        }).start();
    }

    /**
     * This is a depth-first search that returns the first JOptionPane in the container tree, or
     * null.
     */
    private static JOptionPane nadjiPane(Container c) {
        for (Component k : c.getComponents()) {
            JOptionPane pane = k instanceof JOptionPane ? (JOptionPane) k
                    : k instanceof Container ? nadjiPane((Container) k) : null;
            if (pane != null) {
                return pane;
            }
        }
        return null;
    }

    /** Starts the stand-in once, on the port and with the key of stubs/sample-data.sql. */
    static synchronized void pokreniStub() throws Exception {
        if (stub != null) {
            return;
        }
        Files.createDirectories(DNEVNIK_STUBA.getParent());
        // The stub runs as a single source file that imports org.json.simple, so the json-simple
        // jar or folder is passed as its class path.
        String jsonSimple = new File(JSONObject.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        stub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", jsonSimple, "stubs/PoreskaStub.java", "18443", "kljuc-proba")
                .redirectErrorStream(true).redirectOutput(DNEVNIK_STUBA.toFile()).start();
        // The stub is a separate process, so it is killed when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        // The loop waits up to 600 × 100 ms = 60 s for the stub's start line and fails early only
        // if the process dies.
        for (int i = 0; i < 600 && !dnevnikStuba().contains("PoreskaStub:"); i++) {
            if (!stub.isAlive()) {
                throw new IllegalStateException("stub stopped: " + dnevnikStuba());
            }
            Thread.sleep(100);
        }
    }

    static String dnevnikStuba() throws Exception {
        return Files.exists(DNEVNIK_STUBA) ? Files.readString(DNEVNIK_STUBA) : "";
    }

    /** Makes the database anew from the schema and the sample data, and removes json/. */
    static void novaBaza() throws Exception {
        try (Connection c = veza(); Statement s = c.createStatement()) {
            s.execute("DROP SCHEMA public CASCADE; CREATE SCHEMA public;");
            s.execute(Files.readString(Path.of("src/main/sql/schema.sql")));
            s.execute(Files.readString(Path.of("stubs/sample-data.sql")));
        }
        if (Files.exists(Path.of("json"))) {
            try (Stream<Path> fajlovi = Files.walk(Path.of("json"))) {
                // Reverse order deletes files before the folders that hold them.
                fajlovi.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    static Connection veza() throws Exception {
        return DriverManager.getConnection(BAZA, "gartafen", "gartafen");
    }

    /** Runs one statement with its values as parameters; a query gives its first column of its first row. */
    static Object sql(String sql, Object... vrednosti) throws Exception {
        try (Connection c = veza(); PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < vrednosti.length; i++) {
                s.setObject(i + 1, vrednosti[i]);
            }
            if (!s.execute()) {
                // A statement that returns no result set gives its update count as an Integer.
                return s.getUpdateCount();
            }
            try (ResultSet r = s.getResultSet()) {
                // An empty result gives null.
                return r.next() ? r.getObject(1) : null;
            }
        }
    }

    /** Starts the program as the accounting system does, with the planned dialog answers. */
    static void pokreni(int dokument, String oznakaFaktura, Integer... plan) {
        pokreni(new String[] {"driver=org.postgresql.Driver", "konekcija=" + BAZA, "user=gartafen",
            "lozinka=gartafen", "dokumentaId=" + dokument, "oznakaFaktura=" + oznakaFaktura}, plan);
    }

    static void pokreni(String[] argumenti, Integer... plan) {
        // Both lists are cleared so that each run's messages start at index 0 and no leftover
        // answers are used.
        poruke.clear();
        odgovori.clear();
        odgovori.addAll(List.of(plan));
        GartaFen.main(argumenti);
    }

    static JSONObject json(String ime) throws Exception {
        Path fajl = Path.of("json", ime);
        return Files.exists(fajl) ? (JSONObject) JSONValue.parse(Files.readString(fajl)) : null;
    }
}
