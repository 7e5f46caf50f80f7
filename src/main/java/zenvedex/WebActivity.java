/*
 * Full-screen activity that shows a web page on a transparent background and links it both ways
 * with the Unity bridge. The page calls callUnity and close through the JavaScript object named
 * Unity, and native code reaches the page through the static currentActivity and callJs. onCreate
 * records the instance and loads the url extra. onDestroy clears the static reference only if it
 * still points to this instance, and the back key walks web history before closing.
 */
package zenvedex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvedex.nativelib.R;

public class WebActivity extends Activity {
    private WebView mWebView;
    private String url;
    /**
     * Created while the activity is constructed on the main thread, so posting to it runs WebView
     * calls on that thread whatever thread callJs is invoked from.
     */
    private Handler mHandler = new Handler();
    /**
     * Most recently created instance; NativeCaller.CallJs routes through it.
     */
    public static WebActivity currentActivity = null;
    /**
     * Builds a javascript: URL calling methodName with params as one single-quoted string, e.g.
     * callJs("show","it's") loads javascript:show('it\'s'); a null params calls the function with
     * no arguments, and methodName is inserted as written.
     */
    public void callJs(final String methodName, final String params) {
        Log.d("webView", "callJs methodName:" + methodName + " params:" + params);
        // escape the argument so it stays inside the single-quoted JS string
        final String escaped = params == null ? null : params.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:"+methodName+"("+(escaped == null ? "" : "'"+escaped+"'")+")");
            }});
    }


    /**
     * Exposed to page scripts as Unity.callUnity and forwarded through NativeCaller.SendMsg, so
     * Unity receives methodName~params.
     */
    @JavascriptInterface
    public void callUnity(final String methodName, final String params) {
        NativeCaller.SendMsg(methodName,params);
        Log.d("webView", "callUnity methodName:" + methodName + " params:" + params);
    }


    /**
     * Lets the page close this screen, fading out with the same animation used on entry.
     */
    @JavascriptInterface
    public void close() {
      finish();
      overridePendingTransition(R.anim.fade,
        R.anim.fade);
    }
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition (R.anim.fade,
          R.anim.fade);
        Intent intent = getIntent();

        url = intent.getStringExtra("url");
        currentActivity = this;

    this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);



        mWebView = findViewById(R.id.webview);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        if(mWebView.getBackground() != null) {
          mWebView.getBackground().setAlpha(0);
        }
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient(){
            // Links with the starting page's scheme, host and port stay in this WebView; all
            // others go to the system through ACTION_VIEW, so other sites are not opened here
            // alongside the Unity interface. Returning true in both branches tells WebView the
            // load was handled here.
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                //同一站点的网页用WebView打开，其他站点交给系统浏览器，不让它们碰到Unity接口
                Uri to = Uri.parse(url), from = Uri.parse(WebActivity.this.url);
                if (TextUtils.equals(to.getScheme(), from.getScheme()) && TextUtils.equals(to.getHost(), from.getHost())
                        && to.getPort() == from.getPort()) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, to));
                }
                //返回True
                return true;
            }
        });
        // Registered before loadUrl, so the first page already sees the Unity object.
        mWebView.addJavascriptInterface(this,"Unity");
        mWebView.setWebChromeClient(new WebChromeClient(){
            // Replaces the default alert with a non-cancelable dialog; result.confirm on OK
            // releases the waiting page script, and returning true claims the alert.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // 弹出警告
                new AlertDialog.Builder(WebActivity.this)
                        .setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }

                                })
                        .setCancelable(false)
                        .create().show();
                return true;
            }
        });
        mWebView.loadUrl(url);

    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced currentActivity; clearing only this
        // instance's own reference leaves the newer one intact.
        if (currentActivity == this) {
            currentActivity = null;
        }
        mWebView.destroy();
        super.onDestroy();
    }

    /**
     * Back moves through web history first and only falls through to the default behaviour,
     * closing the activity, when there is no earlier page.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();

            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
