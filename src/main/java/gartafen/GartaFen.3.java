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
import org.json.simple.JSONObject;

public class GartaFen {

    /**
     * Builds the JSON for an advance-payment invoice from the row returned by
     * pojedinacna_prijava_racun(idDokumenta), optionally saves it to a file, and sends it only if
     * the user picks Yes. SQL errors are logged and nothing is sent.
     */
    private static void napraviJsonRacunAvans(int idDokumenta, Connection conn) {

        Statement stmt = null;
        ResultSet rset = null;
        try {
            SimpleDateFormat DateForInMarker = new SimpleDateFormat("YYYY-MM-dd");
            LocalDateTime myDateObj = LocalDateTime.now();
            DateTimeFormatter myTimeObj = DateTimeFormatter.ofPattern("HH:mm:ss");
            String tdy = myDateObj.format(myTimeObj);

            // Both reads run before the main query. Their results are not used further on in this
            // method.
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

            // Every row overwrites the same keys, so if the function returns several rows only the
            // last one survives. If it returns none, the object stays empty and can still be saved
            // and sent.
            while (rset.next()) {

                pojPrijavaDetails.put("year", rset.getString(24));
                // Column 1, o_broj_dokumenta, fills both calculationNumber and documentNumber.
                // Column 19, o_broj_kalkulacije, is never read.
                pojPrijavaDetails.put("calculationNumber", rset.getString(1));
                pojPrijavaDetails.put("documentNumber", rset.getString(1));
                pojPrijavaDetails.put("vatPeriod", rset.getString(17));
                pojPrijavaDetails.put("documentDirection", rset.getString(13));
                pojPrijavaDetails.put("documentType", rset.getString(5));
                pojPrijavaDetails.put("internalInvoiceOption", rset.getString(18));
                pojPrijavaDetails.put("relatedPartyIdentifier", rset.getString(14));

                // These zero starting values are replaced straight away. A NULL column makes
                // getBigDecimal return null, and then stripTrailingZeros throws a
                // NullPointerException, which the SQLException handler does not catch.
                BigDecimal osnovica = new BigDecimal("0.00");
                BigDecimal pdv = new BigDecimal("0.00");

                osnovica = rset.getBigDecimal(29);
                // stripTrailingZeros drops padding, so 1500.00 becomes 15E+2. toPlainString then
                // writes it back as "1500", and 0.50 is written as "0.5".
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(30);
                pdv = pdv.stripTrailingZeros();
                // Only a strictly positive base fills the group. compareTo ignores scale, so 0,
                // 0.00 and any negative base all take the else branch.
                if (osnovica.compareTo(new BigDecimal("0.00")) == 1) {
                    pojPrijavaDetails.put("noRealEstateDescription10", rset.getString(28));
                    pojPrijavaDetails.put("noRealEstateBaseAmount10", osnovica.toPlainString());
                    pojPrijavaDetails.put("noRealEstateCalculatedVat10", pdv.toPlainString());
                } else {
                    // An empty group still writes all three keys with "" so the JSON always has
                    // the same set of keys.
                    pojPrijavaDetails.put("noRealEstateDescription10", "");
                    pojPrijavaDetails.put("noRealEstateBaseAmount10", "");
                    pojPrijavaDetails.put("noRealEstateCalculatedVat10", "");
                }

                // Each block uses a column triple: description, base, VAT. The "10" keys take the
                // lower-rate columns, for example 28, 29 and 30, and the "20" keys take the
                // higher-rate columns, for example 25, 26 and 27. The lower-rate block comes
                // first, even though its columns sit later in the SELECT.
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

                osnovica = rset.getBigDecimal(35);
                osnovica = osnovica.stripTrailingZeros();
                pdv = rset.getBigDecimal(36);
                pdv = pdv.stripTrailingZeros();
                if (osnovica.compareTo(new BigDecimal("0.00")) == 1) {
                    // The keys spelled "Descriptio" must stay exactly as written, because the
                    // receiving side matches JSON keys by name.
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

                // Columns 37 to 48 are the _ovj groups and map to the realEstate keys. Columns 25
                // to 36 are the _osim_ovj groups and map to the noRealEstate keys.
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

                // The total VAT is written even when it is zero, unlike the per-rate groups. A
                // NULL value here fails in the same way as above.
                BigDecimal totalPdv = rset.getBigDecimal(10);
                totalPdv = totalPdv.stripTrailingZeros();
                pojPrijavaDetails.put("totalCalculatedVat", totalPdv.toPlainString());
                // prepaymentDate takes o_datum_slanja, column 2, as the driver renders it to text.
                pojPrijavaDetails.put("prepaymentDate", rset.getString(2));

            }

            // The value is unboxed when compared with 1, so a null return would throw.
            Integer stampaJson = vratiFolderZaJsonStampa(conn);
            int input = 0;
            // Only a value of 1 writes the file. In both branches the user is then asked whether
            // to send.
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
            // 0 is JOptionPane.YES_OPTION. No, Cancel and closing the dialog (-1) all skip the
            // send.
            if (input == 0) {
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, conn);
            }
        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
