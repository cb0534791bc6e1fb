/*
 * Base activity for screens that host a WebView supplied by the subclass through getWebView.
 * initViews calls webSettings, which turns on JavaScript and DOM storage and tags the user agent.
 * It also installs ViewClient and ChromeClient, whose callbacks forward to overridable methods on
 * this class, a download listener that hands files to the system DownloadManager, and the "webapp"
 * bridge. Dialogs, progress and titles go through the inherited baseActivity and are skipped
 * whenever it is null or finishing. The back key either moves back through the page history or, by
 * way of checkBackJavascript and BackKeyBridge, calls a page-defined function.
 */
package android.web;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.Browser;
import android.util.Log;
import android.util.StringUtil;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import android.logging.Logger;

import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class WebViewActivity extends BaseActivity {
    /**
     * The JavaScript name under which BackKeyBridge is exposed. It must match the object name
     * written into the script in checkBackJavascript.
     */
    public static final String BACKKEY_BRIDGE  = "backkey_bridge";

    /**
     * Holds the last code passed to onReceivedError. This class does not clear it when a new page
     * starts.
     */
    protected int errorCode = 0;

    /**
     * webSettings and the client setters dereference this without a null check, so it must return
     * the view by the time initViews runs.
     */
    protected abstract WebView getWebView();

    protected void checkBackJavascript(String functionName) {
        // %1$s is used twice. For "goBack" the script is backkey_bridge.hasBackJavascript(typeof
        // goBack == 'function' , 'goBack'); and the page answers with true only if that function
        // exists. The name is inserted as-is, so it has to be a plain identifier, and
        // addBackKeyBridge must have run or backkey_bridge is undefined in the page.
        String s = String.format("backkey_bridge.hasBackJavascript(typeof %1$s == 'function' , '%1$s');", functionName);

        sendJavascript(s);
    }

    protected void addBackKeyBridge() {
        // A new bridge object is created on every call. Calling this again replaces the one
        // registered under the same name.
        getWebView().addJavascriptInterface(new BackKeyBridge(), BACKKEY_BRIDGE);
    }

    protected boolean isHttpUrl(WebView view, String url) {
        return url.matches("^(https?):\\/\\/.*");
    }

    public void addJavascriptInterface() {
        WebView webView = getWebView();
        // Exposes SourceViewerBridge.viewSource to page scripts as webapp.viewSource.
        webView.addJavascriptInterface(new SourceViewerBridge(), "webapp");
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Runs after super.initViews, so the web view returned by getWebView has to exist by then.
        webSettings();
    }

    @Override
    public void onBackPressed() {
        WebView webView = getWebView();
        // Page history takes priority. Only when there is nothing to go back to does the default
        // back handling run.
        if ( webView != null && webView.canGoBack() ) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reached from BackKeyBridge on the UI thread. When func is true the page function is called
     * with no arguments, for example "goBack();", and the history and default back handling are
     * skipped. When it is false, the plain onBackPressed path runs.
     */
    public void onBackPressed(boolean func, String functionName) {
        Logger.debug(functionName + " Func : " + func);
        if ( func ) {
            sendJavascript(functionName + "();");
        } else {
            onBackPressed();
        }
    }

    public void onGeolocationPermissionsShowPrompt( final String origin, final GeolocationPermissions.Callback callback) {
        final BaseActivity activity = this.baseActivity;
        // With no live activity no dialog is shown and the callback is left unanswered.
        if ( activity != null && !activity.isFinishing() ) {
            activity.showDialog("위치정보사용", null , origin + " 에서 위치정보를 사용하려 합니다.", null, "승인", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The three buttons map to the callback's (allow, retain) pair: allowed and
                    // remembered, allowed this time only, and refused.
                    callback.invoke(origin, true, true);
                }
            }, "이번만", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, true, false);
                }
            }, "불가", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, false, false);
                }
            });
        }
    }

    /**
     * Returns true when it shows its own dialog. When there is no live activity it cancels the
     * result and returns false.
     */
    public boolean onJsAlert(final WebView view, String url, final String message, final JsResult result) {
        Logger.debug(view.getTitle(), url);

        boolean bOverride;
        BaseActivity activity = this.baseActivity;
        if ( activity == null ) {
            result.cancel();
            bOverride = false;
        } else {
            if ( activity.isFinishing() ) {
                result.cancel();
                bOverride = false;
            } else {
                Dialog dialog = activity.showDialog(null, message, "확인", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                // Cancelling the dialog and dismissing it both cancel the result as well as the
                // button, so the script's alert call is always answered however the dialog closes.
                dialog.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                dialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                bOverride = true;
            }
        }
        return bOverride;
    }

    /**
     * Follows the same pattern as onJsAlert with two buttons. The first makes the page's confirm()
     * return true and the second makes it return false.
     */
    public boolean onJsConfirm(final WebView view, String url, final String message, final JsResult result) {
        Logger.verbose("TAG", "onJsConfirm " + message);

        boolean bOverride;
        BaseActivity activity = this.baseActivity;
        if ( activity == null ) {
            result.cancel();
            bOverride = false;
        } else if ( activity.isFinishing() ) {
            result.cancel();
            bOverride = false;
        } else {

            Dialog dialog = activity.showDialog(null, message, "확인", new OnClickListener() {
                                               @Override
                                               public void onClick(DialogInterface dialog, int which) {
                                                   result.confirm();
                                               }
                                           },
                                           "취소", new OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               result.cancel();
                           }
                       });

            // A back-key cancel or any dismissal also answers the result as cancelled, so the page
            // is not left waiting on an unanswered confirm.
            dialog.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });

            dialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    result.cancel();
                }
            });
            bOverride = true;
        }
        return bOverride;
    }

    public void onLoadResource(final WebView view, final String url) {

    }

    /**
     * Only the progress shown through baseActivity is hidden here. The in-activity progress driven
     * by onProgressChanged is handled separately.
     */
    public void onPageFinished(final WebView view, final String url) {
        BaseActivity activity =this.baseActivity;
        if ( activity != null && !activity.isFinishing() ) {
            activity.hideProgress();
        }
    }

    public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
        BaseActivity activity =this.baseActivity;
        if ( activity != null && !activity.isFinishing() ) {
            activity.showProgress();

            // 로그인 할때 하단에 놔둠
            if (!url.contains("login.html")) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }
    }

    /**
     * Called by ChromeClient and uses this activity's own showProgress and hideProgress, not
     * baseActivity's. Any value below 100 keeps the progress shown, and exactly 100 hides it.
     */
    public void onProgressChanged(final WebView view, final int progress) {
        Logger.verbose(progress, view.getUrl());

        if ( progress < 100 ) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    public void onProgressChangedActivity(final WebView view, final int progress) {

        BaseActivity activity =this.baseActivity;
        if ( activity != null && !activity.isFinishing() ) {
            // Activity.setProgress uses a 0 to 10000 scale, so a WebView progress of 45 becomes
            // 4500.
            activity.setProgress(progress * 100);
        }
    }

    public void onProgressChangedAlpha(final WebView view, final int progress) {

        // Opacity never drops below half: progress 20 gives alpha 0.5, 80 gives 0.8 and 100 gives
        // fully opaque.
        int progress_alpha = progress < 50 ? 50 : progress;

        view.setAlpha(progress_alpha / 100f);

    }

    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        // Only records the code. ViewClient does the logging after calling this.
        this.errorCode = errorCode;
    }

    public void onReceivedTitle(final WebView view, final String title) {
        BaseActivity activity =this.baseActivity;
        if ( activity != null && !activity.isFinishing() ) {
            activity.setTitle(title);
        }
    }

    /**
     * Must be called on the UI thread like any WebView method, which is why BackKeyBridge moves to
     * that thread before reaching this.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final void sendJavascript(String javascript) {
        WebView webview = getWebView();
        if ( webview == null ) {
            Logger.error("!webview is null");
        } else {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                // The script's result is discarded because no callback is passed. Before KitKat
                // the script runs as a javascript: URL load instead.
                webview.evaluateJavascript(javascript, null);
            } else {
                webview.loadUrl("javascript:" + javascript);
            }
        }
    }

    public void setWebChromeClient() {
        getWebView().setWebChromeClient(new ChromeClient());
    }

    public void setWebViewClient() {
        getWebView().setWebViewClient(new ViewClient());
    }

    /**
     * Returns false, letting the WebView load the URL itself, when the URL is empty or there is no
     * live activity. Intent-style schemes are launched as intents. http and https are loaded into
     * the same view and report true. Any other scheme, such as tel: or mailto:, is parsed as an
     * intent and launched.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug(view.getTitle(), url);

        BaseActivity activity =this.baseActivity;

        boolean bOverride = false;

        if ( StringUtil.isEmpty(url) == false && activity != null && !activity.isFinishing() ) {

            // 시작하는 것이 안드로이드 전용 스키마이면
            if ( url.startsWith("android-app:") || url.startsWith("intent:") || url.startsWith("#Intent;") ) {

                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, 0);
                    // Applied before launching so the intent resolves only to browsable activities
                    // and not to a component named in the URL.
                    restrictToBrowsable(intent);
                    if ( intent.getAction().equals(Intent.ACTION_VIEW) ) {
                        // Tags VIEW intents without an application id with "webapp" as the
                        // launching application's id.
                        String id = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);
                        if ( StringUtil.isEmpty(id) ) {
                            intent.putExtra(Browser.EXTRA_APPLICATION_ID, "webapp");
                        }
                    }
                    view.getContext().startActivity(intent);

                    return true;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    Logger.error(e.getMessage(), intent);

                    if ( intent != null ) {
                        String pack = intent.getPackage();
                        if ( StringUtil.isEmpty(pack) == false ) {
                            try {
                                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + pack)));
                                Logger.warn("!this package intent is auto move to market ");
                            } catch (ActivityNotFoundException noMarket) {
                                Logger.error(noMarket.getMessage());
                            }
                        }
                    }
                    return true;
                }
            }
            if ( isHttpUrl(view, url) ) {
                // Loading the URL explicitly and returning true keeps http navigation inside this
                // web view rather than handing it to another app.
                view.loadUrl(url);
                bOverride = true;
            } else {
                try {
                    Intent intent = Intent.parseUri(url, 0);
                    restrictToBrowsable(intent);
                    view.getContext().startActivity(intent);
                    bOverride = true;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    Logger.error(e.getMessage());
                    bOverride = true;
                }
            }
        }
        return bOverride;
    }

    /**
     * Adding CATEGORY_BROWSABLE and clearing the explicit component and, from API 15, the selector
     * makes the system resolve the intent by action, data and category. Only activities that
     * declare themselves browsable can then receive it.
     */
    private static void restrictToBrowsable(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ) {
            intent.setSelector(null);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void webSettings() {
        WebView webview = getWebView();
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        // Appends " AndroidWebKit" to the default user agent, so pages can tell they are running
        // inside this app.
        settings.setUserAgentString(settings.getUserAgentString()+" AndroidWebKit");

        settings.setDomStorageEnabled(true);
        // Light touch is only set up to Jelly Bean MR1. Later releases ignore it.
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
            settings.setLightTouchEnabled(true);
        }
        // Installs the clients, the download listener and the bridge after the settings, in one
        // pass that runs when the views are set up.
        setWebViewClient();
        setWebChromeClient();
        webview.setDownloadListener(downloadListener);
        addJavascriptInterface();
    }

    public class ChromeClient extends WebChromeClient {

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            if (!AppConfig.WLOG) {
                return;
            }

            String TAG = sourceID + lineNumber;
            Pattern p = Pattern.compile(
                    "^(.*)    at (\\S+) (?:\\[.+\\] |)\\([\\w:/.-]*?([\\w-]+\\.\\w+:\\d+|<anonymous>:\\d+):\\d+\\)",
                    Pattern.DOTALL);
            Matcher m = p.matcher(message);
            if (m.matches()) {
                message = m.replaceAll("WEB>>$1 :at ($3)");
                TAG = m.replaceAll("$2");
            }

            Logger.println(Log.ERROR, TAG, message, "");
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if ( !AppConfig.WLOG ) {
                return true;
            }
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Logger.debug(view, isDialog, isUserGesture, resultMsg);
            WebView w = new WebView(view.getContext());

            WebView.WebViewTransport ty = (WebView.WebViewTransport) resultMsg.obj;
            ty.setWebView(w);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            WebViewActivity.this.onGeolocationPermissionsShowPrompt(origin, callback);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.e("onJsAlert", url);
            return WebViewActivity.this.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            // beforeunload and prompt dialogs are only logged and left to the default WebView
            // handling.
            Log.e("onJsBeforeUnload", url);
            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Log.e("onJsConfirm", url);
            return WebViewActivity.this.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            Log.e("onJsPrompt", url);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only the plain onProgressChanged hook is driven from here. onProgressChangedActivity
            // and onProgressChangedAlpha are not called by this client.
            WebViewActivity.this.onProgressChanged(view, newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            WebViewActivity.this.onReceivedTitle(view, title);
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * Forwards page events and URL decisions to the overridable methods of the enclosing activity.
     */
    public class ViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            WebViewActivity.this.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            WebViewActivity.this.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            WebViewActivity.this.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Records the code on the activity first, then logs its constant name. Any code not
            // listed falls to the default branch.
            WebViewActivity.this.onReceivedError(view, errorCode, description, failingUrl);
            switch (errorCode) {
                case WebViewClient.ERROR_AUTHENTICATION: // 서버에서 사용자 인증 실패
                    Logger.error("!ERROR_AUTHENTICATION");
                    break;
                case WebViewClient.ERROR_BAD_URL: // 잘못된 URL
                    Logger.error("!ERROR_BAD_URL");
                    break;
                case WebViewClient.ERROR_CONNECT: // 서버로 연결 실패
                    Logger.error("!ERROR_CONNECT");
                    break;
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE: // SSL handshake 수행 실패
                    Logger.error("!ERROR_FAILED_SSL_HANDSHAKE");
                    break;
                case WebViewClient.ERROR_FILE: // 일반 파일 오류
                    Logger.error("!ERROR_FILE");
                    break;
                case WebViewClient.ERROR_FILE_NOT_FOUND: // 파일을 찾을 수 없습니다
                    Logger.error("!ERROR_FILE_NOT_FOUND");
                    break;
                case WebViewClient.ERROR_HOST_LOOKUP: // 서버 또는 프록시 호스트 이름 조회 실패
                    Logger.error("!ERROR_HOST_LOOKUP");
                    break;
                case WebViewClient.ERROR_IO: // 서버에서 읽거나 서버로 쓰기 실패
                    Logger.error("!ERROR_IO");
                    break;
                case WebViewClient.ERROR_PROXY_AUTHENTICATION: // 프록시에서 사용자 인증 실패
                    Logger.error("!ERROR_PROXY_AUTHENTICATION");
                    break;
                case WebViewClient.ERROR_REDIRECT_LOOP: // 너무 많은 리디렉션
                    Logger.error("!ERROR_REDIRECT_LOOP");
                    break;
                case WebViewClient.ERROR_TIMEOUT: // 연결 시간초과
                    Logger.error("!ERROR_TIMEOUT");
                    break;
                case WebViewClient.ERROR_TOO_MANY_REQUESTS: // 페이지 로드중 너무 많은 요청 발생
                    Logger.error("!ERROR_TOO_MANY_REQUESTS");
                    break;
                case WebViewClient.ERROR_UNKNOWN: // 일반 오류
                    Logger.error("!ERROR_UNKNOWN");
                    break;
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME: // 지원되지 않는 인증 체계
                    Logger.error("!ERROR_UNSUPPORTED_AUTH_SCHEME");
                    break;
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                    Logger.error("!ERROR_UNSUPPORTED_SCHEME");
                    break;
                default:
                    Logger.error("OK");
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.info(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return WebViewActivity.this.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Shows page source that scripts send through webapp.viewSource, as red text over the web
     * view.
     */
    public class SourceViewerBridge {
        private TextView sourceView;

        @JavascriptInterface
        public void viewSource(final String source) {
            // JavaScript interface methods are called off the UI thread, so all view work is
            // posted to the UI thread.
            WebViewActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    BaseActivity activity =WebViewActivity.this.baseActivity;
                    if ( activity != null && !activity.isFinishing() ) {
                        WebView webView = getWebView();
                        // The text view and its scroll container are created and added to the web
                        // view only once per bridge. Later calls just replace the text.
                        if ( sourceView == null ) {
                            sourceView = new TextView(activity);
                            sourceView.setTextColor(Color.RED);
                            ScrollView sv = new ScrollView(activity);
                            sv.addView(sourceView);
                            webView.addView(sv);
                        }
                        sourceView.setText(source);
                    }
                }
            });
        }

    }

    /**
     * Receives the page's answer to the script built by checkBackJavascript.
     */
    public class BackKeyBridge {

        @JavascriptInterface
        public void hasBackJavascript(final boolean hasback, final String functionName) {

            // Moves to the UI thread because the back handling may call sendJavascript or navigate
            // the WebView.
            WebViewActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    WebViewActivity.this.onBackPressed(hasback, functionName);

                }
            });
        }
    }

    /**
     * Every download the page starts is queued in the system DownloadManager. A notification is
     * shown while it runs and after it completes. The user agent, content disposition and MIME
     * type are only logged.
     */
    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Logger.debug(url, userAgent, contentDisposition, mimetype, contentLength);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file is saved in the public Downloads directory under the URL's last path
            // segment. For ".../files/report.pdf?v=2" that name is "report.pdf", since the query
            // is not part of the path.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());

            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(request);

        }
    };
}
