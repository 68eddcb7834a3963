package android.app.wallpaper;

/**
 * Stand-in for a class of Android 16 that Robolectric 4.18.1's wallpaper shadow names in its
 * methods. SDK 35 lacks it, so WallpaperManager cannot load under Robolectric without it. Nothing
 * calls it.
 */
public final class WallpaperDescription {
}
