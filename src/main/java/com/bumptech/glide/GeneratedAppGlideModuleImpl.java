/*
 * Forwards Glide's options, component registration and the manifest-parsing choice to a single
 * CustomGlideModule instance created along with this class.
 */
package com.bumptech.glide;

import android.content.Context;

import com.cytano.gallery.CustomGlideModule;

import java.util.Collections;
import java.util.Set;

/** What Glide's annotation processor generates for the app's module: Glide finds it by this name and applies CustomGlideModule. */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final CustomGlideModule appGlideModule = new CustomGlideModule();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // Returns an empty set, so no module found through the manifest is skipped.
        return Collections.emptySet();
    }
}
