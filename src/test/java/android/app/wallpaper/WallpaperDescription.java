package android.app.wallpaper;

/**
 * Test-only placeholder: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its
 * methods, so WallpaperManager cannot be set up on the SDK 35 android-all jar without it.
 */
public final class WallpaperDescription {
}
