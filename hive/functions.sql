-- Registers the project's functions (its jar is on the classpath) and calls each one.
CREATE TEMPORARY FUNCTION fbds_md5 AS 'com.jalnovia.fbds.common.hiveudf.MD5UDF';
CREATE TEMPORARY FUNCTION fbds_md5_16 AS 'com.jalnovia.fbds.common.hiveudf.MD516UDF';
CREATE TEMPORARY FUNCTION fbds_idcard_encode AS 'com.jalnovia.fbds.common.hiveudf.IdcardEncodeUDF';
CREATE TEMPORARY FUNCTION fbds_table_codec AS 'com.jalnovia.fbds.common.hiveudf.TableCodecUDF';
CREATE TEMPORARY FUNCTION fbds_phone_section AS 'com.jalnovia.fbds.common.hiveudf.PhoneSectionUDF';
CREATE TEMPORARY FUNCTION fbds_idfa AS 'com.jalnovia.fbds.common.hiveudf.IDFAUDF';
CREATE TEMPORARY FUNCTION fbds_avg_price AS 'com.jalnovia.fbds.common.hiveudf.AvgPriceUDAF';

SELECT fbds_md5('abc'), fbds_md5(NULL), fbds_md5_16('abc'), fbds_md5_16(NULL);
SELECT fbds_idcard_encode('11010119900307123X'), fbds_idcard_encode('123'), fbds_idcard_encode(NULL);
SELECT fbds_table_codec('19900307'), fbds_table_codec('Ab-9'), fbds_table_codec(NULL);
-- the section and its hash are joined by \u0001
SELECT fbds_phone_section('13805710000'), fbds_phone_section('17700000000'), fbds_phone_section(NULL);
SELECT fbds_idfa('www.sample.example?bb=cc&IDFA=0A1B2C3D-0000-1111-2222-333344445555'), fbds_idfa('www.sample.example?bb=cc'), fbds_idfa(NULL);

DROP TABLE IF EXISTS fbds_price;
CREATE TABLE fbds_price (item STRING, price STRING);
INSERT INTO fbds_price VALUES ('apple', '3.5'), ('apple', '4'), ('pear', '2');
-- AvgPriceUDAF.merge keeps no partial result, so map-side aggregation must be off
set hive.map.aggr=false;
SELECT item, fbds_avg_price(price) FROM fbds_price GROUP BY item;
