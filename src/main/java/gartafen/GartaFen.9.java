package gartafen;

import java.awt.Color;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.net.ssl.SSLContext;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Document data is kept in static fields shared by all methods. The loaders set them and the
 * sender reads them, so a loader must run for the same document before slanjeJsonNaHttpClient.
 */
public class GartaFen {
    private static String strIssueDate;
    private static String urlPoreska;
    private static String apiKeyPoreska;
    private static int intObjektiId;
    private static int intSubjektiId;
    private static int izborPosla;

    /**
     * Loads the subject, object, tax-service URL and API key for an invoice document. If no row
     * matches, the static fields keep the values from the previous document.
     */
    private static void ocitajPodatkeZaRacun(int idDokumenta, Connection conn){
        String sql;
        Statement stmt;
        ResultSet rset;
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
        LocalDateTime ldt1 = LocalDateTime.now();
        DateTimeFormatter dtf2 = DateTimeFormatter.ofPattern("HH:mm:ss");

        try {
            sql = "SELECT dokumenta.subjekti_id,dokumenta.objekti_id,subjekti.url_poreska as url_poreska,subjekti.api_key_poreska as api_key_poreska " +
                    "FROM dokumenta, subjekti " +
                    "WHERE dokumenta.dokumenta_id = " + idDokumenta +
            " AND dokumenta.subjekti_id = subjekti.subjekti_id";
            stmt=conn.createStatement();
            rset = stmt.executeQuery(sql);
            if(rset.next())     {
                intObjektiId = rset.getInt(2);
                intSubjektiId = rset.getInt(1);
                // The issue date is today in yyyy-MM-dd form, not a date stored with the document.
                strIssueDate = dt.format(getCurrentJavaSqlDate()) ;
                urlPoreska = rset.getString(3);
                apiKeyPoreska = rset.getString(4);
            }
        } catch (SQLException ex) {
        }
    }
    /**
     * This is the same lookup as for an invoice, used for a credit note. The same no-row behaviour
     * applies.
     */
    private static void ocitajPodatkeZaCreditNote(int idDokumenta, Connection conn){
        String sql;
        Statement stmt;
        ResultSet rset;
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
        LocalDateTime ldt1 = LocalDateTime.now();
        DateTimeFormatter dtf2 = DateTimeFormatter.ofPattern("HH:mm:ss");

        try {
            sql = "SELECT dokumenta.subjekti_id,dokumenta.objekti_id,subjekti.url_poreska as url_poreska,subjekti.api_key_poreska as api_key_poreska " +
                    "FROM dokumenta, subjekti " +
                    "WHERE dokumenta.dokumenta_id = " + idDokumenta +
            " AND dokumenta.subjekti_id = subjekti.subjekti_id";
            stmt=conn.createStatement();
            rset = stmt.executeQuery(sql);
            if(rset.next())     {
                intObjektiId = rset.getInt(2);
                intSubjektiId = rset.getInt(1);
                strIssueDate = dt.format(getCurrentJavaSqlDate()) ;
                urlPoreska = rset.getString(3);
                apiKeyPoreska = rset.getString(4);
            }
        } catch (SQLException ex) {
        }
    }
    /**
     * Reads the key and URL through the document's nalog_pdv row. intObjektiId is not set here, so
     * it keeps its earlier value.
     */
    private static void ocitajPodatkeZaPdvRacun(int idDokumenta, Connection conn){
        String sql;
        Statement stmt;
        ResultSet rset;
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
        LocalDateTime ldt1 = LocalDateTime.now();
        DateTimeFormatter dtf2 = DateTimeFormatter.ofPattern("HH:mm:ss");
        try {
            // Key and URL columns come in the reverse order from the other loaders: column 2 is
            // the key and column 3 is the URL.
            sql = "SELECT  nalog_pdv.nalog_pdv_id, subjekti.api_key_poreska, subjekti.url_poreska, subjekti.subjekti_id " +
                    "FROM nalog_pdv, dokumenta,subjekti " +
                    "WHERE nalog_pdv.dokumenta_id = dokumenta.dokumenta_id " +
                    "AND dokumenta.subjekti_id = subjekti.subjekti_id " +
                    "AND dokumenta.dokumenta_id = " + idDokumenta;
            
            stmt=conn.createStatement();
            rset = stmt.executeQuery(sql);
            if(rset.next())     {
                intSubjektiId = rset.getInt(4);
                strIssueDate = dt.format(getCurrentJavaSqlDate()) ;
                urlPoreska = rset.getString(3);
                apiKeyPoreska = rset.getString(2);
            }
        } catch (SQLException ex) {
        }
    }
    /**
     * Returns the count of advance rows linked to the document, or 0 when there are none or the
     * query fails.
     */
    private static int vratiBrojAvansa(int idDokumenta, Connection conn){
        String sql;
        Statement stmt;
        ResultSet rset;
        int brojAvansa = 0;
        try {
            sql = "SELECT count(dokumenta_avans.dokumenta_avans_id) as broj_avansa " +
                    "FROM dokumenta_avans " +
                    "WHERE dokumenta_avans.dokumenta_id = " + idDokumenta;
            stmt = conn.createStatement();
            rset = stmt.executeQuery(sql);
            if (rset.next()) {
                if (rset.getInt(1) > 0) {
                    brojAvansa = rset.getInt(1);
                }
            }
        } catch (SQLException ex) {
        }
        return brojAvansa;
    }
    /**
     * Counts advances reached through the document's nalog_pdv rows. The result is 0 on none or on
     * failure.
     */
    private static int vratiBrojAvansaNalogPdv(int idDokumenta, Connection conn){
        String sql;
        Statement stmt;
        ResultSet rset;
        int brojAvansa = 0;
        try {
            sql = "SELECT count(nalog_pdv_avans.nalog_pdv_avans_id) as broj_avansa " +
                    "FROM nalog_pdv_avans, nalog_pdv " +
                    "WHERE nalog_pdv_avans.nalog_pdv_id = nalog_pdv.nalog_pdv_id " +
                    "AND nalog_pdv.dokumenta_id = " + idDokumenta;
            stmt = conn.createStatement();
            rset = stmt.executeQuery(sql);
            if (rset.next()) {
                if (rset.getInt(1) > 0) {
                    brojAvansa = rset.getInt(1);
                }
            }
        } catch (SQLException ex) {
        }
        return brojAvansa;
    }
    /**
     * Returns the count of odobrenje/zaduzenje rows for the document, with 0 as the fallback.
     */
    private static int vratiBrojOdorenjaZaduzenja(int idDokumenta, Connection conn){
        String sql;
        Statement stmt;
        ResultSet rset;
        int brojodobrenjaZaduzenja = 0;
        try {
            sql = "SELECT count(dokumenta_odobrenje_zaduzenje.dokumenta_odobrenje_zaduzenje_id) as broj_odobrenja_zaduzenja " +
                    "FROM dokumenta_odobrenje_zaduzenje " +
                    "WHERE dokumenta_odobrenje_zaduzenje.dokumenta_id = " + idDokumenta;
            stmt = conn.createStatement();
            rset = stmt.executeQuery(sql);
            if (rset.next()) {
                if(rset.getInt(1) > 0){
                    brojodobrenjaZaduzenja = rset.getInt(1);
                }
            }
        } catch (SQLException ex) {
        }
        return brojodobrenjaZaduzenja;
    }
    /**
     * Returns tip_dokumenta from the document's type, or 0 when the document or its type is not
     * found.
     */
    private static int vratiTipDokumenta(int idDokumenta, Connection conn){
        String sql;
        Statement stmt;
        ResultSet rset;
        int tipDokumenta = 0;
        try {
            sql = "SELECT vrstadokumenta.tip_dokumenta " +
            "FROM vrstadokumenta, dokumenta " +
            "WHERE dokumenta.vrstadokumenta_id = vrstadokumenta.vrstadokumenta_id " +
            "AND dokumenta.dokumenta_id = " + idDokumenta;
            stmt = conn.createStatement();
            rset = stmt.executeQuery(sql);
            if (rset.next()){
                tipDokumenta = rset.getInt(1);
            }
        } catch (SQLException ex) {
        }
        return tipDokumenta;
    }
    /**
     * Returns today's date as java.sql.Date. It carries the current time as well, but callers
     * format only the date part.
     */
    public static java.sql.Date getCurrentJavaSqlDate() {
        java.util.Date today = new java.util.Date();
        return new java.sql.Date(today.getTime());
    }
    /**
     * The VAT exemption fields are filled by the two ocitajOslobodjenje loaders and are left
     * unchanged when no row matches.
     */
    private static int intReasonid;
    private static String strKeyvarch;
    private static String strCategory;

    /**
     * When the document has several dokumenta_pdvi rows, only the first returned row is used.
     */
    private static void ocitajOslobodjenjePdv(int idDokumenta, Connection conn){
        String sql;
        Statement stmt;
        ResultSet rset;

        try {
            sql = "SELECT  oslobodjenje_pdv.reasonid,oslobodjenje_pdv.keyvarch,oslobodjenje_pdv.category " +
                    "FROM  oslobodjenje_pdv, dokumenta_pdvi " +
                    "WHERE dokumenta_pdvi.reasonid = oslobodjenje_pdv.reasonid " +
                    "AND dokumenta_pdvi.dokumenta_id = " + idDokumenta;
            stmt=conn.createStatement();
            rset = stmt.executeQuery(sql);
            if(rset.next())     {
                intReasonid = rset.getInt(1);
                strKeyvarch = rset.getString(2);
                strCategory = rset.getString(3);

            }
        } catch (SQLException ex) {
        }
    }
    /**
     * This is the credit-note variant; the exemption reason is taken from naknadni_popust_dok.
     */
    private static void ocitajOslobodjenjePdvCreditNote(int idDokumenta, Connection conn){
        String sql;
        Statement stmt;
        ResultSet rset;

        try {
            sql = "SELECT  oslobodjenje_pdv.reasonid,oslobodjenje_pdv.keyvarch,oslobodjenje_pdv.category " +
                    "FROM  oslobodjenje_pdv, naknadni_popust_dok " +
                    "WHERE naknadni_popust_dok.reasonid = oslobodjenje_pdv.reasonid " +
                    "AND naknadni_popust_dok.dokumenta_id = " + idDokumenta;
            stmt = conn.createStatement();
            rset = stmt.executeQuery(sql);
            if (rset.next()) {
                intReasonid = rset.getInt(1);
                strKeyvarch = rset.getString(2);
                strCategory = rset.getString(3);

            }
        } catch (SQLException ex) {
        }

    }
     /**
      * Reads the JSON folder setting from nadzor. An empty string means no setting was found.
      */
     private static String vratiFolderZaJson(Connection conn) {
        String sql;
        Statement stmt;
        ResultSet rset;
        String folderPrilog ="";

         try {
            // LIKE with no wildcard acts as an exact match against the upper-cased key.
            sql = "SELECT nadzor.nadzor_vrednost " +
                    "FROM  nadzor " +
                    "WHERE Upper(nadzor.nadzor_skraceno) LIKE 'FOLD_JSON'";

            stmt = conn.createStatement();
            rset = stmt.executeQuery(sql);
            if (rset.next()) {
                 folderPrilog = rset.getString(1);
             }
        } catch (SQLException ex) {

        }
         return folderPrilog;
     }
    /**
     * Reads the SNIM_JSON setting as an integer, with 0 when it is absent.
     */
    private static Integer vratiFolderZaJsonStampa(Connection conn) {
        String sql;
        Statement stmt;
        ResultSet rset;
        Integer snimiJson = 0;

        try {
            sql = "SELECT nadzor.nadzor_vrednost " +
                    "FROM  nadzor " +
                    "WHERE Upper(nadzor.nadzor_skraceno) LIKE 'SNIM_JSON'";
            stmt = conn.createStatement();
            rset = stmt.executeQuery(sql);
            if (rset.next()) {
                snimiJson = rset.getInt(1);
            }
        } catch (SQLException ex) {

        }
        return snimiJson;
    }
    /**
     * Reads the IZB_EVID setting as an integer, with 0 when it is absent.
     */
    private static Integer vratiIzborEvidencije(Connection conn) {
        String sql;
        Statement stmt;
        ResultSet rset;
        Integer snimiJson = 0;

        try {
            sql = "SELECT nadzor.nadzor_vrednost " +
                    "FROM  nadzor " +
                    "WHERE Upper(nadzor.nadzor_skraceno) LIKE 'IZB_EVID'";
            stmt = conn.createStatement();
            rset = stmt.executeQuery(sql);
            if (rset.next()) {
                snimiJson = rset.getInt(1);
            }
        } catch (SQLException ex) {

        }
        return snimiJson;
    }
    /**
     * Stores the ids returned by the tax service on the document. Every path commits, including an
     * SQL failure, which returns without reporting.
     */
    private static void updateInvoiceId(int idDokumenta, long invoiceId, long salesInvoiceId, Connection conn) {
        try {
            try (PreparedStatement stmt = conn.prepareStatement(
                    "update dokumenta set invoice_id= ?, sales_invoice_id = ? where dokumenta.dokumenta_id = ?")) {
                stmt.setLong(1, invoiceId);
                stmt.setLong(2, salesInvoiceId);
                stmt.setInt(3, idDokumenta);
                stmt.execute();
            }
        } catch (SQLException ex) {
            try {
                conn.commit();
            } catch (SQLException ex1) {
            }
            return;
        } catch (Throwable th) {
            try {
                conn.commit();
            } catch (SQLException se) {
            }
            throw th;
        }
        try {
            conn.commit();
        } catch (SQLException se) {
        }
    }
    /**
     * Marks all VAT rows of the document as sent (otislo_sef = 1). The commit follows the same
     * pattern as updateInvoiceId.
     */
    private static void updateOtisloSef(int idDokumenta,Connection conn) {
        try {
            try (PreparedStatement stmt = conn.prepareStatement(
                    "update dokumenta_pdvi set otislo_sef= ? where dokumenta_pdvi.dokumenta_id = ?")) {
                stmt.setInt(1, 1);
                stmt.setInt(2, idDokumenta);
                stmt.execute();
            }
        } catch (SQLException ex) {
            try {
                conn.commit();
            } catch (SQLException ex1) {
            }
            return;
        } catch (Throwable th) {
            try {
                conn.commit();
            } catch (SQLException se) {
            }
            throw th;
        }
        try {
            conn.commit();
        } catch (SQLException se) {
        }
    }
    /**
     * Posts one individual VAT record as JSON, then shows the outcome in a dialog. Only a 200
     * reply changes the database.
     */
    private static void slanjeJsonNaHttpClient(String jsonString, int idDokumenta, Connection conn) {

        // The client registers only an "https" socket factory, so a plain "http" value in
        // urlPoreska cannot be sent through this client.
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            // default trust managers: the server certificate is verified
            sslContext.init(null, null, new SecureRandom());

            HttpClientBuilder builder = HttpClientBuilder.create();
            SSLConnectionSocketFactory sslConnectionFactory = new SSLConnectionSocketFactory(sslContext);
            builder.setSSLSocketFactory(sslConnectionFactory);

            Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("https", sslConnectionFactory)
                    .build();

            HttpClientConnectionManager ccm = new BasicHttpClientConnectionManager(registry);
            builder.setConnectionManager(ccm);

            CloseableHttpClient client = builder.build();
            String pojedinacnaPrijavaJson = jsonString;
            // Job choice 2 switches to the v2 endpoint. The static urlPoreska is rewritten in
            // place, so it keeps the "/v2" until one of the ocitajPodatke methods reloads it from
            // the database.
            if(izborPosla == 2){
                // insert "/v2" right after "api" in the URL
                int pozicija = urlPoreska.indexOf("api");
                String deoUrl1 = urlPoreska.substring(0, pozicija+3);
                String deoUrl2  = urlPoreska.substring(pozicija+3);
                String noviUrl = deoUrl1.concat("/v2").concat(deoUrl2);
                urlPoreska =  noviUrl;
            }
            String putanja = urlPoreska + "/vat-recording/individual";
            HttpPost httpPost = new HttpPost(putanja);
// add request header
            httpPost.setHeader("accept", "text/plain");
            // The ApiKey header carries the subject's key read by the loader.
            httpPost.setHeader("ApiKey", apiKeyPoreska);
            httpPost.setHeader("Content-Type", "application/json");
            StringEntity requestBody = new StringEntity(
                    pojedinacnaPrijavaJson,
                    ContentType.APPLICATION_JSON);
            httpPost.setEntity(requestBody);
            HttpResponse response = client.execute(httpPost);
            System.out.println("Odgovor je: " + response.getStatusLine().getStatusCode());

            HttpEntity entity = response.getEntity();
            // The body is read once here and reused by every status branch.
            String responseString = EntityUtils.toString(entity, "UTF-8");

            int odgovor = response.getStatusLine().getStatusCode();
            System.out.println("odgovor...");
            System.out.println(odgovor);
            StringBuilder responseBuild = null;
            String errorString = null;
            String strPoruka = "";
            long invoiceId = 0L;
            long salesInvoiceId = 0L;
            String strMessage= "";
            String strFieldName="";
            String strErrorCode ="";
            String strPrevodSrpski="";
            switch(odgovor){
                case 200:
                    System.out.println("Usao u 200");
                    String jsonString200 = responseString;
                    System.out.println(jsonString200);
                    JSONParser parser = new JSONParser();
                    JSONObject jsonObject = (JSONObject) parser.parse(jsonString200);
                    // Only IndividualVatId is read from a 200 reply, so invoiceId is always stored
                    // as 0 and salesInvoiceId carries the returned id.
                    invoiceId = new Long(0);
                    // json-simple parses integral JSON numbers as Long, which is why this cast
                    // holds. A missing key gives null, and unboxing that into the long throws.
                    salesInvoiceId = (Long) jsonObject.get("IndividualVatId");
                    UIManager uim = new UIManager();
                    uim.put("Panel.background", new Color(170,	225,	170));
                    JOptionPane.showMessageDialog(
                    null,
                    "Završen prenos JSON_a poreska:\n"
                            + "InvoiceId = :" + invoiceId + '\n'
                            + "SalesInvoiceId = :" + salesInvoiceId , "Ais-Pmm poruka za vas",
                            JOptionPane.INFORMATION_MESSAGE);
                    // The id is written first and then otislo_sef is flagged. Each update commits
                    // on its own, so both happen only after a 200 reply.
                    updateInvoiceId(idDokumenta, invoiceId, salesInvoiceId, conn);
                    updateOtisloSef(idDokumenta, conn);
                    break;
               case 301:
                    strPoruka = "";
                    if (responseString != null) {
                        strPoruka = responseString;
                    }
                    JOptionPane.showMessageDialog(null, "Response Code..." + odgovor + "\n"
                            + "Poruka..." + strPoruka);
                    break;
               case 302:
                    strPoruka = "";
                    if (responseString != null) {
                        strPoruka = responseString;
                    }
                    JOptionPane.showMessageDialog(null, "Response Code..." + odgovor + "\n"
                            + "Poruka..." + strPoruka);
                    break;
               case 307:
                    strPoruka = "";
                    if (responseString != null) {
                        strPoruka = responseString;
                    }
                    JOptionPane.showMessageDialog(null, "Response Code..." + odgovor + "\n"
                            + "Poruka..." + strPoruka);
                    break;
               case 400:
                   System.out.println("Response kod: " + odgovor);
                   System.out.println("Response= " + response.toString());
                   System.out.println("Bad request");
                   String porukaOption;
                   porukaOption = "<html>Poruka...<font color=\"red\">Pogresan zahtev !!!</html>";
                   String jsonString4000 = responseString;
                   System.out.println(jsonString4000);
                   JSONParser parser4000 = new JSONParser();
                   JSONObject jsonObject4000 = (JSONObject) parser4000.parse(jsonString4000);
                   String strOdgovor = "Odgovor..." + odgovor + "Pogresan zahtev";
                   // The dialog renders HTML, so every comma and period in the message becomes a
                   // line break there.
                   strMessage = (String) jsonObject4000.get("Message");
                   strMessage = strMessage.replace(",", "<br>");
                   strMessage = strMessage.replace(".", "<br>");
                   strFieldName =  (String)jsonObject4000.get("FieldName");
                   strErrorCode = (String) jsonObject4000.get("ErrorCode");
                   strErrorCode = strErrorCode.trim();
                   // An ErrorCode without a translation falls back to a fixed "no translation"
                   // text.
                   strPrevodSrpski = vratiPrevodSrpskiJson(strErrorCode);
                   if (strPrevodSrpski != null && strPrevodSrpski.length() > 0) {
                       strPrevodSrpski =  strPrevodSrpski.replace(",", "<br>");
                       strPrevodSrpski =  strPrevodSrpski.replace(".", "<br>");
                   }else {
                       strPrevodSrpski = "nema prevoda SEF";
                   }
                 
                   StringBuilder sb = new StringBuilder();
                   sb.append("<html><font color=\"red\" size=4>");
                   sb.append("Greška pri prenosu JSON na SEF").append("\n");
                   sb.append("<html><font color=\"red\" size=5>");
                   sb.append("Odgovor:").append(odgovor).append(" Bad Request-Loš zahtev" + '\n');
                   sb.append("<html><font color=\"black\" size=4>");
                   sb.append("Message:").append(strMessage).append("\n");
                   sb.append("<html><font color=\"back\" size=4>");
                   sb.append("FieldName:").append(strFieldName).append("\n");
                   sb.append("<html><font color=\"red\" size=4>");
                   sb.append("ErrorCode:").append(strErrorCode).append("\n");
                   sb.append("<html><font color=\"green\" size=5>");
                   sb.append("Prevod:").append("\n");
                   sb.append("<html><font color=\"green\" size=5>");
                   sb.append(strPrevodSrpski).append("\n");
                   JOptionPane.showMessageDialog(null,sb.toString(),"jAis poruka za vas", JOptionPane.ERROR_MESSAGE);

                    break;
               case 401:
                    strPoruka = "";
                    if (responseString != null) {
                        strPoruka = responseString;
                    }
                    JOptionPane.showMessageDialog(null, "Response Code..." + odgovor + "\n"
                            + "Poruka..." + strPoruka);
                    break;
               case 405:
                    strPoruka = "";
                    if (responseString != null) {
                        strPoruka = responseString;
                    }
                    JOptionPane.showMessageDialog(null, "Response Code..." + odgovor + "\n"
                            + "Poruka..." + strPoruka);
                    break;
               case 500:
                   String jsonString500 = responseString;
                   System.out.println(jsonString500);
                   JSONParser parser500 = new JSONParser();
                   // A 500 body is expected to be a JSON object with a "Message" field; a body
                   // that is not JSON ends in the ParseException handler.
                   JSONObject jsonObject500 = (JSONObject) parser500.parse(jsonString500);
                   System.out.println("Message: " + (String) jsonObject500.get("Message"));
                   System.out.println("Response= " + responseString);

                   JOptionPane.showMessageDialog(
                    null,
                    "Greša prenos JSON_a poreska:\n Odgovor: " + (String)jsonObject500.get("Message"), "Ais-Pmm poruka za vas",
                            JOptionPane.ERROR_MESSAGE);
                   break;
               case 504:
                    strPoruka = "";
                    if (responseString != null) {
                        strPoruka = responseString;
                    }
                    JOptionPane.showMessageDialog(null, "Response Code..." + odgovor + "\n"
                            + "Poruka..." + strPoruka);
                    break;
                // Any status without its own case is shown with its raw response body.
                default :
                    String respcod = "Response Code..." + odgovor + "\n";
                    if (responseString != null) {
                        respcod = respcod.concat(responseString);
                    }
                    JOptionPane.showMessageDialog(null, respcod);
              } //switch
           } catch (NoSuchAlgorithmException | KeyManagementException | IOException ex) {
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
    }

}
