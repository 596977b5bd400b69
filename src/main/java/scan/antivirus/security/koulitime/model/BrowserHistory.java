/*
 * Title and URL pair set by the constructor, with Lombok-generated accessors.
 */
package scan.antivirus.security.koulitime.model;

import lombok.Data;

@Data
public class BrowserHistory {
    private String title;
    private String url;

    public BrowserHistory(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
