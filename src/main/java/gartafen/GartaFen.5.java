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

public class GartaFen 
{
    /**
     * Builds the JSON payload for a debit note (knjizno zaduzenje) from a document's
     * database rows, asks the user whether to send it, and sends it when confirmed.
     */
    private static void napraviJsonKnjiznoZaduzenje(int idDokumenta, Connection conn)
    {   
        try
        {
            // These formatters and strVreme are built but not used below.
            SimpleDateFormat strDatum = new SimpleDateFormat("YYYY-MM-dd");
            LocalDateTime myDateObj = LocalDateTime.now();
            DateTimeFormatter myTimeObj = DateTimeFormatter.ofPattern("HH:mm:ss"); 
            String strVreme = myDateObj.format(myTimeObj);
            //Ispuni promjenljive za knjizno zaduzenje
            ocitajPodatkeZaCreditNote(idDokumenta,conn);
            ocitajOslobodjenjePdvCreditNote(idDokumenta,conn);
            // idDokumenta is an int, so concatenating it into the function call yields only
            // digits.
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
            
            // The count is read once before the loop and decides for every row whether related
            // documents are added.
            int brojOdobrenjaZaduzenja = vratiBrojOdorenjaZaduzenja(idDokumenta,conn);
            
            Statement stmt = conn.createStatement();
            ResultSet rset = stmt.executeQuery(sql);
                            
            JSONObject pojPrijavaDetails = new JSONObject();
            // Each row writes the same keys, so with several rows the last one overwrites the
            // earlier values; with no rows the object stays empty and is still offered for
            // sending.
            while(rset.next())
            {
                pojPrijavaDetails.put("year",rset.getString(24));
                // calculationNumber and documentNumber both take column 1, the document number,
                // not the o_broj_kalkulacije column.
                pojPrijavaDetails.put("calculationNumber",rset.getString(1));
                pojPrijavaDetails.put("documentNumber",rset.getString(1));
                pojPrijavaDetails.put("vatPeriod",rset.getString(17));
                pojPrijavaDetails.put("documentDirection",rset.getString(13));
                pojPrijavaDetails.put("documentType",rset.getString(5));
                pojPrijavaDetails.put("internalInvoiceOption",rset.getString(18));
                pojPrijavaDetails.put("relatedPartyIdentifier",rset.getString(14));
                BigDecimal osnovica = BigDecimal.ZERO;
                BigDecimal pdv = BigDecimal.ZERO;
                // The column pairs follow the SELECT order: 29/30 are the lower rate base and VAT
                // outside ovj, 26/27 the higher rate; the groups below repeat this for the
                // no-charge and ovj columns, each reading its description one column earlier.
                osnovica = rset.getBigDecimal(29);
                // stripTrailingZeros with toPlainString turns 1500.00 into "1500" and 0.50 into
                // "0.5", keeping the amounts free of padding and exponent notation.
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(30);
                pdv = pdv.stripTrailingZeros();
                // compareTo returns 1 only for a strictly positive base, so a zero or negative
                // base sends the three fields of this rate group as empty strings instead of
                // numbers. A null column makes stripTrailingZeros throw NullPointerException,
                // which the SQLException handler does not catch.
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
                osnovica = rset.getBigDecimal(35);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(36);
                pdv = pdv.stripTrailingZeros();
                if(osnovica.compareTo(BigDecimal.ZERO)==1)
                {
                    // The key spelling "Descriptio" is kept exactly as written in this and the
                    // other no-charge groups; renaming it changes the JSON field names that are
                    // sent.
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
                
                
                
                
                // The related-document block is only built when vratiBrojOdorenjaZaduzenja reports
                // at least one linked row; with zero, no relatedInvoiceOption or related records
                // keys are written at all.
                if(brojOdobrenjaZaduzenja>0)
                { 
                    // imaVezni starts at 1 so plain links are the default; mode 1 sets it to 0,
                    // which attaches no related records, and mode 2 sets it to 2. Only the value
                    // left after the last row counts.
                    int imaVezni = 1;                    
                    JSONArray vezniDokument = new JSONArray();
                    JSONObject vezniDokumentDetails = new JSONObject();
                    
                    JSONArray vezniDokumentVanSef = new JSONArray();
                    JSONObject vezniDokumentDetailsVanSef = new JSONObject();   
                    String strVanSef = "";
                    
                    String sqlAvans = " SELECT dokumenta_odobrenje_zaduzenje.broj_dokumenta,dokumenta_odobrenje_zaduzenje.datumdokumenta,"+
                                      "dokumenta_odobrenje_zaduzenje.nacin,dokumenta_odobrenje_zaduzenje.datum_kraj "+
                                      "FROM dokumenta_odobrenje_zaduzenje "+
                                      "WHERE dokumenta_odobrenje_zaduzenje.dokumenta_id = "+idDokumenta+" "+ 
                                      "ORDER BY dokumenta_odobrenje_zaduzenje.dokumenta_odobrenje_zaduzenje_id";
                    Statement stmtAvans = conn.createStatement();
                    ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);
                    while(rsetAvans.next())
                    {
                        // Column 3 (nacin) picks the link mode: 0 links a document by number, 1
                        // gives a date range, 2 names a document outside the system. Each row
                        // overwrites relatedInvoiceOption, so with mixed modes the last row in id
                        // order wins.
                        if(rsetAvans.getInt(3)==0)
                        {
                            // Every mode-0 row writes into the same object, so only the last
                            // document number survives and relatedVatRecords always holds at most
                            // one entry.
                            vezniDokumentDetails.put("documentNumber",rsetAvans.getString(1)); 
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
                            vezniDokumentDetailsVanSef.put("vansef",rsetAvans.getString(1)); 
                            strVanSef = (String) vezniDokumentDetailsVanSef.get("vansef");
                            pojPrijavaDetails.put("relatedInvoiceOption","1");
                          
                        }
                    }
                    if(imaVezni == 1)
                    {
                        vezniDokument.add(vezniDokumentDetails);
                        pojPrijavaDetails.put("relatedVatRecords",vezniDokument);
                    }
                    if(imaVezni == 2)
                    {
                        // Only the last out-of-system number is kept, because strVanSef is
                        // overwritten on each mode-2 row.
                        vezniDokumentVanSef.add(strVanSef);
                        pojPrijavaDetails.put("relatedVatRecordOutOfSystem",vezniDokumentVanSef);
                    }
                    
                }
                
            }
            // A value of 1 also writes the payload to a file before asking; any other value only
            // asks.
            Integer stampaJson = vratiFolderZaJsonStampa(conn);
            int input = 0;
            if (stampaJson == 1) {
                String fajlJsonOutput = kreirajJsonFile("pojedevidencija_zaduzenje.json", pojPrijavaDetails);
                input = JOptionPane.showConfirmDialog(null,
                        "Snimljen JSON File\n" + fajlJsonOutput + "\nZavršeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n",
                        "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            } else {
                input = JOptionPane.showConfirmDialog(null, "Završeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n",
                        "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            }
            // OK_OPTION equals YES_OPTION, so only the Yes answer sends; No, Cancel or closing the
            // dialog leave the document unsent.
            if(input==JOptionPane.OK_OPTION)
            {
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(),idDokumenta,conn);//Normalno slanje
            }
        }
        catch(SQLException ex)
        {
            // Database errors are only logged; the user sees no dialog and nothing is sent.
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
        }
    }    
}
