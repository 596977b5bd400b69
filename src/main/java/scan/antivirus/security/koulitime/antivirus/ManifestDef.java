/*
 * Holds a public, writable file name field that starts as Manifest.xml.
 */
package scan.antivirus.security.koulitime.antivirus;

public class ManifestDef {
    public String fileName = "Manifest.xml";
}
