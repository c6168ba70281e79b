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
     * Builds one filing as a JSON object from the pojedinacna_prijava_racun row of the given
     * document. It then asks the user whether to send it, and sends only on a Yes answer.
     */
    private static void napraviJsonKnjiznoOdobrenjeKolicina(int idDokumenta, Connection conn) {

        try {

            new SimpleDateFormat("YYYY-MM-dd");
            LocalDateTime myDateObj = LocalDateTime.now();

            DateTimeFormatter myTimeObj = DateTimeFormatter.ofPattern("HH:mm:ss");
            myDateObj.format(myTimeObj);

            ocitajPodatkeZaRacun(idDokumenta, conn);

            ocitajOslobodjenjePdv(idDokumenta, conn);

            String sql = "SELECT o_broj_dokumenta,o_datum_slanja,o_datum_prometa,o_datum_placanja,o_tip_dokumenta,o_opis_transacije,Abs(o_iznoz_racuna),Abs(o_osnovica_visa),"
                    + "Abs(o_osnovica_niza),Abs(o_ukupan_pdv),Abs(o_ukupno_za_placanje),o_pravo_na_pretodni,o_vrsta_fakture,o_pib_kupca,o_jbkjs_kupca,o_ino_faktura,o_vat_period,"
                    + "o_vrsta_promene,o_broj_kalkulacije,o_opis_visa_stopa,o_opis_niza_stopa,abs(o_ob_pdv_visa),abs(o_ob_pdv_niza),o_godina,o_opis_visa_stopa_osim_ovj,abs(o_osnovica_visa_osim_ovj),abs(o_ob_pdv_visa_osim_ovj),o_opis_niza_stopa_osim_ovj,"
                    + "abs(o_osnovica_niza_osim_ovj),abs(o_ob_pdv_niza_osim_ovj),o_opis_visa_stopa_bez_naknade_osim_ovj,abs(o_osnovica_visa_bez_naknade_osim_ovj),abs(o_ob_pdv_visa_bez_naknade_osim_ovj),o_opis_niza_stopa_bez_naknade_osim_ovj,abs(o_osnovica_niza_bez_naknade_osim_ovj),abs(o_ob_pdv_niza_bez_naknade_osim_ovj),"
                    + "o_opis_visa_stopa_ovj,Abs(o_osnovica_visa_ovj),Abs(o_ob_pdv_visa_ovj),o_opis_niza_stopa_ovj,Abs(o_osnovica_niza_ovj),Abs(o_ob_pdv_niza_ovj),o_opis_visa_stopa_bez_naknade_ovj"
                    + ",abs(o_osnovica_visa_bez_naknade_ovj),abs(o_ob_pdv_visa_bez_naknade_ovj),o_opis_niza_stopa_bez_naknade_ovj,abs(o_osnovica_niza_bez_naknade_ovj),abs(o_ob_pdv_niza_bez_naknade_ovj) FROM pojedinacna_prijava_racun(" + idDokumenta + ")";
            Statement stmt = conn.createStatement();

            // The count is read before the main query. Only a count above zero adds the
            // related-document fields inside the loop.
            int brojOdobrenjaZaduzenja = vratiBrojOdorenjaZaduzenja(idDokumenta, conn);

            ResultSet rset = stmt.executeQuery(sql);
            JSONObject pojPrijavaDetails = new JSONObject();

            // Every row writes the same keys, so with several rows the last row's values win. With
            // no rows the object stays empty, but the dialog is still shown and an empty object
            // can be sent.
            while (rset.next()) {
                pojPrijavaDetails.put("year", rset.getString(24));
                // Both calculationNumber and documentNumber take column 1, so they always hold the
                // same value.
                pojPrijavaDetails.put("calculationNumber", rset.getString(1));
                pojPrijavaDetails.put("documentNumber", rset.getString(1));
                pojPrijavaDetails.put("vatPeriod", rset.getString(17));
                pojPrijavaDetails.put("documentDirection", rset.getString(13));
                pojPrijavaDetails.put("documentType", rset.getString(5));
                pojPrijavaDetails.put("internalInvoiceOption", rset.getString(18));
                pojPrijavaDetails.put("relatedPartyIdentifier", rset.getString(14));

                // Each of the eight blocks below follows one pattern: base at column N, VAT at
                // N+1, description at N-1. The query wraps these amounts in Abs, so they are never
                // negative. A block is filled only when its base is strictly positive; otherwise
                // all three keys get empty strings, so every key is always present.
                BigDecimal osnovica = BigDecimal.ZERO;
                BigDecimal pdv = BigDecimal.ZERO;
                osnovica = rset.getBigDecimal(29);
                // stripTrailingZeros followed by toPlainString gives the shortest plain decimal.
                // For example, 1500.00 becomes "1500" rather than "1.5E+3", and 12.50 becomes
                // "12.5".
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
                osnovica = rset.getBigDecimal(35);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(36);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    // The JSON keys are written exactly as spelled here, including "Descriptio".
                    // Changing any key string changes the produced JSON.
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
                    // imaVezni decides which related-document field is written after the loop. It
                    // stays 1 by default and on nacin 0, becomes 0 on nacin 1 (date range, no
                    // list), and becomes 2 on nacin 2 (out-of-system number). Rows come ordered by
                    // their id, so the last row whose nacin changes it decides the outcome. A
                    // later nacin 0 row does not reset it back to 1.
                    int imaVezni = 1;
                    JSONArray vezniDokument = new JSONArray();
                    JSONObject vezniDokumentDetails = new JSONObject();

                    JSONArray vezniDokumentVanSef = new JSONArray();
                    JSONObject vezniDokumentDetailsVanSef = new JSONObject();
                    String strVanSef = "";

                    // dokumenta_id is taken from the int parameter, so only a number is inserted
                    // into this text.
                    String sqlAvans = " SELECT dokumenta_odobrenje_zaduzenje.broj_dokumenta,dokumenta_odobrenje_zaduzenje.datumdokumenta,dokumenta_odobrenje_zaduzenje.nacin,"
                            + "dokumenta_odobrenje_zaduzenje.datum_kraj "
                            + "FROM dokumenta_odobrenje_zaduzenje "
                            + "WHERE dokumenta_odobrenje_zaduzenje.dokumenta_id = " + idDokumenta
                            + " ORDER BY dokumenta_odobrenje_zaduzenje.dokumenta_odobrenje_zaduzenje_id";

                    Statement stmtAvans = conn.createStatement();
                    ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);

                    while (rsetAvans.next()) {
                        if (rsetAvans.getInt(3) == 0) {
                            // Each nacin 0 row overwrites the same object, so only the last such
                            // document number is kept. The array gets at most one entry.
                            vezniDokumentDetails.put("documentNumber", rsetAvans.getString(1));
                            // relatedInvoiceOption is overwritten by each row, so the last row's
                            // nacin sets its value.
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
                            vezniDokumentDetailsVanSef.put("vansef", rsetAvans.getString(1));
                            // Only the last nacin 2 number survives. It is added to the array
                            // below as a single string, not as an object.
                            strVanSef = (String) vezniDokumentDetailsVanSef.get("vansef");
                            pojPrijavaDetails.put("relatedInvoiceOption", "1");
                        }
                    }

                    // If no row has nacin 0, 1 or 2, imaVezni stays 1 and a list with one empty
                    // object is written.
                    if (imaVezni == 1) {
                        vezniDokument.add(vezniDokumentDetails);
                        pojPrijavaDetails.put("relatedVatRecords", vezniDokument);
                    }
                    if (imaVezni == 2) {
                        vezniDokumentVanSef.add(strVanSef);
                        pojPrijavaDetails.put("relatedVatRecordOutOfSystem", vezniDokumentVanSef);
                    }
                }
            }
            // This value is unboxed for the comparison. Only 1 writes the JSON to a file first;
            // any other value skips the file and shows the shorter dialog.
            Integer stampaJson = vratiFolderZaJsonStampa(conn);
            int input = 0;
            if (stampaJson == 1) {
                String fajlJsonOutput = kreirajJsonFile("pojedevidencija_odobrenje_kolicina.json", pojPrijavaDetails);
                input = JOptionPane.showConfirmDialog(null, "Snimljen JSON File\n" + fajlJsonOutput + "\nZavršeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n", "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);

            } else {
                input = JOptionPane.showConfirmDialog(null, "Završeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n", "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            }

            // 0 is the Yes answer of the dialog. No, Cancel and closing the dialog all skip
            // sending.
            if (input == 0) {
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, conn);
            }

        } catch (SQLException ex) {
            // SQL errors are only logged. When one occurs, the dialog is not shown and nothing is
            // sent.
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
