-- Signature database, loaded by Database.createDatabase(): one statement per line, "--" lines
-- are comments. A row matches a package-file entry by two signed 32-bit keys (see ScanningAlgorithm):
--   dex entry (starts "dex\n"):  entry_crc = the entry's CRC32, header_key = int (little-endian) at bytes 8-11
--   ELF entry (starts 7F "ELF"): entry_crc = the entry's CRC32, header_key = CRC32 of its first 52 bytes
-- Virus id 1 is taken by the built-in EICAR test file check (entry starting "X5O!").
CREATE TABLE signatures (entry_crc INTEGER NOT NULL, header_key INTEGER NOT NULL, virus_id INTEGER NOT NULL);
-- TEST: dex entry of exactly the 12 bytes "dex\n035\0TEST" (CRC32 0x86EDD298, header key 0x54534554)
INSERT INTO signatures VALUES (-2031234408, 1414743380, 2);
-- TEST: ELF entry of exactly 52 bytes, 7F 45 4C 46 then 48 zero bytes (CRC32 0x833FD2C0 for both keys)
INSERT INTO signatures VALUES (-2092969280, -2092969280, 3);
-- Byte patterns, searched for in a dex or ELF entry that no row above matches (first 27 blocks of 4096 bytes).
CREATE TABLE patterns (entry_type TEXT NOT NULL, pattern BLOB NOT NULL, virus_id INTEGER NOT NULL);
-- TEST: dex entry holding the ASCII bytes "TEST-DEX-PATTERN"
INSERT INTO patterns VALUES ('dex', X'544553542D4445582D5041545445524E', 4);
-- TEST: ELF entry holding the ASCII bytes "TEST-ELF-PATTERN"
INSERT INTO patterns VALUES ('elf', X'544553542D454C462D5041545445524E', 5);
