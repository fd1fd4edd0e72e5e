/*
 * Chat keyboard plugin component with no behaviour of its own beyond setup. It registers itself as
 * a core client when created so it can receive notifications, and otherwise defers view creation
 * entirely to Component.
 */
package com.yy.mobile.ui.basicvideomodel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.garvato.core.ICoreManagerBase;

public class BasicChatKeyBoardPluginComponent extends Component {

    /**
     * Attaches an empty Bundle, so getArguments returns a non-null bundle from the start.
     */
    public static BasicChatKeyBoardPluginComponent newInstance() {
        BasicChatKeyBoardPluginComponent basicChatKeyBoardPluginComponent = new BasicChatKeyBoardPluginComponent();
        Bundle args = new Bundle();
        basicChatKeyBoardPluginComponent.setArguments(args);
        return basicChatKeyBoardPluginComponent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration happens before super.onCreate, so the component is listed as a client
        // before the base class creates anything.
        ICoreManagerBase.addClient(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
