/*
 * Feeds a ListView with a contribution ranking. Rank rows come first, padded to at least three
 * with a shared placeholder entry; when gift records exist, one header row and one row per gift
 * record follow. getCount, getItem and getItemViewType all derive positions from getTopCount, so
 * they must change together. getView fills each row through a view holder stored as the row's tag,
 * using the noble maps from setNobleInfos for nickname color. The top and gift setters copy into
 * adapter-owned lists and notify the list.
 */
package com.yy.mobile.ui.richtop.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.live.module.noble.NobleResources;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.richtop.core.RichTopGiftInfo;
import com.yy.mobile.ui.richtop.core.RichTopInfo;
import com.yy.mobile.ui.startask.KnightIconHelper;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.NobleCore3;
import com.garvato.core.noble.bean.NobleInfoBean;
import com.garvato.core.truelove.TrueLoveInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RichTopListAdapter
  extends BaseAdapter
{
  /**
   * getViewTypeCount reports three types and getItemViewType returns only RANK, GIFT_HEAD or GIFT,
   * each below that count as ListView requires.
   */
  public static final int VIEW_TYPE_COUNT = 3;
  public static final int VIEW_TYPE_RANK = 0;
  public static final int VIEW_TYPE_GIFT_HEAD = 1;
  public static final int VIEW_TYPE_GIFT = 2;
  public static final int VIEW_TYPE_EMPTY = 3;
  private Context context;
  /**
   * topInfos and giftInfos are owned by the adapter: the setters clear and refill them rather than
   * keeping the caller's list.
   */
  private List<RichTopInfo> topInfos = new ArrayList();
  private List<RichTopGiftInfo> giftInfos = new ArrayList();
  /**
   * Each map is read by its "uid" and "hasHonourCap" string keys in hasHonourCap; unlike the other
   * lists, setNobleInfos may store the caller's list itself.
   */
  private List<Map<String, String>> nobleInfos = new ArrayList();
  /**
   * When true, the rank row whose uid equals the logged-in uid shows the reach-rank icon.
   */
  private boolean showReachRank = false;
  /**
   * Pixel edge for noble and knight drawables, converted from 20 dp once at construction.
   */
  private int iconSize;
  private boolean showIcons;
  /**
   * Built lazily and shared by every padding rank row, so all padding rows bind the same object.
   */
  private RichTopInfo placeholderInfo;

  public RichTopListAdapter(Context context, List<RichTopInfo> topInfos, List<RichTopGiftInfo> giftInfos, boolean showReachRank)
  {
    this.context = context;
    setTopInfos(topInfos);
    setGiftInfos(giftInfos);
    this.showReachRank = showReachRank;
    // iconSize and showIcons are read only in getView, so setting them after the setters'
    // notifications is enough.
    this.iconSize = ((int)DensityUtil.dipToPx(20.0F, this.context));
    this.showIcons = (!UiUtils.shouldHideIcons());
  }

  public void setTopInfos(List<RichTopInfo> topInfos)
  {
    if (this.topInfos == null) {
      this.topInfos = new ArrayList();
    }
    // Clearing first means a null or empty argument empties the ranking; getTopCount still yields
    // three placeholder rows afterwards.
    this.topInfos.clear();
    if ((topInfos != null) && (!topInfos.isEmpty())) {
      this.topInfos.addAll(topInfos);
    }
    // Makes the ListView re-query getCount and rebind visible rows.
    notifyDataSetChanged();
  }

  public List<RichTopInfo> getTopInfos()
  {
    return this.topInfos;
  }

  public void setGiftInfos(List<RichTopGiftInfo> giftInfos)
  {
    if (this.giftInfos == null) {
      this.giftInfos = new ArrayList();
    }
    this.giftInfos.clear();
    if ((giftInfos != null) && (!giftInfos.isEmpty())) {
      this.giftInfos.addAll(giftInfos);
    }
    notifyDataSetChanged();
  }

  public List<RichTopGiftInfo> getGiftInfos()
  {
    return this.giftInfos;
  }

  /**
   * A non-empty list replaces the field by reference; null or empty clears whichever list is held.
   * No notifyDataSetChanged is called, so nickname colors change only when rows are next bound.
   */
  public void setNobleInfos(List<Map<String, String>> nobleInfos)
  {
    if ((nobleInfos != null) && (!nobleInfos.isEmpty()))
    {
      this.nobleInfos = nobleInfos;
      return;
    }
    this.nobleInfos.clear();
  }

  @Override
  public int getCount()
  {
    String str = String.valueOf(LoginUtil.getUid()) + String.valueOf(ICoreManagerBase.getChannelCore().getCurrentChannelId());
    // Without gifts neither the header nor gift rows exist. Example: 5 ranks and 2 gifts give 5 +
    // 2 + 1 = 8 rows; 1 rank and no gifts give 3.
    if (this.giftInfos.size() <= 0) {
      return getTopCount();
    }
    // rank rows, one gift header row, then the gift rows
    return getTopCount() + this.giftInfos.size() + 1;
  }

  @Override
  public Object getItem(int position)
  {
    int topCount = getTopCount();
    // Position map: real entries below topInfos.size(), placeholders up to topCount, the header at
    // topCount (an Integer marker), then gift index position - topCount - 1. Example with 1 rank
    // and 2 gifts: 0 real, 1-2 placeholder, 3 header, 4-5 gifts 0 and 1; anything past that
    // returns null.
    if (position < this.topInfos.size())
      return this.topInfos.get(position);
    if (position < topCount) {
      return getPlaceholderInfo();
    }
    if (position == topCount) {
      return Integer.valueOf(1);
    }
    if ((position - topCount - 1 < this.giftInfos.size()) && (position - topCount - 1 >= 0)) {
      return this.giftInfos.get(position - topCount - 1);
    }
    return null;
  }

  // the rank section always shows at least three rows
  private int getTopCount() {
    // Example: 1 entry gives 3, 7 entries give 7.
    return this.topInfos.size() >= 3 ? this.topInfos.size() : 3;
  }

  private RichTopInfo getPlaceholderInfo() {
    if (this.placeholderInfo == null) {
      this.placeholderInfo = new RichTopInfo();
      this.placeholderInfo.uid = -1L;
      // The empty-list message goes into the nickname slot, so getView renders the placeholder as
      // an ordinary rank row.
      this.placeholderInfo.nickname = this.context.getString(R.string.channel_contribution_list_top_empty);
    }
    return this.placeholderInfo;
  }

  @Override
  public long getItemId(int position)
  {
    // Every row has id 0, so rows cannot be told apart by id.
    return 0;
  }

  @Override
  public int getViewTypeCount()
  {
    return VIEW_TYPE_COUNT;
  }

  @Override
  public int getItemViewType(int position)
  {
    int topCount = getTopCount();
    // Same boundaries as getItem, so a rank row always gets a RichTopInfo and a gift row a
    // RichTopGiftInfo.
    if (position < topCount) {
      return VIEW_TYPE_RANK;
    }
    if (position == topCount) {
      return VIEW_TYPE_GIFT_HEAD;
    }
    return VIEW_TYPE_GIFT;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view = convertView;
    switch (getItemViewType(position)) {
    case VIEW_TYPE_RANK:
      RichTopInfo topInfo;
      RankItemHolder rankHolder;
      // A recycled view is reused only if its tag is a RankItemHolder; anything else is replaced
      // by a fresh inflation.
      if ((view == null) || (view.getTag() == null) || (!(view.getTag() instanceof RankItemHolder))) {
        rankHolder = new RankItemHolder();
        view = inflateRankItem(rankHolder, parent);
      }
      else {
        rankHolder = (RankItemHolder)view.getTag();
      }
      topInfo = (RichTopInfo)getItem(position);
      // Positions 0-2 show medal backgrounds for ranks 1-3 with empty text; later rows show the
      // number, e.g. position 3 shows "4", and background 0 removes any medal left from reuse.
      if (position < 3) {
        rankHolder.rankText.setText("");
        rankHolder.rankText.setBackgroundResource(getRankIconRes(position + 1));
      }
      else
      {
        rankHolder.portrait.setBorderWidth(0);
        rankHolder.rankText.setText(String.valueOf(position + 1));
        rankHolder.rankText.setBackgroundResource(0);
      }
      loadPortrait(topInfo.avatarUrl, topInfo.portraitIndex, rankHolder.portrait);
      if (topInfo.nickname != null) {
        rankHolder.nickname.setText(topInfo.nickname);
      }
      else {
        rankHolder.nickname.setText("");
      }
      // setTextDirection exists from API 17; forcing LTR keeps nicknames laid out left to right
      // whatever their script.
      if (Build.VERSION.SDK_INT >= 17) {
        rankHolder.nickname.setTextDirection(View.TEXT_DIRECTION_LTR);
      }
      // Red marks a uid flagged in nobleInfos; the black branch resets recycled rows.
      if (hasHonourCap(topInfo)) {
        rankHolder.nickname.setTextColor(this.context.getResources().getColor(com.garvato.liveapi.R.color.color_red));
      }
      else {
        rankHolder.nickname.setTextColor(this.context.getResources().getColor(com.garvato.liveapi.R.color.color_black));
      }

      // Icon order: nobleLevel above 0 first, then tempNobleLevel, then the knight icon when
      // nobleLevel is 0; a negative nobleLevel clears the drawable. setCompoundDrawables uses the
      // drawable's own bounds, hence setBounds to iconSize, and a null icon clears the left slot.
      if (this.showIcons) {
        BitmapDrawable icon;
        if (topInfo.nobleLevel > 0) {
          icon = ImageLoader.loadBitmapDrawable(getNobleIconRes(topInfo.nobleType, topInfo.nobleLevel), ImageOptions.defaultOptions());
          if (icon != null) {
            icon.setBounds(0, 0, this.iconSize, this.iconSize);
          }
          rankHolder.nickname.setCompoundDrawables(icon, null, null, null);
        }
        else if (topInfo.tempNobleLevel > 0) {
          icon = ImageLoader.loadBitmapDrawable(getNobleIconRes(topInfo.nobleType, topInfo.tempNobleLevel), ImageOptions.defaultOptions());
          if (icon != null) {
            icon.setBounds(0, 0, this.iconSize, this.iconSize);
          }
          rankHolder.nickname.setCompoundDrawables(icon, null, null, null);
        }
        else if (topInfo.nobleLevel == 0) {
          icon = ImageLoader.loadBitmapDrawable(KnightIconHelper.getKnightIcon(topInfo.knightType, topInfo.knightLevel), ImageOptions.defaultOptions());
          if (icon != null) {
            icon.setBounds(0, 0, this.iconSize, this.iconSize);
          }
          rankHolder.nickname.setCompoundDrawables(icon, null, null, null);
        }
        else {
          rankHolder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
      }
      else {
        rankHolder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      }
      rankHolder.contribution.setText(this.context.getString(R.string.channel_contribution_counts, new Object[] { topInfo.count }));
      // Matches only when showReachRank is on and the row's uid equals the logged-in uid.
      if ((topInfo.uid == LoginUtil.getUid()) && (this.showReachRank)) {
        // VISIBLE shows the icon. Otherwise INVISIBLE, not GONE, keeps the icon's space so
        // row layout stays the same.
        rankHolder.reachRankIcon.setVisibility(View.VISIBLE);
      }
      else {
        rankHolder.reachRankIcon.setVisibility(View.INVISIBLE);
      }
      break;
    case VIEW_TYPE_GIFT_HEAD:
      // The header binds no data, so a recycled header view is returned unchanged.
      if (view == null) {
        GiftHeadHolder headHolder = new GiftHeadHolder();
        view = inflateGiftHead(headHolder, parent);
      }
      break;
    case VIEW_TYPE_GIFT:
      GiftItemHolder giftHolder;
      if (view == null) {
        giftHolder = new GiftItemHolder();
        view = inflateGiftItem(giftHolder, parent);
      }
      else {
        giftHolder = (GiftItemHolder)view.getTag(); }
      RichTopGiftInfo giftInfo = (RichTopGiftInfo)getItem(position);
      if (giftInfo.nickName != null) {
        giftHolder.nickname.setText(giftInfo.nickName);
      }
      else {
        giftHolder.nickname.setText("");
      }
      if (this.showIcons) {
        // The icon comes from getMyNobleIconRes, which reads app-wide noble state rather than
        // anything in giftInfo.
        BitmapDrawable icon = ImageLoader.loadBitmapDrawable(getMyNobleIconRes(giftInfo.uid), ImageOptions.defaultOptions());
        if (icon != null) {
          icon.setBounds(0, 0, this.iconSize, this.iconSize);
        }
        giftHolder.nickname.setCompoundDrawables(icon, null, null, null);
      }
      // ic_default_gift is passed to the loader along with the gift icon URL.
      ImageLoader.loadImage(giftInfo.giftIconUrl, giftHolder.giftIcon, ImageOptions.defaultOptions(), R.drawable.ic_default_gift);
      giftHolder.giftNumber.setText(this.context.getString(R.string.channel_contribution_send_gift_number, new Object[] { giftInfo.giftNumber }));

      // hideContribution chooses between removing the field and showing the formatted
      // contribution.
      if (giftInfo.hideContribution) {
        // GONE removes the field from layout, and the else branch restores it on recycled
        // rows.
        giftHolder.giftContribution.setVisibility(View.GONE);
      }
      else {
        giftHolder.giftContribution.setVisibility(View.VISIBLE);
        giftHolder.giftContribution.setText(this.context.getString(R.string.channel_contribution_counts, new Object[] { giftInfo.contribution }));
      }
      break;
    }
    return view;
  }

  private View inflateRankItem(RankItemHolder holder, ViewGroup parent) {
    // attachToRoot false lets the ListView attach the row itself; parent supplies only layout
    // params.
    View view = LayoutInflater.from(this.context).inflate(R.layout.layout_richtop_list_item, parent, false);
    holder.rankText = ((TextView)view.findViewById(R.id.iv_rank_icon));
    holder.portrait = ((CircleImageView)view.findViewById(R.id.iv_portrait));
    holder.nickname = ((TextView)view.findViewById(R.id.tv_nickname));
    holder.contribution = ((TextView)view.findViewById(R.id.tv_contribution));
    holder.reachRankIcon = ((RecycleImageView)view.findViewById(R.id.iv_reach_rank));
    // The tag lets getView recover the holder when the ListView recycles this row.
    view.setTag(holder);
    return view;
  }

  private View inflateGiftItem(GiftItemHolder holder, ViewGroup parent) {
    View view = LayoutInflater.from(this.context).inflate(R.layout.layout_richtop_list_gift_item, parent, false);
    holder.nickname = ((TextView)view.findViewById(R.id.tv_nickname));
    holder.giftName = ((TextView)view.findViewById(R.id.tv_gift_name));
    holder.giftIcon = ((RecycleImageView)view.findViewById(R.id.iv_gift_icon));
    holder.giftNumber = ((TextView)view.findViewById(R.id.tv_gift_number));
    holder.giftContribution = ((TextView)view.findViewById(R.id.tv_gift_contribution));
    view.setTag(holder);
    return view;
  }

  private View inflateGiftHead(GiftHeadHolder holder, ViewGroup parent) {
    View view = LayoutInflater.from(this.context).inflate(R.layout.layout_richtop_list_gift_head, parent, false);
    // The header layout's root view is itself the TextView.
    holder.headerText = ((TextView)view);
    view.setTag(holder);
    return view;
  }

  /**
   * Ranks 1-3 map to medal drawables; any other rank returns 0, which clears the background.
   */
  private int getRankIconRes(int rank)
  {
    int iconRes = 0;
    switch (rank) {
    case 1:
      iconRes = R.drawable.icon_ranked_1;
      break;
    case 2:
      iconRes = R.drawable.icon_ranked_2;
      break;
    case 3:
      iconRes = R.drawable.icon_ranked_3;
    }

    return iconRes;
  }

  /**
   * Groups 1 to 5 map to green, light green, blue, red and purple badges; any other value returns
   * 0.
   */
  public static int getTreasureGroupIcon(int group) {
    int iconRes = 0;
    switch (group) {
    case 1:
      iconRes = R.drawable.icon_treasure_group_green;
      break;
    case 2:
      iconRes = R.drawable.icon_treasure_group_lightgreen;
      break;
    case 3:
      iconRes = R.drawable.icon_treasure_group_blue;
      break;
    case 4:
      iconRes = R.drawable.icon_treasure_group_red;
      break;
    case 5:
      iconRes = R.drawable.icon_treasure_group_purple;
    }

    return iconRes;
  }

  /**
   * Only nobleType 2 resolves an icon from nobleLevel; every other type returns 0.
   */
  private int getNobleIconRes(int nobleType, int nobleLevel)
  {
    int iconRes = 0;
    if (nobleType == 2) {
      iconRes = NobleResources.getNobleIcon(nobleLevel);
    }
    return iconRes;
  }

  /**
   * With no NobleCore3 info, EntIdentity is used: nothing if the noble is hidden, otherwise
   * nobleLevel, then tempNobleLevel. With info present, a type above 0 selects a knight icon by
   * type and level.
   */
  private int getMyNobleIconRes(long uid) {
    int iconRes = 0;
    if (ICoreManagerBase.getCore(NobleCore3.class).getNobleInfo() == null)
    {
      if (!EntIdentity.isNobleHidden())
        if (EntIdentity.UserNobleInfo.nobleLevel > 0)
          iconRes = NobleResources.getNobleIcon(EntIdentity.UserNobleInfo.nobleLevel);
        else if (EntIdentity.UserNobleInfo.tempNobleLevel > 0)
          iconRes = NobleResources.getNobleIcon(EntIdentity.UserNobleInfo.tempNobleLevel);
    }
    else {
      NobleInfoBean nobleInfo = ICoreManagerBase.getCore(NobleCore3.class).getNobleInfo();
      if ((nobleInfo != null) && (nobleInfo.type > 0))
        iconRes = KnightIconHelper.getKnightIcon(nobleInfo.type, nobleInfo.level);
    }
    return iconRes;
  }

  /**
   * Linear scan over nobleInfos, skipping null or empty maps; debug logging runs only when the log
   * level allows debug.
   */
  private boolean hasHonourCap(RichTopInfo topInfo) {
    for (int i = 0; i < this.nobleInfos.size(); i++) {
      Map nobleInfo = (Map)this.nobleInfos.get(i);
      if ((nobleInfo != null) && (nobleInfo.size() != 0))
      {
        if (!Logger2.isLogLevelAboveDebug()) {
          Logger2.debug(this, "getNobleInfouid" + (String)nobleInfo.get("uid") + "hasHonourCap" + (String)nobleInfo.get("hasHonourCap"), new Object[0]);
        }

        // Both keys are compared as strings, so a missing "uid" or a flag other than "1" simply
        // fails to match.
        if ((String.valueOf(topInfo.uid).equals(nobleInfo.get("uid"))) && ("1".equals(nobleInfo.get("hasHonourCap"))))
          return true;
      }
    }
    return false;
  }

  /**
   * Returns the "level" of the first map whose parsed "uid" equals the entry's uid, and records
   * that uid as true in TrueLoveInfo.trueLoveUidMap; returns null when nothing matches.
   */
  private String findNobleLevel(ArrayList<Map<String, String>> nobleInfos, RichTopInfo topInfo) {
    String level = null;
    for (Map nobleInfo : nobleInfos) {
      if (topInfo.uid == StringUtil.parseLong((String)nobleInfo.get("uid")))
      {
        TrueLoveInfo.trueLoveUidMap.put(topInfo.uid, true);
        level = (String)nobleInfo.get("level");
        break;
      }
    }
    return level;
  }

  private void loadPortrait(String avatarUrl, int portraitIndex, RecycleImageView imageView) {
    // An index from 1 to 998 or above 999 loads a built-in head image from the formatted index
    // URL, e.g. 5 fills the format with 5; 999 or values at or below 0 load avatarUrl instead.
    if ((portraitIndex != 999) && (portraitIndex > 0))
    {
      ImageLoader.loadImageWithError(AppConfig.getInstance().getAppContext().getString(R.string.str_friend_head_index_url_format, new Object[] { Integer.valueOf(portraitIndex) }), imageView, ImageOptions.defaultOptions(), com.garvato.liveapi.R.drawable.default_portrait, com.garvato.liveapi.R.drawable.default_portrait);
    }
    else {
      ImageLoader.loadHeadImage(imageView, avatarUrl, com.garvato.liveapi.R.drawable.default_portrait);
    }
  }

  /**
   * Holders cache the row's child views so getView skips findViewById on recycled rows.
   */
  public class GiftHeadHolder
  {
    public TextView headerText;

    public GiftHeadHolder()
    {
    }
  }

  public class GiftItemHolder
  {
    public TextView nickname;
    public TextView giftName;
    public RecycleImageView giftIcon;
    public TextView giftNumber;
    public TextView giftContribution;

    public GiftItemHolder()
    {
    }
  }

  public class RankItemHolder
  {
    public TextView rankText;
    public CircleImageView portrait;
    public TextView nickname;
    public TextView contribution;
    public RecycleImageView reachRankIcon;

    public RankItemHolder()
    {
    }
  }
}
