package k6;

import android.content.ContentResolver;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

/**
 * Lets Glide read "content://" strings (album art and picked pictures) through the content
 * resolver.
 */
public class ContentStreamLoaderFactory implements ModelLoaderFactory<String, InputStream> {
    private final ContentResolver contentResolver;

    public ContentStreamLoaderFactory(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    @Override
    public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
        return new ModelLoader<String, InputStream>() {
            @Override
            public LoadData<InputStream> buildLoadData(String model, int width, int height, Options options) {
                return new LoadData<>(new ObjectKey(model), new StreamLocalUriFetcher(contentResolver, Uri.parse(model)));
            }

            @Override
            public boolean handles(String model) {
                return model.startsWith(ContentResolver.SCHEME_CONTENT + "://");
            }
        };
    }

    @Override
    public void teardown() {
    }
}
