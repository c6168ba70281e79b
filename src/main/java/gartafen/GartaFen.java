/*
 * Builds one VAT record per document as JSON from database table functions and, after the user
 * confirms, posts it to a remote VAT-recording endpoint. main turns key=value arguments into a
 * JDBC connection and a document id. It takes a mode into izborPosla from configuration or an
 * option dialog, then routes on the oznakaFaktura code and the document type to one napraviJson
 * builder. Each builder first loads the sender's URL and API key into static fields through an
 * ocitajPodatke method, then reads the document's row and fills a JSONObject, adding linked
 * documents or subtracting advance VAT where link rows exist. It can write the object to a file,
 * and asks before calling slanjeJsonNaHttpClient, which reads those statics and izborPosla, so
 * loading and mode choice must come first. Builders ending in 3108 emit flat turnover and VAT
 * amounts with relatedDocuments; the others emit eight base/VAT groups with relatedVatRecords.
 */
package gartafen;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.net.ssl.SSLContext;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import org.apache.commons.io.IOUtils;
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
import org.codehaus.jackson.map.ObjectMapper;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class GartaFen {

    private static Date issueDate;
    /**
     * Set inside the advance loops of napraviJsonRacun3108 and napraviJsonNalogPdv3108, once per
     * advance row, so after the loop it holds the date of the last row read. That row order is
     * whatever the advance function returns. Right after the loop the value is formatted into
     * paymentDate, replacing the document's own payment date.
     */
    private static Date avansDate;
    /**
     * Refreshed by every ocitajPodatke loader with the machine's current date in yyyy-MM-dd form;
     * napraviJsonKnjiznoOdobrenje3108 prints it to standard output.
     */
    private static String strIssueDate;
    /**
     * Base URL of the remote service, read from subjekti.url_poreska for the document's subject by
     * the loaders. slanjeJsonNaHttpClient appends the recording path to it, and in mode 2 it first
     * rewrites this field itself, so the "/v2" insertion stays in the field for the rest of the
     * run.
     */
    private static String urlPoreska;
    /**
     * Read from subjekti.api_key_poreska by the loaders and sent as the ApiKey request header.
     * When the loader finds no row or its query fails, it keeps its earlier value, which is null
     * before the first successful load.
     */
    private static String apiKeyPoreska;
    /**
     * Subject and object ids of the document, filled by ocitajPodatkeZaRacun and
     * ocitajPodatkeZaCreditNote; ocitajPodatkeZaPdvRacun sets only the subject id.
     */
    private static int intObjektiId;
    private static int intSubjektiId;
    /**
     * Exemption values taken from the first matching row by ocitajOslobodjenjePdv or its
     * credit-note twin; each call overwrites what an earlier call stored.
     */
    private static int intReasonid;
    private static String strKeyvarch;
    private static String strCategory;
    /**
     * Run mode chosen in main: 1 picks the builders whose names end in 3108, 2 picks the others
     * and makes the sender insert "/v2" into the URL, and 3 stops the run. It is static because
     * slanjeJsonNaHttpClient reads it long after main has set it.
     */
    private static int izborPosla;

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Only ClassNotFoundException and SQLException are caught below. A missing or non-numeric
        // dokumentaId throws NumberFormatException, and a missing driver, konekcija, user, lozinka
        // or oznakaFaktura key throws NullPointerException further on. Either one ends the run
        // with a stack trace and no dialog.
        try {
        // Holds the arguments by name; if the same name appears twice, the later argument replaces
        // the earlier one, as HashMap.put overwrites.
        Map<String, String> map = new HashMap<String, String>();
        // Each argument is split on '=' and braces and commas are removed from both halves, so
        // list-style text such as {driver=x, yields name driver and value x. Only p[1] is kept, so
        // a value that itself holds '=' keeps just the text before its second '=': konekcija=a?b=c
        // gives a?b. Commas inside a value, for example in a password, are removed as well.
        for(String param : args){
            String[] p = param.split("=");
            String name = p[0];
            name = name.replace("{","");
            name = name.replace("}","");
            name = name.replace(",","");
            // An argument without '=' or with nothing after it gives p of length one and is
            // skipped with no message; split drops a trailing empty part, so "user=" is skipped
            // too.
            if(p.length > 1){
            String value = p[1];
            value = value.replace("{","");
            value = value.replace("}","");
            value = value.replace(",","");
            map.put(name,value);
            }
        }
            // Echoes the parsed settings to standard output so a wrongly written argument can be
            // spotted; the full key set is printed before and after the invoice code.
            System.out.println("Priikaz kljuca driver...");
            System.out.println(map.get("driver"));
            System.out.println("Prikaz kljuca konekcija...");
            System.out.println(map.get("konekcija"));
            System.out.println("Prikaz kljuca dokumantaId...");
            System.out.println(map.get("dokumentaId"));
            System.out.println("Prikaz kljuca user...");
            System.out.println(map.get("user"));
            System.out.println("Prikaz kljuca lozinka...");
            // the password itself is never printed
            System.out.println(map.get("lozinka") != null ? "****" : null);
            System.out.println(map.keySet());
            System.out.println(map.get("oznakaFaktura"));
            System.out.println(map.keySet());
        String driver = map.get("driver").replace(",","");
        // Loading the class by name registers drivers that register themselves in a static block;
        // an unknown class name raises ClassNotFoundException, which the catch at the end shows in
        // a dialog.
        Class.forName(driver);
        String konekcija = map.get("konekcija").replace(",","");
        // User and password go in as connection properties rather than in the URL. Properties is a
        // Hashtable, so a missing user or lozinka argument, a null value, throws
        // NullPointerException on put.
        Properties connectionProperties = new Properties();
        connectionProperties.put("user", map.get("user"));
        connectionProperties.put("password", map.get("lozinka"));
        // This one connection serves every query in the builders and loaders and every update and
        // commit after a successful send.
        Connection conn = DriverManager.getConnection(konekcija, connectionProperties);
        // The document id drives every query that follows; it is concatenated into SQL text as an
        // int in all builders.
        Integer intDokumenta = Integer.parseInt(map.get("dokumentaId"));
        System.out.println("Prijava int...");
        System.out.println(intDokumenta);
        // vratiTipDokumenta returns 0 when the document has no vrstadokumenta row or the query
        // fails. Only the value 2 changes the route below: it selects the Kolicina builders for
        // codes 381 and 383.
        int oznakaTipaDokumenta = vratiTipDokumenta(intDokumenta,conn);
        System.out.println(oznakaTipaDokumenta);
        // Compared later by exact equals with no trimming, so the value must match one of the
        // tested codes character for character; a missing key leaves null, and the first equals
        // call then throws.
        String oznakaFaktura = map.get("oznakaFaktura");
        System.out.println(oznakaFaktura);
        // IZB_EVID from the nadzor table: 1 shows the choice dialog. Any other value, including
        // the 0 returned when the row is missing or the query fails, skips the dialog and runs
        // mode 2.
        Integer izborEvidencije = vratiIzborEvidencije(conn);
        if(izborEvidencije == 1){
            // HTML labels make the buttons large and coloured. Only the index of the clicked
            // button drives the switch: 0 gives mode 1, 1 gives mode 2, 2 cancels. The last
            // argument to the dialog makes the middle button the default.
            Object[] opcije = {
                "<html><font size = 6 color=\"red\">Do 01.09.24", 
                "<html><font size = 6 color=\"green\">Od 01.09.24",
                "<html><font size = 6 color=\"blue\">Ponisti"};
            // Reset so that only this dialog's answer decides the mode; the static field otherwise
            // keeps any earlier value.
            izborPosla = 0;
            // Returns the index of the clicked option, or JOptionPane.CLOSED_OPTION (-1) when the
            // window is closed without a choice.
            int n = JOptionPane.showOptionDialog(null,
            "<html><font size = 6 color=\"blue\">Izaberi opciju pojedinacna ?<br>",
            "Pojedinacna evidencija",
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null,     //do not use a custom Icon
            opcije,  //the titles of buttons
            opcije[1]); //default button title
            String strIzabrano = "";
            switch (n){
                case 0:
                    izborPosla = 1;
                    strIzabrano = "<html><font size = 6 color=\"red\">Izabrana pojedinacna<br>Do 01.09.2024<br>Stara evidencija<br>";
                    break;
                case 1:
                    izborPosla = 2;
                    strIzabrano = "<html><font size = 6 color=\"green\">Izabrana pojedinacna<br>Od 01.09.2024<br>Nova evidencija<br>";
                    break;
                case 2:
                    izborPosla = 3;
                    strIzabrano = "<html>Izabran<br>Prekid<br>";
                    break;
                // Catches CLOSED_OPTION, so closing the window acts exactly like the third button
                // and ends the run.
                default:
                    izborPosla = 3;
                    strIzabrano = "<html>Izabran<br>Prekid<br>";
                    break;
            }
            // Mode 3 returns here before any builder runs, so nothing is read from the document,
            // saved or sent.
            if(izborPosla == 3){return;}
            // Second confirmation, whose text names the chosen mode. Only YES continues; No,
            // Cancel or closing the window returns without building anything.
            int odgovor = JOptionPane.showConfirmDialog(null,strIzabrano+"<html><font size = 6 color=\"blue\"><br>Da li ste sigurni ?<br><br></html>","Izbor pojedinacne evidencije",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
            if(odgovor != JOptionPane.YES_OPTION){return;}
        }else{
            // Without the dialog the run behaves as if the second button had been pressed. That
            // also makes slanjeJsonNaHttpClient rewrite the URL with "/v2".
            izborPosla = 2;
        }        
        // Each code is tested on its own. A code other than 380, 381, 383, 386 or 399 matches no
        // block, and the program ends without any message. Mode 1 calls the builder whose name
        // ends in 3108; the only other mode that reaches here, 2, calls the plain builder.
        if(oznakaFaktura.equals("380")){
            if(izborPosla == 1){
                napraviJsonRacun3108(intDokumenta,conn);
            }else{
                napraviJsonRacun(intDokumenta,conn);
            }
        }
        // For 381 and 383 the document type matters as well. Type 2 takes the Kolicina builder,
        // which reads the invoice function with Abs() on amounts; any other type takes the builder
        // reading the popust function. The 3108 variants follow the same split.
        if(oznakaFaktura.equals("381")){
            if(izborPosla == 1){
                if(oznakaTipaDokumenta == 2){
                napraviJsonKnjiznoOdobrenjeKolicina3108(intDokumenta,conn);
                }else{
                    napraviJsonKnjiznoOdobrenje3108(intDokumenta,conn);
                }
            }else{    
                if(oznakaTipaDokumenta == 2){
                    napraviJsonKnjiznoOdobrenjeKolicina(intDokumenta,conn);
                }else{
                    napraviJsonKnjiznoOdobrenje(intDokumenta,conn);
                }                
            }
        }
        if(oznakaFaktura.equals("383")){
            if(izborPosla == 1){
                if(oznakaTipaDokumenta == 2){
                    napraviJsonKnjiznoZaduzenjeKolicina3108(intDokumenta,conn);
                }else{
                    napraviJsonKnjiznoZaduzenje3108(intDokumenta,conn);
                }
            }else{    
                if(oznakaTipaDokumenta == 2){
                    napraviJsonKnjiznoZaduzenjeKolicina(intDokumenta,conn);
                }else{
                    napraviJsonKnjiznoZaduzenje(intDokumenta,conn);
                }                
            }
        }
        // Codes 386 and 399 ignore the document type and follow only the mode.
        if(oznakaFaktura.equals("386")){
            if(izborPosla == 1){
                napraviJsonRacunAvans3108(intDokumenta,conn);
            }else{
                napraviJsonRacunAvans(intDokumenta,conn);
            }
        }
        if(oznakaFaktura.equals("399")){
            if(izborPosla == 1){
                napraviJsonNalogPdv3108(intDokumenta,conn);
            }else{
                napraviJsonNalogPdv(intDokumenta,conn);
            }
        }
    } catch (ClassNotFoundException | SQLException ex) {
        Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
        JOptionPane.showMessageDialog(null, ex.toString());
    }
}
    

  /**
   * Builds the per-invoice JSON record for document idDokumenta from the database, optionally
   * saves it to a file, and asks the user before sending it. Any SQLException is logged and shown,
   * so on a database error nothing is sent.
   */
  private static void napraviJsonRacun(int idDokumenta, Connection conn) {
    try {
            // Must run before the send: it fills the static urlPoreska and apiKeyPoreska that
            // slanjeJsonNaHttpClient reads. With no matching row, or a failed query, those fields
            // keep their earlier values, which are null on the first call of the run.
            ocitajPodatkeZaRacun(idDokumenta, conn);
            ocitajOslobodjenjePdv(idDokumenta, conn);

            // All values below are read by position, so this list's order is a contract.
            // o_broj_dokumenta is 1, o_tip_dokumenta 5, o_ukupno_za_placanje 11, o_vat_period 17,
            // o_broj_kalkulacije 19 and o_godina 24. The eight category groups fill 25 to 48, each
            // as description, base, VAT. Inserting a name anywhere shifts every later index and
            // silently moves values between JSON keys.
            String sql = "SELECT "
                    + "o_broj_dokumenta,"
                    + "o_datum_slanja,"
                    + "o_datum_prometa,"
                    + "o_datum_placanja,"
                    + "o_tip_dokumenta,"
                    + "o_opis_transacije,"
                    + "o_iznoz_racuna,"
                    + "o_osnovica_visa,"
                    + "o_osnovica_niza,"
                    + "o_ukupan_pdv,"
                    + "o_ukupno_za_placanje,"
                    + "o_pravo_na_pretodni,"
                    + "o_vrsta_fakture,"
                    + "o_pib_kupca,"
                    + "o_jbkjs_kupca,"
                    + "o_ino_faktura,"
                    + "o_vat_period,"
                    + "o_vrsta_promene,"
                    + "o_broj_kalkulacije,"
                    + "o_opis_visa_stopa,"
                    + "o_opis_niza_stopa,"
                    + "o_ob_pdv_visa,"
                    + "o_ob_pdv_niza,"
                    + "o_godina,"
                    + "o_opis_visa_stopa_osim_ovj,"
                    + "o_osnovica_visa_osim_ovj,"
                    + "o_ob_pdv_visa_osim_ovj,"
                    + "o_opis_niza_stopa_osim_ovj,"
                    + "o_osnovica_niza_osim_ovj,"
                    + "o_ob_pdv_niza_osim_ovj,"
                    + "o_opis_visa_stopa_bez_naknade_osim_ovj,"
                    + "o_osnovica_visa_bez_naknade_osim_ovj,"
                    + "o_ob_pdv_visa_bez_naknade_osim_ovj,"
                    + "o_opis_niza_stopa_bez_naknade_osim_ovj,"
                    + "o_osnovica_niza_bez_naknade_osim_ovj,"
                    + "o_ob_pdv_niza_bez_naknade_osim_ovj,"
                    + "o_opis_visa_stopa_ovj,"
                    + "o_osnovica_visa_ovj,"
                    + "o_ob_pdv_visa_ovj,"
                    + "o_opis_niza_stopa_ovj,"
                    + "o_osnovica_niza_ovj,"
                    + "o_ob_pdv_niza_ovj,"
                    + "o_opis_visa_stopa_bez_naknade_ovj,"
                    + "o_osnovica_visa_bez_naknade_ovj,"
                    + "o_ob_pdv_visa_bez_naknade_ovj,"
                    + "o_opis_niza_stopa_bez_naknade_ovj,"
                    + "o_osnovica_niza_bez_naknade_ovj,"
                    + "o_ob_pdv_niza_bez_naknade_ovj"
                    + " FROM pojedinacna_prijava_racun("+idDokumenta+")";

            
            Statement stmt = conn.createStatement();
            ResultSet rset = stmt.executeQuery(sql);
            
            // Counts dokumenta_avans rows for the document. A count of 0, which is also returned
            // when that query fails, turns off the advance subtraction and the related-record
            // lists below.
            int brojAvansaZaRacun=vratiBrojAvansa(idDokumenta,conn);
            
            // One object collects the whole record. JSONObject is a HashMap, so keys are written
            // in hash order rather than put order. If the function returns several rows, each
            // later row overwrites the same keys; with no rows an empty {} is saved and offered
            // for sending.
            JSONObject pojPrijavaDetails = new JSONObject();
            while ( rset.next() ) {
                pojPrijavaDetails.put("year", rset.getString(24));
                // The calculation number comes from column 19 (o_broj_kalkulacije) and the
                // document number from column 1 (o_broj_dokumenta).
                pojPrijavaDetails.put("calculationNumber",rset.getString(19));
                pojPrijavaDetails.put("documentNumber",rset.getString(1));
                // Copied as strings: vatPeriod from o_vat_period (17), documentDirection from
                // o_vrsta_fakture (13), documentType from o_tip_dokumenta (5),
                // internalInvoiceOption from o_vrsta_promene (18) and relatedPartyIdentifier from
                // o_pib_kupca (14). A SQL NULL becomes a JSON null.
                pojPrijavaDetails.put("vatPeriod",rset.getString(17));
                pojPrijavaDetails.put("documentDirection",rset.getString(13));
                pojPrijavaDetails.put("documentType",rset.getString(5));
                pojPrijavaDetails.put("internalInvoiceOption",rset.getString(18));
                pojPrijavaDetails.put("relatedPartyIdentifier",rset.getString(14));
                // The racun* names hold the document's own amounts from the row; names without
                // that prefix start at zero and collect sums over the advance rows. iznosRacuna,
                // from column 11, is only rounded when advances exist and is not written to this
                // record.
                BigDecimal iznosRacuna = rset.getBigDecimal(11);
                BigDecimal iznosAvansa = BigDecimal.ZERO;
                BigDecimal racunOsnovicaVisaStopa = rset.getBigDecimal(8);
                BigDecimal racunOsnovicaNizaStopa = rset.getBigDecimal(9);
                BigDecimal racunUkupanPdv = rset.getBigDecimal(10);
                
                BigDecimal osnovicaVisaStopa = BigDecimal.ZERO;
                BigDecimal osnovicaNizaStopa =  BigDecimal.ZERO;
                BigDecimal pdvVisaStopa =  BigDecimal.ZERO;
                BigDecimal pdvNizaStopa =  BigDecimal.ZERO;
                // In this query columns 22 and 23 are o_ob_pdv_visa and o_ob_pdv_niza, the VAT per
                // rate that the advance VAT per rate is subtracted from.
                BigDecimal racunPdvVisaStopa = rset.getBigDecimal(22);
                BigDecimal racunPdvNizaStopa = rset.getBigDecimal(23);
                
                BigDecimal ukpanPdv =  BigDecimal.ZERO;
                // Sixteen values form eight base/VAT pairs, and each pair's description sits one
                // column before its base. For example 28, 29, 30 feed the noRealEstate...10 keys
                // and 25, 26, 27 the noRealEstate...20 keys. The osim_ovj columns go to the
                // noRealEstate/noChargeNoRealEstate keys, the ovj columns to
                // realEstate/noChargeRealEstate.
                BigDecimal racunOsnovicaVisaOsimOvj = rset.getBigDecimal(26);
                BigDecimal racunObPdvVisaOsimOvj = rset.getBigDecimal(27);
                BigDecimal racunOsnovicaNizaOsimOvj = rset.getBigDecimal(29);
                BigDecimal racunObPdvNizaOsimOvj = rset.getBigDecimal(30);
                BigDecimal racunOsnovicaVisaBezNaknadeOsimOvj = rset.getBigDecimal(32);
                BigDecimal racunObPdvVisaBezNaknadeOsimOvj = rset.getBigDecimal(33);
                BigDecimal racunOsnovicaNizaBezNaknadeOsimOvj = rset.getBigDecimal(35);
                BigDecimal racunObPdvNizaBezNaknadeOsimOvj = rset.getBigDecimal(36);
                BigDecimal racunOsnovicaVisaOvj = rset.getBigDecimal(38);
                BigDecimal racunObPdvVisaOvj = rset.getBigDecimal(39);
                BigDecimal racunOsnovicaNizaOvj = rset.getBigDecimal(41);
                BigDecimal racunObPdvNizaOvj = rset.getBigDecimal(42);
                BigDecimal racunOsnovicaVisaBezNaknadeOvj = rset.getBigDecimal(44);
                BigDecimal racunObPdvVisaBezNaknadeOvj = rset.getBigDecimal(45);
                BigDecimal racunOsnovicaNizaBezNaknadeOvj = rset.getBigDecimal(47);
                BigDecimal racunObPdvNizaBezNaknadeOvj = rset.getBigDecimal(48);
                
                // One accumulator per racun* value above, summed over all advance rows; in the
                // correction step only the obPdv* sums are subtracted, from the matching
                // racun*ObPdv* values.
                BigDecimal osnovicaVisaOsimOvj = BigDecimal.ZERO;
                BigDecimal obPdvVisaOsimOvj = BigDecimal.ZERO;
                BigDecimal osnovicaNizaOsimOvj = BigDecimal.ZERO;
                BigDecimal obPdvNizaOsimOvj = BigDecimal.ZERO;
                BigDecimal osnovicaVisaBezNaknadeOsimOvj = BigDecimal.ZERO;
                BigDecimal obPdvVisaBezNaknadeOsimOvj = BigDecimal.ZERO;
                BigDecimal osnovicaNizaBezNaknadeOsimOvj = BigDecimal.ZERO;
                BigDecimal obPdvNizaBezNaknadeOsimOvj = BigDecimal.ZERO;
                BigDecimal osnovicaVisaOvj = BigDecimal.ZERO;
                BigDecimal obPdvVisaOvj = BigDecimal.ZERO;
                BigDecimal osnovicaNizaOvj = BigDecimal.ZERO;
                BigDecimal obPdvNizaOvj = BigDecimal.ZERO;
                BigDecimal osnovicaVisaBezNaknadeOvj = BigDecimal.ZERO;
                BigDecimal obPdvVisaBezNaknadeOvj = BigDecimal.ZERO;
                BigDecimal osnovicaNizaBezNaknadeOvj = BigDecimal.ZERO;
                BigDecimal obPdvNizaBezNaknadeOvj = BigDecimal.ZERO;
                
                //relatedVatRecordOutOfSystem - ovaj objekat se samo cuva uz ovu vrednost vezni-2
                //imammo avans-------------------
                if(brojAvansaZaRacun>0){
                        // Two lists for linked advances: vezniDokument holds {documentNumber}
                        // objects and vezniDokumentVanSef holds plain numbers for rows marked
                        // nacin 2. Only one of them is attached after the loop.
                        // vezniRelatedVatRecordsDetails is replaced by a new object on each
                        // in-system row.
                        JSONArray vezniDokument= new JSONArray();
                        JSONObject vezniRelatedVatRecordsDetails = new JSONObject();
                        JSONArray vezniDokumentVanSef= new JSONArray();
                        // One row per linked advance, again read by position: 1 o_brojavansa, 4
                        // o_iznosavansa, 7 o_ukpan_pdv, 8 and 9 the VAT per rate, 10 to 25 the
                        // category base/VAT pairs in the same order as the main query, and 26
                        // o_nacin_vezni_dokument.
                        String sqlAvans = "SELECT "
                                    + "o_brojavansa,"
                                    + "o_dokumenta_avans_id,"
                                    + "o_datumavansa,"
                                    + "o_iznosavansa,"
                                    + "o_osnovica_visa_stopa,"
                                    + "o_osnovica_niza_stopa,"
                                    + "o_ukpan_pdv,"
                                    + "o_pdv_visa_stopa,"
                                    + "o_pdv_niza_stopa,"
                                    + "o_osnovica_visa_osim_ovj,"
                                    + "o_ob_pdv_visa_osim_ovj,"
                                    + "o_osnovica_niza_osim_ovj,"
                                    + "o_ob_pdv_niza_osim_ovj,"
                                    + "o_osnovica_visa_bez_naknade_osim_ovj,"
                                    + "o_ob_pdv_visa_bez_naknade_osim_ovj,"
                                    + "o_osnovica_niza_bez_naknade_osim_ovj,"
                                    + "o_ob_pdv_niza_bez_naknade_osim_ovj,"
                                    + "o_osnovica_visa_ovj,"
                                    + "o_ob_pdv_visa_ovj,"
                                    + "o_osnovica_niza_ovj,"
                                    + "o_ob_pdv_niza_ovj,"
                                    + "o_osnovica_visa_bez_naknade_ovj,"
                                    + "o_ob_pdv_visa_bez_naknade_ovj,"
                                    + "o_osnovica_niza_bez_naknade_ovj,"
                                    + "o_ob_pdv_niza_bez_naknade_ovj,"
                                    + "o_nacin_vezni_dokument"
                                    + " FROM pojedinacna_prijava_racun_avans("+idDokumenta+")";
                        Statement stmtAvans = conn.createStatement();
                        ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);
                        // Written as soon as any advance is counted, before the rows are read, so
                        // the key appears even when the advance function returns no rows.
                        pojPrijavaDetails.put("relatedInvoiceOption", "3");
                        // Marks which list gets attached. It starts at 1, and a row with nacin 2
                        // sets it to 2, with no branch here that sets it back. So a single
                        // out-of-system advance means relatedVatRecordOutOfSystem is written, and
                        // the {documentNumber} objects gathered from the other rows are not
                        // attached.
                        int imaVezni=1;
                        while(rsetAvans.next()){
                            // Each nullable column is tested before adding, so SQL NULL counts as
                            // zero. getBigDecimal is called twice per column, once for the test
                            // and once for the value.
                            if(rsetAvans.getBigDecimal(4)!=null){
                                iznosAvansa=iznosAvansa.add(rsetAvans.getBigDecimal(4));        
                            }
                            if(rsetAvans.getBigDecimal(5)!=null){
                                osnovicaVisaStopa=osnovicaVisaStopa.add(rsetAvans.getBigDecimal(5));        
                            }
                            if(rsetAvans.getBigDecimal(6)!=null){
                                osnovicaNizaStopa=osnovicaNizaStopa.add(rsetAvans.getBigDecimal(6));        
                            }
                            if(rsetAvans.getBigDecimal(7)!=null){
                                ukpanPdv=ukpanPdv.add(rsetAvans.getBigDecimal(7));        
                            }
                            if(rsetAvans.getBigDecimal(8)!=null){
                                pdvVisaStopa=pdvVisaStopa.add(rsetAvans.getBigDecimal(8));        
                            }
                            if(rsetAvans.getBigDecimal(9)!=null){
                                pdvNizaStopa=pdvNizaStopa.add(rsetAvans.getBigDecimal(9));        
                            }
                            // Columns 10 to 25 feed the per-category accumulators in the same
                            // order as the racun* pairs: higher rate then lower rate, osim_ovj
                            // before ovj, each without and then with bez_naknade.
                            if(rsetAvans.getBigDecimal(10)!=null){
                                osnovicaVisaOsimOvj = osnovicaVisaOsimOvj.add(rsetAvans.getBigDecimal(10));
                            }
                            if(rsetAvans.getBigDecimal(11)!=null){
                                obPdvVisaOsimOvj = obPdvVisaOsimOvj.add(rsetAvans.getBigDecimal(11));
                            }
                            if(rsetAvans.getBigDecimal(12)!=null){
                                osnovicaNizaOsimOvj = osnovicaNizaOsimOvj.add(rsetAvans.getBigDecimal(12));
                            }
                            if(rsetAvans.getBigDecimal(13)!=null){
                                obPdvNizaOsimOvj = obPdvNizaOsimOvj.add(rsetAvans.getBigDecimal(13));
                            }
                            if(rsetAvans.getBigDecimal(14)!=null){
                                osnovicaVisaBezNaknadeOsimOvj=osnovicaVisaBezNaknadeOsimOvj.add(rsetAvans.getBigDecimal(14));
                            }
                            if(rsetAvans.getBigDecimal(15)!=null){
                                obPdvVisaBezNaknadeOsimOvj=obPdvVisaBezNaknadeOsimOvj.add(rsetAvans.getBigDecimal(15));
                            }
                            if(rsetAvans.getBigDecimal(16)!=null){
                                osnovicaNizaBezNaknadeOsimOvj = osnovicaNizaBezNaknadeOsimOvj.add(rsetAvans.getBigDecimal(16));
                            }
                            if(rsetAvans.getBigDecimal(17)!=null){
                                obPdvNizaBezNaknadeOsimOvj = obPdvNizaBezNaknadeOsimOvj.add(rsetAvans.getBigDecimal(17));
                            }
                            if(rsetAvans.getBigDecimal(18)!=null){
                                osnovicaVisaOvj = osnovicaVisaOvj.add(rsetAvans.getBigDecimal(18));
                            }
                            if(rsetAvans.getBigDecimal(19)!=null){
                                obPdvVisaOvj = obPdvVisaOvj.add(rsetAvans.getBigDecimal(19));
                            }
                            if(rsetAvans.getBigDecimal(20)!=null){
                                osnovicaNizaOvj = osnovicaNizaOvj.add(rsetAvans.getBigDecimal(20));
                            }
                            if(rsetAvans.getBigDecimal(21)!=null){
                                obPdvNizaOvj = obPdvNizaOvj.add(rsetAvans.getBigDecimal(21));
                            }
                            if(rsetAvans.getBigDecimal(22)!=null){
                                osnovicaVisaBezNaknadeOvj=osnovicaVisaBezNaknadeOvj.add(rsetAvans.getBigDecimal(22));
                            }
                            if(rsetAvans.getBigDecimal(23)!=null){
                                obPdvVisaBezNaknadeOvj=obPdvVisaBezNaknadeOvj.add(rsetAvans.getBigDecimal(23));
                            }
                            if(rsetAvans.getBigDecimal(24)!=null){
                                osnovicaNizaBezNaknadeOvj = osnovicaNizaBezNaknadeOvj.add(rsetAvans.getBigDecimal(24));
                            }
                            if(rsetAvans.getBigDecimal(25)!=null){
                                obPdvNizaBezNaknadeOvj = obPdvNizaBezNaknadeOvj.add(rsetAvans.getBigDecimal(25));
                            }
                            // getInt reads a NULL nacin as 0, so such a row is treated as an
                            // in-system advance and goes into vezniDokument.
                            if(rsetAvans.getInt(26)==2){
                                imaVezni=2;
                                vezniDokumentVanSef.add(rsetAvans.getString(1));
                            }
                            else{
                                // A new object per row keeps each advance number as its own entry
                                // in the list.
                                vezniRelatedVatRecordsDetails = new JSONObject();
                                vezniRelatedVatRecordsDetails.put("documentNumber", rsetAvans.getString(1));
                                vezniDokument.add(vezniRelatedVatRecordsDetails);
                            }     
                        }
                        rsetAvans.close();
                        stmtAvans.close();
                        // PDV racuna se umanjuje za PDV iz avansa, pa se sve zaokruzuje na 2 decimale
                        iznosRacuna = iznosRacuna.setScale(2, RoundingMode.HALF_UP);
                        // Bases are rounded to two places with HALF_UP but not reduced by the
                        // advances, e.g. 1000.455 becomes 1000.46. Only the VAT values get the
                        // subtraction first.
                        racunOsnovicaVisaStopa=racunOsnovicaVisaStopa.setScale(2, RoundingMode.HALF_UP);
                        racunOsnovicaNizaStopa=racunOsnovicaNizaStopa.setScale(2, RoundingMode.HALF_UP);
                        // Worked example: document VAT 240.00 and two advances carrying 100.00 and
                        // 20.005 give ukpanPdv 120.005. Subtracting gives 119.995, which HALF_UP
                        // rounds to 120.00, and that value is what totalCalculatedVat receives.
                        racunUkupanPdv=racunUkupanPdv.add(ukpanPdv.negate());
                        racunUkupanPdv=racunUkupanPdv.setScale(2, RoundingMode.HALF_UP);
                        racunPdvVisaStopa=racunPdvVisaStopa.add(pdvVisaStopa.negate());
                        racunPdvVisaStopa=racunPdvVisaStopa.setScale(2, RoundingMode.HALF_UP);
                        racunPdvNizaStopa=racunPdvNizaStopa.add(pdvNizaStopa.negate());
                        racunPdvNizaStopa=racunPdvNizaStopa.setScale(2, RoundingMode.HALF_UP);
                        racunOsnovicaVisaOsimOvj=racunOsnovicaVisaOsimOvj.setScale(2, RoundingMode.HALF_UP);
                        // Each category VAT follows the same two steps, subtract then round: 48.00
                        // minus an advance sum of 12.50 gives 35.50. The base beside it only gets
                        // setScale(2).
                        racunObPdvVisaOsimOvj=racunObPdvVisaOsimOvj.add(obPdvVisaOsimOvj.negate());
                        racunObPdvVisaOsimOvj=racunObPdvVisaOsimOvj.setScale(2, RoundingMode.HALF_UP);
                        racunOsnovicaNizaOsimOvj=racunOsnovicaNizaOsimOvj.setScale(2, RoundingMode.HALF_UP);
                        racunObPdvNizaOsimOvj=racunObPdvNizaOsimOvj.add(obPdvNizaOsimOvj.negate());
                        racunObPdvNizaOsimOvj=racunObPdvNizaOsimOvj.setScale(2, RoundingMode.HALF_UP);
                        racunOsnovicaVisaBezNaknadeOsimOvj=racunOsnovicaVisaBezNaknadeOsimOvj.setScale(2, RoundingMode.HALF_UP);
                        racunObPdvVisaBezNaknadeOsimOvj=racunObPdvVisaBezNaknadeOsimOvj.add(obPdvVisaBezNaknadeOsimOvj.negate());
                        racunObPdvVisaBezNaknadeOsimOvj=racunObPdvVisaBezNaknadeOsimOvj.setScale(2, RoundingMode.HALF_UP);
                        racunOsnovicaNizaBezNaknadeOsimOvj=racunOsnovicaNizaBezNaknadeOsimOvj.setScale(2, RoundingMode.HALF_UP);
                        racunObPdvNizaBezNaknadeOsimOvj=racunObPdvNizaBezNaknadeOsimOvj.add(obPdvNizaBezNaknadeOsimOvj.negate());
                        racunObPdvNizaBezNaknadeOsimOvj=racunObPdvNizaBezNaknadeOsimOvj.setScale(2, RoundingMode.HALF_UP);
                        racunOsnovicaVisaOvj=racunOsnovicaVisaOvj.setScale(2, RoundingMode.HALF_UP);
                        racunObPdvVisaOvj=racunObPdvVisaOvj.add(obPdvVisaOvj.negate());
                        racunObPdvVisaOvj=racunObPdvVisaOvj.setScale(2, RoundingMode.HALF_UP);
                        racunOsnovicaNizaOvj=racunOsnovicaNizaOvj.setScale(2, RoundingMode.HALF_UP);
                        racunObPdvNizaOvj=racunObPdvNizaOvj.add(obPdvNizaOvj.negate());
                        racunObPdvNizaOvj=racunObPdvNizaOvj.setScale(2, RoundingMode.HALF_UP);
                        racunOsnovicaVisaBezNaknadeOvj=racunOsnovicaVisaBezNaknadeOvj.setScale(2, RoundingMode.HALF_UP);
                        racunObPdvVisaBezNaknadeOvj=racunObPdvVisaBezNaknadeOvj.add(obPdvVisaBezNaknadeOvj.negate());
                        racunObPdvVisaBezNaknadeOvj=racunObPdvVisaBezNaknadeOvj.setScale(2, RoundingMode.HALF_UP);
                        racunOsnovicaNizaBezNaknadeOvj=racunOsnovicaNizaBezNaknadeOvj.setScale(2, RoundingMode.HALF_UP);
                        racunObPdvNizaBezNaknadeOvj=racunObPdvNizaBezNaknadeOvj.add(obPdvNizaBezNaknadeOvj.negate());
                        racunObPdvNizaBezNaknadeOvj=racunObPdvNizaBezNaknadeOvj.setScale(2, RoundingMode.HALF_UP);
                
                        // The two keys never appear together from this block; imaVezni alone picks
                        // which one is written.
                        if(imaVezni==2){
                            pojPrijavaDetails.put("relatedVatRecordOutOfSystem", vezniDokumentVanSef);
                        }
                        else{
                            pojPrijavaDetails.put("relatedVatRecords", vezniDokument);
                        }
                    
                    }
                    // Without advances the racun* values keep the scale the driver returned.
                    // Either way stripTrailingZeros plus toPlainString prints them compactly:
                    // 100.00 becomes "100" and 100.50 becomes "100.5". A base of zero or less
                    // writes all three keys as empty strings, so the keys are present in both
                    // cases.
                    if(racunOsnovicaNizaOsimOvj.compareTo(BigDecimal.ZERO)==1){
                        pojPrijavaDetails.put("noRealEstateDescription10", rset.getString(28));
                        racunOsnovicaNizaOsimOvj=racunOsnovicaNizaOsimOvj.stripTrailingZeros();

                        pojPrijavaDetails.put("noRealEstateBaseAmount10",racunOsnovicaNizaOsimOvj.toPlainString());
                        racunObPdvNizaOsimOvj=racunObPdvNizaOsimOvj.stripTrailingZeros();
                        pojPrijavaDetails.put("noRealEstateCalculatedVat10", racunObPdvNizaOsimOvj.toPlainString());
                    }
                    else{
                        pojPrijavaDetails.put("noRealEstateDescription10", "");
                        pojPrijavaDetails.put("noRealEstateBaseAmount10","");
                        pojPrijavaDetails.put("noRealEstateCalculatedVat10", "");
                    }
                    // Columns 25 (description), 26 (base) and 27 (VAT) feed the noRealEstate...20
                    // keys. The VAT printed is the value after any advance subtraction.
                    if(racunOsnovicaVisaOsimOvj.compareTo(BigDecimal.ZERO)==1){
                        pojPrijavaDetails.put("noRealEstateDescription20", rset.getString(25));
                        racunOsnovicaVisaOsimOvj=racunOsnovicaVisaOsimOvj.stripTrailingZeros();
                        pojPrijavaDetails.put("noRealEstateBaseAmount20",racunOsnovicaVisaOsimOvj.toPlainString());
                        racunObPdvVisaOsimOvj=racunObPdvVisaOsimOvj.stripTrailingZeros();
                        pojPrijavaDetails.put("noRealEstateCalculatedVat20", racunObPdvVisaOsimOvj.toPlainString());
                    }
                    else{
                        pojPrijavaDetails.put("noRealEstateDescription20", "");
                        pojPrijavaDetails.put("noRealEstateBaseAmount20", "");
                        pojPrijavaDetails.put("noRealEstateCalculatedVat20", "");
                    }
                    //osnovicaNizaBezNaknadeOsimOvj
                if(racunOsnovicaNizaBezNaknadeOsimOvj.compareTo(BigDecimal.ZERO)==1){
                    // Description from column 34, base and VAT from columns 35 and 36; the VAT is
                    // the advance-reduced value when advances exist.
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio10", rset.getString(34));
                    racunOsnovicaNizaBezNaknadeOsimOvj=racunOsnovicaNizaBezNaknadeOsimOvj.stripTrailingZeros();
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount10", racunOsnovicaNizaBezNaknadeOsimOvj.toPlainString());
                    racunObPdvNizaBezNaknadeOsimOvj=racunObPdvNizaBezNaknadeOsimOvj.stripTrailingZeros();
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat10",racunObPdvNizaBezNaknadeOsimOvj.toPlainString());
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio10", rset.getString(34));
                }
                else{
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio10", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount10", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat10", "");
                }
                    //osnovicaVisaBezNaknadeOsimOvj
                if(racunOsnovicaVisaBezNaknadeOsimOvj.compareTo(BigDecimal.ZERO)==1){
                    // Columns 31, 32 and 33 feed the noChargeNoRealEstate...20 keys.
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio20", rset.getString(31));
                    racunOsnovicaVisaBezNaknadeOsimOvj=racunOsnovicaVisaBezNaknadeOsimOvj.stripTrailingZeros();
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount20", racunOsnovicaVisaBezNaknadeOsimOvj.toPlainString());
                    racunObPdvVisaBezNaknadeOsimOvj=racunObPdvVisaBezNaknadeOsimOvj.stripTrailingZeros();
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat20",racunObPdvVisaBezNaknadeOsimOvj.toPlainString());
                }
                else{
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio20", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount20", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat20", "");
                }
                // Columns 40, 41 and 42 feed realEstate...10. The positive-base test runs on the
                // value after rounding: a base of 0.004 becomes 0.00 and is sent empty when
                // advances exist, but without advances it counts as positive and is sent as
                // "0.004".
                if(racunOsnovicaNizaOvj.compareTo(BigDecimal.ZERO)==1){
                    pojPrijavaDetails.put("realEstateDescription10", rset.getString(40));
                    racunOsnovicaNizaOvj=racunOsnovicaNizaOvj.stripTrailingZeros();
                    pojPrijavaDetails.put("realEstateBaseAmount10",racunOsnovicaNizaOvj.toPlainString());
                    racunObPdvNizaOvj=racunObPdvNizaOvj.stripTrailingZeros();
                    pojPrijavaDetails.put("realEstateCalculatedVat10", racunObPdvNizaOvj.toPlainString());
                }
                else{
                    pojPrijavaDetails.put("realEstateDescription10","");
                    pojPrijavaDetails.put("realEstateBaseAmount10","");
                    pojPrijavaDetails.put("realEstateCalculatedVat10", "");
                }
                //osnovicaVisaOvj
                if(racunOsnovicaVisaOvj.compareTo(BigDecimal.ZERO)==1){
                    // Columns 37, 38 and 39 feed the realEstate...20 keys by the same rule.
                    pojPrijavaDetails.put("realEstateDescription20", rset.getString(37));
                    racunOsnovicaVisaOvj=racunOsnovicaVisaOvj.stripTrailingZeros();
                    pojPrijavaDetails.put("realEstateBaseAmount20",racunOsnovicaVisaOvj.toPlainString());
                    racunObPdvVisaOvj=racunObPdvVisaOvj.stripTrailingZeros();
                    pojPrijavaDetails.put("realEstateCalculatedVat20",racunObPdvVisaOvj.toPlainString());
                }
                else{
                    pojPrijavaDetails.put("realEstateDescription20", "");
                    pojPrijavaDetails.put("realEstateBaseAmount20","");
                    pojPrijavaDetails.put("realEstateCalculatedVat20", "");
                }
                // Columns 46, 47 and 48 feed the noChargeRealEstate...10 keys.
                if(racunOsnovicaNizaBezNaknadeOvj.compareTo(BigDecimal.ZERO)==1){
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio10", rset.getString(46));
                    racunOsnovicaNizaBezNaknadeOvj=racunOsnovicaNizaBezNaknadeOvj.stripTrailingZeros();
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount10",racunOsnovicaNizaBezNaknadeOvj.toPlainString());
                    racunObPdvNizaBezNaknadeOvj=racunObPdvNizaBezNaknadeOvj.stripTrailingZeros();
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat10", racunObPdvNizaBezNaknadeOvj.toPlainString());
                }
                else{
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio10", "");
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount10","");
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat10", "");
                }
                //osnovicaVisaBezNaknadeOvj
                if(racunOsnovicaVisaBezNaknadeOvj.compareTo(BigDecimal.ZERO)==1){
                    // Columns 43, 44 and 45 feed the noChargeRealEstate...20 keys, the last of the
                    // eight groups.
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio20", rset.getString(43));
                    racunOsnovicaVisaBezNaknadeOvj=racunOsnovicaVisaBezNaknadeOvj.stripTrailingZeros();
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount20",racunOsnovicaVisaBezNaknadeOvj.toPlainString());
                    racunObPdvVisaBezNaknadeOvj=racunObPdvVisaBezNaknadeOvj.stripTrailingZeros();
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat20", racunObPdvVisaBezNaknadeOvj.toPlainString());
                }
                else{
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio20", "");
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount20","");
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat20", "");

                }
                // Not stripped, unlike the category amounts. With advances it carries two decimals
                // after the subtraction, such as "120.00"; without them it keeps whatever scale
                // column 10 has in the database.
                pojPrijavaDetails.put("totalCalculatedVat", racunUkupanPdv.toPlainString());
            }//while od glavnog dela slanja
            
            rset.close();
            stmt.close();
            // SNIM_JSON decides the branch. The value 1 writes the file first and names it in the
            // question; any other value, including 0 for a missing row or failed query, only asks.
            Integer stampaJson=vratiFolderZaJsonStampa(conn);
            
            int input=0;
            if(stampaJson==1){
                // The file name is fixed per builder, so each run overwrites the file left by the
                // previous run of the same builder.
                String fajlJsonOutput=kreirajJsonFile("pojedevidencija_racun.json",pojPrijavaDetails);
                input = JOptionPane.showConfirmDialog(null,"Snimljen JSON File\n"+fajlJsonOutput+"\nZavršeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n","Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            }
            else{
                input = JOptionPane.showConfirmDialog(null,"Završeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n","Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            }
            // No, Cancel and closing the dialog all skip sending, so the record is built but
            // never submitted.
            if(input==JOptionPane.YES_OPTION){
            
                // Sends the object's string form. On a 200 reply the sender writes the returned id
                // to dokumenta and sets otislo_sef on the document's dokumenta_pdvi rows.
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(),idDokumenta,conn);
            }
        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

    /**
     * Builds the JSON for an advance-payment invoice from the row returned by
     * pojedinacna_prijava_racun(idDokumenta), optionally saves it to a file, and sends it only if
     * the user picks Yes. SQL errors are logged and shown, and nothing is sent.
     */
    private static void napraviJsonRacunAvans(int idDokumenta, Connection conn) {

        Statement stmt = null;
        ResultSet rset = null;
        try {

            // The same loaders as napraviJsonRacun: they fill the URL and API key the send needs,
            // so they must stay before slanjeJsonNaHttpClient.
            ocitajPodatkeZaRacun(idDokumenta, conn);
            ocitajOslobodjenjePdv(idDokumenta, conn);

            // read the invoice data prepared by the database function
            String sql = "SELECT o_broj_dokumenta,o_datum_slanja,o_datum_prometa,o_datum_placanja,o_tip_dokumenta,"
                    + "o_opis_transacije,o_iznoz_racuna,o_osnovica_visa,o_osnovica_niza,o_ukupan_pdv,"
                    + "o_ukupno_za_placanje,o_pravo_na_pretodni,o_vrsta_fakture,o_pib_kupca,o_jbkjs_kupca,"
                    + "o_ino_faktura,o_vat_period,o_vrsta_promene,o_broj_kalkulacije,o_opis_visa_stopa,"
                    + "o_opis_niza_stopa,o_ob_pdv_visa,o_ob_pdv_niza,o_godina,o_opis_visa_stopa_osim_ovj,"
                    + "o_osnovica_visa_osim_ovj,o_ob_pdv_visa_osim_ovj,o_opis_niza_stopa_osim_ovj,"
                    + "o_osnovica_niza_osim_ovj,o_ob_pdv_niza_osim_ovj,o_opis_visa_stopa_bez_naknade_osim_ovj,"
                    + "o_osnovica_visa_bez_naknade_osim_ovj,o_ob_pdv_visa_bez_naknade_osim_ovj,"
                    + "o_opis_niza_stopa_bez_naknade_osim_ovj,o_osnovica_niza_bez_naknade_osim_ovj,"
                    + "o_ob_pdv_niza_bez_naknade_osim_ovj,o_opis_visa_stopa_ovj,o_osnovica_visa_ovj,"
                    + "o_ob_pdv_visa_ovj,o_opis_niza_stopa_ovj,o_osnovica_niza_ovj,o_ob_pdv_niza_ovj,"
                    + "o_opis_visa_stopa_bez_naknade_ovj,o_osnovica_visa_bez_naknade_ovj,"
                    + "o_ob_pdv_visa_bez_naknade_ovj,o_opis_niza_stopa_bez_naknade_ovj,"
                    + "o_osnovica_niza_bez_naknade_ovj,o_ob_pdv_niza_bez_naknade_ovj "

                    + "FROM pojedinacna_prijava_racun(" + idDokumenta + ")";

            stmt = conn.createStatement();
            rset = stmt.executeQuery(sql);

            JSONObject pojPrijavaDetails = new JSONObject();

            // This builder has no advance subtraction and no link lists: it writes only the header
            // fields, the eight category groups, the total VAT and prepaymentDate.
            while (rset.next()) {

                pojPrijavaDetails.put("year", rset.getString(24));
                // Column 19, o_broj_kalkulacije, fills calculationNumber and column 1,
                // o_broj_dokumenta, fills documentNumber.
                pojPrijavaDetails.put("calculationNumber", rset.getString(19));
                pojPrijavaDetails.put("documentNumber", rset.getString(1));
                pojPrijavaDetails.put("vatPeriod", rset.getString(17));
                pojPrijavaDetails.put("documentDirection", rset.getString(13));
                pojPrijavaDetails.put("documentType", rset.getString(5));
                pojPrijavaDetails.put("internalInvoiceOption", rset.getString(18));
                pojPrijavaDetails.put("relatedPartyIdentifier", rset.getString(14));

                BigDecimal osnovica = new BigDecimal("0.00");
                BigDecimal pdv = new BigDecimal("0.00");

                // Stripping happens before the test. compareTo ignores scale, so a stripped 0
                // still equals 0.00 and the group is sent empty, while 12.50 prints as "12.5".
                osnovica = rset.getBigDecimal(29);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(30);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(new BigDecimal("0.00")) == 1) {
                    pojPrijavaDetails.put("noRealEstateDescription10", rset.getString(28));
                    pojPrijavaDetails.put("noRealEstateBaseAmount10", osnovica.toPlainString());
                    pojPrijavaDetails.put("noRealEstateCalculatedVat10", pdv.toPlainString());
                } else {
                    pojPrijavaDetails.put("noRealEstateDescription10", "");
                    pojPrijavaDetails.put("noRealEstateBaseAmount10", "");
                    pojPrijavaDetails.put("noRealEstateCalculatedVat10", "");
                }

                // Columns 25, 26 and 27 fill the noRealEstate...20 group; the database values are
                // used directly, with no rounding step.
                osnovica = rset.getBigDecimal(26);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(27);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(new BigDecimal("0.00")) == 1) {
                    pojPrijavaDetails.put("noRealEstateDescription20", rset.getString(25));
                    pojPrijavaDetails.put("noRealEstateBaseAmount20", osnovica.toPlainString());
                    pojPrijavaDetails.put("noRealEstateCalculatedVat20", pdv.toPlainString());
                } else {
                    pojPrijavaDetails.put("noRealEstateDescription20", "");
                    pojPrijavaDetails.put("noRealEstateBaseAmount20", "");
                    pojPrijavaDetails.put("noRealEstateCalculatedVat20", "");
                }

                // Columns 34, 35 and 36 fill the noChargeNoRealEstate...10 group.
                osnovica = rset.getBigDecimal(35);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(36);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(new BigDecimal("0.00")) == 1) {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio10", rset.getString(34));
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount10", osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat10", pdv.toPlainString());
                } else {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio10", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount10", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat10", "");
                }

                osnovica = rset.getBigDecimal(32);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(33);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(new BigDecimal("0.00")) == 1) {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio20", rset.getString(31));
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount20", osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat20", pdv.toPlainString());
                } else {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio20", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount20", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat20", "");
                }

                // Columns 40, 41 and 42 fill realEstate...10; a negative base fails the test just
                // like zero.
                osnovica = rset.getBigDecimal(41);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(42);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(new BigDecimal("0.00")) == 1) {
                    pojPrijavaDetails.put("realEstateDescription10", rset.getString(40));
                    pojPrijavaDetails.put("realEstateBaseAmount10", osnovica.toPlainString());
                    pojPrijavaDetails.put("realEstateCalculatedVat10", pdv.toPlainString());
                } else {
                    pojPrijavaDetails.put("realEstateDescription10", "");
                    pojPrijavaDetails.put("realEstateBaseAmount10", "");
                    pojPrijavaDetails.put("realEstateCalculatedVat10", "");
                }

                osnovica = rset.getBigDecimal(38);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(39);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(new BigDecimal("0.00")) == 1) {
                    pojPrijavaDetails.put("realEstateDescription20", rset.getString(37));
                    pojPrijavaDetails.put("realEstateBaseAmount20", osnovica.toPlainString());
                    pojPrijavaDetails.put("realEstateCalculatedVat20", pdv.toPlainString());
                } else {
                    pojPrijavaDetails.put("realEstateDescription20", "");
                    pojPrijavaDetails.put("realEstateBaseAmount20", "");
                    pojPrijavaDetails.put("realEstateCalculatedVat20", "");
                }

                // Columns 46, 47 and 48 fill noChargeRealEstate...10.
                osnovica = rset.getBigDecimal(47);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(48);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(new BigDecimal("0.00")) == 1) {
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio10", rset.getString(46));
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount10", osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat10", pdv.toPlainString());
                } else {
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio10", "");
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount10", "");
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat10", "");
                }

                osnovica = rset.getBigDecimal(44);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(45);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(new BigDecimal("0.00")) == 1) {
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio20", rset.getString(43));
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount20", osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat20", pdv.toPlainString());
                } else {
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio20", "");
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount20", "");
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat20", "");
                }

                // Column 10 is o_ukupan_pdv, printed compactly like the category amounts, so
                // 240.00 is sent as "240".
                BigDecimal totalPdv = rset.getBigDecimal(10);
                totalPdv = totalPdv.stripTrailingZeros();
                pojPrijavaDetails.put("totalCalculatedVat", totalPdv.toPlainString());
                // prepaymentDate comes from column 2, o_datum_slanja, through getString. Its text
                // is whatever form the driver gives for that column type; no SimpleDateFormat step
                // is applied here.
                pojPrijavaDetails.put("prepaymentDate", rset.getString(2));

            }

            rset.close();
            stmt.close();
            // Same SNIM_JSON switch as the other builders; only the file name differs.
            Integer stampaJson = vratiFolderZaJsonStampa(conn);
            int input = 0;
            if (stampaJson == 1) {
                String fajlJsonOutput = kreirajJsonFile("pojedevidencija_avans.json", pojPrijavaDetails);

                input = JOptionPane.showConfirmDialog(null, "Snimljen JSON File\n" + fajlJsonOutput + "\n"
                        + "Završeno formiranje JSON:\nStringa\n"
                        + "Da li saljete JSON\nna sajt poreske uprave\n",
                        "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            } else {
                input = JOptionPane.showConfirmDialog(null,
                        "Završeno formiranje JSON:\nStringa\n"
                        + "Da li saljete JSON\nna sajt poreske uprave\n",
                        "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            }
            // No, Cancel and closing the dialog (-1) all skip the send.
            if (input == JOptionPane.YES_OPTION) {
                // The whole object is sent; there is no separate array wrapper around the record.
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, conn);
            }
        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

    /**
     * Napravi JSON pojedinacne evidencije za knjizno odobrenje i ponudi slanje
     *
     * @param idDokument id dokumenta
     * @param conn konekcija na bazu
     */
    @SuppressWarnings("unchecked")
    private static void napraviJsonKnjiznoOdobrenje(int idDokument, Connection conn) {

        ResultSet rset = null;
        Statement stmt = null;
        try {
            // The credit-note loaders: the same URL and key query as for invoices, but exemption
            // data comes from naknadni_popust_dok instead of dokumenta_pdvi.
            ocitajPodatkeZaCreditNote(idDokument, conn);
            ocitajOslobodjenjePdvCreditNote(idDokument, conn);

            // pojedinacna_prijava_popust keeps the invoice layout except that 22 and 23 are
            // o_pdv_visa and o_pdv_niza. The category groups at 25 to 48 and the header columns
            // line up with napraviJsonRacun, so the same indexes apply.
            String sql = "SELECT o_broj_dokumenta,o_datum_slanja,o_datum_prometa,o_datum_placanja,o_tip_dokumenta,o_opis_transacije,o_iznoz_racuna,o_osnovica_visa,o_osnovica_niza,o_ukupan_pdv,o_ukupno_za_placanje,o_pravo_na_pretodni,o_vrsta_fakture,o_pib_kupca,o_jbkjs_kupca,o_ino_faktura,o_vat_period,o_vrsta_promene,o_broj_kalkulacije,o_opis_visa_stopa,o_opis_niza_stopa,o_pdv_visa,o_pdv_niza,o_godina,o_opis_visa_stopa_osim_ovj,o_osnovica_visa_osim_ovj,o_ob_pdv_visa_osim_ovj,o_opis_niza_stopa_osim_ovj,o_osnovica_niza_osim_ovj,o_ob_pdv_niza_osim_ovj,o_opis_visa_stopa_bez_naknade_osim_ovj,o_osnovica_visa_bez_naknade_osim_ovj,o_ob_pdv_visa_bez_naknade_osim_ovj,o_opis_niza_stopa_bez_naknade_osim_ovj,o_osnovica_niza_bez_naknade_osim_ovj,o_ob_pdv_niza_bez_naknade_osim_ovj,o_opis_visa_stopa_ovj,o_osnovica_visa_ovj,o_ob_pdv_visa_ovj,o_opis_niza_stopa_ovj,o_osnovica_niza_ovj,o_ob_pdv_niza_ovj,o_opis_visa_stopa_bez_naknade_ovj,o_osnovica_visa_bez_naknade_ovj,o_ob_pdv_visa_bez_naknade_ovj,o_opis_niza_stopa_bez_naknade_ovj,o_osnovica_niza_bez_naknade_ovj,o_ob_pdv_niza_bez_naknade_ovj FROM pojedinacna_prijava_popust(" + idDokument + ")";

            stmt = conn.createStatement();
            rset = stmt.executeQuery(sql);
            JSONObject pojPrijavaDetails = new JSONObject();
            //proveri da li postoje vezni dokumenti za knjizno odobrenje/zaduzenje
            int brojOdobrenjaZaduzenja = vratiBrojOdobrenjaZaduzenja(idDokument, conn);
            // The link count is taken once before the loop. A count of 0, also returned when the
            // count query fails, leaves out every related-invoice key.
            while (rset.next()) {

                pojPrijavaDetails.put("year", rset.getString(24));
                // A first value for calculationNumber; the end of the same row replaces it, so
                // column 1 reaches the output only through documentNumber.
                pojPrijavaDetails.put("calculationNumber", rset.getString(1));
                pojPrijavaDetails.put("documentNumber", rset.getString(1));
                pojPrijavaDetails.put("vatPeriod", rset.getString(17));
                pojPrijavaDetails.put("documentDirection", rset.getString(13));
                pojPrijavaDetails.put("documentType", rset.getString(5));
                pojPrijavaDetails.put("internalInvoiceOption", rset.getString(18));

                pojPrijavaDetails.put("relatedPartyIdentifier", rset.getString(14));
                //poslati i prazna polja ako tih stopa nema !!!!
                BigDecimal osnovica = BigDecimal.ZERO;
                BigDecimal pdv = BigDecimal.ZERO;
                // Column 29 is the base and 30 the VAT of the noRealEstate...10 group, signed as
                // the function returns them; a negative base fails the test and the group is sent
                // as empty strings.
                osnovica = rset.getBigDecimal(29);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(30);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("noRealEstateDescription10", rset.getString(28));
                    pojPrijavaDetails.put("noRealEstateBaseAmount10", osnovica.toPlainString());
                    pojPrijavaDetails.put("noRealEstateCalculatedVat10", pdv.toPlainString());
                } else {
                    pojPrijavaDetails.put("noRealEstateDescription10", "");
                    pojPrijavaDetails.put("noRealEstateBaseAmount10", "");
                    pojPrijavaDetails.put("noRealEstateCalculatedVat10", "");
                }
                // Columns 25, 26 and 27 fill noRealEstate...20.
                osnovica = rset.getBigDecimal(26);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(27);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("noRealEstateDescription20", rset.getString(25));
                    pojPrijavaDetails.put("noRealEstateBaseAmount20", osnovica.toPlainString());
                    pojPrijavaDetails.put("noRealEstateCalculatedVat20", pdv.toPlainString());
                } else {
                    pojPrijavaDetails.put("noRealEstateDescription20", "");
                    pojPrijavaDetails.put("noRealEstateBaseAmount20", "");
                    pojPrijavaDetails.put("noRealEstateCalculatedVat20", "");
                }
                osnovica = rset.getBigDecimal(35);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(36);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio10", rset.getString(34));
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount10", osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat10", pdv.toPlainString());
                } else {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio10", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount10", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat10", "");
                }
                osnovica = rset.getBigDecimal(32);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(33);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio20", rset.getString(31));
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount20", osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat20", pdv.toPlainString());
                } else {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio20", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount20", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat20", "");
                }
                osnovica = rset.getBigDecimal(41);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(42);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("realEstateDescription10", rset.getString(40));
                    pojPrijavaDetails.put("realEstateBaseAmount10", osnovica.toPlainString());
                    pojPrijavaDetails.put("realEstateCalculatedVat10", pdv.toPlainString());
                } else {
                    pojPrijavaDetails.put("realEstateDescription10", "");
                    pojPrijavaDetails.put("realEstateBaseAmount10", "");
                    pojPrijavaDetails.put("realEstateCalculatedVat10", "");
                }
                osnovica = rset.getBigDecimal(38);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(39);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("realEstateDescription20", rset.getString(37));
                    pojPrijavaDetails.put("realEstateBaseAmount20", osnovica.toPlainString());
                    pojPrijavaDetails.put("realEstateCalculatedVat20", pdv.toPlainString());
                } else {
                    pojPrijavaDetails.put("realEstateDescription20", "");
                    pojPrijavaDetails.put("realEstateBaseAmount20", "");
                    pojPrijavaDetails.put("realEstateCalculatedVat20", "");
                }

                osnovica = rset.getBigDecimal(47);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(48);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio10", rset.getString(46));
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount10", osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat10", pdv.toPlainString());
                } else {
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio10", "");
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount10", "");
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat10", "");
                }
                osnovica = rset.getBigDecimal(44);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(45);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio20", rset.getString(43));
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount20", osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat20", pdv.toPlainString());
                } else {
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio20", "");
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount20", "");
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat20", "");
                }
                if (brojOdobrenjaZaduzenja > 0) {
                    // imaVezni starts at 1, so rows with nacin 0 alone produce relatedVatRecords.
                    // A nacin 0 row sets it to 1, a nacin 1 row to 0 and a nacin 2 row to 2. The
                    // last row decides which block is attached below.
                    int imaVezni = 1;
                    // vezniDokument collects nacin 0 objects and vezniDokumentVanSef nacin 2
                    // numbers. Nacin 1 writes its date range straight into the record, with no
                    // list.
                    JSONArray vezniDokument = new JSONArray();
                    JSONObject vezniDokumentDetails = new JSONObject();
                    //vezni dokument van sef
                    JSONArray vezniDokumentVanSef = new JSONArray();
                    //nacin: 0 - broj veznog dokumenta, 1 - period izdavanja, 2 - vezni dokument van sef
                    String sqlAvans = " SELECT dokumenta_odobrenje_zaduzenje.broj_dokumenta,dokumenta_odobrenje_zaduzenje.datumdokumenta,dokumenta_odobrenje_zaduzenje.nacin,dokumenta_odobrenje_zaduzenje.datum_kraj FROM dokumenta_odobrenje_zaduzenje WHERE dokumenta_odobrenje_zaduzenje.dokumenta_id = " + idDokument + " ORDER BY dokumenta_odobrenje_zaduzenje.dokumenta_odobrenje_zaduzenje_id";
                    Statement stmtAvans = conn.createStatement();
                    ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);
                    // Rows come ordered by their id, and every later row overwrites the keys set
                    // by an earlier one. Each nacin 0 row adds its own details object to the list.
                    while (rsetAvans.next()) {
                        // getInt reads a NULL nacin as 0, so such a row is handled as a plain
                        // document-number link.
                        if (rsetAvans.getInt(3) == 0) {
                            imaVezni = 1;
                            vezniDokumentDetails = new JSONObject();
                            vezniDokumentDetails.put("documentNumber", rsetAvans.getString(1));
                            vezniDokument.add(vezniDokumentDetails);
                            pojPrijavaDetails.put("relatedInvoiceOption", "1");
                        }
                        if (rsetAvans.getInt(3) == 1) {
                            imaVezni = 0;
                            pojPrijavaDetails.put("relatedInvoiceOption", "2");
                            // Both dates come through getString, from datumdokumenta and
                            // datum_kraj; a NULL end date is written as JSON null.
                            pojPrijavaDetails.put("relatedInvoiceIssueDateFrom", rsetAvans.getString(2));
                            pojPrijavaDetails.put("relatedInvoiceIssueDateTo", rsetAvans.getString(4));
                        }
                        if (rsetAvans.getInt(3) == 2) {
                            imaVezni = 2;
                            // The out-of-system list carries plain strings, not objects.
                            vezniDokumentVanSef.add(rsetAvans.getString(1));
                            // Nacin 2 also writes relatedInvoiceOption "1", the same value as
                            // nacin 0; only the attached list tells the two apart.
                            pojPrijavaDetails.put("relatedInvoiceOption", "1");

                        }
                    }
                    rsetAvans.close();
                    stmtAvans.close();
                    // With imaVezni at 1 and no nacin 0 row, an empty array is still attached.
                    if (imaVezni == 1) {
                        pojPrijavaDetails.put("relatedVatRecords", vezniDokument);
                    }
                    if (imaVezni == 2) {
                        //van sef
                        pojPrijavaDetails.put("relatedVatRecordOutOfSystem", vezniDokumentVanSef);
                    }
                }
                // calculationNumber is written again, now from column 19, o_broj_kalkulacije.
                pojPrijavaDetails.put("calculationNumber", rset.getString(19));

            }//end while
            // Closed after the loop; each link query was closed inside its own iteration.
            rset.close();
            stmt.close();
            // ako je json flag ukljucen snimi json file, pa pitaj za slanje na http klijent
            Integer stampaJson = vratiFolderZaJsonStampa(conn);
            int input = 0;
            if (stampaJson == 1) {
                // Written under the working directory's json folder with a name fixed for this
                // builder.
                String fajlJsonOutput = kreirajJsonFile("pojedevidencija_odobrenje.json", pojPrijavaDetails);
                input = JOptionPane.showConfirmDialog(null, "Snimljen JSON File\n" + "" + fajlJsonOutput
                        + "\nZavršeno formiranje JSON:\nStringa\n"
                        + "Da li saljete JSON\n"
                        + "na sajt poreske uprave\n",
                        "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            } else {
                input = JOptionPane.showConfirmDialog(null, "Završeno formiranje JSON:\nStringa\n"
                        + "Da li saljete JSON\n"
                        + "na sajt poreske uprave\n",
                        "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            }
            // Choosing No, choosing Cancel or closing the dialog all skip sending.
            if (input == JOptionPane.YES_OPTION) {
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokument, conn);
            }

        } catch (SQLException ex) {
            // An SQLException is logged and shown to the user, and nothing is saved or sent.
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

    /**
     * Builds the JSON payload for a debit note (knjizno zaduzenje) from a document's
     * database rows, asks the user whether to send it, and sends it when confirmed.
     */
    private static void napraviJsonKnjiznoZaduzenje(int idDokumenta, Connection conn)
    {   
        try
        {
            //Ispuni promjenljive za knjizno zaduzenje
            ocitajPodatkeZaCreditNote(idDokumenta,conn);
            // Exemption data for this note also comes from naknadni_popust_dok, so both
            // popust-based note builders load the same shared statics.
            ocitajOslobodjenjePdvCreditNote(idDokumenta,conn);
            // The same popust query and column layout as napraviJsonKnjiznoOdobrenje. The JSON
            // built from it differs there mainly in how calculationNumber is filled and in the
            // output file name.
            String sql = "SELECT o_broj_dokumenta,o_datum_slanja,o_datum_prometa,o_datum_placanja,o_tip_dokumenta,"+
                         "o_opis_transacije,o_iznoz_racuna,o_osnovica_visa,o_osnovica_niza,o_ukupan_pdv,"+
                         "o_ukupno_za_placanje,o_pravo_na_pretodni,o_vrsta_fakture,o_pib_kupca,o_jbkjs_kupca,"+ 
                         "o_ino_faktura,o_vat_period,o_vrsta_promene,o_broj_kalkulacije,o_opis_visa_stopa,o_opis_niza_stopa,o_pdv_visa,o_pdv_niza,o_godina,"+
                         "o_opis_visa_stopa_osim_ovj,o_osnovica_visa_osim_ovj,o_ob_pdv_visa_osim_ovj,"+
                         "o_opis_niza_stopa_osim_ovj,o_osnovica_niza_osim_ovj,o_ob_pdv_niza_osim_ovj,"+ 
                         "o_opis_visa_stopa_bez_naknade_osim_ovj,o_osnovica_visa_bez_naknade_osim_ovj,o_ob_pdv_visa_bez_naknade_osim_ovj,"+
                         "o_opis_niza_stopa_bez_naknade_osim_ovj,o_osnovica_niza_bez_naknade_osim_ovj,o_ob_pdv_niza_bez_naknade_osim_ovj,"+
                         "o_opis_visa_stopa_ovj,o_osnovica_visa_ovj,o_ob_pdv_visa_ovj,"+
                         "o_opis_niza_stopa_ovj,o_osnovica_niza_ovj,o_ob_pdv_niza_ovj,"+ 
                         "o_opis_visa_stopa_bez_naknade_ovj,o_osnovica_visa_bez_naknade_ovj,o_ob_pdv_visa_bez_naknade_ovj,"+
                         "o_opis_niza_stopa_bez_naknade_ovj,o_osnovica_niza_bez_naknade_ovj,o_ob_pdv_niza_bez_naknade_ovj "+  
                         "FROM pojedinacna_prijava_popust("+idDokumenta+")";
            
            // Counted before the main query runs; any positive count enables the link block for
            // every row of the main result.
            int brojOdobrenjaZaduzenja = vratiBrojOdobrenjaZaduzenja(idDokumenta,conn);
            
            Statement stmt = conn.createStatement();
            ResultSet rset = stmt.executeQuery(sql);
                            
            JSONObject pojPrijavaDetails = new JSONObject();
            // Each row of the function rewrites the same keys, so with several rows the last row's
            // values are sent.
            while(rset.next())
            {
                pojPrijavaDetails.put("year",rset.getString(24));
                // calculationNumber takes column 19, o_broj_kalkulacije, and documentNumber
                // column 1, the document number.
                pojPrijavaDetails.put("calculationNumber",rset.getString(19));
                pojPrijavaDetails.put("documentNumber",rset.getString(1));
                pojPrijavaDetails.put("vatPeriod",rset.getString(17));
                pojPrijavaDetails.put("documentDirection",rset.getString(13));
                pojPrijavaDetails.put("documentType",rset.getString(5));
                pojPrijavaDetails.put("internalInvoiceOption",rset.getString(18));
                pojPrijavaDetails.put("relatedPartyIdentifier",rset.getString(14));
                BigDecimal osnovica = BigDecimal.ZERO;
                BigDecimal pdv = BigDecimal.ZERO;
                // Column 29 base, 30 VAT and 28 description form the noRealEstate...10 group; base
                // 150.00 prints as "150" and VAT 15.00 as "15".
                osnovica = rset.getBigDecimal(29);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(30);
                pdv = pdv.stripTrailingZeros();
                if(osnovica.compareTo(BigDecimal.ZERO)==1)
                {
                    pojPrijavaDetails.put("noRealEstateDescription10",rset.getString(28));
                    pojPrijavaDetails.put("noRealEstateBaseAmount10",osnovica.toPlainString());
                    pojPrijavaDetails.put("noRealEstateCalculatedVat10",pdv.toPlainString());
                }
                else
                {
                    pojPrijavaDetails.put("noRealEstateDescription10","");
                    pojPrijavaDetails.put("noRealEstateBaseAmount10","");
                    pojPrijavaDetails.put("noRealEstateCalculatedVat10","");
                }
                osnovica = rset.getBigDecimal(26);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(27);
                pdv = pdv.stripTrailingZeros();
                if(osnovica.compareTo(BigDecimal.ZERO)==1)
                {
                    pojPrijavaDetails.put("noRealEstateDescription20",rset.getString(25));
                    pojPrijavaDetails.put("noRealEstateBaseAmount20",osnovica.toPlainString());
                    pojPrijavaDetails.put("noRealEstateCalculatedVat20",pdv.toPlainString());
                }
                else
                {
                    pojPrijavaDetails.put("noRealEstateDescription20","");
                    pojPrijavaDetails.put("noRealEstateBaseAmount20","");
                    pojPrijavaDetails.put("noRealEstateCalculatedVat20","");
                }
                // Columns 34 to 36 fill noChargeNoRealEstate...10; an empty group sends three
                // empty strings rather than leaving the keys out.
                osnovica = rset.getBigDecimal(35);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(36);
                pdv = pdv.stripTrailingZeros();
                if(osnovica.compareTo(BigDecimal.ZERO)==1)
                {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio10",rset.getString(34));
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount10",osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat10",pdv.toPlainString());
                }
                else
                {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio10","");
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount10","");
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat10","");
                }
                osnovica = rset.getBigDecimal(32);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(33);
                pdv = pdv.stripTrailingZeros();
                if(osnovica.compareTo(BigDecimal.ZERO)==1)
                {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio20",rset.getString(31));
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount20",osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat20",pdv.toPlainString());
                }
                else
                {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio20","");
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount20","");
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat20","");
                }
                // Columns 40 to 42 fill realEstate...10 by the same positive-base rule.
                osnovica = rset.getBigDecimal(41);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(42);
                pdv = pdv.stripTrailingZeros();
                if(osnovica.compareTo(BigDecimal.ZERO)==1)
                {
                    pojPrijavaDetails.put("realEstateDescription10",rset.getString(40));
                    pojPrijavaDetails.put("realEstateBaseAmount10",osnovica.toPlainString());
                    pojPrijavaDetails.put("realEstateCalculatedVat10",pdv.toPlainString());
                }
                else
                {
                    pojPrijavaDetails.put("realEstateDescription10","");
                    pojPrijavaDetails.put("realEstateBaseAmount10","");
                    pojPrijavaDetails.put("realEstateCalculatedVat10","");
                }
                osnovica = rset.getBigDecimal(38);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(39);
                pdv = pdv.stripTrailingZeros();
                if(osnovica.compareTo(BigDecimal.ZERO)==1)
                {
                    pojPrijavaDetails.put("realEstateDescription20",rset.getString(37));
                    pojPrijavaDetails.put("realEstateBaseAmount20",osnovica.toPlainString());
                    pojPrijavaDetails.put("realEstateCalculatedVat20",pdv.toPlainString());
                }
                else
                {
                    pojPrijavaDetails.put("realEstateDescription20","");
                    pojPrijavaDetails.put("realEstateBaseAmount20","");
                    pojPrijavaDetails.put("realEstateCalculatedVat20","");
                }
                // Columns 46 to 48 fill noChargeRealEstate...10, then 43 to 45 fill the ...20
                // group.
                osnovica = rset.getBigDecimal(47);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(48);
                pdv = pdv.stripTrailingZeros();
                if(osnovica.compareTo(BigDecimal.ZERO)==1)
                {
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio10",rset.getString(46));
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount10",osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat10",pdv.toPlainString());
                }
                else
                {
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio10","");
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount10","");
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat10","");
                }
                osnovica = rset.getBigDecimal(44);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(45);
                pdv = pdv.stripTrailingZeros();
                if(osnovica.compareTo(BigDecimal.ZERO)==1)
                {
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio20",rset.getString(43));
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount20",osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat20",pdv.toPlainString());
                }
                else
                {
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio20","");
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount20","");
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat20","");
                }
                
                
                
                
                // The related-document block is only built when vratiBrojOdobrenjaZaduzenja reports
                // at least one linked row; with zero, no relatedInvoiceOption or related records
                // keys are written at all.
                if(brojOdobrenjaZaduzenja>0)
                { 
                    // imaVezni starts at 1 so plain links are the default; mode 0 sets it to 1,
                    // mode 1 sets it to 0, which attaches no related records, and mode 2 sets it
                    // to 2. Only the value left after the last row counts.
                    int imaVezni = 1;                    
                    JSONArray vezniDokument = new JSONArray();
                    JSONObject vezniDokumentDetails = new JSONObject();
                    
                    JSONArray vezniDokumentVanSef = new JSONArray();
                    
                    // Ordered by id so that the last link row decides imaVezni and
                    // relatedInvoiceOption. Columns 2 and 4 are read only by nacin 1 rows.
                    String sqlAvans = " SELECT dokumenta_odobrenje_zaduzenje.broj_dokumenta,dokumenta_odobrenje_zaduzenje.datumdokumenta,"+
                                      "dokumenta_odobrenje_zaduzenje.nacin,dokumenta_odobrenje_zaduzenje.datum_kraj "+
                                      "FROM dokumenta_odobrenje_zaduzenje "+
                                      "WHERE dokumenta_odobrenje_zaduzenje.dokumenta_id = "+idDokumenta+" "+ 
                                      "ORDER BY dokumenta_odobrenje_zaduzenje.dokumenta_odobrenje_zaduzenje_id";
                    Statement stmtAvans = conn.createStatement();
                    ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);
                    while(rsetAvans.next())
                    {
                        if(rsetAvans.getInt(3)==0)
                        {
                            // Every mode-0 row adds its own object, so relatedVatRecords holds
                            // each linked document number.
                            imaVezni = 1;
                            vezniDokumentDetails = new JSONObject();
                            vezniDokumentDetails.put("documentNumber",rsetAvans.getString(1)); 
                            vezniDokument.add(vezniDokumentDetails);
                            pojPrijavaDetails.put("relatedInvoiceOption","1");                           
                        }
                        if(rsetAvans.getInt(3)==1)
                        {
                            imaVezni = 0;
                            pojPrijavaDetails.put("relatedInvoiceOption","2");
                            pojPrijavaDetails.put("relatedInvoiceIssueDateFrom",rsetAvans.getString(2));  
                            pojPrijavaDetails.put("relatedInvoiceIssueDateTo",rsetAvans.getString(4)); 
                        }
                        if(rsetAvans.getInt(3)==2)
                        {
                            imaVezni = 2;
                            vezniDokumentVanSef.add(rsetAvans.getString(1));
                            pojPrijavaDetails.put("relatedInvoiceOption","1");
                          
                        }
                    }
                    rsetAvans.close();
                    stmtAvans.close();
                    if(imaVezni == 1)
                    {
                        pojPrijavaDetails.put("relatedVatRecords",vezniDokument);
                    }
                    if(imaVezni == 2)
                    {
                        // Every out-of-system number was added to the list on its mode-2 row.
                        pojPrijavaDetails.put("relatedVatRecordOutOfSystem",vezniDokumentVanSef);
                    }
                    
                }
                
            }
            rset.close();
            stmt.close();
            // Same SNIM_JSON switch: 1 saves before asking, anything else only asks.
            Integer stampaJson = vratiFolderZaJsonStampa(conn);
            int input = 0;
            if (stampaJson == 1) {
                // A fixed name, so a later run of this builder replaces the file.
                String fajlJsonOutput = kreirajJsonFile("pojedevidencija_zaduzenje.json", pojPrijavaDetails);
                input = JOptionPane.showConfirmDialog(null,
                        "Snimljen JSON File\n" + fajlJsonOutput + "\nZavršeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n",
                        "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            } else {
                input = JOptionPane.showConfirmDialog(null, "Završeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n",
                        "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            }
            // Only the Yes answer sends; No, Cancel or closing the dialog leave the document
            // unsent.
            if(input==JOptionPane.YES_OPTION)
            {
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(),idDokumenta,conn);//Normalno slanje
            }
        }
        catch(SQLException ex)
        {
            // Database errors are logged and shown; nothing is sent.
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }    

    /**
     * Builds the note record for document type 2 from pojedinacna_prijava_racun, with the same
     * eight groups and nacin-based links as the other note builders but no advance subtraction. It
     * loads URL and key through the invoice loaders. Every amount column is wrapped in Abs(), so a
     * line of -120.50 is reported as 120.50 and passes the greater-than-zero test.
     */
    private static void napraviJsonKnjiznoOdobrenjeKolicina(int idDokumenta, Connection conn) {

        try {

            // The invoice loaders match the invoice function used below; exemption data comes from
            // dokumenta_pdvi, not naknadni_popust_dok.
            ocitajPodatkeZaRacun(idDokumenta, conn);

            ocitajOslobodjenjePdv(idDokumenta, conn);

            // Descriptions keep their text and only amounts get Abs(), including the category
            // pairs at 26-27, 29-30, 32-33, 35-36, 38-39, 41-42, 44-45 and 47-48. The positions
            // match the invoice query, so the same indexes apply.
            String sql = "SELECT o_broj_dokumenta,o_datum_slanja,o_datum_prometa,o_datum_placanja,o_tip_dokumenta,o_opis_transacije,Abs(o_iznoz_racuna),Abs(o_osnovica_visa),"
                    + "Abs(o_osnovica_niza),Abs(o_ukupan_pdv),Abs(o_ukupno_za_placanje),o_pravo_na_pretodni,o_vrsta_fakture,o_pib_kupca,o_jbkjs_kupca,o_ino_faktura,o_vat_period,"
                    + "o_vrsta_promene,o_broj_kalkulacije,o_opis_visa_stopa,o_opis_niza_stopa,abs(o_ob_pdv_visa),abs(o_ob_pdv_niza),o_godina,o_opis_visa_stopa_osim_ovj,abs(o_osnovica_visa_osim_ovj),abs(o_ob_pdv_visa_osim_ovj),o_opis_niza_stopa_osim_ovj,"
                    + "abs(o_osnovica_niza_osim_ovj),abs(o_ob_pdv_niza_osim_ovj),o_opis_visa_stopa_bez_naknade_osim_ovj,abs(o_osnovica_visa_bez_naknade_osim_ovj),abs(o_ob_pdv_visa_bez_naknade_osim_ovj),o_opis_niza_stopa_bez_naknade_osim_ovj,abs(o_osnovica_niza_bez_naknade_osim_ovj),abs(o_ob_pdv_niza_bez_naknade_osim_ovj),"
                    + "o_opis_visa_stopa_ovj,Abs(o_osnovica_visa_ovj),Abs(o_ob_pdv_visa_ovj),o_opis_niza_stopa_ovj,Abs(o_osnovica_niza_ovj),Abs(o_ob_pdv_niza_ovj),o_opis_visa_stopa_bez_naknade_ovj"
                    + ",abs(o_osnovica_visa_bez_naknade_ovj),abs(o_ob_pdv_visa_bez_naknade_ovj),o_opis_niza_stopa_bez_naknade_ovj,abs(o_osnovica_niza_bez_naknade_ovj),abs(o_ob_pdv_niza_bez_naknade_ovj) FROM pojedinacna_prijava_racun(" + idDokumenta + ")";
            Statement stmt = conn.createStatement();

            // The count runs on its own statement, so it does not disturb the main statement
            // created just above.
            int brojOdobrenjaZaduzenja = vratiBrojOdobrenjaZaduzenja(idDokumenta, conn);

            ResultSet rset = stmt.executeQuery(sql);
            JSONObject pojPrijavaDetails = new JSONObject();

            while (rset.next()) {
                pojPrijavaDetails.put("year", rset.getString(24));
                // calculationNumber takes column 19 (o_broj_kalkulacije) and documentNumber
                // column 1 (o_broj_dokumenta).
                pojPrijavaDetails.put("calculationNumber", rset.getString(19));
                pojPrijavaDetails.put("documentNumber", rset.getString(1));
                pojPrijavaDetails.put("vatPeriod", rset.getString(17));
                pojPrijavaDetails.put("documentDirection", rset.getString(13));
                pojPrijavaDetails.put("documentType", rset.getString(5));
                pojPrijavaDetails.put("internalInvoiceOption", rset.getString(18));
                pojPrijavaDetails.put("relatedPartyIdentifier", rset.getString(14));

                BigDecimal osnovica = BigDecimal.ZERO;
                BigDecimal pdv = BigDecimal.ZERO;
                // With Abs() the test only asks whether the amount is non-zero: -80.00 and 80.00
                // both print "80", and only 0 leaves the group empty.
                osnovica = rset.getBigDecimal(29);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(30);
                pdv = pdv.stripTrailingZeros();

                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("noRealEstateDescription10", rset.getString(28));
                    pojPrijavaDetails.put("noRealEstateBaseAmount10", osnovica.toPlainString());
                    pojPrijavaDetails.put("noRealEstateCalculatedVat10", pdv.toPlainString());

                } else {
                    pojPrijavaDetails.put("noRealEstateDescription10", "");
                    pojPrijavaDetails.put("noRealEstateBaseAmount10", "");
                    pojPrijavaDetails.put("noRealEstateCalculatedVat10", "");
                }

                osnovica = rset.getBigDecimal(26);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(27);
                pdv = pdv.stripTrailingZeros();

                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("noRealEstateDescription20", rset.getString(25));
                    pojPrijavaDetails.put("noRealEstateBaseAmount20", osnovica.toPlainString());
                    pojPrijavaDetails.put("noRealEstateCalculatedVat20", pdv.toPlainString());

                } else {
                    pojPrijavaDetails.put("noRealEstateDescription20", "");
                    pojPrijavaDetails.put("noRealEstateBaseAmount20", "");
                    pojPrijavaDetails.put("noRealEstateCalculatedVat20", "");
                }
                // Columns 34 to 36 fill noChargeNoRealEstate...10 from absolute values.
                osnovica = rset.getBigDecimal(35);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(36);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio10", rset.getString(34));
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount10", osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat10", pdv.toPlainString());

                } else {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio10", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount10", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat10", "");
                }

                osnovica = rset.getBigDecimal(32);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(33);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio20", rset.getString(31));
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount20", osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat20", pdv.toPlainString());

                } else {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio20", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount20", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat20", "");
                }
                // Columns 40 to 42 fill realEstate...10.
                osnovica = rset.getBigDecimal(41);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(42);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("realEstateDescription10", rset.getString(40));
                    pojPrijavaDetails.put("realEstateBaseAmount10", osnovica.toPlainString());
                    pojPrijavaDetails.put("realEstateCalculatedVat10", pdv.toPlainString());

                } else {
                    pojPrijavaDetails.put("realEstateDescription10", "");
                    pojPrijavaDetails.put("realEstateBaseAmount10", "");
                    pojPrijavaDetails.put("realEstateCalculatedVat10", "");
                }

                osnovica = rset.getBigDecimal(38);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(39);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("realEstateDescription20", rset.getString(37));
                    pojPrijavaDetails.put("realEstateBaseAmount20", osnovica.toPlainString());
                    pojPrijavaDetails.put("realEstateCalculatedVat20", pdv.toPlainString());

                } else {
                    pojPrijavaDetails.put("realEstateDescription20", "");
                    pojPrijavaDetails.put("realEstateBaseAmount20", "");
                    pojPrijavaDetails.put("realEstateCalculatedVat20", "");
                }
                // Columns 46 to 48 fill noChargeRealEstate...10.
                osnovica = rset.getBigDecimal(47);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(48);
                pdv = pdv.stripTrailingZeros();

                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio10", rset.getString(46));
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount10", osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat10", pdv.toPlainString());

                } else {
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio10", "");
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount10", "");
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat10", "");
                }
                osnovica = rset.getBigDecimal(44);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(45);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio20", rset.getString(43));
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount20", osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat20", pdv.toPlainString());

                } else {
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio20", "");
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount20", "");
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat20", "");
                }

                if (brojOdobrenjaZaduzenja > 0) {
                    // imaVezni decides which related-document field is written after the loop. It
                    // is 1 by default and on nacin 0, becomes 0 on nacin 1 (date range, no
                    // list), and becomes 2 on nacin 2 (out-of-system number). Rows come ordered by
                    // their id, so the last row decides the outcome, as it does for
                    // relatedInvoiceOption.
                    int imaVezni = 1;
                    JSONArray vezniDokument = new JSONArray();
                    JSONObject vezniDokumentDetails = new JSONObject();

                    JSONArray vezniDokumentVanSef = new JSONArray();

                    String sqlAvans = " SELECT dokumenta_odobrenje_zaduzenje.broj_dokumenta,dokumenta_odobrenje_zaduzenje.datumdokumenta,dokumenta_odobrenje_zaduzenje.nacin,"
                            + "dokumenta_odobrenje_zaduzenje.datum_kraj "
                            + "FROM dokumenta_odobrenje_zaduzenje "
                            + "WHERE dokumenta_odobrenje_zaduzenje.dokumenta_id = " + idDokumenta
                            + " ORDER BY dokumenta_odobrenje_zaduzenje.dokumenta_odobrenje_zaduzenje_id";

                    Statement stmtAvans = conn.createStatement();
                    ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);

                    while (rsetAvans.next()) {
                        if (rsetAvans.getInt(3) == 0) {
                            // Each nacin 0 row adds its own object, so every such document
                            // number is kept.
                            imaVezni = 1;
                            vezniDokumentDetails = new JSONObject();
                            vezniDokumentDetails.put("documentNumber", rsetAvans.getString(1));
                            vezniDokument.add(vezniDokumentDetails);
                            pojPrijavaDetails.put("relatedInvoiceOption", "1");
                        }
                        if (rsetAvans.getInt(3) == 1) {
                            imaVezni = 0;
                            pojPrijavaDetails.put("relatedInvoiceOption", "2");
                            pojPrijavaDetails.put("relatedInvoiceIssueDateFrom", rsetAvans.getString(2));
                            pojPrijavaDetails.put("relatedInvoiceIssueDateTo", rsetAvans.getString(4));
                        }
                        if (rsetAvans.getInt(3) == 2) {
                            imaVezni = 2;
                            // Each nacin 2 number is added to the array as a plain string, not as
                            // an object.
                            vezniDokumentVanSef.add(rsetAvans.getString(1));
                            pojPrijavaDetails.put("relatedInvoiceOption", "1");
                        }
                    }
                    rsetAvans.close();
                    stmtAvans.close();

                    // If no row has nacin 0, 1 or 2, imaVezni stays 1 and an empty list is
                    // written.
                    if (imaVezni == 1) {
                        pojPrijavaDetails.put("relatedVatRecords", vezniDokument);
                    }
                    if (imaVezni == 2) {
                        pojPrijavaDetails.put("relatedVatRecordOutOfSystem", vezniDokumentVanSef);
                    }
                }
            }
            rset.close();
            stmt.close();
            // SNIM_JSON 1 saves the file under the json folder before the question; anything else
            // only asks.
            Integer stampaJson = vratiFolderZaJsonStampa(conn);
            int input = 0;
            if (stampaJson == 1) {
                // Fixed name for this builder, overwritten on each saving run.
                String fajlJsonOutput = kreirajJsonFile("pojedevidencija_odobrenje_kolicina.json", pojPrijavaDetails);
                input = JOptionPane.showConfirmDialog(null, "Snimljen JSON File\n" + fajlJsonOutput + "\nZavršeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n", "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);

            } else {
                input = JOptionPane.showConfirmDialog(null, "Završeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n", "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            }

            // No, Cancel and closing the dialog all skip sending.
            if (input == JOptionPane.YES_OPTION) {
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, conn);
            }

        } catch (SQLException ex) {
            // SQL errors are logged and shown. When one occurs, the send question is not asked
            // and nothing is sent.
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.toString());
        }

    }

    /**
     * Builds the individual VAT record JSON for document idDokumenta from the
     * pojedinacna_prijava_racun row. The user then chooses whether to send it. An SQLException at
     * any step is logged and shown, and nothing is sent.
     */
    private static void napraviJsonKnjiznoZaduzenjeKolicina(int idDokumenta, Connection conn) {
        try {

            // The invoice loaders, matching the invoice function below; they must run before the
            // send for the URL and key.
            ocitajPodatkeZaRacun(idDokumenta,conn);
           
            ocitajOslobodjenjePdv(idDokumenta,conn);
            String sql = "";
            // Only columns 7 to 11 are wrapped in Abs(); the category bases and VAT keep their
            // sign. A base of -50.00 therefore fails the greater-than-zero test and its group is
            // sent as empty strings, while napraviJsonKnjiznoOdobrenjeKolicina would send it as
            // "50".
            sql = "SELECT "
                    + "o_broj_dokumenta,"
                    + "o_datum_slanja,"
                    + "o_datum_prometa,"
                    + "o_datum_placanja,"
                    + "o_tip_dokumenta,"
                    + "o_opis_transacije,"
                    + "Abs(o_iznoz_racuna),"
                    + "Abs(o_osnovica_visa),"
                    + "Abs(o_osnovica_niza),"
                    + "Abs(o_ukupan_pdv),"
                    + "Abs(o_ukupno_za_placanje),"
                    + "o_pravo_na_pretodni,"
                    + "o_vrsta_fakture,"
                    + "o_pib_kupca,"
                    + "o_jbkjs_kupca,"
                    + "o_ino_faktura,"
                    + "o_vat_period,"
                    + "o_vrsta_promene,"
                    + "o_broj_kalkulacije,"
                    + "o_opis_visa_stopa,"
                    + "o_opis_niza_stopa,"
                    + "o_ob_pdv_visa,"
                    + "o_ob_pdv_niza,"
                    + "o_godina,"
                    + "o_opis_visa_stopa_osim_ovj,"
                    + "o_osnovica_visa_osim_ovj,"
                    + "o_ob_pdv_visa_osim_ovj,"
                    + "o_opis_niza_stopa_osim_ovj,"
                    + "o_osnovica_niza_osim_ovj,"
                    + "o_ob_pdv_niza_osim_ovj,"
                    + "o_opis_visa_stopa_bez_naknade_osim_ovj,"
                    + "o_osnovica_visa_bez_naknade_osim_ovj,"
                    + "o_ob_pdv_visa_bez_naknade_osim_ovj,"
                    + "o_opis_niza_stopa_bez_naknade_osim_ovj,"
                    + "o_osnovica_niza_bez_naknade_osim_ovj,"
                    + "o_ob_pdv_niza_bez_naknade_osim_ovj,"
                    + "o_opis_visa_stopa_ovj,"
                    + "o_osnovica_visa_ovj,"
                    + "o_ob_pdv_visa_ovj,"
                    + "o_opis_niza_stopa_ovj,"
                    + "o_osnovica_niza_ovj,"
                    + "o_ob_pdv_niza_ovj,"
                    + "o_opis_visa_stopa_bez_naknade_ovj,"
                    + "o_osnovica_visa_bez_naknade_ovj,"
                    + "o_ob_pdv_visa_bez_naknade_ovj,"
                    + "o_opis_niza_stopa_bez_naknade_ovj,"
                    + "o_osnovica_niza_bez_naknade_ovj,"
                    + "o_ob_pdv_niza_bez_naknade_ovj "
                    + "FROM pojedinacna_prijava_racun(" + idDokumenta + ")";
            Statement stmt = conn.createStatement();
            
            // Counted on its own statement before the main query executes; a positive count
            // enables the link block for each row.
            int brojOdobrenjaZaduzenja= vratiBrojOdobrenjaZaduzenja(idDokumenta,conn);
            ResultSet rset = stmt.executeQuery(sql);
            JSONObject pojPrijavaDetails = new JSONObject();
            while (rset.next()) {
                 pojPrijavaDetails.put("year", rset.getString(24));
                 pojPrijavaDetails.put("calculationNumber", rset.getString(19));
                 // Column 1 (o_broj_dokumenta) feeds documentNumber; calculationNumber above takes
                 // column 19 (o_broj_kalkulacije).
                 pojPrijavaDetails.put("documentNumber", rset.getString(1));
                 pojPrijavaDetails.put("vatPeriod", rset.getString(17));
                 pojPrijavaDetails.put("documentDirection", rset.getString(13));
                 pojPrijavaDetails.put("documentType", rset.getString(5));
                 pojPrijavaDetails.put("internalInvoiceOption", rset.getString(18));
                 pojPrijavaDetails.put("relatedPartyIdentifier", rset.getString(14));
                 BigDecimal osnovica = BigDecimal.ZERO;
                 BigDecimal pdv = BigDecimal.ZERO;
                 
                 
                 // A positive 40.10 prints as "40.1"; zero or any negative value leaves the
                 // noRealEstate...10 group empty.
                 osnovica = rset.getBigDecimal(29);
                 osnovica = osnovica.stripTrailingZeros();
                 pdv = rset.getBigDecimal(30);
                 pdv = pdv.stripTrailingZeros();
                if(osnovica.compareTo(BigDecimal.ZERO)==1)
                {            
                    pojPrijavaDetails.put("noRealEstateDescription10", rset.getString(28));
                    pojPrijavaDetails.put("noRealEstateBaseAmount10",osnovica.toPlainString());
                    pojPrijavaDetails.put("noRealEstateCalculatedVat10",pdv.toPlainString());
                }
                else{
                    pojPrijavaDetails.put("noRealEstateDescription10", "");
                    pojPrijavaDetails.put("noRealEstateBaseAmount10","");
                    pojPrijavaDetails.put("noRealEstateCalculatedVat10","");
                    
                }
                osnovica = rset.getBigDecimal(26);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(27);
                pdv = pdv.stripTrailingZeros();
                    if(osnovica.compareTo(BigDecimal.ZERO)==1)
                {
                    pojPrijavaDetails.put("noRealEstateDescription20",  rset.getString(25));
                    pojPrijavaDetails.put("noRealEstateBaseAmount20",osnovica.toPlainString());
                    pojPrijavaDetails.put("noRealEstateCalculatedVat20", pdv.toPlainString());
                }
                else{
                    pojPrijavaDetails.put("noRealEstateDescription20", "");
                    pojPrijavaDetails.put("noRealEstateBaseAmount20","");
                    pojPrijavaDetails.put("noRealEstateCalculatedVat20","");
                    
                }
              
                 // Columns 34 to 36, signed as stored.
                 osnovica = rset.getBigDecimal(35);
                 osnovica = osnovica.stripTrailingZeros();
                 pdv = rset.getBigDecimal(36);
                 pdv = pdv.stripTrailingZeros();
                    if(osnovica.compareTo(BigDecimal.ZERO)==1)
                {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio10", rset.getString(34));
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount10",osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat10",pdv.toPlainString());
                }
                else{
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio10", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount10","");
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat10","");
                    
                }
                osnovica = rset.getBigDecimal(32);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(33);
                pdv = pdv.stripTrailingZeros();
                    if(osnovica.compareTo(BigDecimal.ZERO)==1)
                {
              
                 pojPrijavaDetails.put("noChargeNoRealEstateDescriptio20", rset.getString(31));
                 pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount20",osnovica.toPlainString());
                 pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat20",pdv.toPlainString());
                }
                else{
                    pojPrijavaDetails.put("noChargeNoRealEstateDescriptio20", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount20", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat20", "");
                    
                }
                    
                 // Columns 40 to 42 fill realEstate...10 by the same sign-sensitive rule.
                 osnovica = rset.getBigDecimal(41);
                 osnovica = osnovica.stripTrailingZeros();
                 pdv = rset.getBigDecimal(42);
                 pdv = pdv.stripTrailingZeros();
                if(osnovica.compareTo(BigDecimal.ZERO)==1)
                {
                   pojPrijavaDetails.put("realEstateDescription10", rset.getString(40));
                   pojPrijavaDetails.put("realEstateBaseAmount10",osnovica.toPlainString());
                   pojPrijavaDetails.put("realEstateCalculatedVat10",pdv.toPlainString());
                }
                else{
                    pojPrijavaDetails.put("realEstateDescription10", "");
                    pojPrijavaDetails.put("realEstateBaseAmount10","");
                    pojPrijavaDetails.put("realEstateCalculatedVat10","");
                    
                }
                 osnovica = rset.getBigDecimal(38);
                 osnovica = osnovica.stripTrailingZeros();
                 pdv = rset.getBigDecimal(39);
                 pdv = pdv.stripTrailingZeros();
                 if(osnovica.compareTo(BigDecimal.ZERO)==1)
                {           
                           pojPrijavaDetails.put("realEstateDescription20", rset.getString(37));
                           pojPrijavaDetails.put("realEstateBaseAmount20", osnovica.toPlainString());
                           pojPrijavaDetails.put("realEstateCalculatedVat20", pdv.toPlainString());
                }   
                else{
                    pojPrijavaDetails.put("realEstateDescription20", "");
                    pojPrijavaDetails.put("realEstateBaseAmount20","");
                    pojPrijavaDetails.put("realEstateCalculatedVat20","");
                    
                }
                 // Columns 46 to 48 fill noChargeRealEstate...10.
                 osnovica = rset.getBigDecimal(47);
                 osnovica = osnovica.stripTrailingZeros();
                 pdv = rset.getBigDecimal(48);
                 pdv = pdv.stripTrailingZeros();
                 if(osnovica.compareTo(BigDecimal.ZERO)==1)
                {
                    
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio10", rset.getString(46));
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount10",osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat10",pdv.toPlainString());
                    
                }
                else{
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio10", "");
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount10","");
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat10","");
                    
                }
                 osnovica = rset.getBigDecimal(44);
                 osnovica = osnovica.stripTrailingZeros();
                 pdv = rset.getBigDecimal(45);
                 pdv = pdv.stripTrailingZeros();
                 if(osnovica.compareTo(BigDecimal.ZERO)==1)
                {
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio20", rset.getString(43));
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount20", osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat20", pdv.toPlainString());
                }
                else{
                    pojPrijavaDetails.put("noChargeRealEstateDescriptio20", "");
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount20","");
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat20","");
                    
                }
                
                // Same link rules as the other note builders: nacin 0 adds numbers, nacin 1 writes
                // a date range, and nacin 2 fills the out-of-system list. They set
                // relatedInvoiceOption to "1", "2" and "1" respectively, and the last row wins.
                if(brojOdobrenjaZaduzenja>0)
                {
                    // Starts at 1, so rows that all carry an unknown nacin still attach an empty
                    // relatedVatRecords array.
                    int imaVezni=1;
                   JSONArray vezniDokument=new JSONArray();
                   JSONObject vezniDokumentDetails=new JSONObject();
                   JSONArray vezniDokumentVanSef=new JSONArray();
                   String sqlAvans=" SELECT dokumenta_odobrenje_zaduzenje.broj_dokumenta,dokumenta_odobrenje_zaduzenje.datumdokumenta,dokumenta_odobrenje_zaduzenje.nacin,dokumenta_odobrenje_zaduzenje.datum_kraj FROM dokumenta_odobrenje_zaduzenje WHERE dokumenta_odobrenje_zaduzenje.dokumenta_id = " + idDokumenta+" ORDER BY dokumenta_odobrenje_zaduzenje.dokumenta_odobrenje_zaduzenje_id";
                   
                   Statement stmtAvans = conn.createStatement();
                   ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);
                   // nacin: 0 = related document number, 1 = issue date range, 2 = document outside the system
                   while(rsetAvans.next()){
                       
                       // Each nacin 0 row gets a new vezniDokumentDetails, so every such number
                       // reaches relatedVatRecords.
                       if (rsetAvans.getInt(3)==0){
                           imaVezni=1;
                           vezniDokumentDetails=new JSONObject();
                           vezniDokumentDetails.put("documentNumber",rsetAvans.getString(1));
                           vezniDokument.add(vezniDokumentDetails);
                           pojPrijavaDetails.put("relatedInvoiceOption","1");
                       }    
                        // A date-range row sets imaVezni to 0, so neither related array is emitted
                        // unless a later nacin 0 or 2 row sets it again.
                        if (rsetAvans.getInt(3)==1){
                           imaVezni=0;
                           pojPrijavaDetails.put("relatedInvoiceOption","2");
                           pojPrijavaDetails.put("relatedInvoiceIssueDateFrom",rsetAvans.getString(2));
                           pojPrijavaDetails.put("relatedInvoiceIssueDateTo",rsetAvans.getString(4));
                       }    
                        if (rsetAvans.getInt(3)==2){
                           // Each nacin 2 document number is added to
                           // relatedVatRecordOutOfSystem.
                           imaVezni=2;
                           vezniDokumentVanSef.add(rsetAvans.getString(1));
                           pojPrijavaDetails.put("relatedInvoiceOption","1");
                        }  
                   }
                   rsetAvans.close();
                   stmtAvans.close();
                  
                   if(imaVezni==1){
                       pojPrijavaDetails.put("relatedVatRecords", vezniDokument);
                   }
                    if(imaVezni==2){
                       pojPrijavaDetails.put("relatedVatRecordOutOfSystem", vezniDokumentVanSef);
                   }
                }
            }
            
            
            
          rset.close();
          stmt.close();
          Integer stampaJson = vratiFolderZaJsonStampa(conn);
          int input=0;
          if (stampaJson == 1) {
                 // A fixed file name for this builder in the json folder.
                 String fajlJsonOutput = kreirajJsonFile("pojedevidencija_zaduzenje_kolicina.json",pojPrijavaDetails);
                 input = JOptionPane.showConfirmDialog(null, "Snimljen JSON File\n" + fajlJsonOutput+
                        "\nZavršeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n","Ais-Pmm poruka za vas",JOptionPane.YES_NO_CANCEL_OPTION);
            
          }
        else
          {
           input = JOptionPane.showConfirmDialog(null, "Završeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n","Ais-Pmm poruka za vas",JOptionPane.YES_NO_CANCEL_OPTION);
          }
           // No, Cancel, or closing the dialog all skip sending, and the built JSON is discarded.
           if(input==JOptionPane.YES_OPTION){
                 slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(),idDokumenta,conn);
            }  
        }catch(SQLException ex)
        {
            // The exception is logged at SEVERE with no message text and shown to the user.
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

            /**
             * Builds the single VAT record JSON for document idDokumenta, optionally saves it to a
             * file, and sends it only when the user answers Yes. Any SQLException is logged and
             * shown to the user.
             */
            private static void napraviJsonNalogPdv(int idDokumenta,Connection connection) {

        try {
            // Only this loader runs for the nalog: it reads key, URL and subject through
            // nalog_pdv, so a document without a nalog_pdv row leaves urlPoreska and apiKeyPoreska
            // as they were. No exemption loader is called here.
            ocitajPodatkeZaPdvRacun(idDokumenta, connection);
            // This layout differs from the invoice query. 19 and 20 are the rate descriptions, 21
            // o_broj_racuna, 22 and 23 o_pdv_visa and o_pdv_niza, and 24 o_godina. Two columns
            // follow the category groups: 49 o_status_popdv and 50 o_avansni_racun. The groups
            // keep positions 25 to 48.
            String sql = "SELECT o_broj_dokumenta,o_datum_slanja,o_datum_prometa,o_datum_placanja,o_tip_dokumenta," +
"o_opis_transacije,o_iznoz_racuna,o_osnovica_visa,o_osnovica_niza,o_ukupan_pdv,o_ukupno_za_placanje," +
"o_pravo_na_pretodni,o_vrsta_fakture,o_pib_kupca,o_jbkjs_kupca,o_ino_faktura,o_vat_period," +
"o_vrsta_promene,o_opis_visa_stopa,o_opis_niza_stopa,o_broj_racuna,o_pdv_visa,o_pdv_niza," +
"o_godina,o_opis_visa_stopa_osim_ovj,o_osnovica_visa_osim_ovj,o_ob_pdv_visa_osim_ovj," +
"o_opis_niza_stopa_osim_ovj,o_osnovica_niza_osim_ovj,o_ob_pdv_niza_osim_ovj," +
"o_opis_visa_stopa_bez_naknade_osim_ovj,o_osnovica_visa_bez_naknade_osim_ovj," +
"o_ob_pdv_visa_bez_naknade_osim_ovj,o_opis_niza_stopa_bez_naknade_osim_ovj," +
"o_osnovica_niza_bez_naknade_osim_ovj,o_ob_pdv_niza_bez_naknade_osim_ovj," +
"o_opis_visa_stopa_ovj,o_osnovica_visa_ovj,o_ob_pdv_visa_ovj," +
"o_opis_niza_stopa_ovj,o_osnovica_niza_ovj,o_ob_pdv_niza_ovj," +
"o_opis_visa_stopa_bez_naknade_ovj,o_osnovica_visa_bez_naknade_ovj," +
"o_ob_pdv_visa_bez_naknade_ovj,o_opis_niza_stopa_bez_naknade_ovj," +
"o_osnovica_niza_bez_naknade_ovj,o_ob_pdv_niza_bez_naknade_ovj," +
"o_status_popdv,o_avansni_racun" +
" FROM pojedinacna_prijava_nalog_pdv("+idDokumenta+")";

            Statement stmt = connection.createStatement();
            ResultSet rset = stmt.executeQuery(sql);
            // Two counts drive two optional blocks: advances linked through nalog_pdv_avans, and
            // link rows in dokumenta_odobrenje_zaduzenje. The advance block runs first, the link
            // block last.
            int brojAvansaZaNalogPdv = vratiBrojAvansaNalogPdv(idDokumenta, connection);
            int brojOdobrenjaZaduzenja = vratiBrojOdobrenjaZaduzenja(idDokumenta, connection);

            JSONObject pojPrijavaDetails = new JSONObject();
            
            while (rset.next()) {
                pojPrijavaDetails.put("year", rset.getString(24));
                // calculationNumber comes from column 1 and documentNumber is an empty string
                // here.
                pojPrijavaDetails.put("calculationNumber", rset.getString(1));
                pojPrijavaDetails.put("documentNumber", "");
                pojPrijavaDetails.put("vatPeriod", rset.getString(17));
                pojPrijavaDetails.put("documentDirection", rset.getString(13));
                pojPrijavaDetails.put("documentType", rset.getString(5));
                pojPrijavaDetails.put("internalInvoiceOption", rset.getString(18));
                // The top-level internalInvoiceNumber is the fixed string "0"; the per-advance
                // entries carry real numbers.
                pojPrijavaDetails.put("internalInvoiceNumber", "0");
                pojPrijavaDetails.put("relatedPartyIdentifier", rset.getString(14));
                

                // internalInvoiceOption "2" adds basisForPrepayment from column 6,
                // o_opis_transacije, and prepaymentDate from column 3, o_datum_prometa, as text.
                // It also writes relatedInternalInvoiceOption "0". Column 18 must not be NULL,
                // since equals is called on it.
                if (rset.getString(18).equals("2")) {
                    pojPrijavaDetails.put("basisForPrepayment",rset.getString(6));
                    pojPrijavaDetails.put("prepaymentDate", rset.getString(3));
                    pojPrijavaDetails.put("relatedInternalInvoiceOption", "0");
                }
                // For option "4" with o_avansni_racun equal to 3, relatedInternalInvoiceOption
                // becomes "2"; getInt reads NULL as 0, which does not match.
                if (rset.getString(18).equals("4") && rset.getInt(50)==3) {
                    pojPrijavaDetails.put("relatedInternalInvoiceOption", "2");
                }
                // The racun* values are taken from the row before any change. The category amounts
                // sent later are these values, reduced by advance VAT only when the advance block
                // runs.
                BigDecimal iznosRacuna=rset.getBigDecimal(11);
                BigDecimal racunOsnovicaVisaStopa = rset.getBigDecimal(8);
                BigDecimal racunOsnovicaNizaStopa = rset.getBigDecimal(9);
                BigDecimal racunUkupanPdv = rset.getBigDecimal(10);
//Pocetak Definisani podaci pretodni racuni
                BigDecimal iznosAvansa = BigDecimal.ZERO;
                BigDecimal osnovicaVisaStopa = BigDecimal.ZERO;
                BigDecimal osnovicaNizaStopa = BigDecimal.ZERO;
                BigDecimal ukpanPdv = BigDecimal.ZERO;
                BigDecimal racunPdvVisaStopa = rset.getBigDecimal(22);
                BigDecimal racunPdvNizaStopa = rset.getBigDecimal(23);
                BigDecimal pdvVisa = BigDecimal.ZERO;
                BigDecimal pdvNiza = BigDecimal.ZERO;
                BigDecimal racunOsnovicaVisaOsimOvj = rset.getBigDecimal(26);
                BigDecimal racunObPdvVisaOsimOvj = rset.getBigDecimal(27);
                BigDecimal racunOsnovicaNizaOsimOvj = rset.getBigDecimal(29);
                BigDecimal racunObPdvNizaOsimOvj = rset.getBigDecimal(30);
                BigDecimal racunOsnovicaVisaBezNaknadeOsimOvj = rset.getBigDecimal(32);
                BigDecimal racunObPdvVisaBezNaknadeOsimOvj = rset.getBigDecimal(33);
                BigDecimal racunOsnovicaNizaBezNaknadeOsimOvj = rset.getBigDecimal(35);
                BigDecimal racunObPdvNizaBezNaknadeOsimOvj = rset.getBigDecimal(36);

                BigDecimal racunOsnovicaVisaOvj = rset.getBigDecimal(38);
                BigDecimal racunObPdvVisaOvj = rset.getBigDecimal(39);
                BigDecimal racunOsnovicaNizaOvj = rset.getBigDecimal(41);
                BigDecimal racunObPdvNizaOvj = rset.getBigDecimal(42);
                BigDecimal racunOsnovicaVisaBezNaknadeOvj = rset.getBigDecimal(44);
                BigDecimal racunObPdvVisaBezNaknadeOvj = rset.getBigDecimal(45);
                BigDecimal racunOsnovicaNizaBezNaknadeOvj = rset.getBigDecimal(47);
                BigDecimal racunObPdvNizaBezNaknadeOvj = rset.getBigDecimal(48);
                // With advances, every category's VAT is reduced by the advance totals and all
                // racun* amounts are rounded HALF_UP to two places. Without advances the raw
                // database values go out.
                if (brojAvansaZaNalogPdv > 0) {
                    BigDecimal osnovicaVisaOsimOvj = BigDecimal.ZERO;
                    BigDecimal obPdvVisaOsimOvj = BigDecimal.ZERO;
                    BigDecimal osnovicaNizaOsimOvj = BigDecimal.ZERO;
                    BigDecimal obPdvNizaOsimOvj = BigDecimal.ZERO;
                    BigDecimal osnovicaVisaBezNaknadeOsimOvj = BigDecimal.ZERO;
                    BigDecimal obPdvVisaBezNaknadeOsimOvj = BigDecimal.ZERO;
                    BigDecimal osnovicaNizaBezNaknadeOsimOvj = BigDecimal.ZERO;
                    BigDecimal obPdvNizaBezNaknadeOsimOvj = BigDecimal.ZERO;
                    BigDecimal osnovicaVisaOvj = BigDecimal.ZERO;
                    BigDecimal obPdvVisaOvj = BigDecimal.ZERO;
                    BigDecimal osnovicaNizaOvj = BigDecimal.ZERO;
                    BigDecimal obPdvNizaOvj = BigDecimal.ZERO;
                    BigDecimal osnovicaVisaBezNaknadeOvj = BigDecimal.ZERO;
                    BigDecimal obPdvVisaBezNaknadeOvj = BigDecimal.ZERO;
                    BigDecimal osnovicaNizaBezNaknadeOvj = BigDecimal.ZERO;
                    BigDecimal obPdvNizaBezNaknadeOvj = BigDecimal.ZERO;

                    // Collects one {internalInvoiceNumber} object per advance row.
                    JSONArray vezniDokument = new JSONArray();
                    String sqlAvans = "SELECT o_brojavansa,"
                    + "o_dokumenta_avans_id,"
                    + "o_datumavansa,"
                    + "o_iznosavansa,"
                    + "o_osnovica_visa_stopa,"
                    + "o_osnovica_niza_stopa,"
                    + "o_ukpan_pdv,"
                    + "o_pdv_visa_stopa,"
                    + "o_pdv_niza_stopa,"
                    + "o_osnovica_visa_osim_ovj,"
                    + "o_ob_pdv_visa_osim_ovj,"
                    + "o_osnovica_niza_osim_ovj,"
                    + "o_ob_pdv_niza_osim_ovj,"
                    + "o_osnovica_visa_bez_naknade_osim_ovj,"
                    + "o_ob_pdv_visa_bez_naknade_osim_ovj,"
                    + "o_osnovica_niza_bez_naknade_osim_ovj,"
                    + "o_ob_pdv_niza_bez_naknade_osim_ovj,"
                    + "o_osnovica_visa_ovj,"
                    + "o_ob_pdv_visa_ovj,"
                    + "o_osnovica_niza_ovj,"
                    + "o_ob_pdv_niza_ovj,"
                    + "o_osnovica_visa_bez_naknade_ovj,"
                    + "o_ob_pdv_visa_bez_naknade_ovj,"
                    + "o_osnovica_niza_bez_naknade_ovj,"
                    + "o_ob_pdv_niza_bez_naknade_ovj,"
                    + "o_opis_avansa FROM pojedinacna_prijava_nalog_pdv_avans("+idDokumenta+")";

                    Statement stmtAvans = connection.createStatement();
                    ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);
                    while (rsetAvans.next()) {
                        // Each advance row sets relatedInternalInvoiceOption to "2", overriding
                        // the "0" from the option-2 case, and carries o_brojavansa as its
                        // internalInvoiceNumber.
                        JSONObject vezniDokumentDetails = new JSONObject();
                        pojPrijavaDetails.put("relatedInternalInvoiceOption", "2");
                        vezniDokumentDetails.put("internalInvoiceNumber", rsetAvans.getString(1));
                        if (rsetAvans.getBigDecimal(4) != null) {
                            iznosAvansa = iznosAvansa.add(rsetAvans.getBigDecimal(4));
                        }
                        if (rsetAvans.getBigDecimal(5) != null) {
                            osnovicaVisaStopa = osnovicaVisaStopa.add(rsetAvans.getBigDecimal(5));
                        }
                        if (rsetAvans.getBigDecimal(6) != null) {
                            osnovicaNizaStopa = osnovicaNizaStopa.add(rsetAvans.getBigDecimal(6));
                        }
                        if (rsetAvans.getBigDecimal(7) != null) {
                            ukpanPdv = ukpanPdv.add(rsetAvans.getBigDecimal(7));
                        }
                        if (rsetAvans.getBigDecimal(8) != null) {
                            pdvVisa = pdvVisa.add(rsetAvans.getBigDecimal(8));
                        }
                        if (rsetAvans.getBigDecimal(9) != null) {
                            pdvNiza = pdvNiza.add(rsetAvans.getBigDecimal(9));
                        }
                        if (rsetAvans.getBigDecimal(10) != null) {//o_osnovica_visa_osim_ovj,
                            osnovicaVisaOsimOvj = osnovicaVisaOsimOvj.add(rsetAvans.getBigDecimal(10));
                        }
                        if (rsetAvans.getBigDecimal(11) != null) {//o_ob_pdv_visa_osim_ovj
                            obPdvVisaOsimOvj = obPdvVisaOsimOvj.add(rsetAvans.getBigDecimal(11));
                        }
                        if (rsetAvans.getBigDecimal(12) != null) {//o_osnovica_niza_osim_ovj,
                            osnovicaNizaOsimOvj = osnovicaNizaOsimOvj.add(rsetAvans.getBigDecimal(12));
                        }
                        if (rsetAvans.getBigDecimal(13) != null) {//o_ob_pdv_niza_osim_ovj,
                            obPdvNizaOsimOvj = obPdvNizaOsimOvj.add(rsetAvans.getBigDecimal(13));
                        }
                        if (rsetAvans.getBigDecimal(14) != null) {//o_osnovica_visa_bez_naknade_osim_ovj,
                            osnovicaVisaBezNaknadeOsimOvj = osnovicaVisaBezNaknadeOsimOvj.add(rsetAvans.getBigDecimal(14));
                        }
                        if (rsetAvans.getBigDecimal(15) != null) {//o_ob_pdv_visa_bez_naknade_osim_ovj,
                            obPdvVisaBezNaknadeOsimOvj = obPdvVisaBezNaknadeOsimOvj.add(rsetAvans.getBigDecimal(15));
                        }
                        if (rsetAvans.getBigDecimal(16) != null) {//o_osnovica_niza_bez_naknade_osim_ovj,
                            osnovicaNizaBezNaknadeOsimOvj = osnovicaNizaBezNaknadeOsimOvj.add(rsetAvans.getBigDecimal(16));
                        }
                        if (rsetAvans.getBigDecimal(17) != null) {//o_ob_pdv_niza_bez_naknade_osim_ovj,
                            obPdvNizaBezNaknadeOsimOvj = obPdvNizaBezNaknadeOsimOvj.add(rsetAvans.getBigDecimal(17));
                        }
                        if (rsetAvans.getBigDecimal(18) != null) {//o_osnovica_visa_ovj,
                            osnovicaVisaOvj = osnovicaVisaOvj.add(rsetAvans.getBigDecimal(18));
                        }
                        if (rsetAvans.getBigDecimal(19) != null) {//o_ob_pdv_visa_ovj,
                            obPdvVisaOvj = obPdvVisaOvj.add(rsetAvans.getBigDecimal(19));
                        }
                        if (rsetAvans.getBigDecimal(20) != null) {//o_osnovica_niza_ovj,
                            osnovicaNizaOvj = osnovicaNizaOvj.add(rsetAvans.getBigDecimal(20));
                        }
                        if (rsetAvans.getBigDecimal(21) != null) {//o_ob_pdv_niza_ovj,
                            obPdvNizaOvj = obPdvNizaOvj.add(rsetAvans.getBigDecimal(21));
                        }
                        if (rsetAvans.getBigDecimal(22) != null) {//o_osnovica_visa_bez_naknade_ovj,
                            osnovicaVisaBezNaknadeOvj = osnovicaVisaBezNaknadeOvj.add(rsetAvans.getBigDecimal(22));
                        }
                        if (rsetAvans.getBigDecimal(23) != null) {//o_ob_pdv_visa_bez_naknade_ovj,
                            obPdvVisaBezNaknadeOvj = obPdvVisaBezNaknadeOvj.add(rsetAvans.getBigDecimal(23));
                        }
                        if (rsetAvans.getBigDecimal(24) != null) {//o_osnovica_niza_bez_naknade_ovj,
                            osnovicaNizaBezNaknadeOvj = osnovicaNizaBezNaknadeOvj.add(rsetAvans.getBigDecimal(24));
                        }
                        if (rsetAvans.getBigDecimal(25) != null) {//o_ob_pdv_niza_bez_naknade_ovj,
                            obPdvNizaBezNaknadeOvj = obPdvNizaBezNaknadeOvj.add(rsetAvans.getBigDecimal(25));
                        }
                        vezniDokument.add(vezniDokumentDetails);
                        // The same array is put again on every row, so the key appears only if at
                        // least one advance row came back. The link block further down may replace
                        // it with its own list.
                        pojPrijavaDetails.put("relatedVatRecords", vezniDokument);
                    }
                    rsetAvans.close();
                    stmtAvans.close();
                    // Rounding and subtraction mirror napraviJsonRacun: bases only get
                    // setScale(2), and each VAT value is reduced by its advance sum before
                    // rounding.
                    iznosRacuna = iznosRacuna.setScale(2, RoundingMode.HALF_UP);
                    racunOsnovicaVisaStopa = racunOsnovicaVisaStopa.setScale(2, RoundingMode.HALF_UP);
                    racunOsnovicaNizaStopa = racunOsnovicaNizaStopa.setScale(2, RoundingMode.HALF_UP);
                    // Example: nalog VAT 500.00 with advances carrying 100.00 and 60.00 gives
                    // ukpanPdv 160.00 and racunUkupanPdv 340.00.
                    racunUkupanPdv = racunUkupanPdv.add(ukpanPdv.negate());
                    racunUkupanPdv = racunUkupanPdv.setScale(2, RoundingMode.HALF_UP);
                    racunPdvVisaStopa = racunPdvVisaStopa.add(pdvVisa.negate());
                    racunPdvVisaStopa = racunPdvVisaStopa.setScale(2, RoundingMode.HALF_UP);
                    racunPdvNizaStopa = racunPdvNizaStopa.add(pdvNiza.negate());
                    racunPdvNizaStopa = racunPdvNizaStopa.setScale(2, RoundingMode.HALF_UP);

                    racunOsnovicaVisaOsimOvj = racunOsnovicaVisaOsimOvj.setScale(2, RoundingMode.HALF_UP);
                    // For one category: VAT 200.00 minus advance VAT 40.00 gives 160.00, while its
                    // base 1000.00 only gets setScale(2).
                    racunObPdvVisaOsimOvj = racunObPdvVisaOsimOvj.add(obPdvVisaOsimOvj.negate());
                    racunObPdvVisaOsimOvj = racunObPdvVisaOsimOvj.setScale(2, RoundingMode.HALF_UP);
                    racunOsnovicaNizaOsimOvj = racunOsnovicaNizaOsimOvj.setScale(2, RoundingMode.HALF_UP);
                    racunObPdvNizaOsimOvj = racunObPdvNizaOsimOvj.add(obPdvNizaOsimOvj.negate());
                    racunObPdvNizaOsimOvj = racunObPdvNizaOsimOvj.setScale(2, RoundingMode.HALF_UP);
                    racunOsnovicaVisaBezNaknadeOsimOvj = racunOsnovicaVisaBezNaknadeOsimOvj.setScale(2, RoundingMode.HALF_UP);
                    racunObPdvVisaBezNaknadeOsimOvj = racunObPdvVisaBezNaknadeOsimOvj.add(obPdvVisaBezNaknadeOsimOvj.negate());
                    racunObPdvVisaBezNaknadeOsimOvj = racunObPdvVisaBezNaknadeOsimOvj.setScale(2, RoundingMode.HALF_UP);
                    racunOsnovicaNizaBezNaknadeOsimOvj = racunOsnovicaNizaBezNaknadeOsimOvj.setScale(2, RoundingMode.HALF_UP);
                    racunObPdvNizaBezNaknadeOsimOvj = racunObPdvNizaBezNaknadeOsimOvj.add(obPdvNizaBezNaknadeOsimOvj.negate());
                    racunObPdvNizaBezNaknadeOsimOvj = racunObPdvNizaBezNaknadeOsimOvj.setScale(2, RoundingMode.HALF_UP);

                    racunOsnovicaVisaOvj = racunOsnovicaVisaOvj.setScale(2, RoundingMode.HALF_UP);
                    racunObPdvVisaOvj = racunObPdvVisaOvj.add(obPdvVisaOvj.negate());
                    racunObPdvVisaOvj = racunObPdvVisaOvj.setScale(2, RoundingMode.HALF_UP);
                    racunOsnovicaNizaOvj = racunOsnovicaNizaOvj.setScale(2, RoundingMode.HALF_UP);
                    racunObPdvNizaOvj = racunObPdvNizaOvj.add(obPdvNizaOvj.negate());
                    racunObPdvNizaOvj = racunObPdvNizaOvj.setScale(2, RoundingMode.HALF_UP);
                    racunOsnovicaVisaBezNaknadeOvj = racunOsnovicaVisaBezNaknadeOvj.setScale(2, RoundingMode.HALF_UP);
                    racunObPdvVisaBezNaknadeOvj = racunObPdvVisaBezNaknadeOvj.add(obPdvVisaBezNaknadeOvj.negate());
                    racunObPdvVisaBezNaknadeOvj = racunObPdvVisaBezNaknadeOvj.setScale(2, RoundingMode.HALF_UP);
                    racunOsnovicaNizaBezNaknadeOvj = racunOsnovicaNizaBezNaknadeOvj.setScale(2, RoundingMode.HALF_UP);
                    racunObPdvNizaBezNaknadeOvj = racunObPdvNizaBezNaknadeOvj.add(obPdvNizaBezNaknadeOvj.negate());
                    racunObPdvNizaBezNaknadeOvj = racunObPdvNizaBezNaknadeOvj.setScale(2, RoundingMode.HALF_UP);
                }
                // From here the groups read the possibly adjusted racun* values instead of the
                // result set. Descriptions still come from columns 28, 25, 34, 31, 40, 37, 46 and
                // 43.
                BigDecimal osnovica = BigDecimal.ZERO;
                BigDecimal pdv = BigDecimal.ZERO;
                osnovica = racunOsnovicaNizaOsimOvj;
                osnovica = osnovica.stripTrailingZeros();
                pdv = racunObPdvNizaOsimOvj;
                pdv = pdv.stripTrailingZeros();
                // Printed compactly after strip, so 160.00 becomes "160"; a base of zero or less
                // sends the group as empty strings.
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("noRealEstateDescription10", rset.getString(28));
                    pojPrijavaDetails.put("noRealEstateBaseAmount10", osnovica.toPlainString());
                    pojPrijavaDetails.put("noRealEstateCalculatedVat10", pdv.toPlainString());

                } else {
                    pojPrijavaDetails.put("noRealEstateDescription10", "");
                    pojPrijavaDetails.put("noRealEstateBaseAmount10", "");
                    pojPrijavaDetails.put("noRealEstateCalculatedVat10", "");
                }

                osnovica = racunOsnovicaVisaOsimOvj;
                osnovica = osnovica.stripTrailingZeros();
                pdv = racunObPdvVisaOsimOvj;
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("noRealEstateDescription20", rset.getString(25));
                    pojPrijavaDetails.put("noRealEstateBaseAmount20", osnovica.toPlainString());
                    pojPrijavaDetails.put("noRealEstateCalculatedVat20", pdv.toPlainString());

                } else {
                    pojPrijavaDetails.put("noRealEstateDescription20", "");
                    pojPrijavaDetails.put("noRealEstateBaseAmount20", "");
                    pojPrijavaDetails.put("noRealEstateCalculatedVat20", "");

                }

                osnovica = racunOsnovicaNizaBezNaknadeOsimOvj;
                osnovica = osnovica.stripTrailingZeros();
                pdv = racunObPdvNizaBezNaknadeOsimOvj;
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescription10", rset.getString(34));
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount10", osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat10", pdv.toPlainString());

                } else {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescription10", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount10", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat10", "");

                }

                osnovica = racunOsnovicaVisaBezNaknadeOsimOvj;
                osnovica = osnovica.stripTrailingZeros();
                pdv = racunObPdvVisaBezNaknadeOsimOvj;
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescription20", rset.getString(31));
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount20", osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat20", pdv.toPlainString());

                } else {
                    pojPrijavaDetails.put("noChargeNoRealEstateDescription20", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateBaseAmount20", "");
                    pojPrijavaDetails.put("noChargeNoRealEstateCalculatedVat20", "");

                }

                // realEstate...10 uses racunOsnovicaNizaOvj and racunObPdvNizaOvj with the
                // description from column 40.
                osnovica = racunOsnovicaNizaOvj;
                osnovica = osnovica.stripTrailingZeros();
                pdv = racunObPdvNizaOvj;
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("realEstateDescription10", rset.getString(40));
                    pojPrijavaDetails.put("realEstateBaseAmount10", osnovica.toPlainString());
                    pojPrijavaDetails.put("realEstateCalculatedVat10", pdv.toPlainString());

                } else {
                    pojPrijavaDetails.put("realEstateDescription10", "");
                    pojPrijavaDetails.put("realEstateBaseAmount10", "");
                    pojPrijavaDetails.put("realEstateCalculatedVat10", "");
                }

                osnovica = racunOsnovicaVisaOvj;
                osnovica = osnovica.stripTrailingZeros();
                pdv = racunObPdvVisaOvj;
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("realEstateDescription20", rset.getString(37));
                    pojPrijavaDetails.put("realEstateBaseAmount20", osnovica.toPlainString());
                    pojPrijavaDetails.put("realEstateCalculatedVat20", pdv.toPlainString());

                } else {
                    pojPrijavaDetails.put("realEstateDescription20", "");
                    pojPrijavaDetails.put("realEstateBaseAmount20", "");
                    pojPrijavaDetails.put("realEstateCalculatedVat20", "");

                }

                osnovica = racunOsnovicaNizaBezNaknadeOvj;
                osnovica = osnovica.stripTrailingZeros();
                pdv = racunObPdvNizaBezNaknadeOvj;
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("noChargeRealEstateDescription10", rset.getString(46));
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount10", osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat10", pdv.toPlainString());

                } else {
                    pojPrijavaDetails.put("noChargeRealEstateDescription10", "");
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount10", "");
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat10", "");

                }

                osnovica = racunOsnovicaVisaBezNaknadeOvj;
                osnovica = osnovica.stripTrailingZeros();
                pdv = racunObPdvVisaBezNaknadeOvj;
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    pojPrijavaDetails.put("noChargeRealEstateDescription20", rset.getString(43));
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount20", osnovica.toPlainString());
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat20", pdv.toPlainString());

                } else {
                    pojPrijavaDetails.put("noChargeRealEstateDescription20", "");
                    pojPrijavaDetails.put("noChargeRealEstateBaseAmount20", "");
                    pojPrijavaDetails.put("noChargeRealEstateCalculatedVat20", "");

                }

                // With advances this is the reduced total at two decimals; without them it is
                // column 10 as the driver returns it, not stripped.
                pojPrijavaDetails.put("totalCalculatedVat", racunUkupanPdv.toPlainString());
                // The link block runs after the advance block, so its writes to relatedVatRecords
                // and relatedInternalInvoiceOption replace what that block set.
                if (brojOdobrenjaZaduzenja > 0) {
                    // Follows the note builders' rule: 1 by default and for nacin 0, 0 for nacin
                    // 1, 2 for nacin 2, with the last row winning.
                    int imaVezni = 1;
                    JSONArray vezniDokument = new JSONArray();
                    // Each nacin 0 row gets its own details object.
                    JSONObject vezniDokumentDetails = new JSONObject();
                    JSONArray vezniDokumentVanSef = new JSONArray();
                    String sqlAvans = " SELECT dokumenta_odobrenje_zaduzenje.broj_dokumenta,dokumenta_odobrenje_zaduzenje.datumdokumenta,dokumenta_odobrenje_zaduzenje.nacin,dokumenta_odobrenje_zaduzenje.datum_kraj FROM dokumenta_odobrenje_zaduzenje WHERE dokumenta_odobrenje_zaduzenje.dokumenta_id = " + idDokumenta + " ORDER BY dokumenta_odobrenje_zaduzenje.dokumenta_odobrenje_zaduzenje_id";
                    Statement stmtAvans = connection.createStatement();
                    ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);
                    while (rsetAvans.next()) {
                        if (rsetAvans.getInt(3) == 0) {
                            imaVezni = 1;
                            vezniDokumentDetails = new JSONObject();
                            vezniDokumentDetails.put("documentNumber", rsetAvans.getString(1));
                            // Each nacin 0 entry carries the linked number twice, as
                            // documentNumber and as internalInvoiceNumber.
                            vezniDokumentDetails.put("internalInvoiceNumber", rsetAvans.getString(1));
                            vezniDokument.add(vezniDokumentDetails);

                            // Every link style here writes relatedInvoiceOption "0", unlike the
                            // note builders. relatedInternalInvoiceOption is "1", raised to "2" by
                            // the same option-4 and o_avansni_racun-3 rule as above.
                            pojPrijavaDetails.put("relatedInvoiceOption", "0");
                            pojPrijavaDetails.put("relatedInternalInvoiceOption", "1");
                            if (rset.getString(18).equals("4") && rset.getInt(50)==3) {
                                pojPrijavaDetails.put("relatedInternalInvoiceOption", "2");
                            }
                        }
                        if (rsetAvans.getInt(3) == 1) {
                            imaVezni = 0;
                            pojPrijavaDetails.put("relatedInvoiceOption", "0");
                            pojPrijavaDetails.put("relatedInternalInvoiceOption", "1");
                            pojPrijavaDetails.put("relatedInvoiceIssueDateFrom", rsetAvans.getString(2));
                            pojPrijavaDetails.put("relatedInvoiceIssueDateTo", rsetAvans.getString(4));
                            if (rset.getString(18).equals("4") && rset.getInt(50)==3) {
                                pojPrijavaDetails.put("relatedInternalInvoiceOption", "2");
                            }
                        }

                        if (rsetAvans.getInt(3) == 2) {
                            imaVezni = 2;
                            // Each nacin 2 number is added to the list as a plain string.
                            vezniDokumentVanSef.add(rsetAvans.getString(1));

                            pojPrijavaDetails.put("relatedInvoiceOption", "0");
                            pojPrijavaDetails.put("relatedInternalInvoiceOption", "1");
                            if (rset.getString(18).equals("4") && rset.getInt(50)==3) {
                                pojPrijavaDetails.put("relatedInternalInvoiceOption", "2");
                            }
                        }
                    }
                    rsetAvans.close();
                    stmtAvans.close();
                    if (imaVezni == 1) {
                        pojPrijavaDetails.put("relatedVatRecords", vezniDokument);
                    }

                    // For nacin 2, relatedVatRecords is set to this block's array, which holds only
                    // the nacin 0 rows read before, and the numbers go in
                    // relatedVatRecordOutOfSystem.
                    if (imaVezni == 2) {
                        pojPrijavaDetails.put("relatedVatRecords", vezniDokument);
                        pojPrijavaDetails.put("relatedVatRecordOutOfSystem", vezniDokumentVanSef);
                    }
                }
            }
            rset.close();
            stmt.close();
            Integer stampaJson = vratiFolderZaJsonStampa(connection);
            int input;
            if (stampaJson == 1) {//0 samo slanje 1-snimi i salji
                // A fixed file name for the nalog record, replaced on each saving run.
                String fajlJsonOutput = kreirajJsonFile("pojedevidencija_nalog_pdv.json", pojPrijavaDetails);
                input = JOptionPane.showConfirmDialog(null,
                        "Snimljen JSON File\n"+fajlJsonOutput+"\nZavršeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n",
                        "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
                
            } else {
                input = JOptionPane.showConfirmDialog(null,
                        "Završeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n",
                        "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            }
            // No, Cancel or closing the dialog skips sending.
            if (input == JOptionPane.YES_OPTION) {
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, connection);
            }
        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

    /**
     * Loads the document's subject id, object id, service URL and API key into the static fields,
     * and stamps strIssueDate with today's date. Only the first row is used. An SQLException is
     * swallowed, leaving the fields as they were, which are null or 0 on the first call.
     */
    private static void ocitajPodatkeZaRacun(int idDokumenta, Connection conn){
        String sql;
        Statement stmt;
        ResultSet rset;
        // A local formatter per call; yyyy-MM-dd gives zero-padded month and day, e.g. day 5 of
        // month 3 prints as ...-03-05.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

        try {
            sql = "SELECT dokumenta.subjekti_id,dokumenta.objekti_id,subjekti.url_poreska as url_poreska,subjekti.api_key_poreska as api_key_poreska " +
                    "FROM dokumenta, subjekti " +
                    "WHERE dokumenta.dokumenta_id = " + idDokumenta +
            " AND dokumenta.subjekti_id = subjekti.subjekti_id";
            stmt=conn.createStatement();
            rset = stmt.executeQuery(sql);
            // No row means no field is touched, so a later send would use whatever URL and key an
            // earlier load set.
            if(rset.next())     {
                intObjektiId = rset.getInt(2);
                intSubjektiId = rset.getInt(1);
                strIssueDate = dt.format(getCurrentJavaSqlDate()) ;
                urlPoreska = rset.getString(3);
                apiKeyPoreska = rset.getString(4);
            }
            rset.close();
            stmt.close();
        } catch (SQLException ex) {
        }
    }
    /**
     * Runs the same query and fills the same fields as ocitajPodatkeZaRacun; the note builders
     * call this one instead.
     */
    private static void ocitajPodatkeZaCreditNote(int idDokumenta, Connection conn){
        String sql;
        Statement stmt;
        ResultSet rset;
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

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
            rset.close();
            stmt.close();
        } catch (SQLException ex) {
        }
    }
    /**
     * Reads the key and URL through the document's nalog_pdv row, so a document without one leaves
     * the statics unchanged. Column order differs from the other loaders: 2 is the key, 3 the URL,
     * 4 the subject id, and column 1 is not read.
     */
    private static void ocitajPodatkeZaPdvRacun(int idDokumenta, Connection conn){
        String sql;
        Statement stmt;
        ResultSet rset;
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
        try {
            sql = "SELECT  nalog_pdv.nalog_pdv_id, subjekti.api_key_poreska, subjekti.url_poreska, subjekti.subjekti_id " +
                    "FROM nalog_pdv, dokumenta,subjekti " +
                    "WHERE nalog_pdv.dokumenta_id = dokumenta.dokumenta_id " +
                    "AND dokumenta.subjekti_id = subjekti.subjekti_id " +
                    "AND dokumenta.dokumenta_id = " + idDokumenta;
            
            stmt=conn.createStatement();
            rset = stmt.executeQuery(sql);
            // Only subject, date, URL and key are refreshed; intObjektiId keeps its earlier value.
            if(rset.next())     {
                intSubjektiId = rset.getInt(4);
                strIssueDate = dt.format(getCurrentJavaSqlDate()) ;
                urlPoreska = rset.getString(3);
                apiKeyPoreska = rset.getString(2);
            }
            rset.close();
            stmt.close();
        } catch (SQLException ex) {
        }
    }
    /**
     * Counts dokumenta_avans rows for the document. count() yields one row even for no matches,
     * with 0, and a failed query also leaves 0.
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
            // The inner test only passes positive counts through; the result is the count itself,
            // or 0.
            if (rset.next()) {
                if (rset.getInt(1) > 0) {
                    brojAvansa = rset.getInt(1);
                }
            }
            rset.close();
            stmt.close();
        } catch (SQLException ex) {
        }
        return brojAvansa;
    }
    /**
     * Counts advances through nalog_pdv_avans joined to the document's nalog_pdv rows; 0 on no
     * match or on a failed query.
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
            rset.close();
            stmt.close();
        } catch (SQLException ex) {
        }
        return brojAvansa;
    }
    /**
     * Counts link rows in dokumenta_odobrenje_zaduzenje. The builders read this count only as zero
     * or positive, and a failed query returns 0, which hides the links.
     */
    private static int vratiBrojOdobrenjaZaduzenja(int idDokumenta, Connection conn){
        String sql;
        Statement stmt;
        ResultSet rset;
        int brojOdobrenjaZaduzenja = 0;
        try {
            sql = "SELECT count(dokumenta_odobrenje_zaduzenje.dokumenta_odobrenje_zaduzenje_id) as broj_odobrenja_zaduzenja " +
                    "FROM dokumenta_odobrenje_zaduzenje " +
                    "WHERE dokumenta_odobrenje_zaduzenje.dokumenta_id = " + idDokumenta;
            stmt = conn.createStatement();
            rset = stmt.executeQuery(sql);
            if (rset.next()) {
                if(rset.getInt(1) > 0){
                    brojOdobrenjaZaduzenja = rset.getInt(1);
                }
            }
            rset.close();
            stmt.close();
        } catch (SQLException ex) {
        }
        return brojOdobrenjaZaduzenja;
    }
    /**
     * Returns tip_dokumenta from the document's vrstadokumenta row, or 0 when there is no row or
     * the query fails.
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
            // getInt turns a NULL tip_dokumenta into 0 as well.
            if (rset.next()){
                tipDokumenta = rset.getInt(1);
            }
            rset.close();
            stmt.close();
        } catch (SQLException ex) {
        }
        return tipDokumenta;
    }
    /**
     * Wraps the current time in a java.sql.Date; callers format it with yyyy-MM-dd, so only the
     * date part shows.
     */
    public static java.sql.Date getCurrentJavaSqlDate() {
        java.util.Date today = new java.util.Date();
        return new java.sql.Date(today.getTime());
    }

    /**
     * Reads exemption data through dokumenta_pdvi. With several matching rows only the first one
     * returned is kept; the query has no ORDER BY, so which row comes first is up to the database.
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
            // No row leaves the three fields with their earlier values.
            if(rset.next())     {
                intReasonid = rset.getInt(1);
                strKeyvarch = rset.getString(2);
                strCategory = rset.getString(3);

            }
            rset.close();
            stmt.close();
        } catch (SQLException ex) {
        }
    }
    /**
     * Same as ocitajOslobodjenjePdv, but joined through naknadni_popust_dok; the popust-based note
     * builders call this one.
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
            rset.close();
            stmt.close();
        } catch (SQLException ex) {
        }

    }
     /**
      * Returns the FOLD_JSON setting, or an empty string when the row is missing or the query
      * fails.
      */
     private static String vratiFolderZaJson(Connection conn) {
        String sql;
        Statement stmt;
        ResultSet rset;
        String folderPrilog ="";

         try {
            // LIKE with no wildcard acts as an equality test on the upper-cased name, so a stored
            // fold_json also matches.
            sql = "SELECT nadzor.nadzor_vrednost " +
                    "FROM  nadzor " +
                    "WHERE Upper(nadzor.nadzor_skraceno) LIKE 'FOLD_JSON'";

            stmt = conn.createStatement();
            rset = stmt.executeQuery(sql);
            if (rset.next()) {
                 folderPrilog = rset.getString(1);
             }
            rset.close();
            stmt.close();
        } catch (SQLException ex) {

        }
         return folderPrilog;
     }
    /**
     * Returns the SNIM_JSON setting as an Integer. A missing row, a failed query or a NULL value
     * gives 0, which the builders treat as send-only.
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
            // Only the first matching row counts if the name appears more than once.
            if (rset.next()) {
                snimiJson = rset.getInt(1);
            }
            rset.close();
            stmt.close();
        } catch (SQLException ex) {

        }
        return snimiJson;
    }
    /**
     * Returns IZB_EVID the same way: 0 for missing, NULL or a failed query, which main treats as
     * "no dialog, mode 2".
     */
    private static Integer vratiIzborEvidencije(Connection conn) {
        String sql;
        Statement stmt;
        ResultSet rset;
        Integer izborEvidencije = 0;

        try {
            sql = "SELECT nadzor.nadzor_vrednost " +
                    "FROM  nadzor " +
                    "WHERE Upper(nadzor.nadzor_skraceno) LIKE 'IZB_EVID'";
            stmt = conn.createStatement();
            rset = stmt.executeQuery(sql);
            if (rset.next()) {
                izborEvidencije = rset.getInt(1);
            }
            rset.close();
            stmt.close();
        } catch (SQLException ex) {

        }
        return izborEvidencije;
    }
    /**
     * Stores both ids on the dokumenta row with a prepared statement and then commits. With a
     * connection in auto-commit mode, the JDBC default, which this code does not change, the row
     * is written when execute returns. JDBC's commit then throws SQLException, which the empty
     * catches absorb.
     */
    private static void updateInvoiceId(int idDokumenta, long invoiceId, long salesInvoiceId, Connection conn) {
        try {
            // try-with-resources closes the statement before any of the commits below.
            try (PreparedStatement stmt = conn.prepareStatement(
                    "update dokumenta set invoice_id= ?, sales_invoice_id = ? where dokumenta.dokumenta_id = ?")) {
                stmt.setLong(1, invoiceId);
                stmt.setLong(2, salesInvoiceId);
                stmt.setInt(3, idDokumenta);
                stmt.execute();
            }
        } catch (SQLException ex) {
            // On an SQLException from the update, a commit is tried and the method returns
            // quietly; the caller is not told the ids were not stored.
            try {
                conn.commit();
            } catch (SQLException ex1) {
            }
            return;
        } catch (Throwable th) {
            // Any other Throwable also triggers a commit attempt and is then rethrown unchanged.
            try {
                conn.commit();
            } catch (SQLException se) {
            }
            throw th;
        }
        // Reached only after a successful execute.
        try {
            conn.commit();
        } catch (SQLException se) {
        }
    }
    /**
     * Marks every dokumenta_pdvi row of the document with otislo_sef = 1, using the same commit
     * and error handling as updateInvoiceId.
     */
    private static void updateOtisloSef(int idDokumenta,Connection conn) {
        try {
            try (PreparedStatement stmt = conn.prepareStatement(
                    "update dokumenta_pdvi set otislo_sef= ? where dokumenta_pdvi.dokumenta_id = ?")) {
                // The flag value is the literal 1 bound as an int.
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
     * Posts the record through Apache HttpClient and shows the reply. Only a 200 reply writes back
     * to the database, through updateInvoiceId and updateOtisloSef. Other codes only show a
     * dialog, and JSON parse failures are only printed.
     */
    private static void slanjeJsonNaHttpClient(String jsonString, int idDokumenta, Connection conn) {

        SSLContext sslContext = null;
        try {
            // The context protocol name is passed as given; the cipher and protocol choice then
            // comes from the JDK's provider.
            sslContext = SSLContext.getInstance("SSL");
            // default trust managers: the server certificate is verified
            sslContext.init(null, null, new SecureRandom());

            HttpClientBuilder builder = HttpClientBuilder.create();
            // Used both as the builder's SSL factory and as the only registered scheme.
            SSLConnectionSocketFactory sslConnectionFactory = new SSLConnectionSocketFactory(sslContext);
            builder.setSSLSocketFactory(sslConnectionFactory);

            Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("https", sslConnectionFactory)
                    .build();

            // A basic manager holding a single connection, enough for the one request made here.
            HttpClientConnectionManager ccm = new BasicHttpClientConnectionManager(registry);
            builder.setConnectionManager(ccm);

            CloseableHttpClient client = builder.build();
            // Mode 2 inserts "/v2" after the first "api" in the URL: x/api/publicApi becomes
            // x/api/v2/publicApi. If "api" is absent, indexOf returns -1 and "/v2" lands after the
            // first two characters.
            if(izborPosla == 2){
                // insert "/v2" right after "api" in the URL
                int pozicija = urlPoreska.indexOf("api");
                String deoUrl1 = urlPoreska.substring(0, pozicija+3);
                String deoUrl2  = urlPoreska.substring(pozicija+3);
                String noviUrl = deoUrl1.concat("/v2").concat(deoUrl2);
                urlPoreska =  noviUrl;
            }
            // The recording path is appended to the possibly rewritten base; a base ending in "/"
            // would give a double slash.
            String putanja = urlPoreska + "/vat-recording/individual";
            HttpPost httpPost = new HttpPost(putanja);
// add request header
            httpPost.setHeader("accept", "text/plain");
            httpPost.setHeader("ApiKey", apiKeyPoreska);
            httpPost.setHeader("Content-Type", "application/json");
            // The entity is built with ContentType.APPLICATION_JSON, which uses UTF-8, so
            // non-ASCII descriptions travel as UTF-8 bytes.
            StringEntity requestBody = new StringEntity(
                    jsonString,
                    ContentType.APPLICATION_JSON);
            httpPost.setEntity(requestBody);
            // Executes synchronously; network failures surface as IOException.
            HttpResponse response = client.execute(httpPost);
            System.out.println("Odgovor je: " + response.getStatusLine().getStatusCode());

            // The body is read in full as UTF-8 before the switch, so every branch can show or
            // parse it.
            HttpEntity entity = response.getEntity();
            String responseString = EntityUtils.toString(entity, "UTF-8");

            // The status code decides the branch; only 200 counts as success.
            int odgovor = response.getStatusLine().getStatusCode();
            System.out.println("odgovor...");
            System.out.println(odgovor);
            String strPoruka = "";
            long invoiceId = 0L;
            long salesInvoiceId = 0L;
            String strMessage= "";
            String strFieldName="";
            String strErrorCode ="";
            String strPrevodSrpski="";
            // Codes with their own case are 200, 301, 302, 307, 400, 401, 405, 500 and 504;
            // anything else, such as 404 or 403, goes to the default branch.
            switch(odgovor){
                case HttpURLConnection.HTTP_OK:
                    System.out.println("Usao u 200");
                    System.out.println(responseString);
                    JSONParser parser = new JSONParser();
                    JSONObject jsonObject = (JSONObject) parser.parse(responseString);
                    // Only IndividualVatId is read from a 200 reply, so invoiceId is always stored
                    // as 0 and salesInvoiceId carries the returned id.
                    // json-simple parses integral JSON numbers as Long, which is why this cast
                    // holds. A missing key gives null, and unboxing that into the long throws.
                    salesInvoiceId = (Long) jsonObject.get("IndividualVatId");
                    // UIManager.put changes the default panel colour for every option pane created
                    // afterwards in this JVM, not just the success dialog.
                    UIManager.put("Panel.background", new Color(170,	225,	170));
                    JOptionPane.showMessageDialog(
                    null,
                    "Završen prenos JSON_a poreska:\n"
                            + "InvoiceId = :" + invoiceId + '\n'
                            + "SalesInvoiceId = :" + salesInvoiceId , "Ais-Pmm poruka za vas",
                            JOptionPane.INFORMATION_MESSAGE);
                    // The ids are stored before the otislo_sef flag; each call handles its own
                    // commit.
                    updateInvoiceId(idDokumenta, invoiceId, salesInvoiceId, conn);
                    // Marks the document's VAT rows as sent, so this happens only after a 200
                    // reply.
                    updateOtisloSef(idDokumenta, conn);
                    break;
               // Redirects are shown with the raw body; the request is not repeated against the
               // new location here.
               case HttpURLConnection.HTTP_MOVED_PERM:
                    strPoruka = "";
                    if (responseString != null) {
                        strPoruka = responseString;
                    }
                    JOptionPane.showMessageDialog(null, "Response Code..." + odgovor + "\n"
                            + "Poruka..." + strPoruka);
                    break;
               case HttpURLConnection.HTTP_MOVED_TEMP:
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
               // A 400 is parsed as JSON to pull Message, FieldName and ErrorCode; a body that is
               // not JSON throws ParseException, caught at the end with only a printed stack
               // trace.
               case HttpURLConnection.HTTP_BAD_REQUEST:
                   System.out.println("Response kod: " + odgovor);
                   System.out.println("Response= " + response.toString());
                   System.out.println("Bad request");
                   String porukaOption;
                   porukaOption = "<html>Poruka...<font color=\"red\">Pogresan zahtev !!!</html>";
                   System.out.println(responseString);
                   JSONParser parser400 = new JSONParser();
                   JSONObject jsonObject400 = (JSONObject) parser400.parse(responseString);
                   String strOdgovor = "Odgovor..." + odgovor + "Pogresan zahtev";
                   // The dialog renders HTML, so every comma and period in the message becomes a
                   // line break there.
                   // A reply without Message or ErrorCode shows them empty.
                   strMessage = (String) jsonObject400.getOrDefault("Message", "");
                   strMessage = strMessage.replace(",", "<br>");
                   strMessage = strMessage.replace(".", "<br>");
                   // FieldName is read with a plain get, so a missing key appends the text "null"
                   // in the dialog.
                   strFieldName =  (String)jsonObject400.get("FieldName");
                   strErrorCode = (String) jsonObject400.getOrDefault("ErrorCode", "");
                   strErrorCode = strErrorCode.trim();
                   // The trimmed code is the key into the local translation file; a null or empty
                   // translation is replaced by a fixed fallback text.
                   strPrevodSrpski = vratiPrevodSrpskiJson(strErrorCode);
                   // Translations get the same comma and period replacement as the message, for
                   // the same HTML rendering.
                   if (strPrevodSrpski != null && strPrevodSrpski.length() > 0) {
                       strPrevodSrpski =  strPrevodSrpski.replace(",", "<br>");
                       strPrevodSrpski =  strPrevodSrpski.replace(".", "<br>");
                   }else {
                       strPrevodSrpski = "nema prevoda SEF";
                   }
                 
                   // The dialog text is assembled in segments, each with its own <html> prefix,
                   // font and colour, then shown with the error icon.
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
               // 401 shows the raw body, which is where a wrong ApiKey shows up.
               case HttpURLConnection.HTTP_UNAUTHORIZED:
                    strPoruka = "";
                    if (responseString != null) {
                        strPoruka = responseString;
                    }
                    JOptionPane.showMessageDialog(null, "Response Code..." + odgovor + "\n"
                            + "Poruka..." + strPoruka);
                    break;
               case HttpURLConnection.HTTP_BAD_METHOD:
                    strPoruka = "";
                    if (responseString != null) {
                        strPoruka = responseString;
                    }
                    JOptionPane.showMessageDialog(null, "Response Code..." + odgovor + "\n"
                            + "Poruka..." + strPoruka);
                    break;
               // A 500 reply is parsed as JSON and only its Message field is shown.
               case HttpURLConnection.HTTP_INTERNAL_ERROR:
                   System.out.println(responseString);
                   JSONParser parser500 = new JSONParser();
                   // A non-JSON 500 body raises ParseException, which is printed to the error
                   // stream, and the user then gets no dialog for this reply.
                   JSONObject jsonObject500 = (JSONObject) parser500.parse(responseString);
                   System.out.println("Message: " + jsonObject500.get("Message"));
                   System.out.println("Response= " + responseString);

                   JOptionPane.showMessageDialog(
                    null,
                    "Greša prenos JSON_a poreska:\n Odgovor: " + jsonObject500.get("Message"), "Ais-Pmm poruka za vas",
                            JOptionPane.ERROR_MESSAGE);
                   break;
               case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    strPoruka = "";
                    if (responseString != null) {
                        strPoruka = responseString;
                    }
                    JOptionPane.showMessageDialog(null, "Response Code..." + odgovor + "\n"
                            + "Poruka..." + strPoruka);
                    break;
                // Shows the status code followed by the raw body for any code without its own
                // case.
                default :
                    String respcod = "Response Code..." + odgovor + "\n";
                    if (responseString != null) {
                        respcod = respcod.concat(responseString);
                    }
                    JOptionPane.showMessageDialog(null, respcod);
              } //switch
           } catch (NoSuchAlgorithmException | KeyManagementException | IOException ex) {
            // a failed connection or transfer is shown, and the record stays unsent
            JOptionPane.showMessageDialog(null, ex.toString());
        } catch (ParseException ex) {
            // Parse failures from the 200, 400 and 500 branches end here: the trace is printed, no
            // dialog appears and no database update is made.
            ex.printStackTrace();
        }
    }

    /**
     * A second sender built on HttpURLConnection. It posts to a fixed endpoint string instead of
     * urlPoreska, with apiKeyPoreska from the loaders. On 200 it stores CompanyId and
     * IndividualVatId through updateInvoiceId, without calling updateOtisloSef.
     */
    private static void slanjeJsonNaHttp(String jsonString, int idDokumenta, Connection conn) {
        try {

            System.out.println(urlPoreska);
            // The target is this literal string; urlPoreska is only printed above it and is not
            // used for the request.
            String nazivHttpServeraUpload = "https://demoefaktura.mfin.gov.rs/api/v2/publicApi/vat-recording/individual";
            System.out.println(nazivHttpServeraUpload);
            JOptionPane.showMessageDialog(null, nazivHttpServeraUpload);
            URL url = new URL(nazivHttpServeraUpload);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            
            
            // The same ApiKey header name as the HttpClient sender.
            connection.setRequestProperty("ApiKey",apiKeyPoreska);
            
            
             // setDoOutput must be true before getOutputStream is called, or the body cannot be
             // written.
             connection.setRequestMethod("POST");
              connection.setDoOutput(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Connection","Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");
            // Send JSON input
            try (OutputStream os = connection.getOutputStream()) {
                // The body is encoded as UTF-8 bytes and written in one call; the stream is closed
                // by try-with-resources before the response is read.
                byte[] input = jsonString.getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            // getResponseCode sends the request if it has not gone out yet, and blocks until the
            // status line arrives.
            int respCode = connection.getResponseCode();
            System.out.println("Response kod....." + respCode);
            System.out.println("Response message....." + connection.getResponseMessage());
            System.out.println(connection.getRequestMethod());
            System.out.println(connection.getErrorStream());
            InputStream in;
            String body;
            // A 500 is handled before the switch. Its body is read from the error stream, since
            // getInputStream throws for error codes, and the method returns after showing Message.
            if (respCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                 in = connection.getErrorStream();
                  String encoding = connection.getContentEncoding();
                  // Falls back to UTF-8 when the reply carries no Content-Encoding header.
                  encoding = encoding == null ? "UTF-8" : encoding;
                   body = IOUtils.toString(in, encoding);
                System.out.println("body...................");
                System.out.println(body);
               
                System.out.println("jsonString.........");
              System.out.println(body);
               

                // The 500 body is expected to be a JSON object with a Message field.
                JSONObject object500 = (JSONObject) JSONValue.parse(body);
                   String strMessage = (String) object500.get("Message");
               
                JOptionPane.showMessageDialog(null,"Response Code..."+respCode+"\nPoruka..."+connection.getResponseMessage()+"\nGreska..."+strMessage);
                return;
            }
               // Both ids start at 0 and stay 0 unless the 200 branch parses them.
               StringBuilder response= null;
                long invoiceId=0,salesInvoiceId=0;
                switch (respCode) {
                    case HttpURLConnection.HTTP_OK:
                       //OK
                        try ( InputStream inputStream = connection.getInputStream()) {
                             // Reads the reply in 2048-byte chunks, appending each chunk as a
                             // String until read returns -1.
                             byte[] buffer=new byte[2048];
                             int bytesRead=0;
                            response = new StringBuilder();
                                while((bytesRead = inputStream.read(buffer)) !=-1){
                                    response.append(new String(buffer,0, bytesRead));
                                }
                            }
                            String jsonString1 = response.toString();
                            System.out.println("jsonString.........");
                          System.out.println(jsonString1);
                            // JSONValue.parse returns the parsed value; json-simple turns integral
                            // numbers into Long, hence the casts below.
                            JSONObject object = (JSONObject) JSONValue.parse(jsonString1);
                             // Here invoiceId takes CompanyId, unlike slanjeJsonNaHttpClient,
                             // which stores 0; both are unboxed from Long.
                             invoiceId = ((Long) object.get("CompanyId"));
                             salesInvoiceId = ((Long) object.get("IndividualVatId"));
                            System.out.println(invoiceId);
                            System.out.println(salesInvoiceId);
                     JOptionPane.showMessageDialog(null, "Završen prenos JSON poreska:\n Odgovor: "+respCode+"\nInvoiceId = :"+invoiceId+"\nSalesInvoiceId = :"+ salesInvoiceId, "Ais-Pmm poruka za vas",JOptionPane.ERROR_MESSAGE);
                     // Only the ids are written back; the otislo_sef flag is not set on this path.
                     updateInvoiceId(idDokumenta, invoiceId, salesInvoiceId, conn);
                  
                     break;
                    // For these codes only the status line text is shown; the body is not read.
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                     JOptionPane.showMessageDialog(null, "Response Code..."+respCode+"\nPoruka..."+connection.getResponseMessage());
                        break;   
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                      JOptionPane.showMessageDialog(null, "Response Code..."+respCode+"\nPoruka..."+connection.getResponseMessage());
                        break;   
                    case HttpURLConnection.HTTP_NOT_FOUND:
                      JOptionPane.showMessageDialog(null, "Response Code..."+respCode+"\nPoruka..."+connection.getResponseMessage());
                        break;    
                    case HttpURLConnection.HTTP_MOVED_PERM:
                      JOptionPane.showMessageDialog(null, "Response Code..."+respCode+"\nPoruka..."+connection.getResponseMessage());
                        break; 
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                      JOptionPane.showMessageDialog(null, "Response Code..."+respCode+"\nPoruka..."+connection.getResponseMessage());
                        break;   
                    case 307:
                    JOptionPane.showMessageDialog(null, "Response Code..."+respCode+"\nPoruka..."+connection.getResponseMessage());
                      break;  
                    case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
                     JOptionPane.showMessageDialog(null, "Response Code..."+respCode+"\nPoruka..."+connection.getResponseMessage());
                        break; 
                    // Codes without a case, such as 403 or 504, end with no message.
                    default:
                        break;    
                    }
                // Reached after every switch branch; the early 500 return and exceptions skip it.
                connection.disconnect();
            
        } catch (IOException ex) {
           // Connection and transfer errors are shown as the exception's text; nothing is stored.
           JOptionPane.showMessageDialog(null, ex.toString());
        }

    }

    /**
     * Builds the flat 3108 record for an invoice from pojedinacna_prijava_racun_3108: dates,
     * turnover and VAT amounts as strings, and descriptions per rate. When advances exist, VAT
     * amounts are reduced by the advance VAT, paymentDate becomes the last advance's date, and the
     * advance numbers go into relatedDocuments.
     */
    private static void napraviJsonRacun3108(int idDokumenta, Connection conn) {

        try {

            // Only Yes from the confirm dialog below sends the record.
            int input=0;
            // Dates are formatted yyyy-MM-dd from getDate values in this builder, unlike the
            // getString dates elsewhere.
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

            // Fills URL and key for the send; the exemption loader refreshes its statics too.
            ocitajPodatkeZaRacun(idDokumenta, conn);
            ocitajOslobodjenjePdv(idDokumenta, conn);
           
            
             // 24 columns: 3 o_datum_prometa, 4 o_datum_placanja, 7 o_iznoz_racuna, 8 to 11 the
             // bases, total VAT and payable total, 12 o_pravo_na_pretodni, 20 and 21 the
             // descriptions per rate, 22 and 23 the VAT per rate, 24 o_godina.
             String sql = "SELECT o_broj_dokumenta,o_datum_slanja,o_datum_prometa,o_datum_placanja,o_tip_dokumenta,o_opis_transacije,o_iznoz_racuna,o_osnovica_visa,o_osnovica_niza,"
                      + "o_ukupan_pdv,o_ukupno_za_placanje,o_pravo_na_pretodni,o_vrsta_fakture,o_pib_kupca,o_jbkjs_kupca,o_ino_faktura,o_vat_period,o_vrsta_promene,o_broj_kalkulacije,"
                      + "o_opis_visa_stopa,o_opis_niza_stopa,o_ob_pdv_visa,o_ob_pdv_niza,o_godina "
                      + "FROM pojedinacna_prijava_racun_3108("+idDokumenta+")";
             Statement stmt = conn.createStatement();
             ResultSet rset=stmt.executeQuery(sql);
             // Counted after the main query has started, using its own statement; 0 skips the
             // advance block.
             int brojAvansaZaRacun= vratiBrojAvansa(idDokumenta, conn);
             BigDecimal iznosRacuna,iznosAvansa,racunOsnovicaVisaStopa, racunOsnovicaNizaStopa, racunUkupanPdv, 
                           osnovicaVisaStopa,osnovicaNizaStopa, pdvVisaStopa,pdvNizaStopa,ukpanPdv,racunPdvVisaStopa,racunPdvNizaStopa;
             
             // napuni array
             JSONArray pojPrijava = new JSONArray();
             // The record sent; with several rows the last row's values overwrite earlier ones.
             JSONObject pojPrijavaDetails= new JSONObject();
            
              // Each row fills the same keys in the same object.
              while(rset.next()) {
             
                // documentNumber is an empty string; the document number goes to calculationNumber
                // from column 1 further down.
                pojPrijavaDetails.put("documentNumber", "");
                // getDate plus yyyy-MM-dd gives, for example, ...-03-05 for day 5 of month 3.
                pojPrijavaDetails.put("turnoverDate", dt.format(rset.getDate(3)));
                pojPrijavaDetails.put("paymentDate", dt.format(rset.getDate(4)));
                pojPrijavaDetails.put("documentType", rset.getString(5)); 
                pojPrijavaDetails.put("year", rset.getString(24));
                pojPrijavaDetails.put("turnoverDescription", rset.getString(6));
                // BigDecimal.toString keeps the database scale, so 1200.00 is sent as "1200.00",
                // unlike the stripped amounts of the other builders.
                pojPrijavaDetails.put("turnoverAmount",  rset.getBigDecimal(7).toString());
                pojPrijavaDetails.put("vatBaseAmount20",  rset.getBigDecimal(8).toString());
                pojPrijavaDetails.put("vatBaseAmount10",  rset.getBigDecimal(9).toString());
                pojPrijavaDetails.put("vatAmount",  rset.getBigDecimal(10).toString());
                pojPrijavaDetails.put("totalAmount",  rset.getBigDecimal(11).toString());
                pojPrijavaDetails.put("vatAmount20",  rset.getBigDecimal(22).toString());
                pojPrijavaDetails.put("vatAmount10",  rset.getBigDecimal(23).toString());
                // Copied as a string from column 12, o_pravo_na_pretodni.
                pojPrijavaDetails.put("vatDeductionRight",  rset.getString(12)); 
                //ako postoji avans ispravi sve sto treba da se oduzme za avans
                if (brojAvansaZaRacun>0) {
                    // The document's own amounts, read again inside the block so they can be
                    // rounded and reduced.
                    iznosRacuna=rset.getBigDecimal(11);
                    iznosAvansa=BigDecimal.ZERO;
                    
                    racunOsnovicaVisaStopa=rset.getBigDecimal(8);
                    racunOsnovicaNizaStopa=rset.getBigDecimal(9);
                    racunUkupanPdv=rset.getBigDecimal(10);
                    
                    osnovicaVisaStopa = BigDecimal.ZERO;
                    osnovicaNizaStopa = BigDecimal.ZERO;
                    pdvVisaStopa = BigDecimal.ZERO;
                    pdvNizaStopa = BigDecimal.ZERO;
                    racunPdvVisaStopa = rset.getBigDecimal(22);
                    racunPdvNizaStopa = rset.getBigDecimal(23);
                    ukpanPdv = BigDecimal.ZERO;
                    JSONArray vezniDokument = new JSONArray();
                    // Nine advance columns: 1 o_brojavansa, 3 o_datumavansa, 4 o_iznosavansa, 5
                    // and 6 the bases per rate, 7 o_ukpan_pdv, 8 and 9 the VAT per rate.
                    String sqlAvans = "SELECT o_brojavansa,o_dokumenta_avans_id,o_datumavansa,o_iznosavansa,o_osnovica_visa_stopa,o_osnovica_niza_stopa,o_ukpan_pdv,o_pdv_visa_stopa,o_pdv_niza_stopa "
                      + "FROM pojedinacna_prijava_racun_avans_3108("+idDokumenta+")";
                    Statement stmtAvans = conn.createStatement();
                    ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);
                    
                    while(rsetAvans.next()){  
                         // One {documentNumber} object per advance row, in the order the function
                         // returns them.
                         JSONObject vezniDokumentDetails = new JSONObject();
                         vezniDokumentDetails.put("documentNumber", rsetAvans.getString(1));
                        if (rsetAvans.getBigDecimal(4) !=null) {
                            iznosAvansa =iznosAvansa.add(rsetAvans.getBigDecimal(4));
                        }
                        if (rsetAvans.getBigDecimal(5) !=null) {
                            osnovicaVisaStopa =osnovicaVisaStopa.add(rsetAvans.getBigDecimal(5)); //osnovicaVisaStopa
                        }
                        if (rsetAvans.getBigDecimal(6) !=null) {
                            osnovicaNizaStopa =osnovicaNizaStopa.add(rsetAvans.getBigDecimal(6)); //osnovicaNizaStopa
                        }
                        if (rsetAvans.getBigDecimal(7) !=null) {
                            ukpanPdv =ukpanPdv.add(rsetAvans.getBigDecimal(7)); //ukpanPdv
                        }
                         if (rsetAvans.getBigDecimal(8)!=null) {
                            pdvVisaStopa =pdvVisaStopa.add(rsetAvans.getBigDecimal(8)); //pdvVisaStopa
                             
                        }
                        if (rsetAvans.getBigDecimal(9)!=null) {
                            pdvNizaStopa =pdvNizaStopa.add(rsetAvans.getBigDecimal(9)); 
                        }
                        vezniDokument.add(vezniDokumentDetails);
                        // Overwritten per row, so after the loop it holds the last advance's date.
                        avansDate=rsetAvans.getDate(3);
                    }
                    rsetAvans.close();
                    stmtAvans.close();
                   
                   // paymentDate is replaced by the last advance's date.
                   pojPrijavaDetails.put("paymentDate", dt.format(avansDate));                  
                   iznosRacuna=iznosRacuna.setScale(2, RoundingMode.HALF_UP);
                   racunOsnovicaVisaStopa=racunOsnovicaVisaStopa.setScale(2, RoundingMode.HALF_UP);
                   racunOsnovicaNizaStopa=racunOsnovicaNizaStopa.setScale(2, RoundingMode.HALF_UP);
                   // Example: VAT 300.00 with advances carrying 50.00 and 25.00 gives vatAmount
                   // "225.00" after HALF_UP to two places.
                   racunUkupanPdv = racunUkupanPdv.add(ukpanPdv.negate());
                   racunUkupanPdv=racunUkupanPdv.setScale(2, RoundingMode.HALF_UP);
                   //oduzmi PDV avansa po visoj stopi
                   racunPdvVisaStopa = racunPdvVisaStopa.add(pdvVisaStopa.negate());
                   racunPdvVisaStopa=racunPdvVisaStopa.setScale(2, RoundingMode.HALF_UP);
                   // oduzmi PDV avansa po nizoj stopi
                   racunPdvNizaStopa = racunPdvNizaStopa.add(pdvNizaStopa.negate());
                   racunPdvNizaStopa=racunPdvNizaStopa.setScale(2, RoundingMode.HALF_UP);
                   // Bases are only rounded: 1500.005 becomes "1500.01".
                   pojPrijavaDetails.put("vatBaseAmount20", racunOsnovicaVisaStopa.toString());
                   pojPrijavaDetails.put("vatBaseAmount10", racunOsnovicaNizaStopa.toString());
                   pojPrijavaDetails.put("vatAmount", racunUkupanPdv.toString());
                   pojPrijavaDetails.put("vatAmount20", racunPdvVisaStopa.toString());
                   pojPrijavaDetails.put("vatAmount10", racunPdvNizaStopa.toString());
                   // Both totalAmount and turnoverAmount take the rounded column 11 here,
                   // replacing the column 7 turnoverAmount set earlier.
                   pojPrijavaDetails.put("totalAmount", iznosRacuna.toString());
                   pojPrijavaDetails.put("turnoverAmount", iznosRacuna.toString());
                   pojPrijavaDetails.put("relatedDocuments", vezniDokument);  
                    
                }
                 // These keys are written on every row, with or without advances.
                 pojPrijavaDetails.put("documentDirection", rset.getString(13));
                pojPrijavaDetails.put("relatedPartyIdentifier", rset.getString(14));               
                // getBoolean on column 16, o_ino_faktura, gives false for SQL NULL; the driver
                // decides how non-boolean values convert.
                pojPrijavaDetails.put("foreignDocument", rset.getBoolean(16));
                pojPrijavaDetails.put("turnoverDescription20", rset.getString(20));
                pojPrijavaDetails.put("turnoverDescription10", rset.getString(21));
                pojPrijavaDetails.put("vatPeriod", rset.getString(17));
                // calculationNumber takes column 1, o_broj_dokumenta; column 19 is not used in
                // this builder.
                pojPrijavaDetails.put("calculationNumber", rset.getString(1));
               
                // basisForPrepayment is always written as an empty string in this builder.
                pojPrijavaDetails.put("basisForPrepayment","");
                pojPrijava.add(pojPrijavaDetails);    
            }
               
              rset.close();
              stmt.close();
              // SNIM_JSON 1 saves the file before the question; anything else only asks.
              Integer stampaJson = vratiFolderZaJsonStampa(conn);
              
              String fajlJsonOutput = "";
             // A fixed file name for this builder, overwritten on each saving run.
             if (stampaJson==1){
                //za proverti jason ucitavanje fajla
               fajlJsonOutput= kreirajJsonFile("pojedevidencija_racun_3108.json",pojPrijavaDetails);
               input = JOptionPane.showConfirmDialog(null,"Snimljen JSON File\n"+ fajlJsonOutput+"\nZavršeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n","Ais-Pmm poruka za vas",JOptionPane.YES_NO_CANCEL_OPTION);
            }else {
              input = JOptionPane.showConfirmDialog(null,"Završeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n","Ais-Pmm poruka za vas",JOptionPane.YES_NO_CANCEL_OPTION);
            }
              
               //sva spremno za slanje upitaj da li je ok..
               if (input == JOptionPane.YES_OPTION) {
                // Only the object is sent; the pojPrijava array filled in the loop is not part of
                // the request.
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, conn);
               }
          
        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

    /**
     * Builds the flat 3108 record for an advance invoice from the same function as
     * napraviJsonRacun3108, with no advance subtraction and no related documents. All amounts keep
     * their database scale, and paymentDate stays the document's own column 4 date.
     */
    private static void napraviJsonRacunAvans3108(int idDokumenta, Connection conn) {
        
         try {

            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

            // Loads URL and key first; the send depends on them.
            ocitajPodatkeZaRacun(idDokumenta, conn);
            ocitajOslobodjenjePdv(idDokumenta, conn);
           
            
             // The same 24-column query as napraviJsonRacun3108, so the indexes below match that
             // builder.
             String sql = "SELECT o_broj_dokumenta,o_datum_slanja,o_datum_prometa,o_datum_placanja,o_tip_dokumenta,o_opis_transacije,o_iznoz_racuna,o_osnovica_visa,o_osnovica_niza,"
                      + "o_ukupan_pdv,o_ukupno_za_placanje,o_pravo_na_pretodni,o_vrsta_fakture,o_pib_kupca,o_jbkjs_kupca,o_ino_faktura,o_vat_period,o_vrsta_promene,o_broj_kalkulacije,"
                      + "o_opis_visa_stopa,o_opis_niza_stopa,o_ob_pdv_visa,o_ob_pdv_niza,o_godina "
                      + "FROM pojedinacna_prijava_racun_3108("+idDokumenta+")";
             Statement stmt = conn.createStatement();
             ResultSet rset=stmt.executeQuery(sql);
             JSONObject pojPrijavaDetails= new JSONObject();
                 
               // With several rows the last row's values are sent.
               while(rset.next()) {
             
                pojPrijavaDetails.put("documentNumber", "");
                pojPrijavaDetails.put("turnoverDate", dt.format(rset.getDate(3)));
                pojPrijavaDetails.put("paymentDate", dt.format(rset.getDate(4)));
                pojPrijavaDetails.put("documentType", rset.getString(5)); 
                pojPrijavaDetails.put("year", rset.getString(24));
                pojPrijavaDetails.put("turnoverDescription", rset.getString(6));
                // turnoverAmount comes from column 7, o_iznoz_racuna, and totalAmount from column
                // 11.
                pojPrijavaDetails.put("turnoverAmount",  rset.getBigDecimal(7).toString());
                pojPrijavaDetails.put("vatBaseAmount20",  rset.getBigDecimal(8).toString());
                pojPrijavaDetails.put("vatBaseAmount10",  rset.getBigDecimal(9).toString());
                pojPrijavaDetails.put("vatAmount",  rset.getBigDecimal(10).toString());
                pojPrijavaDetails.put("vatAmount20",  rset.getBigDecimal(22).toString());
                pojPrijavaDetails.put("vatAmount10",  rset.getBigDecimal(23).toString());
                pojPrijavaDetails.put("totalAmount",  rset.getBigDecimal(11).toString());
                pojPrijavaDetails.put("vatDeductionRight",  rset.getString(12)); 
               
                 pojPrijavaDetails.put("documentDirection", rset.getString(13));
                pojPrijavaDetails.put("relatedPartyIdentifier", rset.getString(14));               
                // NULL in column 16 becomes false.
                pojPrijavaDetails.put("foreignDocument", rset.getBoolean(16));
                pojPrijavaDetails.put("turnoverDescription20", rset.getString(20));
                pojPrijavaDetails.put("turnoverDescription10", rset.getString(21));
                pojPrijavaDetails.put("vatPeriod", rset.getString(17));
                pojPrijavaDetails.put("calculationNumber", rset.getString(1));
               
                pojPrijavaDetails.put("basisForPrepayment","");
               // Prints the object after each row, so several rows show the record as it is
               // overwritten.
               System.out.println(pojPrijavaDetails.toJSONString());
               
             }
               
              rset.close();
              stmt.close();
              // Same SNIM_JSON switch as the other builders.
              Integer stampaJson = vratiFolderZaJsonStampa(conn);
              
              String fajlJsonOutput = "";
              int input;
             if (stampaJson==1){
                //za proverti jason ucitavanje fajla
               fajlJsonOutput= kreirajJsonFile("pojedevidencija_racun_avans_3108.json",pojPrijavaDetails);
               input = JOptionPane.showConfirmDialog(null,"Snimljen JSON File\n"+ fajlJsonOutput+"\nZavršeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n","Ais-Pmm poruka za vas",JOptionPane.YES_NO_CANCEL_OPTION);
            }else {
              input = JOptionPane.showConfirmDialog(null,"Završeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n","Ais-Pmm poruka za vas",JOptionPane.YES_NO_CANCEL_OPTION);
            }
              
               //sva spremno za slanje upitaj da li je ok..
               if (input == JOptionPane.YES_OPTION) {
                // Sends the final state of the object after the last row.
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, conn);
               }
          
        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.toString());
        }
        
        
    }

    /**
     * Builds the flat 3108 credit-note record from pojedinacna_prijava_popust_3108 and lists every
     * linked document from dokumenta_odobrenje_zaduzenje under relatedDocuments, whatever its
     * nacin.
     */
    private static void napraviJsonKnjiznoOdobrenje3108(int idDokumenta, Connection conn) {

        try {
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

            String sql;
            Statement stmt;
            ResultSet rset;
            JSONObject pojPrijavaDetails;
            // Debug output of the id and, after loading, of strIssueDate.
            System.out.println(idDokumenta);
            // The credit-note loaders: same URL and key query, exemption data through
            // naknadni_popust_dok.
            ocitajPodatkeZaCreditNote(idDokumenta, conn);
            ocitajOslobodjenjePdvCreditNote(idDokumenta, conn);
            System.out.println(strIssueDate);
            // 24 columns; in the popust variant 22 and 23 are o_pdv_visa and o_pdv_niza, used for
            // vatAmount20 and vatAmount10.
            sql = "SELECT "
                    + "o_broj_dokumenta,o_datum_slanja,o_datum_prometa,o_datum_placanja,o_tip_dokumenta,"
                    + "o_opis_transacije,o_iznoz_racuna,o_osnovica_visa,o_osnovica_niza,o_ukupan_pdv,o_ukupno_za_placanje,"
                    + "o_pravo_na_pretodni,o_vrsta_fakture,o_pib_kupca,o_jbkjs_kupca,o_ino_faktura,o_vat_period,"
                    + "o_vrsta_promene,o_broj_kalkulacije,o_opis_visa_stopa,o_opis_niza_stopa,o_pdv_visa,o_pdv_niza,o_godina "
                    + "FROM pojedinacna_prijava_popust_3108(" + idDokumenta + ")";

            System.out.println(sql);
            stmt = conn.createStatement();
            rset = stmt.executeQuery(sql);
            pojPrijavaDetails = new JSONObject();
            // A positive count enables the relatedDocuments list for each row.
            int brojOdobrenjaZaduzenja = vratiBrojOdobrenjaZaduzenja(idDokumenta, conn);
            // Each row rewrites the same keys; the last row wins.
            while (rset.next()) {
                // documentNumber stays empty and calculationNumber carries column 1.
                pojPrijavaDetails.put("documentNumber", "");
                pojPrijavaDetails.put("turnoverDate", dt.format(rset.getDate(3)));
                pojPrijavaDetails.put("paymentDate", dt.format(rset.getDate(4)));
                pojPrijavaDetails.put("documentType", rset.getString(5));
                pojPrijavaDetails.put("year", rset.getString(24));
                pojPrijavaDetails.put("turnoverDescription", rset.getString(6));
                pojPrijavaDetails.put("turnoverAmount", rset.getBigDecimal(7).toString());
                pojPrijavaDetails.put("vatBaseAmount20", rset.getBigDecimal(8).toString());
                pojPrijavaDetails.put("vatBaseAmount10", rset.getBigDecimal(9).toString());
                pojPrijavaDetails.put("vatAmount", rset.getBigDecimal(10).toString());
                pojPrijavaDetails.put("vatAmount20", rset.getBigDecimal(22).toString());
                pojPrijavaDetails.put("vatAmount10", rset.getBigDecimal(23).toString());
                pojPrijavaDetails.put("totalAmount", rset.getBigDecimal(11).toString());
                pojPrijavaDetails.put("vatDeductionRight", rset.getString(12));
                // The link query reads only the number and date; nacin is not selected, so
                // date-range and out-of-system rows are listed like plain links.
                if (brojOdobrenjaZaduzenja > 0) {
                    JSONArray vezniDokument = new JSONArray();
                    JSONObject vezniDokumentDetails = new JSONObject();
                    // Ordered by id, which fixes the order of relatedDocuments.
                    String sqlAvans = " SELECT dokumenta_odobrenje_zaduzenje.broj_dokumenta,dokumenta_odobrenje_zaduzenje.datumdokumenta "
                            + "FROM dokumenta_odobrenje_zaduzenje "
                            + "WHERE dokumenta_odobrenje_zaduzenje.dokumenta_id = " + idDokumenta + ""
                            + " ORDER BY dokumenta_odobrenje_zaduzenje.dokumenta_odobrenje_zaduzenje_id";
                    Statement stmtAvans = conn.createStatement();
                    ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);
                    // Each related row gets its own object, added in ORDER BY id order.
                    while (rsetAvans.next()) {
                        vezniDokumentDetails = new JSONObject();
                        vezniDokumentDetails.put("documentNumber", rsetAvans.getString(1));
                        vezniDokument.add(vezniDokumentDetails);
                    }
                    rsetAvans.close();
                    stmtAvans.close();
                    // Rebuilt for each main row, so only the last row's list remains.
                    pojPrijavaDetails.put("relatedDocuments", vezniDokument);
                }

                // Written after the links; these values come from the current row.
                pojPrijavaDetails.put("documentDirection", rset.getString(13));
                pojPrijavaDetails.put("relatedPartyIdentifier", rset.getString(14));
                pojPrijavaDetails.put("foreignDocument", rset.getBoolean(16));
                pojPrijavaDetails.put("turnoverDescription20", rset.getString(20));
                pojPrijavaDetails.put("turnoverDescription10", rset.getString(21));
                pojPrijavaDetails.put("vatPeriod", rset.getString(17));
                pojPrijavaDetails.put("calculationNumber", rset.getString(1));
                pojPrijavaDetails.put("basisForPrepayment", "");
            }
            // Prints the final object once, after the loop.
            System.out.println(pojPrijavaDetails.toJSONString());
            rset.close();
            stmt.close();
            Integer stampaJson = vratiFolderZaJsonStampa(conn);
            int input = 0;
            if (stampaJson == 1) {
                // A fixed file name, overwritten by later saving runs of this builder.
                String fajlJsonOutput = kreirajJsonFile("pojedevidencija_odobrenje_3108.json", pojPrijavaDetails);
                input = JOptionPane.showConfirmDialog(null, "Snimljen JSON File\n" + fajlJsonOutput + "\n"
                        + "Završeno formiranje JSON:\n"
                        + "Stringa\n"
                        + "Da li saljete JSON\n"
                        + "na sajt poreske uprave\n"
                        + "", "Ais-Pmm poruka za vas",
                        JOptionPane.YES_NO_CANCEL_OPTION
                );

            } else {
                input = JOptionPane.showConfirmDialog(null, "Završeno formiranje JSON:\n"
                        + "Stringa\n"
                        + "Da li saljete JSON\n"
                        + "na sajt poreske uprave\n"
                        + "", "Ais-Pmm poruka za vas",
                        JOptionPane.YES_NO_CANCEL_OPTION
                );
            }
            // No, Cancel and closing the dialog (-1) all skip sending, and the JSON is then
            // dropped unless it was already written to a file.
            if (input == JOptionPane.YES_OPTION) {
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, conn);
            }

        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.toString());
        }

    }

    /**
     * Builds the flat 3108 record for a type-2 credit note from pojedinacna_prijava_racun_3108,
     * with Abs() on every amount, including the VAT per rate. Linked documents are listed like in
     * napraviJsonKnjiznoOdobrenje3108.
     */
    private static void napraviJsonKnjiznoOdobrenjeKolicina3108(int idDokumenta, Connection conn) {

        try {
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

            String sql;
            Statement stmt;
            ResultSet rset;
            JSONObject pojPrijavaDetails;

            // Invoice loaders, matching the invoice function queried below.
            ocitajPodatkeZaRacun(idDokumenta, conn);
            ocitajOslobodjenjePdv(idDokumenta, conn);

            // Abs() on columns 7 to 11 and on o_ob_pdv_visa and o_ob_pdv_niza at 22 and 23, so
            // -36.00 is sent as "36.00".
            sql = "SELECT "
                    + "o_broj_dokumenta,o_datum_slanja,o_datum_prometa,o_datum_placanja,o_tip_dokumenta,"
                    + "o_opis_transacije,Abs(o_iznoz_racuna),Abs(o_osnovica_visa),Abs(o_osnovica_niza),"
                    + "Abs(o_ukupan_pdv),Abs(o_ukupno_za_placanje),"
                    + "o_pravo_na_pretodni,o_vrsta_fakture,o_pib_kupca,o_jbkjs_kupca,o_ino_faktura,o_vat_period,"
                    + "o_vrsta_promene,o_broj_kalkulacije,o_opis_visa_stopa,o_opis_niza_stopa,"
                    + "abs(o_ob_pdv_visa),abs(o_ob_pdv_niza),o_godina "
                    + "FROM pojedinacna_prijava_racun_3108("
                    + idDokumenta + ")";

            System.out.println(sql);
            stmt = conn.createStatement();
            // Counted on its own statement before the main query executes.
            int brojOdobrenjaZaduzenja = vratiBrojOdobrenjaZaduzenja(idDokumenta, conn);
            rset = stmt.executeQuery(sql);
            pojPrijavaDetails = new JSONObject();
            // Each row rewrites the same keys in the one object.
            while (rset.next()) {
                pojPrijavaDetails.put("documentNumber", "");
                pojPrijavaDetails.put("turnoverDate", dt.format(rset.getDate(3)));
                pojPrijavaDetails.put("paymentDate", dt.format(rset.getDate(4)));
                pojPrijavaDetails.put("documentType", rset.getString(5));
                pojPrijavaDetails.put("year", rset.getString(24));
                pojPrijavaDetails.put("turnoverDescription", rset.getString(6));
                pojPrijavaDetails.put("turnoverAmount", rset.getBigDecimal(7).toString());
                pojPrijavaDetails.put("vatBaseAmount20", rset.getBigDecimal(8).toString());
                pojPrijavaDetails.put("vatBaseAmount10", rset.getBigDecimal(9).toString());
                pojPrijavaDetails.put("vatAmount", rset.getBigDecimal(10).toString());
                pojPrijavaDetails.put("vatAmount20", rset.getBigDecimal(22).toString());
                pojPrijavaDetails.put("vatAmount10", rset.getBigDecimal(23).toString());
                pojPrijavaDetails.put("totalAmount", rset.getBigDecimal(11).toString());
                pojPrijavaDetails.put("vatDeductionRight", rset.getString(12));
                // Every link row becomes a {documentNumber} entry; nacin is not read.
                if (brojOdobrenjaZaduzenja > 0) {
                    JSONArray vezniDokument = new JSONArray();
                    JSONObject vezniDokumentDetails = new JSONObject();
                    String sqlAvans = " SELECT dokumenta_odobrenje_zaduzenje.broj_dokumenta,dokumenta_odobrenje_zaduzenje.datumdokumenta "
                            + "FROM dokumenta_odobrenje_zaduzenje "
                            + "WHERE dokumenta_odobrenje_zaduzenje.dokumenta_id = " + idDokumenta + ""
                            + " ORDER BY dokumenta_odobrenje_zaduzenje.dokumenta_odobrenje_zaduzenje_id";
                    Statement stmtAvans = conn.createStatement();
                    ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);
                    while (rsetAvans.next()) {
                        vezniDokumentDetails = new JSONObject();
                        vezniDokumentDetails.put("documentNumber", rsetAvans.getString(1));
                        vezniDokument.add(vezniDokumentDetails);
                    }
                    rsetAvans.close();
                    stmtAvans.close();
                    // Replaced per main row, so only the last row's list is sent.
                    pojPrijavaDetails.put("relatedDocuments", vezniDokument);
                }

                pojPrijavaDetails.put("documentDirection", rset.getString(13));
                pojPrijavaDetails.put("relatedPartyIdentifier", rset.getString(14));
                pojPrijavaDetails.put("foreignDocument", rset.getBoolean(16));
                pojPrijavaDetails.put("turnoverDescription20", rset.getString(20));
                pojPrijavaDetails.put("turnoverDescription10", rset.getString(21));
                pojPrijavaDetails.put("vatPeriod", rset.getString(17));
                pojPrijavaDetails.put("calculationNumber", rset.getString(1));
                pojPrijavaDetails.put("basisForPrepayment", "");
            }

            rset.close();
            stmt.close();
            Integer stampaJson = vratiFolderZaJsonStampa(conn);
            int input = 0;
            if (stampaJson == 1) {
                // A fixed file name for this builder.
                String fajlJsonOutput = kreirajJsonFile("pojedevidencija_odobrenje_kol_3108.json", pojPrijavaDetails);
                input = JOptionPane.showConfirmDialog(null, "Snimljen JSON File\n" + fajlJsonOutput + "\n"
                        + "Završeno formiranje JSON:\n"
                        + "Stringa\n"
                        + "Da li saljete JSON\n"
                        + "na sajt poreske uprave\n"
                        + "", "Ais-Pmm poruka za vas",
                        JOptionPane.YES_NO_CANCEL_OPTION
                );

            } else {
                input = JOptionPane.showConfirmDialog(null, "Završeno formiranje JSON:\n"
                        + "Stringa\n"
                        + "Da li saljete JSON\n"
                        + "na sajt poreske uprave\n"
                        + "", "Ais-Pmm poruka za vas",
                        JOptionPane.YES_NO_CANCEL_OPTION
                );
            }
            // Only Yes sends; the other answers leave the record unsent.
            if (input == JOptionPane.YES_OPTION) {
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, conn);
            }

        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.toString());
        }

    }

    /**
     * Builds the flat 3108 record for a type-2 debit note from pojedinacna_prijava_racun_3108. It
     * lists linked documents with a relatedVatDocumentId of 0 and uses Abs() on the totals only.
     */
    private static void napraviJsonKnjiznoZaduzenjeKolicina3108(int idDokumenta, Connection conn) {

        try {
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

            String sql;
            Statement stmt;
            ResultSet rset;
            JSONObject pojPrijavaDetails;

            // Invoice loaders, as the invoice function is used below.
            ocitajPodatkeZaRacun(idDokumenta, conn);
            ocitajOslobodjenjePdv(idDokumenta, conn);

            // Abs() covers columns 7 to 11 only; o_ob_pdv_visa and o_ob_pdv_niza keep their sign.
            // So vatAmount can be "24.00" while vatAmount20 is "-24.00".
            sql = "SELECT "
                    + "o_broj_dokumenta,o_datum_slanja,o_datum_prometa,o_datum_placanja,o_tip_dokumenta,"
                    + "o_opis_transacije,Abs(o_iznoz_racuna),Abs(o_osnovica_visa),Abs(o_osnovica_niza),"
                    + "Abs(o_ukupan_pdv),Abs(o_ukupno_za_placanje),"
                    + "o_pravo_na_pretodni,o_vrsta_fakture,o_pib_kupca,o_jbkjs_kupca,o_ino_faktura,o_vat_period,"
                    + "o_vrsta_promene,o_broj_kalkulacije,o_opis_visa_stopa,o_opis_niza_stopa,"
                       + "o_ob_pdv_visa,o_ob_pdv_niza,o_godina "
                    + "FROM pojedinacna_prijava_racun_3108("
                    + idDokumenta + ")";

            stmt = conn.createStatement();
            // Counted on its own statement before the main query runs.
            int brojOdobrenjaZaduzenja = vratiBrojOdobrenjaZaduzenja(idDokumenta, conn);
            rset = stmt.executeQuery(sql);
            pojPrijavaDetails = new JSONObject();
            // The last row's values are the ones sent.
            while (rset.next()) {
                pojPrijavaDetails.put("documentNumber", "");
                pojPrijavaDetails.put("turnoverDate", dt.format(rset.getDate(3)));
                pojPrijavaDetails.put("paymentDate", dt.format(rset.getDate(4)));
                pojPrijavaDetails.put("documentType", rset.getString(5));
                pojPrijavaDetails.put("year", rset.getString(24));
                pojPrijavaDetails.put("turnoverDescription", rset.getString(6));
                pojPrijavaDetails.put("turnoverAmount", rset.getBigDecimal(7).toString());
                pojPrijavaDetails.put("vatBaseAmount20", rset.getBigDecimal(8).toString());
                pojPrijavaDetails.put("vatBaseAmount10", rset.getBigDecimal(9).toString());
                pojPrijavaDetails.put("vatAmount", rset.getBigDecimal(10).toString());
                // Column 22 is sent with its sign, as selected without Abs().
                pojPrijavaDetails.put("vatAmount20", rset.getBigDecimal(22).toString());
                pojPrijavaDetails.put("vatAmount10", rset.getBigDecimal(23).toString());
                pojPrijavaDetails.put("totalAmount", rset.getBigDecimal(11).toString());
                pojPrijavaDetails.put("vatDeductionRight", rset.getString(12));
                // Link rows become {relatedVatDocumentId, documentNumber} objects in id order;
                // nacin is not read.
                if (brojOdobrenjaZaduzenja > 0) {
                    JSONArray vezniDokument = new JSONArray();
                    JSONObject vezniDokumentDetails = new JSONObject();
                    String sqlAvans = " SELECT dokumenta_odobrenje_zaduzenje.broj_dokumenta,dokumenta_odobrenje_zaduzenje.datumdokumenta "
                            + "FROM dokumenta_odobrenje_zaduzenje "
                            + "WHERE dokumenta_odobrenje_zaduzenje.dokumenta_id = " + idDokumenta + ""
                            + " ORDER BY dokumenta_odobrenje_zaduzenje.dokumenta_odobrenje_zaduzenje_id";
                    Statement stmtAvans = conn.createStatement();
                    ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);
                    while (rsetAvans.next()) {
                        // Every related entry in this variant carries relatedVatDocumentId as the
                        // number 0, next to its documentNumber.
                        vezniDokumentDetails = new JSONObject();
                        vezniDokumentDetails.put("relatedVatDocumentId", 0);
                        vezniDokumentDetails.put("documentNumber", rsetAvans.getString(1));
                        vezniDokument.add(vezniDokumentDetails);
                    }
                    rsetAvans.close();
                    stmtAvans.close();
                    // Replaced for each main row, so the last row's list is the one sent.
                    pojPrijavaDetails.put("relatedDocuments", vezniDokument);
                }

                pojPrijavaDetails.put("documentDirection", rset.getString(13));
                pojPrijavaDetails.put("relatedPartyIdentifier", rset.getString(14));
                pojPrijavaDetails.put("foreignDocument", rset.getBoolean(16));
                pojPrijavaDetails.put("turnoverDescription20", rset.getString(20));
                pojPrijavaDetails.put("turnoverDescription10", rset.getString(21));
                pojPrijavaDetails.put("vatPeriod", rset.getString(17));
                pojPrijavaDetails.put("calculationNumber", rset.getString(1));
                pojPrijavaDetails.put("basisForPrepayment", "");
            }

            rset.close();
            stmt.close();
            Integer stampaJson = vratiFolderZaJsonStampa(conn);
            int input = 0;
            if (stampaJson == 1) {
                // A fixed name for this builder's file.
                String fajlJsonOutput = kreirajJsonFile("pojedevidencija_zaduzenje_kol_3108.json", pojPrijavaDetails);
                input = JOptionPane.showConfirmDialog(null, "Snimljen JSON File\n" + fajlJsonOutput + "\n"
                        + "Završeno formiranje JSON:\n"
                        + "Stringa\n"
                        + "Da li saljete JSON\n"
                        + "na sajt poreske uprave\n"
                        + "", "Ais-Pmm poruka za vas",
                        JOptionPane.YES_NO_CANCEL_OPTION
                );

            } else {
                input = JOptionPane.showConfirmDialog(null, "Završeno formiranje JSON:\n"
                        + "Stringa\n"
                        + "Da li saljete JSON\n"
                        + "na sajt poreske uprave\n"
                        + "", "Ais-Pmm poruka za vas",
                        JOptionPane.YES_NO_CANCEL_OPTION
                );
            }
            // Only Yes sends.
            if (input == JOptionPane.YES_OPTION) {
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, conn);
            }

        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.toString());
        }

    }

    //3108 - ZADUZENJE
    private static void napraviJsonKnjiznoZaduzenje3108(int idDokumenta, Connection conn) {
        // Builds the flat 3108 debit-note record from pojedinacna_prijava_popust_3108 and lists
        // every linked document under relatedDocuments.
        try {

            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

            // The credit-note loaders: same URL and key as for invoices, exemption data through
            // naknadni_popust_dok.
            ocitajPodatkeZaCreditNote(idDokumenta, conn);
            ocitajOslobodjenjePdvCreditNote(idDokumenta, conn);

            // Popust layout: 22 and 23 are o_pdv_visa and o_pdv_niza, sent as vatAmount20 and
            // vatAmount10 with their database sign.
            String sql = "SELECT o_broj_dokumenta,o_datum_slanja,o_datum_prometa,o_datum_placanja,o_tip_dokumenta,o_opis_transacije,o_iznoz_racuna,o_osnovica_visa,o_osnovica_niza,o_ukupan_pdv,o_ukupno_za_placanje,o_pravo_na_pretodni,o_vrsta_fakture,o_pib_kupca,o_jbkjs_kupca,o_ino_faktura,o_vat_period,o_vrsta_promene,o_broj_kalkulacije,o_opis_visa_stopa,o_opis_niza_stopa,o_pdv_visa,o_pdv_niza,o_godina FROM pojedinacna_prijava_popust_3108(" + idDokumenta + ")";
            // Counted before the main query; a count of 0 or a failed count leaves
            // relatedDocuments out.
            int brojOdobrenjaZaduzenja = vratiBrojOdobrenjaZaduzenja(idDokumenta, conn);
            Statement stmt = conn.createStatement();
            ResultSet rset = stmt.executeQuery(sql);
            JSONObject pojPrijavaDetails = new JSONObject();
            // Each row overwrites the same keys; the last row is sent.
            while (rset.next()) {
                pojPrijavaDetails.put("documentNumber", "");
                pojPrijavaDetails.put("turnoverDate", dt.format(rset.getDate(3)));
                pojPrijavaDetails.put("paymentDate", dt.format(rset.getDate(4)));
                pojPrijavaDetails.put("documentType", rset.getString(5));
                pojPrijavaDetails.put("year", rset.getString(24));
                pojPrijavaDetails.put("turnoverDescription", rset.getString(6));
                pojPrijavaDetails.put("turnoverAmount", rset.getBigDecimal(7).toString());
                pojPrijavaDetails.put("vatBaseAmount20", rset.getBigDecimal(8).toString());
                pojPrijavaDetails.put("vatBaseAmount10", rset.getBigDecimal(9).toString());
                pojPrijavaDetails.put("vatAmount", rset.getBigDecimal(10).toString());
                pojPrijavaDetails.put("vatAmount20", rset.getBigDecimal(22).toString());
                pojPrijavaDetails.put("vatAmount10", rset.getBigDecimal(23).toString());
                pojPrijavaDetails.put("totalAmount", rset.getBigDecimal(11).toString());
                pojPrijavaDetails.put("vatDeductionRight", rset.getString(12));

                // The link query does not read nacin, so every row is listed as a plain document
                // number.
                if (brojOdobrenjaZaduzenja > 0) {
                    /*vezniDokumenti*/
                    JSONArray vezniDokument = new JSONArray();
                    JSONObject vezniDokumentDetails = new JSONObject();
                    String sqlAvans = " SELECT dokumenta_odobrenje_zaduzenje.broj_dokumenta,dokumenta_odobrenje_zaduzenje.datumdokumenta FROM dokumenta_odobrenje_zaduzenje WHERE dokumenta_odobrenje_zaduzenje.dokumenta_id = " + idDokumenta + " ORDER BY dokumenta_odobrenje_zaduzenje.dokumenta_odobrenje_zaduzenje_id";
                    Statement stmtAvans = conn.createStatement();
                    ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);

                    // Each row gets its own details object, so every linked document number
                    // reaches relatedDocuments.
                    while (rsetAvans.next()) {
                        vezniDokumentDetails = new JSONObject();
                        vezniDokumentDetails.put("documentNumber", rsetAvans.getString(1));
                        vezniDokument.add(vezniDokumentDetails);
                    }
                    rsetAvans.close();
                    stmtAvans.close();
                    pojPrijavaDetails.put("relatedDocuments", vezniDokument);
                }
                // Written after the link list, from the current main row.
                pojPrijavaDetails.put("documentDirection", rset.getString(13));
                pojPrijavaDetails.put("relatedPartyIdentifier", rset.getString(14));
                pojPrijavaDetails.put("foreignDocument", rset.getBoolean(16));
                pojPrijavaDetails.put("turnoverDescription20", rset.getString(20));
                pojPrijavaDetails.put("turnoverDescription10", rset.getString(21));

                pojPrijavaDetails.put("vatPeriod", rset.getString(17));
                pojPrijavaDetails.put("calculationNumber", rset.getString(1));
                pojPrijavaDetails.put("basisForPrepayment", "");
            }

            rset.close();
            stmt.close();
            Integer stampaJson = vratiFolderZaJsonStampa(conn);
            int input = 0;
            if (stampaJson == 1) {
                // A fixed file name, overwritten by later saving runs of this builder.
                String fajlJsonOutput = kreirajJsonFile("pojedevidencija_zaduzenje_3108.json", pojPrijavaDetails);
                input = JOptionPane.showConfirmDialog(null, "Snimljen JSON File\n" + fajlJsonOutput + "\nZavršeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n", "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            } else {
                input = JOptionPane.showConfirmDialog(null, "Završeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n", "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            }
            // NO, CANCEL and closing the window all skip sending.
            if (input == JOptionPane.YES_OPTION) {
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, conn);
            }

        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

    //POJ 3108-POJEDINACNA PRIJAVA NALOG PDV*****************************
    private static void napraviJsonNalogPdv3108(int idDokumenta, Connection conn) {
        // Builds the flat 3108 nalog record from pojedinacna_prijava_nalog_pdv_3108. When advances
        // exist through nalog_pdv_avans, the VAT per rate and the total VAT are reduced by the
        // advance VAT, and paymentDate becomes the last advance's date.
        try {
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

            // Only the nalog loader runs; a document without a nalog_pdv row leaves URL and key
            // unchanged.
            ocitajPodatkeZaPdvRacun(idDokumenta, conn);
            // 25 columns: 19 o_broj_kalkulacije, 20 and 21 the descriptions per rate, 22
            // o_broj_racuna, 23 and 24 the VAT per rate, 25 o_godina.
            String sql = "SELECT o_broj_dokumenta,o_datum_slanja,o_datum_prometa,o_datum_placanja,o_tip_dokumenta,o_opis_transacije,o_iznoz_racuna,o_osnovica_visa,o_osnovica_niza,o_ukupan_pdv,o_ukupno_za_placanje,o_pravo_na_pretodni,o_vrsta_fakture,o_pib_kupca,o_jbkjs_kupca,o_ino_faktura,o_vat_period,o_vrsta_promene,o_broj_kalkulacije,o_opis_visa_stopa,o_opis_niza_stopa,o_broj_racuna,o_pdv_visa,o_pdv_niza,o_godina FROM pojedinacna_prijava_nalog_pdv_3108(" + idDokumenta + ")";
            System.out.println(sql);
            Statement stmt = conn.createStatement();
            ResultSet rset = stmt.executeQuery(sql);
            // Counted after the main query starts, on its own statement; 0 skips the advance
            // block.
            int brojAvansaZaNalogPdv = vratiBrojAvansaNalogPdv(idDokumenta, conn);
            System.out.println(brojAvansaZaNalogPdv);

            JSONArray pojPrijava = new JSONArray();
            // The object sent; pojPrijava only collects the same object per row.
            JSONObject pojPrijavaDetails = new JSONObject();
            while (rset.next()) {
                // Unlike the other 3108 builders, documentNumber is filled here, from column 22,
                // o_broj_racuna.
                pojPrijavaDetails.put("documentNumber", rset.getString(22));
                pojPrijavaDetails.put("turnoverDate", dt.format(rset.getDate(3)));
                pojPrijavaDetails.put("paymentDate", dt.format(rset.getDate(4)));
                pojPrijavaDetails.put("documentType", rset.getString(5));
                // Year comes from column 25 in this layout, not 24.
                pojPrijavaDetails.put("year", rset.getString(25));
                pojPrijavaDetails.put("turnoverDescription", rset.getString(6));
                pojPrijavaDetails.put("turnoverAmount", rset.getBigDecimal(7).toString());
                pojPrijavaDetails.put("vatBaseAmount20", rset.getBigDecimal(8).toString());
                pojPrijavaDetails.put("vatBaseAmount10", rset.getBigDecimal(9).toString());
                pojPrijavaDetails.put("vatAmount", rset.getBigDecimal(10).toString());
                // vatAmount20 and vatAmount10 come from columns 23 and 24 here.
                pojPrijavaDetails.put("vatAmount20", rset.getBigDecimal(23).toString());
                pojPrijavaDetails.put("vatAmount10", rset.getBigDecimal(24).toString());
                pojPrijavaDetails.put("totalAmount", rset.getBigDecimal(11).toString());
                pojPrijavaDetails.put("vatDeductionRight", rset.getString(12));

                //*************************SPECIFICNO ZA POJ nalog pdv sa uracunatim avansima
                if (brojAvansaZaNalogPdv > 0) {
                    // The nalog's own amounts, read again so they can be reduced and rounded.
                    BigDecimal iznosRacuna = rset.getBigDecimal(11);
                    BigDecimal racunOsnovicaVisaStopa = rset.getBigDecimal(8);
                    BigDecimal racunOsnovicaNizaStopa = rset.getBigDecimal(9);
                    BigDecimal racunUkupanPdv = rset.getBigDecimal(10);
                    BigDecimal iznosAvansa = BigDecimal.ZERO;
                    BigDecimal osnovicaVisaStopa = BigDecimal.ZERO;
                    BigDecimal osnovicaNizaStopa = BigDecimal.ZERO;
                    BigDecimal ukpanPdv = BigDecimal.ZERO;
                    BigDecimal racunPdvVisaStopa = rset.getBigDecimal(23);
                    BigDecimal racunPdvNizaStopa = rset.getBigDecimal(24);

                    BigDecimal pdvVisa = BigDecimal.ZERO;
                    BigDecimal pdvNiza = BigDecimal.ZERO;

                    /*vezniDokumenti*/
                    JSONArray vezniDokument = new JSONArray();
                    // Eight advance columns: 1 o_brojavansa, 2 o_datumavansa, 3 o_iznosavansa, 4
                    // and 5 the bases per rate, 6 o_ukpan_pdv, 7 and 8 the VAT per rate.
                    String sqlAvans = "SELECT o_brojavansa,o_datumavansa,o_iznosavansa,o_osnovica_visa_stopa,o_osnovica_niza_stopa,o_ukpan_pdv,o_pdv_visa_stopa,o_pdv_niza_stopa FROM pojedinacna_prijava_nalog_pdv_avans_3108(" + idDokumenta + ")";
                    System.out.println(sqlAvans);
                    Statement stmtAvans = conn.createStatement();
                    ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);
                    while (rsetAvans.next()) {
                        // One {documentNumber} object per advance, in function order.
                        JSONObject vezniDokumentDetails = new JSONObject();
                        vezniDokumentDetails.put("documentNumber", rsetAvans.getString(1));
                        //iznos avansa
                        if (rsetAvans.getBigDecimal(3) != null) {
                            iznosAvansa = iznosAvansa.add(rsetAvans.getBigDecimal(3));
                        }
                        //osnovica visa
                        if (rsetAvans.getBigDecimal(4) != null) {
                            osnovicaVisaStopa = osnovicaVisaStopa.add(rsetAvans.getBigDecimal(4));
                        }
                        //osnovica niza
                        if (rsetAvans.getBigDecimal(5) != null) {
                            osnovicaNizaStopa = osnovicaNizaStopa.add(rsetAvans.getBigDecimal(5));
                        }
                        //ukupan pdv
                        if (rsetAvans.getBigDecimal(6) != null) {
                            ukpanPdv = ukpanPdv.add(rsetAvans.getBigDecimal(6));
                        }
                        //pdvVisa Stopa
                        if (rsetAvans.getBigDecimal(7) != null) {
                            pdvVisa = pdvVisa.add(rsetAvans.getBigDecimal(7));
                        }
                        //pdvNiza Stopa
                        if (rsetAvans.getBigDecimal(8) != null) {
                            pdvNiza = pdvNiza.add(rsetAvans.getBigDecimal(8));
                        }

                        vezniDokument.add(vezniDokumentDetails);
                        // Overwritten per row; the last advance's date is kept.
                        avansDate = rsetAvans.getDate(2);
                    }
                    rsetAvans.close();
                    stmtAvans.close();

                    // paymentDate is replaced by the last advance's date.
                    pojPrijavaDetails.put("paymentDate", dt.format(avansDate));
                    // Column 11 rounded to two places becomes both totalAmount and turnoverAmount
                    // below.
                    iznosRacuna = iznosRacuna.setScale(2, RoundingMode.HALF_UP);

                    racunOsnovicaVisaStopa = racunOsnovicaVisaStopa.setScale(2, RoundingMode.HALF_UP);

                    // Example: VAT 200.00 at the higher rate, minus advances carrying 30.00 and
                    // 20.00, gives "150.00".
                    racunPdvVisaStopa = racunPdvVisaStopa.add((pdvVisa.negate()));
                    racunPdvVisaStopa = racunPdvVisaStopa.setScale(2, RoundingMode.HALF_UP);
                     
                    racunOsnovicaNizaStopa = racunOsnovicaNizaStopa.setScale(2, RoundingMode.HALF_UP);                  
                    racunPdvNizaStopa = racunPdvNizaStopa.add((pdvNiza.negate()));
                    racunPdvNizaStopa = racunPdvNizaStopa.setScale(2, RoundingMode.HALF_UP); 
                    
                    // Example: total VAT 260.00 minus advance VAT 70.00 gives "190.00".
                    racunUkupanPdv = racunUkupanPdv.add((ukpanPdv.negate()));
                    racunUkupanPdv = racunUkupanPdv.setScale(2, RoundingMode.HALF_UP);

                    // Bases are rounded only: 800.005 becomes "800.01".
                    pojPrijavaDetails.put("vatBaseAmount20", racunOsnovicaVisaStopa.toString());
                    pojPrijavaDetails.put("vatBaseAmount10", racunOsnovicaNizaStopa.toString());
                    pojPrijavaDetails.put("vatAmount", racunUkupanPdv.toString());
                    pojPrijavaDetails.put("vatAmount20", racunPdvVisaStopa.toString());
                    pojPrijavaDetails.put("vatAmount10", racunPdvNizaStopa.toString());
                    pojPrijavaDetails.put("totalAmount", iznosRacuna.toString());
                    pojPrijavaDetails.put("turnoverAmount", iznosRacuna.toString());
                    pojPrijavaDetails.put("relatedDocuments", vezniDokument);

                }
                pojPrijavaDetails.put("documentDirection", rset.getString(13));
                pojPrijavaDetails.put("relatedPartyIdentifier", rset.getString(14));
                pojPrijavaDetails.put("foreignDocument", rset.getBoolean(16));

                pojPrijavaDetails.put("turnoverDescription20", rset.getString(20));
                pojPrijavaDetails.put("turnoverDescription10", rset.getString(21));

                pojPrijavaDetails.put("vatPeriod", rset.getString(17));
                // Only this 3108 builder writes internalInvoiceOption, from column 18.
                pojPrijavaDetails.put("internalInvoiceOption", rset.getString(18));
                // calculationNumber takes column 1, o_broj_dokumenta.
                pojPrijavaDetails.put("calculationNumber", rset.getString(1));
                pojPrijavaDetails.put("basisForPrepayment", "");
                pojPrijava.add(pojPrijavaDetails);
            }
            rset.close();
            stmt.close();
            Integer stampaJson = vratiFolderZaJsonStampa(conn);
            int input = 0;
            if (stampaJson == 1) {
                // A fixed file name for the nalog record.
                String fajlJsonOutput = kreirajJsonFile("pojedevidencija_nalog_pdv_3108.json", pojPrijavaDetails);
                input = JOptionPane.showConfirmDialog(null, "Snimljen JSON File\n" + fajlJsonOutput + "\nZavršeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n", "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            } else {
                input = JOptionPane.showConfirmDialog(null, "Završeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n", "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            }
            // Only Yes sends.
            if (input == JOptionPane.YES_OPTION) {
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, conn);
            }

        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }

      /**
       * Looks up the translation for a reply's ErrorCode in a local JSON file, reading the whole
       * file on every call. It returns null when the code is missing and an empty string when the
       * file cannot be opened.
       */
      private static String vratiPrevodSrpskiJson(String strErrorCode) {
        // A relative path, resolved against the working directory the program is started from.
        String filePath = "report/error/eFaktura_greske.json";
        // Stays empty if the file is missing or unreadable, which the caller turns into its
        // fallback text.
        String strPrevodSrpski = "";
        try {
            //Create a buffered reader to read file from location
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"))) {

                // JSONValue.parse reads the whole file from the reader as one JSON object keyed by
                // error code.
                JSONObject jsonObject = (JSONObject) JSONValue.parse(reader);
                // get returns null for an unknown code, which the caller treats like an empty
                // translation.
                strPrevodSrpski = (String) jsonObject.get(strErrorCode);
                System.out.println("Prevod JSON...: " + strPrevodSrpski);
            }
        } catch (FileNotFoundException ex) {
            // A missing file is logged; the empty string is then returned.
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
        }
        // null, empty or the translation text.
        return strPrevodSrpski;
    }

    /**
     * Writes the object as pretty-printed JSON into a "json" folder under the working directory
     * and returns the full path. A failed write is shown to the user first.
     */
    private static String kreirajJsonFile(String jsonFile, JSONObject pojPrijavaDetails) {
        // Jackson serialises the JSONObject as the Map it is, so the file holds the same keys and
        // values that toJSONString later sends.
        ObjectMapper mapper = new ObjectMapper();

        // The folder is json under the working directory; the FOLD_JSON setting is not used here.
        String folderZaJson = System.getProperty("user.dir") + System.getProperty("file.separator") + "json";
        System.out.println(folderZaJson);
        File directory = new File(folderZaJson);
        // mkdir creates only the last level, and its result is not checked; if the folder cannot
        // be made, the FileWriter fails and its IOException is shown.
        if (!directory.exists()) {
            directory.mkdir();
        }
        // The file name comes from the calling builder, so each builder writes its own file.
        String fajlJsonOutput = folderZaJson + System.getProperty("file.separator") + jsonFile;
        System.out.println(fajlJsonOutput);

        // FileWriter replaces any existing file and uses the platform default charset, so
        // non-ASCII descriptions are stored in the machine's encoding.
        try (FileWriter file = new FileWriter(fajlJsonOutput)) {          
            file.write(mapper.writerWithDefaultPrettyPrinter().writeValueAsString(pojPrijavaDetails));
            file.flush();
        } catch (IOException e) {
            // The failure is printed and shown, and the method still continues to return the path.
            System.out.println(e.toString());
            JOptionPane.showMessageDialog(null, e.toString());
        }

        // The path is returned whether or not the write succeeded; callers put it into the confirm
        // dialog.
        return fajlJsonOutput;
    }
}
