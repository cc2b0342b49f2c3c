/*
 * Runs on the main thread after a rename. It shows a success or failure toast using the listener's
 * context, then closes the preview screen in either case.
 */
package com.km.vault.ui.previewPage;

import android.content.Context;
import android.widget.Toast;

import com.km.recoverphotos.R;

class RenameResultRunnable implements Runnable {
    final RenameTask task;
    final boolean success;
    RenameResultRunnable(RenameTask task, boolean success) {
        this.task = task;
        this.success = success;
    }

    @Override
    public void run() {
        if (success) {
            Toast.makeText(task.listener.context,
                    task.listener.context.getResources().getString(R.string.message_rename_success),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(task.listener.context,
                    task.listener.context.getResources().getString(R.string.message_rename_failed),
                    Toast.LENGTH_SHORT).show();
        }
        // The activity finishes even when the rename failed, so the user returns to the previous
        // screen either way.
        task.listener.activity.finish();
    }
}
