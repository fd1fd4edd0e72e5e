/*
 * Singleton that holds the one current live model and forwards stop calls to it. createModel
 * builds a model class for a numeric type, or returns the current model when the type matches.
 * Stop calls do nothing while no model exists. destroyModel notifies clients with the type,
 * destroys the model, and resets the type to 0, so the next createModel builds a fresh model.
 */
package com.garvato.core.mobilelive.model;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveModel;
import com.garvato.core.mobilelive.MobileLiveModelBaseManager;

public class MobileLiveModelManager extends MobileLiveModelBaseManager {
    public static final String TAG = "MobileLiveModelManager";
    private int currentModelType;
    private IMobileLiveModel currentModel;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile MobileLiveModelManager instance;

    public static MobileLiveModelManager getInstance() {
        if (instance == null) {
            synchronized (MobileLiveModelManager.class) {
                if (instance == null) {
                    instance = new MobileLiveModelManager();
                }
            }
        }
        return instance;
    }

    private MobileLiveModelManager() {
        ICoreManagerBase.addClient(this);
    }

    public IMobileLiveModel createModel(int newtype) {
        // Example: createModel(7) falls to the default case and builds a normal model with type 1;
        // a following createModel(1) returns that same instance.
        if (currentModelType == newtype && currentModel != null) {
            return currentModel;
        }
        Logger2.info(TAG, "initModel type:" + newtype, new Object[0]);
        // The old model stops hearing core events; destroy() would also stop the live it ran.
        if (currentModel != null) {
            ICoreManagerBase.removeClient(currentModel);
        }
        switch (newtype) {
            case 1:
                currentModelType = 1;
                currentModel = new MobileLiveNormalModel();
                break;
            case 2:
                currentModelType = 2;
                currentModel = new MobileLiveLunmaiModel();
                break;
            case 3:
                currentModelType = 3;
                currentModel = new MobileLiveLianmaiModel();
                break;
            case 4:
                currentModelType = 4;
                currentModel = new MobileLiveSoloModel();
                break;
            // Unknown types become the normal model and are recorded as type 1.
            default:
                currentModelType = 1;
                currentModel = new MobileLiveNormalModel();
                break;

        }

        return currentModel;
    }

    public void stopModelImmediate(int reasonCode, String hintStr) {
        if (currentModel != null) {
            currentModel.stopMobileLiveImmediate(reasonCode, hintStr);
        }
    }

    public void stopModelAfterRequest(int reason) {
        if (currentModel != null) {
            currentModel.stopMobileLiveAfterRequest(reason);
        }
    }

    public int getModelType() {
        return currentModelType;
    }

    public IMobileLiveModel getModel() {
        return currentModel;
    }

    public void destroyModel() {
        Logger2.info(TAG, "destory", new Object[0]);
        // Notifies before the reset below, so listeners receive the type of the model being ended.
        ICoreManagerBase.notifyClients(IMobileLiveClient.class, "mobileLiveStopedNotify", currentModelType);
        ICoreManagerBase.removeClient(this);
        if (currentModel != null) {
            Logger2.info(TAG, "destory" + currentModel.toString(), new Object[0]);
            currentModel.destroy();
            currentModel = null;
        }
        // Type 0 never matches a built model's type, and the model is already null.
        currentModelType = 0;
    }
}
