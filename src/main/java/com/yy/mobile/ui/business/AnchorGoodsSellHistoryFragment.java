/*
 * Shows the anchor's history goods as a paged list on top of GoodsBaseFragment: onCreateView
 * inflates the list layout, has the base class set it up and starts the first page, loadData sends
 * each page request to BusinessCore2, and the history-list event hands the results back to the
 * base class.
 */
package com.yy.mobile.ui.business;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.business.BusinessGoodsInfo;
import com.garvato.core.business.IBusinessClient;
import com.garvato.core.business.BusinessCore2;

import java.util.List;

public class AnchorGoodsSellHistoryFragment extends GoodsBaseFragment {

    public static AnchorGoodsSellHistoryFragment newInstance() {
        return new AnchorGoodsSellHistoryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_goods_list, container, false);
        setupView(view);
        loadFirstPage();
        return view;
    }

    @Override
    protected void loadData(long uid, int page, int pageSize) {
        ICoreManagerBase.getCore(BusinessCore2.class).requestHistoryGoodsList(uid, page, pageSize);
    }

    @CoreEvent(coreClientClass = IBusinessClient.class)
    public void onReceiveHistoryList(List<BusinessGoodsInfo> list, long uid) {
        super.onGoodsLoaded(list, uid);
    }
}
