/*
 * ListView adapter over a list of user ids, where each row is drawn from the AuthorityInfo stored
 * under that id in PluginCenterCore's owner map. The adapter holds only ids; the select state
 * lives in each AuthorityInfo, so setSelectState, getSelectedUsers and row clicks all read and
 * write that shared map. The select field takes the values -1 (no checkbox), 0 (unchecked) and 1
 * (checked). loadPhoto picks an avatar source in a fixed fallback order.
 */
package com.yy.mobile.ui.plugincenter.authority;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.home.BasicFaceHelper;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.plugincenter.AuthorityHelper;
import com.garvato.core.plugincenter.PluginCenterCore;
import com.garvato.core.plugincenter.PluginInfo;
import com.garvato.core.role.RoleUtil;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * setUsers assigns the caller's list itself, so later changes to that list show up here after
     * the next notifyDataSetChanged.
     */
    public List<Long> userIds;

    public UserListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        userIds = new ArrayList<>();
    }

    public void setUsers(List<Long> data) {
        userIds = data;
        notifyDataSetChanged();
    }

    public List<Long> getUsers() {
        return userIds;
    }

    /**
     * Writes state into every listed user's map entry: for example, 0 unchecks all rows and -1
     * hides all checkboxes. Every id must exist in the map, because a missing entry makes info
     * null.
     */
    public void setSelectState(int state) {
        for (int i = 0; i < userIds.size(); i++) {
            PluginCenterCore core = ICoreManagerBase.getCore(PluginCenterCore.class);
            PluginInfo.AuthorityInfo info = core.getOwUserMap().get(userIds.get(i));
            info.select = state;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the ids whose entries have select equal to 1, in list order; as with setSelectState,
     * every id must be present in the map.
     */
    public List<Long> getSelectedUsers() {
        List<Long> selectedUsers = new ArrayList<>();
        for (int i = 0; i < userIds.size(); i++) {
            PluginCenterCore core = ICoreManagerBase.getCore(PluginCenterCore.class);
            PluginInfo.AuthorityInfo info = core.getOwUserMap().get(userIds.get(i));
            if (info.select == 1) {
                selectedUsers.add(userIds.get(i));
            }
        }
        return selectedUsers;
    }

    @Override
    public int getCount() {
        return userIds.size();
    }

    @Override
    public Object getItem(int position) {
        return userIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The first bind inflates the row and caches its child views in a ViewHolder tag; recycled
        // rows reuse that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.plugincenter_user_item, parent, false);
            holder = new ViewHolder();
            holder.portrait = (CircleImageView) convertView.findViewById(R.id.iv_portrait);
            holder.roleIcon = (ImageView) convertView.findViewById(R.id.role);
            holder.nickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.itemView = convertView.findViewById(R.id.item_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PluginCenterCore core = ICoreManagerBase.getCore(PluginCenterCore.class);
        final PluginInfo.AuthorityInfo authorityInfo = core.getOwUserMap().get(userIds.get(position));
        // A row whose id is missing from the map is returned without being rebound, so a recycled
        // view keeps its previous contents.
        if (authorityInfo != null) {
            loadPhoto(authorityInfo, holder.portrait);

            // The role icon is looked up by uid first, then from the stored role and sex; if
            // neither gives a drawable, the icon is hidden.
            Drawable roleDrawable = RoleUtil.getRoleDrawableByUid(userIds.get(position));
            if (roleDrawable != null) {
                holder.roleIcon.setVisibility(View.VISIBLE);
                holder.roleIcon.setImageDrawable(roleDrawable);
            } else {
                roleDrawable = AuthorityHelper.getRoleDrawable(authorityInfo.role, authorityInfo.isMan());
                if (roleDrawable != null) {
                    holder.roleIcon.setVisibility(View.VISIBLE);
                    holder.roleIcon.setImageDrawable(roleDrawable);
                } else {
                    holder.roleIcon.setVisibility(View.GONE);
                }
            }

            holder.nickName.setText(authorityInfo.nick);
            // Maps select to the checkbox: -1 hides it, 0 shows it unchecked, and any other value
            // shows it checked.
            if (authorityInfo.select == -1) {
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else if (authorityInfo.select == 0) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(false);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);
            }
            // A final copy of holder is needed because the anonymous listener below captures it.
            final ViewHolder rHolder = holder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks toggle select between 0 and 1 and update the checkbox directly,
                    // without notifyDataSetChanged; rows with -1 ignore clicks.
                    if (authorityInfo.select != -1) {
                        if (authorityInfo.select == 0) {       //未选中
                            authorityInfo.select = 1;
                            rHolder.checkBox.setChecked(true);
                            rHolder.checkBox.setVisibility(View.VISIBLE);
                        } else if (authorityInfo.select == 1){                  //已选中
                            authorityInfo.select = 0;
                            rHolder.checkBox.setChecked(false);
                            rHolder.checkBox.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Uses the 100-pixel avatar URL when present. Otherwise it uses the plain URL or a positive
     * preset icon index through the face helper. With neither, it asks the image loader for the
     * empty URL, which leaves the default portrait as both placeholder and error image.
     */
    private void loadPhoto(PluginInfo.AuthorityInfo info, CircleImageView portrait) {
        if (!TextUtils.isEmpty(info.iconUrl100)) {
            BasicFaceHelper.loadFace(info.iconUrl100, info.iconIndex, FaceHelperFactory.FaceType.FriendFace,
                    portrait, ImageOptions.faceOptions(), com.garvato.liveapi.R.drawable.default_portrait);
        } else if (!TextUtils.isEmpty(info.iconUrl) || info.iconIndex > 0) {
            BasicFaceHelper.loadFace(info.iconUrl, info.iconIndex, FaceHelperFactory.FaceType.FriendFace,
                    portrait, ImageOptions.faceOptions(), com.garvato.liveapi.R.drawable.default_portrait);
        } else {
            ImageLoader.loadImage(info.iconUrl, portrait,
                    ImageOptions.defaultOptions(), com.garvato.liveapi.R.drawable.default_portrait,
                    com.garvato.liveapi.R.drawable.default_portrait);
        }
    }

    static class ViewHolder {
        public CircleImageView portrait;
        public ImageView roleIcon;
        public TextView nickName;
        public CheckBox checkBox;
        public View itemView;
    }
}
