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

/**
 * Row order is rank rows first, padded to at least three, then one header row and the gift rows.
 * The header and gift rows appear only when gift entries exist. Rank rows use view type 0, the
 * header 1 and gifts 2.
 */
public class RichTopListAdapter
  extends BaseAdapter
{
  /**
   * getItemViewType only returns 0 to 2, and the framework requires every returned type to be
   * below getViewTypeCount.
   */
  public static final int VIEW_TYPE_COUNT = 3;
  public static final int VIEW_TYPE_RANK = 0;
  public static final int VIEW_TYPE_GIFT_HEAD = 1;
  public static final int VIEW_TYPE_GIFT = 2;
  public static final int VIEW_TYPE_EMPTY = 3;
  private Context context;
  private List<RichTopInfo> topInfos = new ArrayList();
  private List<RichTopGiftInfo> giftInfos = new ArrayList();
  private List<Map<String, String>> nobleInfos = new ArrayList();
  private boolean showReachRank = false;
  private int iconSize;
  private boolean showIcons;
  /**
   * Created on first use and shared by every padding row. Its uid of -1 keeps it distinct from
   * real entries.
   */
  private RichTopInfo placeholderInfo;

  public RichTopListAdapter(Context paramContext, List<RichTopInfo> paramList, List<RichTopGiftInfo> paramList1, boolean paramBoolean)
  {
    this.context = paramContext;
    setTopInfos(paramList);
    setGiftInfos(paramList1);
    this.showReachRank = paramBoolean;
    // Noble and knight icons beside nicknames are drawn as a fixed 20dp square.
    this.iconSize = ((int)DensityUtil.dipToPx(20.0F, this.context));
    // Read once here, so a later change to the hide setting does not reach an existing adapter.
    this.showIcons = (!UiUtils.shouldHideIcons());
  }

  /**
   * Copies the entries, so later edits to the caller's list show only after another call. Null or
   * empty leaves the rank section as three placeholders.
   */
  public void setTopInfos(List<RichTopInfo> paramList)
  {
    if (this.topInfos == null) {
      this.topInfos = new ArrayList();
    }
    this.topInfos.clear();
    if ((paramList != null) && (!paramList.isEmpty())) {
      this.topInfos.addAll(paramList);
    }
    notifyDataSetChanged();
  }

  public List<RichTopInfo> getTopInfos()
  {
    return this.topInfos;
  }

  public void setGiftInfos(List<RichTopGiftInfo> paramList)
  {
    if (this.giftInfos == null) {
      this.giftInfos = new ArrayList();
    }
    this.giftInfos.clear();
    if ((paramList != null) && (!paramList.isEmpty())) {
      this.giftInfos.addAll(paramList);
    }
    notifyDataSetChanged();
  }

  public List<RichTopGiftInfo> getGiftInfos()
  {
    return this.giftInfos;
  }

  /**
   * Unlike the other setters, a non-empty list is kept by reference and no refresh is triggered.
   * Null or empty clears whatever list is held, which may be the caller's list from an earlier
   * call.
   */
  public void setNobleInfos(List<Map<String, String>> paramList)
  {
    if ((paramList != null) && (!paramList.isEmpty()))
    {
      this.nobleInfos = paramList;
      return;
    }
    this.nobleInfos.clear();
  }

  @Override
  public int getCount()
  {
    String str = String.valueOf(LoginUtil.getUid()) + String.valueOf(ICoreManagerBase.getChannelCore().getCurrentChannelId());
    // With no gift entries there is no header row either. For example, 5 ranks and 2 gifts give 5
    // + 1 + 2 = 8 rows, and 1 rank with no gifts gives 3.
    if (this.giftInfos.size() <= 0) {
      return getTopCount();
    }
    // rank rows, one gift header row, then the gift rows
    return getTopCount() + this.giftInfos.size() + 1;
  }

  /**
   * Example with 2 ranks and gifts: positions 0-1 are ranks, 2 is the placeholder, 3 is the header
   * (Integer 1), and 4 is the first gift. Out-of-range positions return null.
   */
  @Override
  public Object getItem(int paramInt)
  {
    int i = getTopCount();
    if (paramInt < this.topInfos.size())
      return this.topInfos.get(paramInt);
    if (paramInt < i) {
      return getPlaceholderInfo();
    }
    if (paramInt == i) {
      return Integer.valueOf(1);
    }
    if ((paramInt - i - 1 < this.giftInfos.size()) && (paramInt - i - 1 >= 0)) {
      return this.giftInfos.get(paramInt - i - 1);
    }
    return null;
  }

  // the rank section always shows at least three rows
  private int getTopCount() {
    return this.topInfos.size() >= 3 ? this.topInfos.size() : 3;
  }

  /**
   * The padding row's nickname comes from the context's string resource, resolved on first use.
   */
  private RichTopInfo getPlaceholderInfo() {
    if (this.placeholderInfo == null) {
      this.placeholderInfo = new RichTopInfo();
      this.placeholderInfo.uid = -1L;
      this.placeholderInfo.nickname = this.context.getString(R.string.channel_contribution_list_top_empty);
    }
    return this.placeholderInfo;
  }

  @Override
  public long getItemId(int paramInt)
  {
    return 0;
  }

  @Override
  public int getViewTypeCount()
  {
    return 3;
  }

  @Override
  public int getItemViewType(int paramInt)
  {
    // Every position past the header is treated as a gift row.
    int i = getTopCount();
    if (paramInt < i) {
      return 0;
    }
    if (paramInt == i) {
      return 1;
    }
    return 2;
  }

  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    View view = paramView;
    switch (getItemViewType(paramInt)) {
    case 0:
      RichTopInfo localRichTopInfo;
      RankItemHolder localRankItemHolder;
      // The tag check keeps a view inflated for another row type from being bound as a rank row.
      if ((view == null) || (view.getTag() == null) || (!(view.getTag() instanceof RankItemHolder))) {
        localRankItemHolder = new RankItemHolder();
        view = inflateRankItem(localRankItemHolder, paramViewGroup);
      }
      else {
        localRankItemHolder = (RankItemHolder)view.getTag();
      }
      localRichTopInfo = (RichTopInfo)getItem(paramInt);
      // The first three positions, placeholders included, show medal backgrounds instead of a
      // number. Numbering starts at 1, so position 3 shows "4".
      if (paramInt < 3) {
        localRankItemHolder.rankText.setText("");
        localRankItemHolder.rankText.setBackgroundResource(getRankIconRes(paramInt + 1));
      }
      else
      {
        localRankItemHolder.portrait.setBorderWidth(0);
        localRankItemHolder.rankText.setText(String.valueOf(paramInt + 1));
        localRankItemHolder.rankText.setBackgroundResource(0);
      }
      loadPortrait(localRichTopInfo.avatarUrl, localRichTopInfo.portraitIndex, localRankItemHolder.portrait);
      if (localRichTopInfo.nickname != null) {
        localRankItemHolder.nickname.setText(localRichTopInfo.nickname);
      }
      else {
        localRankItemHolder.nickname.setText("");
      }
      // setTextDirection exists only from API 17, and value 3 is View.TEXT_DIRECTION_LTR.
      if (Build.VERSION.SDK_INT >= 17) {
        localRankItemHolder.nickname.setTextDirection(3);
      }
      // A nickname turns red only when nobleInfos holds this uid with hasHonourCap equal to "1".
      if (hasHonourCap(localRichTopInfo)) {
        localRankItemHolder.nickname.setTextColor(this.context.getResources().getColor(com.garvato.liveapi.R.color.color_red));
      }
      else {
        localRankItemHolder.nickname.setTextColor(this.context.getResources().getColor(com.garvato.liveapi.R.color.color_black));
      }

      // Every branch sets or clears the left drawable, so a recycled row never keeps the previous
      // row's icon. setCompoundDrawables needs explicit bounds, hence setBounds, and a null
      // drawable leaves no icon.
      if (this.showIcons) {
        BitmapDrawable localBitmapDrawable;
        // Priority is noble level, then temporary noble level, then the knight icon when
        // nobleLevel is 0. A negative nobleLevel clears the icon.
        if (localRichTopInfo.nobleLevel > 0) {
          localBitmapDrawable = ImageLoader.loadBitmapDrawable(getNobleIconRes(localRichTopInfo.nobleType, localRichTopInfo.nobleLevel), ImageOptions.defaultOptions());
          if (localBitmapDrawable != null) {
            localBitmapDrawable.setBounds(0, 0, this.iconSize, this.iconSize);
          }
          localRankItemHolder.nickname.setCompoundDrawables(localBitmapDrawable, null, null, null);
        }
        else if (localRichTopInfo.tempNobleLevel > 0) {
          localBitmapDrawable = ImageLoader.loadBitmapDrawable(getNobleIconRes(localRichTopInfo.nobleType, localRichTopInfo.tempNobleLevel), ImageOptions.defaultOptions());
          if (localBitmapDrawable != null) {
            localBitmapDrawable.setBounds(0, 0, this.iconSize, this.iconSize);
          }
          localRankItemHolder.nickname.setCompoundDrawables(localBitmapDrawable, null, null, null);
        }
        else if (localRichTopInfo.nobleLevel == 0) {
          localBitmapDrawable = ImageLoader.loadBitmapDrawable(KnightIconHelper.getKnightIcon(localRichTopInfo.knightType, localRichTopInfo.knightLevel), ImageOptions.defaultOptions());
          if (localBitmapDrawable != null) {
            localBitmapDrawable.setBounds(0, 0, this.iconSize, this.iconSize);
          }
          localRankItemHolder.nickname.setCompoundDrawables(localBitmapDrawable, null, null, null);
        }
        else {
          localRankItemHolder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
      }
      else {
        localRankItemHolder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      }
      localRankItemHolder.contribution.setText(this.context.getString(R.string.channel_contribution_counts, new Object[] { localRichTopInfo.count }));
      if ((localRichTopInfo.uid == LoginUtil.getUid()) && (this.showReachRank)) {
        // VISIBLE (0) shows the icon. Otherwise INVISIBLE (4), not GONE, keeps the icon's space so
        // row layout stays the same.
        localRankItemHolder.reachRankIcon.setVisibility(0);
      }
      else {
        localRankItemHolder.reachRankIcon.setVisibility(4);
      }
      break;
    case 1:
      // The header binds no per-row data, so a recycled header is returned unchanged.
      if (view == null) {
        GiftHeadHolder localGiftHeadHolder = new GiftHeadHolder();
        view = inflateGiftHead(localGiftHeadHolder, paramViewGroup);
      }
      break;
    case 2:
      GiftItemHolder localGiftItemHolder;
      if (view == null) {
        localGiftItemHolder = new GiftItemHolder();
        view = inflateGiftItem(localGiftItemHolder, paramViewGroup);
      }
      else {
        localGiftItemHolder = (GiftItemHolder)view.getTag(); }
      RichTopGiftInfo localRichTopGiftInfo = (RichTopGiftInfo)getItem(paramInt);
      if (localRichTopGiftInfo.nickName != null) {
        localGiftItemHolder.nickname.setText(localRichTopGiftInfo.nickName);
      }
      else {
        localGiftItemHolder.nickname.setText("");
      }
      if (this.showIcons) {
        BitmapDrawable localBitmapDrawable = ImageLoader.loadBitmapDrawable(getMyNobleIconRes(localRichTopGiftInfo.uid), ImageOptions.defaultOptions());
        if (localBitmapDrawable != null) {
          localBitmapDrawable.setBounds(0, 0, this.iconSize, this.iconSize);
        }
        localGiftItemHolder.nickname.setCompoundDrawables(localBitmapDrawable, null, null, null);
      }
      ImageLoader.loadImage(localRichTopGiftInfo.giftIconUrl, localGiftItemHolder.giftIcon, ImageOptions.defaultOptions(), R.drawable.ic_default_gift);
      localGiftItemHolder.giftNumber.setText(this.context.getString(R.string.channel_contribution_send_gift_number, new Object[] { localRichTopGiftInfo.giftNumber }));

      if (localRichTopGiftInfo.hideContribution) {
        // GONE (8) removes the field from layout, and the else branch restores it on recycled
        // rows.
        localGiftItemHolder.giftContribution.setVisibility(8);
      }
      else {
        localGiftItemHolder.giftContribution.setVisibility(0);
        localGiftItemHolder.giftContribution.setText(this.context.getString(R.string.channel_contribution_counts, new Object[] { localRichTopGiftInfo.contribution }));
      }
      break;
    }
    return view;
  }

  private View inflateRankItem(RankItemHolder paramRankItemHolder, ViewGroup paramViewGroup) {
    View localView = LayoutInflater.from(this.context).inflate(R.layout.layout_richtop_list_item, paramViewGroup, false);
    paramRankItemHolder.rankText = ((TextView)localView.findViewById(R.id.iv_rank_icon));
    paramRankItemHolder.portrait = ((CircleImageView)localView.findViewById(R.id.iv_portrait));
    paramRankItemHolder.nickname = ((TextView)localView.findViewById(R.id.tv_nickname));
    paramRankItemHolder.contribution = ((TextView)localView.findViewById(R.id.tv_contribution));
    paramRankItemHolder.reachRankIcon = ((RecycleImageView)localView.findViewById(R.id.iv_reach_rank));
    localView.setTag(paramRankItemHolder);
    return localView;
  }

  private View inflateGiftItem(GiftItemHolder paramGiftItemHolder, ViewGroup paramViewGroup) {
    View localView = LayoutInflater.from(this.context).inflate(R.layout.layout_richtop_list_gift_item, paramViewGroup, false);
    paramGiftItemHolder.nickname = ((TextView)localView.findViewById(R.id.tv_nickname));
    paramGiftItemHolder.giftName = ((TextView)localView.findViewById(R.id.tv_gift_name));
    paramGiftItemHolder.giftIcon = ((RecycleImageView)localView.findViewById(R.id.iv_gift_icon));
    paramGiftItemHolder.giftNumber = ((TextView)localView.findViewById(R.id.tv_gift_number));
    paramGiftItemHolder.giftContribution = ((TextView)localView.findViewById(R.id.tv_gift_contribution));
    localView.setTag(paramGiftItemHolder);
    return localView;
  }

  private View inflateGiftHead(GiftHeadHolder paramGiftHeadHolder, ViewGroup paramViewGroup) {
    View localView = LayoutInflater.from(this.context).inflate(R.layout.layout_richtop_list_gift_head, paramViewGroup, false);
    // The header layout's root view is itself the TextView.
    paramGiftHeadHolder.headerText = ((TextView)localView);
    localView.setTag(paramGiftHeadHolder);
    return localView;
  }

  /**
   * Only ranks 1 to 3 have medals, and any other value returns 0. setBackgroundResource(0) removes
   * the background.
   */
  private int getRankIconRes(int paramInt)
  {
    int i = 0;
    switch (paramInt) {
    case 1:
      i = R.drawable.icon_ranked_1;
      break;
    case 2:
      i = R.drawable.icon_ranked_2;
      break;
    case 3:
      i = R.drawable.icon_ranked_3;
    }

    return i;
  }

  /**
   * Groups 1 to 5 map to colour drawables, and any other group returns 0.
   */
  public static int getTreasureGroupIcon(int mGroup) {
    int i = 0;
    switch (mGroup) {
    case 1:
      i = R.drawable.icon_treasure_group_green;
      break;
    case 2:
      i = R.drawable.icon_treasure_group_lightgreen;
      break;
    case 3:
      i = R.drawable.icon_treasure_group_blue;
      break;
    case 4:
      i = R.drawable.icon_treasure_group_red;
      break;
    case 5:
      i = R.drawable.icon_treasure_group_purple;
    }

    return i;
  }

  /**
   * Only noble type 2 produces an icon; every other type returns 0.
   */
  private int getNobleIconRes(int paramInt1, int paramInt2)
  {
    int i = 0;
    if (paramInt1 == 2) {
      i = NobleResources.getNobleIcon(paramInt2);
    }
    return i;
  }

  /**
   * Without NobleCore3 noble info, this reads EntIdentity's user data unless it is hidden,
   * preferring the permanent level over the temporary one. With that info, it uses the knight icon
   * when type is above 0. When nothing applies, it returns 0.
   */
  private int getMyNobleIconRes(long paramLong) {
    int i = 0;
    if (ICoreManagerBase.getCore(NobleCore3.class).getNobleInfo() == null)
    {
      if (!EntIdentity.isNobleHidden())
        if (EntIdentity.UserNobleInfo.nobleLevel > 0)
          i = NobleResources.getNobleIcon(EntIdentity.UserNobleInfo.nobleLevel);
        else if (EntIdentity.UserNobleInfo.tempNobleLevel > 0)
          i = NobleResources.getNobleIcon(EntIdentity.UserNobleInfo.tempNobleLevel);
    }
    else {
      NobleInfoBean localNobleInfoBean = ICoreManagerBase.getCore(NobleCore3.class).getNobleInfo();
      if ((localNobleInfoBean != null) && (localNobleInfoBean.type > 0))
        i = KnightIconHelper.getKnightIcon(localNobleInfoBean.type, localNobleInfoBean.level);
    }
    return i;
  }

  /**
   * Compares the uid as a decimal string with each map's "uid". Null or empty maps are skipped.
   */
  private boolean hasHonourCap(RichTopInfo paramRichTopInfo) {
    for (int i = 0; i < this.nobleInfos.size(); i++) {
      Map localMap = (Map)this.nobleInfos.get(i);
      if ((localMap != null) && (localMap.size() != 0))
      {
        // The string building is skipped unless debug logging is on.
        if (!Logger2.isLogLevelAboveDebug()) {
          Logger2.debug(this, "getNobleInfouid" + (String)localMap.get("uid") + "hasHonourCap" + (String)localMap.get("hasHonourCap"), new Object[0]);
        }

        if ((String.valueOf(paramRichTopInfo.uid).equals(localMap.get("uid"))) && ("1".equals(localMap.get("hasHonourCap"))))
          return true;
      }
    }
    return false;
  }

  /**
   * Returns the "level" of the first map whose uid matches, or null if none does. A match also
   * records the uid in TrueLoveInfo.trueLoveUidMap.
   */
  private String findNobleLevel(ArrayList<Map<String, String>> paramArrayList, RichTopInfo paramRichTopInfo) {
    String str = null;
    for (Map localMap : paramArrayList) {
      if (paramRichTopInfo.uid == StringUtil.parseLong((String)localMap.get("uid")))
      {
        TrueLoveInfo.trueLoveUidMap.put(paramRichTopInfo.uid, true);
        str = (String)localMap.get("level");
        break;
      }
    }
    return str;
  }

  private void loadPortrait(String paramString, int paramInt, RecycleImageView paramRecycleImageView) {
    // A positive index other than 999 loads the head image from the formatted index URL. Otherwise
    // portraitUrl is used. Both paths fall back to default_portrait.
    if ((paramInt != 999) && (paramInt > 0))
    {
      ImageLoader.loadImageWithError(AppConfig.getInstance().getAppContext().getString(R.string.str_friend_head_index_url_format, new Object[] { Integer.valueOf(paramInt) }), paramRecycleImageView, ImageOptions.defaultOptions(), com.garvato.liveapi.R.drawable.default_portrait, com.garvato.liveapi.R.drawable.default_portrait);
    }
    else {
      ImageLoader.loadHeadImage(paramRecycleImageView, paramString, com.garvato.liveapi.R.drawable.default_portrait);
    }
  }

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

  /**
   * Stored as the row view's tag, so getView can rebind a recycled row without further
   * findViewById calls.
   */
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
