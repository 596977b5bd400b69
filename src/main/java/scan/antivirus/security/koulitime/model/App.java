/*
 * App record with title, package, versions and source path; Lombok @Data adds accessors.
 */
package scan.antivirus.security.koulitime.model;

import lombok.Data;

@Data
public class App {

    private String title;
    private String packageName;
    private String versionName;
    private int versionCode;
    private String sourcePath;
}
