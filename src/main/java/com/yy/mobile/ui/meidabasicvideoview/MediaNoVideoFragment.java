/*
 * Placeholder shown where no video plays, made of a background, an icon and a prompt text.
 * newInstance stores three resource ids in the arguments bundle. onCreateView inflates the layout,
 * finds the three views and applies those arguments. applyArguments can be called again later to
 * change what is shown.
 */
package com.yy.mobile.ui.meidabasicvideoview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;

public class MediaNoVideoFragment extends Component {
	
    private View rootView;

    private View loadingRoot;
    private ImageView loadingIcon;
    private TextView loadingPrompt;

    public static final String BG_RESID_KEY = "ARG_KEY_BG_RESID";
    public static final String IMG_RESID_KEY = "ARG_KEY_IMG_RESID";
    public static final String TXT_RESID_KEY = "ARG_KEY_TXT_RESID";

    /**
     * Each id is stored as given, and -1 leaves that part as the layout defines it, because
     * applyArguments skips -1.
     */
    public static MediaNoVideoFragment newInstance(int bgResourceId, int iconResourceId, int txtResourceId) {
        MediaNoVideoFragment fragment = new MediaNoVideoFragment();
        Bundle args = new Bundle();
        args.putInt(BG_RESID_KEY, bgResourceId);
        args.putInt(IMG_RESID_KEY, iconResourceId);
        args.putInt(TXT_RESID_KEY, txtResourceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_basic_no_media, container, false);

        loadingRoot = rootView.findViewById(R.id.ll_media_loading_root);
        loadingIcon = (ImageView) rootView.findViewById(R.id.iv_media_loading);
        loadingPrompt = (TextView) rootView.findViewById(R.id.tv_media_loading_prompt);

        // Must follow the findViewById calls, since applyArguments writes into those views.
        applyArguments(getArguments());

        return rootView;
    }
    
    /**
     * 应用传入的资源参数
     */
    public void applyArguments(Bundle args) {
        if (args != null) {
            int bgResourceId = args.getInt(BG_RESID_KEY, -1);
            int iconResourceId = args.getInt(IMG_RESID_KEY, -1);
            int txtResourceId = args.getInt(TXT_RESID_KEY, -1);
            if (bgResourceId != -1) {
                this.loadingRoot.setBackgroundResource(bgResourceId);
            }
            if (iconResourceId != -1) {
                this.loadingIcon.setImageResource(iconResourceId);
            }
            if (txtResourceId != -1) {
                this.loadingPrompt.setText(txtResourceId);
            }
        }
    }
    
}
