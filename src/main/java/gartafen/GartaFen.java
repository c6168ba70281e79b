package gartafen;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JOptionPane;

public class GartaFen {

    private static Date issueDate;
    private static Date avansDate;
    private static String strIssueDate;
    private static String urlPoreska;
    private static String apiKeyPoreska;
    private static int intObjektiId;
    private static int intSubjektiId;
    private static int intReasonid;
    private static String strKeyvarch;
    private static String strCategory;
    private static int izborPosla;

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try {
        String[] params = args;
        Map<String, String> map = new HashMap<String, String>();
        // Each argument is split on "=" and braces and commas are stripped, so a map printed as
        // "{driver=x, user=y}" and split on spaces still parses. An argument without "=" is
        // dropped, and with more than one "=" only the part between the first two is kept.
        for(String param : params){
            String[] p = param.split("=");
            String name = p[0];
            name = name.replace("{","");
            name = name.replace("}","");
            name = name.replace(",","");
            if(p.length > 1){
            String value = p[1];
            value = value.replace("{","");
            value = value.replace("}","");
            value = value.replace(",","");
            map.put(name,value);
            }
        }
            System.out.println("Priikaz kljuca driver...");
            System.out.println(map.get("driver"));
            System.out.println("Prikaz kljuca konekcija...");
            System.out.println(map.get("konekcija"));
            System.out.println("Prikaz kljuca dokumantaId...");
            System.out.println(map.get("dokumentaId"));
            System.out.println("Prikaz kljuca user...");
            System.out.println(map.get("user"));
            System.out.println("Prikaz kljuca lozinka...");
            // the password itself is never printed
            System.out.println(map.get("lozinka") != null ? "****" : null);
            System.out.println(map.keySet());
            System.out.println(map.get("oznakaFaktura"));
            System.out.println(map.keySet());
        // A missing "driver" or "konekcija" argument fails here with NullPointerException, which
        // the catch below does not handle.
        String driver = map.get("driver").replace(",","");
        Class.forName(driver);
        String konekcija = map.get("konekcija").replace(",","");
        String connectionURL = konekcija;
        Properties connectionProperties = new Properties();
        connectionProperties.put("user", map.get("user"));
        connectionProperties.put("password", map.get("lozinka"));
        Connection conn = DriverManager.getConnection(connectionURL, connectionProperties);
        // A missing or non-numeric "dokumentaId" throws an unchecked exception, so the program
        // ends before any JSON is built.
        Integer intDokumenta = Integer.parseInt(map.get("dokumentaId"));
        System.out.println("Prijava int...");
        System.out.println(intDokumenta);
        int oznakaTipaDokumenta = vratiTipDokumenta(intDokumenta,conn);
        System.out.println(oznakaTipaDokumenta);
        String oznakaFaktura = map.get("oznakaFaktura");
        System.out.println(oznakaFaktura);
        Integer izborEvidencije = vratiIzborEvidencije(conn);
        // The dialog only appears when vratiIzborEvidencije returns 1. Every other value goes
        // straight to izborPosla 2, the variant without the 3108 suffix.
        if(izborEvidencije == 1){
            Object[] opcije = {
                "<html><font size = 6 color=\"red\">Do 01.09.24", 
                "<html><font size = 6 color=\"green\">Od 01.09.24",
                "<html><font size = 6 color=\"blue\">Ponisti"};
            // This is reset before the dialog, so a value from an earlier run cannot carry over.
            izborPosla = 0;
            int n = JOptionPane.showOptionDialog(null,
            "<html><font size = 6 color=\"blue\">Izaberi opciju pojedinacna ?<br>",
            "Pojedinacna evidencija",
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null,     //do not use a custom Icon
            opcije,  //the titles of buttons
            opcije[1]); //default button title
            String strIzabrano = "";
            // Closing the dialog returns CLOSED_OPTION (-1), so default treats it the same as the
            // third button: izborPosla 3 and return.
            switch (n){
                case 0:
                    izborPosla = 1;
                    strIzabrano = "<html><font size = 6 color=\"red\">Izabrana pojedinacna<br>Do 01.09.2024<br>Stara evidencija<br>";
                    break;
                case 1:
                    izborPosla = 2;
                    strIzabrano = "<html><font size = 6 color=\"green\">Izabrana pojedinacna<br>Od 01.09.2024<br>Nova evidencija<br>";
                    break;
                case 2:
                    izborPosla = 3;
                    strIzabrano = "<html>Izabran<br>Prekid<br>";
                    break;
                default:
                    izborPosla = 3;
                    strIzabrano = "<html>Izabran<br>Prekid<br>";
                    break;
            }
            if(izborPosla == 3){return;}
            int odgovor = JOptionPane.showConfirmDialog(null,strIzabrano+"<html><font size = 6 color=\"blue\"><br>Da li ste sigurni ?<br><br></html>","Izbor pojedinacne evidencije",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
            // Only YES (0) goes on. NO, CANCEL and closing the window all leave without building
            // anything.
            if(odgovor != 0){return;}
        }else{
            izborPosla = 2;
        }        
        // oznakaFaktura is compared with equals, so a missing "oznakaFaktura" argument throws
        // NullPointerException. A code other than 380, 381, 383, 386 or 399 builds nothing and the
        // program still ends normally.
        if(oznakaFaktura.equals("380")){
            if(izborPosla == 1){
                napraviJsonRacun3108(intDokumenta,conn);
            }else{
                napraviJsonRacun(intDokumenta,conn);
            }
        }
        if(oznakaFaktura.equals("381")){
            if(izborPosla == 1){
                // For credit (381) and debit (383) notes, document type 2 picks the Kolicina
                // builder. Any other type picks the plain builder.
                if(oznakaTipaDokumenta == 2){
                napraviJsonKnjiznoOdobrenjeKolicina3108(intDokumenta,conn);
                }else{
                    napraviJsonKnjiznoOdobrenje3108(intDokumenta,conn);
                }
            }else{    
                if(oznakaTipaDokumenta == 2){
                    napraviJsonKnjiznoOdobrenjeKolicina(intDokumenta,conn);
                }else{
                    napraviJsonKnjiznoOdobrenje(intDokumenta,conn);
                }                
            }
        }
        if(oznakaFaktura.equals("383")){
            if(izborPosla == 1){
                if(oznakaTipaDokumenta == 2){
                    napraviJsonKnjiznoZaduzenjeKolicina3108(intDokumenta,conn);
                }else{
                    napraviJsonKnjiznoZaduzenje3108(intDokumenta,conn);
                }
            }else{    
                if(oznakaTipaDokumenta == 2){
                    napraviJsonKnjiznoZaduzenjeKolicina(intDokumenta,conn);
                }else{
                    napraviJsonKnjiznoZaduzenje(intDokumenta,conn);
                }                
            }
        }
        if(oznakaFaktura.equals("386")){
            if(izborPosla == 1){
                napraviJsonRacunAvans3108(intDokumenta,conn);
            }else{
                napraviJsonRacunAvans(intDokumenta,conn);
            }
        }
        if(oznakaFaktura.equals("399")){
            if(izborPosla == 1){
                napraviJsonNalogPdv3108(intDokumenta,conn);
            }else{
                napraviJsonNalogPdv(intDokumenta,conn);
            }
        }
    } catch (ClassNotFoundException | SQLException ex) {
        Logger.getLogger(GartaFen.class.getName()).log(Level.SEVERE, null, ex);
    }
}
    
}
