/*
 * Shows a web page in a WebView, taking the toolbar title and the URL from the title and url
 * extras; a missing extras bundle or key yields an empty string. A progress bar stays visible
 * until a page finishes loading, and links open inside the same view. onDestroy tears the view
 * down before the activity goes.
 */
package com.garvevel.dvr;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.summitech.avdeo.R;

public class WebViewActivity extends BaseActivity implements View.OnClickListener{
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Bundle bundle  = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        String title = bundle.getString("title","");
        String url = bundle.getString("url","");

        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText(title);

        ImageButton backButton = findViewById(R.id.left_btn);
        backButton.setOnClickListener(this);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        webView = findViewById(R.id.web_view);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every navigation inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Nothing shows the bar again, so later navigations run without it.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (webView!= null) {
            // The page is swapped for an empty document and the cache and history are cleared; the
            // view is then detached from its parent before destroy.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearCache(true);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView=null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_btn:
                finish();
                break;
        }
    }
}
