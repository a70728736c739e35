package com.bumptech.glide;

import android.content.Context;

import com.prisario.music.model.image.palette.CustomGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor writes for the app's AppGlideModule (the build runs no
 * annotation processing): Glide finds this class by name and lets CustomGlideModule set it up.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Every call below forwards to this module.
     */
    private final CustomGlideModule appGlideModule = new CustomGlideModule();

    /**
     * Glide builds this class by reflection with a Context argument, so this signature, name and
     * package must stay.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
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
    Set<Class<?>> getExcludedModuleClasses() {
        // No library modules are excluded.
        return Collections.emptySet();
    }
}
