/*
 * Adapter factory that takes only enum types and returns null for any other type. It scans every
 * constant's field for a FallbackValue annotation and builds a null-safe EnumAdapter, using that
 * constant as the fallback when one is found.
 */
package unnamed

import java.lang.reflect.Type

class MoshiEnumAdapterFactory : AdapterFactory {
    override fun create(
        type: Type,
        annotations: Set<Annotation>,
        moshi: JsonParser,
    ): ValueAdapter<*>? {
        val rawType = ComposeHelpers.getRawClass(type)
        if (!Enum::class.java.isAssignableFrom(rawType)) return null

        // The last constant carrying the fallback annotation is used for unmatched values.
        val constants = rawType.enumConstants as Array<Enum<*>>
        var fallbackConstant: Enum<*>? = null
        for (constant in constants) {
            val field = rawType.getField(constant.name)
            if (field.getAnnotation(FallbackValue::class.java) != null) {
                fallbackConstant = constant
            }
        }

        return if (fallbackConstant == null) {
            val javaClass = type as Class<Any>
            EnumAdapter(javaClass, null, false)
                .nullSafe()
        } else {
            val javaClass = type as Class<Any>
            // This plain adapter is built only to read its enumType for the fallback-enabled
            // adapter.
            val baseConfig = EnumAdapter(javaClass, null, false)
            EnumAdapter(baseConfig.enumType as Class<Any>, fallbackConstant, true)
                .nullSafe()
        }
    }
}
