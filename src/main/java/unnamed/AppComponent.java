/*
 * Application-scoped component built from a Context that exposes Storage and a CoreComponent;
 * closing it closes the CoreComponent, and any IOException from that close reaches the caller.
 */
package unnamed;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

import javax.inject.Singleton;

@Singleton
abstract class AppComponent implements Closeable {
    interface Builder {
        Builder setContext(Context context);
        AppComponent build();
    }

    @Override
    public void close() throws IOException {
        getCoreComponent().close();
    }

    abstract Storage getStorage();
    abstract CoreComponent getCoreComponent();
}
