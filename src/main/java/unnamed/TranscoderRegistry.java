/*
 * Maps a pair of resource and transcode classes to the ResourceTranscoder registered for it. When
 * both classes are the same, a UnitTranscoder is returned with no lookup.
 */
package unnamed;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.util.MultiClassKey;

import java.util.HashMap;
import java.util.Map;

public class TranscoderRegistry {
    /**
     * One mutable key shared by every registry and reused for lookups, so a lookup does not create
     * a new key; the synchronized block keeps concurrent lookups from overwriting each other's
     * classes.
     */
    private static final MultiClassKey lookupKey = new MultiClassKey();
    private final Map<MultiClassKey, ResourceTranscoder<?, ?>> transcoders =
            new HashMap<>();

    @SuppressWarnings("unchecked")
    public <Z, R> ResourceTranscoder<Z, R> getTranscoder(Class<Z> resourceClass, Class<R> transcodeClass) {
        // Identical classes need no conversion, so this returns before the map is checked and
        // needs no registration.
        if (resourceClass.equals(transcodeClass)) {
            return (ResourceTranscoder<Z, R>) UnitTranscoder.get();
        }

        final ResourceTranscoder<?, ?> result;
        synchronized (lookupKey) {
            lookupKey.set(resourceClass, transcodeClass);
            result = transcoders.get(lookupKey);
        }
        // A pair with no registration fails at once with IllegalArgumentException instead of
        // returning null.
        if (result == null) {
            throw new IllegalArgumentException(
                    "No transcoder registered for " + resourceClass + " and " + transcodeClass);
        }
        return (ResourceTranscoder<Z, R>) result;
    }

    public <Z, R> void register(
            Class<Z> decodedClass,
            Class<R> transcodedClass,
            ResourceTranscoder<Z, R> transcoder) {
        // Stores a new key rather than the shared lookup key, so later lookups cannot change
        // stored keys. Registering the same pair again replaces the earlier transcoder.
        transcoders.put(new MultiClassKey(decodedClass, transcodedClass), transcoder);
    }
}
