/*
 * Narrows Encoder to encoding Resource wrappers of one resource type.
 */
package unnamed;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.engine.Resource;

public interface ResourceEncoder<T> extends Encoder<Resource<T>> {}
