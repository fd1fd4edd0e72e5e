/*
 * Tracks which of four known live template ids are active, in a SparseBooleanArray guarded by its
 * own monitor so that the setters and hasTemplate can run on different threads. Ids outside the
 * accepted set are logged but not stored.
 */
package com.garvato.core.live.template;

import android.util.SparseBooleanArray;

import com.yy.mobile.util.log.YLog;
import com.garvato.core.AbstractBaseCore;

public class LiveTemplateCoreImpl extends AbstractBaseCore implements ILiveTemplateCore {

    private final SparseBooleanArray activeTemplates = new SparseBooleanArray();

    public void setTemplate(int templateId) {
        YLog.info(this, "activeLiveTemplate()" + templateId);
        if (isValidTemplateId(templateId)) {
            synchronized (activeTemplates) {
                activeTemplates.put(templateId, true);
            }
        }
    }

    @Override
    public boolean hasTemplate(int templateId) {
        synchronized (activeTemplates) {
            // An id never set, or one that was rejected, reads as false through the default.
            return activeTemplates.get(templateId, false);
        }
    }

    public void removeTemplate(int templateId) {
        YLog.info(this, "deactiveLiveTemplate()" + templateId);
        if (isValidTemplateId(templateId)) {
            synchronized (activeTemplates) {
                // Stores false rather than deleting the entry, and hasTemplate reads that the same
                // as an absent id.
                activeTemplates.put(templateId, false);
            }
        }
    }

    private boolean isValidTemplateId(long templateId) {
        return templateId == 0x30001 ||
               templateId == 0x30002 ||
               templateId == 0x30003 ||
               templateId == 0x30004;
    }

}
