package unnamed;

/**
 * Holds the schemas used for reading/writing map fields.
 */
public abstract class MapFieldSchemas {

  public static final MapSchema fullSchema;

  public static final MapSchema liteSchema;

  static {
    MapSchema schema = null;
    try {
      // fullSchema is null when this class cannot be created. Callers must check it before use.
      schema = (MapSchema) Class.forName("com.google.protobuf.MapFieldSchemaFull").getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      // the full runtime is not available
    }
    fullSchema = schema;
    liteSchema = new MapSchema();
  }

}
