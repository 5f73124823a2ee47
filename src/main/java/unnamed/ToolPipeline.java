/*
 * Runs a sequence of restore steps for a chosen step type. run builds one params object and a
 * fresh source config, and asks restoreMode to resolve a session for the step type, stopping if
 * that fails. Otherwise a chain step object set to ResourceConfig.tempIndex restores the base
 * layer, images, stored items and primary items in that order, then a set of further sections
 * picked by tempIndex. Each chain method resolves one named entry for its mode, hands it with the
 * context, params and EditState to one restorer, and returns itself. For step type 2, run ends by
 * finishing the analytics session.
 */
package unnamed;

import android.content.Context;

public class ToolPipeline {
    public void run(Context ctx, int stepType) {
        EditState state = EditState.getInstance();
        ParamsBuilderTool builder = new ParamsBuilderTool();
        // configure runs before build, and the single params object built here is passed to the
        // mode restore and to every chain step.
        builder.configure();
        ItemSerializer params = builder.build();
        SourceConfig config = new SourceConfig();
        // A false result skips every later step, including the session finish for step type 2.
        if (!restoreMode(ctx, stepType, params, config, state)) return;
        ChainStep chain = createBuilder();
        // The chain's mode and the branch below both come from ResourceConfig.tempIndex.
        chain.setMode(ResourceConfig.tempIndex);
        chain.restoreBaseLayer(ctx, "b", config, params, state);
        chain.restoreImages(ctx, "c", config, params, state);
        chain.applyStoredItems(ctx, "l", config, params, state);
        chain.restorePrimaryItems(ctx, "a", config, params, state);
        // The single-letter section names are passed to resolveEntry; indexes 0 and 5 share a
        // branch, and any index not listed restores only the four common sections.
        switch (ResourceConfig.tempIndex) {
            case 0:
            case 5:
                chain.restoreGridItems(ctx, "d", config, params, state);
                chain.restoreStickers(ctx, "g", config, params, state);
                chain.restoreLayers(ctx, "h", config, params, state);
                if (state.getMode() == 4) {
                    chain.parseFields(ctx, "j", config, params, state);
                }
                break;
            case 1:
                chain.applyParams(ctx, "e", config, params, state);
                chain.restoreSecondaryItems(ctx, "f", config, params, state);
                chain.restoreStickers(ctx, "g", config, params, state);
                chain.restoreLayers(ctx, "h", config, params, state);
                break;
            case 4:
                chain.restoreGridItems(ctx, "d", config, params, state);
                chain.restoreStickers(ctx, "g", config, params, state);
                chain.restoreLayers(ctx, "h", config, params, state);
                // ChainBuilder's restoreOptional resolves and restores nothing, so with the
                // default builder the i section has no effect.
                chain.restoreOptional(ctx, "i", config, params, state);
                break;
            case 6:
                chain.restoreSingleItem(ctx, "k", config, params, state);
                break;
            default:
                break;
        }
        if (stepType == 2) {
            Analytics.finishSession();
        }
    }

    /**
     * run gets a new chain from here each time, so a subclass can override this to replace every
     * step.
     */
    public ChainStep createBuilder() {
        return new ChainBuilder();
    }

    /**
     * Passes the session that Analytics resolves for stepType and config to ModeSessionUtil, whose
     * boolean decides whether run goes on.
     */
    private boolean restoreMode(Context ctx, int stepType, ItemSerializer params, SourceConfig config, EditState state) {
        return ModeSessionUtil.restoreModeFromResult(ctx, Analytics.resolveSession(stepType, config), params, state);
    }

    /**
     * A non-static inner class, so each instance holds its enclosing ToolPipeline.
     */
    public final class ChainBuilder implements ChainStep {
        /**
         * Stays 0 until setMode is called; every resolveEntry call reads it.
         */
        private int mode;

        @Override
        public ChainStep setMode(int storageKind) {
            this.mode = storageKind;
            return this;
        }

        @Override
        public ChainStep restoreBaseLayer(Context ctx, String name, SourceConfig config, ItemSerializer params, EditState state) {
            BaseLayerRestorer.restore(ctx, Analytics.resolveEntry(this.mode, name, config), params, state);
            return this;
        }

        @Override
        public ChainStep restoreSingleItem(Context ctx, String name, SourceConfig config, ItemSerializer params, EditState state) {
            SingleItemRestorer.restore(ctx, Analytics.resolveEntry(this.mode, name, config), params, state);
            return this;
        }

        @Override
        public ChainStep restoreImages(Context ctx, String name, SourceConfig config, ItemSerializer params, EditState state) {
            CollageStateSerializer.restoreImages(ctx, Analytics.resolveEntry(this.mode, name, config), params, state);
            return this;
        }

        @Override
        public ChainStep applyStoredItems(Context ctx, String name, SourceConfig config, ItemSerializer params, EditState state) {
            ItemsHelper.applyStoredItems(ctx, Analytics.resolveEntry(this.mode, name, config), params, state);
            return this;
        }

        @Override
        public ChainStep restorePrimaryItems(Context ctx, String name, SourceConfig config, ItemSerializer params, EditState state) {
            PrimaryItemRestorer.restore(ctx, Analytics.resolveEntry(this.mode, name, config), params, state);
            return this;
        }

        @Override
        public ChainStep applyParams(Context ctx, String name, SourceConfig config, ItemSerializer params, EditState state) {
            EditParams.applyParams(ctx, Analytics.resolveEntry(this.mode, name, config), params, state);
            return this;
        }

        @Override
        public ChainStep restoreSecondaryItems(Context ctx, String name, SourceConfig config, ItemSerializer params, EditState state) {
            SecondaryItemRestorer.restore(ctx, Analytics.resolveEntry(this.mode, name, config), params, state);
            return this;
        }

        @Override
        public ChainStep restoreStickers(Context ctx, String name, SourceConfig config, ItemSerializer params, EditState state) {
            StickerStore.restoreStickers(ctx, Analytics.resolveEntry(this.mode, name, config), params, state);
            return this;
        }

        @Override
        public ChainStep restoreLayers(Context ctx, String name, SourceConfig config, ItemSerializer params, EditState state) {
            LayerSerializer.restoreLayers(ctx, Analytics.resolveEntry(this.mode, name, config), params, state);
            return this;
        }

        @Override
        public ChainStep restoreGridItems(Context ctx, String name, SourceConfig config, ItemSerializer params, EditState state) {
            GridItemRestorer.restore(ctx, Analytics.resolveEntry(this.mode, name, config), params, state);
            return this;
        }

        /**
         * Returns without resolving an entry or restoring anything.
         */
        @Override
        public ChainStep restoreOptional(Context ctx, String name, SourceConfig config, ItemSerializer params, EditState state) {
            return this;
        }

        @Override
        public ChainStep parseFields(Context ctx, String name, SourceConfig config, ItemSerializer params, EditState state) {
            ParamsJsonCodec.parseFields(ctx, Analytics.resolveEntry(this.mode, name, config), params, state);
            return this;
        }
    }
}
