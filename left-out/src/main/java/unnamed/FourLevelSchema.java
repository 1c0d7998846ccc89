/*
 * Encoder with the same nesting scheme as the five-level one, stopping at four. Each builder gets
 * arguments 10 and 0 and an index from 1 to 4. Every level's built descriptor is keyed by
 * SlotMarker.class in a map that the next level wraps.
 */
package unnamed;

public final class FourLevelSchema implements ValueEncoder {
    public static final FourLevelSchema INSTANCE = new FourLevelSchema();

    static {
        // Innermost level, index 1, built without a wrapping map.
        BufferSlot valMessageSchema = new BufferSlot(10, 0);
        valMessageSchema.index = 1;

        BufferSlot secondLevelMessageSchema = ProtoUtil.newSchemaBuilder(ProtoUtil.mapClassToValue(SlotMarker.class, valMessageSchema.build()), 10, 0);
        secondLevelMessageSchema.index = 2;

        BufferSlot thirdLevelMessageSchema = ProtoUtil.newSchemaBuilder(ProtoUtil.mapClassToValue(SlotMarker.class, secondLevelMessageSchema.build()), 10, 0);
        thirdLevelMessageSchema.index = 3;

        BufferSlot fourthLevelMessageSchema = ProtoUtil.newSchemaBuilder(ProtoUtil.mapClassToValue(SlotMarker.class, thirdLevelMessageSchema.build()), 10, 0);
        fourthLevelMessageSchema.index = 4;

        // The index-4 descriptor is wrapped and copied into an unmodifiable map, and the result is
        // discarded.
        ProtoUtil.copyUnmodifiable(ProtoUtil.mapClassToValue(SlotMarker.class, fourthLevelMessageSchema.build()));
    }

    @Override
    public final void encode(Object value, Object target) {
        InteropUtils.requireType(value);
        EncoderContext context = (EncoderContext) target;
        throw null;
    }
}
