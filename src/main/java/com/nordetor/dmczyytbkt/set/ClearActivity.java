/*
 * Cache-clearing screen. clear(false) only sums the bytes of the cache directory and the stored QR
 * image. clear(true) deletes those files while summing them, and the size is then shown again.
 */
package com.nordetor.dmczyytbkt.set;

import android.text.format.Formatter;
import android.view.View;

import com.nordetor.dmczyytbkt.PlainActivity;

import java.io.File;

public class ClearActivity extends PlainActivity {

    @Override
    protected void initData() {
        super.initData();
        title_tv.setText("清除缓存");
        showSize();
        showButton("清除缓存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear(true);
                showSize();
            }
        });
    }

    private void showSize() {
        content_tv.setText("缓存大小：" + Formatter.formatFileSize(this, clear(false)));
    }

    private long clear(boolean delete) {
        // The QR image lives in the files directory, so it is sized as a single file rather than
        // walking that whole directory.
        return walk(new File(getFilesDir(), "img_appqcode.jpg"), delete) + walk(getCacheDir(), delete);
    }

    /** The bytes of the files in or at file, each deleted when delete is true. */
    private static long walk(File file, boolean delete) {
        // A file adds its own length. listFiles returns null for a plain file or a missing path,
        // and the empty array covers that case. Only files are deleted, so directories stay in
        // place.
        long size = file.isFile() ? file.length() : 0;
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            size += walk(child, delete);
        }
        if (delete && file.isFile()) {
            file.delete();
        }
        return size;
    }
}
