/*
 * Builds a map of string parameters that describe the current edit and logs them on a background
 * thread. runPipeline reads ResourceConfig.tempIndex to choose which put calls to make on a fresh
 * ParamsBuilder. Each value comes from a helper fed by one shared ItemSerializer and the EditState
 * singleton. It then calls setQuality and execute, and execute hands the map, mode, quality and
 * output name to a ParamsThread. That thread reports every entry and one final event through
 * Analytics.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class FilterRunner {

    /**
     * Returns a new builder on every call, so each pipeline run starts with an empty map and unset
     * quality and output name.
     */
    public ParamsSink newParamsBuilder() {
        return new ParamsBuilder();
    }

    /**
     * Index 9 or 10 stops before anything is built. Every other index gets the four common keys b,
     * c, l and a before the switch. Indexes 7, 8 and anything outside 0 to 10 then reach default
     * and return without execute, so nothing is logged. Example: index 1 yields b, c, l, a, e, f,
     * g and h.
     */
    public void runPipeline(int quality) {
        if (ResourceConfig.tempIndex == 9 || ResourceConfig.tempIndex == 10) {
            return;
        }
        EditState editState = EditState.getInstance();
        // The serializer is configured before it is created, and that one instance feeds every put
        // call below.
        ParamsBuilderTool tool = new ParamsBuilderTool();
        tool.configure();
        ItemSerializer serializer = tool.create();
        ParamsSink sink = newParamsBuilder();
        // The mode is stored first and later becomes the ParamsThread threadMode that goes with
        // each logged parameter.
        sink.setMode(ResourceConfig.tempIndex);
        sink.putSession("b", serializer, editState);
        sink.putImages("c", serializer, editState);
        sink.putItemNames("l", serializer, editState);
        sink.putExport("a", serializer, editState);
        switch (ResourceConfig.tempIndex) {
            case 0:
            case 5:
                sink.putTemplate("d", serializer, editState);
                sink.putStickers("g", serializer, editState);
                sink.putLayers("h", serializer, editState);
                // Key j is added only when the EditState mode is 4.
                if (editState.getMode() == 4) {
                    sink.putJsonParams("j", serializer, editState);
                }
                break;
            case 1:
                sink.putEditParams("e", serializer, editState);
                sink.putFreeStyle("f", serializer, editState);
                sink.putStickers("g", serializer, editState);
                sink.putLayers("h", serializer, editState);
                break;
            case 2:
            case 3:
                // Indexes 2 and 3 execute straight after the common keys and skip setQuality, so
                // quality stays 0 and outputName stays null.
                sink.execute();
                return;
            case 4:
                sink.putTemplate("d", serializer, editState);
                // ignoreParam adds no entry, so index 4 produces d, g and h but no i.
                sink.ignoreParam("i", serializer, editState);
                sink.putStickers("g", serializer, editState);
                sink.putLayers("h", serializer, editState);
                break;
            case 6:
                sink.putSingleMode("k", serializer, editState);
                break;
            default:
                return;
        }
        // Quality and output name are set last, after all parameters are in the map.
        sink.setQuality(quality, serializer, editState);
        sink.execute();
    }

    /**
     * Each put stores one string under the given key, and putting the same key again replaces the
     * earlier value because the store is a HashMap. Every setter returns this so calls can be
     * chained. The fields are read only by execute.
     */
    public final class ParamsBuilder implements ParamsSink {
        private int mode;
        private int quality;
        private String outputName;
        private final HashMap<String, String> params = new HashMap<>();

        @Override
        public ParamsSink setMode(int newMode) {
            mode = newMode;
            return this;
        }

        @Override
        public ParamsSink putEditParams(String key, ItemSerializer serializer, EditState state) {
            params.put(key, EditParams.buildParams(serializer, state));
            return this;
        }

        @Override
        public ParamsSink putImages(String key, ItemSerializer serializer, EditState state) {
            params.put(key, CollageStateSerializer.serializeImages(serializer, state));
            return this;
        }

        @Override
        public ParamsSink putFreeStyle(String key, ItemSerializer serializer, EditState state) {
            params.put(key, FreeStyleParams.build(serializer, state));
            return this;
        }

        @Override
        public ParamsSink putStickers(String key, ItemSerializer serializer, EditState state) {
            params.put(key, StickerStore.serializeStickers(serializer, state));
            return this;
        }

        @Override
        public ParamsSink putJsonParams(String key, ItemSerializer serializer, EditState state) {
            params.put(key, ParamsJsonCodec.toJson(serializer, state));
            return this;
        }

        @Override
        public boolean execute() {
            // The thread gets the map object itself, not a copy, and execute returns true without
            // waiting for the thread.
            new ParamsThread(mode, params, quality, outputName).start();
            return true;
        }

        @Override
        public ParamsSink putLayers(String key, ItemSerializer serializer, EditState state) {
            params.put(key, LayerSerializer.serializeLayers(serializer, state));
            return this;
        }

        @Override
        public ParamsSink putSession(String key, ItemSerializer serializer, EditState state) {
            params.put(key, SessionParams.build(serializer, state));
            return this;
        }

        @Override
        public ParamsSink putTemplate(String key, ItemSerializer serializer, EditState state) {
            params.put(key, TemplateParams.build(serializer, state));
            return this;
        }

        @Override
        public ParamsSink setQuality(int newQuality, ItemSerializer serializer, EditState state) {
            // The output name is computed here from the serializer and state; no other method sets
            // it.
            quality = newQuality;
            outputName = ModeSessionUtil.buildModeParams(serializer, state);
            return this;
        }

        @Override
        public ParamsSink ignoreParam(String key, ItemSerializer serializer, EditState state) {
            return this;
        }

        @Override
        public ParamsSink putSingleMode(String key, ItemSerializer serializer, EditState state) {
            params.put(key, SingleModeParams.build(serializer, state));
            return this;
        }

        @Override
        public ParamsSink putItemNames(String key, ItemSerializer serializer, EditState state) {
            params.put(key, ItemsHelper.joinItemNames(serializer, state));
            return this;
        }

        @Override
        public ParamsSink putExport(String key, ItemSerializer serializer, EditState state) {
            params.put(key, ExportParams.build(serializer, state));
            return this;
        }
    }

    /**
     * The constructor takes threadMode, params, filterType and outputPath in that order, and
     * execute passes the builder's quality as filterType.
     */
    private static class ParamsThread extends Thread {
        private HashMap<String, String> params;

        private int filterType;

        private String outputPath;

        private int threadMode;

        public ParamsThread(int threadMode, HashMap<String, String> params, int filterType, String outputPath) {
            this.threadMode = threadMode;
            this.params = params;
            this.filterType = filterType;
            this.outputPath = outputPath;
        }

        @Override
        public void run() {
            super.run();
            HashMap<String, String> map = this.params;
            // A null map ends the run with nothing logged, not even the final event. HashMap
            // iteration does not follow insertion order, so parameters are logged in no fixed
            // order.
            if (map == null) {
                return;
            }
            for (Map.Entry<String, String> stringStringEntry : map.entrySet()) {
                Analytics.logParam(threadMode, stringStringEntry.getKey(), stringStringEntry.getValue());
            }
            // One event is logged after all the parameters.
            Analytics.logEvent(filterType, outputPath);
        }
    }
}
