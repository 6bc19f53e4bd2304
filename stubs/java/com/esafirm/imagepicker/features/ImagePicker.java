/*
 * Stand-in for the image-picker library's ImagePicker (com.esafirm.android:image-picker is not served by any
 * registry). create(fragment) gives a builder; start(requestCode) opens the system's content picker for
 * images (with the camera offered next to it when showCamera is on) for a result delivered to the fragment,
 * and getImages(data) turns that result into Image objects whose paths are readable files.
 */
package com.esafirm.imagepicker.features;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Built on the system content picker instead of the library's own gallery screen. The builder
 * settings only shape an ACTION_GET_CONTENT intent, adding a camera chooser entry when showCamera
 * is on. getImages copies each returned URI into the cache folder. The library returns picked
 * images as intent extras; here, reading content depends on the application context that start()
 * stores in a static field.
 */
public class ImagePicker {
    private static final String TAG = "ImagePicker";

    /** Kept from the last start() so that getImages can copy picked content into the cache folder. */
    private static Context appContext;

    private final Fragment fragment;
    private boolean includeVideo;
    private boolean single;
    private boolean showCamera;
    private boolean enableLog;

    private ImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImagePicker create(Fragment fragment) {
        return new ImagePicker(fragment);
    }

    /** The system picker always returns as soon as something is picked, which is what ALL asks for. */
    public ImagePicker returnMode(ReturnMode returnMode) {
        return this;
    }

    /** The system picker draws its own toolbar, so there is no arrow of ours to color. */
    public ImagePicker toolbarArrowColor(int color) {
        return this;
    }

    public ImagePicker includeVideo(boolean includeVideo) {
        this.includeVideo = includeVideo;
        return this;
    }

    public ImagePicker single() {
        single = true;
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePicker enableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (includeVideo) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/*", "video/*" });
        } else {
            intent.setType("image/*");
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single);
        Intent launch = intent;
        if (showCamera) {
            launch = Intent.createChooser(intent, null);
            launch.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { new Intent(MediaStore.ACTION_IMAGE_CAPTURE) });
        }
        if (enableLog) Log.d(TAG, "start " + launch + " for request " + requestCode);
        appContext = fragment.requireContext().getApplicationContext();
        fragment.startActivityForResult(launch, requestCode);
    }

    /**
     * Returns the picked images of a picker result, or null when there is no result data. Picked content
     * is copied into files of the cache folder; a camera result (a thumbnail in the "data" extra) is saved
     * as a PNG there.
     */
    public static List<Image> getImages(Intent data) {
        if (data == null) return null;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<Image> images = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            String path = toFile(uris.get(i), i);
            if (path != null) images.add(new Image(path));
        }
        Bundle extras = data.getExtras();
        if (uris.isEmpty() && extras != null && extras.get("data") instanceof Bitmap && appContext != null) {
            File out = new File(appContext.getCacheDir(), "picked_" + System.currentTimeMillis() + ".png");
            try (OutputStream os = new FileOutputStream(out)) {
                ((Bitmap) extras.get("data")).compress(Bitmap.CompressFormat.PNG, 100, os);
                images.add(new Image(out.getAbsolutePath()));
            } catch (IOException e) {
                Log.e(TAG, "cannot save camera picture: " + e.getMessage());
            }
        }
        return images;
    }

    private static String toFile(Uri uri, int index) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // If the process restarted between start() and the result, content URIs therefore yield no
        // image; only file URIs still come back as paths.
        if (appContext == null) return null;
        File out = new File(appContext.getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + index);
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + uri + ": " + e.getMessage());
            return null;
        }
        return out.getAbsolutePath();
    }
}
