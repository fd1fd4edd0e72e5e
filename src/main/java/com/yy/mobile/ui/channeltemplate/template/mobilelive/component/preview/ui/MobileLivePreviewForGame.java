/*
 * Shows the game entrances as a horizontal row of icons and reports icon clicks to a listener set
 * from outside. The presenter is created in onCreate, started in onCreateView once the list is set
 * up and stopped in onDestroy, and the quit button calls its onQuitClick. The adapter reads the
 * items field on every count, bind and click, so whichever list setItems last stored is the one
 * used.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.presenter.MobileLivePreviewGamePresenter;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.previewgame.PreviewGameEntrance;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动直播在直播信息设置界面中，游戏直播的入口Fragment
 */
public class MobileLivePreviewForGame extends Component {

    public static final String TAG = "MobileLivePreviewForGame";

    private RecyclerView recyclerView;
    private GameAdapter adapter;
    /**
     * Starts empty, so the row shows nothing until setItems supplies a list.
     */
    private List<PreviewGameEntrance> items = new ArrayList<>();
    private MobileLivePreviewGamePresenter presenter;
    private GameItemClickListener itemClickListener;
    private ImageView quitButton;

    public static MobileLivePreviewForGame newInstance() {
        Logger2.info(TAG, "newInstance");
        return new MobileLivePreviewForGame();
    }

    public MobileLivePreviewForGame() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Created here so it exists before onCreateView calls init and the quit button forwards to
        // onQuitClick.
        presenter = new MobileLivePreviewGamePresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_mobilelive_preview_game, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_live_preview_game);
        //back button
        this.quitButton = (ImageView) v.findViewById(R.id.quit_btn);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobileLivePreviewForGame.this.presenter.onQuitClick();
            }
        });
        // The list and adapter are in place before presenter.init() is called.
        initRecyclerView();
        presenter.init();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger2.info(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Logger2.info(TAG, "onDestroy");
        this.presenter.uninit();
        super.onDestroy();
    }

    private void initRecyclerView() {
        Logger2.info(TAG, "initRecyclerView");
        recyclerView.setAdapter(adapter = new GameAdapter());
        final LinearLayoutManager llm = new LinearLayoutManager(this.getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new GameItemDecoration());
    }

    public void setItems(List<PreviewGameEntrance> items) {
        // Replaces the list by reference; the adapter sees it the next time it counts or binds.
        this.items = items;
    }

    public void setItemClickListener(GameItemClickListener listener) {
        // Null is allowed and makes icon clicks do nothing.
        this.itemClickListener = listener;
    }


    private class GameAdapter extends RecyclerView.Adapter<GameAdapter.GameViewHolder> {

        public GameViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater
                    .from(MobileLivePreviewForGame.this.getContext())
                    .inflate(R.layout.item_live_preview_game, parent, false);
            return new GameViewHolder(v);
        }

        public void bindItemView(GameViewHolder holder, final int position) {
            Logger2.info(TAG, "onBindViewHolder");
            // A new handler per bind captures the position as bound; the item itself is looked up
            // only when clicked.
            holder.gameIcon.setOnClickListener(new GameItemClickHandler(position));
            // The entrance's resource id is shown directly as the icon image.
            holder.gameIcon.setImageResource(items.get(position).getResId());
        }

        @Override
        public void onBindViewHolder(GameViewHolder holder, int position) {
            bindItemView(holder, position);

        }

        @Override
        public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class GameViewHolder extends RecyclerView.ViewHolder {
            ImageView gameIcon;

            public GameViewHolder(View itemView) {
                super(itemView);
                gameIcon = (ImageView) itemView.findViewById(R.id.iv_live_preview_game_item);
            }
        }

        private class GameItemClickHandler implements View.OnClickListener {

            private int position;

            public GameItemClickHandler(int position) {
                this.position = position;
            }

            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The item comes from the list current at click time, so it reflects any list
                    // set since the bind.
                    itemClickListener.onItemClick(v, position, items.get(position));
                }
            }

        }
    }

    private class GameItemDecoration extends RecyclerView.ItemDecoration{

        /**
         * Converts 115 dp to pixels with the display metrics, e.g. 230 at density 2.0;
         * getResources needs the fragment attached, which holds because the decoration is built
         * from onCreateView.
         */
        private int itemSpacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 115, getResources().getDisplayMetrics());

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        }
    }

    /**
     * Receives the clicked icon view, the position it was bound at and the matching entrance.
     */
    public interface GameItemClickListener {
        void onItemClick(View v, int position, PreviewGameEntrance item);
    }
}
