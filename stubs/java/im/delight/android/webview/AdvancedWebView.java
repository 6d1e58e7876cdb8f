package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the unserved library im.delight.android:Android-AdvancedWebView: a plain WebView
 * that reports page errors to its Listener. Only the members WebViewActivity calls.
 */
public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageError(int errorCode, String description, String failingUrl);
    }

    public Listener listener;

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The activity is taken as the library takes it; only the listener is used here.
     */
    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                AdvancedWebView.this.listener.onPageError(errorCode, description, failingUrl);
            }
        });
    }
}
