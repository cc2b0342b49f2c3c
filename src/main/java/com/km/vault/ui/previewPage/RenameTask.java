/*
 * Runs the rename off the main thread with the listener's context and file. It then posts the
 * boolean outcome to the main-looper handler as a RenameResultRunnable.
 */
package com.km.vault.ui.previewPage;

import android.os.Handler;

import utils.FileRenamer;

class RenameTask implements  Runnable {
    final RenameListener listener;
    final String newName;
    final Handler handler;
    RenameTask(RenameListener listener, String newName, Handler handler) {
        this.listener = listener;
        this.newName = newName;
        this.handler = handler;
    }
    @Override
    public void run() {
            boolean success = FileRenamer.rename(listener.context, listener.file, newName);
            handler.post(new RenameResultRunnable(this, success));
    }
}
