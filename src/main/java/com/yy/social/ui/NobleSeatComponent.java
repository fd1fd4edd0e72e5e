/*
 * Shows noble seats through a NobleSeatController. A new controller is built on each view creation
 * and is given the activity and the host fragment's fragment manager. The controller is told to
 * show on resume and to dispose when the view is destroyed.
 */
package com.yy.social.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.nobleSeat.NobleSeatController;

public class NobleSeatComponent extends Component {

    private View view;
    public static NobleSeatComponent createInstance(){
        return new NobleSeatComponent();
    }
    private NobleSeatController seatPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller is null until the first onCreateView, so it is only notified once a view
        // has been built.
        if(seatPresenter != null){
            seatPresenter.onShow();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_nobleseat_view, container, false);
        seatPresenter = new NobleSeatController();
        // The host fragment's own fragment manager is used, not this component's child manager,
        // and the context must be an Activity for the cast.
        seatPresenter.init(((Activity)getContext()), getHostFragment().getFragmentManager());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (seatPresenter != null) {
            // Disposal follows the view; the field keeps the disposed controller until the next
            // onCreateView replaces it.
            seatPresenter.onDispose();
        }
    }

}
