/*
 * Scans an archive for known malware and returns a positive id on a hit, 0 otherwise. scanFile
 * checks for a marker entry, walks the archive's entries by their first four bytes, then deletes
 * the temporary extraction tree. Each check first looks up a database key and, failing that,
 * searches the entry's leading bytes for the in-memory signatures. All state is static and shared:
 * init must open the database before a scan, the signature lists feed every search, and scanResult
 * carries a hit out of nested calls. releaseResources empties the lists and closes the database,
 * after which init is needed again.
 */
package scan.antivirus.security.koulitime.antivirus;

import android.content.Context;
import android.database.SQLException;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import scan.antivirus.security.koulitime.model.StStruct;

public class ScanningAlgorithm {


    /**
     * Patterns searched by scanCrcEntry; each gives a byte pattern and the id returned on a hit.
     */
    public static List<StStruct> byteSignatures = new ArrayList<>();
    /**
     * Patterns searched by scanCrcHeaderEntry, in the same form.
     */
    public static List<StStruct> crcSignatures = new ArrayList<>();

    /**
     * Extraction root on external storage; nested archives are written into this same tree, and
     * scanFile deletes it after each scan.
     */
    public static String tempDirectory = Environment.getExternalStorageDirectory() + "/temporarydirectorycontainsinfectedfiles/temp";
    private static Database database;
    /**
     * Outcome of the current scan, shared with every level of the recursive extractAndScan;
     * positive means a match was found.
     */
    private static int scanResult;
    /**
     * Entry name whose presence marks a file as worth scanning; built once when the class loads.
     */
    private static String manifestEntry = ManifestEntryName.build();


    public static int scanFile(String filename) {
        // Reset first, because the static field still holds the previous file's outcome.
        scanResult = 0;
        if(filename == null || filename.equals(""))
            System.exit(0);
        if (containsManifest(filename)) {
            extractAndScan(filename);
            try {
                // If this cleanup throws, 0 is returned in place of scanResult.
                deleteRecursively(new File(tempDirectory));
            } catch (IOException e) {
                return 0;
            }
        } else {
            scanResult = 0;
        }
        return scanResult;
    }

    private static boolean containsManifest(String filename) {
        boolean found = false;
        try {
            File input = new File(filename);
            // A missing file or one that is not a zip throws here and is reported as false by the
            // catch below.
            ZipFile zipFile = new ZipFile(input);
            ZipEntry manifest = zipFile.getEntry(manifestEntry);
            // Closing before the check is fine, since only the null test of the looked-up entry is
            // needed afterwards.
            zipFile.close();
            if (manifest != null)
                found = true;
        } catch (Exception ignored) {
        }
        return found;
    }

    /**
     * Walks every entry and dispatches on its first four bytes. Entries with the first magic are
     * written out and scanned again as nested archives. The other three go to a signature check,
     * and the first positive result, a nested archive's too, stops the walk. Any exception ends
     * the walk silently and keeps whatever scanResult already holds.
     */
    private static void extractAndScan(String filename) {
        try {
            File input = new File(filename);
            String output = tempDirectory;
            new File(output).mkdir();

            ZipFile zipFile = new ZipFile(input);
            Enumeration<? extends ZipEntry> entries;
            entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry;
                entry = entries.nextElement();
                File file = new File(output, entry.getName());
                // Compares canonical paths, so an entry named ../x resolves outside output and is
                // skipped without being read.
                if (!isInsideDirectory(new File(output), file))
                    continue;
                // Parent directories are made for every entry, so a nested archive can later be
                // written at its path.
                file.getParentFile().mkdirs();

                if (!entry.isDirectory()) {
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(zipFile.getInputStream(entry));
                    byte[] buffer = new byte[1024];
                    // The buffer is new for each entry, so an entry shorter than four bytes leaves
                    // the unread bytes at zero.
                    bufferedInputStream.read(buffer, 0, 4);
                    // little-endian magic number of the entry
                    int magic = 0;
                    // Byte 0 lands lowest: leading bytes 01 02 03 04 give 0x04030201, which is
                    // then matched against the case constants.
                    magic = magic | ((buffer[3] & 0xff) << 24);
                    magic = magic | ((buffer[2] & 0xff) << 16);
                    magic = magic | ((buffer[1] & 0xff) << 8);
                    magic = magic | (buffer[0] & 0xff);
                    // Only four bytes were needed, so each case below opens a fresh stream from
                    // the entry's start.
                    bufferedInputStream.close();
                    switch (magic) {
                        // Only this case writes the entry to disk, because the recursive call
                        // reopens it by path as a zip file.
                        case 0x04034b50:
                            BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 1024);

                            int count;
                            while ((count = inputStream.read(buffer, 0, 1024)) != -1) {
                                bufferedOutputStream.write(buffer, 0, count);
                            }
                            bufferedOutputStream.flush();
                            bufferedOutputStream.close();
                            inputStream.close();
                            // The recursion shares scanResult, so the check below sees a hit found
                            // at any depth.
                            extractAndScan(output + "/" + entry.getName());
                            if (scanResult > 0) {
                                zipFile.close();
                                return;
                            }
                            break;
                        case 0x0a786564:
                            inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
                            // getCrc gives the unsigned 32-bit value as a long; the int cast keeps
                            // its low 32 bits, so values above 0x7fffffff become negative.
                            scanResult = scanCrcEntry(inputStream, (int) entry.getCrc());
                            inputStream.close();
                            if (scanResult > 0) {
                                zipFile.close();
                                return;
                            }
                            break;
                        case 0x464c457f:
                            inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
                            scanResult = scanCrcHeaderEntry(inputStream, (int) entry.getCrc());
                            inputStream.close();
                            if (scanResult > 0) {
                                zipFile.close();
                                return;
                            }
                            break;
                        case 0x214f3558:
                            inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
                            // Decided by a fixed checksum alone, with no database lookup or
                            // signature list.
                            scanResult = checkHeaderCrc(inputStream);
                            inputStream.close();
                            if (scanResult > 0) {
                                zipFile.close();
                                return;
                            }
                            break;
                    }
                }
            }
            zipFile.close();
        } catch (Exception ignored) {
        }
    }


    /**
     * Returns a virus id: the database result for the entry CRC and a key from bytes 8 to 11 when
     * that lookup gives anything but -1, otherwise the id of the first byte signature found, or 0.
     */
    public static int scanCrcEntry(BufferedInputStream inputStream, int entryCrc) {
        byte[] buffer = new byte[4096];
        int result = 0;
        try {
            // Mark and reset let the fallback search start again at the entry's first byte.
            inputStream.mark(12);
            inputStream.read(buffer, 0, 12);
            inputStream.reset();
            int headerKey = 0;
            // Same little-endian assembly as the entry magic, applied to bytes 8 to 11.
            headerKey = headerKey | ((buffer[11] & 0xff) << 24);
            headerKey = headerKey | ((buffer[10] & 0xff) << 16);
            headerKey = headerKey | ((buffer[9] & 0xff) << 8);
            headerKey = headerKey | (buffer[8] & 0xff);
            result = database.findVirusId(entryCrc, headerKey);
            // -1 is taken as no database match; any other value, 0 included, is returned
            // unchanged.
            if (result == -1) {
                boolean found = false;
                result = 0;
                int iteration = 0;
                int read;
                // At most 27 blocks of 4096 bytes, 110592 bytes in all, are searched, and a
                // pattern is found only when it lies wholly inside one block.
                while ((read = inputStream.read(buffer, 0, 4096)) != -1 && !found && iteration < 27) {
                    // Trimmed to the bytes actually read, so leftovers from an earlier, longer
                    // read are not searched.
                    byte[] block = Arrays.copyOf(buffer, read);
                    for (int x = 0; x < byteSignatures.size() && !found; x++) {

                        found = containsSignature(block, byteSignatures.get(x).getPattern());
                        if (found)
                            result = byteSignatures.get(x).getVid();
                    }
                    iteration++;
                }
            }
        } catch (IOException e) {
            return 0;
        }
        try {
            inputStream.close();
        } catch (Exception e) {
            // A failed close turns even a hit into 0.
            result = 0;
        }
        return result;
    }

    /**
     * Returns 1 when the CRC32 of the first 68 bytes equals a fixed value, else 0; a short read
     * leaves zeros in the buffer, and those zeros still enter the checksum.
     */
    public static int checkHeaderCrc(BufferedInputStream inputStream) {
        int found = 0;
        try {
            byte[] buffer = new byte[68];
            inputStream.read(buffer, 0, 68);

            CRC32 crc = new CRC32();
            crc.update(buffer);
            // getValue returns the unsigned checksum as a long, so the int constant is widened and
            // compared exactly.
            if (crc.getValue() == 1750191932) {
                found = 1;
            }
            inputStream.close();
        } catch (IOException ignored) {
        }
        return found;
    }


    /**
     * Works like scanCrcEntry, but the database key is the CRC32 of the first 52 bytes and the
     * fallback searches crcSignatures.
     */
    public static int scanCrcHeaderEntry(BufferedInputStream inputStream, int entryCrc) {
        byte[] buffer = new byte[52];
        int result = 0;
        try {
            // The mark covers the 52 header bytes, so reset returns to the start before the
            // fallback reads.
            inputStream.mark(52);
            inputStream.read(buffer, 0, 52);
            inputStream.reset();
            CRC32 crc = new CRC32();
            crc.update(buffer);
            result = database.findVirusId(entryCrc, (int) crc.getValue());
            if (result == -1) {
                // A larger buffer for the block search, as the 52-byte one only held the header.
                buffer = new byte[4096];
                boolean found = false;
                result = 0;
                int iteration = 0;
                int read;
                while ((read = inputStream.read(buffer, 0, 4096)) != -1 && !found && iteration < 27) {
                    byte[] block = Arrays.copyOf(buffer, read);
                    for (int x = 0; x < crcSignatures.size() && !found; x++) {

                        found = containsSignature(block, crcSignatures.get(x).getPattern());
                        if (found)
                            result = crcSignatures.get(x).getVid();
                    }
                    iteration++;
                }
            }
        } catch (IOException e) {
            return 0;
        }
        try {
            inputStream.close();
        } catch (Exception e) {
            result = 0;
        }

        return result;
    }


    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The appended separator keeps a sibling such as /a/temp2 from passing for base /a/temp,
        // and rejects the base directory itself.
        return path.startsWith(basePath + File.separator);
    }

    private static void deleteRecursively(File fileOrDirectory)
            throws IOException {
        // Children go first because deleting a non-empty directory fails; the first failed delete
        // throws and stops the walk.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);
        if (!fileOrDirectory.delete())
            throw new IOException("Could not delete " + fileOrDirectory);
    }


    /**
     * Leaves both lists empty and the database closed, so init and fresh signatures are needed
     * before the next scan.
     */
    public static void releaseResources() {
        byteSignatures.clear();
        crcSignatures.clear();
        database.close();
        database.cleanUp();
    }

    /**
     * Must run before any scan that reaches the database; if createDatabase throws, database stays
     * assigned but never opened, and a failed open is ignored.
     */
    public static void init(Context con) {
        try {
            database = new Database(con);
            database.createDatabase();
        } catch (IOException e) {
            return;
        }
        try {
            database.openDatabase();
        } catch (SQLException ignored) {
        }
    }

    /**
     * Builds a new searcher from the pattern on each call; search gives -1 when the pattern is
     * absent.
     */
    private static boolean containsSignature(byte[] buffer, byte[] pattern) {
        BMByteSearch searcher = new BMByteSearch(pattern);
        long position = searcher.search(buffer);

        if (position != -1)
            return true;
        return false;
    }


}
