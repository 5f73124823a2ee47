/*
 * Shows an image in a crop view, lets the user pick a fixed aspect ratio from a row of checkable
 * buttons, and saves the crop on worker threads. Decode and save tasks post their results to a
 * main-looper handler. The handler installs the decoded bitmap, moves on to the next entry of
 * loadSizes after a failed decode, and reports results to the host activity's listener. The mode
 * argument chooses the path: modes 0 and 1 hide the filter strip and decode one screen-width
 * preview, while other modes may enable a filter processor and render the crop through an
 * off-screen GPU view. The busy flag spans a save, and ratio clicks are ignored while it is set.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import collage.maker.photoeditor.R;

import com.lanlavo.image.FilterConfig;
import com.lanlavo.image.data.CloudFilterInfo;
import com.lanlavo.image.data.FilterSetData;
import com.lanlavo.image.data.IFilterInfo;
import com.lanlavo.image.view.PhotoCropView;

import java.io.IOException;
import java.util.Calendar;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The host activity must implement ImageEditContracts.OnImageEditCropListener, and onAttach
 * enforces this. Every listener callback runs on the main thread, either through the handler or
 * through reportError.
 */
public class ImageCropFragment extends Fragment
        implements
        View.OnClickListener {

    /**
     * Path read from the arguments. It is also the fallback path reported when there is no
     * outputPath or no saved URI.
     */
    protected String imagePath;
    /**
     * When non-null, requestSave reports this path instead of imagePath.
     */
    protected String outputPath;
    /**
     * Path decoded by every load task and by each decode retry. onCreate sets it equal to
     * imagePath.
     */
    protected String sourcePath;
    protected View rootView;
    /**
     * Decoded bitmap shown in the crop view. A mode-0 save recycles it once a crop frame exists,
     * and onDestroyView recycles it too.
     */
    private Bitmap originalBitmap;
    /**
     * Crop made by showGpuPreview. A mode-1 SaveImageTask writes it as the main file and recycles
     * it in its finally block.
     */
    private Bitmap processedBitmap;
    /**
     * GPU capture handed to saveWithOverlay. A mode-1 SaveImageTask writes it as the second file.
     */
    private Bitmap overlayBitmap;

    protected FilterSetData filterSetData;
    private HorizontalScrollView filterScrollView;
    private PhotoCropView cropView;
    private CropEditor editor;
    private ImageEditContracts.OnImageEditCropListener listener;
    /**
     * -1 means no button has been checked yet, so setSelectedItem has nothing to uncheck.
     */
    private int selectedId = -1;
    /**
     * Last ratio passed to applyCropRatio. For modes other than 0 and 1, it is reapplied whenever
     * a decoded bitmap arrives.
     */
    private int[] cropRatio = {-1, -1};
    protected Uri imageUri = null;


    /**
     * Replaced in onCreate when arguments exist. The same object goes to the filter processor and
     * to each listener result.
     */
    CropParams cropParams = new CropParams();
    private FilterProcessor filterProcessor;
    /**
     * True only when filters are supported and mode is neither 0 nor 1. It decides whether
     * croppedUri points to a separate filtered file.
     */
    private boolean filterEnabled = false;
    private int quality;
    /**
     * Set together with the creation of gpuView. When true, startSave for modes other than 0 and 1
     * renders through the GPU view instead of cropping directly.
     */
    private boolean gpuEnabled = false;
    /**
     * Set by startSave and cleared by the handler once a decode or save result arrives. While it
     * is true, onClick ignores every button.
     */
    private volatile boolean busy = false;
    private GPUImageView gpuView = null;
    /**
     * Taken from the arguments with -1 as the default. Without arguments it stays 0.
     */
    private int mode = 0;
    /**
     * Lazily cached by scrollToSelected, together with screenWidth, where -1 means not read yet.
     */
    private HorizontalScrollView scrollView = null;
    private int screenWidth = -1;
    /**
     * Parent of the crop view. showGpuPreview adds the GPU view into it so the view can render.
     */
    private ViewGroup parentContainer;
    /**
     * Read by saveWithOverlay() when the render result arrives.
     */
    private int pendingMode;

    /** The load sizes. */
    Integer[] loadSizes;

    /**
     * Carries the two saved URIs from the worker thread to the handler. croppedUri equals
     * originalUri when filtering is off.
     */
    public static class SaveResult {
        Uri originalUri, croppedUri;
    }

    /**
     * Detaches the GPU view from its parent and drops the reference, so later onPause and onResume
     * calls skip it.
     */
    private void releaseGpuView() {
        if (gpuView != null) {
            FilterConfig.getInstance().configure("2f");

            ViewGroup parent = (ViewGroup) gpuView.getParent();
            if (parent != null) {
                parent.removeView(gpuView);
            }
            gpuView.removeAllViews();
            gpuView = null;
        }
    }

    /**
     * Reports a result at once without writing any file, using code 0 and outputPath, or imagePath
     * when outputPath is null.
     */
    public void requestSave() {
        FilterConfig.getInstance().configure("18");

        if (this.listener != null) {
            if (this.outputPath != null) {
                this.listener.onCropFinished(0, this.outputPath, cropParams, this.filterSetData,quality);
            } else {
                this.listener.onCropFinished(0, this.imagePath, cropParams, this.filterSetData,quality);
            }
        }
    }

    /**
     * The parameter shadows the mode field; it becomes the save target (pendingMode). Example:
     * with gpuEnabled, startSave(2) runs showGpuPreview, then the capture thread runs
     * saveWithOverlay, which runs SaveImageTask(1, 2, PNG), and target 2 ends in MY_MSG_SAVE_DONE.
     */
    public void startSave(int mode) {
        FilterConfig.getInstance().configure("2");

        if (cropView != null) {
            // Editing in the crop view is ended before any crop is taken from it.
            cropView.finishEditing();
        }
        busy = true;
        pendingMode = mode;
        // Modes 0 and 1 always crop originalBitmap with target 1. Other modes either render
        // through gpuView first, with saveWithOverlay() continuing the save, or crop directly
        // with target set to the mode.
        if (0 == mode || 1 == mode) {
            new Thread(new SaveImageTask(0,1, CompressFormat.JPEG)).start();
        } else if (gpuEnabled) {
            this.showGpuPreview(originalBitmap);
        } else {
            new Thread(new SaveImageTask(0,mode, CompressFormat.JPEG)).start();
        }
    }

    /**
     * On the first call there is no crop frame yet, so the editor is given the ratio and the
     * source bitmap; later calls only change the ratio. The ratio is recorded so a later decode
     * can reapply it.
     */
    private void applyCropRatio(int x, int y) {
        FilterConfig.getInstance().configure("2d");

        if (editor.cropFrame == null) {
            editor.initCropRatio(x,y);
            editor.setSourceBitmap(originalBitmap);
        } else {
            editor.setCropRatio(x,y);
        }
        cropRatio[0] = x;
        cropRatio[1] = y;

    }

    /**
     * Wires all twelve ratio buttons to onClick. cropRatio is reset to 0:0, the ratio of the first
     * button, which the handler reapplies in filter modes until another button is chosen.
     */
    private void bindClickListeners(View v) {
        FilterConfig.getInstance().configure("77");

        v.findViewById(R.id.mo).setOnClickListener(this);
        v.findViewById(R.id.me).setOnClickListener(this);
        v.findViewById(R.id.mf).setOnClickListener(this);
        v.findViewById(R.id.mg).setOnClickListener(this);
        v.findViewById(R.id.mh).setOnClickListener(this);
        v.findViewById(R.id.mi).setOnClickListener(this);
        v.findViewById(R.id.mj).setOnClickListener(this);
        v.findViewById(R.id.mk).setOnClickListener(this);
        v.findViewById(R.id.ml).setOnClickListener(this);
        v.findViewById(R.id.mm).setOnClickListener(this);
        v.findViewById(R.id.mn).setOnClickListener(this);
        v.findViewById(R.id.md).setOnClickListener(this);
        cropRatio[0] = 0;
        cropRatio[1] = 0;
    }

    /**
     * cropView must be found before parentContainer is read from it. loadSizes is filled before
     * any decode thread starts, because LoadBitmapTask indexes it. Mode 1 also locks the ratio.
     * Modes 0 and 1 decode a single preview, and other modes start LoadBitmapTask at index 0,
     * which can retry at later indexes.
     */
    private void initViews(View v) {
        FilterConfig.getInstance().configure("2c");

        cropView = (PhotoCropView) v.findViewById(R.id.ms);
        filterScrollView = (HorizontalScrollView) v.findViewById(R.id.mc);
        parentContainer = (ViewGroup) cropView.getParent();
        editor = new CropEditor(this.getActivity(), cropView);
        loadSizes = ImageFileUtil.getLoadSizes(this.getActivity(),this.imagePath);
        if (1 == this.mode) {
            editor.setRatioLocked(true);
            filterScrollView.setVisibility(View.GONE);
            new Thread(new LoadPreviewTask(sourcePath)).start();
        } else if (this.mode == 0) {
            filterScrollView.setVisibility(View.GONE);
            new Thread(new LoadPreviewTask(sourcePath)).start();
        } else {
            new Thread(new LoadBitmapTask(sourcePath,0)).start();
        }
    }

    /**
     * Every id passed here must name a CheckedTextView inside rootView. The previous button is
     * unchecked before the new one is checked, so exactly one stays checked.
     */
    protected void setSelectedItem(int id) {
        FilterConfig.getInstance().configure("62");

        int previousId = selectedId; //Save the previous selection for unselect.
        selectedId = id; //Set select id

        if (previousId != -1) {
            ((CheckedTextView) rootView.findViewById(previousId)).setChecked(false);
        }

        ((CheckedTextView) rootView.findViewById(selectedId)).setChecked(true);
    }

    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails here with a ClassCastException that
        // names the activity.
        try {
            listener = (ImageEditContracts.OnImageEditCropListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implemenet ImageEditCropFragment.OnImageEditCropListener");
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks are dropped while a save is running, so the crop frame cannot change under a
        // worker thread.
        if (busy) {
            return;
        }

        // Each known id scrolls its button into view, checks it and applies one ratio; for example
        // mn gives 9:16 and md gives 16:9. Unknown ids do nothing.
        int id = v.getId();
        if (R.id.mo == id) {
            scrollToSelected(v);
            setSelectedItem(id);
            applyCropRatio(0,0);
        } else if (R.id.me == id) {
            scrollToSelected(v);
            setSelectedItem(id);
            applyCropRatio(1, 1);
        } else if (R.id.mf == id) {
            scrollToSelected(v);
            setSelectedItem(id);
            applyCropRatio(2,3);
        } else if (R.id.mg == id) {
            scrollToSelected(v);
            setSelectedItem(id);
            applyCropRatio(3,2);
        } else if (R.id.mh == id) {
            scrollToSelected(v);
            setSelectedItem(id);
            applyCropRatio(3, 4);
        } else if (R.id.mi == id) {
            scrollToSelected(v);
            setSelectedItem(id);
            applyCropRatio(3, 5);
        } else if (R.id.mj == id) {
            scrollToSelected(v);
            setSelectedItem(id);
            applyCropRatio(4,3);
        } else if (R.id.mk == id) {
            scrollToSelected(v);
            setSelectedItem(id);
            applyCropRatio(5,3);
        } else if (R.id.ml == id) {
            scrollToSelected(v);
            setSelectedItem(id);
            applyCropRatio(5,7);
        } else if (R.id.mm == id) {
            scrollToSelected(v);
            setSelectedItem(id);
            applyCropRatio(7,5);
        } else if (R.id.mn == id) {
            scrollToSelected(v);
            setSelectedItem(id);
            applyCropRatio(9,16);
        } else if (R.id.md == id) {
            scrollToSelected(v);
            setSelectedItem(id);
            applyCropRatio(16,9);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FilterConfig.getInstance().configure("8e");

        // Without arguments every field keeps its initial value, so mode stays 0 and the plain
        // crop path is used.
        Bundle args = getArguments();
        if (args != null) {

            this.imagePath = args.getString("4FIe6HwlIg");
            args.getString("lKfgpuTFEf");
            this.outputPath = args.getString("9BUmNjsiDH");
            sourcePath = imagePath;
            // Defaults apply when a key is absent: target size 150 by 100, offsets 100 and 180,
            // square corners, mode -1 and quality 100.
            int targetWidth = args.getInt("DfiBtmJXwq", 150);
            int targetHeight = args.getInt("6DvCZVbdAg", 100);
            int offsetX = args.getInt("7z39KnUB7d", 100);
            int offsetY = args.getInt("81Zv2Xu3K7", 180);
            int roundCornerTopLeft = args.getInt("hCHu2W", 0);
            int roundCornerTopRight = args.getInt("DPsT0G", 0);
            int roundCornerBottomRight = args.getInt("TOiH2o", 0);
            int roundCornerBottomLeft= args.getInt("wzS0Oz", 0);
            args.getBoolean("l1iQ5H1eEM");
            mode = args.getInt("KgPriFEWHq", -1);
            cropParams = new CropParams(
                            targetWidth,
                            targetHeight,
                            offsetX,
                            offsetY,
                            roundCornerTopLeft,
                            roundCornerTopRight,
                            roundCornerBottomRight,
                            roundCornerBottomLeft);

            filterSetData = args.getParcelable("CSwN6KEIBI");
            quality = args.getInt("pLy4VxOaE5",100);

            if (FeatureGate.getInstance().isFilterSupported(this.getActivity())) {
                // The filter processor exists only in modes other than 0 and 1, and only when
                // FeatureGate reports filter support.
                if (mode != 0 && mode != 1) {
                    this.filterEnabled = true;
                    filterProcessor = new FilterProcessor(getActivity());

                    // With a filter set, the processor is built from the current filter's type and
                    // info. Otherwise it gets only the crop parameters and is enabled directly.
                    if(FilterSetChecker.hasFilters(filterSetData)) {

                        IFilterInfo filterInfo = filterSetData.getCurrentInfo();
                        filterProcessor.setupWithFilter(cropParams,filterInfo.getType());
                        filterProcessor.setFilterInfo(filterInfo);
                        filterProcessor.setQuality(quality);
                        filterProcessor.setFilterEnabled(filterEnabled);

                    } else {
                        filterProcessor.setup(cropParams);
                        filterProcessor.setQuality(quality);
                        filterProcessor.setFilterEnabled(true);
                    }


                    // The GPU view is created only when this device check passes, with its filter
                    // sized to the display in pixels. Multi sets cast the current info to
                    // CloudFilterInfo for the cloud builder.
                    if (FeatureGate.getInstance().isGalaxyYSeries()) {
                        gpuEnabled = true;
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        gpuView = new GPUImageView(getActivity());
                        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        gpuView.setLayoutParams(rlp);
                        jp.co.cyberagent.android.gpuimage.GPUImageFilter filter = null;
                        if (filterSetData != null && filterSetData.getCurrentInfo() != null) {
                            if (filterSetData.isMulti()) {
                                filter = filterProcessor.createCloudFilter((CloudFilterInfo) filterSetData.getCurrentInfo(), dm.widthPixels, dm.heightPixels, filterProcessor.getFilterOptions());
                            } else {
                                filter = filterProcessor.createFilter(filterSetData.getCurrentInfo().getType(), dm.widthPixels, dm.heightPixels, filterProcessor.getFilterOptions(), false);
                            }
                        }

                        if (filter == null) {
                            // Fall back to filter type 7230 when no filter could be created
                            filter = filterProcessor.createFilter(7230,
                                            dm.widthPixels, dm.heightPixels, filterProcessor.getFilterOptions(), false);
                        }
                        gpuView.setFilter(filter);
                    }
                }
            }

        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FilterConfig.getInstance().configure("38");

        // bindClickListeners runs before initViews starts a decode thread, so cropRatio is already
        // 0:0 when the first decoded bitmap reaches the handler.
        rootView = inflater.inflate(R.layout.df, container, false);
        bindClickListeners(rootView);
        initViews(rootView);
        // The first ratio button starts checked.
        setSelectedItem(R.id.mo);
        return rootView;
    }

    public void onDestroyView() {
        // The decoded bitmap is recycled before the GPU view is released.
        BitmapUtils.recycleBitmap(this.originalBitmap);
        releaseGpuView();
        super.onDestroyView();
    }

    public void onDetach() {
        super.onDetach();
        // With the listener cleared, handler messages that arrive afterward skip their callbacks,
        // and a late decoded bitmap is not installed.
        listener = null;

    }

    public void onPause() {
        super.onPause();
        // The GPU view follows the fragment's pause and resume only while it exists.
        if (gpuView != null) {
            gpuView.onPause();
        }
    }

    public void onResume() {
        super.onResume();
        if (gpuView != null) {
            gpuView.onResume();
        }
    }

    /**
     * Task mode 0 crops originalBitmap here. Task mode 1 writes processedBitmap and overlayBitmap,
     * both prepared by the GPU path. Target 1 sends a SaveResult with both URIs; any other target
     * sends only the main URI.
     */
    public class SaveImageTask implements Runnable {

        protected String outputDir = "";
        private int mode = 0;
        private int target = 0;
        private CompressFormat format;

        /** The save result. */
        private SaveResult result;

        /**
         * Instantiates a new save image task.
         * 
         * @param target
         *            the target
         */
        public SaveImageTask(int mode,int target, CompressFormat format) {
            this.mode = mode;
            this.target = target;
            this.format = format;
        }

        @Override
        public void run() {

            // Without an activity there is no directory or context to save into, so an error is
            // reported and nothing is written.
            if (ImageCropFragment.this.getActivity() == null) {
                reportError(new Exception("activity is finish"), "");
                return;
            }
            // The output directory joins two FilterConfig path values.
            outputDir = FilterConfig.getInstance().getCloudDir(ImageCropFragment.this.getActivity());
            outputDir = outputDir + FilterConfig.getInstance().getCdnPath();

            // Names start with a dot and contain the current time in milliseconds. The extension
            // follows the compress format.
            String fileName = "";
            if (CompressFormat.PNG == this.format) {
                fileName = ".PhotoCollage_" + Calendar.getInstance().getTimeInMillis() + ".png";
            } else {
                fileName = ".PhotoCollage_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
            }

            result = new SaveResult();
            Bitmap bitmap = null;
            Uri outputUri;
            Uri croppedOutputUri = null;
            try {

                if (this.mode == 0) {
                    bitmap = editor.cropBitmap(originalBitmap);
                    if (editor.cropFrame != null) {
                        BitmapUtils.recycleBitmap(originalBitmap);
                    }
                    // In fragment mode 1 the crop is scaled to exactly 200 by 200 pixels, whatever
                    // ratio was chosen.
                    if (1 == ImageCropFragment.this.mode) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200,
                                false);
                    }
                    outputUri = ImageFileUtil.saveBitmap(ImageCropFragment.this.getActivity(),
                            bitmap, outputDir, fileName, this.format);
                    // A filtered second file is written only for target 1 when filtering is
                    // enabled and the fragment mode is neither 0 nor 1.
                    if (1 == this.target && filterEnabled && filterProcessor != null
                            && 0 != ImageCropFragment.this.mode && 1 != ImageCropFragment.this.mode) {
                        String croppedFileName = ".PhotoCollage_crop_" + Calendar.getInstance().getTimeInMillis()
                                + ".png";
                        bitmap = filterProcessor.applyFilter(bitmap);
                        croppedOutputUri = ImageFileUtil.saveBitmap(ImageCropFragment.this.getActivity(),
                                bitmap, outputDir, croppedFileName, this.format);
                    }
                } else {
                    // processedBitmap comes from showGpuPreview and overlayBitmap from
                    // saveWithOverlay().
                    outputUri = ImageFileUtil.saveBitmap(ImageCropFragment.this.getActivity(),
                            processedBitmap, outputDir, fileName, this.format);
                    String croppedFileName = ".PhotoCollage_crop_"+ Calendar.getInstance().getTimeInMillis() + ".png";
                    croppedOutputUri = ImageFileUtil.saveBitmap(ImageCropFragment.this.getActivity(),
                            overlayBitmap, outputDir, croppedFileName, this.format);
                }

            } catch (OutOfMemoryError e) {
                // A failed save reports the error with the output directory and returns before any
                // message is sent to the handler.
                BitmapUtils.recycleBitmap(bitmap);
                System.gc();
                reportError(e, outputDir);
                return;
            } catch (IOException e) {
                reportError(e, outputDir);
                return;
            } catch (Exception e) {
                reportError(e, outputDir);
                return;
            } finally {
                // This also runs after a successful save, so once the task leaves the try block,
                // only the saved URIs remain.
                BitmapUtils.recycleBitmap(bitmap);
                BitmapUtils.recycleBitmap(processedBitmap);
                BitmapUtils.recycleBitmap(overlayBitmap);
                System.gc();
            }

            // With target 1, croppedUri is the filtered file when filtering is enabled; otherwise
            // both URIs name the same file.
            if (this.target == 1) {
                result.originalUri = outputUri;
                if (filterEnabled) {
                    result.croppedUri = croppedOutputUri;
                } else {
                    result.croppedUri = outputUri;
                }
                Message crop = Message.obtain(handler, ImageCropFragment.MY_MSG_SAVE_CROP_EDIT_DONE, 0, 0, result);
                handler.sendMessage(crop);
            } else {
                Message msg = Message.obtain(handler, ImageCropFragment.MY_MSG_SAVE_DONE, 0, 0, outputUri);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Decodes once, sampled to the screen width, with no retry. A null bitmap is reported as an
     * out-of-memory error.
     */
    private class LoadPreviewTask implements Runnable {

        private final String path;

        public LoadPreviewTask(String path) {
            this.path = path;
        }

        @Override
        public void run() {

            if (ImageCropFragment.this.getActivity() == null) {
                reportError(new Exception("activity is finish"), "");
                return;
            }
            int width =  getActivity().getResources().getDisplayMetrics().widthPixels;
            Bitmap bitmap = BitmapHelper.getInstance().decodeSampledBitmap(path, width);
            if (bitmap == null) {
                reportError( new OutOfMemoryError("oom"), "");
            } else {
                handler.obtainMessage(MY_MSG_DECODE_MEM_SUCCESS,bitmap).sendToTarget();
            }
        }
    }

    /**
     * Decodes the image at loadSizes[index], with a pixel limit of that size squared; for example,
     * 2048 gives 4194304 pixels. An out-of-memory error, IllegalArgumentException or
     * NullPointerException posts MY_MSG_DECODE_MEM with index + 1, and the handler starts a new
     * task. Once the index passes the end of the array, an out-of-memory error is reported.
     */
    private class LoadBitmapTask implements Runnable {

        private final String path;
        private int index = 0;
        private String errorText = "";

        public LoadBitmapTask(String path, int index) {
            this.path = path;
            this.index = index;
        }

        @Override
        public void run() {
            if (loadSizes.length == 0) {
                FilterConfig.getInstance().configure("3f");

                reportError(new Exception("The load length array is 0."), errorText);
                return;
            }
            if (index >= loadSizes.length) {
                FilterConfig.getInstance().configure("42");
                reportError(new OutOfMemoryError("oom"), errorText);
                return;
            }

            Bitmap bitmap = null;
            Bitmap backupBitmap = null;
            try {
                bitmap = ImageFileUtil.decodeBitmap(
                        ImageCropFragment.this.getActivity(),
                        path,
                        loadSizes[index],
                        loadSizes[index] * loadSizes[index]
                );
                // After decoding, extra memory is allocated and then released in the finally
                // block: twice the size in each dimension with filters, 1.2 times without. A size
                // whose extra allocation fails lands in the out-of-memory catch and retries at the
                // next index. Example: a 1000x800 decode allocates 2000x1600 with filters, or
                // 1200x960 without.
                if (ImageCropFragment.this.filterEnabled && filterProcessor != null) {
                    jp.co.cyberagent.android.gpuimage.PixelBuffer middleFrameBuffer_ = new jp.co.cyberagent.android.gpuimage.PixelBuffer(bitmap.getWidth(),bitmap.getHeight());
                    middleFrameBuffer_.destroy();
                    backupBitmap = Bitmap.createBitmap(bitmap.getWidth() * 2, bitmap.getHeight() * 2, Bitmap.Config.ARGB_8888);
                } else {
                    int captureWidth = bitmap.getWidth();
                    int captureHeight = bitmap.getHeight();
                    double temp = (double) captureWidth;
                    captureWidth = (int) ((temp) * 1.2);
                    temp = (double) captureHeight;
                    captureHeight = (int) ((temp) * 1.2);
                    backupBitmap = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.ARGB_8888);
                }
                // Only the decoded bitmap reaches the handler; the extra bitmap is recycled
                // afterward in the finally block.
                handler.obtainMessage(MY_MSG_DECODE_MEM_SUCCESS,bitmap).sendToTarget();
            } catch (OutOfMemoryError e) {
                BitmapUtils.recycleBitmap(bitmap);
                System.gc();
                Message retry = Message.obtain(handler, ImageCropFragment.MY_MSG_DECODE_MEM, 0, index + 1);
                handler.sendMessage(retry);
            } catch (IllegalArgumentException e) {
                BitmapUtils.recycleBitmap(bitmap);
                System.gc();
                Message retry = Message.obtain(handler, ImageCropFragment.MY_MSG_DECODE_MEM, 0, index + 1);
                handler.sendMessage(retry);
            } catch (NullPointerException e) {
                BitmapUtils.recycleBitmap(bitmap);
                System.gc();
                Message retry = Message.obtain(handler, ImageCropFragment.MY_MSG_DECODE_MEM, 0, index + 1);
                handler.sendMessage(retry);
            } catch (Exception e) {
                BitmapUtils.recycleBitmap(bitmap);
                reportError(e, errorText);
            } finally {
                if (backupBitmap != null && !backupBitmap.isRecycled()) {
                    backupBitmap.recycle();
                }
                System.gc();
            }
        }

    }

    /**
     * The callback is posted to the main looper, and the listener is checked only when it runs, so
     * a detached fragment reports nothing.
     */
    private void reportError(final Throwable e, final String format) {
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if ( listener != null) {
                            listener.onCropError(e, format);
                        }
                    }
                });
    }

    /**
     * MY_MSG_DECODE_MEM carries the next load index in arg2, MY_MSG_DECODE_MEM_SUCCESS carries a
     * Bitmap, MY_MSG_SAVE carries task mode and target in arg1 and arg2,
     * MY_MSG_SAVE_CROP_EDIT_DONE carries a SaveResult, and MY_MSG_SAVE_DONE carries a Uri.
     */
    private static final int MY_MSG_DECODE_MEM = 0;
    private static final int MY_MSG_DECODE_MEM_SUCCESS = 1;
    private static final int MY_MSG_SAVE = 2;
    private static final int MY_MSG_SAVE_CROP_EDIT_DONE = 3;
    private static final int MY_MSG_SAVE_DONE = 4;

    /**
     * It is bound to the main looper, so every view update and listener call made from worker
     * results runs on the UI thread.
     */
    private final Handler handler =
            new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MY_MSG_DECODE_MEM:
                            // Each retry starts a fresh thread that decodes at the next size in
                            // loadSizes.
                            new Thread(new LoadBitmapTask(sourcePath , msg.arg2)).start();
                            break;

                        case MY_MSG_DECODE_MEM_SUCCESS:
                            // Without a listener, the decoded bitmap is not installed and busy is
                            // left unchanged.
                            if (listener == null) {
                                break;
                            }

                            if (msg.obj != null) {
                                originalBitmap = (Bitmap) msg.obj;
                                cropView.setImageBitmap(originalBitmap);
                                cropView.setCropBitmap(originalBitmap,true);
                                // Modes 0 and 1 force a 1:1 crop after each decode, while other
                                // modes reapply the last chosen ratio.
                                if(0 == mode || 1 == mode) {
                                    applyCropRatio(1,1);
                                } else {
                                    applyCropRatio(cropRatio[0], cropRatio[1]);
                                }
                                listener.onImageLoaded();
                            } else {
                                listener.onCropError((Throwable) msg.obj, "");
                            }
                            busy = false;

                            break;

                        case MY_MSG_SAVE:
                            new Thread(new SaveImageTask(msg.arg1, msg.arg2, CompressFormat.JPEG)).start();
                            break;

                        case MY_MSG_SAVE_CROP_EDIT_DONE:
                            SaveResult saveResult = (SaveResult) msg.obj;
                            // SaveImageTask always sends arg1 as 0, so JPEG is the format reported
                            // here.
                            final CompressFormat thisFormat = msg.arg1 == 1 ? CompressFormat.PNG : CompressFormat.JPEG;
                            if (listener != null) {
                                listener.onFilterCropFinished(saveResult.croppedUri,
                                        saveResult.originalUri.getPath(), cropParams,
                                        filterSetData, quality,thisFormat);
                            }
                            busy = false;
                            break;

                        case MY_MSG_SAVE_DONE:
                            imageUri = (Uri) msg.obj;
                            if(ImageCropFragment.this.listener != null) {
                                // When the saved URI is null, the listener receives imagePath
                                // instead of a file path.
                                if (ImageCropFragment.this.imageUri != null) {
                                    ImageCropFragment.this.listener.onCropFinished(0,
                                            imageUri.getPath(), cropParams, filterSetData, quality);
                                } else {
                                    ImageCropFragment.this.listener.onCropFinished(0,
                                            ImageCropFragment.this.imagePath, cropParams, filterSetData, quality);
                                }

                            }
                            busy = false;

                            break;

                        default:
                            break;
                    }
                }
            };

    /**
     * Show gpu preview.
     * 
     * @param bitmapToDraw
     *            the bitmap
     */
    private void showGpuPreview(final Bitmap bitmapToDraw) {
        // Does nothing when there is no GPU view or the source bitmap is missing or recycled. An
        // exception thrown while the view is prepared is reported rather than rethrown.
        try {
            if (gpuView != null && bitmapToDraw != null && !bitmapToDraw.isRecycled()) {
                processedBitmap = editor.cropBitmap(bitmapToDraw);
                int width = processedBitmap.getWidth();
                int height = processedBitmap.getHeight();
                float deviceWidth = 360;
                gpuView.getGPUImage().deleteImage();
                gpuView.setImage(processedBitmap);
                // Index -1 appends the GPU view after the parent's existing children.
                parentContainer.addView(gpuView, -1);
                gpuView.setVisibility(View.VISIBLE);
                // The capture keeps the crop's aspect ratio at a width of 360. Example: a 1200x800
                // crop gives a rate of 1.5 and a height of 240, so the capture is 360 by 240.
                float rate =  (float)width / (float)height;
                int tempHeight = Math.round(deviceWidth / rate);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(1,1);
                gpuView.setLayoutParams(rlp);
                gpuView.forceLayout();
                // The filtered render at that size is taken on a worker thread (capture waits for
                // the view) and handed to saveWithOverlay().
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            saveWithOverlay(gpuView.capture((int) deviceWidth, tempHeight));
                        } catch (InterruptedException e) {
                            reportError(e, "");
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            reportError(e, "");
        }
    }

    /**
     * Called from the capture thread. The render is stored as overlayBitmap, and a mode-1 PNG save
     * starts with the target that startSave stored in pendingMode.
     */
    public void saveWithOverlay(Bitmap bitmap) {
        overlayBitmap = bitmap;
        new Thread(new SaveImageTask(1,pendingMode, CompressFormat.PNG)).start();
    }

    private void scrollToSelected(View v) {
        if (v == null) {
            return;
        }

        if (this.getActivity() == null || this.getView() == null) {
            return;
        }
        // This is the same ratio strip (id mc) that initViews stores as filterScrollView, cached
        // on first use.
        if (scrollView == null) {
            scrollView = (HorizontalScrollView) this.getView().findViewById(R.id.mc);
        }
        if (screenWidth == -1) {
            screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        }
        if (scrollView != null) {
            int itemWidth = v.getWidth();
            // This is the gap between the tapped item's right edge and the screen's right edge.
            // Example: screen 1080, strip left 0, scrollX 200, item right 1250 and width 150 give
            // 1080 - 1050 = 30, which is less than 150, so the strip scrolls 120 pixels right.
            int rightMargin =
                    screenWidth - scrollView.getLeft() - (v.getRight() - scrollView.getScrollX());
            if (rightMargin < itemWidth) {
                scrollView.smoothScrollBy(itemWidth - rightMargin, 0);
            } else {
                // When the item sits too close to the left edge, the strip scrolls left. Example:
                // item left 250 and scrollX 200 give 50, which is less than a width of 150, so the
                // strip scrolls by -100.
                int dirStart = v.getLeft() - scrollView.getScrollX();
                if (dirStart < itemWidth) {
                    scrollView.smoothScrollBy(dirStart - itemWidth, 0);
                }
            }
        }
    }
}
