package gartafen;

import static gartafen.Okruzenje.*;
import static org.junit.jupiter.api.Assertions.*;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GartaFenTest {

    @BeforeAll
    static void stub() throws Exception {
        pokreniStub();
    }

    @BeforeEach
    void baza() throws Exception {
        novaBaza();
    }

    @Test
    void j8SlanjeCuvaIdPoreske() throws Exception {
        pokreni(1, "380", NOVA, DA, DA);
        System.out.println(poruke);
        System.out.println(dnevnikStuba());
    }
}
