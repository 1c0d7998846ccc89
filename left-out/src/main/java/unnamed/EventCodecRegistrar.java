/*
 * Singleton encoder whose static initializer builds four field descriptors for EncodedEvent,
 * tagged 1 to 4. Each new builder is obtained by building the previous descriptor, mapping it
 * against EncodedEvent and passing that to ProtoUtil.nextBuilder; the last mapping is passed to
 * ProtoUtil.consume.
 */
package unnamed;

public final class EventCodecRegistrar implements ValueEncoder {
    public static final EventCodecRegistrar INSTANCE = new EventCodecRegistrar();

    static {
        // Field descriptors with tags 1 to 4.
        BufferSlot infoBuffer4Slot;
        BufferSlot infoBuffer3Slot;
        BufferSlot infoBuffer2Slot;
        BufferSlot infoBuffer1Slot = new BufferSlot(10, 0);
        infoBuffer1Slot.tag = 1;
        // Every builder is created with the same arguments 10 and 0, and its tag is set before the
        // next step builds it.
        infoBuffer2Slot = ProtoUtil.nextBuilder(ProtoUtil.mapClassToValue(EncodedEvent.class, infoBuffer1Slot.build()), 10, 0);
        infoBuffer2Slot.tag = 2;
        infoBuffer3Slot = ProtoUtil.nextBuilder(ProtoUtil.mapClassToValue(EncodedEvent.class, infoBuffer2Slot.build()), 10, 0);
        infoBuffer3Slot.tag = 3;
        infoBuffer4Slot = ProtoUtil.nextBuilder(ProtoUtil.mapClassToValue(EncodedEvent.class, infoBuffer3Slot.build()), 10, 0);
        infoBuffer4Slot.tag = 4;
        ProtoUtil.consume(ProtoUtil.mapClassToValue(EncodedEvent.class, infoBuffer4Slot.build()));
    }

    @Override
    public final void encode(Object value, Object output) {
        InteropUtils.requireValue(value);
        EncoderContext context = (EncoderContext) output;
        throw null;
    }
}
