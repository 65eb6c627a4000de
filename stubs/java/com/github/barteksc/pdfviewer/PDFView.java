/*
 * Stand-in for the PDF viewer view of AndroidPdfViewer (com.github.barteksc.pdfviewer.PDFView), a
 * renderer that no registry here serves. It has only the calls the help page makes, under the names it
 * makes them: fromAsset(name), the configurator's a(int), b(boolean), c(boolean), a(boolean), and load().
 * load() opens the asset, so a missing or non-PDF file fails, and the view then draws one plain white
 * page (it renders nothing of the document).
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PDFView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    /** The loading options; the stand-in keeps none of them. */
    public class Configurator {
        private final String assetName;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator a(int page) {
            return this;
        }

        public Configurator a(boolean value) {
            return this;
        }

        public Configurator b(boolean value) {
            return this;
        }

        public Configurator c(boolean value) {
            return this;
        }

        public void load() {
            PDFView.this.load(assetName);
        }
    }

    /**
     * Here the asset is read and checked at once on the calling thread, and any failure throws.
     * The library decodes in the background and hands errors to its error listener.
     */
    private void load(String assetName) {
        String text;
        try (InputStream in = getContext().getAssets().open(assetName)) {
            text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot open the asset " + assetName, e);
        }
        if (!text.startsWith("%PDF")) {
            throw new IllegalStateException(assetName + " is not a PDF document");
        }
        loaded = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (!loaded) {
            return;
        }
        // One A4 page across the width, with a margin.
        float margin = getWidth() / 24f;
        float width = getWidth() - 2 * margin;
        float bottom = Math.min(getHeight() - margin, margin + width * 842 / 595);
        paint.setColor(Color.WHITE);
        canvas.drawRect(margin, margin, margin + width, bottom, paint);
    }
}
