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
            SimpleDateFormat dateFormat = new SimpleDateFormat("YYYY-MM-dd");
            LocalDateTime myDateObj = LocalDateTime.now();
            DateTimeFormatter myTimeObj = DateTimeFormatter.ofPattern("HH:mm:ss");
            String ktime = myDateObj.format(myTimeObj);
            ocitajPodatkeZaCreditNote(idDokument, conn);
            ocitajOslobodjenjePdvCreditNote(idDokument, conn);

            // The SELECT list order is what the reads below depend on, because every value is read
            // by column position. Reordering or adding a column here shifts all the indexes in the
            // loop. idDokument is an int, so only a plain number is concatenated into the text.
            String sql = "SELECT o_broj_dokumenta,o_datum_slanja,o_datum_prometa,o_datum_placanja,o_tip_dokumenta,o_opis_transacije,o_iznoz_racuna,o_osnovica_visa,o_osnovica_niza,o_ukupan_pdv,o_ukupno_za_placanje,o_pravo_na_pretodni,o_vrsta_fakture,o_pib_kupca,o_jbkjs_kupca,o_ino_faktura,o_vat_period,o_vrsta_promene,o_broj_kalkulacije,o_opis_visa_stopa,o_opis_niza_stopa,o_pdv_visa,o_pdv_niza,o_godina,o_opis_visa_stopa_osim_ovj,o_osnovica_visa_osim_ovj,o_ob_pdv_visa_osim_ovj,o_opis_niza_stopa_osim_ovj,o_osnovica_niza_osim_ovj,o_ob_pdv_niza_osim_ovj,o_opis_visa_stopa_bez_naknade_osim_ovj,o_osnovica_visa_bez_naknade_osim_ovj,o_ob_pdv_visa_bez_naknade_osim_ovj,o_opis_niza_stopa_bez_naknade_osim_ovj,o_osnovica_niza_bez_naknade_osim_ovj,o_ob_pdv_niza_bez_naknade_osim_ovj,o_opis_visa_stopa_ovj,o_osnovica_visa_ovj,o_ob_pdv_visa_ovj,o_opis_niza_stopa_ovj,o_osnovica_niza_ovj,o_ob_pdv_niza_ovj,o_opis_visa_stopa_bez_naknade_ovj,o_osnovica_visa_bez_naknade_ovj,o_ob_pdv_visa_bez_naknade_ovj,o_opis_niza_stopa_bez_naknade_ovj,o_osnovica_niza_bez_naknade_ovj,o_ob_pdv_niza_bez_naknade_ovj FROM pojedinacna_prijava_popust(" + idDokument + ")";

            stmt = conn.createStatement();
            rset = stmt.executeQuery(sql);
            JSONObject pojPrijavaDetails = new JSONObject();
            //proveri da li postoje vezni dokumenti za knjizno odobrenje/zaduzenje
            int brojOdobrenjaZaduzenja = vratiBrojOdorenjaZaduzenja(idDokument, conn);
            // Each row writes the same keys into one JSONObject, so when several rows come back
            // the last row's values are sent. With no rows the object stays empty, but the save
            // and send prompts still appear.
            while (rset.next()) {

                pojPrijavaDetails.put("year", rset.getString(24));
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
                osnovica = rset.getBigDecimal(29);
                // stripTrailingZeros with toPlainString drops insignificant decimals without
                // switching to exponent form. For example, 1500.00 becomes "1500" and 1200.50
                // becomes "1200.5".
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(30);
                pdv = pdv.stripTrailingZeros();
                // compareTo returns 1 only for a strictly positive base. For a zero or negative
                // base, all three fields of the group are still sent, but as empty strings, so the
                // keys are always present.
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    // Suffix 10 groups read the "niza" columns and suffix 20 groups read the
                    // "visa" columns. Each group reads its description from the column just before
                    // its base and VAT pair.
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
                osnovica = rset.getBigDecimal(35);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(36);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    // The key spelling "Descriptio" is kept as it stands, because the receiving
                    // side matches these names exactly.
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
                // Related documents are looked up only when the helper reports at least one.
                // Otherwise no relatedInvoiceOption or related fields are added.
                if (brojOdobrenjaZaduzenja > 0) {
                    // imaVezni starts at 1, so rows with nacin 0 alone produce relatedVatRecords.
                    // A later nacin 1 row sets it to 0, and a later nacin 2 row sets it to 2. The
                    // last such row decides which block is attached below.
                    int imaVezni = 1;
                    JSONArray vezniDokument = new JSONArray();
                    JSONObject vezniDokumentDetails = new JSONObject();
                    //vezni dokument van sef
                    JSONArray vezniDokumentVanSef = new JSONArray();
                    JSONObject vezniDokumentDetailsVanSef = new JSONObject();
                    String strVanSef = "";
                    //nacin: 0 - broj veznog dokumenta, 1 - period izdavanja, 2 - vezni dokument van sef
                    String sqlAvans = " SELECT dokumenta_odobrenje_zaduzenje.broj_dokumenta,dokumenta_odobrenje_zaduzenje.datumdokumenta,dokumenta_odobrenje_zaduzenje.nacin,dokumenta_odobrenje_zaduzenje.datum_kraj FROM dokumenta_odobrenje_zaduzenje WHERE dokumenta_odobrenje_zaduzenje.dokumenta_id = " + idDokument + " ORDER BY dokumenta_odobrenje_zaduzenje.dokumenta_odobrenje_zaduzenje_id";
                    Statement stmtAvans = conn.createStatement();
                    ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);
                    // Rows come ordered by their id, and every later row overwrites the keys set
                    // by an earlier one. With several nacin 0 rows, only the last document number
                    // survives, because there is a single details object.
                    while (rsetAvans.next()) {
                        if (rsetAvans.getInt(3) == 0) {
                            vezniDokumentDetails.put("documentNumber", rsetAvans.getString(1));
                            pojPrijavaDetails.put("relatedInvoiceOption", "1");
                        }
                        if (rsetAvans.getInt(3) == 1) {
                            imaVezni = 0;
                            pojPrijavaDetails.put("relatedInvoiceOption", "2");
                            // A nacin 1 row sends a date range instead of a document. Its dates
                            // are taken from datumdokumenta and datum_kraj.
                            pojPrijavaDetails.put("relatedInvoiceIssueDateFrom", rsetAvans.getString(2));
                            pojPrijavaDetails.put("relatedInvoiceIssueDateTo", rsetAvans.getString(4));
                        }
                        if (rsetAvans.getInt(3) == 2) {
                            imaVezni = 2;
                            vezniDokumentDetailsVanSef.put("vansef", rsetAvans.getString(1));
                            // The number is read back from the map, so strVanSef holds the last
                            // out-of-system number seen. The array below therefore carries one
                            // plain string, not an object.
                            strVanSef = (String) vezniDokumentDetailsVanSef.get("vansef");
                            pojPrijavaDetails.put("relatedInvoiceOption", "1");

                        }
                    }
                    // With imaVezni at 1 and no nacin 0 row, an array holding one empty object is
                    // still attached.
                    if (imaVezni == 1) {
                        vezniDokument.add(vezniDokumentDetails);
                        pojPrijavaDetails.put("relatedVatRecords", vezniDokument);
                    }
                    if (imaVezni == 2) {
                        //van sef
                        vezniDokumentVanSef.add(strVanSef);
                        pojPrijavaDetails.put("relatedVatRecordOutOfSystem", vezniDokumentVanSef);
                    }
                }
                // calculationNumber is written again from column 1, the same value it was given at
                // the start of the row.
                pojPrijavaDetails.put("calculationNumber", rset.getString(1));

            }//end while
            // ako je json flag ukljucen snimi json file, pa pitaj za slanje na http klijent
            Integer stampaJson = vratiFolderZaJsonStampa(conn);
            int input = 0;
            if (stampaJson == 1) {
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
            // A result of 0 is YES_OPTION. Choosing No, choosing Cancel or closing the dialog all
            // skip sending.
            if (input == 0) {
                // The JSON text sent is whatever the last row and the related-document loop left
                // in the object.
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokument, conn);
            }

        } catch (SQLException ex) {
            // An SQLException is only logged. The user gets no dialog, and nothing is saved or
            // sent.
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
