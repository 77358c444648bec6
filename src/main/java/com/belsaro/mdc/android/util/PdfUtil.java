/*
 * Renders every page of a PDF file into a bitmap scaled to the screen density and returns the
 * bitmaps in page order. On any failure it recycles the bitmaps made so far, closes the open page
 * and renderer, and rethrows the cause wrapped in a new Exception.
 */
package com.belsaro.mdc.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.ArrayList;

public class PdfUtil  {

    public static ArrayList<Bitmap> pdfToBitmap(Context context, File pdf) throws Exception {

        ArrayList<Bitmap> bitmaps = new ArrayList<>();

        PdfRenderer pdfRenderer = null;
        PdfRenderer.Page page = null;
        Bitmap bitmap = null;

        try{
            pdfRenderer = new android.graphics.pdf.PdfRenderer(ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY));
            int pageCount = pdfRenderer.getPageCount();

            for (int i = 0; i < pageCount; i++) {
                // Page sizes are in points at 72 per inch, so each side is multiplied by
                // densityDpi / 72 in integer division; at 320 dpi that factor is 4, so a
                // 612-point-wide page becomes 2448 pixels wide.
                page = pdfRenderer.openPage(i);
                //Bitmap: Create a bitmap to store the output. (width, height)
                bitmap = Bitmap.createBitmap(context.getResources().getDisplayMetrics().densityDpi / 72 * page.getWidth(), context.getResources().getDisplayMetrics().densityDpi / 72 * page.getHeight(), Bitmap.Config.ARGB_4444);
                page.render(bitmap, null, null, android.graphics.pdf.PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                //Add to array list
                bitmaps.add(bitmap);
                // close the page
                page.close();
                // Clearing the reference after closing keeps the catch block from closing this
                // page a second time.
                page = null;
            }

            // Release
            pdfRenderer.close();
            pdfRenderer = null;

        } catch (Exception e) {
            // Recycle bitmap
            if( bitmap!=null) {
                bitmap.recycle();
                bitmap = null;
            }
            // Close page
            if( page!=null) {
                page.close();
                page = null;
            }
            // Release pdf
            if( pdfRenderer!=null) {
                pdfRenderer.close();
                pdfRenderer = null;
            }
            // Release bitmaps
            for (Bitmap b : bitmaps) {
                b.recycle();
            }
            bitmaps.clear();
            throw new Exception(e);
        }

        return bitmaps;
    }


}
