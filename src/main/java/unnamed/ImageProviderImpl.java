/*
 * Supplies the image module with folders and filter settings. Both the download and the local
 * folder are the app's internal files directory, filters get no extra size parameters, and the
 * text handed to setBaseUrl is only logged.
 */
package unnamed;

import android.content.Context;

import com.lanlavo.image.FilterDataSource;

/**
 * The app's side of the image module (FilterConfig): its folders and its breadcrumb log.
 */
public class ImageProviderImpl implements FilterDataSource {

    @Override
    public String getDownloadDir(Context context) {
        return context.getFilesDir().getPath();
    }

    @Override
    public String getLocalDir(Context context) {
        return context.getFilesDir().getPath();
    }

    /**
     * No filter has size parameters of its own.
     */
    @Override
    public Integer[] getFilterParams(Context context, String filter) {
        return null;
    }

    /**
     * FilterConfig.configure passes the image editor's short trace tags here; they go to the
     * app's breadcrumb log like the other screens' tags.
     */
    @Override
    public void setBaseUrl(String url) {
        DebugLog.log(url);
    }
}
