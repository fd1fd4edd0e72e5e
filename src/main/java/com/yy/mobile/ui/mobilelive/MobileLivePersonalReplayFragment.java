/*
 * Shows one user's replay records in a pull-to-refresh list, loads them from the mobile-live core
 * one page at a time, and lets the user select entries and delete them. Requests go out through
 * refreshData or loadMoreData, which set isRefreshLoad and then call requestRecordList. The core
 * answers later through the @CoreEvent handlers, and they act only while awaitingResponse is set.
 * Delayed handler tasks act as 10-second fallbacks, and both are cancelled when a list response
 * arrives. Delete mode turns off pulling, shows a confirm button that tracks the adapter's
 * selection count, and reports its state to an outside DeleteStateListener.
 */
package com.yy.mobile.ui.mobilelive;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.ui.LiveBaseFragment;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.EndlessListScrollListener;
import com.yy.mobile.ui.widget.StatusLayout;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.AnchorReplayInfo;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.profile.IProfileCore;

public class MobileLivePersonalReplayFragment extends LiveBaseFragment {
    private static final String TAG = "MobileLivePersonalReplayFragment";
    private static final String EXTRA_UID = "UID";

    /**
     * Requested page size. A response marked as the last page, or an empty one, sets isLastPage,
     * which stops further endless-scroll loads.
     */
    private static final int PAGE_SIZE = 10;

    private PullToRefreshListView replayListView;
    private MobileLivePersonalReplayAdapter replayAdapter;
    private long userId;
    /**
     * True when the pending request is a refresh rather than a next page. Only on a refresh does
     * an empty answer clear the adapter and show the no-data view.
     */
    private boolean isRefreshLoad;
    private boolean isLastPage;
    private EndlessListScrollListener endlessScrollListener;
    private DeleteStateListener deleteStateListener;
    private DialogLinkManager dialogLinkManager;

    private boolean isPullRefreshing = false;
    /**
     * One gate shared by the list-query and delete callbacks. It is set when a request is sent and
     * cleared by the first callback that passes its checks, so callbacks with no pending request
     * are ignored.
     */
    private boolean awaitingResponse = false;
    private boolean replayTipsShown = false;
    /**
     * Posted for 10 seconds by the initial load and by the no-data retry. If no list response
     * removes it first, the no-data view is shown.
     */
    private Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            showNoMobileLiveData(userId, replayTipsShown);
        }
    };
    /**
     * Posted after a pull refresh. If no response arrives within 10 seconds, it ends the pull and
     * endless-scroll spinners.
     */
    private Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            finishLoading();
        }
    };
    /**
     * Retry action for the no-data view, handed out by getNoMobileLiveDataListener. It repeats the
     * initial-load sequence: loading view, 10-second timeout, then a non-pull refresh.
     */
    private View.OnClickListener noDataClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLoading();
            getHandler().postDelayed(loadTimeoutTask, 10 * 1000);
            isPullRefreshing = false;
            refreshData();
        }
    };

    private View replayLine;
    private View comfirmDelButton;
    private TextView confirmDelText;

    private RecycleImageView confirmDelImage;

    /**
     * States sent to the host: HideState when a refresh finds no records, and ShowDeleteState
     * after records load, when a delete is sent, or when delete mode resets.
     */
    public interface DeleteStateListener {
        enum State {
            HideState,
            ShowDeleteState,
            ShowCancelState,
        }
        void onDeleteStateChanged(State state);
    }

    /**
     * Setting pull mode to DISABLED also makes shouldLoadData refuse endless-scroll loads, so the
     * list stays still while rows are being selected.
     */
    public void enterDeleteMode() {
        replayListView.setMode(PullToRefreshBase.Mode.DISABLED);
        replayAdapter.setDeleteMode(true);
        comfirmDelButton.setVisibility(View.VISIBLE);
        replayLine.setVisibility(View.VISIBLE);
    }

    public void exitDeleteMode() {
        replayListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        replayAdapter.setDeleteMode(false);
        comfirmDelButton.setVisibility(View.GONE);
        replayLine.setVisibility(View.GONE);
    }

    /**
     * Same steps as exitDeleteMode, plus a ShowDeleteState report. deleteStateListener is used
     * here without a null check, so it must be set before a delete is confirmed.
     */
    private void resetDeleteMode() {
        replayListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        replayAdapter.setDeleteMode(false);
        comfirmDelButton.setVisibility(View.GONE);
        replayLine.setVisibility(View.GONE);
        deleteStateListener.onDeleteStateChanged(DeleteStateListener.State.ShowDeleteState);
    }

    public void setDeleteStateListener(DeleteStateListener listener) {
        deleteStateListener = listener;
    }

    /**
     * The uid goes into the arguments and is read back in onCreateView as userId. The query and
     * the response filter both use it.
     */
    public static MobileLivePersonalReplayFragment newInstance(long uid) {
        MobileLivePersonalReplayFragment fragment = new MobileLivePersonalReplayFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_UID, uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobilelive_personal_replay, container, false);
        userId = getArguments().getLong(EXTRA_UID);

        // When the activity was opened with this intent extra and the profile is not cached, this
        // asks the profile core to fetch the user's info. Its result is not handled in this class.
        if (getActivity().getIntent().hasExtra("to_mobile_live_replay_path")
                && ICoreManagerBase.getCore(IProfileCore.class).getCachedUserInfo(userId) == null) {
            ICoreManagerBase.getCore(IProfileCore.class).requestUserInfo(userId);
        }

        confirmDelImage = (RecycleImageView)view.findViewById(R.id.confirm_del_image);

        comfirmDelButton = view.findViewById(R.id.comfirm_del_btn);
        replayLine = view.findViewById(R.id.replay_line);

        dialogLinkManager = new DialogLinkManager(getActivity());

        // The confirm button opens an OK/Cancel dialog. Only OK deletes, and Cancel does nothing.
        comfirmDelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLinkManager.showOkCancelDialog("若删除，则无法找回，是否确定删除?", "确认", "取消", new DialogLinkManager.OkCancelDialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOk() {
                        deleteSelectedRecords();
                    }
                });
            }
        });

        confirmDelText = (TextView)view.findViewById(R.id.confirm_del_text);

        replayListView = (PullToRefreshListView)view.findViewById(R.id.listview);
        replayAdapter = new MobileLivePersonalReplayAdapter(getActivity());
        replayListView.setAdapter(replayAdapter);
        // A pull sets isPullRefreshing, so requestRecordList clears the selection and the response
        // passes true to setData. hideLoadingTask ends the spinner if no answer comes.
        replayListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullRefreshing = true;
                refreshData();
                getHandler().postDelayed(hideLoadingTask, 10 * 1000);
            }
        });
        // The confirm button's look follows the selection count. Above zero it is clickable with
        // red text. At zero it is unclickable, with faint black text and the text and image
        // disabled.
        replayAdapter.setSelectionListener(new MobileLivePersonalReplayAdapter.SelectionListener() {
            @Override
            public void onSelectionCountChanged(int count) {
                if (count > 0) {
                    comfirmDelButton.setClickable(true);
                    comfirmDelButton.setEnabled(true);
                    confirmDelImage.setEnabled(true);
                    confirmDelText.setTextColor(Color.parseColor("#F95B4F"));
                } else {
                    confirmDelText.setTextColor(Color.parseColor("#2A000000"));
                    confirmDelText.setEnabled(false);
                    confirmDelImage.setEnabled(false);
                    comfirmDelButton.setClickable(false);
                }
            }
        });
        // The scroll listener calls shouldLoadData when the list is within 3 rows of its end.
        endlessScrollListener = new EndlessListScrollListener((StatusLayout)view.findViewById(R.id.status_container));
        endlessScrollListener.setVisibleThreshold(3);
        endlessScrollListener.setEndlessListener(new EndlessListScrollListener.EndlessListener() {
            @Override
            public void onLoadData() {
                loadMoreData();
            }

            @Override
            public boolean shouldLoadData() {
                // In delete mode, or without network, the load is refused and the footer is
                // cleared after 500 ms. Otherwise loading goes on until the last page is reached.
                if (replayListView.getMode() == PullToRefreshBase.Mode.DISABLED || !checkNetToast()) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            endlessScrollListener.onLoadComplete();
                        }
                    }, 500);
                    return false;
                }
                return !isLastPage;
            }
        });
        replayListView.setOnScrollListener(endlessScrollListener);

        // The first load uses the same order as the no-data retry: loading view, timeout, then a
        // non-pull refresh.
        showLoading(view);
        getHandler().postDelayed(loadTimeoutTask, 10 * 1000);
        isPullRefreshing = false;
        refreshData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Without network this returns before setting awaitingResponse. Any timeout task that was
     * already posted still runs and shows the no-data view.
     */
    private void requestRecordList() {
        if (!checkNetToast()) {
            return;
        }
        if (isPullRefreshing) {
            replayAdapter.clearSelection();
        }
        awaitingResponse = true;
        int lastTimeStamp = replayAdapter.getSelectedCount();
        ICoreManagerBase.getCore(IMobileLiveCore.class).queryRecordListInfo(userId, lastTimeStamp, PAGE_SIZE);
    }

    private void refreshData() {
        isRefreshLoad = true;
        requestRecordList();
    }

    private void loadMoreData() {
        isRefreshLoad = false;
        isPullRefreshing = false;
        requestRecordList();
    }

    /**
     * The null checks let the timeout task call this safely even before the views or the scroll
     * listener have been created.
     */
    private void finishLoading() {
        if (replayListView != null) {
            replayListView.onRefreshComplete();
        }
        if (endlessScrollListener != null) {
            endlessScrollListener.onLoadComplete();
        }
    }

    /**
     * With network, this reports ShowDeleteState, sends the selected ids to the core, and sets the
     * gate for the delete callback. Delete mode is reset either way.
     */
    private void deleteSelectedRecords() {
        if (checkNetToast()) {
            deleteStateListener.onDeleteStateChanged(DeleteStateListener.State.ShowDeleteState);
            ICoreManagerBase.getCore(IMobileLiveCore.class).deleteMobileLiveReplayHistories(replayAdapter.getSelectedIds());
            awaitingResponse = true;
        }
        resetDeleteMode();
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onQueryRecordListInfo(int result, long uid, AnchorReplayInfo anchorReplayInfo) {
        // Drops responses that no request is waiting for, and responses for other users. A
        // response that passes both checks clears the gate and cancels both fallback tasks before
        // it is handled.
        if (!awaitingResponse) {
            return;
        }
        if (uid != userId) {
            return;
        }
        awaitingResponse = false;
        getHandler().removeCallbacks(loadTimeoutTask);
        getHandler().removeCallbacks(hideLoadingTask);
        hideStatus();
        finishLoading();
        if (result == 0) {
            // A null info, a null list or an empty list all mean end of data. On a next-page load
            // the existing rows stay. On a refresh the rows and selection are cleared, the no-data
            // view is shown, and the host is told to hide its delete control.
            if (anchorReplayInfo == null || anchorReplayInfo.replayList == null || anchorReplayInfo.replayList.size() <= 0) {
                isLastPage = true;
                if (isRefreshLoad) {
                    if (replayAdapter != null) {
                        replayAdapter.clearSelection();
                        replayAdapter.clearData();
                    }
                    showNoMobileLiveData(userId, replayTipsShown);
                    if (deleteStateListener != null) {
                        deleteStateListener.onDeleteStateChanged(DeleteStateListener.State.HideState);
                    }
                }
            } else {
                 // isPullRefreshing is reset after setData, so later pages reach setData as
                 // non-pull loads.
                 isLastPage = anchorReplayInfo.isLastPage();
                 replayAdapter.setData(anchorReplayInfo.replayList, isPullRefreshing, isLastPage, replayTipsShown);
                 isPullRefreshing = false;
                 if (deleteStateListener != null) {
                     deleteStateListener.onDeleteStateChanged(DeleteStateListener.State.ShowDeleteState);
                 }
            }
        } else {
            // Any nonzero result shows the network error view instead of touching the list.
            showNetworkErr();
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onDeleteMobileLiveReplayHistories(int resultCode) {
        if (!awaitingResponse) {
            return;
        }
        awaitingResponse = false;
        // After a successful delete, the list reloads as a pull refresh: the selection is cleared
        // and awaitingResponse is set again for the new query.
        if (resultCode == 0) {
            isPullRefreshing = true;
            refreshData();
            Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.replay_delete_failed_toast_text), Toast.LENGTH_SHORT).show();
        }
    }

    public View.OnClickListener getNoMobileLiveDataListener() {
        return noDataClickListener;
    }

    /**
     * Acts only on the viewer's own page and only when showTips is false. After that,
     * replayTipsShown stays true for the life of the fragment and is passed to the adapter and to
     * the no-data view.
     */
    @CoreEvent(coreClientClass = IReplayShowTipsClient.class)
    public void showReplayShowTips(boolean showTips) {
        if (userId == LoginUtil.getUid() && !showTips) {
            replayTipsShown = true;
            if (replayAdapter != null) {
                replayAdapter.setShowReplayTips(replayTipsShown);
            }
        }
    }

}
