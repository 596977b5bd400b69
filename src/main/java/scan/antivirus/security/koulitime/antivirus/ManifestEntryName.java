/*
 * Builds a string by appending the file name reported by a ManifestDef1 instance to the prefix
 * "Android".
 */
package scan.antivirus.security.koulitime.antivirus;

public class ManifestEntryName {

    public static String build(){
        StringBuilder builder=new StringBuilder();
        builder.append("Android");
        ManifestDef1 def=new ManifestDef1();
        builder.append(def.getFileName());
        return builder.toString();
    }
}
