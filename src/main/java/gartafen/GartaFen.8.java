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
             * Builds the single VAT record JSON for document idDokumenta, optionally saves it to a
             * file, and sends it only when the user answers Yes. Any SQLException is logged and
             * the user gets no dialog.
             */
            private static void napraviJsonNalogPdv(int idDokumenta,Connection connection) {

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("YYYY-MM-dd");
            LocalDateTime myDateObj = LocalDateTime.now();
            DateTimeFormatter myTimeObj = DateTimeFormatter.ofPattern("HH:mm:ss");
            String myTimeSta = myDateObj.format(myTimeObj);
            ocitajPodatkeZaPdvRacun(idDokumenta, connection);
            // Every rset column below is read by position, so the numbers follow this SELECT list:
            // 1 is o_broj_dokumenta, 18 is o_vrsta_promene, 49 is o_status_popdv and 50 is
            // o_avansni_racun. Adding, removing or reordering a column here shifts every later
            // index.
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
            // Both counts are read before the row loop and only decide whether the prepayment
            // block and the approval or charge block run at all.
            int brojAvasaZaNaogPdv = vratiBrojAvansaNalogPdv(idDokumenta, connection);
            int brojOdobrenjaZaduzenja = vratiBrojOdorenjaZaduzenja(idDokumenta, connection);

            // Later puts under the same key replace earlier ones, so the order of the blocks below
            // decides the final value of keys such as relatedInternalInvoiceOption and
            // relatedVatRecords.
            JSONObject pojPrijavaDetails = new JSONObject();
            
            // The function is expected to return one row. With several rows the last row's values
            // win, and with none the JSON stays empty and is still offered for sending.
            while (rset.next()) {
                pojPrijavaDetails.put("year", rset.getString(24));
                pojPrijavaDetails.put("calculationNumber", rset.getString(1));
                pojPrijavaDetails.put("documentNumber", "");
                pojPrijavaDetails.put("vatPeriod", rset.getString(17));
                pojPrijavaDetails.put("documentDirection", rset.getString(13));
                pojPrijavaDetails.put("documentType", rset.getString(5));
                pojPrijavaDetails.put("internalInvoiceOption", rset.getString(18));
                pojPrijavaDetails.put("internalInvoiceNumber", "0");
                pojPrijavaDetails.put("relatedPartyIdentifier", rset.getString(14));
                

                // Change type "2" adds the prepayment basis and date and starts
                // relatedInternalInvoiceOption at "0". The checks below may overwrite that value.
                if (rset.getString(18).equals("2")) {
                    pojPrijavaDetails.put("basisForPrepayment",rset.getString(6));
                    pojPrijavaDetails.put("prepaymentDate", rset.getString(3));
                    pojPrijavaDetails.put("relatedInternalInvoiceOption", "0");
                }
                // Change type "4" combined with o_avansni_racun equal to 3 forces
                // relatedInternalInvoiceOption to "2". The same test is repeated in the approval
                // block so the "1" written there does not win.
                if (rset.getString(18).equals("4") && rset.getInt(50)==3) {
                    pojPrijavaDetails.put("relatedInternalInvoiceOption", "2");
                }
                BigDecimal iznosRacuna=rset.getBigDecimal(11);
                BigDecimal racunOsnovicaVisaStopa = rset.getBigDecimal(8);
                BigDecimal racunOsnovicaNizaStopa = rset.getBigDecimal(9);
                BigDecimal racunUkupanPdv = rset.getBigDecimal(10);
//Pocetak Definisani podaci pretodni racuni
                BigDecimal iznosAvansa = new BigDecimal(0);
                BigDecimal osnovicaVisaStopa = new BigDecimal(0);
                BigDecimal osnovicaNizaStopa = new BigDecimal(0);
                BigDecimal ukpanPdv = new BigDecimal(0);
                BigDecimal racunPdvVisaStopa = rset.getBigDecimal(23);
                BigDecimal racunPdvNizaStopa = rset.getBigDecimal(24);
                BigDecimal pdvVisa = new BigDecimal(0);
                BigDecimal pdvNiza = new BigDecimal(0);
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
                // The invoice VAT amounts are reduced by the summed prepayment VAT only in this
                // branch. Without prepayments the database values are used as they are and are not
                // rounded here.
                if (brojAvasaZaNaogPdv > 0) {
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
                    // Each prepayment row adds one related record that carries only its
                    // internalInvoiceNumber, and sets relatedInternalInvoiceOption to "2". If the
                    // query returns no rows, neither key is written by this loop.
                    while (rsetAvans.next()) {
                        JSONObject vezniDokumentDetails = new JSONObject();
                        pojPrijavaDetails.put("relatedInternalInvoiceOption", "2");
                        vezniDokumentDetails.put("internalInvoiceNumber", rsetAvans.getString(1));
                        // A NULL column in a prepayment row is skipped, which counts it as zero in
                        // the sums.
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
                        // The same array is put again on every pass, so the key ends up holding
                        // all prepayment rows.
                        pojPrijavaDetails.put("relatedVatRecords", vezniDokument);
                    }
                    // Only VAT amounts are reduced by the prepayment sums. Bases and the invoice
                    // total are just rounded to 2 decimals with HALF_UP. For example, a total VAT
                    // of 200.00 with prepayment VAT 50.00 and 30.005 gives 119.995, which is
                    // reported as 120.00.
                    iznosRacuna = iznosRacuna.setScale(2, RoundingMode.HALF_UP);
                    racunOsnovicaVisaStopa = racunOsnovicaVisaStopa.setScale(2, RoundingMode.HALF_UP);
                    racunOsnovicaNizaStopa = racunOsnovicaNizaStopa.setScale(2, RoundingMode.HALF_UP);
                    racunUkupanPdv = racunUkupanPdv.add(ukpanPdv.negate());
                    racunUkupanPdv = racunUkupanPdv.setScale(2, RoundingMode.HALF_UP);
                    racunPdvVisaStopa = racunPdvVisaStopa.add(pdvVisa.negate());
                    racunPdvVisaStopa = racunPdvVisaStopa.setScale(2, RoundingMode.HALF_UP);
                    racunPdvNizaStopa = racunPdvNizaStopa.add(pdvNiza.negate());
                    racunPdvNizaStopa = racunPdvNizaStopa.setScale(2, RoundingMode.HALF_UP);

                    racunOsnovicaVisaOsimOvj = racunOsnovicaVisaOsimOvj.setScale(2, RoundingMode.HALF_UP);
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
                // Each of the eight groups below reports a base and its VAT only when the base is
                // strictly positive. A zero or negative base writes empty strings for the
                // description, base and VAT keys, so all keys are always present.
                BigDecimal osnovica = BigDecimal.ZERO;
                BigDecimal pdv = BigDecimal.ZERO;
                osnovica = racunOsnovicaNizaOsimOvj;
                // stripTrailingZeros followed by toPlainString writes 1500.00 as "1500" and 12.50
                // as "12.5". Plain form avoids the exponent notation "1.5E+3" that toString would
                // give after stripping.
                osnovica = osnovica.stripTrailingZeros();
                pdv = racunObPdvNizaOsimOvj;
                pdv = pdv.stripTrailingZeros();
                // compareTo returns 1 only for a value greater than zero, so negative bases fall
                // into the empty branch.
                if (osnovica.compareTo(BigDecimal.ZERO) == 1) {
                    // The "10" keys take the lower-rate (niza) columns and the "20" keys take the
                    // higher-rate (visa) columns, each with its matching description column.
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

                // The total VAT is written with its full scale, without stripTrailingZeros, so in
                // the prepayment branch it always has two decimals, for example "120.00".
                pojPrijavaDetails.put("totalCalculatedVat", racunUkupanPdv.toPlainString());
                // For each row, nacin (column 3) chooses how the related document is reported: 0
                // means a related record by number, 1 means an issue date range from
                // datumdokumenta to datum_kraj, and 2 means a number outside the system. Rows are
                // read in id order.
                if (brojOdobrenjaZaduzenja > 0) {
                    // imaVezni holds the nacin of the last row read, using 1 for nacin 0 and 0 for
                    // nacin 1, and stays 1 if no row matches. With mixed rows only the last row's
                    // kind is written out after the loop.
                    int imaVezni = 1;
                    JSONArray vezniDokument = new JSONArray();
                    // A single details object is reused, so with several nacin 0 rows only the
                    // last document number is kept.
                    JSONObject vezniDokumentDetails = new JSONObject();
                    JSONArray vezniDokumentVanSef = new JSONArray();
                    JSONObject vezniDokumentDetailsVanSef = new JSONObject();
                    String sqlAvans = " SELECT dokumenta_odobrenje_zaduzenje.broj_dokumenta,dokumenta_odobrenje_zaduzenje.datumdokumenta,dokumenta_odobrenje_zaduzenje.nacin,dokumenta_odobrenje_zaduzenje.datum_kraj FROM dokumenta_odobrenje_zaduzenje WHERE dokumenta_odobrenje_zaduzenje.dokumenta_id = " + idDokumenta + " ORDER BY dokumenta_odobrenje_zaduzenje.dokumenta_odobrenje_zaduzenje_id";
                    Statement stmtAvans = connection.createStatement();
                    ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);
                    String strVanSef = "";
                    while (rsetAvans.next()) {
                        if (rsetAvans.getInt(3) == 0) {
                            vezniDokumentDetails.put("documentNumber", rsetAvans.getString(1));
                            vezniDokumentDetails.put("internalInvoiceNumber", rsetAvans.getString(1));

                            // Every nacin sets relatedInvoiceOption "0" and
                            // relatedInternalInvoiceOption "1", replacing the "2" set by the
                            // prepayment loop, unless the change type 4 and o_avansni_racun 3 test
                            // puts "2" back.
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
                            // The number goes through the JSON object only to be read back as a
                            // String, and only the last nacin 2 number is kept.
                            vezniDokumentDetailsVanSef.put("vansef", rsetAvans.getString(1));
                            strVanSef = (String) vezniDokumentDetailsVanSef.get("vansef");

                            pojPrijavaDetails.put("relatedInvoiceOption", "0");
                            pojPrijavaDetails.put("relatedInternalInvoiceOption", "1");
                            if (rset.getString(18).equals("4") && rset.getInt(50)==3) {
                                pojPrijavaDetails.put("relatedInternalInvoiceOption", "2");
                            }
                        }
                    }
                    // In the nacin 0 case relatedVatRecords is replaced by this block's array,
                    // which drops any prepayment records put earlier.
                    if (imaVezni == 1) {
                        vezniDokument.add(vezniDokumentDetails);
                        pojPrijavaDetails.put("relatedVatRecords", vezniDokument);
                    }

                    // For nacin 2, relatedVatRecords is set to the still-empty array and the
                    // number goes in relatedVatRecordOutOfSystem instead.
                    if (imaVezni == 2) {
                        vezniDokumentVanSef.add(strVanSef);
                        pojPrijavaDetails.put("relatedVatRecords", vezniDokument);
                        pojPrijavaDetails.put("relatedVatRecordOutOfSystem", vezniDokumentVanSef);
                    }
                }
            }
            // A value of 1 means save the JSON to a file and then ask. Any other value only asks.
            Integer stampaJson = vratiFolderZaJsonStampa(connection);
            int input;
            if (stampaJson == 1) {//0 samo slanje 1-snimi i salji
                String fajlJsonOutput = kreirajJsonFile("pojedevidencija_nalog_pdv.json", pojPrijavaDetails);
                input = JOptionPane.showConfirmDialog(null,
                        "Snimljen JSON File\n"+fajlJsonOutput+"\nZavršeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n",
                        "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
                
            } else {
                input = JOptionPane.showConfirmDialog(null,
                        "Završeno formiranje JSON:\nStringa\nDa li saljete JSON\nna sajt poreske uprave\n",
                        "Ais-Pmm poruka za vas", JOptionPane.YES_NO_CANCEL_OPTION);
            }
            // 0 is JOptionPane.YES_OPTION. No, Cancel or closing the dialog skips sending.
            if (input == 0) {
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, connection);
            }
        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
