/*
 * Runs without a layout of its own. On creation it crops the image named by the PATH extra, then
 * finishes at once. On success it returns RESULT_OK with the new file's path in PATH; on failure
 * it shows a toast and returns RESULT_CANCELED. cropImage decodes the source downsampled by a
 * power of two, cuts out the centred square, shrinks it to at most MAX_SIDE, and writes it as JPEG
 * into the directory from FileUtil.getImageDownloadDir.
 */
package com.bravilia.xinwohealth.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.bravilia.xinwohealth.utils.FileUtil;
import com.bravilia.xinwohealth.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把 PATH 指向的图片裁成居中的正方形（最大 600px），另存为 JPEG，结果以 PATH 返回
 */
public class CropImageActivity extends BaseActivity {

    /**
     * Upper bound in pixels for the output square's side, and the threshold used by the sampling
     * loop.
     */
    private static final int MAX_SIDE = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = cropImage(getIntent().getStringExtra("PATH"));
        if (path == null) {
            toastMessage("图片处理失败");
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("PATH", path));
        }
        finish();
    }

    /**
     * Returns the written file's path, or null when the source path or storage directory is empty,
     * the image cannot be decoded, or compressing or writing fails.
     */
    private String cropImage(String srcPath) {
        String dir = FileUtil.getImageDownloadDir(this);
        if (StringUtil.isEmpty(srcPath) || StringUtil.isEmpty(dir)) {
            return null;
        }
        // 先按比例缩小解码，省内存
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating any pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        int side = Math.min(opts.outWidth, opts.outHeight);
        int sample = 1;
        // Doubles the sample while the shorter side would still be at least MAX_SIDE after the
        // next halving. E.g. a shorter side of 3000 gives 1500 and then 750, both at least 600,
        // while 375 stops the loop, so the sample is 4 and the decoded short side is about 750.
        while (side / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap src = BitmapFactory.decodeFile(srcPath, opts);
        if (src == null) {
            return null;
        }
        // Recomputed from the decoded bitmap, whose size is the sampled one rather than the bounds
        // read above.
        side = Math.min(src.getWidth(), src.getHeight());
        // The offsets centre the square: a 750x1000 bitmap gives side 750, x 0 and y 125.
        Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
        // Only shrinks; a square already smaller than MAX_SIDE is saved at its own size.
        if (side > MAX_SIDE) {
            square = Bitmap.createScaledBitmap(square, MAX_SIDE, MAX_SIDE, true);
        }
        // The millisecond timestamp gives each crop its own name in the shared image directory.
        File out = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            // JPEG quality 90 of 100; a false return from compress counts as failure.
            if (!square.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                return null;
            }
            return out.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // fos stays null if opening the file threw, so only a stream that was opened gets
            // closed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
