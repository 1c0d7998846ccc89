/*
 * Describes a chip to accessibility services as up to two virtual views: id 0 for the chip body
 * and id 1 for its close icon. collectVirtualIds decides which ids exist. populateNodeInfo fills
 * the node for whichever id it is asked about, and the two calls must agree on the ids they use.
 */
package unnamed;

import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

public final class ChipAccessibilityHelper extends TouchExplorationHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip host) {
        super(host);
        this.chip = chip;
    }

    @Override
    public final void collectVirtualIds(ArrayList arrayList) {
        // Id 0 is added unconditionally, so the body view exists even when the close icon is not
        // offered.
        arrayList.add(0);
        Chip current = this.chip;
        // Id 1 is added only when all three checks pass: c() is true, the drawable is non-null
        // with closeIconVisible set, and y is non-null.
        if (current.c()) {
            ChipIconDrawable drawable = current.v;
            // the close icon is a separate virtual view when visible and clickable
            if (drawable != null && drawable.closeIconVisible && current.y != null) {
                arrayList.add(1);
            }
        }
    }

    @Override
    public final void populateNodeInfo(int virtualViewId, NodeInfoWrapper node) {
        AccessibilityNodeInfo info = node.info;
        if (virtualViewId == 1) {
            Chip current = this.chip;
            CharSequence closeIconContentDescription = current.getCloseIconContentDescription();
            if (closeIconContentDescription != null) {
                info.setContentDescription(closeIconContentDescription);
            } else {
                CharSequence text = current.getText();
                info.setContentDescription(current.getContext()
                        .getString(2131887546, !TextUtils.isEmpty(text) ? text : "").trim());
            }
            info.setBoundsInParent(Chip.a(current));
            node.addAction(NodeAction.CLICK);
            info.setEnabled(current.isEnabled());
        } else {
            // Any id other than 1 gets an empty description and the fixed bounds Chip.A0.
            info.setContentDescription("");
            info.setBoundsInParent(Chip.A0);
        }
    }
}
