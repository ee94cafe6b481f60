-- Source of src/main/assets/Gyproc_DB.sqlite: sqlite3 src/main/assets/Gyproc_DB.sqlite < src/main/db/Gyproc_DB.sql
-- Some text values carry spaces, as the finder trims them; one row per table has an empty link,
-- which the finder leaves out.
CREATE TABLE jos_progettare_paretidivisorie (id INTEGER PRIMARY KEY, nome TEXT, img TEXT, link TEXT,
  resistenza_fuoco_ei INTEGER, isolamento_acustico INTEGER, Parete_esterna_interna TEXT,
  classe_A1 TEXT, idrorepellente TEXT, resistenza_effrazione INTEGER);
INSERT INTO jos_progettare_paretidivisorie VALUES
 (1, 'Parete 75/50 singola', 'http://www.news-portal.example/images/pd1.png', 'http://www.news-portal.example/prodotti/pd1.html', 60, 45, 'INTERNA', 'SI ', 'NO', 0),
 (2, 'Parete 125/75 doppia', 'http://www.news-portal.example/images/pd2.png', 'http://www.news-portal.example/prodotti/pd2.html?id=2', 120, 58, 'INTERNA', 'SI', ' SI', 2),
 (3, 'Parete 100/75 leggera', 'http://www.news-portal.example/images/pd3.png', 'http://www.news-portal.example/prodotti/pd3.html', 30, 0, 'INTERNA', 'NO', 'NO', 1),
 (4, 'Parete senza scheda', 'http://www.news-portal.example/images/pd4.png', '', 90, 50, 'INTERNA', 'SI', 'SI', 0),
 (5, 'Parete perimetrale 150', 'http://www.news-portal.example/images/pd5.png', 'http://www.news-portal.example/prodotti/pd5.html', 90, 52, 'ESTERNA', 'SI', 'SI', 3),
 (6, 'Parete perimetrale 120', 'http://www.news-portal.example/images/pd6.png', 'http://www.news-portal.example/prodotti/pd6.html', 0, 48, 'ESTERNA', 'NO', 'SI', 0);

CREATE TABLE jos_progettare_controsoffitti (id INTEGER PRIMARY KEY, nome TEXT, img TEXT, link TEXT,
  resistenza_fuoco_ei INTEGER, isolamento_acustico INTEGER, tipo_controsoffitto TEXT, tipo TEXT,
  classe_A1 TEXT, idrorepellente TEXT, antisfondellamento TEXT, assorbimento_acustico TEXT);
INSERT INTO jos_progettare_controsoffitti VALUES
 (1, 'Controsoffitto decorativo liscio', 'http://www.news-portal.example/images/cs1.png', 'http://www.news-portal.example/prodotti/cs1.html', 0, 0, 'Decorativo ', 'Continuo', 'SI', 'NO', 'NO', 'NO'),
 (2, 'Controsoffitto decorativo a quadrotte', 'http://www.news-portal.example/images/cs2.png', 'http://www.news-portal.example/prodotti/cs2.html', 0, 0, 'Decorativo', 'Modulare', 'SI', 'NO', 'NO', 'SI'),
 (3, 'Controsoffitto REI 120', 'http://www.news-portal.example/images/cs3.png', 'http://www.news-portal.example/prodotti/cs3.html', 120, 42, 'Prestazionale', ' Continuo', 'SI', 'SI', 'SI', 'NO'),
 (4, 'Controsoffitto antisfondellamento', 'http://www.news-portal.example/images/cs4.png', 'http://www.news-portal.example/prodotti/cs4.html', 60, 55, 'Prestazionale', 'Continuo', 'NO', 'NO', 'SI', 'SI'),
 (5, 'Controsoffitto continuo senza scheda', 'http://www.news-portal.example/images/cs5.png', '', 90, 50, 'Prestazionale', 'Continuo', 'SI', 'SI', 'SI', 'SI'),
 (6, 'Controsoffitto fonoassorbente', 'http://www.news-portal.example/images/cs6.png', 'http://www.news-portal.example/prodotti/cs6.html', 30, 0, 'Prestazionale', 'Modulare', 'SI', 'NO', 'NO', 'SI'),
 (7, 'Controsoffitto modulare EI 90', 'http://www.news-portal.example/images/cs7.png', 'http://www.news-portal.example/prodotti/cs7.html', 90, 0, 'Prestazionale', 'Modulare', 'NO', 'SI', 'NO', 'NO');

CREATE TABLE jos_progettare_contropareti (id INTEGER PRIMARY KEY, nome TEXT, img TEXT, link TEXT,
  resistenza_fuoco_ei INTEGER, isolamento_acustico INTEGER, tipo_controparete TEXT, tipo TEXT,
  tipo_sottofondo TEXT, classe_A1 TEXT, idrorepellente TEXT, trasmittanza_termica INTEGER,
  isolamento_termico INTEGER);
INSERT INTO jos_progettare_contropareti VALUES
 (1, 'Controparete di finitura', 'http://www.news-portal.example/images/cp1.png', 'http://www.news-portal.example/prodotti/cp1.html', 0, 0, 'Controparete su struttura', 'Finitura', '', 'SI', 'NO', 0, 0),
 (2, 'Controparete interna isolata', 'http://www.news-portal.example/images/cp2.png', 'http://www.news-portal.example/prodotti/cp2.html', 60, 52, 'Controparete su struttura ', 'Prestazionale', 'Muratura interna', 'SI', 'SI', 0, 40),
 (3, 'Controparete interna semplice', 'http://www.news-portal.example/images/cp3.png', 'http://www.news-portal.example/prodotti/cp3.html', 30, 44, 'Controparete su struttura', 'Prestazionale', 'Muratura interna', 'NO', 'NO', 0, 0),
 (4, 'Controparete perimetrale termica', 'http://www.news-portal.example/images/cp4.png', 'http://www.news-portal.example/prodotti/cp4.html', 60, 50, 'Controparete su struttura', 'Prestazionale', 'Muratura perimetrale', 'SI', 'SI', 3, 60),
 (5, 'Controparete perimetrale base', 'http://www.news-portal.example/images/cp5.png', 'http://www.news-portal.example/prodotti/cp5.html', 0, 46, 'Controparete su struttura', 'Prestazionale', 'Muratura perimetrale', 'NO', 'NO', 1, 0),
 (6, 'Controparete incollata interna', 'http://www.news-portal.example/images/cp6.png', 'http://www.news-portal.example/prodotti/cp6.html', 30, 48, 'Controparete incollata', 'Prestazionale', ' Muratura interna', 'SI', 'NO', 0, 30),
 (7, 'Controparete incollata perimetrale', 'http://www.news-portal.example/images/cp7.png', 'http://www.news-portal.example/prodotti/cp7.html', 0, 0, 'Controparete incollata', 'Prestazionale', 'Muratura perimetrale', 'SI', 'SI', 2, 50),
 (8, 'Controparete incollata senza scheda', 'http://www.news-portal.example/images/cp8.png', '', 0, 0, 'Controparete incollata', 'Prestazionale', 'Muratura perimetrale', 'SI', 'SI', 2, 50);
