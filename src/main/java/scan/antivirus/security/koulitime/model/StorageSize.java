/*
 * Float value paired with a suffix string; Lombok @Data adds accessors.
 */
package scan.antivirus.security.koulitime.model;

import lombok.Data;

@Data
public class StorageSize {
    private String suffix;
    private float value;
}
