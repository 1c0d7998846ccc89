/*
 * Singleton ValueEncoder. Its static block builds two field descriptors, tagged 1 and 2, attaches
 * each to FieldTag and registers the result.
 */
package unnamed;

public final class ModelRegistrar implements ValueEncoder {

    public static final ModelRegistrar INSTANCE = new ModelRegistrar();

    static {
        // Builds field descriptors with tags 1 and 2.
        DescriptorBuilder builder = new DescriptorBuilder(10, 0);
        builder.tag = 1;
        // The second builder is derived from the first descriptor after that descriptor is
        // attached, so the tags are set in order.
        DescriptorBuilder builder2 = DescriptorSupport.nextBuilder(DescriptorSupport.attach(FieldTag.class, builder.build()), 10, 0);
        builder2.tag = 2;
        DescriptorSupport.register(DescriptorSupport.attach(FieldTag.class, builder2.build()));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        Guard.requireValue(obj);
        EncodingContext context = (EncodingContext) obj2;
        throw null;
    }
}
