// Stand-in for the tax service's individual VAT recording, not the service itself: a small HTTPS
// server on localhost that answers GartaFen's records as computed from each request.
// Run it from the project root:  java -cp target/gartafen-1.0.jar stubs/PoreskaStub.java <port> <apiKey>
// When stubs/poreska.p12 is missing it makes it with the JDK's keytool (a self-signed certificate
// for localhost, store password "poreska"); GartaFen trusts it with
// -Djavax.net.ssl.trustStore=stubs/poreska.p12 -Djavax.net.ssl.trustStorePassword=poreska
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class PoreskaStub {

    private static final String LOZINKA = "poreska";
    private static final List<String> PUTANJE = List.of(
            "/api/publicApi/vat-recording/individual", "/api/v2/publicApi/vat-recording/individual");
    private static final List<String> OBAVEZNA_POLJA = List.of(
            "year", "vatPeriod", "documentType", "documentDirection", "calculationNumber");
    private static final AtomicLong brojac = new AtomicLong();
    private static String apiKey;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        apiKey = args[1];
        File skladiste = new File("stubs/poreska.p12");
        if (!skladiste.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                    "-storetype", "PKCS12", "-keystore", skladiste.getPath(), "-storepass", LOZINKA)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool nije napravio " + skladiste);
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(skladiste)) {
            ks.load(in, LOZINKA.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, LOZINKA.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", PoreskaStub::obradi);
        server.start();
        System.out.println("PoreskaStub: https://localhost:" + port);
    }

    @SuppressWarnings("unchecked")
    private static void obradi(HttpExchange razmena) throws IOException {
        String putanja = razmena.getRequestURI().getPath();
        String telo = new String(razmena.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!razmena.getRequestMethod().equals("POST") || !PUTANJE.contains(putanja)) {
            odgovori(razmena, 404, "Not found: " + putanja);
            return;
        }
        if (!apiKey.equals(razmena.getRequestHeaders().getFirst("ApiKey"))) {
            odgovori(razmena, 401, "Unauthorized: invalid ApiKey");
            return;
        }
        JSONObject odgovor = new JSONObject();
        Object zapis;
        try {
            zapis = new JSONParser().parse(telo);
        } catch (ParseException ex) {
            zapis = null;
        }
        if (!(zapis instanceof JSONObject)) {
            odgovor.put("Message", "Request body is not a JSON object.");
            odgovori(razmena, 500, odgovor.toJSONString());
            return;
        }
        for (String polje : OBAVEZNA_POLJA) {
            Object vrednost = ((JSONObject) zapis).get(polje);
            if (vrednost == null || vrednost.toString().isEmpty()) {
                odgovor.put("Message", "Field " + polje + " is required.");
                odgovor.put("FieldName", polje);
                odgovor.put("ErrorCode", "RequiredField");
                odgovori(razmena, 400, odgovor.toJSONString());
                return;
            }
        }
        odgovor.put("IndividualVatId", brojac.incrementAndGet());
        System.out.println(putanja + " " + telo);
        odgovori(razmena, 200, odgovor.toJSONString());
    }

    private static void odgovori(HttpExchange razmena, int status, String telo) throws IOException {
        byte[] bajtovi = telo.getBytes(StandardCharsets.UTF_8);
        razmena.getResponseHeaders().set("Content-Type",
                telo.startsWith("{") ? "application/json" : "text/plain; charset=utf-8");
        razmena.sendResponseHeaders(status, bajtovi.length);
        try (OutputStream out = razmena.getResponseBody()) {
            out.write(bajtovi);
        }
    }
}
