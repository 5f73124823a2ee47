/*
 * Builds requests whose resource and transcoded types are the same. It wraps the model loader, the
 * parent's loader factory for the transcode and data classes, and an identity transcoder in a
 * FixedResourceLoadProvider, and it also keeps the model loader.
 */
package unnamed;

import android.content.Context;

public class ModelRequestBuilder<ModelType, DataType, ResourceType> extends BaseRequestBuilder<ModelType, DataType, ResourceType, ResourceType> {
    private final ModelLoader<ModelType, DataType> modelLoader;

    ModelRequestBuilder(Context context, ViewModelScopes parent, Class<ModelType> modelClass,
            ModelLoader<ModelType, DataType> modelLoader, Class<DataType> transcodeClass, Class<ResourceType> dataClass,
            LoadTracker loadTracker, StartListener optionsApplier, ScopeHandle.Options requestOptions) {
        super(context, modelClass,
            buildLoadProvider(parent, modelLoader, transcodeClass, dataClass, IdentityTranscoder.get()), dataClass, parent,
            loadTracker, optionsApplier);
        this.modelLoader = modelLoader;
    }

    /**
     * The factory is looked up from the scopes by the pair (transcodeClass, dataClass) and
     * combined with the given loader and transcoder.
     */
    private static <A, T, Z, R> ResourceLoadProvider<A, T, Z, R> buildLoadProvider(ViewModelScopes scopes, ModelLoader<A, T> modelLoader,
            Class<T> transcodeClass, Class<Z> dataClass, Transformer<Z, R> transcoder) {
        ImageLoaderFactory factory = scopes.getLoaderFactory(transcodeClass, dataClass);
        return new FixedResourceLoadProvider<A, T, Z, R>(modelLoader, transcoder, factory);
    }
}
