package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.CropActivityResult;
import unnamed.CropOptions;

/**
 * Stand-in for the Android Image Cropper library's crop screen, which Maven Central does not serve.
 * It takes the image in "CROP_IMAGE_EXTRA_SOURCE" of the "CROP_IMAGE_EXTRA_BUNDLE" extra, or lets
 * the user pick one when there is none, crops its centre to the options' aspect ratio (when that is
 * fixed), scales it down to fit the requested size, and returns a JPEG file's address in
 * "CROP_IMAGE_EXTRA_RESULT". There is no crop window: the centre is taken as is. A failure returns
 * result code 204 with the error.
 */
public class CropImageActivity extends Activity {
    public static final int PICK_IMAGE_REQUEST = 200;
    public static final int ERROR_RESULT_CODE = 204;

    public CropOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        Uri source = null;
        if (bundle != null) {
            bundle.setClassLoader(CropOptions.class.getClassLoader());
            source = bundle.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
            options = bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
        }
        if (options == null) {
            options = new CropOptions();
        }
        if (savedInstanceState != null) {
            return;
        }
        if (source != null) {
            crop(source);
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(Intent.createChooser(pick, null), PICK_IMAGE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            crop(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** Crops the image at source, saves it and finishes with the result. */
    public void crop(Uri source) {
        // Here decoding, cropping, scaling and saving run at full size on the main thread; the
        // library does this work in a background task.
        try {
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new IOException("Failed to decode " + source);
            }
            if (options.fixAspectRatio) {
                bitmap = cropCentre(bitmap, options.aspectRatioX, options.aspectRatioY);
            }
            bitmap = resizeInside(bitmap, options.requestedWidth, options.requestedHeight);
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                // Format and quality are fixed here, while the library takes them from its
                // options, which default to JPEG at 90.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            finishWith(RESULT_OK, new CropActivityResult(Uri.fromFile(file), null));
        } catch (IOException | RuntimeException e) {
            finishWith(ERROR_RESULT_CODE, new CropActivityResult(null, e));
        }
    }

    public void finishWith(int resultCode, CropActivityResult result) {
        setResult(resultCode, new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT", result));
        finish();
    }

    /** The largest centred part of bitmap with the ratio x:y. */
    public static Bitmap cropCentre(Bitmap bitmap, int x, int y) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = Math.min(width, height * x / y);
        int cropHeight = Math.min(height, width * y / x);
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    /** bitmap scaled down to fit inside width x height (a size of 0 sets no bound). */
    public static Bitmap resizeInside(Bitmap bitmap, int width, int height) {
        float scale = 1f;
        if (width > 0) {
            scale = Math.min(scale, (float) width / bitmap.getWidth());
        }
        if (height > 0) {
            scale = Math.min(scale, (float) height / bitmap.getHeight());
        }
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
