package gartafen;
import java.math.BigDecimal;
import java.math.RoundingMode;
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
   * Builds the per-invoice JSON record for document idDokumenta from the database, optionally
   * saves it to a file, and asks the user before sending it. Any SQLException is only logged, so
   * on a database error nothing is sent and the caller gets no signal.
   */
  private static void napraviJsonRacun(int idDokumenta, Connection conn) {
    try {
            SimpleDateFormat formatter = new SimpleDateFormat("YYYY-MM-dd");
            LocalDateTime myDateObj = LocalDateTime.now(); // Create a date object
            DateTimeFormatter myTimeObj = DateTimeFormatter.ofPattern("HH:mm:ss");
            String time = myDateObj.format(myTimeObj);
            // These two reads run before the main query. Their results are not used in this
            // method, so only their side effects matter here.
            ocitajPodatkeZaRacun(idDokumenta, conn);
            ocitajOslobodjenjePdv(idDokumenta, conn);

            // Columns are read below by position, not by name, so the order of this select list is
            // part of the contract. Adding, removing or reordering a column shifts every
            // rset.getX(n) after it.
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
            
            // The advance count is read once, before the row loop. It decides whether the advance
            // branch runs for every row of the main query.
            int brojAvasaZaRacun=vratiBrojAvansa(idDokumenta,conn);
            
            JSONObject pojPrijavaDetails = new JSONObject();
            // Each row writes into the same JSON object, so if the function returns several rows
            // the last one wins for every key. If it returns no rows, the object stays empty but
            // is still offered for saving and sending.
            while ( rset.next() ) {
                pojPrijavaDetails.put("year", rset.getString(24));
                // The calculation number and the document number both come from column 1
                // (o_broj_dokumenta), so they are always equal.
                pojPrijavaDetails.put("calculationNumber",rset.getString(1));
                pojPrijavaDetails.put("documentNumber",rset.getString(1));
                pojPrijavaDetails.put("vatPeriod",rset.getString(17));
                pojPrijavaDetails.put("documentDirection",rset.getString(13));
                pojPrijavaDetails.put("documentType",rset.getString(5));
                pojPrijavaDetails.put("internalInvoiceOption",rset.getString(18));
                pojPrijavaDetails.put("relatedPartyIdentifier",rset.getString(14));
                BigDecimal iznosRacuna = rset.getBigDecimal(11);
                // All advance accumulators start at zero, so they stay zero when there are no
                // advances or when every advance column is null. The zero start makes the
                // subtraction further down a no-op in those cases.
                BigDecimal iznosAvansa = new BigDecimal(0);
                BigDecimal racunOsnovicaVisaStopa = rset.getBigDecimal(8);
                BigDecimal racunOsnovicaNizaStopa = rset.getBigDecimal(9);
                BigDecimal racunUkupanPdv = rset.getBigDecimal(10);
                
                BigDecimal osnovicaVisaStopa = new BigDecimal(0);
                BigDecimal osnovicaNizaStopa =  new BigDecimal(0);
                BigDecimal pdvVisaStopa =  new BigDecimal(0);
                BigDecimal pdvNizaStopa =  new BigDecimal(0);
                BigDecimal racunPdvVisaStopa = rset.getBigDecimal(22);
                BigDecimal racunPdvNizaStopa = rset.getBigDecimal(23);
                
                BigDecimal ukpanPdv =  new BigDecimal(0);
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
                
                BigDecimal osnovicaVisaOsimOvj = new BigDecimal(0);
                BigDecimal obPdvVisaOsimOvj = new BigDecimal(0);
                BigDecimal osnovicaNizaOsimOvj = new BigDecimal(0);
                BigDecimal obPdvNizaOsimOvj = new BigDecimal(0);
                BigDecimal osnovicaVisaBezNaknadeOsimOvj = new BigDecimal(0);
                BigDecimal obPdvVisaBezNaknadeOsimOvj = new BigDecimal(0);
                BigDecimal osnovicaNizaBezNaknadeOsimOvj = new BigDecimal(0);
                BigDecimal obPdvNizaBezNaknadeOsimOvj = new BigDecimal(0);
                BigDecimal osnovicaVisaOvj = new BigDecimal(0);
                BigDecimal obPdvVisaOvj = new BigDecimal(0);
                BigDecimal osnovicaNizaOvj = new BigDecimal(0);
                BigDecimal obPdvNizaOvj = new BigDecimal(0);
                BigDecimal osnovicaVisaBezNaknadeOvj = new BigDecimal(0);
                BigDecimal obPdvVisaBezNaknadeOvj = new BigDecimal(0);
                BigDecimal osnovicaNizaBezNaknadeOvj = new BigDecimal(0);
                BigDecimal obPdvNizaBezNaknadeOvj = new BigDecimal(0);
                
                //relatedVatRecordOutOfSystem - ovaj objekat se samo cuva uz ovu vrednost vezni-2
                //imammo avans-------------------
                if(brojAvasaZaRacun>0){
                        JSONArray vezniDokument= new JSONArray();
                        JSONObject vezniRelatedVatRecordsDetails = new JSONObject();
                        JSONArray vezniDokumentVanSef= new JSONArray();
                        JSONObject vezniRelatedVatRecodsOutOfSistemDetails = new JSONObject();
                        JSONObject vezniDokumentDetailsVanSef = new JSONObject();
                        String strVanSef="";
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
                        pojPrijavaDetails.put("relatedInvoiceOption", "3");
                        int imaVezni=1;
                        // Each advance row adds its amounts to the running totals. A null column
                        // is skipped rather than treated as an error, so a partly filled advance
                        // row still counts for the columns it has.
                        while(rsetAvans.next()){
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
                            // Column 26 gives the linking method. A value of 2 puts the advance
                            // number in the out-of-system list. Any other value, including SQL
                            // NULL, which getInt returns as 0, puts it in the in-system list as an
                            // object holding documentNumber.
                            if(rsetAvans.getInt(26)==2){
                                imaVezni=2;
                                // The number goes through the map and back out unchanged, so the
                                // list ends up holding the plain advance number string.
                                vezniDokumentDetailsVanSef.put("vansef",rsetAvans.getString(1));
                                strVanSef=(String) vezniDokumentDetailsVanSef.get("vansef");
                                vezniDokumentVanSef.add(strVanSef);
                            }
                            else{
                                // A fresh object is created for every advance, so each list entry
                                // is its own object and later rows do not overwrite earlier
                                // entries.
                                vezniRelatedVatRecordsDetails = new JSONObject();
                                vezniRelatedVatRecordsDetails.put("documentNumber", rsetAvans.getString(1));
                                vezniDokument.add(vezniRelatedVatRecordsDetails);
                            }     
                        }
                        // PDV racuna se umanjuje za PDV iz avansa, pa se sve zaokruzuje na 2 decimale
                        iznosRacuna = iznosRacuna.setScale(2, RoundingMode.HALF_UP);
                        racunOsnovicaVisaStopa=racunOsnovicaVisaStopa.setScale(2, RoundingMode.HALF_UP);
                        racunOsnovicaNizaStopa=racunOsnovicaNizaStopa.setScale(2, RoundingMode.HALF_UP);
                        // Adding the negated sum is the same as subtract. The result can go
                        // negative if the advances carry more VAT than the invoice.
                        racunUkupanPdv=racunUkupanPdv.add(ukpanPdv.negate());
                        racunUkupanPdv=racunUkupanPdv.setScale(2, RoundingMode.HALF_UP);
                        racunPdvVisaStopa=racunPdvVisaStopa.add(pdvVisaStopa.negate());
                        racunPdvVisaStopa=racunPdvVisaStopa.setScale(2, RoundingMode.HALF_UP);
                        racunPdvNizaStopa=racunPdvNizaStopa.add(pdvNizaStopa.negate());
                        racunPdvNizaStopa=racunPdvNizaStopa.setScale(2, RoundingMode.HALF_UP);
                        racunOsnovicaVisaOsimOvj=racunOsnovicaVisaOsimOvj.setScale(2, RoundingMode.HALF_UP);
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
                
                        // The record gets only one of the two link lists. If any single advance
                        // uses method 2, the whole record switches to relatedVatRecordOutOfSystem
                        // and the in-system list built from the other rows is not sent.
                        if(imaVezni==2){
                            pojPrijavaDetails.put("relatedVatRecordOutOfSystem", vezniDokumentVanSef);
                        }
                        else{
                            pojPrijavaDetails.put("relatedVatRecords", vezniDokument);
                        }
                    
                    }
                    // Each rate and category block is filled only when its base is strictly
                    // positive. A zero, negative or rounded-to-zero base gives empty strings
                    // instead. Either way the three keys are always present, so the output has the
                    // same set of keys for every invoice.
                    if(racunOsnovicaNizaOsimOvj.compareTo(BigDecimal.ZERO)==1){
                        // The description is taken from the same row as the amounts. Its column
                        // (28) sits just before the base column (29) in the select list.
                        pojPrijavaDetails.put("noRealEstateDescription10", rset.getString(28));
                        // stripTrailingZeros followed by toPlainString prints amounts without
                        // padding and without exponent form. For example, 120.00 becomes "120" and
                        // 1.50 becomes "1.5". Stripping alone would turn 100.00 into 1E+2, which
                        // toPlainString prints back as "100".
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
                    // This is the higher-rate counterpart of the block above. It uses description
                    // column 25, base column 26 and VAT column 27.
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
                // The real-estate block at the lower rate. It uses description 40, base 41 and VAT
                // 42.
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
                // The no-charge real-estate block at the lower rate. It uses description 46, base
                // 47 and VAT 48.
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
                // The total VAT is written with toPlainString but without stripTrailingZeros, so
                // it keeps its scale. With advances it prints as, for example, "120.00", while the
                // per-rate amounts print as "120".
                pojPrijavaDetails.put("totalCalculatedVat", racunUkupanPdv.toPlainString());
            }//while od glavnog dela slanja
            
            // Only a setting of 1 saves a JSON file before the prompt; any other value shows the
            // prompt without saving. Unboxing the Integer here would throw if the setting came
            // back null.
            Integer stampaJson=vratiFolderZaJsonStampa(conn);
            
            int input=0;
            if(stampaJson==1){
                String fajlJsonOutput=kreirajJsonFile("pojedevidencija_racun.json",pojPrijavaDetails);
                input = JOptionPane.showConfirmDialog(null,"Snimljen JSON File\n"+fajlJsonOutput+"\nZavršeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n","Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            }
            else{
                input = JOptionPane.showConfirmDialog(null,"Završeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n","Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            }
            // 0 is JOptionPane.YES_OPTION. No, Cancel and closing the dialog all skip sending, so
            // the record is built but never submitted.
            if(input==0){
            
                // The whole object is serialized in one call right before sending. Because the
                // keys sit in a map, their order in the output is not guaranteed.
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(),idDokumenta,conn);
            }
        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
