package scan.antivirus.security.koulitime.model;

/**
 * One infection record. A version code of 0 marks an installed app, any other value a file;
 * installDir is the scanned package file's path.
 */
public class AppDetail {
    private String title;
    private String packageName;
    private String versionName;
    private int versionCode;
    private String installDir;
    private String size;
    private String description;

    public AppDetail(String title, String packageName, String versionName, int versionCode,
                     String installDir, String size, String description) {
        this.title = title;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.installDir = installDir;
        this.size = size;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getInstallDir() {
        return installDir;
    }

    public String getDescription() {
        return description;
    }
}
