/*
 * Opens the help and about screens and the screens that about starts. Toolbar titles are checked
 * through title, and each started activity is built from its intent with open. NATIVE graphics
 * mode makes drawing produce real pixels, so the help test can sample the rendered PDF view.
 */
package com.garvevel.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.summitech.avdeo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The help page and the about page, with the pages about opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoPagesTest {

    /**
     * Every page checked here puts its title in toolbar_title.
     */
    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /**
     * Loads the class named by the intent's component and builds it with that intent; asSubclass
     * throws if the class is not an Activity.
     */
    static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void helpShowsTheBundledPdf() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("Help", title(help));
        PDFView pdf = help.findViewById(R.id.pdf_view);
        // Draws the PDF view into a bitmap of its own size so that pixels can be sampled.
        Bitmap shot = Bitmap.createBitmap(pdf.getWidth(), pdf.getHeight(), Bitmap.Config.ARGB_8888);
        pdf.draw(new Canvas(shot));
        int w = pdf.getWidth();
        // The corner pixel is light gray, while a point centered across and 90% of the way down is
        // white.
        assertEquals(Color.LTGRAY, shot.getPixel(1, 1));
        assertEquals(Color.WHITE, shot.getPixel(w / 2, pdf.getHeight() * 9 / 10));
        // Loading an asset that does not exist throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> pdf.fromAsset("missing.pdf").a(0).b(true).c(false).a(false).load());

        help.findViewById(R.id.left_btn).performClick();
        // left_btn finishes the page.
        assertTrue(help.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOpensItsPages() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("About", title(about));
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());

        about.findViewById(R.id.layout_function).performClick();
        // Each row starts a page, and its title is checked after open builds it.
        assertEquals("Function introduction", title(open(shadowOf(about).getNextStartedActivity())));
        about.findViewById(R.id.layout_problem).performClick();
        assertEquals("Common problems", title(open(shadowOf(about).getNextStartedActivity())));
        about.findViewById(R.id.layout_agreement).performClick();
        Activity web = open(shadowOf(about).getNextStartedActivity());
        assertEquals(WebViewActivity.class, web.getClass());
        assertEquals("User agreement", title(web));
        // The agreement page loads its HTML from the app's assets, and that asset exists and
        // starts with '<'.
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals("file:///android_asset/agreement.html", url);
        assertEquals('<', web.getAssets().open("agreement.html").read());
        // Opened with no extras: empty title, nothing loaded.
        assertEquals("", title(Robolectric.buildActivity(WebViewActivity.class).setup().get()));
    }
}
