/*
 * Encoder whose static initializer builds five nested slot descriptors. Each level is keyed by
 * SlotMarker.class in a map that wraps the previous level's built descriptor. Level n's builder is
 * created with arguments 10 and 0 and given index n, so the chain runs from index 1 (innermost) to
 * index 5 (outermost).
 */
package unnamed;

public final class FiveLevelSchema implements ValueEncoder {

    public static final FiveLevelSchema INSTANCE = new FiveLevelSchema();

    static {
        // The innermost level is built directly rather than through newSchemaBuilder, because no
        // earlier descriptor exists to wrap.
        BufferSlot valMessageSchema = new BufferSlot(10, 0);
        valMessageSchema.index = 1;

        // newSchemaBuilder returns a new BufferSlot(10, 0), and its index is then set to the level
        // number.
        BufferSlot secondLevelMessageSchema = ProtoUtil.newSchemaBuilder(ProtoUtil.mapClassToValue(SlotMarker.class, valMessageSchema.build()), 10, 0);
        secondLevelMessageSchema.index = 2;

        BufferSlot thirdLevelMessageSchema = ProtoUtil.newSchemaBuilder(ProtoUtil.mapClassToValue(SlotMarker.class, secondLevelMessageSchema.build()), 10, 0);
        thirdLevelMessageSchema.index = 3;

        BufferSlot fourthLevelMessageSchema = ProtoUtil.newSchemaBuilder(ProtoUtil.mapClassToValue(SlotMarker.class, thirdLevelMessageSchema.build()), 10, 0);
        fourthLevelMessageSchema.index = 4;

        BufferSlot fifthLevelMessageSchema = ProtoUtil.newSchemaBuilder(ProtoUtil.mapClassToValue(SlotMarker.class, fourthLevelMessageSchema.build()), 10, 0);
        fifthLevelMessageSchema.index = 5;

        // The outermost map is copied into an unmodifiable view, and the class keeps no reference
        // to it.
        ProtoUtil.copyUnmodifiable(ProtoUtil.mapClassToValue(SlotMarker.class, fifthLevelMessageSchema.build()));
    }

    @Override
    public final void encode(Object value, Object target) {
        // The value's type is checked before the target is cast to EncoderContext.
        InteropUtils.requireType(value);

        EncoderContext template = (EncoderContext) target;
        throw null;
    }
}
