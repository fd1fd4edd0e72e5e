/*
 * Shows a confirmation dialog for a pending link, based on the link state held by the component
 * API registered with CoreApiManager, and reports the user's choice. showLinkDialogIfNeeded reads
 * the title, message and OK text from that state and passes them to the DialogLinkManager given to
 * the constructor. On OK, the API's acceptLink(null) runs before the listener is told; on cancel,
 * only the listener is told. The callbacks read the listener field when the user taps, so a
 * listener set after the dialog opens still receives the action.
 */
package com.yy.mobile.ui;

import com.yy.mobile.api.ComponentApiImpl;
import com.yy.mobile.liveapi.ComponentApi;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ylink.bridge.CoreApiManager;

public class LinkDialogHelper {

    public interface LinkDialogListener {
        int ACTION_OK = 1;
        int ACTION_CANCEL = 2;

        void onDialogAction(int action);
    }

    private DialogLinkManager dialogManager;

    private LinkDialogListener listener;

    public void setListener(LinkDialogListener listener) {
        this.listener = listener;
    }

    /**
     * 自定义dialog来自定义弹层
     */
    public LinkDialogHelper(DialogLinkManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    /**
     * Returns true whenever the state asks for a dialog, even when dialogManager is null and
     * nothing appears. Returns false when no API is registered, the state is null or showDialog is
     * false.
     */
    public boolean showLinkDialogIfNeeded() {
        CoreApiManager manager = CoreApiManager.getInstance();
        // The registered API must be a ComponentApiImpl because linkState is read from that class;
        // any other implementation makes this cast throw ClassCastException.
        ComponentApiImpl componentApi = (ComponentApiImpl) manager.getApi(ComponentApi.class);
        if (componentApi != null) {
            ComponentApi.LiveLinkState state = componentApi.linkState;
            if (state != null && state.showDialog) {
                String title = state.title;
                String message = state.message;
                String okText = state.okText;
                if (dialogManager != null) {
                    dialogManager.showOkCancelDialog(title, message, okText, new DialogLinkManager.OkCancelDialogListener() {
                        @Override
                        public void onCancel() {
                            if (listener != null) {
                                listener.onDialogAction(LinkDialogListener.ACTION_CANCEL);
                            }
                        }

                        @Override
                        public void onOk() {
                            // The link is accepted before ACTION_OK is delivered, so the listener
                            // runs after acceptLink has been called.
                            confirmLink();
                            if (listener != null) {
                                listener.onDialogAction(LinkDialogListener.ACTION_OK);
                            }
                        }
                    });
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Looks the API up again at click time instead of reusing the instance from
     * showLinkDialogIfNeeded; if that lookup returns null, acceptance is skipped without notice.
     */
    private void confirmLink() {
        ComponentApi componentApi = CoreApiManager.getInstance().getApi(ComponentApi.class);
        if (componentApi != null) {
            componentApi.acceptLink(null);
        }
    }

}
