package ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * What the ad service is set up with: banner options, which screens may show ads, the placements
 * to preload and the screens never to show ads over. Each part is filled in by a lambda.
 */
public class AdConfigBuilder {
    public interface Configurator<T> {
        void configure(T config);
    }

    public interface ActivityFilter {
        boolean accept(Activity activity);
    }

    /**
     * Package-private so the ad service code in this package can read what was configured.
     */
    final BannerConfig banner = new BannerConfig();
    final ActivityConfig activity = new ActivityConfig();
    final PlacementConfig placement = new PlacementConfig();
    final ExcludeConfig exclude = new ExcludeConfig();

    public AdConfigBuilder bannerConfig(Configurator<BannerConfig> configurator) {
        // The configurator runs at once on the builder's own object, so a second call adds to the
        // first; placements, for example, are appended.
        configurator.configure(banner);
        return this;
    }

    public AdConfigBuilder activityConfig(Configurator<ActivityConfig> configurator) {
        configurator.configure(activity);
        return this;
    }

    public AdConfigBuilder placementConfig(Configurator<PlacementConfig> configurator) {
        configurator.configure(placement);
        return this;
    }

    public AdConfigBuilder excludeConfig(Configurator<ExcludeConfig> configurator) {
        configurator.configure(exclude);
        return this;
    }

    /** The app places no banner views, so nothing reads these options. */
    public static class BannerConfig {
        boolean adjustHeight;
        int limit;

        public BannerConfig setAdjustHeight(boolean adjustHeight) {
            this.adjustHeight = adjustHeight;
            return this;
        }

        /** At most limit banners in a list; the flag is not used by the AdMob banners. */
        public BannerConfig setLimit(int limit, boolean strict) {
            this.limit = limit;
            return this;
        }
    }

    public static class ActivityConfig {
        /**
         * By default every activity is accepted.
         */
        ActivityFilter filter = activity -> true;

        public ActivityConfig setActivityFilter(ActivityFilter filter) {
            this.filter = filter;
            return this;
        }
    }

    public static class PlacementConfig {
        /**
         * Kept in the order added; the same name can appear twice.
         */
        final List<String> placements = new ArrayList<>();

        public PlacementConfig addPlacement(String name) {
            placements.add(name);
            return this;
        }
    }

    public static class ExcludeConfig {
        /**
         * Classes to keep ads away from, in the order added.
         */
        final List<Class<?>> activities = new ArrayList<>();

        public ExcludeConfig excludeActivity(Class<?> activityClass) {
            activities.add(activityClass);
            return this;
        }
    }
}
