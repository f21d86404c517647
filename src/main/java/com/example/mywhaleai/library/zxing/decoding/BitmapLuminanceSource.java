/*
 * Turns a Bitmap's pixels into one gray byte each so ZXing can decode a picture; getMatrix returns
 * the whole array and getRow copies one line.
 */
package com.example.mywhaleai.library.zxing.decoding;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * 图片的亮度数据，用于识别相册里的二维码
 */
public class BitmapLuminanceSource extends LuminanceSource {

    public final byte[] bitmapPixels;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int[] data = new int[getWidth() * getHeight()];
        bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());
        // Alpha is ignored: 0xFF804020 gives R 128, G 64, B 32, so (128 + 128 + 32) / 4 = 72.
        bitmapPixels = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            int color = data[i];
            // 灰度 = (R + 2G + B) / 4
            bitmapPixels[i] = (byte) ((((color >> 16) & 0xff) + 2 * ((color >> 8) & 0xff) + (color & 0xff)) / 4);
        }
    }

    @Override
    public byte[] getMatrix() {
        return bitmapPixels;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (row == null || row.length < getWidth()) {
            row = new byte[getWidth()];
        }
        // Row y starts at y × width; with width 100, row 3 copies bytes 300 to 399. A passed row
        // at least that long is reused.
        System.arraycopy(bitmapPixels, y * getWidth(), row, 0, getWidth());
        return row;
    }
}
