package gartafen;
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

    private static String strIssueDate;

    /**
     * Builds one JSON object for document idDokumenta from pojedinacna_prijava_popust_3108. It
     * asks the user whether to send it and, on Yes, passes it to slanjeJsonNaHttpClient. It
     * optionally saves the object to a file first.
     */
    private static void napraviJsonKnjiznoOdobrenje3108(int idDokumenta, Connection conn) {

        try {
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
            LocalDateTime myDateObj = LocalDateTime.now();
            DateTimeFormatter myTimeObj = DateTimeFormatter.ofPattern("HH:mm:ss");

            myDateObj.format(myTimeObj);

            String sql;
            Statement stmt;
            ResultSet rset;
            JSONObject pojPrijavaDetails;
            System.out.println(idDokumenta);
            // Both lookups run before the main query, on the same connection.
            ocitajPodatkeZaCreditNote(idDokumenta, conn);
            ocitajOslobodjenjePdvCreditNote(idDokumenta, conn);
            System.out.println(strIssueDate);
            // Unlike the two methods below, this one reads from the popust function and keeps
            // signed amounts with no Abs.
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
            // The count is read once, before the loop. It decides for every row whether
            // relatedDocuments is built.
            int brojOdobrenjaZaduzenja = vratiBrojOdorenjaZaduzenja(idDokumenta, conn);
            // Every row of the result overwrites the same keys, so only the last row's values
            // reach the JSON. With no rows the object stays empty and "{}" is still offered for
            // saving and sending.
            while (rset.next()) {
                pojPrijavaDetails.put("documentNumber", "");
                // Dates are rendered as year-month-day with zero padding. A NULL date column fails
                // inside format.
                pojPrijavaDetails.put("turnoverDate", dt.format(rset.getDate(3)));
                pojPrijavaDetails.put("paymentDate", dt.format(rset.getDate(4)));
                pojPrijavaDetails.put("documentType", rset.getString(5));
                // Column indices follow the SELECT list order: 1 broj_dokumenta, 3-4 dates, 5 tip,
                // 6 opis, 7-11 amounts, 12 pravo, 13 vrsta_fakture, 14 pib, 16 ino, 17 vat_period,
                // 20-21 stopa descriptions, 22-23 pdv per rate, 24 godina. Columns 2, 15, 18 and
                // 19 are selected but not read, so reordering the SELECT means renumbering here.
                pojPrijavaDetails.put("year", rset.getString(24));
                pojPrijavaDetails.put("turnoverDescription", rset.getString(6));
                // getBigDecimal returns null for SQL NULL, so any of these amount columns being
                // NULL throws here. Amounts go into the JSON as strings, not numbers.
                pojPrijavaDetails.put("turnoverAmount", rset.getBigDecimal(7).toString());
                pojPrijavaDetails.put("vatBaseAmount20", rset.getBigDecimal(8).toString());
                pojPrijavaDetails.put("vatBaseAmount10", rset.getBigDecimal(9).toString());
                pojPrijavaDetails.put("vatAmount", rset.getBigDecimal(10).toString());
                pojPrijavaDetails.put("vatAmount20", rset.getBigDecimal(22).toString());
                pojPrijavaDetails.put("vatAmount10", rset.getBigDecimal(23).toString());
                pojPrijavaDetails.put("totalAmount", rset.getBigDecimal(11).toString());
                pojPrijavaDetails.put("vatDeductionRight", rset.getString(12));
                if (brojOdobrenjaZaduzenja > 0) {
                    JSONArray vezniDokument = new JSONArray();
                    JSONObject vezniDokumentDetails = new JSONObject();
                    String sqlAvans = " SELECT dokumenta_odobrenje_zaduzenje.broj_dokumenta,dokumenta_odobrenje_zaduzenje.datumdokumenta "
                            + "FROM dokumenta_odobrenje_zaduzenje "
                            + "WHERE dokumenta_odobrenje_zaduzenje.dokumenta_id = " + idDokumenta + ""
                            + " ORDER BY dokumenta_odobrenje_zaduzenje.dokumenta_odobrenje_zaduzenje_id";
                    Statement stmtAvans = conn.createStatement();
                    ResultSet rsetAvans = stmtAvans.executeQuery(sqlAvans);
                    // Each related row puts into the same object, so only the last documentNumber,
                    // in ORDER BY id order, remains. The array always holds exactly one element.
                    while (rsetAvans.next()) {
                        vezniDokumentDetails.put("documentNumber", rsetAvans.getString(1));

                    }
                    vezniDokument.add(vezniDokumentDetails);
                    pojPrijavaDetails.put("relatedDocuments", vezniDokument);
                }

                pojPrijavaDetails.put("documentDirection", rset.getString(13));
                pojPrijavaDetails.put("relatedPartyIdentifier", rset.getString(14));
                // getBoolean maps SQL NULL to false, so a missing ino flag is sent as false.
                pojPrijavaDetails.put("foreignDocument", rset.getBoolean(16));
                pojPrijavaDetails.put("turnoverDescription20", rset.getString(20));
                pojPrijavaDetails.put("turnoverDescription10", rset.getString(21));
                pojPrijavaDetails.put("vatPeriod", rset.getString(17));
                // calculationNumber carries column 1, o_broj_dokumenta, while documentNumber above
                // is always the empty string.
                pojPrijavaDetails.put("calculationNumber", rset.getString(1));
                pojPrijavaDetails.put("basisForPrepayment", "");
            }
            System.out.println(pojPrijavaDetails.toJSONString());
            Integer stampaJson = vratiFolderZaJsonStampa(conn);
            int input = 0;
            // The Integer is unboxed here, so vratiFolderZaJsonStampa must not return null. A
            // NullPointerException would not be caught by the SQLException handler below.
            if (stampaJson == 1) {
                // The file name is fixed per method, so each run of this method writes to the same
                // name.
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
            // Zero is JOptionPane.YES_OPTION. No, Cancel and closing the dialog (-1) all skip
            // sending, and the JSON is then dropped unless it was already written to a file.
            if (input == 0) {
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, conn);
            }

        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Same flow as napraviJsonKnjiznoOdobrenje3108, but it reads from
     * pojedinacna_prijava_racun_3108 after the racun lookups and uses its own output file name.
     */
    private static void napraviJsonKnjiznoOdobrenjeKolicina3108(int idDokumenta, Connection conn) {

        try {
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
            LocalDateTime myDateObj = LocalDateTime.now();
            DateTimeFormatter myTimeObj = DateTimeFormatter.ofPattern("HH:mm:ss");

            myDateObj.format(myTimeObj);

            String sql;
            Statement stmt;
            ResultSet rset;
            JSONObject pojPrijavaDetails;

            ocitajPodatkeZaRacun(idDokumenta, conn);
            ocitajOslobodjenjePdv(idDokumenta, conn);

            // Abs turns every amount, including both per-rate VAT columns, into a non-negative
            // value before it reaches the JSON.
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
            // Here the count is taken after createStatement and before executeQuery. Both run on
            // the same connection.
            int brojOdobrenjaZaduzenja = vratiBrojOdorenjaZaduzenja(idDokumenta, conn);
            rset = stmt.executeQuery(sql);
            pojPrijavaDetails = new JSONObject();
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
            if (stampaJson == 1) {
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
            if (input == 0) {
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, conn);
            }

        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Same flow as the quantity odobrenje method, with the same source function. The differences
     * are the per-rate VAT columns and the extra relatedVatDocumentId key.
     */
    private static void napraviJsonKnjiznoZaduzenjeKolicina3108(int idDokumenta, Connection conn) {

        try {
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
            LocalDateTime myDateObj = LocalDateTime.now();
            DateTimeFormatter myTimeObj = DateTimeFormatter.ofPattern("HH:mm:ss");

            myDateObj.format(myTimeObj);

            String sql;
            Statement stmt;
            ResultSet rset;
            JSONObject pojPrijavaDetails;

            ocitajPodatkeZaRacun(idDokumenta, conn);
            ocitajOslobodjenjePdv(idDokumenta, conn);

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
            int brojOdobrenjaZaduzenja = vratiBrojOdorenjaZaduzenja(idDokumenta, conn);
            rset = stmt.executeQuery(sql);
            pojPrijavaDetails = new JSONObject();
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
                        // number 0, next to the last documentNumber.
                        vezniDokumentDetails.put("relatedVatDocumentId", 0);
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
            if (stampaJson == 1) {
                // This output file name differs from the two odobrenje methods, so the three
                // variants do not overwrite one another's files.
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
            if (input == 0) {
                slanjeJsonNaHttpClient(pojPrijavaDetails.toJSONString(), idDokumenta, conn);
            }

        } catch (SQLException ex) {
            Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
