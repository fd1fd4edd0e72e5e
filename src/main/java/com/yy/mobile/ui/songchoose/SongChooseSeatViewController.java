/*
 * Hosts a song-choose seat view that is supplied through Small actions keyed by
 * SONG_CHOOSE_VIEW_KEY. onCreateView inflates a layout and starts the action into it, passing the
 * seat type and any saved state. Later visibility and destroy events are sent as intents to the
 * same key, naming the lifecycle function and repeating the seat type in the params bundle.
 */
package com.yy.mobile.ui.songchoose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.android.small.Small;
import com.yy.mobile.ui.utils.AbstractViewController;

public class SongChooseSeatViewController extends AbstractViewController {

    public static final String SONG_CHOOSE_VIEW_KEY = "SONG_CHOOSE_SEAT_VIEW_LIVE";
    /**
     * Sent in every params bundle as SONG_CHOOSE_SEAT_LIVE_TYPE; the constructor accepts any int,
     * not only SEAT_TYPE_ONE or SEAT_TYPE_TWO.
     */
    private int seatType = 0;

    public static final int SEAT_TYPE_ONE = 1;
    public static final int SEAT_TYPE_TWO = 2;

    public SongChooseSeatViewController(int seatType) {
        this.seatType = seatType;
    }

    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With a non-null container the inflater attaches the layout and returns the container
        // itself, so the cast needs the container to be a RelativeLayout.
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.mobile_live_song_choose, container);
        startSmallView(SONG_CHOOSE_VIEW_KEY, getActivity(), savedInstanceState, root, seatType);
        return root;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onOrientationChanged(visible);
        // Visibility is forwarded under the onOrientationChanged function name, with the flag in
        // ON_ORIENTATION_CHANGED_PARAMS_BOOLEAN.
        dispatchOrientationChanged(SONG_CHOOSE_VIEW_KEY, visible, seatType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dispatchDestroy(SONG_CHOOSE_VIEW_KEY, seatType);
    }

    private void startSmallView(String viewKey, Activity activity, Bundle saveInstance, ViewGroup container, int seatType) {
        // Without an activity nothing is started and the inflated root stays empty.
        if (activity != null) {
            Intent intent = new Intent(viewKey);
            // Saved state is attached only when restoring, so a first creation carries no
            // SAVED_INSTANCE_STATE extra.
            if(saveInstance != null){
                intent.putExtra("SAVED_INSTANCE_STATE", saveInstance);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("SONG_CHOOSE_SEAT_LIVE_TYPE", seatType);
            intent.putExtra("VIEW_LIFE_FUNCTION_PARAMS", bundle);
            Small.startAction(intent, activity, container);
        }
    }

    private void dispatchDestroy(String viewKey, int seatType) {
        Intent intent = new Intent(viewKey);
        intent.putExtra("VIEW_LIFE_FUNCTION_NAME_KET",
                "onDestroy");
        Bundle bundle = new Bundle();
        bundle.putInt("SONG_CHOOSE_SEAT_LIVE_TYPE", seatType);
        intent.putExtra("VIEW_LIFE_FUNCTION_PARAMS", bundle);
        // Sent without a context or container, so only the action key and seat type identify the
        // target view.
        Small.startAction(intent, null);
    }

    private void dispatchOrientationChanged(String viewKey, boolean temp, int seatType) {
        Intent intent = new Intent(viewKey);
        intent.putExtra("VIEW_LIFE_FUNCTION_NAME_KET",
                "onOrientationChanged");
        Bundle bundle = new Bundle();
        bundle.putBoolean("ON_ORIENTATION_CHANGED_PARAMS_BOOLEAN", temp);
        bundle.putInt("SONG_CHOOSE_SEAT_LIVE_TYPE", seatType);
        intent.putExtra("VIEW_LIFE_FUNCTION_PARAMS", bundle);
        Small.startAction(intent, null);
    }
}
