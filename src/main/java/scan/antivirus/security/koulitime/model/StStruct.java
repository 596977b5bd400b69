package scan.antivirus.security.koulitime.model;

import lombok.Data;

/**
 * Lombok generates the accessors; s holds the array reference it was given.
 */
@Data
public class StStruct {
    private byte[] s;
    private int vid;

    public StStruct(byte[] s, int vid) {
        this.s = s;
        this.vid = vid;
    }
}
