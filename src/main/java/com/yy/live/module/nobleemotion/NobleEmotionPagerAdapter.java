/*
 * Splits a flat list of noble chat emotions into ViewPager pages of fifteen cells each, inflating
 * one grid layout per page. setEmotions fills the adapter's own list and getCount derives the
 * number of pages from it. instantiateItem inflates a page and hands it to bindPage, which
 * installs a grid adapter that maps each cell to an emotion by its page offset. Cells past the end
 * of the list stay blank, except one that can become a delete key. Taps on emotion cells go to the
 * selection listener, and taps on the delete key go to the sidebar core.
 */
package com.yy.live.module.nobleemotion;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.ui.widget.CustomGridLayout;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.noble.emotion.ChatEmotion;

import java.util.ArrayList;
import java.util.List;

public class NobleEmotionPagerAdapter extends PagerAdapter {
    Context context;
    NobleEmotionFragment.EmotionClickListener selectListener;
    //每页显示表情数量后期修改在此修改
    private int itemsPerPage = 15;
    private int defaultPageStep = 1;

    /**
     * The adapter keeps its own list; setEmotions replaces the contents rather than the reference,
     * so later changes to the caller's list do not reach the pages.
     */
    private ArrayList<ChatEmotion> emotions = new ArrayList<>();

    public NobleEmotionPagerAdapter(Context context, NobleEmotionFragment.EmotionClickListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    /**
     * A null argument leaves the list empty, which gives zero pages.
     */
    public void setEmotions(List<ChatEmotion> emotions) {
        this.emotions.clear();
        if (emotions != null) {
            this.emotions.addAll(emotions);
        }
    }

    @Override
    public int getCount() {
        // Rounds up: 31 emotions give 31 / 15 = 2 full pages plus one for the remaining emotion,
        // so 3; 30 emotions give exactly 2; an empty list gives 0.
        return emotions.size() % itemsPerPage == 0 ? emotions.size() / itemsPerPage : emotions.size() / itemsPerPage + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final CustomGridLayout pageView = (CustomGridLayout) LayoutInflater.from(context).inflate(R.layout.layout_noble_emotion_pager_item, null);
        // The page is added to the container before binding, so it is already attached when the
        // grid builds its cells.
        container.addView(pageView);
        bindPage(pageView, position);
        return pageView;
    }

    /**
     * 初始化表情面板内容
     *
     * @param page  GridView
     * @param index 第几页表情 从0开始
     */
    void bindPage(CustomGridLayout page, final int index) {
        page.setGridAdapter(new CustomGridLayout.GridAdapter() {
            @Override
            public View getView(int position) {
                // Index into the flat list: on the second page (index 1), the cell at position 4
                // maps to 15 * 1 + 4 = 19.
                final int start = itemsPerPage * index + position;
                View convertView = LayoutInflater.from(context).inflate(R.layout.layout_noble_emotion_item, null);
                RecycleImageView icon = (RecycleImageView) convertView.findViewById(R.id.iv_emotion);
                //没到结尾
                if (start < emotions.size()) {
                    // The tag is set only on cells that hold an emotion; the item click listener
                    // relies on it to tell them apart from blank and delete cells.
                    convertView.setTag(emotions.get(start));
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(NobleEmotionPagerAdapter.this, "getView start=%d,url=%s", start, emotions.get(start).getUrl_png_mob());
                    }
                    icon.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(emotions.get(start).getUrl_png_mob(),
                            icon, ImageOptions.defaultOptions(), R.drawable.noble_flow_facecoder_boy);
                } else {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(NobleEmotionPagerAdapter.this, "getView INVISIBLE");
                    }
                    // Inside this anonymous grid adapter, getCount() resolves to its own method,
                    // which returns itemsPerPage, so the test is start == 14. With start = 15 *
                    // index + position, that holds only for index 0 and position 14, and only when
                    // fewer than 15 emotions leave that cell empty.
                    if (getCount() - 1 == start) {
                        icon.setVisibility(View.VISIBLE);
                        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        final int marginLeft = (int) DensityUtil.dipToPx(10, context);
                        params.leftMargin = marginLeft;
                        icon.setLayoutParams(params);
                        icon.setScaleType(ImageView.ScaleType.CENTER);
                        icon.setImageResource(R.drawable.icon_noble_emo_del);
                        // The delete cell carries no tag, so taps on it are handled by this
                        // listener on the icon rather than by onItemClick.
                        icon.setOnClickListener(deleteClickListener);
                    } else {
                        icon.setVisibility(View.INVISIBLE);
                    }
                }

                return convertView;
            }

            @Override
            public int getCount() {
                return itemsPerPage;
            }
        });
        page.setOnItemClickListener(new CustomGridLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(NobleEmotionPagerAdapter.this, "onItemClick index=%d", position);
                }
                // All three checks must pass: a visible icon, a listener and an emotion tag. Blank
                // cells fail on visibility, and the delete cell fails on the missing tag.
                if (view.findViewById(R.id.iv_emotion).getVisibility() == View.VISIBLE && selectListener != null && view.getTag() != null) {
                    selectListener.onEmotionItemClick((ChatEmotion) view.getTag(), position);
                }
            }
        });
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           // The sidebar core is fetched at tap time and asked to delete from the input message.
           LiveSidebarApi liveSidebarApi = ICoreManagerBase.getCore(LiveSidebarApi.class);
           liveSidebarApi.deleteInputMsg();
        }
    };

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instance that instantiateItem added.
        container.removeView((View) object);
    }

}
