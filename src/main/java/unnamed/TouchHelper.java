/*
 * Touch-geometry and EXIF helpers behind a lazily created singleton. getAngle and getDistance read
 * the first two pointers of a MotionEvent, truncate each coordinate to whole pixels, and return
 * the direction in degrees or the straight-line distance between the two points. stampDateTime and
 * copyExifTags set the DateTime tag of an image file on disk to the current local time, and
 * copyExifTags also copies selected tags that exist in the source file. IOExceptions are caught
 * and ignored, so callers get no sign of failure.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.os.Build;
import android.view.MotionEvent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@TargetApi(5)
public class TouchHelper {
    private static TouchHelper instance = null;

    /**
     * asin of dx/distance gives −90..90 degrees, and the sign checks map that to a full turn.
     * Examples: dx 10, dy 0 gives 270; dx −10, dy 0 gives 90; dx 0, dy 10 gives 180; dx 0, dy −10
     * gives 360. Identical points divide 0 by 0, which yields NaN. The final return 0 is reached
     * only when dx or dy is NaN.
     */
    private float angleBetween(PointF firstPoint, PointF secondPoint) {
        float dx = firstPoint.x - secondPoint.x;
        float dy = firstPoint.y - secondPoint.y;
        double distance = Math.sqrt((double) ((dx * dx) + (dy * dy)));
        double ratio = (double) dx;
        double cosRatio = ratio / distance;
        // Rounding can push the ratio just past ±1, and asin would then return NaN, so it is
        // clamped.
        if (cosRatio > 1.0d) {
            cosRatio = 1.0d;
        } else if (cosRatio < -1.0d) {
            cosRatio = -1.0d;
        }
        float angle = (float) ((Math.asin(cosRatio) * 180.0d) / 3.141592653589793d);
        if (dx >= 0.0f && dy <= 0.0f) {
            return 360.0f - angle;
        }
        if (dx <= 0.0f && dy <= 0.0f) {
            return -angle;
        }
        if ((dx <= 0.0f && dy >= 0.0f) || (dx >= 0.0f && dy >= 0.0f)) {
            return angle + 180.0f;
        }
        return 0.0f;
    }

    private float distanceBetween(float dx1, float dy1, float dx2, float dy2) {
        float dx = dx1 - dx2;
        float dy = dy1 - dy2;
        return (float) Math.sqrt((double) ((dx * dx) + (dy * dy)));
    }

    public static TouchHelper getInstance() {
        if (instance == null) {
            instance = new TouchHelper();
        }
        return instance;
    }

    private TouchHelper() {
    }

    /**
     * Both points are cast to int, which truncates toward zero (12.7 becomes 12, −3.4 becomes −3).
     * The event must carry at least two pointers, because index 1 is read.
     */
    public float getAngle(MotionEvent ev) {
        PointF firstPoint = new PointF((float) ((int) getPointerX(ev, 0)), (float) ((int) getPointerY(ev, 0)));
        return angleBetween(firstPoint, new PointF((float) ((int) getPointerX(ev, 1)), (float) ((int) getPointerY(ev, 1))));
    }

    /**
     * Example: pointers at (0.9, 0) and (3.9, 4) truncate to (0, 0) and (3, 4), giving a distance
     * of 5.
     */
    public float getDistance(MotionEvent ev) {
        float dx1 = getPointerX(ev, 0);
        float dy1 = getPointerY(ev, 0);
        float dx2 = getPointerX(ev, 1);
        float dy2 = getPointerY(ev, 1);
        return distanceBetween((float) ((int) dx1), (float) ((int) dy1), (float) ((int) dx2), (float) ((int) dy2));
    }

    public int getPointerCount(MotionEvent event) {
        return event.getPointerCount();
    }

    public float getPointerX(MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public float getPointerY(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex);
    }

    public void stampDateTime(String filePath) {
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            // EXIF expects colons inside the date, and Locale.ENGLISH keeps the digits ASCII
            // whatever the device locale. The time comes from the default time zone, and
            // saveAttributes rewrites the file.
            exifInterface.setAttribute("DateTime", new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
            exifInterface.saveAttributes();
        } catch (IOException e) {
        }
    }

    public void copyExifTags(String fromPath, String toPath) {
        try {
            ExifInterface fromExif = new ExifInterface(fromPath);
            ExifInterface toExif = new ExifInterface(toPath);
            // DateTime is set to now rather than copied from the source.
            toExif.setAttribute("DateTime", new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
            // Each tag is copied only when the source has it. Tags absent from the source keep
            // whatever the destination already holds.
            if (fromExif.getAttribute("Flash") != null) {
                toExif.setAttribute("Flash", fromExif.getAttribute("Flash"));
            }
            if (fromExif.getAttribute("GPSLatitude") != null) {
                toExif.setAttribute("GPSLatitude", fromExif.getAttribute("GPSLatitude"));
            }
            if (fromExif.getAttribute("GPSLatitudeRef") != null) {
                toExif.setAttribute("GPSLatitudeRef", fromExif.getAttribute("GPSLatitudeRef"));
            }
            if (fromExif.getAttribute("GPSLongitude") != null) {
                toExif.setAttribute("GPSLongitude", fromExif.getAttribute("GPSLongitude"));
            }
            if (fromExif.getAttribute("GPSLongitudeRef") != null) {
                toExif.setAttribute("GPSLongitudeRef", fromExif.getAttribute("GPSLongitudeRef"));
            }
            // Altitude and its reference are copied only from Gingerbread onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                if (fromExif.getAttribute("GPSAltitude") != null) {
                    toExif.setAttribute("GPSAltitude", fromExif.getAttribute("GPSAltitude"));
                }
                if (fromExif.getAttribute("GPSAltitudeRef") != null) {
                    toExif.setAttribute("GPSAltitudeRef", fromExif.getAttribute("GPSAltitudeRef"));
                }
            }
            if (fromExif.getAttribute("Make") != null) {
                toExif.setAttribute("Make", fromExif.getAttribute("Make"));
            }
            if (fromExif.getAttribute("Model") != null) {
                toExif.setAttribute("Model", fromExif.getAttribute("Model"));
            }
            if (fromExif.getAttribute("WhiteBalance") != null) {
                toExif.setAttribute("WhiteBalance", fromExif.getAttribute("WhiteBalance"));
            }
            // A single saveAttributes writes every change. An IOException from opening either file
            // or saving abandons the whole copy silently.
            toExif.saveAttributes();
        } catch (IOException e) {
        }
    }
}
