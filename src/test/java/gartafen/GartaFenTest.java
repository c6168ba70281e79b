/*
 * Runs GartaFen.main from start to finish for each case through the Okruzenje helpers. Before each
 * case the sample database is rebuilt and json/ is removed. Each case starts the program with a
 * document id, its type code and a queue of planned dialog answers. It then checks the recorded
 * dialog messages, the JSON files written under json/, the database, and the log of the stub
 * server. The answers are used in dialog order: first the record choice, then the confirm that
 * follows it, then the dialog shown after the file is made, where DA produces a transfer message
 * at index 3. Once the plan is used up, any further dialog is closed.
 */
package gartafen;

import static gartafen.Okruzenje.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives GartaFen.main as the accounting system starts it, against the sample database. */
class GartaFenTest {

    /**
     * The stub server is started only once per JVM, on port 18443, and its log grows across all
     * cases. Later checks therefore search the log or read its last line instead of expecting it
     * to be empty.
     */
    @BeforeAll
    static void stub() throws Exception {
        pokreniStub();
    }

    @BeforeEach
    void baza() throws Exception {
        // Each case gets a fresh schema and sample data, so the changes made through sql() to
        // nadzor, subjekti or dokumenta cannot leak into the next case.
        novaBaza();
    }

    /**
     * Takes key/value pairs, so parovi must have an even length and its keys must be Strings,
     * because each key doubles as the failure message. An expected null passes both when the key
     * is missing and when its value is null. List.of and Map.of compare equal to the parsed arrays
     * and objects by the List and Map equality rules, and whole numbers parse as Long, which is
     * why 0L is used.
     */
    private static void imaVrednosti(JSONObject json, Object... parovi) {
        assertNotNull(json, "no json file");
        for (int i = 0; i < parovi.length; i += 2) {
            assertEquals(parovi[i + 1], json.get(parovi[i]), (String) parovi[i]);
        }
    }

    @Test
    void j1ArgumentiUZagradamaIStaraEvidencija() throws Exception {
        // Splitting on spaces produces tokens such as "{driver=org.postgresql.Driver," and
        // "oznakaFaktura=380}". This checks that main accepts the braced, comma-separated form.
        pokreni(("{driver=org.postgresql.Driver, konekcija=" + BAZA + ", user=gartafen, lozinka=gartafen,"
                + " dokumentaId=1, oznakaFaktura=380}").split(" "));
        // no planned answers: the record choice is closed, which cancels
        assertEquals(1, poruke.size());
        // With STARA, the file for the older record format is written under the _3108 name, and
        // the file for the new format is not written.
        pokreni(1, "380", STARA, DA, NE);
        assertTrue(poruke.get(0).contains("Izaberi opciju pojedinacna"));
        assertTrue(poruke.get(1).contains("Stara evidencija"));
        assertNotNull(json("pojedevidencija_racun_3108.json"));
        assertNull(json("pojedevidencija_racun.json"));
    }

    @Test
    void j1IzborKojiNistaNeGradi() throws Exception {
        // PONISTI on the record choice cancels the run.
        pokreni(1, "380", PONISTI);
        // A NE on the confirm after the choice stops the run after two dialogs, with nothing
        // built.
        pokreni(1, "380", NOVA, NE);
        assertEquals(2, poruke.size());
        // Type 999 stops the run after the same two dialogs, even with DA. None of the three runs
        // creates the json directory.
        pokreni(1, "999", NOVA, DA);
        assertEquals(2, poruke.size());
        assertFalse(Files.exists(Path.of("json")));

        // With IZB_EVID set to "0", the record choice and its confirm are not shown. The only
        // dialog is the send question, and the new-format file is still written.
        sql("UPDATE nadzor SET nadzor_vrednost = ? WHERE nadzor_skraceno = 'IZB_EVID'", "0");
        pokreni(1, "380", NE);
        assertEquals(1, poruke.size());
        assertTrue(poruke.get(0).contains("Da li saljete JSON"));
        assertNotNull(json("pojedevidencija_racun.json"));
    }

    @Test
    void j2RacunNovaEvidencija() throws Exception {
        pokreni(1, "380", NOVA, DA, NE);
        // The group amounts come without decimals, while the total has two. Here 660.00 matches
        // 200 + 400 plus 10% of 500 and of 100 (50 + 10).
        imaVrednosti(json("pojedevidencija_racun.json"), "year", "2024", "calculationNumber", "KAL-1",
                "vatPeriod", "10", "noRealEstateDescription20", "Roba", "noRealEstateBaseAmount20", "1000",
                "noRealEstateCalculatedVat20", "200", "noRealEstateBaseAmount10", "500",
                "realEstateBaseAmount20", "2000", "realEstateCalculatedVat20", "400",
                "noChargeNoRealEstateBaseAmount10", "100", "noChargeNoRealEstateDescriptio10", "Poklon",
                "realEstateDescription10", "", "realEstateBaseAmount10", "", "realEstateCalculatedVat10", "",
                "totalCalculatedVat", "660.00", "relatedInvoiceOption", null);

        // advances: their VAT is taken off each group; the advance outside the system decides the list
        pokreni(2, "380", NOVA, DA, NE);
        JSONObject racun = json("pojedevidencija_racun.json");
        // The advances' VAT is subtracted: 200 on a base of 1000 at 20% becomes 100. With one
        // advance marked as outside the system, only that advance is listed, under
        // relatedVatRecordOutOfSystem, and relatedVatRecords stays absent.
        imaVrednosti(racun, "relatedInvoiceOption", "3", "noRealEstateBaseAmount20", "1000",
                "noRealEstateCalculatedVat20", "100", "noRealEstateCalculatedVat10", "40",
                "noChargeRealEstateBaseAmount20", "300", "noChargeRealEstateCalculatedVat20", "60",
                "totalCalculatedVat", "200.00", "relatedVatRecordOutOfSystem", List.of("A-2024-012"),
                "relatedVatRecords", null);

        // Clearing nacin_vezni_dokument on every advance moves both advance numbers into
        // relatedVatRecords and removes the out-of-system list.
        sql("UPDATE dokumenta_avans SET nacin_vezni_dokument = ?", 0);
        pokreni(2, "380", NOVA, DA, NE);
        imaVrednosti(json("pojedevidencija_racun.json"), "relatedVatRecordOutOfSystem", null, "relatedVatRecords",
                List.of(Map.of("documentNumber", "A-2024-011"), Map.of("documentNumber", "A-2024-012")));
    }

    @Test
    void j2RacunStaraEvidencija() throws Exception {
        pokreni(2, "380", STARA, DA, NE);
        // The older format merges groups. The 20% base of 1300 is 1000 plus the 300 free-of-charge
        // amount, and its VAT of 160 is 100 + 60. vatAmount is 160 + 40. Descriptions are joined
        // with ", ". Both advances are listed whatever their nacin_vezni_dokument.
        imaVrednosti(json("pojedevidencija_racun_3108.json"), "turnoverDate", "2024-10-20",
                "paymentDate", "2024-10-05", "vatBaseAmount20", "1300.00", "vatAmount", "200.00",
                "vatAmount20", "160.00", "vatAmount10", "40.00", "totalAmount", "2110.00",
                "turnoverAmount", "2110.00", "turnoverDescription20", "Roba, Ustupljen prostor",
                "relatedDocuments", List.of(Map.of("documentNumber", "A-2024-011"), Map.of("documentNumber", "A-2024-012")));
    }

    @Test
    void staraEvidencijaGodinaIUkupanIznos() throws Exception {
        pokreni(10, "380", STARA, DA, NE);
        // The year comes from the turnover date in 2024, not from the payment date in 2025.
        imaVrednosti(json("pojedevidencija_racun_3108.json"), "turnoverDate", "2024-12-30",
                "paymentDate", "2025-01-15", "year", "2024", "vatAmount", "120.00", "totalAmount", "820.00");

        // In the older format, the advance's turnoverDate follows dokumenta.datum_prometa. j5
        // shows 2024-10-01 for the same document before this change.
        sql("UPDATE dokumenta SET datum_prometa = ? WHERE dokumenta_id = ?", java.sql.Date.valueOf("2024-12-30"), 3);
        pokreni(3, "386", STARA, DA, NE);
        imaVrednosti(json("pojedevidencija_racun_avans_3108.json"), "turnoverDate", "2024-12-30", "totalAmount", "350.00");
    }

    @Test
    void j3KnjiznoOdobrenje() throws Exception {
        // two related documents by number, each kept; calculationNumber from the calculation
        pokreni(5, "381", NOVA, DA, NE);
        imaVrednosti(json("pojedevidencija_odobrenje.json"), "noRealEstateBaseAmount20", "100",
                "noRealEstateCalculatedVat10", "5", "relatedInvoiceOption", "1", "calculationNumber", "KAL-5",
                "documentNumber", "K-2024-001", "relatedVatRecords",
                List.of(Map.of("documentNumber", "F-2024-101"), Map.of("documentNumber", "F-2024-102")));

        // by quantity: negative amounts sent as absolute values, a related date range
        pokreni(6, "381", NOVA, DA, NE);
        // Quantity-based credit notes use relatedInvoiceOption 2 with an issue date range instead
        // of a list of related numbers.
        imaVrednosti(json("pojedevidencija_odobrenje_kolicina.json"), "noRealEstateBaseAmount20", "200",
                "noRealEstateCalculatedVat20", "40", "noRealEstateBaseAmount10", "100",
                "relatedInvoiceOption", "2", "relatedInvoiceIssueDateFrom", "2024-10-01",
                "relatedInvoiceIssueDateTo", "2024-10-31", "relatedVatRecords", null, "calculationNumber", "KAL-6");

        // The same two documents in the older format go to separate _3108 file names, one for a
        // credit note by number and one by quantity.
        pokreni(5, "381", STARA, DA, NE);
        imaVrednosti(json("pojedevidencija_odobrenje_3108.json"), "totalAmount", "175.00", "vatAmount20", "20.00",
                "relatedDocuments", List.of(Map.of("documentNumber", "F-2024-101"), Map.of("documentNumber", "F-2024-102")));
        pokreni(6, "381", STARA, DA, NE);
        imaVrednosti(json("pojedevidencija_odobrenje_kol_3108.json"), "totalAmount", "350.00",
                "vatAmount20", "40.00", "vatBaseAmount10", "100.00");
    }

    @Test
    void j4KnjiznoZaduzenje() throws Exception {
        pokreni(7, "383", NOVA, DA, NE);
        // A debit note whose related invoices are outside the system lists them under
        // relatedVatRecordOutOfSystem, with option 1 as for related numbers.
        imaVrednosti(json("pojedevidencija_zaduzenje.json"), "noRealEstateBaseAmount20", "150",
                "noChargeNoRealEstateBaseAmount10", "20", "relatedInvoiceOption", "1", "calculationNumber", "KAL-7",
                "relatedVatRecordOutOfSystem", List.of("VAN-2024-7", "VAN-2024-8"), "relatedVatRecords", null);
        pokreni(8, "383", NOVA, DA, NE);
        // The related numbers keep the order F-2024-102 then F-2024-101 rather than being sorted.
        imaVrednosti(json("pojedevidencija_zaduzenje_kolicina.json"), "noRealEstateBaseAmount20", "400",
                "noRealEstateCalculatedVat10", "10", "calculationNumber", "KAL-8", "relatedVatRecords",
                List.of(Map.of("documentNumber", "F-2024-102"), Map.of("documentNumber", "F-2024-101")));

        pokreni(7, "383", STARA, DA, NE);
        // In the older format, calculationNumber is Z-2024-001 instead of KAL-7.
        imaVrednosti(json("pojedevidencija_zaduzenje_3108.json"), "totalAmount", "202.00", "calculationNumber", "Z-2024-001",
                "relatedDocuments", List.of(Map.of("documentNumber", "VAN-2024-7"), Map.of("documentNumber", "VAN-2024-8")));
        pokreni(8, "383", STARA, DA, NE);
        // Related documents carry relatedVatDocumentId 0, which is compared as a Long.
        imaVrednosti(json("pojedevidencija_zaduzenje_kol_3108.json"), "totalAmount", "590.00",
                "relatedDocuments", List.of(Map.of("relatedVatDocumentId", 0L, "documentNumber", "F-2024-102"),
                        Map.of("relatedVatDocumentId", 0L, "documentNumber", "F-2024-101")));
    }

    @Test
    void j5AvansniRacun() throws Exception {
        pokreni(3, "386", NOVA, DA, NE);
        // The advance's totalCalculatedVat is "50", with no decimals, unlike the invoice totals
        // such as "660.00".
        imaVrednosti(json("pojedevidencija_avans.json"), "documentNumber", "A-2024-011", "calculationNumber", "KAL-3",
                "prepaymentDate", "2024-10-02", "noRealEstateBaseAmount20", "200",
                "noRealEstateCalculatedVat10", "10", "totalCalculatedVat", "50");
        pokreni(3, "386", STARA, DA, NE);
        // In the older format the advance uses the racun_avans_3108 file. Its turnoverDate is
        // 2024-10-01, one day before the prepaymentDate of the new format.
        imaVrednosti(json("pojedevidencija_racun_avans_3108.json"), "turnoverDate", "2024-10-01",
                "totalAmount", "350.00", "vatAmount", "50.00");
    }

    @Test
    void j6NalogPdv() throws Exception {
        pokreni(9, "399", NOVA, DA, NE);
        // The internal VAT order uses relatedInternalInvoiceOption 2 and relatedInvoiceOption 0.
        // The related record repeats its number as internalInvoiceNumber. The VAT total is 160 +
        // 10 = 170.00.
        imaVrednosti(json("pojedevidencija_nalog_pdv.json"), "calculationNumber", "N-2024-001",
                "relatedInternalInvoiceOption", "2", "relatedInvoiceOption", "0",
                "noRealEstateCalculatedVat20", "160", "noRealEstateCalculatedVat10", "10",
                "totalCalculatedVat", "170.00", "relatedVatRecords",
                List.of(Map.of("documentNumber", "F-2024-101", "internalInvoiceNumber", "F-2024-101")));
        pokreni(9, "399", STARA, DA, NE);
        // In the older format the same order reports R-2024-500 as documentNumber and relates to
        // the advance A-2024-011.
        imaVrednosti(json("pojedevidencija_nalog_pdv_3108.json"), "documentNumber", "R-2024-500",
                "paymentDate", "2024-10-01", "vatAmount", "170.00", "vatAmount20", "160.00",
                "relatedDocuments", List.of(Map.of("documentNumber", "A-2024-011")));
    }

    @Test
    void j7SnimanjeJson() throws Exception {
        pokreni(1, "380", NOVA, DA, NE);
        Path fajl = Path.of("json", "pojedevidencija_racun.json");
        // A comma followed by a newline and a two-space indent shows that the file is indented,
        // not written on one line.
        assertTrue(Files.readString(fajl).contains(",\n  \""), "pretty-printed");
        // The third dialog names the saved file by its absolute path.
        assertTrue(poruke.get(2).startsWith("Snimljen JSON File\n" + fajl.toAbsolutePath()));

        // The file is deleted first, so its absence after the next run proves that nothing was
        // written.
        Files.delete(fajl);
        sql("UPDATE nadzor SET nadzor_vrednost = ? WHERE nadzor_skraceno = 'SNIM_JSON'", "0");
        pokreni(1, "380", NOVA, DA, NE);
        assertFalse(Files.exists(fajl));
        // With SNIM_JSON set to "0", the file is not saved and the third dialog only reports that
        // the JSON was formed.
        assertTrue(poruke.get(2).startsWith("Završeno formiranje JSON"));
    }

    @Test
    void j8SlanjeCuvaIdPoreske() throws Exception {
        pokreni(1, "380", NOVA, DA, DA);
        String poruka = poruke.get(3);
        assertTrue(poruka.startsWith("Završen prenos JSON_a poreska"), poruka);
        // The transfer message ends with the id returned by the service, after its last colon.
        // That id must be stored in dokumenta.sales_invoice_id, and every dokumenta_pdvi row of
        // the document must be marked with otislo_sef = 1.
        long id = Long.parseLong(poruka.substring(poruka.lastIndexOf(':') + 1));
        assertEquals(id, sql("SELECT sales_invoice_id FROM dokumenta WHERE dokumenta_id = ?", 1));
        assertEquals(0L, sql("SELECT count(*) FROM dokumenta_pdvi WHERE dokumenta_id = ? AND otislo_sef <> 1", 1));
        // The stub logs only accepted requests. The new format goes to the v2 path.
        assertTrue(dnevnikStuba().contains("/api/v2/publicApi/vat-recording/individual {"));
        // Document 2 was not sent, so it stays without an id.
        assertNull(sql("SELECT sales_invoice_id FROM dokumenta WHERE dokumenta_id = ?", 2));
    }

    @Test
    void staraEvidencijaIdeBezV2() throws Exception {
        pokreni(5, "381", STARA, DA, DA);
        assertTrue(poruke.get(3).startsWith("Završen prenos JSON_a poreska"), poruke.get(3));
        // The older format must be the most recent request, sent to the path without v2.
        String[] redovi = dnevnikStuba().split("\n");
        String poslednji = redovi[redovi.length - 1];
        assertTrue(poslednji.startsWith("/api/publicApi/vat-recording/individual {") && poslednji.contains("\"documentType\":\"381\""), poslednji);
    }

    @Test
    void j9GreskaSaPrevodom() throws Exception {
        // Document 11 lacks vatPeriod, so the stub answers 400 with FieldName and ErrorCode. The
        // message must carry both, followed by the HTML translation read from
        // report/error/eFaktura_greske.json.
        pokreni(11, "380", NOVA, DA, DA);
        String poruka = poruke.get(3);
        assertTrue(poruka.contains("FieldName:vatPeriod") && poruka.contains("ErrorCode:RequiredField"), poruka);
        assertTrue(poruka.contains("Prevod:\n<html><font color=\"green\" size=5>Obavezno polje nije popunjeno"), poruka);
        assertNull(sql("SELECT sales_invoice_id FROM dokumenta WHERE dokumenta_id = ?", 11));
    }

    @Test
    void j9OstaleGreske() throws Exception {
        // The translation file is moved aside, and the finally block moves it back even if the run
        // fails, so later cases find it again.
        Path prevodi = Path.of("report/error/eFaktura_greske.json"), sklonjeni = Path.of("target/eFaktura_greske.json");
        Files.move(prevodi, sklonjeni);
        try {
            pokreni(11, "380", NOVA, DA, DA);
        } finally {
            Files.move(sklonjeni, prevodi);
        }
        assertTrue(poruke.get(3).contains("nema prevoda SEF"), poruke.get(3));

        // A wrong key gets a plain-text 401, which is shown as the response code and the body.
        sql("UPDATE subjekti SET api_key_poreska = ?", "pogresan");
        pokreni(1, "380", NOVA, DA, DA);
        assertEquals("Response Code...401\nPoruka...Unauthorized: invalid ApiKey", poruke.get(3));

        // This local HTTPS server uses the same key store that the test JVM trusts through the
        // system properties set in Okruzenje. Port 0 lets the system pick a free port.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/poreska.p12")) {
            ks.load(in, "poreska".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "poreska".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // The reply is held in an array so the handler picks up each change made between runs.
        String[] odgovor = {"500", "{\"Message\": \"Servis nije dostupan\"}"};
        server.createContext("/", razmena -> {
            byte[] telo = odgovor[1].getBytes(StandardCharsets.UTF_8);
            razmena.sendResponseHeaders(Integer.parseInt(odgovor[0]), telo.length);
            razmena.getResponseBody().write(telo);
            razmena.close();
        });
        server.start();
        try {
            // The database now points the program at this local server instead of the stub server.
            sql("UPDATE subjekti SET url_poreska = ?", "https://localhost:" + server.getAddress().getPort() + "/api/publicApi");
            pokreni(1, "380", NOVA, DA, DA);
            assertEquals("Greša prenos JSON_a poreska:\n Odgovor: Servis nije dostupan", poruke.get(3));
            // a 400 reply with no FieldName or ErrorCode
            odgovor[0] = "400";
            odgovor[1] = "{\"Message\": \"The request is invalid.\"}";
            pokreni(1, "380", NOVA, DA, DA);
            // For a 400 with only a Message, the text is shown followed by <br>, without the
            // closing period, and with no translation.
            assertTrue(poruke.get(3).contains("Message:The request is invalid<br>") && poruke.get(3).contains("nema prevoda SEF"), poruke.get(3));
        } finally {
            server.stop(0);
        }
        // nothing answers at the address: the failure is shown
        pokreni(1, "380", NOVA, DA, DA);
        assertTrue(poruke.get(3).contains("Connection refused"), String.join("|", poruke));
        assertNull(sql("SELECT sales_invoice_id FROM dokumenta WHERE dokumenta_id = ?", 1));
    }
}
