/*
 * The picker opens as soon as the activity is created, and its result is matched by request code.
 * A successful pick hands the URI to a new background thread. That thread's work can use the two
 * static helpers: readUri turns the whole stream into one string, and showResult puts a string in
 * the only view. The view is created in onCreate, before the picker starts, so it already exists
 * whenever a result arrives.
 */
package com.gallabex.muban.page1;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Picks a file with the system picker and shows its text; FileLoadTask reads it off the UI thread.
 */
public class FileChooser extends AppCompatActivity {

    private static final int PICK_FILE = 1;

    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The TextView is the whole content view, and showResult writes into it, so it must exist
        // before any result comes back.
        textView = new TextView(this);
        setContentView(textView);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is offered; CATEGORY_OPENABLE limits the choice to items that can be
        // opened as a stream.
        intent.setType("*/*");
        startActivityForResult(intent, PICK_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick starts nothing.
        if (requestCode == PICK_FILE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // Each accepted pick starts its own thread, so the main thread never blocks on the
            // read.
            new Thread(new FileLoadTask(this, data.getData())).start();
        }
    }

    /**
     * The stream's text as UTF-8; a read that fails gives its error message instead.
     */
    public static String readUri(FileChooser chooser, Uri uri) {
        try (InputStream in = chooser.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Chunks are copied until read returns -1; a 20000-byte file takes reads of 8192, 8192
            // and 3616 bytes.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded only once, at the end, so a multibyte character split across
            // two chunks still decodes whole.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null", so the caller always gets
            // a string.
            return String.valueOf(e.getMessage());
        }
    }

    /**
     * This touches a view, so it must run on the main thread.
     */
    public static void showResult(FileChooser chooser, String content) {
        chooser.textView.setText(content);
    }
}
