package com.miridex.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Lets the user pick an image with the system picker and hands its file's path to the screen.
 */
public class PhotoHandler {

    /** A screen that takes the picked photos. */
    public interface SupportPhotos {
        List<String> getPhotos();

        void refreshPhotos();
    }

    private static final int REQUEST_PICK_IMAGE = 0x3a1;

    /** What the picked image is for; 0 is the avatar. */
    public int imageType;

    private final Fragment fragment;
    private final Activity activity;
    private final SupportPhotos screen;

    public PhotoHandler(Fragment fragment) {
        this.fragment = fragment;
        this.activity = null;
        this.screen = (SupportPhotos) fragment;
    }

    public PhotoHandler(Activity activity) {
        this.fragment = null;
        this.activity = activity;
        this.screen = (SupportPhotos) activity;
    }

    public void showMultiImageSelector() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else {
            activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    /**
     * Puts the picked image's file path into the screen's photos.
     *
     * @param single whether the picked image replaces those picked before
     */
    public void processActivityResult(int requestCode, int resultCode, Intent data, boolean single) {
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = toFile(data.getData());
        if (path == null) {
            return;
        }
        if (single) {
            screen.getPhotos().clear();
        }
        screen.getPhotos().add(path);
    }

    /** The image's file: its own for a file uri, else a copy in the cache. */
    private String toFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Context context = fragment != null ? fragment.getActivity() : activity;
        File file = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | NullPointerException e) {
            LToast.showToast("读取图片失败");
            return null;
        }
        return file.getPath();
    }
}
