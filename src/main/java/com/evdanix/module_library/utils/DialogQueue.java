/*
 * Shows dialogs one at a time in arrival order. enqueue adds a dialog unless it is null or already
 * waiting, then calls showNext, which takes the head only when nothing is showing. Each shown
 * dialog gets this queue as its dismiss listener, so onDismiss clears currentDialog and moves on.
 * When nothing is showing and the queue is empty, showNext tells the all-dismissed listener; this
 * also happens on enqueue(null).
 */
package com.evdanix.module_library.utils;

import com.evdanix.module_library.widget.BaseDialogView;

import java.util.LinkedList;

public class DialogQueue implements BaseDialogView.DismissListener {
    private LinkedList<BaseDialogView> queue;
    private BaseDialogView currentDialog;
    private OnAllDialogDismissListener listener;

    public DialogQueue() {
        queue = new LinkedList<>();
    }

    public void enqueue(BaseDialogView dialog) {
        synchronized (this) {
            // The duplicate check covers only waiting dialogs, so the dialog now showing can be
            // queued again.
            if (dialog != null && !queue.contains(dialog)) {
                queue.offerLast(dialog);
            }
            showNext();
        }
    }

    private void showNext() {
        synchronized (this) {
            if (currentDialog == null && queue.size() > 0) {
                currentDialog = queue.pollFirst();
                // Registering here is what makes dismissal advance the queue; without it the next
                // dialog would never appear.
                currentDialog.addOnDismissListener(this);
                currentDialog.show();
            } else if (currentDialog == null && listener != null) {
                listener.onAllDialogIsDismiss();
            }
        }
    }

    @Override
    public void onDismiss(BaseDialogView dialog) {
        // Clearing first lets showNext either show the next dialog or report that all are done.
        currentDialog = null;
        showNext();
    }

    public void setOnAllDismissListener(OnAllDialogDismissListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return currentDialog != null;
    }

    public int getQueueSize() {
        return queue == null ? 0 : queue.size();
    }

    public interface OnAllDialogDismissListener {
        void onAllDialogIsDismiss();
    }
}
