/*
 * Lets a logged-in user open a wish input panel, pick or type a wish, and publish it. On
 * construction it registers itself for core events and sends both queries for the user's point
 * count and the list of preset wishes. Their replies, and the publish reply, arrive through the
 * event methods. Those methods push data into the input view only while showWishConfig has created
 * one. A successful publish closes the panel, unregisters the controller and hands the stored wish
 * text to the host controller.
 */
package com.yy.live.module.paosao.wishtask;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yy.live.module.paosao.PaoSaoController;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.paosao.IWishsTaskClient;
import com.garvato.core.paosao.IWishsTask;

import java.util.LinkedList;

public class WishTaskController
{
  private WishInputView configView;
  private Context context;
  private final int defaultType = 0;
  private PaoSaoController host;
  private ViewGroup parentGroup;
  /**
   * Holds the text of the latest publishWish call so the success event can pass it to the host. A
   * second publish before the reply overwrites it.
   */
  private String pendingWish = "";

  public WishTaskController(Context context, ViewGroup parentGroup, PaoSaoController host)
  {
    ICoreManagerBase.addClient(this);
    this.context = context;
    this.parentGroup = parentGroup;
    this.host = host;
    loadWishData();
  }

  private void loadWishData()
  {
    long uid = LoginUtil.getUid();
    Logger2.info(this, "current  mAnchorId = " + uid, new Object[0]);
    // Both requests go out together with the same uid. Replies that arrive before showWishConfig
    // has built the input view are only logged, because the event methods skip a null configView.
    ICoreManagerBase.getCore(IWishsTask.class).queryWishCount(uid);
    ICoreManagerBase.getCore(IWishsTask.class).queryWishConfig();
  }

  public void closeWishConfig()
  {
    // Undoes the addClient registration from the constructor as well as detaching the panel, so
    // closing also ends event delivery to this controller.
    this.configView.removeFromParent();
    this.configView = null;
    ICoreManagerBase.removeClient(this);
  }

  public void publishWish(String content, int type)
  {
    this.pendingWish = content;
    long uid = LoginUtil.getUid();
    ICoreManagerBase.getCore(IWishsTask.class).publishWish(uid, type, content);
  }

  @CoreEvent(clientClass={IWishsTaskClient.class})
  public void onReceiveWishConfig(int result, LinkedList<String> wishes)
  {
    Logger2.info(this, "onReceiveWishConfig result = " + result + " wishListCount=" + wishes.size(), new Object[0]);
    if (this.configView != null)
      this.configView.setWishes(wishes);
  }

  @CoreEvent(clientClass={IWishsTaskClient.class})
  public void onReceiveWishCount(long anchorId, int result, int score)
  {
    Logger2.info(this, "onReceiveWishCount anchorid = " + anchorId + " result=" + result + " value=" + score, new Object[0]);
    if (this.configView != null)
      this.configView.setScore(score);
  }

  /**
   * Result codes are 0 success, 1 not enough points, 2 sensitive words, 3 an unfinished wish
   * already exists, and anything else is an unknown error.
   */
  @CoreEvent(clientClass={IWishsTaskClient.class})
  public void onReceiveWishPublish(long anchorId, int result, int remainScore, long beginTime, long remainTime)
  {
    Logger2.info(this, "onReceiveWishPublish anchorid = " + anchorId + " result =" + result + " remainScore=" + remainScore + " beginTime=" + beginTime + " remainTime=" + remainTime, new Object[0]);
    if (result == 0)
    {
      Toast.makeText(this.context, "成功发布心愿，正在为你召唤骑士团", Toast.LENGTH_SHORT).show();
      // The success toast shows even when no panel is open. Closing first clears configView and
      // unregisters, then the host shows its task panel with the wish text saved by publishWish.
      if (this.configView != null)
      {
        closeWishConfig();
        this.host.showWishTaskPanel(1, this.pendingWish);
      }
      return;
    }
    if (1 == result)
    {
      Toast.makeText(this.context, "积分不足", Toast.LENGTH_SHORT).show();
      return;
    }
    if (2 == result)
    {
      Toast.makeText(this.context, "你的心愿包含敏感词", Toast.LENGTH_SHORT).show();
      return;
    }
    if (3 == result)
    {
      Toast.makeText(this.context, "你当前有未完成的心愿", Toast.LENGTH_SHORT).show();
      return;
    }
    Toast.makeText(this.context, "未知错误", Toast.LENGTH_SHORT).show();
  }

  public void showIntroDialog(boolean landscape)
  {
    WishIntroductionDialog dialog = WishIntroductionDialog.newInstance(landscape);
    dialog.show(this.host.getFragmentManager(), "");
  }

  public void showWishConfig(boolean landscape)
  {
    if (this.parentGroup != null)
    {
      // Each call builds a fresh input view and replaces the previous reference. With a null
      // parentGroup nothing is created and configView keeps its old value.
      this.configView = new WishInputView(this.context, this.parentGroup, this, landscape);
      View rootView = this.configView.getRootView();
      this.parentGroup.addView(rootView);
    }
  }
}
