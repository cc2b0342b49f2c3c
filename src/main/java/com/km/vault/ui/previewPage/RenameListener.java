/*
 * Handles the rename dialog. On confirm it passes the typed name to a RenameTask, which runs on a
 * one-off background thread and holds a Handler on the main looper.
 */
package com.km.vault.ui.previewPage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import dialogs.DialogHelper;

class RenameListener implements DialogHelper.Listener {
   final FullImageActivity activity;
   final Context context;
   final File file;

    RenameListener(FullImageActivity activity, Context context, File file) {
        this.activity = activity;
        this.context = context;
        this.file = file;
    }

    @Override
    public void onConfirm(String input) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The Handler is bound to the main looper because RenameResultRunnable shows toasts and
        // finishes the activity.
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new RenameTask(this, input, handler));
        // The queued rename still runs; the thread ends after it.
        executor.shutdown();
    }

    @Override
    public void onCancel() {
    }


}
