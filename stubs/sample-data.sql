-- Sample data standing in for what the accounting system writes; load after src/main/sql/schema.sql
-- into a new database (the ids below are those of a fresh database).
-- The subject points at the tax-service stand-in stubs/PoreskaStub.java on this machine.
INSERT INTO subjekti (url_poreska, api_key_poreska)
VALUES ('https://localhost:18443/api/publicApi', 'kljuc-proba');

INSERT INTO nadzor (nadzor_skraceno, nadzor_vrednost)
VALUES ('SNIM_JSON', '1'), ('IZB_EVID', '1'), ('FOLD_JSON', 'json');

INSERT INTO vrstadokumenta (tip_dokumenta) VALUES (1), (2);  -- 1 po vrednosti, 2 po kolicini

INSERT INTO oslobodjenje_pdv (keyvarch, category) VALUES ('PDV-RS-24-1-1', 'E');

INSERT INTO dokumenta (subjekti_id, objekti_id, vrstadokumenta_id, broj_dokumenta, broj_kalkulacije,
    datum_slanja, datum_prometa, datum_placanja, tip_dokumenta, opis_transakcije, pravo_na_prethodni,
    vrsta_fakture, pib_kupca, jbkjs_kupca, ino_faktura, vat_period, vrsta_promene)
VALUES
    (1, 1, 1, 'F-2024-101', 'KAL-1', '2024-10-16', '2024-10-15', '2024-10-30', '380', 'Prodaja', '1', '1', '100200300', '', false, '10', '1'),  -- 1 racun
    (1, 1, 1, 'F-2024-102', 'KAL-2', '2024-10-21', '2024-10-20', '2024-11-05', '380', 'Prodaja uz avanse', '1', '1', '100200300', '', false, '10', '1'),  -- 2 racun sa dva avansa
    (1, 1, 1, 'A-2024-011', 'KAL-3', '2024-10-02', '2024-10-01', '2024-10-01', '386', 'Avans', '1', '1', '100200300', '', false, '10', '1'),  -- 3 avansni racun
    (1, 1, 1, 'A-2024-012', 'KAL-4', '2024-10-06', '2024-10-05', '2024-10-05', '386', 'Avans', '1', '1', '100200300', '', false, '10', '1'),  -- 4 avansni racun
    (1, 1, 1, 'K-2024-001', 'KAL-5', '2024-10-26', '2024-10-25', '2024-10-25', '381', 'Popust', '1', '1', '100200300', '', false, '10', '1'),  -- 5 knjizno odobrenje
    (1, 1, 2, 'K-2024-002', 'KAL-6', '2024-10-28', '2024-10-27', '2024-10-27', '381', 'Povrat robe', '1', '1', '100200300', '', false, '10', '1'),  -- 6 odobrenje po kolicini
    (1, 1, 1, 'Z-2024-001', 'KAL-7', '2024-10-29', '2024-10-28', '2024-10-28', '383', 'Naknadno zaduzenje', '1', '1', '100200300', '', false, '10', '1'),  -- 7 knjizno zaduzenje
    (1, 1, 2, 'Z-2024-002', 'KAL-8', '2024-10-30', '2024-10-29', '2024-10-29', '383', 'Dodatna kolicina', '1', '1', '100200300', '', false, '10', '1'),  -- 8 zaduzenje po kolicini
    (1, 1, 1, 'N-2024-001', 'KAL-9', '2024-10-31', '2024-10-31', '2024-10-31', '399', 'Interni racun', '1', '1', '100200300', '', false, '10', '4'),  -- 9 nalog PDV
    (1, 1, 1, 'F-2024-150', 'KAL-10', '2024-12-30', '2024-12-30', '2025-01-15', '380', 'Prodaja', '1', '1', '100200300', '', false, '12', '1'),  -- 10 promet 30.12.2024
    (1, 1, 1, 'F-2024-151', 'KAL-11', '2024-10-16', '2024-10-15', '2024-10-30', '380', 'Prodaja', '1', '1', '100200300', '', false, '', '1');  -- 11 prazan vat_period

INSERT INTO dokumenta_pdvi (dokumenta_id, stopa, osnovica, iznos_pdv, ovj, bez_naknade, opis, reasonid)
VALUES
    (1, 20, 1000, 200, false, false, 'Roba', NULL),
    (1, 10, 500, 50, false, false, 'Hrana', NULL),
    (1, 20, 2000, 400, true, false, 'Stan', NULL),
    (1, 10, 100, 10, false, true, 'Poklon', 1),
    (2, 20, 1000, 200, false, false, 'Roba', NULL),
    (2, 10, 500, 50, false, false, 'Hrana', NULL),
    (2, 20, 300, 60, true, true, 'Ustupljen prostor', NULL),
    (3, 20, 200, 40, false, false, 'Avans roba', NULL),
    (3, 10, 100, 10, false, false, 'Avans hrana', NULL),
    (4, 20, 300, 60, false, false, 'Avans roba', NULL),
    (5, 20, 100, 20, false, false, 'Popust roba', NULL),
    (5, 10, 50, 5, false, false, 'Popust hrana', NULL),
    (6, 20, -200, -40, false, false, 'Povrat robe', NULL),
    (6, 10, -100, -10, false, false, 'Povrat hrane', NULL),
    (7, 20, 150, 30, false, false, 'Naknadno zaduzenje', NULL),
    (7, 10, 20, 2, false, true, 'Uzorak', NULL),
    (8, 20, 400, 80, false, false, 'Dodatna roba', NULL),
    (8, 10, 100, 10, false, false, 'Dodatna hrana', NULL),
    (9, 20, 1000, 200, false, false, 'Usluga', NULL),
    (9, 10, 200, 20, false, false, 'Hrana', NULL),
    (10, 20, 500, 100, false, false, 'Roba', NULL),
    (10, 10, 200, 20, false, false, 'Hrana', NULL),
    (11, 20, 100, 20, false, false, 'Roba', NULL);

INSERT INTO naknadni_popust_dok (dokumenta_id, reasonid) VALUES (5, 1);

-- invoice 2 takes in advance 3 (in the system) and advance 4 (outside it)
INSERT INTO dokumenta_avans (dokumenta_id, avans_dokumenta_id, nacin_vezni_dokument)
VALUES (2, 3, 1), (2, 4, 2);

INSERT INTO dokumenta_odobrenje_zaduzenje (dokumenta_id, broj_dokumenta, datumdokumenta, nacin, datum_kraj)
VALUES
    (5, 'F-2024-101', '2024-10-15', 0, NULL),
    (5, 'F-2024-102', '2024-10-20', 0, NULL),
    (6, NULL, '2024-10-01', 1, '2024-10-31'),
    (7, 'VAN-2024-7', '2024-09-30', 2, NULL),
    (7, 'VAN-2024-8', '2024-09-30', 2, NULL),
    (8, 'F-2024-102', '2024-10-20', 0, NULL),
    (8, 'F-2024-101', '2024-10-15', 0, NULL),
    (9, 'F-2024-101', '2024-10-15', 0, NULL);

INSERT INTO nalog_pdv (dokumenta_id, broj_racuna, status_popdv, avansni_racun)
VALUES (9, 'R-2024-500', '1', 3);

INSERT INTO nalog_pdv_avans (nalog_pdv_id, avans_dokumenta_id, opis_avansa)
VALUES (1, 3, 'Avans A-2024-011');
