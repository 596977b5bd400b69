// Stand-in for the StartApp ad SDK's splash settings: it keeps what it is given.
package com.startapp.android.publish.splash;

public class SplashConfig {

    public enum Theme { GLOOMY }

    private Theme theme;
    private int logo;
    private String appName;

    public SplashConfig setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }

    public SplashConfig setLogo(int logo) {
        this.logo = logo;
        return this;
    }

    public SplashConfig setAppName(String appName) {
        this.appName = appName;
        return this;
    }
}
