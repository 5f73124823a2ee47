package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A {@link LocalUriFetcher} that opens uris as {@link ParcelFileDescriptor} data.
 */
public class ParcelFileDescriptorLoader extends LocalUriFetcher<ParcelFileDescriptor>  {

    /**
     * @param context A context to use to resolve Content Uris.
     * @param uri The uri to open.
     */
    public ParcelFileDescriptorLoader(Context context, Uri uri) {
        super(context, uri);
    }

    @Override
    protected void closeData(ParcelFileDescriptor data) throws IOException {
        data.close();
    }

    @Override
    protected ParcelFileDescriptor openData(Uri uri, ContentResolver contentResolver)
            throws FileNotFoundException {
        // Opens in read-only mode. Only the inner ParcelFileDescriptor is returned, and closeData()
        // releases that descriptor.
        android.content.res.AssetFileDescriptor assetFileDescriptor =
                contentResolver.openAssetFileDescriptor(uri, "r");
        if (assetFileDescriptor == null) {
            throw new FileNotFoundException("FileDescriptor is null for: " + uri);
        }
        return assetFileDescriptor.getParcelFileDescriptor();
    }
}
