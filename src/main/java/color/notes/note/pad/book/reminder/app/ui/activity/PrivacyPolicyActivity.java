/*
 * Shows the privacy policy page in a WebView with a titled header, a back button and a progress
 * bar. Links stay inside the WebView, except mailto links, which become an ACTION_SEND intent
 * carrying the recipient, subject, cc and body. The progress bar follows page loading and is reset
 * to zero when a page finishes or a new link is followed.
 */
package color.notes.note.pad.book.reminder.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.ui.base.BaseActivity;

public class PrivacyPolicyActivity extends BaseActivity {
    public static void start(Context context){
        Intent it_privacy_policy = new Intent(context, PrivacyPolicyActivity.class);
        context.startActivity(it_privacy_policy);
    }

    @Override
    public void onScreenInit(View rootView, Bundle savedState, Bundle extras) {
        ((TextView)findViewById(R.id.tv_header_title)).setText(R.string.txt_privacy_policy);
        findViewById(R.id.iv_header_back).setOnClickListener((v)->{
            onBackPressed();
        });
        setupWebView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_policy;
    }

    WebView webView;
    ProgressBar progressBar;

    private void setupWebView(){
        webView = findViewById( R.id.webview );
        progressBar = findViewById(R.id.pb);
        // A maximum of 100 matches the 0–100 range reported by onProgressChanged.
        progressBar.setMax(100);

        webView.setWebViewClient( new MailAwareWebViewClient() );
        webView.setWebChromeClient(new ProgressWebChromeClient());
        // If enabling JavaScript throws, the exception is swallowed and the page still loads.
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) { }
        webView.loadUrl("http://www.app-publisher.example/colornotepad/privacypolicy.html");
    }

    private class MailAwareWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url )
        {
            progressBar.setProgress(0);
            // mailto links cannot be shown as pages, so they are handed to an email app instead.
            if( url.startsWith( "mailto:" ) )
            {
                MailTo mt = MailTo.parse( url );
                Intent i = new Intent( Intent.ACTION_SEND );
                i.setType( "text/plain" );
                i.putExtra( Intent.EXTRA_EMAIL, new String[]{ mt.getTo() } );
                i.putExtra( Intent.EXTRA_SUBJECT, mt.getSubject() );
                // A missing cc leaves the extra null instead of a one-element array holding null.
                i.putExtra( Intent.EXTRA_CC, mt.getCc() == null ? null : new String[]{ mt.getCc() } );
                i.putExtra( Intent.EXTRA_TEXT, mt.getBody() );
                startActivity(i);
                view.reload();
            }
            else
            {
                view.loadUrl( url );
            }
            // Returning true tells the WebView the URL has already been handled, by the explicit
            // load or by the intent.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
        }
    }

    private class ProgressWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            progressBar.setProgress( newProgress );
            // At 100 the bar drops back to 0, so it looks empty once the page has loaded.
            if( newProgress == 100 )
                progressBar.setProgress( 0 );
            super.onProgressChanged(view, newProgress);
        }
    }


}
