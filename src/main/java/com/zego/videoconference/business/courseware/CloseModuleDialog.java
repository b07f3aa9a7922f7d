/*
 * Holds a module id together with a ConfirmDialogFragment so both can be passed around as one
 * object; the constructor sets both values and the setters can replace either later.
 */
package com.zego.videoconference.business.courseware;

import com.zego.videoconference.widget.ConfirmDialogFragment;

public class CloseModuleDialog {
    private long moduleId;
    private ConfirmDialogFragment dialogFragment;
    public long getModuleId() {
        return moduleId;
    }
    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }
    public ConfirmDialogFragment getDialogFragment() {
        return dialogFragment;
    }
    public void setDialogFragment(ConfirmDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }
    
    public CloseModuleDialog(long moduleId, ConfirmDialogFragment dialogFragment) {
        this.moduleId = moduleId;
        this.dialogFragment = dialogFragment;
    }
}
