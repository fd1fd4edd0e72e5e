/*
 * Shows a bottom-docked popup that lists live-stream sound effects in a paged grid, next to the
 * accompaniment track played last. When the view is created it shows a loading bar with a
 * 10-second timeout and asks the music database core for the last played music id. Once the
 * activity is created it queries the sound effect list. The answer arrives in
 * onQuerySoundEffectType, which cancels the timeout and splits the list into GridView pages held
 * by SoundEffectPagerAdapter, with one indicator dot per page. Each grid cell either plays a
 * downloaded effect through the media core or starts its download. Download and play-end events
 * refresh every page through the pager adapter's notifyDataSetChanged override.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicchanneltemplate.component.IPopupComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveMusicComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.LyricCallback;
import com.yy.mobile.ui.utils.DimensUtils;
import com.yy.mobile.ui.widget.FixedSpeedScroller;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.player.AudioPlayerManager;
import com.garvato.core.livemusic.IMobileLiveMusicDbClient;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.mobilelive.ILiveMusicDbCore;
import com.garvato.core.mobilelive.IMobileLiveSoundEffectClient;
import com.garvato.core.mobilelive.IMobileliveMusicClient;
import com.garvato.core.mobilelive.MobileLiveMusicInfo;
import com.garvato.core.mobilelive.MobileLiveSoundEffectInfo;
import com.garvato.core.mobilelive.IMobileLiveMusicCore;
import com.garvato.core.mobilelive.IMobileLiveSoundEffectCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机直播 音效 Component
 */
public class MobileLiveSoundEffectComponent extends PopupComponent {
    /**
     * Passed to setOffscreenPageLimit, so up to two pages on each side of the current one stay
     * attached.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 2;
    private static final int MAX_PAGE_SPAN = 3;
    private static final int MIN_PAGE_SPAN = 5;
    private static final int DOT_SPAN = 2;
    /**
     * Duration handed to the FixedSpeedScroller that initViewPager swaps into the pager.
     */
    private static final int SCROLL_DURATION = 1500;

    //水平滚动的Pager
    private MobileLiveSoundEffectViewPager soundEffectPager;
    /**
     * Stays null if the reflective scroller swap in initViewPager throws.
     */
    private FixedSpeedScroller pagerScroller;
    private SoundEffectPagerAdapter pagerAdapter;

    private TextView musicNameView;
    private View musicPlayButton;

    //分页指示器
    private LinearLayout pointsContainer;
    private ProgressBar loadingBar;
    private TextView noDataView;
    private View rootView = null;

    /**
     * One dot per grid page, indexed like pager positions; initPointIndicator rebuilds it and the
     * page change listener reads it.
     */
    private List<ImageView> pointViews = new ArrayList<ImageView>();
    /**
     * Set only by onQueryMusicInfo when the returned id matches; the accompaniment click uses its
     * file and lyric paths to start playback.
     */
    private MobileLiveMusicInfo currentMusicInfo;
    /**
     * The grid adapter reads it to play effects and to check whether one is already playing; if it
     * is null, cells get no click listener.
     */
    private IMediaCore mediaCore;

    private IMobileLiveSoundEffectCore soundEffectCore = null;

    public static MobileLiveSoundEffectComponent newInstance() {
        return  new MobileLiveSoundEffectComponent();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests a full-screen, title-less theme; onCreateDialog then shrinks the window to a
        // 240dp strip docked at the bottom.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        mediaCore = ICoreManagerBase.getCore(IMediaCore.class);
        soundEffectCore = ICoreManagerBase.getCore(IMobileLiveSoundEffectCore.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside the strip cancels the dialog. The window gets a transparent background
        // and no dimming, so the stream behind stays visible.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(240f, getContext()));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // If inflation fails, the method returns early, so the music query, pager setup and
            // click handlers are all skipped.
            rootView = inflater.inflate(R.layout.mobile_live_sound_effect, container, false);

            loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading_bar);
            noDataView  = (TextView) rootView.findViewById(R.id.sound_effect_nodata);
            // The no-data view is a retry button: it queries again, swaps back to the loading bar
            // and restarts the 10-second timeout.
            noDataView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    soundEffectCore.querySoundEffects();
                    noDataView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    ((LiveBaseActivity)getActivity()).getHandler().postDelayed(timeoutRunnable, 10*1000);
                }
            });

        } catch (InflateException e) {
            Log.e("MobileLiveSoundEffectC", "Empty Catch on onCreateView", e);
            return rootView;
        } catch (OutOfMemoryError e) {
            Log.e("MobileLiveSoundEffectC", "Empty Catch on onCreateView", e);
            return rootView;
        }

        // The default is empty when nothing was played yet. The answer arrives in
        // onQueryMusicInfo, which accepts only a result whose id equals the requested one.
        String musicId = PrefUtil.getInstance().getString("last_played_music_id","");
        ICoreManagerBase.getCore(ILiveMusicDbCore.class).queryMusicInfoById(musicId);

        //伴奏的名称以及播放按钮
        musicPlayButton = rootView.findViewById(R.id.img_music_play);
        musicNameView = (TextView) rootView.findViewById(R.id.music_name);
        // The pager must exist before showSoundEffects sets its adapter, because the effect list
        // arrives later through an event.
        initViewPager();
        // The loading bar stays until a non-empty effect list cancels the timeout, or until the
        // timeout shows the retry view.
        loadingBar.setVisibility(View.VISIBLE);
        ((LiveBaseActivity)getActivity()).getHandler().postDelayed(timeoutRunnable, 10*1000);
        //pager的引导点
        pointsContainer = (LinearLayout) rootView.findViewById(R.id.ll_bottom_point);
        musicPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the music component only if the popup parent knows it and it is not
                // already added, then dismisses this dialog so only one popup shows.
                if (getPopupParent() != null && getPopupParent().getPopupComponent(MobileLiveMusicComponent.class)!=null) {
                    IPopupComponent componentInstance = getPopupParent().getPopupComponent(MobileLiveMusicComponent.class);
                    if(componentInstance != null && !((Fragment) componentInstance).isAdded()){
                        componentInstance.show(null);
                        dismissSelf();
                    }
                }
            }
        });
        rootView.findViewById(R.id.banzou_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three cases. If music is playing, the lyric component is shown. If a
                // track with a file path is known, playback resumes when paused, or else starts
                // with its lyric file. With no known track, the tap does nothing.
                if (ICoreManagerBase.getCore(IMobileLiveMusicCore.class).isMusicPlaying()) {
                    showAccompanimentComponent();
                } else if (currentMusicInfo != null && !StringUtils.isEmpty(currentMusicInfo.getMusicFilePath())) {
                    rootView.findViewById(R.id.icon_banzou).setVisibility(View.GONE);
                    setMusicIcon(com.garvato.liveapi.R.drawable.living_music04);
                    // 继续播放
                    if (AudioPlayerManager.getInstance().isPaused()) {
                        AudioPlayerManager.getInstance().resume();
                        showAccompanimentComponent();
                    } else {
                        ICoreManagerBase.getCore(IMobileLiveMusicCore.class).playMusic(currentMusicInfo.musicId,
                                currentMusicInfo.musicFilePath,currentMusicInfo.lyricFilePath);
                    }

                }
            }
        });
        return rootView;
    }

    private void showAccompanimentComponent() {
        // Acts only when a LyricCallback component exists and its controller is not already
        // showing.
        if (getPopupParent() != null && getPopupParent().findComponent(LyricCallback.class) != null && !getPopupParent().findComponent(LyricCallback.class).isControllerShowing()) {
            Component lyricComponent = (Component) getPopupParent().findComponent(LyricCallback.class);
            // Clears the pending-hide flag so the component is not hidden again right after being
            // shown.
            if (lyricComponent.isPendingHide()) {
                lyricComponent.setPendingHide(false);
            }
            // commitAllowingStateLoss lets the transaction run even after the fragment state was
            // saved.
            getChildFragmentManager().beginTransaction().show(lyricComponent).commitAllowingStateLoss();
        }
    }

    /**
     * 设置歌词或者伴奏的图标
     */
    private void setMusicIcon(int drawableResId) {
        if(musicNameView != null){
            Drawable d = getContext().getResources().getDrawable(drawableResId);
            // setCompoundDrawables uses the drawable's current bounds, so they must be set first
            // or the icon would have no size.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            musicNameView.setCompoundDrawables(d, null, null, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The result comes back asynchronously through onQuerySoundEffectType.
        soundEffectCore.querySoundEffects();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化 viewPager
     */
    private void initViewPager() {

        //可横向滚动的ViewPager
        soundEffectPager = (MobileLiveSoundEffectViewPager) rootView.findViewById(R.id.ftvp_sound_effect);
        soundEffectPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);

        // Uses reflection to replace ViewPager's private mScroller so page changes animate with
        // FixedSpeedScroller. On failure the error is only logged and the pager keeps its default
        // scroller.
        try {
            Field scrollerField;
            scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            pagerScroller = new FixedSpeedScroller(soundEffectPager.getContext(), SCROLL_DURATION);
            scrollerField.set(soundEffectPager, pagerScroller);
        } catch (Exception e) {
            MLog.warn("", "initFirstUse set scroller duration fail:" + e);
        }
        soundEffectPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch switches the scroller to fixed-speed mode. Returning false lets the
                // pager still handle the event itself.
                pagerScroller.setFixedSpeedEnabled(true);
                return false;
            }
        });

        // Emptied here and refilled by initPointIndicator once the effect pages are built.
        pointViews.clear();

        soundEffectPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the last selected page so its dot can be reset. It starts at 0, which
            // matches initPointIndicator highlighting the first dot.
            private int currentPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                ImageView oldPoint = pointViews.get(currentPosition);
                ImageView newPoint = pointViews.get(position);
                // Swaps the two dot images: the old page gets the unselected image and the new
                // page gets the selected one.
                ImageLoader.loadImage(R.drawable.kaibo_icon_banzou_dis, oldPoint, ImageOptions.getDefaultOptions());
                ImageLoader.loadImage(R.drawable.kaibo_icon_banzou_sel, newPoint, ImageOptions.getDefaultOptions());
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 填充音效数据
     */
    private void showSoundEffects(List<MobileLiveSoundEffectInfo> effects) {
        // A null or empty list returns early, so any pages already shown stay as they were.
        if (effects == null || effects.size() <= 0)
            return;

        // Six cells per page in portrait and ten in landscape. The column count is perPage/2 (3 or
        // 5), which gives two rows per page.
        int perPage = 6;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            perPage = 10;
        }
        List<GridView> list = new ArrayList<GridView>();
        // Ceiling division. For example, 14 effects in portrait give 14/6 = 2 full pages plus 1
        // for the remainder of 2, so 3 pages.
        int pageCount = (effects.size() / perPage) + ((effects.size() % perPage) == 0 ? 0 : 1);
        for (int i = 0; i < pageCount; i++) {
            int startPosition = i * perPage;
            GridView gridView = (GridView) LayoutInflater.from(getActivity()).inflate(R.layout.mobile_live_sound_effect_gridview, null);
            gridView.setNumColumns(perPage/2);
            SoundEffectGridAdapter gridAdapter = new SoundEffectGridAdapter(getActivity());
            gridView.setAdapter(gridAdapter);
            // Clamps the last page. For the third page of 14 effects, start is 12 and end is
            // min(18, 14) = 14, so it holds 2 cells.
            int endPosition = (startPosition + perPage) > effects.size() ? effects.size() : startPosition + perPage;
            // setEffects copies the subList, so each grid adapter owns its own slice of effects.
            gridAdapter.setEffects(effects.subList(startPosition, endPosition));
            gridAdapter.notifyDataSetChanged();
            list.add(gridView);

        }
        // The dots are built before the adapter is set, so pointViews is filled when page
        // selection events start firing.
        initPointIndicator(pageCount);
        pagerAdapter = new SoundEffectPagerAdapter(list);
        soundEffectPager.setAdapter(pagerAdapter);
    }

    private void initPointIndicator(int pagerSize) {
        // Removes any old dots so a repeated effect list does not append extra ones.
        pointsContainer.removeAllViews();
        pointViews.clear();
        for(int i=0;i<pagerSize;i++) {
            ImageView point = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.mobile_live_sound_effect_bottom_point, null, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = DimensUtils.dip2px(getContext(), 8.0F);
            pointsContainer.addView(point, layoutParams);
            pointViews.add(point);
            // Only the first dot starts selected, matching the listener's starting currentPosition
            // of 0.
            if (i == 0) {
                ImageLoader.loadImage(R.drawable.kaibo_icon_banzou_sel, point, ImageOptions.getDefaultOptions());
            } else {
                ImageLoader.loadImage(R.drawable.kaibo_icon_banzou_dis,point, ImageOptions.getDefaultOptions());
            }
        }
    }

    @Override
    public void onDestroyView() {
        ((LiveBaseActivity)getActivity()).getHandler().removeCallbacks(timeoutRunnable);
        if (pointViews != null)
            pointViews.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @CoreEvent(IMobileLiveMusicDbClient.class)
    public void onQueryMusicInfo(String musicId,MobileLiveMusicInfo musicInfo) {
        // Ignores results for any other id than the one requested, including a null musicInfo.
        if(musicInfo!=null && musicInfo.getId().equals(musicId)){
            MLog.info(this,"musicInfo.id = "+musicInfo.getId());
            currentMusicInfo = musicInfo;
            // An empty name shows a placeholder string in a muted color and hides the
            // accompaniment icon.
            if (StringUtils.isEmpty(musicInfo.getMusicName())) {
                musicNameView.setText(getResources().getString(R.string.string_music_empty));
                rootView.findViewById(R.id.icon_banzou).setVisibility(View.GONE);
                musicNameView.setTextColor(getResources().getColor(R.color.social_color_5));

            } else {
                musicNameView.setTextColor(getResources().getColor(com.garvato.liveapi.R.color.white));
                musicNameView.setText(musicInfo.getMusicName());
                // The icons show whether accompaniment is playing now: the playing icon hides the
                // separate accompaniment icon, otherwise both normal icons show.
                if (ICoreManagerBase.getCore(IMobileLiveMusicCore.class).isMusicPlaying()) {
                    rootView.findViewById(R.id.icon_banzou).setVisibility(View.GONE);
                    setMusicIcon(com.garvato.liveapi.R.drawable.living_music04);
                } else {
                    rootView.findViewById(R.id.icon_banzou).setVisibility(View.VISIBLE);
                    setMusicIcon(R.drawable.kaibo_btn_music_nor);
                }
            }
        }
    }

    /**
     * 最后播放的音乐信息变化时回调
     */
    @CoreEvent(IMobileliveMusicClient.class)
    public void onLastPlayedMusicInfoChanged(MobileLiveMusicInfo musicInfo) {
        MLog.info(this,"onLastPlayedMusicInfoChanged musicInfos = "+musicInfo);
        if (musicInfo != null) {
            // Updates only the name text. The icons and currentMusicInfo are left as they are.
            musicNameView.setText(musicInfo.getMusicName());
        }
    }

    @CoreEvent(IMobileLiveSoundEffectClient.class)
    public void onQuerySoundEffectType(List<MobileLiveSoundEffectInfo> effects) {
        // A non-empty list hides the loading and no-data views, cancels the timeout and rebuilds
        // the pages. An empty or null list only shows a toast, so the timeout later switches to
        // the retry view.
        if(effects != null && effects.size()>0){
            noDataView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            ((LiveBaseActivity)getActivity()).getHandler().removeCallbacks(timeoutRunnable);
            showSoundEffects(effects);
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "音效下载失败，请稍后下载", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @CoreEvent(IMobileLiveSoundEffectClient.class)
    public void onDownloadAudioFile(MobileLiveSoundEffectInfo effect) {
        // A null effect or an empty file path counts as a failed download. The toast and refresh
        // happen only while attached to an activity. The refresh redraws cells from each effect's
        // state in place of the download spinner.
        if (effect == null || StringUtils.isEmpty(effect.filePath)) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "音效下载失败，请稍后下载", Toast.LENGTH_SHORT).show();
                if(pagerAdapter!=null){
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        } else if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posted on the activity handler with a 10-second delay, both on view creation and on each
     * retry. It swaps the loading bar for the retry view.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            noDataView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            MLog.warn(this, "querySoundEffectType 10s timeout");
        }
    };

    @CoreEvent(IMobileLiveSoundEffectClient.class)
    public void onClientSoundEffectPlayEnd() {
        // Redraws every page so cells are rebuilt from each effect's current flags and from
        // whether the media core still reports an effect playing.
        if(pagerAdapter!=null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @CoreEvent(IMobileliveMusicClient.class)
    public void onMusicComponentHide() {
        // Closes this popup together with the music component when that one hides.
        if (isShowing()) {
            dismissSelf();
        }
    }

    /**
     * Adapter for the cells of one grid page. Each page gets its own instance holding its slice of
     * effects.
     */
    public class SoundEffectGridAdapter extends BaseAdapter {
        private List<MobileLiveSoundEffectInfo> effectList = null;
        private Context context;

        @Override
        public Object getItem(int position) {
            return getEffect(position);
        }

        SoundEffectGridAdapter(Context context) {
            this.context = context;
        }

        public void setEffects(List<MobileLiveSoundEffectInfo> effects) {
            // A null or empty input keeps the previous list; otherwise the list is copied so later
            // changes to the caller's list do not affect it.
            if (effects != null && effects.size() > 0)
                effectList = new ArrayList<MobileLiveSoundEffectInfo>(effects);
        }

        @Override
        public int getCount() {
            return effectList != null ? effectList.size() : 0;
        }

        public MobileLiveSoundEffectInfo getEffect(int position) {
            // Returns null while no list is set, so getView draws nothing for the cell.
            return effectList != null && !effectList.isEmpty() ? effectList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position,View convertView, ViewGroup parent) {
            SoundEffectViewHolder viewHolder;

            // Standard view holder reuse: a recycled cell brings its holder in its tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_sound_effect_grid_view, null);
                viewHolder = new SoundEffectViewHolder();
                viewHolder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new_icon);
                viewHolder.downloadIcon = (ImageView) convertView.findViewById(R.id.iv_download_icon);
                viewHolder.soundButton = (TextView) convertView.findViewById(R.id.tv_sound_btn);
                viewHolder.downloadProgress = (ProgressBar) convertView.findViewById(R.id.pb_download_bar);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SoundEffectViewHolder) convertView.getTag();
            }

            final MobileLiveSoundEffectInfo effect = getEffect(position);
            if (effect != null) {
                // When state is true, the effect is played on tap. When it is false, the tap
                // starts a download through downloadSoundEffect.
                if (effect.state) {
                    viewHolder.newIcon.setVisibility(View.INVISIBLE);
                    viewHolder.downloadIcon.setVisibility(View.INVISIBLE);
                    viewHolder.downloadProgress.setVisibility(View.INVISIBLE);
                    viewHolder.soundButton.setVisibility(View.VISIBLE);
                    viewHolder.soundButton.setBackgroundResource(R.drawable.btn_sound_effect_undo_selector);
                } else {
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                    viewHolder.downloadProgress.setVisibility(View.INVISIBLE);
                    // A new badge shows only on effects that are not downloaded yet and whose
                    // isNew is not 0.
                    viewHolder.newIcon.setVisibility(effect.isNew == 0 ? View.INVISIBLE : View.VISIBLE);
                    viewHolder.soundButton.setVisibility(View.VISIBLE);
                    viewHolder.soundButton.setBackgroundResource(R.drawable.btn_sound_effect_undo_selector);
                }

                viewHolder.soundButton.setText(effect.name);


                // The selected state comes from effect.isPlaying. While any sound effect is
                // playing, every cell is disabled and loses its click listener, so taps are
                // ignored until a refresh after playback ends.
                if (mediaCore != null) {
                    viewHolder.soundButton.setSelected(effect.isPlaying);
                    convertView.setEnabled(!mediaCore.isSoundEffectPlaying());
                    if (mediaCore.isSoundEffectPlaying()) {
                        convertView.setOnClickListener(null);
                        return convertView;
                    }
                    // Copied into a final local so the click listener can reach this cell's views.
                    final SoundEffectViewHolder holder = viewHolder;
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (effect.state) {
                                // The effect is marked playing only when addAndPlaySoundEffect accepts its
                                // file path; otherwise the user gets a toast. The full refresh
                                // redraws the selected state on every page.
                                if (mediaCore.addAndPlaySoundEffect(effect.filePath)) {
                                    effect.isPlaying = true;
                                    if (pagerAdapter != null) {
                                        pagerAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    Toast.makeText(context, "播放太频繁了，请稍作休息", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // The download starts only if the network check passes. The button
                                // and badge are hidden and the download icon becomes an animated
                                // loading drawable until a later refresh redraws the cell.
                                if(((LiveBaseActivity)getActivity()).checkNetworkAndToast()){
                                    holder.newIcon.setVisibility(View.INVISIBLE);
                                    holder.soundButton.setVisibility(View.INVISIBLE);
                                    //显示下载进度条
                                    AnimationDrawable progressDrawable = (AnimationDrawable) MobileLiveSoundEffectComponent.this.getResources().getDrawable(R.drawable.sticker_loading_animation_list);
                                    if(progressDrawable != null) {
                                        // Clears the icon's background color so only the animation
                                        // shows.
                                        holder.downloadIcon.setBackgroundColor(0);
                                        holder.downloadIcon.setImageDrawable(progressDrawable);
                                        progressDrawable.start();
                                    }
                                    soundEffectCore.downloadSoundEffect(effect);
                                }
                            }

                            if(soundEffectPager != null){
                                // The statistic is reported for every tap that reaches this
                                // listener, whether it played, started a download or was stopped
                                // by the network check.
                                Property property = new Property();
                                // This is a 1-based cell number using the page size, 6 in portrait
                                // and 10 in landscape. For example, page 1, position 2 in portrait
                                // gives 1*6 + 2 + 1 = 9.
                                int perPage = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 10 : 6;
                                property.putString("key1", String.valueOf(soundEffectPager.getCurrentItem() * perPage + position + 1));
                                CoreFactory.getCore(IHiidoStatisticCore.class).onEvent(LoginUtil.getUid(), "51302", "0024", property);
                            }
                        }
                    });
                }
            }
            return convertView;
        }
    }

    /**
     * Caches the four child views of one grid cell so recycled cells skip findViewById.
     */
    public static class SoundEffectViewHolder {
        ImageView newIcon;
        ImageView downloadIcon;
        TextView soundButton;
        ProgressBar downloadProgress;
    }

    /**
     * Pages are GridViews built up front in showSoundEffects. The adapter only attaches and
     * detaches them, never creates new ones.
     */
    private class SoundEffectPagerAdapter extends PagerAdapter {

        private List<GridView> gridViews;

        public SoundEffectPagerAdapter(List<GridView> gridViews) {
            this.gridViews = gridViews;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if(gridViews!=null && gridViews.size()>0){
                for(GridView gridView : gridViews){
                    if(gridView!=null){
                        SoundEffectGridAdapter adapter = (SoundEffectGridAdapter) gridView.getAdapter();
                        if(adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return gridViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are returned as their own keys in instantiateItem, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt GridView for this position and returns that same view as the page
            // key.
            container.addView(gridViews.get(position));
            return gridViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page view but keeps it in gridViews so it can be added again when the
            // user pages back.
            container.removeView(gridViews.get(position));
        }
    }
}
