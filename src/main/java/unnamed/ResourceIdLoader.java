package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

/**
 * A wrapper class for loading resources by id by converting the given resource id to a Uri pointing
 * to that resource, then using a wrapped {@code ModelLoader<Uri, T>} to translate the Uri into
 * data.
 *
 * @param <T> The type of the data that will be retrieved for the model provided.
 */
public class ResourceIdLoader<T> implements ModelLoader<Integer, T> {
    private final Resources resources;
    private final ModelLoader<Uri, T> uriLoader;

    public ResourceIdLoader(Context context, ModelLoader<Uri, T> uriLoader) {
        this(context.getResources(), uriLoader);
    }

    public ResourceIdLoader(Resources resources, ModelLoader<Uri, T> uriLoader) {
        this.resources = resources;
        this.uriLoader = uriLoader;
    }

    @Override
    public DataFetcher<T> getResourceFetcher(Integer model, int width, int height) {
        Uri uri = null;
        try {
            // Builds an android.resource Uri of the form package/type/entry from the id, such as a
            // drawable named icon becoming drawable/icon under its package.
            uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(model)
                + '/' + resources.getResourceTypeName(model) + '/' + resources.getResourceEntryName(model));
        } catch (Resources.NotFoundException e) {
            // Logged only when WARN is loggable for the ResourceLoader tag.
            if (Log.isLoggable("ResourceLoader", Log.WARN)) {
                Log.w("ResourceLoader", "Received invalid resource id: " + model, e);
            }
        }
        // An id that cannot be resolved yields null instead of an exception, so callers must
        // handle a null fetcher.
        return uri != null ? uriLoader.getResourceFetcher(uri, width, height) : null;
    }
}
