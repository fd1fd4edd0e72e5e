package com.yy.mobile.ui.songchoose;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The song-choose board as the song-choose modules place it: the seat view controller for one seat type
 * (1 single mic, 2 multi mic), built into the module's container.
 */
public class SongChooseViewController extends SongChooseSeatViewController {

    public SongChooseViewController(int seatType) {
        super(seatType);
    }

    /** Builds the board into container (the activity comes from setActivity before). */
    public void attachView(Context context, ViewGroup container) {
        create(null, container);
    }
}
