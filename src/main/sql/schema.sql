-- Tables and functions of the accounting system's database that GartaFen reads.
-- Load into an empty database: psql -d <db> -f src/main/sql/schema.sql

CREATE TABLE nadzor (
    nadzor_id serial PRIMARY KEY,
    nadzor_skraceno varchar(20) NOT NULL,
    nadzor_vrednost varchar(200)
);

CREATE TABLE subjekti (
    subjekti_id serial PRIMARY KEY,
    url_poreska varchar(200),
    api_key_poreska varchar(100)
);

CREATE TABLE vrstadokumenta (
    vrstadokumenta_id serial PRIMARY KEY,
    tip_dokumenta int  -- 2 = po kolicini
);

CREATE TABLE oslobodjenje_pdv (
    reasonid serial PRIMARY KEY,
    keyvarch varchar(50),
    category varchar(10)
);

CREATE TABLE dokumenta (
    dokumenta_id serial PRIMARY KEY,
    subjekti_id int REFERENCES subjekti,
    objekti_id int,
    vrstadokumenta_id int REFERENCES vrstadokumenta,
    invoice_id bigint,
    sales_invoice_id bigint,
    broj_dokumenta varchar(50),
    broj_kalkulacije varchar(50),
    datum_slanja date,
    datum_prometa date,
    datum_placanja date,
    tip_dokumenta varchar(10),
    opis_transakcije varchar(200),
    pravo_na_prethodni varchar(10),
    vrsta_fakture varchar(10),
    pib_kupca varchar(20),
    jbkjs_kupca varchar(20),
    ino_faktura boolean,
    vat_period varchar(10),
    vrsta_promene varchar(10)
);

-- stopa 20 is the higher rate (visa), 10 the lower (niza); ovj marks real estate,
-- bez_naknade a supply without charge.
CREATE TABLE dokumenta_pdvi (
    dokumenta_pdvi_id serial PRIMARY KEY,
    dokumenta_id int NOT NULL REFERENCES dokumenta,
    stopa numeric(5,2) NOT NULL,
    osnovica numeric(15,2) NOT NULL,
    iznos_pdv numeric(15,2) NOT NULL,
    ovj boolean NOT NULL DEFAULT false,
    bez_naknade boolean NOT NULL DEFAULT false,
    opis varchar(200),
    reasonid int REFERENCES oslobodjenje_pdv,
    otislo_sef int DEFAULT 0
);

CREATE TABLE naknadni_popust_dok (
    naknadni_popust_dok_id serial PRIMARY KEY,
    dokumenta_id int REFERENCES dokumenta,
    reasonid int REFERENCES oslobodjenje_pdv
);

-- avans_dokumenta_id is the advance invoice taken into the invoice dokumenta_id.
CREATE TABLE dokumenta_avans (
    dokumenta_avans_id serial PRIMARY KEY,
    dokumenta_id int REFERENCES dokumenta,
    avans_dokumenta_id int REFERENCES dokumenta,
    nacin_vezni_dokument int
);

-- nacin: 0 number of the related document, 1 date range, 2 document outside the system.
CREATE TABLE dokumenta_odobrenje_zaduzenje (
    dokumenta_odobrenje_zaduzenje_id serial PRIMARY KEY,
    dokumenta_id int REFERENCES dokumenta,
    broj_dokumenta varchar(50),
    datumdokumenta date,
    nacin int,
    datum_kraj date
);

CREATE TABLE nalog_pdv (
    nalog_pdv_id serial PRIMARY KEY,
    dokumenta_id int REFERENCES dokumenta,
    broj_racuna varchar(50),
    status_popdv varchar(10),
    avansni_racun int
);

CREATE TABLE nalog_pdv_avans (
    nalog_pdv_avans_id serial PRIMARY KEY,
    nalog_pdv_id int REFERENCES nalog_pdv,
    avans_dokumenta_id int REFERENCES dokumenta,
    opis_avansa varchar(200)
);

-- Each VAT row with its rate and group, e.g. 'visa_osim_ovj' or 'niza_bez_naknade_ovj'.
CREATE VIEW v_pdvi_grupe AS
SELECT p.*,
    CASE WHEN p.stopa = 20 THEN 'visa' WHEN p.stopa = 10 THEN 'niza' END || '_'
    || CASE WHEN p.bez_naknade THEN 'bez_naknade_' ELSE '' END
    || CASE WHEN p.ovj THEN 'ovj' ELSE 'osim_ovj' END AS grupa
FROM dokumenta_pdvi p;

-- One row per document: its header and the totals of its VAT rows (0 where there are none).
CREATE VIEW v_pojedinacna_prijava AS
SELECT d.dokumenta_id AS o_dokumenta_id,
    d.broj_dokumenta AS o_broj_dokumenta,
    d.datum_slanja AS o_datum_slanja,
    d.datum_prometa AS o_datum_prometa,
    d.datum_placanja AS o_datum_placanja,
    d.tip_dokumenta AS o_tip_dokumenta,
    d.opis_transakcije AS o_opis_transacije,
    d.pravo_na_prethodni AS o_pravo_na_pretodni,
    d.vrsta_fakture AS o_vrsta_fakture,
    d.pib_kupca AS o_pib_kupca,
    d.jbkjs_kupca AS o_jbkjs_kupca,
    d.ino_faktura AS o_ino_faktura,
    d.vat_period AS o_vat_period,
    d.vrsta_promene AS o_vrsta_promene,
    d.broj_kalkulacije AS o_broj_kalkulacije,
    extract(year FROM d.datum_prometa)::int AS o_godina,
    coalesce(sum(p.osnovica + p.iznos_pdv), 0) AS o_iznoz_racuna,
    coalesce(sum(p.osnovica + p.iznos_pdv), 0) AS o_ukupno_za_placanje,
    coalesce(sum(p.iznos_pdv), 0) AS o_ukupan_pdv,
    coalesce(sum(p.osnovica) FILTER (WHERE p.stopa = 20), 0) AS o_osnovica_visa,
    coalesce(sum(p.osnovica) FILTER (WHERE p.stopa = 10), 0) AS o_osnovica_niza,
    coalesce(sum(p.iznos_pdv) FILTER (WHERE p.stopa = 20), 0) AS o_pdv_visa,
    coalesce(sum(p.iznos_pdv) FILTER (WHERE p.stopa = 10), 0) AS o_pdv_niza,
    coalesce(sum(p.iznos_pdv) FILTER (WHERE p.stopa = 20), 0) AS o_ob_pdv_visa,
    coalesce(sum(p.iznos_pdv) FILTER (WHERE p.stopa = 10), 0) AS o_ob_pdv_niza,
    string_agg(p.opis, ', ' ORDER BY p.dokumenta_pdvi_id) FILTER (WHERE p.stopa = 20) AS o_opis_visa_stopa,
    string_agg(p.opis, ', ' ORDER BY p.dokumenta_pdvi_id) FILTER (WHERE p.stopa = 10) AS o_opis_niza_stopa,
    string_agg(p.opis, ', ' ORDER BY p.dokumenta_pdvi_id) FILTER (WHERE p.grupa = 'visa_osim_ovj') AS o_opis_visa_stopa_osim_ovj,
    coalesce(sum(p.osnovica) FILTER (WHERE p.grupa = 'visa_osim_ovj'), 0) AS o_osnovica_visa_osim_ovj,
    coalesce(sum(p.iznos_pdv) FILTER (WHERE p.grupa = 'visa_osim_ovj'), 0) AS o_ob_pdv_visa_osim_ovj,
    string_agg(p.opis, ', ' ORDER BY p.dokumenta_pdvi_id) FILTER (WHERE p.grupa = 'visa_bez_naknade_osim_ovj') AS o_opis_visa_stopa_bez_naknade_osim_ovj,
    coalesce(sum(p.osnovica) FILTER (WHERE p.grupa = 'visa_bez_naknade_osim_ovj'), 0) AS o_osnovica_visa_bez_naknade_osim_ovj,
    coalesce(sum(p.iznos_pdv) FILTER (WHERE p.grupa = 'visa_bez_naknade_osim_ovj'), 0) AS o_ob_pdv_visa_bez_naknade_osim_ovj,
    string_agg(p.opis, ', ' ORDER BY p.dokumenta_pdvi_id) FILTER (WHERE p.grupa = 'visa_ovj') AS o_opis_visa_stopa_ovj,
    coalesce(sum(p.osnovica) FILTER (WHERE p.grupa = 'visa_ovj'), 0) AS o_osnovica_visa_ovj,
    coalesce(sum(p.iznos_pdv) FILTER (WHERE p.grupa = 'visa_ovj'), 0) AS o_ob_pdv_visa_ovj,
    string_agg(p.opis, ', ' ORDER BY p.dokumenta_pdvi_id) FILTER (WHERE p.grupa = 'visa_bez_naknade_ovj') AS o_opis_visa_stopa_bez_naknade_ovj,
    coalesce(sum(p.osnovica) FILTER (WHERE p.grupa = 'visa_bez_naknade_ovj'), 0) AS o_osnovica_visa_bez_naknade_ovj,
    coalesce(sum(p.iznos_pdv) FILTER (WHERE p.grupa = 'visa_bez_naknade_ovj'), 0) AS o_ob_pdv_visa_bez_naknade_ovj,
    string_agg(p.opis, ', ' ORDER BY p.dokumenta_pdvi_id) FILTER (WHERE p.grupa = 'niza_osim_ovj') AS o_opis_niza_stopa_osim_ovj,
    coalesce(sum(p.osnovica) FILTER (WHERE p.grupa = 'niza_osim_ovj'), 0) AS o_osnovica_niza_osim_ovj,
    coalesce(sum(p.iznos_pdv) FILTER (WHERE p.grupa = 'niza_osim_ovj'), 0) AS o_ob_pdv_niza_osim_ovj,
    string_agg(p.opis, ', ' ORDER BY p.dokumenta_pdvi_id) FILTER (WHERE p.grupa = 'niza_bez_naknade_osim_ovj') AS o_opis_niza_stopa_bez_naknade_osim_ovj,
    coalesce(sum(p.osnovica) FILTER (WHERE p.grupa = 'niza_bez_naknade_osim_ovj'), 0) AS o_osnovica_niza_bez_naknade_osim_ovj,
    coalesce(sum(p.iznos_pdv) FILTER (WHERE p.grupa = 'niza_bez_naknade_osim_ovj'), 0) AS o_ob_pdv_niza_bez_naknade_osim_ovj,
    string_agg(p.opis, ', ' ORDER BY p.dokumenta_pdvi_id) FILTER (WHERE p.grupa = 'niza_ovj') AS o_opis_niza_stopa_ovj,
    coalesce(sum(p.osnovica) FILTER (WHERE p.grupa = 'niza_ovj'), 0) AS o_osnovica_niza_ovj,
    coalesce(sum(p.iznos_pdv) FILTER (WHERE p.grupa = 'niza_ovj'), 0) AS o_ob_pdv_niza_ovj,
    string_agg(p.opis, ', ' ORDER BY p.dokumenta_pdvi_id) FILTER (WHERE p.grupa = 'niza_bez_naknade_ovj') AS o_opis_niza_stopa_bez_naknade_ovj,
    coalesce(sum(p.osnovica) FILTER (WHERE p.grupa = 'niza_bez_naknade_ovj'), 0) AS o_osnovica_niza_bez_naknade_ovj,
    coalesce(sum(p.iznos_pdv) FILTER (WHERE p.grupa = 'niza_bez_naknade_ovj'), 0) AS o_ob_pdv_niza_bez_naknade_ovj
FROM dokumenta d LEFT JOIN v_pdvi_grupe p ON p.dokumenta_id = d.dokumenta_id
GROUP BY d.dokumenta_id;

CREATE VIEW v_pojedinacna_prijava_nalog_pdv AS
SELECT v.*, n.broj_racuna AS o_broj_racuna, n.status_popdv AS o_status_popdv,
    n.avansni_racun AS o_avansni_racun
FROM nalog_pdv n JOIN v_pojedinacna_prijava v ON v.o_dokumenta_id = n.dokumenta_id;

-- An advance invoice's number, date and amounts, as the invoices that take it in read them.
CREATE VIEW v_avans AS
SELECT v.o_dokumenta_id AS o_avans_dokumenta_id,
    v.o_broj_dokumenta AS o_brojavansa,
    v.o_datum_prometa AS o_datumavansa,
    v.o_ukupno_za_placanje AS o_iznosavansa,
    v.o_osnovica_visa AS o_osnovica_visa_stopa,
    v.o_osnovica_niza AS o_osnovica_niza_stopa,
    v.o_ukupan_pdv AS o_ukpan_pdv,
    v.o_pdv_visa AS o_pdv_visa_stopa,
    v.o_pdv_niza AS o_pdv_niza_stopa,
    v.o_osnovica_visa_osim_ovj, v.o_ob_pdv_visa_osim_ovj,
    v.o_osnovica_visa_bez_naknade_osim_ovj, v.o_ob_pdv_visa_bez_naknade_osim_ovj,
    v.o_osnovica_visa_ovj, v.o_ob_pdv_visa_ovj,
    v.o_osnovica_visa_bez_naknade_ovj, v.o_ob_pdv_visa_bez_naknade_ovj,
    v.o_osnovica_niza_osim_ovj, v.o_ob_pdv_niza_osim_ovj,
    v.o_osnovica_niza_bez_naknade_osim_ovj, v.o_ob_pdv_niza_bez_naknade_osim_ovj,
    v.o_osnovica_niza_ovj, v.o_ob_pdv_niza_ovj,
    v.o_osnovica_niza_bez_naknade_ovj, v.o_ob_pdv_niza_bez_naknade_ovj
FROM v_pojedinacna_prijava v;

CREATE VIEW v_pojedinacna_prijava_racun_avans AS
SELECT da.dokumenta_id AS o_dokumenta_id, da.dokumenta_avans_id AS o_dokumenta_avans_id, a.*,
    da.nacin_vezni_dokument AS o_nacin_vezni_dokument
FROM dokumenta_avans da JOIN v_avans a ON a.o_avans_dokumenta_id = da.avans_dokumenta_id;

CREATE VIEW v_pojedinacna_prijava_nalog_pdv_avans AS
SELECT n.dokumenta_id AS o_dokumenta_id, na.nalog_pdv_avans_id AS o_dokumenta_avans_id, a.*,
    na.opis_avansa AS o_opis_avansa
FROM nalog_pdv_avans na JOIN nalog_pdv n ON n.nalog_pdv_id = na.nalog_pdv_id
    JOIN v_avans a ON a.o_avans_dokumenta_id = na.avans_dokumenta_id;

CREATE FUNCTION pojedinacna_prijava_racun(integer) RETURNS SETOF v_pojedinacna_prijava
    AS 'SELECT * FROM v_pojedinacna_prijava WHERE o_dokumenta_id = $1' LANGUAGE sql STABLE;
CREATE FUNCTION pojedinacna_prijava_racun_3108(integer) RETURNS SETOF v_pojedinacna_prijava
    AS 'SELECT * FROM v_pojedinacna_prijava WHERE o_dokumenta_id = $1' LANGUAGE sql STABLE;
CREATE FUNCTION pojedinacna_prijava_popust(integer) RETURNS SETOF v_pojedinacna_prijava
    AS 'SELECT * FROM v_pojedinacna_prijava WHERE o_dokumenta_id = $1' LANGUAGE sql STABLE;
CREATE FUNCTION pojedinacna_prijava_popust_3108(integer) RETURNS SETOF v_pojedinacna_prijava
    AS 'SELECT * FROM v_pojedinacna_prijava WHERE o_dokumenta_id = $1' LANGUAGE sql STABLE;
CREATE FUNCTION pojedinacna_prijava_nalog_pdv(integer) RETURNS SETOF v_pojedinacna_prijava_nalog_pdv
    AS 'SELECT * FROM v_pojedinacna_prijava_nalog_pdv WHERE o_dokumenta_id = $1' LANGUAGE sql STABLE;
CREATE FUNCTION pojedinacna_prijava_nalog_pdv_3108(integer) RETURNS SETOF v_pojedinacna_prijava_nalog_pdv
    AS 'SELECT * FROM v_pojedinacna_prijava_nalog_pdv WHERE o_dokumenta_id = $1' LANGUAGE sql STABLE;
CREATE FUNCTION pojedinacna_prijava_racun_avans(integer) RETURNS SETOF v_pojedinacna_prijava_racun_avans
    AS 'SELECT * FROM v_pojedinacna_prijava_racun_avans WHERE o_dokumenta_id = $1 ORDER BY o_dokumenta_avans_id' LANGUAGE sql STABLE;
CREATE FUNCTION pojedinacna_prijava_racun_avans_3108(integer) RETURNS SETOF v_pojedinacna_prijava_racun_avans
    AS 'SELECT * FROM v_pojedinacna_prijava_racun_avans WHERE o_dokumenta_id = $1 ORDER BY o_dokumenta_avans_id' LANGUAGE sql STABLE;
CREATE FUNCTION pojedinacna_prijava_nalog_pdv_avans(integer) RETURNS SETOF v_pojedinacna_prijava_nalog_pdv_avans
    AS 'SELECT * FROM v_pojedinacna_prijava_nalog_pdv_avans WHERE o_dokumenta_id = $1 ORDER BY o_dokumenta_avans_id' LANGUAGE sql STABLE;
CREATE FUNCTION pojedinacna_prijava_nalog_pdv_avans_3108(integer) RETURNS SETOF v_pojedinacna_prijava_nalog_pdv_avans
    AS 'SELECT * FROM v_pojedinacna_prijava_nalog_pdv_avans WHERE o_dokumenta_id = $1 ORDER BY o_dokumenta_avans_id' LANGUAGE sql STABLE;
