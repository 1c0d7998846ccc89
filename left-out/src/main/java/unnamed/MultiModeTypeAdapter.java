/*
 * JSON value adapter whose mode is fixed by the constructor used. Mode 0 reads and writes
 * collections element by element through a wrapped element adapter, with new collections made by a
 * factory. Mode 1 forwards to a hierarchy factory's adapter and type-checks what it reads. Mode 2
 * maps enum constants to and from strings. The two Object fields hold different types in each
 * mode, so read and write cast them inside the same switch.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.security.AccessController;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Adapter with three modes: collections of elements, type-checked delegation,
 * and enum constants written by name.
 */
public final class MultiModeTypeAdapter extends ValueAdapter {
    /**
     * Only the constructors set this, to 0, 1 or 2; both switches treat any value other than 0 and
     * 1 as the enum mode.
     */
    public final int kind;
    public final Object delegate;
    public final Object adapterOrMap;

    public MultiModeTypeAdapter(JsonMapper gson, Type propertyType, ValueAdapter schemaDelegate, InstanceFactory collectionFactory) {
        this.kind = 0;
        this.adapterOrMap = new TypeWrappingAdapter(gson, schemaDelegate, propertyType);
        this.delegate = collectionFactory;
    }

    public MultiModeTypeAdapter(HierarchyAdapterFactory superInterface, Class superClass) {
        this.kind = 1;
        this.delegate = superInterface;
        this.adapterOrMap = superClass;
    }

    /**
     * Builds both tables from the declared constants: adapterOrMap maps every accepted name to its
     * constant, and delegate maps each constant to the one name that is written. For example, RED
     * annotated with value "red" and alternate "r" is read from "red" or "r" and written as "red".
     */
    public MultiModeTypeAdapter(Class cls) {
        this.kind = 2;
        this.adapterOrMap = new HashMap();
        this.delegate = new HashMap();
        try {
            for (Field field : cls.getDeclaredFields()) {
                if (field.isEnumConstant()) {
                    AccessController.doPrivileged(new AccessibleAction(field));
                    Enum constant = (Enum) field.get(null);
                    String name = constant.name();
                    JsonName annotation = (JsonName) field.getAnnotation(JsonName.class);
                    Object obj = this.adapterOrMap;
                    if (annotation != null) {
                        name = annotation.value();
                        // Names are not checked for clashes, so a later put of the same string
                        // replaces the earlier constant in the read map.
                        for (String str : annotation.alternate()) {
                            ((Map) obj).put(str, constant);
                        }
                    }
                    ((Map) obj).put(name, constant);
                    ((Map) this.delegate).put(constant, name);
                }
            }
        } catch (IllegalAccessException e) {
            // Turns an access failure into an AssertionError, so the constructor declares no
            // checked exception.
            throw new AssertionError(e);
        }
    }

    @Override
    public final Object read(JsonInput reader) {
        switch (this.kind) {
            case 0:
                // A JSON null yields null rather than an empty collection; the factory is called
                // only when an array is present.
                if (reader.peek() == JsonTokenKind.NULL) {
                    reader.skipNull();
                    return null;
                }
                Collection collection = (Collection) ((InstanceFactory) this.delegate).newInstance();
                reader.beginArray();
                while (reader.hasNext()) {
                    collection.add(((ValueAdapter) this.adapterOrMap).read(reader));
                }
                reader.endArray();
                return collection;
            case 1:
                // Null passes through. Any other value of the wrong class, such as an Integer
                // where a String is required, raises a format error that names both classes.
                Object result = ((HierarchyAdapterFactory) this.delegate).adapter.read(reader);
                if (result == null || ((Class) this.adapterOrMap).isInstance(result)) {
                    return result;
                }
                throw new JsonFormatException("Expected a " + ((Class) this.adapterOrMap).getName() + " but was " + result.getClass().getName());
            default:
                if (reader.peek() == JsonTokenKind.NULL) {
                    reader.skipNull();
                    return null;
                }
                // A string missing from the read map yields null.
                return (Enum) ((Map) this.adapterOrMap).get(reader.nextString());
        }
    }

    @Override
    public final void write(JsonOutput writer, Object obj) {
        switch (this.kind) {
            case 0:
                Collection collection = (Collection) obj;
                // Writes JSON null for a null collection, matching the null case in read.
                if (collection == null) {
                    writer.writeNull();
                    return;
                }
                writer.beginArray();
                Iterator it = collection.iterator();
                while (it.hasNext()) {
                    ((ValueAdapter) this.adapterOrMap).write(writer, it.next());
                }
                writer.endArray();
                return;
            // Writes are forwarded without the class check that reads apply.
            case 1:
                ((HierarchyAdapterFactory) this.delegate).adapter.write(writer, obj);
                return;
            default:
                Enum value = (Enum) obj;
                writer.writeString(value == null ? null : (String) ((Map) this.delegate).get(value));
                return;
        }
    }
}
