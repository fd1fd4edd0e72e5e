// Stand-in for the host core's anchor tag interface.
package com.garvato.core.anchortag;

import com.garvato.core.IBaseCore;

import java.util.List;

/**
 * Anchors' impression tags; answers IAnchorTagClient onAnchorLabelResponse, onAnchorLiveLabelResponse, onAnchorTag and
 * onAnchorTagInput.
 */
public interface IAnchorTagCore extends IBaseCore {

    void requestAnchorLabels(long anchorUid);

    void requestAnchorTags(long anchorUid);

    void requestAnchorTagInput(long anchorUid, boolean isAnchor, List<String> tags);

    /** The tags of the anchor last asked for. */
    List<String> getAnchorTags();

    /** The next batch of tags offered to choose from. */
    List<String> getNextTags();
}
