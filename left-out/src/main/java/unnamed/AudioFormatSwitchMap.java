/*
 * Maps RecordingFormat ordinals to switch case numbers, M4A to 1 and WAV to 2; other constants, or
 * one missing at run time, stay 0.
 */
package unnamed;

public abstract class AudioFormatSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] iArr = new int[RecordingFormat.values().length];
        try {
            iArr[RecordingFormat.M4A.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr[RecordingFormat.WAV.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        $EnumSwitchMapping$0 = iArr;
    }
}
