/*
 * Enumerates four input modes: AUTO, TEXT, BYTE and NUMERIC.
 */
package unnamed;

public enum InputMode {
    AUTO,
    TEXT,
    BYTE,
    NUMERIC;
}
