/*
 * Converts a byte count to a StorageSize holding a value and a unit, stepping by 1024.
 */
package scan.antivirus.security.koulitime.utils;

import scan.antivirus.security.koulitime.model.StorageSize;

public class StorageUtil {
    public static StorageSize toStorageSize(long bytes) {
        long oneKb = 1024;
        long oneMb = oneKb * oneKb;
        long oneGb = oneMb * oneKb;

        StorageSize size = new StorageSize();

        // Picks the largest unit the count reaches. For example, 1536 bytes falls below 1 MB but
        // reaches 1 KB, so it gives KB and 1.5. Counts below 1024, including 0 and negatives, stay
        // in B.
        if (bytes >= oneGb) {
            size.setSuffix("GB");
            size.setValue(((float) bytes / oneGb));
        } else if (bytes >= oneMb) {
            size.setSuffix("MB");
            size.setValue((float) bytes / oneMb);
        } else if (bytes >= oneKb) {
            size.setSuffix("KB");
            size.setValue((float) bytes / oneKb);
        } else {
            size.setSuffix("B");
            size.setValue((float) bytes);
        }

        return size;
    }
}
