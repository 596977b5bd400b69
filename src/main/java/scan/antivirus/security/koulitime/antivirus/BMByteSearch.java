package scan.antivirus.security.koulitime.antivirus;

/**
 * Boyer-Moore search for one byte pattern, using the bad-character and good-suffix shifts.
 */
public class BMByteSearch {

    private byte[] pattern;
    /**
     * Last index of each byte value in the pattern, or -1 when it does not occur.
     */
    private int[] lastIndex = new int[256];
    /**
     * Shift to apply when a mismatch happens at pattern index j (matched suffix starts at j + 1).
     */
    private int[] suffixShift;

    public BMByteSearch(byte[] pattern) {
        this.pattern = pattern;
        int m = pattern.length;
        for (int i = 0; i < 256; i++)
            lastIndex[i] = -1;
        for (int i = 0; i < m; i++)
            lastIndex[pattern[i] & 0xff] = i;

        // Good-suffix table (strong rule), built from the borders of each suffix.
        suffixShift = new int[m + 1];
        int[] border = new int[m + 1];
        int i = m, j = m + 1;
        border[i] = j;
        while (i > 0) {
            while (j <= m && pattern[i - 1] != pattern[j - 1]) {
                if (suffixShift[j] == 0)
                    suffixShift[j] = j - i;
                j = border[j];
            }
            i--;
            j--;
            border[i] = j;
        }
        j = border[0];
        for (i = 0; i <= m; i++) {
            if (suffixShift[i] == 0)
                suffixShift[i] = j;
            if (i == j)
                j = border[j];
        }
    }

    /**
     * Returns the position of the first occurrence of the pattern in text, or -1.
     */
    public int search(byte[] text) {
        int m = pattern.length;
        int n = text.length;
        int s = 0;
        while (s <= n - m) {
            int j = m - 1;
            while (j >= 0 && pattern[j] == text[s + j])
                j--;
            if (j < 0)
                return s;
            int badChar = j - lastIndex[text[s + j] & 0xff];
            s += Math.max(badChar, suffixShift[j + 1]);
        }
        return -1;
    }
}
