/*
 * Immutable track selection settings copied from a ParametersBuilder: fifteen boolean flags,
 * per-key track group overrides and a set of disabled renderer types, added to the base
 * parameters. equals compares the base, every flag, the disabled renderer keys and the overrides,
 * map by map. hashCode mixes only the base and the flags. Objects that differ just in overrides or
 * disabled renderers therefore share a hash while staying unequal.
 */
package unnamed;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.Map;
import java.util.Set;

public final class TrackSelectorParameters extends SelectionParametersBase {
    public static final int DEFAULT_VALUE;
    public final boolean allowAudioMixedChannelCounts;
    public final boolean allowAudioMixedMimeTypes;
    public final boolean allowAudioOffload;
    public final boolean allowMultipleTracks;
    public final boolean allowTextDisabled;
    public final boolean allowTunneling;
    public final boolean allowVideoMixedMimeTypes;
    public final boolean allowVideoNonSeamlessAdaptation;
    /**
     * equals looks only at the keys of this array; the stored boolean values are never compared.
     */
    public final SparseBooleanArray disabledRendererTypes;
    public final boolean forceAudioTrackSelection;
    public final boolean forceHighestBitrate;
    public final boolean forceLowestBitrate;
    public final boolean forceVideoTrackSelection;
    public final boolean ignoreVideoViewport;
    /**
     * Maps an int key to a Map from TrackGroups to an override value, as equals casts it.
     */
    public final SparseArray overrides;
    public final boolean preferAudioLanguage;
    public final boolean preferTextLanguage;

    public TrackSelectorParameters(ParametersBuilder selectionParameters) {
        // The base class reads its own fields from the same builder before the flags here are
        // copied.
        super(selectionParameters);
        this.forceLowestBitrate = selectionParameters.forceLowestBitrate;
        this.forceHighestBitrate = selectionParameters.forceHighestBitrate;
        this.allowMultipleTracks = selectionParameters.allowMultipleTracks;
        this.allowVideoMixedMimeTypes = selectionParameters.allowVideoMixedMimeTypes;
        this.allowAudioMixedMimeTypes = selectionParameters.allowAudioMixedMimeTypes;
        this.preferAudioLanguage = selectionParameters.preferAudioLanguage;
        this.preferTextLanguage = selectionParameters.preferTextLanguage;
        this.forceVideoTrackSelection = selectionParameters.forceVideoTrackSelection;
        this.forceAudioTrackSelection = selectionParameters.forceAudioTrackSelection;
        this.ignoreVideoViewport = selectionParameters.ignoreVideoViewport;
        this.allowTunneling = selectionParameters.allowTunneling;
        this.allowAudioOffload = selectionParameters.allowAudioOffload;
        this.allowTextDisabled = selectionParameters.allowTextDisabled;
        this.allowVideoNonSeamlessAdaptation = selectionParameters.allowVideoNonSeamlessAdaptation;
        this.allowAudioMixedChannelCounts = selectionParameters.allowAudioMixedChannelCounts;
        // Both sparse arrays are assigned by reference, and this constructor makes no copy of
        // them.
        this.overrides = selectionParameters.overrides;
        this.disabledRendererTypes = selectionParameters.disabledRendererTypes;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses exact class comparison; null or any other class gives false.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TrackSelectorParameters trackSelectionParameters = (TrackSelectorParameters) obj;
        // The base fields and all fifteen flags must match before the sparse collections are
        // examined.
        if (super.equals(trackSelectionParameters) && this.forceLowestBitrate == trackSelectionParameters.forceLowestBitrate && this.forceHighestBitrate == trackSelectionParameters.forceHighestBitrate && this.allowMultipleTracks == trackSelectionParameters.allowMultipleTracks && this.allowVideoMixedMimeTypes == trackSelectionParameters.allowVideoMixedMimeTypes && this.allowAudioMixedMimeTypes == trackSelectionParameters.allowAudioMixedMimeTypes && this.preferAudioLanguage == trackSelectionParameters.preferAudioLanguage && this.preferTextLanguage == trackSelectionParameters.preferTextLanguage && this.forceVideoTrackSelection == trackSelectionParameters.forceVideoTrackSelection && this.forceAudioTrackSelection == trackSelectionParameters.forceAudioTrackSelection && this.ignoreVideoViewport == trackSelectionParameters.ignoreVideoViewport && this.allowTunneling == trackSelectionParameters.allowTunneling && this.allowAudioOffload == trackSelectionParameters.allowAudioOffload && this.allowTextDisabled == trackSelectionParameters.allowTextDisabled && this.allowVideoNonSeamlessAdaptation == trackSelectionParameters.allowVideoNonSeamlessAdaptation && this.allowAudioMixedChannelCounts == trackSelectionParameters.allowAudioMixedChannelCounts) {
            SparseBooleanArray sparseBooleanArray = this.disabledRendererTypes;
            int size = sparseBooleanArray.size();
            SparseBooleanArray sparseBooleanArray2 = trackSelectionParameters.disabledRendererTypes;
            // Equal sizes plus every key of this array being present in the other means the key
            // sets match. Keys {1,3} against {1,3} pass, while {1,3} against {1,4} fail on 3.
            if (sparseBooleanArray2.size() == size) {
                // Only the keys of the disabled renderer types are compared.
                for (int i = 0; i < size; i++) {
                    if (sparseBooleanArray2.indexOfKey(sparseBooleanArray.keyAt(i)) < 0) {
                        return false;
                    }
                }
                SparseArray sparseArray = this.overrides;
                int size2 = sparseArray.size();
                SparseArray sparseArray2 = trackSelectionParameters.overrides;
                // For each override key, the other object must hold the same key, and the two
                // per-key maps must have equal sizes and matching entries.
                if (sparseArray2.size() == size2) {
                    for (int i2 = 0; i2 < size2; i2++) {
                        // indexOfKey returns a negative number when the key is absent, which the
                        // else branch handles.
                        int indexOfKey = sparseArray2.indexOfKey(sparseArray.keyAt(i2));
                        if (indexOfKey >= 0) {
                            // Stored values are cast to Map, so any other stored type throws
                            // ClassCastException.
                            Map map = (Map) sparseArray.valueAt(i2);
                            Map map2 = (Map) sparseArray2.valueAt(indexOfKey);
                            int size3 = map.size();
                            if (map2.size() == size3) {
                                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                                    TrackGroups group = (TrackGroups) entry.getKey();
                                    // containsKey is checked first so that a missing group is told
                                    // apart from a group mapped to null; values are compared with
                                    // MediaUtil.areEqual.
                                    if (!map2.containsKey(group) || !MediaUtil.areEqual(entry.getValue(), map2.get(group))) {
                                        return false;
                                    }
                                }
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                    // Reached only when every override key and entry matched.
                    return true;
                }
            }
        }
        // Any mismatch in the base, the flags or the size of either sparse collection ends here.
        return false;
    }

    @Override
    public int hashCode() {
        // Starts from super.hashCode() + 31, then for each flag in field order multiplies by 31
        // and adds 1 for true or 0 for false. For example, a base of 0 with only
        // allowAudioMixedChannelCounts true gives 31^16 + 1, wrapping in int arithmetic.
        return ((((((((((((((((((((((((((((((super.hashCode() + 31) * 31) + (this.forceLowestBitrate ? 1 : 0)) * 31) + (this.forceHighestBitrate ? 1 : 0)) * 31) + (this.allowMultipleTracks ? 1 : 0)) * 31) + (this.allowVideoMixedMimeTypes ? 1 : 0)) * 31) + (this.allowAudioMixedMimeTypes ? 1 : 0)) * 31) + (this.preferAudioLanguage ? 1 : 0)) * 31) + (this.preferTextLanguage ? 1 : 0)) * 31) + (this.forceVideoTrackSelection ? 1 : 0)) * 31) + (this.forceAudioTrackSelection ? 1 : 0)) * 31) + (this.ignoreVideoViewport ? 1 : 0)) * 31) + (this.allowTunneling ? 1 : 0)) * 31) + (this.allowAudioOffload ? 1 : 0)) * 31) + (this.allowTextDisabled ? 1 : 0)) * 31) + (this.allowVideoNonSeamlessAdaptation ? 1 : 0)) * 31) + (this.allowAudioMixedChannelCounts ? 1 : 0);
    }

    static {
        DEFAULT_VALUE = 0;
        // Builds a default instance; the result is not kept.
        ParametersBuilder builder = new ParametersBuilder();
        new TrackSelectorParameters(builder);
        MediaUtil.toFieldKey(1000);
        MediaUtil.toFieldKey(1001);
        MediaUtil.toFieldKey(1002);
        MediaUtil.toFieldKey(1003);
        FieldKeys.of(1004, 1005, 1006, 1007, 1008);
        FieldKeys.of(1009, 1010, 1011, 1012, 1013);
        FieldKeys.of(1014, 1015, 1016, 1017, 1018);
    }
}
