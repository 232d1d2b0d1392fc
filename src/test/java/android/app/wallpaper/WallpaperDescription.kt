// Stands for API 36's android.app.wallpaper.WallpaperDescription: Robolectric 4.18.1's ShadowWallpaperManager names it
// in its method signatures, and the SDK 35 android-all lacks it, so the shadow (and WallpaperManager) could not load.
package android.app.wallpaper

class WallpaperDescription
