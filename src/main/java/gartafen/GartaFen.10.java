package gartafen;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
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

import org.apache.commons.io.IOUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class GartaFen {

     /**
      * Holds the date of the last advance row read in napraviJsonRacun3108; it is static, so a
      * value from an earlier document stays here when the current document's advance query returns
      * no rows.
      */
     private static Date avansDate;
     private static String urlPoreska;
     private static String apiKeyPoreska;
   
    /**
     * Posts one JSON record to the fixed endpoint below and reports the outcome in dialogs. A 200
     * reply causes the document to be updated with the returned ids; any other status only shows a
     * message. An IOException from any step is shown as a dialog and is not rethrown.
     */
    private static void slanjeJsonNaHttp(String jsonString, int idDokumenta, Connection conn) {
        try {

            System.out.println(urlPoreska);
            // The address is fixed here, so urlPoreska is only printed and never used to build the
            // request.
            String nazivHttpServeraUpload = "https://demoefaktura.mfin.gov.rs/api/v2/publicApi/vat-recording/individual";
            System.out.println(nazivHttpServeraUpload);
            JOptionPane.showMessageDialog(null, nazivHttpServeraUpload);
            URL url = new URL(nazivHttpServeraUpload);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            
            String token =apiKeyPoreska;
            
            // The key goes out in the "ApiKey" header exactly as held in apiKeyPoreska, with no
            // check for null or empty.
            connection.setRequestProperty("ApiKey",token);
            
            
             connection.setRequestMethod("POST");
              connection.setDoOutput(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Connection","Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");
            // Send JSON input
            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = jsonString.getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            // getResponseCode sends the request and waits for the reply; the response stream must
            // not be read before this call.
            int respCode = connection.getResponseCode();
            System.out.println("Response kod....." + respCode);
            System.out.println("Response message....." + connection.getResponseMessage());
            System.out.println(connection.getRequestMethod());
            System.out.println(connection.getErrorStream());
            InputStream in;
            String body;
            // A 500 reply has its body on the error stream, not the input stream, and the handling
            // stops after showing the "Message" field. If the body does not parse to a JSON
            // object, object500 is null and the get call throws a NullPointerException, which the
            // IOException catch does not handle.
            if (respCode == 500) {
                 in = connection.getErrorStream();
                  String encoding = connection.getContentEncoding();
                  // Falls back to UTF-8 when the reply names no Content-Encoding.
                  encoding = encoding == null ? "UTF-8" : encoding;
                   body = IOUtils.toString(in, encoding);
                System.out.println("body...................");
                System.out.println(body);
               
                String jsonString500 = body;
                System.out.println("jsonString.........");
              System.out.println(jsonString500);
               

                JSONObject object500 = (JSONObject) JSONValue.parse(jsonString500);
                   String strMessage="";
                    strMessage = (String) (object500.get("Message") );
               
                JOptionPane.showMessageDialog(null,"Response Code..."+respCode+"\nPoruka..."+connection.getResponseMessage()+"\nGreska..."+strMessage);
                return;
            }
               StringBuilder response= null;
                long invoiceId=0,salesInvoiceId=0;
                // Only 200 leads to a database update. The listed 3xx and 4xx codes just show the
                // status line, and any status not listed, such as 201 or 403, is passed over
                // without a message.
                switch (respCode) {
                    case HttpURLConnection.HTTP_OK:
                       //OK
                        try ( InputStream inputStream = connection.getInputStream()) {
                             byte[] buffer=new byte[2048];
                             int bytesRead=0;
                            response = new StringBuilder();
                                while((bytesRead = inputStream.read(buffer)) !=-1){
                                    // Each 2048-byte chunk is decoded on its own with the platform
                                    // charset. A multi-byte character that falls across a chunk
                                    // boundary can be decoded wrongly.
                                    response.append(new String(buffer,0, bytesRead));
                                }
                            }
                            String jsonString1 = response.toString();
                            System.out.println("jsonString.........");
                          System.out.println(jsonString1);
                            JSONObject object = (JSONObject) JSONValue.parse(jsonString1);
                             // Both ids are expected as JSON integers, which json-simple returns
                             // as Long. A missing key gives a null that fails when unboxed, and a
                             // string value fails the cast.
                             invoiceId = ((Long) object.get("CompanyId"));
                             salesInvoiceId = ((Long) object.get("IndividualVatId"));
                            System.out.println(invoiceId);
                            System.out.println(salesInvoiceId);
                     JOptionPane.showMessageDialog(null, "Završen prenos JSON poreska:\n Odgovor: "+respCode+"\nInvoiceId = :"+invoiceId+"\nSalesInvoiceId = :"+ salesInvoiceId, "Ais-Pmm poruka za vas",JOptionPane.ERROR_MESSAGE);
                     // The document is updated only after the user has closed the success dialog.
                     updateInvoiceId(idDokumenta, invoiceId, salesInvoiceId, conn);
                  
                     break;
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
                    default:
                        break;    
                    }
                // Reached only after a status other than 500 has been handled; an exception or the
                // 500 branch skips the disconnect.
                connection.disconnect();
            
        } catch (IOException ex) {
           JOptionPane.showMessageDialog(null, ex.toString());
        }

    }

    /**
     * Builds the VAT record for one invoice. When the invoice has advances, it subtracts their
     * VAT, lists them as related documents and uses the last advance's date as the payment date.
     * It then optionally writes the record to a file and sends it once the user confirms.
     */
    private static void napraviJsonRacun3108(int idDokumenta, Connection conn) {

        try {

            int input=0;
            // "YYYY" is the week-based year in SimpleDateFormat, so dates in the last days of
            // December or the first days of January can print with the neighbouring year.
            SimpleDateFormat dt = new SimpleDateFormat("YYYY-MM-dd");

            LocalDateTime myDateObj = LocalDateTime.now();

            DateTimeFormatter myTimeObj = DateTimeFormatter.ofPattern("HH:mm:ss");

            String formattedTime = myDateObj.format(myTimeObj);
            // These two calls run before the main query; their results are not used directly in
            // this method.
            ocitajPodatkeZaRacun(idDokumenta, conn);
            ocitajOslobodjenjePdv(idDokumenta, conn);
           
            
             String sql = "SELECT o_broj_dokumenta,o_datum_slanja,o_datum_prometa,o_datum_placanja,o_tip_dokumenta,o_opis_transacije,o_iznoz_racuna,o_osnovica_visa,o_osnovica_niza,"
                      + "o_ukupan_pdv,o_ukupno_za_placanje,o_pravo_na_pretodni,o_vrsta_fakture,o_pib_kupca,o_jbkjs_kupca,o_ino_faktura,o_vat_period,o_vrsta_promene,o_broj_kalkulacije,"
                      + "o_opis_visa_stopa,o_opis_niza_stopa,o_ob_pdv_visa,o_ob_pdv_niza,o_godina "
                      + "FROM pojedinacna_prijava_racun_3108("+idDokumenta+")";
             Statement stmt = conn.createStatement();;
             ResultSet rset=stmt.executeQuery(sql);
             // This count decides whether the advance correction below runs for every row.
             int brojAvasaZaRacun= vratiBrojAvansa(idDokumenta, conn);
             BigDecimal iznosRacuna,iznosAvansa,racunOsnovicaVisaStopa, racunOsnovicaNizaStopa, racunUkupanPdv, 
                           osnovicaVisaStopa,osnovicaNizaStopa, pdvVisaStopa,pdvNizaStopa,ukpanPdv,racunPdvVisaStopa,racunPdvNizaStopa;
             
             // napuni array
             JSONArray pojPrijava = new JSONArray();
             // One object is reused for all rows, so if the query returns several rows the last
             // one's values win. The array then holds repeated references to this same object, and
             // only this object is written to file and sent.
             JSONObject pojPrijavaDetails= new JSONObject();
            
              while(rset.next()) {
             
                pojPrijavaDetails.put("documentNumber", "");
                pojPrijavaDetails.put("turnoverDate", dt.format(rset.getDate(3)));
                pojPrijavaDetails.put("paymentDate", dt.format(rset.getDate(4)));
                pojPrijavaDetails.put("documentType", rset.getString(5)); 
                pojPrijavaDetails.put("year", rset.getString(24));
                pojPrijavaDetails.put("turnoverDescription", rset.getString(6));
                // getBigDecimal returns null for SQL NULL, so a NULL amount column throws a
                // NullPointerException here; SQLException is the only exception caught.
                pojPrijavaDetails.put("turnoverAmount",  rset.getBigDecimal(7).toString());
                pojPrijavaDetails.put("vatBaseAmount20",  rset.getBigDecimal(8).toString());
                pojPrijavaDetails.put("vatBaseAmount10",  rset.getBigDecimal(9).toString());
                pojPrijavaDetails.put("vatAmount",  rset.getBigDecimal(10).toString());
                pojPrijavaDetails.put("totalAmount",  rset.getBigDecimal(11).toString());
                pojPrijavaDetails.put("vatAmount20",  rset.getBigDecimal(22).toString());
                pojPrijavaDetails.put("vatAmount10",  rset.getBigDecimal(23).toString());
                // This overwrites the column 11 value put two lines earlier, so without advances
                // totalAmount carries column 10, the same value as vatAmount.
                pojPrijavaDetails.put("totalAmount", rset.getBigDecimal(10).toString());
                pojPrijavaDetails.put("vatDeductionRight",  rset.getString(12)); 
                //ako postoji avans ispravi sve sto treba da se oduzme za avans
                if (brojAvasaZaRacun>0) {
                    iznosRacuna=rset.getBigDecimal(11);
                    iznosAvansa=new BigDecimal(0);
                    
                    // Bases are only rounded later and are not reduced by the advance bases summed
                    // in osnovicaVisaStopa and osnovicaNizaStopa.
                    racunOsnovicaVisaStopa=rset.getBigDecimal(8);
                    racunOsnovicaNizaStopa=rset.getBigDecimal(9);
                    racunUkupanPdv=rset.getBigDecimal(10);
                    
                    osnovicaVisaStopa = new BigDecimal(0);
                    osnovicaNizaStopa = new BigDecimal(0);
                    pdvVisaStopa = new BigDecimal(0);
                    pdvNizaStopa = new BigDecimal(0);
                    racunPdvVisaStopa = rset.getBigDecimal(22);
                    racunPdvNizaStopa = rset.getBigDecimal(23);
                    ukpanPdv = new BigDecimal(0);
                    JSONArray vezniDokument = new JSONArray();
                    String sqlAvans = "SELECT o_brojavansa,o_dokumenta_avans_id,o_datumavansa,o_iznosavansa,o_osnovica_visa_stopa,o_osnovica_niza_stopa,o_ukpan_pdv,o_pdv_visa_stopa,o_pdv_niza_stopa "
                      + "FROM pojedinacna_prijava_racun_avans_3108("+idDokumenta+")";
                    Statement stmtAvans = conn.createStatement();;
                    ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);
                    
                    // NULL advance amounts are skipped so that a missing value counts as zero in
                    // the sums.
                    while(rsetAvans.next()){  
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
                        // Overwritten on each row, so the last row returned decides paymentDate.
                        // With no rows, avansDate keeps a previous value or is null.
                        avansDate=rsetAvans.getDate(3);
                    }
                   
                   pojPrijavaDetails.put("paymentDate", dt.format(avansDate));                  
                   // iznosRacuna is rounded but not reduced by iznosAvansa.
                   iznosRacuna=iznosRacuna.setScale(2, RoundingMode.HALF_UP);
                   racunOsnovicaVisaStopa=racunOsnovicaVisaStopa.setScale(2, RoundingMode.HALF_UP);
                   racunOsnovicaNizaStopa=racunOsnovicaNizaStopa.setScale(2, RoundingMode.HALF_UP);
                   // Adding the negated sum subtracts the advance VAT. For example, 200.00 invoice
                   // VAT minus 50.00 advance VAT gives 150.00, rounded half-up to 2 decimals.
                   racunUkupanPdv = racunUkupanPdv.add(ukpanPdv.negate());
                   racunUkupanPdv=racunUkupanPdv.setScale(2, RoundingMode.HALF_UP);
                   //oduzmi PDV avansa po visoj stopi
                   racunPdvVisaStopa = racunPdvVisaStopa.add(pdvVisaStopa.negate());
                   racunPdvVisaStopa=racunPdvVisaStopa.setScale(2, RoundingMode.HALF_UP);
                   // oduzmi PDV avansa po nizoj stopi
                   racunPdvNizaStopa = racunPdvNizaStopa.add(pdvNizaStopa.negate());
                   racunPdvNizaStopa=racunPdvNizaStopa.setScale(2, RoundingMode.HALF_UP);
                   pojPrijavaDetails.put("vatBaseAmount20", racunOsnovicaVisaStopa.toString());
                   pojPrijavaDetails.put("vatBaseAmount10", racunOsnovicaNizaStopa.toString());
                   pojPrijavaDetails.put("vatAmount", racunUkupanPdv.toString());
                   pojPrijavaDetails.put("vatAmount20", racunPdvVisaStopa.toString());
                   pojPrijavaDetails.put("vatAmount10", racunPdvNizaStopa.toString());
                   // turnoverAmount and totalAmount are both set to the rounded invoice total,
                   // replacing the earlier per-column values.
                   pojPrijavaDetails.put("totalAmount", iznosRacuna.toString());
                   pojPrijavaDetails.put("turnoverAmount", iznosRacuna.toString());
                   pojPrijavaDetails.put("relatedDocuments", vezniDokument);  
                    
                }
                 pojPrijavaDetails.put("documentDirection", rset.getString(13));
                pojPrijavaDetails.put("relatedPartyIdentifier", rset.getString(14));               
                // getBoolean returns false for SQL NULL.
                pojPrijavaDetails.put("foreignDocument", rset.getBoolean(16));
                pojPrijavaDetails.put("turnoverDescription20", rset.getString(20));
                pojPrijavaDetails.put("turnoverDescription10", rset.getString(21));
                pojPrijavaDetails.put("vatPeriod", rset.getString(17));
                pojPrijavaDetails.put("calculationNumber", rset.getString(1));
               
                pojPrijavaDetails.put("basisForPrepayment","");
                pojPrijava.add(pojPrijavaDetails);    
            }
               
              // Unboxing a null Integer here would throw a NullPointerException.
              Integer stampaJson = vratiFolderZaJsonStampa(conn);
              
              String fajlJsonOutput = "";
             // A value of 1 writes the JSON to a file before asking; any other value only asks.
             if (stampaJson==1){
                //za proverti jason ucitavanje fajla
               fajlJsonOutput= kreirajJsonFile("pojedevidencija_racun_3108.json",pojPrijavaDetails);
               input = JOptionPane.showConfirmDialog(null,"Snimljen JSON File\n"+ fajlJsonOutput+"\nZavršeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n","Ais-Pmm poruka za vas",JOptionPane.YES_NO_CANCEL_OPTION);
            }else {
              input = JOptionPane.showConfirmDialog(null,"Završeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n","Ais-Pmm poruka za vas",JOptionPane.YES_NO_CANCEL_OPTION);
            }
              
               //sva spremno za slanje upitaj da li je ok..
               if (input == JOptionPane.YES_OPTION) {
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, conn);
               }
          
        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds the VAT record for an advance document from the same query as the invoice, with no
     * advance correction, then optionally writes it to a file and sends it after confirmation.
     */
    private static void napraviJsonRacunAvans3108(int idDokumenta, Connection conn) {
        
         try {

            // Same "YYYY" week-year pattern as in the invoice method.
            SimpleDateFormat dt = new SimpleDateFormat("YYYY-MM-dd");

            LocalDateTime myDateObj = LocalDateTime.now();

            DateTimeFormatter myTimeObj = DateTimeFormatter.ofPattern("HH:mm:ss");

            String formattedTime = myDateObj.format(myTimeObj);
            ocitajPodatkeZaRacun(idDokumenta, conn);
            ocitajOslobodjenjePdv(idDokumenta, conn);
           
            
             String sql = "SELECT o_broj_dokumenta,o_datum_slanja,o_datum_prometa,o_datum_placanja,o_tip_dokumenta,o_opis_transacije,o_iznoz_racuna,o_osnovica_visa,o_osnovica_niza,"
                      + "o_ukupan_pdv,o_ukupno_za_placanje,o_pravo_na_pretodni,o_vrsta_fakture,o_pib_kupca,o_jbkjs_kupca,o_ino_faktura,o_vat_period,o_vrsta_promene,o_broj_kalkulacije,"
                      + "o_opis_visa_stopa,o_opis_niza_stopa,o_ob_pdv_visa,o_ob_pdv_niza,o_godina "
                      + "FROM pojedinacna_prijava_racun_3108("+idDokumenta+")";
             Statement stmt = conn.createStatement();;
             ResultSet rset=stmt.executeQuery(sql);
             // Reused across rows, so with several rows only the last row's values are sent. If
             // the query returns no rows, an empty object is still offered for sending.
             JSONObject pojPrijavaDetails= new JSONObject();
                 
               while(rset.next()) {
             
                pojPrijavaDetails.put("documentNumber", "");
                pojPrijavaDetails.put("turnoverDate", dt.format(rset.getDate(3)));
                pojPrijavaDetails.put("paymentDate", dt.format(rset.getDate(4)));
                pojPrijavaDetails.put("documentType", rset.getString(5)); 
                pojPrijavaDetails.put("year", rset.getString(24));
                pojPrijavaDetails.put("turnoverDescription", rset.getString(6));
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
                pojPrijavaDetails.put("foreignDocument", rset.getBoolean(16));
                pojPrijavaDetails.put("turnoverDescription20", rset.getString(20));
                pojPrijavaDetails.put("turnoverDescription10", rset.getString(21));
                pojPrijavaDetails.put("vatPeriod", rset.getString(17));
                pojPrijavaDetails.put("calculationNumber", rset.getString(1));
               
                pojPrijavaDetails.put("basisForPrepayment","");
               System.out.println(pojPrijavaDetails.toJSONString());
               
             }
               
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
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, conn);
               }
          
        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        
    }

   
    
}
