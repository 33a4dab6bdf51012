package com.gallabex.muban.page1;

import android.net.Uri;

/**
 * Reads the chosen file off the UI thread and hands the result back on the UI thread.
 */
public final class FileLoadTask implements Runnable {
    public final Uri uri;
    public final FileChooser chooser;

    public FileLoadTask(FileChooser chooser, Uri uri) {
        this.chooser = chooser;
        this.uri = uri;
    }

    @Override
    public final void run() {
        // Reads on the thread running this task, so it should not be started on the UI thread.
        final String content =
                FileChooser.readUri(chooser, uri);
        // Posting keeps showResult on the UI thread whatever thread did the reading.
        chooser.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                FileChooser.showResult(chooser, content);
            }
        });
    }
}
