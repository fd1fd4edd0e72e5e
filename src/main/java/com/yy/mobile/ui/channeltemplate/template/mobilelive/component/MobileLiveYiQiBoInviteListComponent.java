/*
 * Shows a paged invite list in a full-screen popup for the list type passed in the arguments.
 * Requests go through TransChannelLianMaiCore.requestInviteList, and pages come back through the
 * onReqTransChannelLianMaiInviteList event, which appends them to the adapter and decides whether
 * more pages exist. pageIndex is the next page to request. loadFirstPage resets it to 0 and runs
 * on creation, on pull-to-refresh, on a pager selection event, and once per second from an Rx
 * interval that onDestroyView disposes. Once the last page has arrived, the footer shows the item
 * count.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.duowan.mobile.entlive.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.image.ScrollPauseListener;
import com.yy.mobile.memoryrecycle.views.YYTextView;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.presenter.MobileLivePreviewShareUtils;
import com.yy.mobile.ui.widget.EndlessListScrollListener;
import com.yy.mobile.ui.widget.StatusLayout;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.transchannellianmai.ITransChannelLianMaiClient;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiProtocols;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class MobileLiveYiQiBoInviteListComponent extends PopupComponent {
    private static final String TAG="MobileLiveYiQiBoInviteListComponent";

    private View contentView;
    private YiQiBoInviteListAdapter adapter;
    private YYTextView footerView;
    private PullToRefreshListView listView;

    private EndlessListScrollListener endlessScrollListener;

    /**
     * Set from the arguments. A value of 0 means no list requests are ever sent, because both
     * loadFirstPage and onLoadData skip the core call in that case.
     */
    private int listType = 0;
    //服务器默认从0开始计数
    private volatile int pageIndex = 0;
    /**
     * Becomes true once the adapter holds at least totalNum items. It stops endless loading and
     * allows the footer text to appear.
     */
    private boolean isLastPage = false;

    /**
     * Holds the interval subscription so that onDestroyView can stop it.
     */
    private List<Disposable> disposables = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if(!Logger2.isDebug()) {
            Logger2.verbose(TAG, "onCreate");
        }
        setStyle(0, android.R.style.Theme_Black_NoTitleBar);
        // The arguments are read before super.onCreate. If the key is missing, getInt returns 0
        // and no list is requested.
        if (getArguments() != null) {
            listType = getArguments().getInt("yiqibo_invite_list_type");
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(!Logger2.isDebug()) {
            Logger2.verbose(TAG, "onCreateView");
        }
        contentView = inflater.inflate(R.layout.mobile_live_yiqibo_invite_list, container, false);
        footerView = (YYTextView) inflater.inflate(R.layout.item_footer, null, false);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.yiqibo_invite_list);
        endlessScrollListener = new EndlessListScrollListener((StatusLayout) contentView.findViewById(R.id.yiqibo_invite_list_status_container));
        listView.setOnScrollListener(endlessScrollListener);
        endlessScrollListener.setEndlessListener(new EndlessListScrollListener.EndlessListener() {
            @Override
            public void onLoadData() {
                // Requests page pageIndex. The reply handler has already advanced this index past
                // the last page it applied.
                if (listType != 0) {
                    if (!Logger2.isDebug()) {
                        Logger2.verbose(TAG, "onLoadDate listType: " + listType + " pageIndex: " + pageIndex);
                    }
                    ICoreManagerBase.getCore(TransChannelLianMaiCore.class).requestInviteList(listType, pageIndex);
                }
            }

            @Override
            public boolean shouldLoadData() {
                // Endless loading stops once the last page is known.
                return !isLastPage;
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFirstPage();
            }
        });
        // Replaces the scroll listener set above with a ScrollPauseListener that is given
        // endlessScrollListener.
        listView.setOnScrollListener(new ScrollPauseListener(false, true, endlessScrollListener));
        // The adapter is built here, after onCreate, so it receives the listType already read from
        // the arguments.
        adapter = new YiQiBoInviteListAdapter(getContext(), listType);
        listView.setAdapter(adapter);
        loadFirstPage();
        // Every second the first page is requested again, which resets pageIndex. When page 0
        // comes back, the adapter is cleared and refilled, so any later pages loaded by scrolling
        // are replaced. Errors from the interval are only logged.
        Disposable disposable = Observable.interval(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) {
                        loadFirstPage();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        Logger2.error(TAG, throwable);
                    }
                });
        disposables.add(disposable);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the one-second polling started in onCreateView, so loadFirstPage no longer fires
        // after the view is gone.
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    @android.support.annotation.NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if(!Logger2.isDebug()) {
            Logger2.verbose(TAG, "onCreateDialog");
        }
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        //点击外部可取消
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The dialog fills the whole screen in every orientation and does not dim what is behind
        // it.
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @CoreEvent(value = ITransChannelLianMaiClient.class)
    public synchronized void onReqTransChannelLianMaiInviteList(int result, int listType, int pageIndex, int totalNum, Vector<TransChannelLianMaiProtocols.LianMaiAnchorInfo> inviteList) {
        // Replies for other list types are ignored.
        if (listType != this.listType) {
            return;
        }
        Logger2.info(TAG, "onReqTransChannelLianMaiInviteList result=" + result + " , listType=" + listType + " , pageIndex=" + pageIndex + " , totalNum=" + totalNum + " , inviteList" + inviteList);
        // Both loading indicators are finished for every reply of this type, including a reply
        // whose page is then dropped.
        listView.onRefreshComplete();
        endlessScrollListener.onLoadComplete();

        // Only the page currently expected is applied. For example, pageIndex is 2 when a scroll
        // request goes out, then the one-second poll resets it to 0, so the late page 2 reply is
        // dropped. The page 0 reply then clears the adapter, adds its items and sets pageIndex to
        // 1.
        if (pageIndex == this.pageIndex) {
            if (pageIndex == 0) {
                adapter.clear();
            }
            this.pageIndex++;

            adapter.addItems(inviteList);
        }

        // 列表数据是否全部加载完成
        if (adapter.getCount() >= totalNum) {
            isLastPage = true;
        } else {
            isLastPage = false;
        }
        updateListFooter2();
    }

    /**
     * Synchronized with the reply handler, so resetting pageIndex and isLastPage cannot interleave
     * with a page being applied.
     */
    private synchronized void loadFirstPage() {
        isLastPage = false;
        pageIndex = 0;
        if (listType != 0) {
            Logger2.info(TAG, "loadFirstPage listType: " + listType + " pageIndex: " + pageIndex);
            ICoreManagerBase.getCore(TransChannelLianMaiCore.class).requestInviteList(listType, pageIndex);
        }
    }

    void updateListFooter2() {
        // 加载完毕之后，在尾部显示提示文字
        if (!isLastPage || footerView == null || listView == null || listView.getRefreshableView() == null || adapter == null) {
            Logger2.info(TAG, "updateListFooter() : removeFooterView " +
                    " isLastPage:" + isLastPage +
                    "  footerView:" + (footerView == null) +
                    " inviteList: " + (listView == null) +
                    " refreshableView:" + (listView.getRefreshableView() == null));
            listView.getRefreshableView().removeFooterView(footerView);
            return;
        }
        // The footer is removed before being added again, so repeated replies do not stack
        // footers. It is added as a non-selectable row.
        listView.getRefreshableView().removeFooterView(footerView);
        listView.getRefreshableView().addFooterView(footerView, null, false);
        SpannableString showText;
        if (adapter.getCount() == 0) {
            Logger2.info(TAG, listType + " updateListFooter() : size=0");
            showText = new SpannableString("当前没有好友可以邀请");
        } else {
            Logger2.info(TAG, listType + " updateListFooter() : size=" + adapter.getCount());
            showText = new SpannableString("当前有  " + adapter.getCount() + "  位好友可以邀请");
            // Indices 3 to 8 cover the two spaces before the count and the characters after them.
            // With a count of 12, the span covers the two spaces, "12" and one trailing space.
            showText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFFFF")), 3, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            showText.setSpan(new MobileLivePreviewShareUtils.HighlightSpan(), 3, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        footerView.setText(showText);

    }

    @CoreEvent(value = ITransChannelLianMaiClient.class)
    public void onTransLianMaiPagerSelected() {
        Logger2.info(TAG, "onTransLianMaiPagerSelected");
        // Reloads from page 0 when the pager selects this list.
        loadFirstPage();
    }

    @CoreEvent(value = ITransChannelLianMaiClient.class)
    public void onReceiveTransLianMaiRefusePush(long targetUid, long targetTopCid, long targetSubCid, final String refuseReason) {
        Logger2.info(TAG, "onReceiveTransLianMaiRefusePush : targetUid=" + targetUid + " , targetTopCid=" + targetTopCid + " , targetSubCid=" + targetSubCid + " , refuseReason=" + refuseReason);
        // Only redraws the current rows; no new request is made.
        adapter.notifyDataSetChanged();
    }

}
