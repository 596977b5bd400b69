/*
 * Adds a getter returning the inherited file name field's current value.
 */
package scan.antivirus.security.koulitime.antivirus;

public class ManifestDef1 extends ManifestDef {
    public String getFileName() {
        return fileName;
    }
}
