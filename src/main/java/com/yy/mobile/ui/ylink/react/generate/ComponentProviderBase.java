package com.yy.mobile.ui.ylink.react.generate;

import android.os.Bundle;

import com.duowan.mobile.entlive.domain.BusinessModel;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;

import java.util.Map;

/**
 * Builds one component class and says, per room kind, where it goes: each request holds the
 * layer first and the container view id second. A request keyed by a room kind's key class counts
 * for that room kind.
 */
public abstract class ComponentProviderBase implements ComponentWrapper<IComponent> {

    /**
     * Providers fill one of the two maps.
     */
    protected Map<Class<? extends BusinessModel>, ComponentRequest> componentRequests;
    protected Map<Class<? extends BusinessModel>, ComponentRequest> requestMap;

    private final int defaultLayer;

    public ComponentProviderBase(int defaultLayer) {
        this.defaultLayer = defaultLayer;
    }

    private ComponentRequest getRequest(Class<? extends BusinessModel> clz) {
        Map<Class<? extends BusinessModel>, ComponentRequest> requests = componentRequests != null ? componentRequests : requestMap;
        if (requests == null || clz == null) {
            return null;
        }
        ComponentRequest request = requests.get(clz);
        if (request == null) {
            for (Map.Entry<Class<? extends BusinessModel>, ComponentRequest> entry : requests.entrySet()) {
                if (clz.isAssignableFrom(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return request;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public int getLayer(Class<? extends BusinessModel> clz) {
        ComponentRequest request = getRequest(clz);
        return request == null ? defaultLayer : request.getLayer();
    }

    /**
     * @return the container view id, -1 when the room kind has no request.
     */
    @Override
    public int getResId(Class<? extends BusinessModel> clz) {
        ComponentRequest request = getRequest(clz);
        return request == null ? -1 : request.getResId();
    }

    @Override
    public Bundle getArguments(Class<? extends BusinessModel> clz) {
        ComponentRequest request = getRequest(clz);
        return request == null ? null : request.getArgs();
    }

    @Override
    public abstract IComponent createComponent(Bundle params);

    @Override
    public IComponent newComponent() {
        return createComponent(null);
    }
}
