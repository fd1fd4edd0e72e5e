/*
 * Shows anchors that can be invited to a joint broadcast, binding each LianMaiAnchorInfo to a
 * name, a round avatar and a countdown invite button. addItems appends to the backing Vector and
 * clear empties it, and both call notifyDataSetChanged so the list redraws. getView reuses rows
 * through a ViewHolder tag and gives each button a YiQiBoInviteOnClickListener that carries the
 * adapter's scene. If the core reports refusal seconds left for the anchor's uid, the button
 * counts down; clicks during the countdown only show a toast until the finish callback puts the
 * invite listener back.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.memoryrecycle.views.YYTextView;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.utils.StringUtils;
import com.yy.mobile.ui.widget.CountDownButton;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.MLog;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiProtocols;

import java.util.Vector;

public class YiQiBoInviteListAdapter extends BaseAdapter {

    private static final String TAG = "YiQiBoInviteListAdapter";

    class ViewHolder {
        YYTextView nameView;
        CircleImageView avatarView;
        CountDownButton inviteButton;
    }

    private Context context;

    /**
     * Stays 0 with the one-argument constructor. It is passed unchanged to every click listener,
     * which sends statistics only for scenes 1 to 3 but always passes the scene to setSourceType.
     */
    private int scene = 0;

    /**
     * Adapter positions index straight into this Vector, and getItemId returns the position
     * itself.
     */
    private Vector<TransChannelLianMaiProtocols.LianMaiAnchorInfo> items = new Vector<>();

    public YiQiBoInviteListAdapter(Context context){
        this.context = context;
    }

    public YiQiBoInviteListAdapter(Context context, int scene){
        this.context = context;
        this.scene = scene;
    }

    /**
     * Appends without removing duplicates, so adding the same anchors twice shows them twice.
     */
    public void addItems(Vector<TransChannelLianMaiProtocols.LianMaiAnchorInfo> itemsnew) {
        items.addAll(itemsnew);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int s) {
        return items.get(s);
    }

    @Override
    public long getItemId(int s) {
        return s;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        TransChannelLianMaiProtocols.LianMaiAnchorInfo invite;
        if(view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.mobile_live_yiqibo_invite_list_item, null);
            viewHolder.nameView = (YYTextView) view.findViewById(R.id.yiqibo_invite_list_name);
            viewHolder.avatarView = (CircleImageView) view.findViewById(R.id.yiqibo_invite_list_headicon);
            viewHolder.inviteButton = (CountDownButton) view.findViewById(R.id.yiqibo_invite_list_invite);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        invite = items.get(position);
        viewHolder.nameView.setText(StringUtils.truncateToWidth(invite.name, 20));
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(TAG, "logoUrl = " + invite.logoUrl);
        }
        // the resized url is stored back into the item
        invite.logoUrl = FaceHelperFactory.resizeFaceUrl(invite.logoUrl, StringUtil.isUrlValid(invite.logoUrl));
        Glide.with(context).load(invite.logoUrl).placeholder(com.garvato.liveapi.R.drawable.default_portrait).into(viewHolder.avatarView);

        // Each bind resets the button to its enabled look, because a recycled row may still show
        // the disabled style set by a failed response in YiQiBoInviteOnClickListener.
        viewHolder.inviteButton.setMainBackgroundResource(R.drawable.yiqibo_invite_btn_selector);
        viewHolder.inviteButton.setMainTextColor(0xff333333);
        viewHolder.inviteButton.setEnabled(true);
        viewHolder.inviteButton.setOnClickListener(new YiQiBoInviteOnClickListener(context, invite, scene));
        // Final copies let the countdown callbacks rebuild the invite listener for this row's item
        // when the countdown ends.
        final TransChannelLianMaiProtocols.LianMaiAnchorInfo finalInvite = invite;
        final int finalScene = scene;
        viewHolder.inviteButton.setCountDownListener(new CountDownButton.CountDownListener() {
            @Override
            public void onCountDownStart(CountDownButton countDown) {
                countDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCountDownFinish(CountDownButton countDown) {
                countDown.setOnClickListener(new YiQiBoInviteOnClickListener(context, finalInvite, finalScene));
            }
        });

        TransChannelLianMaiCore lianMaiCore = ICoreManagerBase.getCore(TransChannelLianMaiCore.class);
        // The core's value is cast to int. Only a positive result starts a countdown: with 12
        // left, startCountDown(12) runs, while 0 leaves the freshly reset button clickable.
        int remainSeconds = (int)lianMaiCore.getRefusedCountDownSeconds(invite.uid);
        if(remainSeconds > 0) {
            viewHolder.inviteButton.startCountDown(remainSeconds);
        }

        return view;
    }
}
