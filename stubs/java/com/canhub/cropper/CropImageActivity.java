// Stands in for the image cropper's CropImageActivity (com.canhub.cropper): lets the user pick an
// image and crops its centre to the asked aspect ratio, with no crop window.
package com.canhub.cropper;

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

/**
 * Opens the image picker, crops the centre of the picked image to the aspect ratio of the request
 * and returns it as a PNG file in the cache directory (RESULT_OK with a CropImage.ActivityResult).
 * A cancelled pick returns RESULT_CANCELED and a failure
 * CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
 */
public class CropImageActivity extends Activity {

    private static final int REQ_PICK = 1;
    /**
     * Pictures are decoded at a power-of-two reduction that keeps their longer side at most this.
     */
    private static final int MAX_DECODE_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQ_PICK);
            } catch (Exception e) {
                finishWithResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_PICK) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            finishWithResult(RESULT_OK, crop(data.getData()), null);
        } catch (Exception e) {
            finishWithResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
        }
    }

    /**
     * Crops the centre of the image to the asked aspect ratio (the whole image if none was asked)
     * and writes it to a new PNG file in the cache directory.
     *
     * @return the file's Uri
     */
    private Uri crop(Uri source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int aspectX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int aspectY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        if (aspectX > 0 && aspectY > 0) {
            // Example: 300x200 at 1:1 keeps the middle 200x200.
            if ((long) width * aspectY > (long) height * aspectX) {
                width = Math.max(1, (int) ((long) height * aspectX / aspectY));
            } else {
                height = Math.max(1, (int) ((long) width * aspectY / aspectX));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);

        File file = File.createTempFile("cropped", ".png", getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        if (cropped != bitmap) {
            cropped.recycle();
        }
        bitmap.recycle();
        return Uri.fromFile(file);
    }

    private void finishWithResult(int resultCode, Uri uri, Exception error) {
        setResult(resultCode, new Intent().putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(uri, error)));
        finish();
    }
}
