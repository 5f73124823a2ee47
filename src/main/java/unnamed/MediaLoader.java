/*
 * Scans the device's image library on a single background thread. Image file paths are grouped by
 * parent folder into an all-photos bucket, DCIM folders and other folders. Each publish stores a
 * snapshot list of folders and sends a ScanResult summary to the Handler. Progress, failure and
 * empty results are sent as messages with numeric codes. The Handler is the only channel back to
 * callers. requestFolderImages and requestAllImagePaths later answer from the stored snapshot. The
 * snapshot is read and replaced under the instance lock because the worker thread and callers both
 * touch it.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import collage.maker.photoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaLoader {
   private ArrayList<Folder> folders = new ArrayList<>(0);
   /**
    * Caps only the all-photos bucket: 200 paths on API 24 and above, 120 below. The per-folder
    * buckets have no cap.
    */
   private static final int MAX_IMAGES_PER_FOLDER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? 200 : 120;
   private Context context;
   private Handler handler;
   private final ExecutorService executor;
   public MediaLoader(Context context, View view, Handler handler) {
      this.context = context;
      this.handler = handler;
      // One worker thread, so scans queue behind each other instead of running at the same time.
      executor= Executors.newSingleThreadExecutor();
   }

   /**
    * For "/sdcard/DCIM/a.jpg" this gives "/sdcard/DCIM"; a path with no slash gives null and is
    * skipped by the scan.
    */
   private String parentPath(String imagePath) {
      int pos = imagePath.lastIndexOf("/");
      if (pos < 0) return null;
      return imagePath.substring(0, pos);
   }

   private void notifyScanStarted() {
      handler.sendEmptyMessage(2840);
   }

   /**
    * The three arrays run in parallel and hold one slot for all photos plus one for each folder.
    * For example, 2 DCIM and 3 other folders give 6 slots. The Folder list follows the same order,
    * so array index i and list index i describe the same folder.
    */
   private void publishFolders(HashMap<String, FolderBucket> otherFolders, LinkedHashMap<String, FolderBucket> dcimFolders, FolderBucket allImages, boolean partial) {
      int sz = 1 + dcimFolders.size() + otherFolders.size();
      String[] folder = new String[1 + dcimFolders.size() + otherFolders.size()];
      String[] cover = new String[1 + dcimFolders.size() + otherFolders.size()];
      Integer[] count = new Integer[1 + dcimFolders.size() + otherFolders.size()];
      sendProgress(85);
      ArrayList<Folder> folderList = new ArrayList<>(sz);
      // all photos
      int index = 0;
      folder[0] = context.getString(R.string.gm);
      count[0] = allImages.paths.size();
      cover[0] = allImages.paths.isEmpty() ? null : allImages.paths.get(0);
      // The all-photos entry has a null name, so requestFolderImages cannot find it by name;
      // requestAllImagePaths reads it by index 0 instead.
      // Each folder keeps a copy: after a partial publish the worker still appends to the buckets.
      folderList.add(new Folder(null, new ArrayList<>(allImages.paths)));
      index++;
      // DCIM folders first
      for (Map.Entry<String, FolderBucket> scanFolderNameEntry : dcimFolders.entrySet()) {
         folder[index] = scanFolderNameEntry.getKey();
         FolderBucket bucket = scanFolderNameEntry.getValue();
         count[index] = bucket.paths.size();
         cover[index] = bucket.paths.isEmpty() ? null : bucket.paths.get(0);
         index++;
         folderList.add(new Folder(scanFolderNameEntry.getKey(), new ArrayList<>(bucket.paths)));
      }
      sendProgress(86);
      // other folders
      List<Map.Entry<String, FolderBucket>> otherFolderList = new ArrayList<>(otherFolders.entrySet());
      // Other folders are sorted case-insensitively by the display name from StorageUtils, not by
      // full path.
      Collections.sort(otherFolderList, new Comparator<Map.Entry<String, FolderBucket>>() {
         @Override
         public int compare(Map.Entry<String, FolderBucket> o1, Map.Entry<String, FolderBucket> o2) {
            return StorageUtils.getDisplayName(o1.getKey()).compareToIgnoreCase(StorageUtils.getDisplayName(o2.getKey()));
         }
      });
      for (Map.Entry<String, FolderBucket> entry : otherFolderList) {
         folder[index] = entry.getKey();
         FolderBucket bucket = entry.getValue();
         count[index] = bucket.paths.size();
         cover[index] = bucket.paths.isEmpty() ? null : bucket.paths.get(0);
         index++;
         folderList.add(new Folder(entry.getKey(), new ArrayList<>(bucket.paths)));
      }
      sendProgress(88);
      // The whole list is swapped under the lock, so a reader sees either the old snapshot or the
      // new one, never a half-built list.
      synchronized (this) {
         folders = folderList;
      }
      ScanResult result = new ScanResult();
      result.folderNames = folder;
      result.coverPaths = cover;
      result.imageCounts = count;
      sendProgress(89);
      Message msg = Message.obtain();
      msg.what = 2839;
      msg.obj = result;
      // arg1 is 1 for the early partial publish and stays 0 for the final one, because
      // Message.obtain starts with arg1 at 0.
      if (partial) msg.arg1 = 1;
      handler.sendMessage(msg);
   }

   private class FolderBucket {
      public ArrayList<String> paths = new ArrayList<>();
   }


   /**
    * Progress values rise through the scan from 30 to 89 or 90 and are also printed to standard
    * error.
    */
   private void sendProgress(int value) {
      Message msg = Message.obtain();
      msg.what = 2841;
      msg.arg1 = value;
      handler.sendMessage(msg);
      System.err.println("====== update progress " + value);
   }

   /**
    * shutdownNow interrupts a running scan. After this the executor takes no new tasks, so this
    * loader cannot scan again.
    */
   public void cancel() {
      synchronized (this) {
         folders.clear();
      }

      executor.shutdownNow();
   }

   public void scanImages(boolean forceRefresh) {

      notifyScanStarted();
      DebugLog.log("6");

      String folder = Environment.getExternalStorageState();
      // Unmounted storage shows a toast on the calling thread, and no scan is queued.
      if (!folder.equals(Environment.MEDIA_MOUNTED)) {
         Toast.makeText(context.getApplicationContext(), R.string.gb, Toast.LENGTH_LONG).show();
         return;
      }
      sendProgress(30);



        executor.execute(new Runnable() {
            @Override
            public void run() {
               // These buckets belong to this task only; publishFolders copies them before they
               // reach shared state.
               HashMap<String, FolderBucket> otherFolderBucket = new HashMap<>();
               LinkedHashMap<String, FolderBucket> dcimFolderBucket = new LinkedHashMap<>();


              FolderBucket allBucket = new FolderBucket();
               String[] projection = new String[]{"_data"};
               Cursor imagesCursor = null;
               boolean sleepRequired = false;
               try {
                  // Only the file path column is read, newest modified first.
                  imagesCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_modified" + " desc");
               } catch (Exception e) {
                  sleepRequired = true;
               }
               // After a failed first query the worker waits 3 seconds and tries once more. A
               // second failure reports 2851 and ends the task.
               if (sleepRequired) {
                  try {
                     Thread.sleep(3000);
                  } catch (InterruptedException e) {
                     // retry the query anyway
                  }
                  try {
                     imagesCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_modified" + " desc");
                  } catch (Exception e2) {
                     handler.sendEmptyMessage(2851);
                     return;
                  }
               }
               sendProgress(60);
               if (imagesCursor != null) {
                  try {
                     int lastProgress = 61;
                     sendProgress(lastProgress);
                     float progressNorm = 61.f;
                     // Progress is spread from 61 to 82 over the first min(1000, count) rows. With
                     // 500 rows each row adds 21/500 = 0.042. With 5000 rows each adds 0.021, so
                     // 82 is reached at row 1000 and updates stop.
                     float dp = (82 - progressNorm) / (float) Math.min(1000, imagesCursor.getCount());
                     int imageIndex = 0;
                     // A cursor with no rows sends progress 88, then 2852, then 89, and publishes
                     // nothing; finally still closes the cursor.
                     if (imagesCursor.getCount() > 0) {
                        while (imagesCursor.moveToNext()) {
                           if (lastProgress < 82) {
                              progressNorm += dp;
                              int newProgress = (int) progressNorm;
                              if (newProgress != lastProgress) {
                                 lastProgress = newProgress;
                                 sendProgress(lastProgress);
                              }
                           }
                           String imagePath = imagesCursor.getString(0);
                           // Empty paths, files that no longer exist and paths with no slash are
                           // skipped and do not count toward imageIndex.
                           if (!TextUtils.isEmpty(imagePath)) {
                              File test = new File(imagePath);
                              if (test.exists()) {
                                 String folder = parentPath(imagePath);
                                 if (folder == null) continue;
                                 // The check comes before the increment. So once 1001 valid images
                                 // are counted, the folders so far are published once as a partial
                                 // result; later images only reach the final publish.
                                 if (imageIndex == 1001) {
                                    publishFolders(otherFolderBucket, dcimFolderBucket, allBucket, true);
                                 }
                                 imageIndex++;
                                 // Only files larger than 20480 bytes go into all photos, up to
                                 // the cap. Every valid file still goes into its folder bucket.
                                 if (allBucket.paths.size() < MAX_IMAGES_PER_FOLDER && test.length() > 20480)
                                    allBucket.paths.add(imagePath);
                                 // Any folder path containing "/dcim", in any case, counts as
                                 // DCIM; for example "/storage/emulated/0/DCIM/Camera".
                                 if (folder.toLowerCase(Locale.ENGLISH).contains("/dcim")) {
                                    FolderBucket folderData = dcimFolderBucket.get(folder);
                                    if (folderData == null) {
                                       folderData = new FolderBucket();
                                       dcimFolderBucket.put(folder, folderData);
                                    }
                                    folderData.paths.add(imagePath);
                                 } else {
                                    FolderBucket folderData = otherFolderBucket.get(folder);
                                    if (folderData == null) {
                                       folderData = new FolderBucket();
                                       otherFolderBucket.put(folder, folderData);
                                    }
                                    folderData.paths.add(imagePath);
                                 }
                              }
                           }
                        }
                        sendProgress(82);
                     } else {
                        sendProgress(88);
                        handler.sendEmptyMessage(2852);
                        sendProgress(89);
                        return;
                     }
                  } catch (Exception e) {
                     handler.sendEmptyMessage(2851);
                     return;
                  } finally {
                     if (imagesCursor != null) {
                        try {
                           imagesCursor.close();
                        } catch (Exception e2) {

                        }
                     }
                  }
                  // The final publish runs only after the cursor is closed, and replaces any
                  // partial snapshot.
                  publishFolders(otherFolderBucket, dcimFolderBucket, allBucket, false);
               } else {
                  // A null cursor with no exception is treated like an empty library, but ends at
                  // progress 90.
                  handler.sendEmptyMessage(2852);
                  sendProgress(90);
               }
            }
        });
    }


   /**
    * Payload of message 2833: the folder key that was asked for and its image paths.
    */
   public static class FolderSelection {
      public String folderName;
      public ArrayList<String> imagePaths;
   }

   /**
    * Parallel arrays indexed the same way. Slot 0 is all photos under a localized label, and the
    * other slots carry full folder paths as names.
    */
   public static class ScanResult {
      public String[] folderNames;
      public String[] coverPaths;
      public Integer[] imageCounts;
   }

   /**
    * A stored folder snapshot; the all-photos entry has a null name.
    */
   private class Folder {
      private String folderName;
      private ArrayList<String> imagePaths = new ArrayList<>();

      Folder(String folderName, ArrayList<String> imagePaths) {
         this.folderName = folderName;
         this.imagePaths = imagePaths;
      }

   }

   /**
    * name must not be null and must be the full parent path used as a key. A missing or empty
    * folder sends 2834. Otherwise 2833 carries the snapshot's list itself, with k passed back in
    * arg1.
    */
   public void requestFolderImages(String name, int k) {
      ArrayList<String> menuList = null;
      synchronized (this) {
         for (Folder folder : folders) {
            if (name.equals(folder.folderName)) {
               menuList = folder.imagePaths;
               break;
            }
         }
      }
      if (menuList == null || menuList.size() <= 0) {
         handler.sendEmptyMessage(2834);
         return;
      }
      Message msg = Message.obtain();
      msg.what = 2833;
      msg.arg1 = k;
      FolderSelection obj = new FolderSelection();
      obj.folderName = name;
      obj.imagePaths = menuList;
      msg.obj = obj;
      handler.sendMessage(msg);

   }

   public static class PathSelection {
      public String[] paths;
   }

   /**
    * Always replies with 2855 and k in arg1. obj is null when no snapshot or no photos exist;
    * otherwise it is a PathSelection holding an array copy of the all-photos list at index 0.
    * Unmounted storage shows a toast and sends no reply.
    */
   public void requestAllImagePaths(int k) {
      DebugLog.log("3c");
      String storageState = Environment.getExternalStorageState();
      if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
         Toast.makeText(context.getApplicationContext(), R.string.gb, Toast.LENGTH_LONG).show();
         return;
      }
      ArrayList<String> allList = null;
      synchronized (this) {
         if (!folders.isEmpty()) {
            Folder folder = folders.get(0);
            allList = folder.imagePaths;
         }
      }
      if (allList == null || allList.isEmpty()) {
         Message msg = Message.obtain();
         msg.what = 2855;
         msg.arg1 = k;
         msg.obj = null;
         handler.sendMessage(msg);
      } else {
         PathSelection data = new PathSelection();
         data.paths = allList.toArray(new String[allList.size()]);
         Message msg = Message.obtain();
         msg.what = 2855;
         msg.arg1 = k;
         msg.obj = data;
         handler.sendMessage(msg);
      }
   }
}
