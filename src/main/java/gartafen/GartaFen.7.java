package gartafen;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JOptionPane;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GartaFen {

    /**
     * Builds the individual VAT record JSON for document idDokumenta from the
     * pojedinacna_prijava_racun row. The user then chooses whether to send it. An SQLException at
     * any step is only logged, so nothing is sent and the caller is not told.
     */
    private static void napraviJsonKnjiznoZaduzenjeKolicina(int idDokumenta, Connection conn) {
        try {
            
            
            SimpleDateFormat formatForDateNow = new SimpleDateFormat("YYYY-MM-dd");
            LocalDateTime myDateObj = LocalDateTime.now();
            DateTimeFormatter myTimeObj = DateTimeFormatter.ofPattern("HH:mm:ss");
            String formattedDate = myDateObj.format(myTimeObj);
            
            
            
            
            ocitajPodatkeZaRacun(idDokumenta,conn);
           
            ocitajOslobodjenjePdv(idDokumenta,conn);
            String sql = "";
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
            
            // This count is read before the main query because it decides, for each row, whether
            // the related-document block below is built at all.
            int brojOdobrenjaZaduzenja= vratiBrojOdorenjaZaduzenja(idDokumenta,conn);
            ResultSet rset = stmt.executeQuery(sql);
            JSONObject pojPrijavaDetails = new JSONObject();
            // Each row writes the same keys, so if there are several rows the last one wins. If
            // there are none, the object stays empty and is still offered for sending.
            while (rset.next()) {
                 pojPrijavaDetails.put("year", rset.getString(24));
                 pojPrijavaDetails.put("calculationNumber", rset.getString(1));
                 // Column 1 (o_broj_dokumenta) feeds both calculationNumber and documentNumber, so
                 // both always carry the same value.
                 pojPrijavaDetails.put("documentNumber", rset.getString(1));
                 pojPrijavaDetails.put("vatPeriod", rset.getString(17));
                 pojPrijavaDetails.put("documentDirection", rset.getString(13));
                 pojPrijavaDetails.put("documentType", rset.getString(5));
                 pojPrijavaDetails.put("internalInvoiceOption", rset.getString(18));
                 pojPrijavaDetails.put("relatedPartyIdentifier", rset.getString(14));
                 BigDecimal osnovica = BigDecimal.ZERO;
                 BigDecimal pdv = BigDecimal.ZERO;
                 
                 
                 // Each rate group uses three adjacent columns: description, base, then VAT. The
                 // description is always one column before the base and the VAT one after. Here
                 // that is 28, 29 and 30.
                 osnovica = rset.getBigDecimal(29);
                 // stripTrailingZeros together with toPlainString gives the shortest plain form.
                 // For example, 1500.00 becomes 1.5E+3 internally and prints as "1500", and 12.50
                 // prints as "12.5".
                 osnovica = osnovica.stripTrailingZeros();
                 pdv = rset.getBigDecimal(30);
                 pdv = pdv.stripTrailingZeros();
                // compareTo(...)==1 means strictly positive. The SQL applies Abs only to columns 7
                // to 11 and not to these base columns, so a zero or negative base takes the else
                // branch.
                if(osnovica.compareTo(BigDecimal.ZERO)==1)
                {            
                    pojPrijavaDetails.put("noRealEstateDescription10", rset.getString(28));
                    pojPrijavaDetails.put("noRealEstateBaseAmount10",osnovica.toPlainString());
                    pojPrijavaDetails.put("noRealEstateCalculatedVat10",pdv.toPlainString());
                }
                else{
                    // The keys are written as empty strings rather than left out, so every rate
                    // group is always present in the JSON.
                    pojPrijavaDetails.put("noRealEstateDescription10", "");
                    pojPrijavaDetails.put("noRealEstateBaseAmount10","");
                    pojPrijavaDetails.put("noRealEstateCalculatedVat10","");
                    
                }
                // Same pattern as above for columns 25 to 27.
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
              
                 // Same pattern for columns 34 to 36. The key spelling "Descriptio" is kept
                 // exactly as the receiving side reads it.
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
                // Same pattern for columns 31 to 33.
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
                    
                 // Same pattern for columns 40 to 42.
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
                 // Same pattern for columns 37 to 39.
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
                 // Same pattern for columns 46 to 48.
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
                 // Same pattern for columns 43 to 45.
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
                
                // Related-document data is added only when at least one row exists in
                // dokumenta_odobrenje_zaduzenje for this document.
                if(brojOdobrenjaZaduzenja>0)
                {
                    // imaVezni selects which related structure is emitted: 1 for the array of
                    // related numbers, 0 for a date range only, and 2 for a document outside the
                    // system. It starts at 1, so with only nacin 0 rows the array is emitted.
                    int imaVezni=1;
                   JSONArray vezniDokument=new JSONArray();
                   JSONObject vezniDokumentDetails=new JSONObject();
                   JSONArray vezniDokumentVanSef=new JSONArray();
                   JSONObject vezniDokumentDetailsVanSef=new JSONObject();
                   String strVanSef="";
                   // Ordering by the row id makes "last row wins" below deterministic. Both
                   // relatedInvoiceOption and imaVezni end up reflecting the last matching row.
                   String sqlAvans=" SELECT dokumenta_odobrenje_zaduzenje.broj_dokumenta,dokumenta_odobrenje_zaduzenje.datumdokumenta,dokumenta_odobrenje_zaduzenje.nacin,dokumenta_odobrenje_zaduzenje.datum_kraj FROM dokumenta_odobrenje_zaduzenje WHERE dokumenta_odobrenje_zaduzenje.dokumenta_id = " + idDokumenta+" ORDER BY dokumenta_odobrenje_zaduzenje.dokumenta_odobrenje_zaduzenje_id";
                   
                   Statement stmtAvans = conn.createStatement();
                   ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);
                   // nacin: 0 = related document number, 1 = issue date range, 2 = document outside the system
                   while(rsetAvans.next()){
                       
                       // vezniDokumentDetails is a single object, so each nacin 0 row overwrites
                       // documentNumber. Only the last such number reaches relatedVatRecords.
                       if (rsetAvans.getInt(3)==0){
                           vezniDokumentDetails.put("documentNumber",rsetAvans.getString(1));
                           pojPrijavaDetails.put("relatedInvoiceOption","1");
                       }    
                        // A date-range row sets imaVezni to 0, so neither related array is emitted
                        // unless a later nacin 2 row sets it to 2.
                        if (rsetAvans.getInt(3)==1){
                           imaVezni=0;
                           pojPrijavaDetails.put("relatedInvoiceOption","2");
                           pojPrijavaDetails.put("relatedInvoiceIssueDateFrom",rsetAvans.getString(2));
                           pojPrijavaDetails.put("relatedInvoiceIssueDateTo",rsetAvans.getString(4));
                       }    
                        if (rsetAvans.getInt(3)==2){
                           // strVanSef holds the last nacin 2 document number, so
                           // relatedVatRecordOutOfSystem always gets exactly one entry.
                           imaVezni=2;
                           vezniDokumentDetailsVanSef.put("vansef",rsetAvans.getString(1));
                           strVanSef=(String)vezniDokumentDetailsVanSef.get("vansef");
                           pojPrijavaDetails.put("relatedInvoiceOption","1");
                        }  
                   }
                  
                   // At most one of relatedVatRecords or relatedVatRecordOutOfSystem is written
                   // per document, never both.
                   if(imaVezni==1){
                       vezniDokument.add(vezniDokumentDetails);
                       pojPrijavaDetails.put("relatedVatRecords", vezniDokument);
                   }
                    // This is reached only if a nacin 2 row came last among the mode-changing
                    // rows.
                    if(imaVezni==2){
                       vezniDokumentVanSef.add(strVanSef);
                       pojPrijavaDetails.put("relatedVatRecordOutOfSystem", vezniDokumentVanSef);
                   }
                }
            }
            
            
            
          // The JSON file is written to disk only when this setting equals 1. Otherwise the user
          // only sees the confirmation dialog.
          Integer stampaJson = vratiFolderZaJsonStampa(conn);
          int input=0;
          if (stampaJson == 1) {
                 // The file name is fixed, so each run writes the same name again. kreirajJsonFile
                 // returns the path, which is then shown to the user.
                 String fajlJsonOutput = kreirajJsonFile("pojedevidencija_zaduzenje_kolicina.json",pojPrijavaDetails);
                 input = JOptionPane.showConfirmDialog(null, "Snimljen JSON File\n" + fajlJsonOutput+
                        "\nZavršeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n","Ais-Pmm poruka za vas",JOptionPane.YES_NO_CANCEL_OPTION);
            
          }
        else
          {
           input = JOptionPane.showConfirmDialog(null, "Završeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n","Ais-Pmm poruka za vas",JOptionPane.YES_NO_CANCEL_OPTION);
          }
           // 0 is JOptionPane.YES_OPTION. No, Cancel, or closing the dialog all skip sending, and
           // the built JSON is discarded.
           if(input==0){
                 // The whole object is serialized once here. The document id and connection are
                 // passed along so the sending step can tie the response to this document.
                 slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(),idDokumenta,conn);
            }  
        }catch(SQLException ex)
        {
            // The exception is logged at SEVERE with no message text, and the user gets no dialog
            // about the failure.
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
