/*
 * Subclasses supply openData and closeData for one data type. loadData opens the uri through the
 * ContentResolver of the application context and remembers the result, and cleanup closes that
 * remembered value. The id is the uri string, so fetchers for equal uris report equal ids.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.FileNotFoundException;
import java.io.IOException;

/** Obtains data for a local Uri through a {@link ContentResolver}. */
public abstract class LocalUriFetcher<T> implements DataFetcher<T> {
  private static final String TAG = "LocalUriFetcher";
  private final Context appContext;
  private final Uri uri;
  private T data;

  public LocalUriFetcher(Context context, Uri uri) {
    // Only the application context is kept, not the context passed in.
    this.appContext = context.getApplicationContext();
    this.uri = uri;
  }

  @Override
  public final T loadData(Priority priority) throws FileNotFoundException {
    ContentResolver contentResolver = appContext.getContentResolver();
    data = openData(uri, contentResolver);
    return data;
  }

  @Override
  public void cleanup() {
    // Before a successful loadData the field is null and nothing is closed; an IOException from
    // closing is caught and not rethrown.
    if (data != null) {
      try {
        closeData(data);
      } catch (IOException e) {
        Log.isLoggable(TAG, Log.VERBOSE);
      }
    }
  }

  @Override
  public void cancel() {
    // Do nothing.
  }

  protected abstract T openData(Uri uri, ContentResolver contentResolver)
      throws FileNotFoundException;

  protected abstract void closeData(T data) throws IOException;

  @Override
  public String getId() {
    return uri.toString();
  }
}
