package scan.antivirus.security.koulitime.model;

import lombok.Data;

/**
 * Lombok generates the accessors; pattern holds the array reference it was given.
 */
@Data
public class StStruct {
    private byte[] pattern;
    private int vid;

    public StStruct(byte[] pattern, int vid) {
        this.pattern = pattern;
        this.vid = vid;
    }
}
