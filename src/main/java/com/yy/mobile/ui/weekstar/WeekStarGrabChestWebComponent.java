/*
 * Hosts a web page inside a child fragment that a WebViewFragmentApi creates from the "uri"
 * argument. The page can resize the container through changeHeight. onActivityCreated binds the
 * component to the current channel template and registers it with the template's back-press
 * manager, so that Back hides the component. A "weekstarclose" web event, a back press or hideSelf
 * closes it, and hideSelf also drops the back-press registration.
 */
package com.yy.mobile.ui.weekstar;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.live.ui.WebViewEventAdapter;
import com.yy.mobile.liveapi.common.ChannelTemplateApi;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.basicchanneltemplate.BackPressedListener;
import com.yy.mobile.ui.basicchanneltemplate.TemplateManager;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.weekstar.core.IWeekStarClient;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewFragmentInterface;
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.webview.IWebViewClient;

public class WeekStarGrabChestWebComponent extends Component implements BackPressedListener
{
    public static final String TAG = "WeekStarGrabChestWebComponent";
    private RelativeLayout webViewContainer;
    private IWebViewFragmentInterface webViewFragment;
    private View rootView;
    /**
     * Zero means not registered. Any other value is the token returned by careBackPressed and is
     * needed to cancel the registration.
     */
    private int backPressedToken;
    private String url = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments, otherwise this throws NullPointerException.
        // The grab popup supplies them under the "uri" key.
        this.url = getArguments().getString("uri");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = inflater.inflate(R.layout.weekstar_grab_result, container, false);
        initWebView();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The template has to be set before registerBackPressed, because registration is skipped
        // while getTemplate returns null.
        Long channelId = Long.valueOf(CoreFactory.getCore(ChannelTemplateApi.class).getCurrentTemplateId());
        setTemplate(TemplateManager.getInstance().getTemplate(channelId.longValue()));
        registerBackPressed();
    }

    private void initWebView()
    {
        this.webViewContainer = ((RelativeLayout)this.rootView.findViewById(R.id.webview_layout));
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug("weekstarWeb", "[initView]::" + this.url, new Object[0]);

        BaseLinkFragment webFragment = createWebFragment(this.url);

        // A missing WebViewFragmentApi yields null, and then no web content is shown.
        if (webFragment != null)
        {
            this.webViewFragment = ((IWebViewFragmentInterface)webFragment);

            // The web fragment reference is kept even when it cannot be shown yet, so
            // onHiddenChanged can still set its URL later.
            if ((isDetached()) || (this.webViewContainer == null))
            {
                Logger2.warn(this, "Can't not show mWVFragment", new Object[0]);
                return;
            }

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // A detached fragment is reattached and one not yet added is added into the container.
            // commitAllowingStateLoss still commits after the activity state has been saved, but
            // the change may then be lost on restore.
            if (webFragment.isDetached())
                transaction.attach(webFragment);
            else if (!webFragment.isAdded())
                transaction.add(R.id.webview_layout, webFragment, TAG);

            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        if (!hidden)
        {
            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug("weekstarWeb", "refresh webview uri=" + this.url, new Object[0]);

            // Each time the component becomes visible again, the stored URL is reloaded, unless
            // the URL is empty or no web fragment exists.
            if ((!StringUtil.isEmpty(this.url)) && (this.webViewFragment != null))
                this.webViewFragment.setUrl(this.url, true);
        }
    }

    private BaseLinkFragment createWebFragment(String uri)
    {
        WebViewEventAdapter eventAdapter = new WebViewEventAdapter()
        {
            @Override
            public void changeHeight(int height)
            {
                Logger2.info(this, "weekstar grabchest changeHeight=" + height, new Object[0]);
                if (WeekStarGrabChestWebComponent.this.webViewContainer != null)
                {
                    // The page sets the container height directly. For example, changeHeight(600)
                    // sets the layout height to 600 and requests a new layout pass.
                    WeekStarGrabChestWebComponent.this.webViewContainer.getLayoutParams().height = height;
                    WeekStarGrabChestWebComponent.this.webViewContainer.requestLayout();
                }
            }
        };
        WebViewFragmentApi webViewFragmentApi = CoreApiManager.getInstance().getApi(WebViewFragmentApi.class);
        if (webViewFragmentApi != null)
            return webViewFragmentApi.createWebViewFragment(uri, true, eventAdapter, false);
        return null;
    }

    @Override
    public void hideSelf()
    {
        // When the activity is not valid, the component is neither hidden nor unregistered.
        if (checkActivityValid())
        {
            try
            {
                super.hideSelf();
                // If super.hideSelf throws, this line is skipped and the back-press registration
                // stays active. The throwable is only logged at debug level.
                unregisterBackPressed();
            }
            catch (Throwable throwable)
            {
                if (!Logger2.isLogLevelAboveDebug())
                    Logger2.debug(this, "[hideSelf],stackTrace::" + throwable.getStackTrace(), new Object[0]);
            }
        }
    }

    @CoreEvent(coreClientClass = IWebViewClient.class)
    public void WeekStarWebClose(String jsonStr)
    {
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug("weekstarWeb", "[WeekStarWebClose],come on@@", new Object[0]);
        // Only the exact payload "weekstarclose" closes the page and notifies week-star clients.
        // Any other string is ignored.
        if (jsonStr.equals("weekstarclose"))
        {
            hideSelf();
            ICoreManagerBase.notifyClients(IWeekStarClient.class, "weekStarUIclose", new Object[0]);
        }
    }

    public void registerBackPressed()
    {
        // The zero-token check stops a second registration while one is already active.
        if ((getTemplate() != null) && (getTemplate().getBackPressedManager() != null) && (this.backPressedToken == 0))
            this.backPressedToken = getTemplate().getBackPressedManager().careBackPressed(this);
    }

    public void unregisterBackPressed()
    {
        if ((getTemplate() != null) && (getTemplate().getBackPressedManager() != null) && (this.backPressedToken != 0))
        {
            getTemplate().getBackPressedManager().cancel(this.backPressedToken);
            // Resetting the token to zero lets registerBackPressed register the component again
            // later.
            this.backPressedToken = 0;
        }
    }

    @Override
    public boolean onBackPressed()
    {
        hideSelf();
        // Returning true marks the back press as handled after the component hides itself.
        return true;
    }

    @Override
    public boolean persist()
    {
        return true;
    }
}
