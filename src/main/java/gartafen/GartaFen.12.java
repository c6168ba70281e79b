package gartafen;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JOptionPane;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class GartaFen {
    
    private static Date avansDate;
       
    //3108 - ZADUZENJE
    private static void napraviJsonKnjiznoZaduzenje3108(int idDokumenta, Connection conn) {
        try {

            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
            LocalDateTime myDateObj = LocalDateTime.now();
            DateTimeFormatter myTimeObj = DateTimeFormatter.ofPattern("HH:mm:ss");
            myDateObj.format(myTimeObj);

            // These two calls run before the main query, so anything they load is in place before
            // the JSON is built.
            ocitajPodatkeZaCreditNote(idDokumenta, conn);
            ocitajOslobodjenjePdvCreditNote(idDokumenta, conn);

            // The document id is concatenated into the SQL; it is an int, so only a number can
            // reach the query text.
            String sql = "SELECT o_broj_dokumenta,o_datum_slanja,o_datum_prometa,o_datum_placanja,o_tip_dokumenta,o_opis_transacije,o_iznoz_racuna,o_osnovica_visa,o_osnovica_niza,o_ukupan_pdv,o_ukupno_za_placanje,o_pravo_na_pretodni,o_vrsta_fakture,o_pib_kupca,o_jbkjs_kupca,o_ino_faktura,o_vat_period,o_vrsta_promene,o_broj_kalkulacije,o_opis_visa_stopa,o_opis_niza_stopa,o_pdv_visa,o_pdv_niza,o_godina FROM pojedinacna_prijava_popust_3108(" + idDokumenta + ")";
            int brojOdobrenjaZaduzenja = vratiBrojOdorenjaZaduzenja(idDokumenta, conn);
            Statement stmt = conn.createStatement();
            ResultSet rset = stmt.executeQuery(sql);
            JSONObject pojPrijavaDetails = new JSONObject();
            // Each row overwrites the same keys in one object, so if the function returns several
            // rows only the last row's values are kept; with no rows an empty object is still
            // offered for sending.
            while (rset.next()) {
                pojPrijavaDetails.put("documentNumber", "");
                // format throws on a null date, so turnover and payment dates must be set by the
                // function.
                pojPrijavaDetails.put("turnoverDate", dt.format(rset.getDate(3)));
                pojPrijavaDetails.put("paymentDate", dt.format(rset.getDate(4)));
                pojPrijavaDetails.put("documentType", rset.getString(5));
                pojPrijavaDetails.put("year", rset.getString(24));
                pojPrijavaDetails.put("turnoverDescription", rset.getString(6));
                // getBigDecimal returns null for SQL NULL, and toString on it throws, so every
                // amount column must be non-null.
                pojPrijavaDetails.put("turnoverAmount", rset.getBigDecimal(7).toString());
                pojPrijavaDetails.put("vatBaseAmount20", rset.getBigDecimal(8).toString());
                pojPrijavaDetails.put("vatBaseAmount10", rset.getBigDecimal(9).toString());
                pojPrijavaDetails.put("vatAmount", rset.getBigDecimal(10).toString());
                pojPrijavaDetails.put("vatAmount20", rset.getBigDecimal(22).toString());
                pojPrijavaDetails.put("vatAmount10", rset.getBigDecimal(23).toString());
                pojPrijavaDetails.put("totalAmount", rset.getBigDecimal(11).toString());
                pojPrijavaDetails.put("vatDeductionRight", rset.getString(12));

                // relatedDocuments is added only when the count is positive; otherwise the key is
                // absent from the JSON rather than an empty array.
                if (brojOdobrenjaZaduzenja > 0) {
                    /*vezniDokumenti*/
                    JSONArray vezniDokument = new JSONArray();
                    JSONObject vezniDokumentDetails = new JSONObject();
                    // Rows are ordered by their own id so the order of linked documents is stable
                    // between runs.
                    String sqlAvans = " SELECT dokumenta_odobrenje_zaduzenje.broj_dokumenta,dokumenta_odobrenje_zaduzenje.datumdokumenta FROM dokumenta_odobrenje_zaduzenje WHERE dokumenta_odobrenje_zaduzenje.dokumenta_id = " + idDokumenta + " ORDER BY dokumenta_odobrenje_zaduzenje.dokumenta_odobrenje_zaduzenje_id";
                    Statement stmtAvans = conn.createStatement();
                    ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);

                    // A single details object is reused, so each row overwrites documentNumber and
                    // only the last advance number reaches relatedDocuments, which always holds
                    // exactly one entry here.
                    while (rsetAvans.next()) {
                        vezniDokumentDetails.put("documentNumber", rsetAvans.getString(1));
                    }
                    vezniDokument.add(vezniDokumentDetails);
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

            Integer stampaJson = vratiFolderZaJsonStampa(conn);
            int input = 0;
            // The file is written only when the setting equals 1; unboxing throws if the returned
            // Integer is null.
            if (stampaJson == 1) {
                String fajlJsonOutput = kreirajJsonFile("pojedevidencija_zaduzenje_3108.json", pojPrijavaDetails);
                input = JOptionPane.showConfirmDialog(null, "Snimljen JSON File\n" + fajlJsonOutput + "\nZavršeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n", "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            } else {
                input = JOptionPane.showConfirmDialog(null, "Završeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n", "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            }
            // 0 is the YES option of the confirm dialog; NO, CANCEL and closing the window all
            // skip sending.
            if (input == 0) {
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, conn);
            }

        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    //POJ 3108-POJEDINACNA PRIJAVA NALOG PDV*****************************
    private static void napraviJsonNalogPdv3108(int idDokumenta, Connection conn) {
        try {
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
            LocalDateTime myDateObj = LocalDateTime.now();
            DateTimeFormatter myTimeObj = DateTimeFormatter.ofPattern("HH:mm:ss");
            myDateObj.format(myTimeObj);

            ocitajPodatkeZaPdvRacun(idDokumenta, conn);
            String sql = "SELECT o_broj_dokumenta,o_datum_slanja,o_datum_prometa,o_datum_placanja,o_tip_dokumenta,o_opis_transacije,o_iznoz_racuna,o_osnovica_visa,o_osnovica_niza,o_ukupan_pdv,o_ukupno_za_placanje,o_pravo_na_pretodni,o_vrsta_fakture,o_pib_kupca,o_jbkjs_kupca,o_ino_faktura,o_vat_period,o_vrsta_promene,o_broj_kalkulacije,o_opis_visa_stopa,o_opis_niza_stopa,o_broj_racuna,o_pdv_visa,o_pdv_niza,o_godina FROM pojedinacna_prijava_nalog_pdv_3108(" + idDokumenta + ")";
            System.out.println(sql);
            Statement stmt = conn.createStatement();
            ResultSet rset = stmt.executeQuery(sql);
            int brojAvasaZaNaogPdv = vratiBrojAvansaNalogPdv(idDokumenta, conn);
            System.out.println(brojAvasaZaNaogPdv);

            // pojPrijava collects every row but only pojPrijavaDetails is saved and sent, so the
            // array has no effect on the output.
            JSONArray pojPrijava = new JSONArray();
            JSONObject pojPrijavaDetails = new JSONObject();
            while (rset.next()) {
                pojPrijavaDetails.put("documentNumber", rset.getString(22));
                pojPrijavaDetails.put("turnoverDate", dt.format(rset.getDate(3)));
                pojPrijavaDetails.put("paymentDate", dt.format(rset.getDate(4)));
                pojPrijavaDetails.put("documentType", rset.getString(5));
                pojPrijavaDetails.put("year", rset.getString(25));
                pojPrijavaDetails.put("turnoverDescription", rset.getString(6));
                pojPrijavaDetails.put("turnoverAmount", rset.getBigDecimal(7).toString());
                pojPrijavaDetails.put("vatBaseAmount20", rset.getBigDecimal(8).toString());
                pojPrijavaDetails.put("vatBaseAmount10", rset.getBigDecimal(9).toString());
                pojPrijavaDetails.put("vatAmount", rset.getBigDecimal(10).toString());
                pojPrijavaDetails.put("vatAmount20", rset.getBigDecimal(23).toString());
                pojPrijavaDetails.put("vatAmount10", rset.getBigDecimal(24).toString());
                pojPrijavaDetails.put("totalAmount", rset.getBigDecimal(11).toString());
                pojPrijavaDetails.put("vatDeductionRight", rset.getString(12));

                //*************************SPECIFICNO ZA POJ nalog pdv sa uracunatim avansima
                if (brojAvasaZaNaogPdv > 0) {
                    BigDecimal iznosRacuna = rset.getBigDecimal(11);
                    BigDecimal racunOsnovicaVisaStopa = rset.getBigDecimal(8);
                    BigDecimal racunOsnovicaNizaStopa = rset.getBigDecimal(9);
                    BigDecimal racunUkupanPdv = rset.getBigDecimal(10);
                    BigDecimal iznosAvansa = new BigDecimal(0);
                    BigDecimal osnovicaVisaStopa = new BigDecimal(0);
                    BigDecimal osnovicaNizaStopa = new BigDecimal(0);
                    BigDecimal ukpanPdv = new BigDecimal(0);
                    BigDecimal racunPdvVisaStopa = rset.getBigDecimal(23);
                    BigDecimal racunPdvNizaStopa = rset.getBigDecimal(24);

                    BigDecimal pdvVisa = new BigDecimal(0);
                    BigDecimal pdvNiza = new BigDecimal(0);

                    /*vezniDokumenti*/
                    JSONArray vezniDokument = new JSONArray();
                    String sqlAvans = "SELECT o_brojavansa,o_datumavansa,o_iznosavansa,o_osnovica_visa_stopa,o_osnovica_niza_stopa,o_ukpan_pdv,o_pdv_visa_stopa,o_pdv_niza_stopa FROM pojedinacna_prijava_nalog_pdv_avans_3108(" + idDokumenta + ")";
                    System.out.println(sqlAvans);
                    Statement stmtAvans = conn.createStatement();
                    ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);
                    while (rsetAvans.next()) {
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
                        avansDate = rsetAvans.getDate(2);
                    }

                    // paymentDate is overwritten with the date of the last advance row read,
                    // because avansDate is reassigned on every row; with no advance rows it keeps
                    // whatever an earlier call left in the static field, and if that is still null
                    // the format call throws.
                    pojPrijavaDetails.put("paymentDate", dt.format(avansDate));
                    // The total and both bases are only rounded, never reduced by the advances;
                    // only the three VAT amounts are net of advance VAT. totalAmount and
                    // turnoverAmount get the same value, column 11, overriding the column 7
                    // turnoverAmount set above.
                    iznosRacuna = iznosRacuna.setScale(2, RoundingMode.HALF_UP);

                    racunOsnovicaVisaStopa = racunOsnovicaVisaStopa.setScale(2, RoundingMode.HALF_UP);

                    // Advance VAT is subtracted from the invoice VAT per rate, then rounded to two
                    // decimals with HALF_UP. Example: invoice VAT 20% of 200.005 minus advance VAT
                    // 50.00 gives 150.005, reported as "150.01".
                    racunPdvVisaStopa = racunPdvVisaStopa.add((pdvVisa.negate()));
                    racunPdvVisaStopa = racunPdvVisaStopa.setScale(2, RoundingMode.HALF_UP);
                     
                    racunOsnovicaNizaStopa = racunOsnovicaNizaStopa.setScale(2, RoundingMode.HALF_UP);                  
                    racunPdvNizaStopa = racunPdvNizaStopa.add((pdvNiza.negate()));
                    racunPdvNizaStopa = racunPdvNizaStopa.setScale(2, RoundingMode.HALF_UP); 
                    
                    racunUkupanPdv = racunUkupanPdv.add((ukpanPdv.negate()));
                    racunUkupanPdv = racunUkupanPdv.setScale(2, RoundingMode.HALF_UP);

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
                pojPrijavaDetails.put("internalInvoiceOption", rset.getString(18));
                pojPrijavaDetails.put("calculationNumber", rset.getString(1));
                pojPrijavaDetails.put("basisForPrepayment", "");
                pojPrijava.add(pojPrijavaDetails);
            }
            Integer stampaJson = vratiFolderZaJsonStampa(conn);
            int input = 0;
            if (stampaJson == 1) {
                // The same file name is used for every document, so each run replaces the previous
                // file.
                String fajlJsonOutput = kreirajJsonFile("pojedevidencija_nalog_pdv_3108.json", pojPrijavaDetails);
                input = JOptionPane.showConfirmDialog(null, "Snimljen JSON File\n" + fajlJsonOutput + "\nZavršeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n", "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            } else {
                input = JOptionPane.showConfirmDialog(null, "Završeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n", "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            }
            if (input == 0) {
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, conn);
            }

        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

      /**
       * Returns the Serbian text for an error code from a UTF-8 JSON file under the working
       * directory. It returns "" when the file cannot be read, and null when the code is not a key
       * in the file.
       */
      private static String vratiPrevodSrpskiJson(String strErrorCode) {
        String filePath = "report/error/eFaktura_greske.json";
        String strPrevodSrpski = "";
        try {
            //Create a buffered reader to read file from location
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"))) {

                // The cast assumes the file's top level is a JSON object; a parse failure or an
                // array makes this throw at runtime.
                JSONObject jsonObject = (JSONObject) JSONValue.parse(reader);
                strPrevodSrpski = (String) jsonObject.get(strErrorCode);
                System.out.println("Prevod JSON...: " + strPrevodSrpski);
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
        }
        return strPrevodSrpski;
    }

    /**
     * Writes the object as pretty-printed JSON into a "json" folder under the working directory
     * and returns the full path, even when the write fails.
     */
    private static String kreirajJsonFile(String jsonFile, JSONObject pojPrijavaDetails) {
        ObjectMapper mapper = new ObjectMapper();

        String folderZaJson = System.getProperty("user.dir") + System.getProperty("file.separator") + "json";
        System.out.println(folderZaJson);
        File directory = new File(folderZaJson);
        // mkdir creates only the last level of the path; its result is not checked, and a failure
        // shows up later as the FileWriter IOException.
        if (!directory.exists()) {
            directory.mkdir();
        }
        String fajlJsonOutput = folderZaJson + System.getProperty("file.separator") + jsonFile;
        System.out.println(fajlJsonOutput);

        // FileWriter replaces any existing file of that name and uses the platform default
        // encoding.
        try (FileWriter file = new FileWriter(fajlJsonOutput)) {          
            file.write(mapper.writerWithDefaultPrettyPrinter().writeValueAsString(pojPrijavaDetails));
            file.flush();
        } catch (IOException e) {
            System.out.println(e.toString());
        }

        return fajlJsonOutput;
    }

}
