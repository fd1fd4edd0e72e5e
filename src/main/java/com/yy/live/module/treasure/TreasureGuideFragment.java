/*
 * Hosts one of two child pages in treasure_container: an introduce page, or a profile page for the
 * top-mic anchor's group. On activity creation, selectInitialTab picks profile when the user is
 * the top-mic anchor or a true-love user of the top mic, and introduce otherwise. refreshContent
 * re-checks that choice after a group-info core event, or when the fragment is shown again, and
 * swaps the child if it no longer fits. The parent ViewGroup passed to newInstance is kept in a
 * static field shared by all instances and handed to each profile page.
 */
package com.yy.live.module.treasure;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.truelove.ITrueLoveClient;
import com.garvato.core.truelove.TrueLoveInfo;
import com.garvato.core.truelove.TrueLoveInfo.TreasureGroupData;

/**
 * 指路人标签页
 *
 */
public class TreasureGuideFragment extends Component {
    /**
     * Both tags serve as child fragment tags and as the values of currentTag.
     */
    static final String introduceTag = "tag_introduce";
    static final String profileTag = "tag_profile";
    String currentTag;
    View rootView;
    private IChannelLinkCore channelLinkCore;
    /**
     * Static, so the last newInstance call sets it for every instance; onDestroy clears it only
     * when it belongs to this fragment's activity.
     */
    private static ViewGroup parentGroup;

    public TreasureGuideFragment() {
    }

   /**
    * The parent is stored in the static field, not in fragment arguments.
    */
   public static TreasureGuideFragment newInstance(ViewGroup parent) {
       TreasureGuideFragment fragment = new TreasureGuideFragment();
       parentGroup = parent;
       return fragment;
   }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        selectInitialTab();
    }

    private void selectInitialTab() {
        if (TrueLoveInfo.isMyselfTopMicAndAnchor()) {
            showTab(profileTag);
        } else if (!TrueLoveInfo.MyTrueLoveInfo.isTrueLoveUser(new Uint32(channelLinkCore.getTopMicId()))) {
            showTab(introduceTag);
        } else {
            showTab(profileTag);
        }
    }

    /**
     * Reuses a child found by tag, or creates a new one. A detached child is reattached, and a new
     * one is added to treasure_container. An unknown tag leaves fragment null, so nothing is
     * committed.
     */
    private void showTab(String tag) {
        currentTag = tag;
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            ft.show(fragment);
        } else {
            if (introduceTag.equals(tag)) {
                fragment = TreasureIntroduceFragment.newInstance();
            } else if (profileTag.equals(tag)) {
               if(!Logger2.isRelease()) Logger2.info(this, "[showContent],parent---" + parentGroup);
                fragment = TreasureProfileFragment.newInstance(parentGroup);
            }
        }

        if (fragment != null) {
            if (fragment.isDetached()) {
                ft.attach(fragment);
            } else {
                if (!fragment.isAdded()) {
                    // getView is non-null here because selectInitialTab runs from
                    // onActivityCreated, after onCreateView.
                    ft.add(getView().findViewById(R.id.treasure_container).getId(), fragment, tag);
                }
            }
            ft.commitAllowingStateLoss();

            if (introduceTag.equals(tag)) {
            } else if (profileTag.equals(tag)) {
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle fragmentArgs) {
        rootView = inflater.inflate(R.layout.treasure_fragment_guide, container, false);
        // A tap anywhere on the full-screen area hides this fragment.
        rootView.findViewById(R.id.screen_all_truelove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Logger2.isRelease()) Logger2.info(this, "all screen click @@@");
                hideSelf();
            }
        });
        return rootView;
    }

    @CoreEvent(value = ITrueLoveClient.class)
    public void onQueryTreasureGroupInfo(TreasureGroupData data) {
       if(!Logger2.isRelease()) Logger2.info(this, "onQueryTreasureGroupInfo");
        refreshContent();
    }

    /**
     * Does nothing without a view. For the top-mic anchor, it only moves from introduce to
     * profile. For others, it follows the true-love check in both directions. Each replace builds
     * a fresh child fragment rather than reusing one found by tag.
     */
    private void refreshContent() {
        View view = getView();
        if (view != null) {
            boolean isFriend = TrueLoveInfo.MyTrueLoveInfo.isTrueLoveUser(new Uint32(channelLinkCore.getTopMicId()));
            boolean isMyselfTopMicAndAnchor = TrueLoveInfo.isMyselfTopMicAndAnchor();
            if (!Logger2.isRelease()) Logger2.info(this, "updateContent tag=%s,"
                            + "topMicId=%d,isTrueLove=%b," + "isMyselfTopMicAndAnchor=%b",
                    currentTag, channelLinkCore.getTopMicId(), isFriend, isMyselfTopMicAndAnchor);
            if (isMyselfTopMicAndAnchor) {
                if (introduceTag.equals(currentTag)) {
                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(getView().findViewById(R.id.treasure_container).getId(),
                            TreasureProfileFragment.newInstance(parentGroup), profileTag);
                    ft.commitAllowingStateLoss();
                    currentTag = profileTag;
                }
            } else {
                if (introduceTag.equals(currentTag)) {
                    if (isFriend) {
                        FragmentManager fm = getChildFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(getView().findViewById(R.id.treasure_container).getId(),
                               TreasureProfileFragment.newInstance(parentGroup), profileTag);
                        ft.commitAllowingStateLoss();
                        currentTag = profileTag;
                    }
                } else if (profileTag.equals(currentTag)) {
                    if (!isFriend) {
                        FragmentManager fm = getChildFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(getView().findViewById(R.id.treasure_container).getId(),
                                TreasureIntroduceFragment.newInstance(), introduceTag);
                        ft.commitAllowingStateLoss();
                        currentTag = introduceTag;
                    }
                }
            }
        }
        if (introduceTag.equals(currentTag)) {
        } else if (profileTag.equals(currentTag)) {
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again re-checks which page fits; hiding it changes nothing.
        if (!hidden) {
            refreshContent();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only when the parent belongs to this activity, so a parent set later for another
        // activity is kept.
        if (parentGroup != null && parentGroup.getContext() == getActivity()) {
            parentGroup = null;
        }
    }


}
