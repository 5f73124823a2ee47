package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.File;

/**
 * Loads data for string models by turning file paths and uri strings into a {@link Uri} and
 * delegating to a uri loader.
 */
public class StringPathLoader<T> implements ModelLoader<String, T> {
  private final ModelLoader<Uri, T> uriLoader;

  public StringPathLoader(ModelLoader<Uri, T> uriLoader) {
    this.uriLoader = uriLoader;
  }

  @Override public DataFetcher<T> getResourceFetcher(String model, int width, int height) {
    // A null or empty model gives no fetcher, so callers must handle a null result.
    if (TextUtils.isEmpty(model)) {
      return null;
    }
    Uri uri;
    // A leading slash is taken as an absolute file path: "/sdcard/a.jpg" becomes a file Uri and is
    // never parsed as a Uri string.
    if (model.startsWith("/")) {
      uri = toUri(model);
    } else {
      uri = Uri.parse(model);
      // Strings without a scheme are treated as file paths.
      String scheme = uri.getScheme();
      if (scheme == null) {
        uri = toUri(model);
      }
    }
    return uriLoader.getResourceFetcher(uri, width, height);
  }

  private static Uri toUri(String stringPath) {
    return Uri.fromFile(new File(stringPath));
  }
}
