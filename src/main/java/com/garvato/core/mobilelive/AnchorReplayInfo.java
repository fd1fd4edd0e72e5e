package com.garvato.core.mobilelive;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of an anchor's replays, as parsed by MobileLiveCoreImpl from the record lists.
 * isLastPage is 1 on the last page, 0 otherwise.
 */
public class AnchorReplayInfo {
    public int isLastPage;
    public List<AnchorReplayPageInfo> replayList = new ArrayList<>();
    public int page;

    public boolean isLastPage() {
        return isLastPage == 1;
    }

    @Override
    public String toString() {
        return "AnchorReplayInfo{isLastPage=" + isLastPage + ", page=" + page + ", replayList=" + replayList + '}';
    }

    public static class AnchorReplayPageInfo {
        public long anchorUid;
        public int ballotCount;
        public int guestCount;
        public int record_viewer;
        public String title;
        public long startTime;
        public long endTime;
        public String video_url;
        public String image_url;
        public int flag;
        public String live_id;
        public int vr;
        public String location;

        @Override
        public String toString() {
            return "AnchorReplayPageInfo{anchorUid=" + anchorUid + ", title=" + title + ", live_id=" + live_id + '}';
        }
    }
}
