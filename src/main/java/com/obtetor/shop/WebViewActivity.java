/*
 * Shows a web page, given by the url extra, in a WebView under a title bar, with JavaScript, DOM
 * storage and cookies turned on. initViews sets up the settings, the bar buttons, a JavaScript
 * bridge, a chrome client and a page client, then loads the URL behind a progress dialog that the
 * page client cancels when a page finishes. Image picking for file inputs runs through the chrome
 * client: it keeps the page's callback in mFilePathCallback and starts a chooser with request code
 * 123, and onActivityResult answers that callback and clears it. The back key and the left bar
 * button step back through page history before closing.
 */
package com.obtetor.shop;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtetor.common.utils.JavaScriptInterface;
import com.obtetor.common.utils.MProgressDialogUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.views.TopView;
import com.obtetor.shop.app_32.R;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.webview_activity)
public class WebViewActivity extends Activity {
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * Injected from the launching intent's extras and loaded by initViews, so launch must supply
     * it.
     */
    @Extra
    String url;
    /**
     * Used as the title bar text.
     */
    @Extra
    String title;
    @ViewById
    WebView wv_contents;
    TopView mTopView;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    public static void launch(Context _context, String title, String url) {
        WebViewActivity_.intent(_context).title(title).url(url).start();
    }

    /**
     * Runs after the layout is inflated and wv_contents is injected, so the WebView is non-null
     * here. Both clients are installed before loadUrl, so the first page load already uses them.
     */
    @AfterViews
    void initViews() {
        setWebViewSetting(wv_contents);
        mTopView = new TopView(this);
        mTopView.setTitle(title);
        mTopView.setRightButtomText("退出", 15.0F, R.color.white);
        mTopView.setOnTopViewButtonListener(new AbstractButtonListener() {
            @Override
            public void onLeftClicked() {
                // Mirrors onKeyDown: each press goes one history step back, and the activity
                // closes only when the WebView has no earlier page.
                if (wv_contents.canGoBack()) {
                    wv_contents.goBack();
                } else {
                    finish();
                }
            }

            @Override
            public void onRightClicked() {

                // The right button closes the screen at once, whatever page history exists.
                finish();
            }
        });

        // Exposes a JavaScriptInterface instance to page scripts as window.UploadFileSelect;
        // scripts can reach it because setWebViewSetting enables JavaScript.
        wv_contents.addJavascriptInterface(new JavaScriptInterface(this), "UploadFileSelect");

        wv_contents.setWebChromeClient(new WebChromeClient() {
            private ValueCallback<Uri[]> filePathCallback = null;

            // Confirms every alert at once and returns true, so no dialog is drawn and the page
            // script carries on without waiting for the user.
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                System.out.println("输出：onJsAlert");
                result.confirm();
                return true;
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                System.out.println("输出：onPermissionRequest");
                // The decision is posted to the UI thread. The request is answered once, either by
                // granting every resource it asked for or by denying it.
                WebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    @TargetApi(21)
                    public void run() {
                        // An origin is scheme and host only: the page's path never reaches it.
                        if ("http".equals(request.getOrigin().getScheme()) && "bbs.example".equals(request.getOrigin().getAuthority())) {
                            request.grant(request.getResources());
                        } else {
                            request.deny();
                        }
                    }
                });
            }

            // WebView calls this when a file input is tapped. Returning true means this code takes
            // on answering filePathCallback, which onActivityResult does for request code 123.
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {

                System.out.println("输出：onShowFileChooser");

                // A callback still pending from an earlier chooser is answered with null before it
                // is replaced, so it is not left without a value.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        takePictureIntent = null;
                    }
                }

                // The chooser's main entry is any openable content with an image MIME type;
                // intents in intentArray are offered beside it.
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    // With an empty array the chooser lists only the content pickers.
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // 123 is the request code that onActivityResult checks to route the picked image
                // back to mFilePathCallback.
                startActivityForResult(chooserIntent, 123);

                return true;
            }

            private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
                mUploadMessageForAndroid5 = uploadMsg;
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
            }
        });

        wv_contents.setWebViewClient(new MyWebViewClient());
        System.out.println("webview==url:" + url);
        // The dialog shown here stays up until MyWebViewClient.onPageFinished cancels it.
        MProgressDialogUtil.show(this, "loading", "", true);
        wv_contents.loadUrl(url);

    }

    /**
     * Page client that keeps navigation inside this WebView and closes the loading dialog.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("输出一次url1" + url);
            // Loads the new URL in this same view and returns true, so the link is not handed to
            // another app. Each followed link stays in this WebView's history, which the back
            // handling walks.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Cancels the dialog from initViews. This runs after every finished page, so later
            // navigations call cancel as well.
            MProgressDialogUtil.cancel();
        }

    }

    /**
     * Page callback waiting for the chooser result. onShowFileChooser sets it and onActivityResult
     * resets it to null once answered, so a non-null value means an answer is still owed.
     */
    private ValueCallback<Uri[]> mFilePathCallback = null;

    /**
     * Enables JavaScript, DOM storage, zoom with built-in controls and windows opened by script,
     * and keeps network images loading. It also makes the process-wide CookieManager accept
     * cookies, which affects every WebView in the app.
     */
    private void setWebViewSetting(WebView webview) {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 置：是否允许webview使用DOM storage，默认值是false
        webSettings.setDomStorageEnabled(true);
        // 用WebView显示图片，可使用这个参数
        webSettings.setBlockNetworkImage(false);
        // 启用内置的缩放装置
        webSettings.setBuiltInZoomControls(true);
        webSettings.supportMultipleWindows();
        // android 支持通过js打开新的页面
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 让WebView支持缩放
        webSettings.setSupportZoom(true);
        // With the wide viewport off, the page is laid out at the WebView's own width.
        webSettings.setUseWideViewPort(false);
        CookieManager.getInstance().setAcceptCookie(true);
    }

    //监听物理按键，具体返回键
    @Override
    public boolean onKeyDown(
            int keyCode, KeyEvent event) {
        // Back goes one page back and consumes the key while the WebView has history. Every other
        // key, and back on the first page, falls through to the default handling, which finishes
        // the activity for back.
        boolean result = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_contents.canGoBack()) {
            this.wv_contents.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent intent) {
        // Only the chooser started with request code 123 is handled here, and only while its
        // callback is pending. Any other result goes to the superclass.
        if (requestCode == 123 && mFilePathCallback != null) {
            // Gives a one-element array when the returned intent carries a data URI, and null when
            // the picker returned no intent or no data.
            Uri[] results = intent == null || intent.getData() == null ? null : new Uri[]{intent.getData()};
            // A cancelled or failed pick answers with null, which WebView takes as no file chosen.
            // Both branches reset the field, so the next onShowFileChooser finds nothing to
            // cancel.
            if (resultCode == Activity.RESULT_OK) {
                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            } else {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public String html = "<html>\n" +
            "    <script language=\"javascript\">\n" +
            "        /* This function is invoked by the activity */\n" +
            "        function wave() {\n" +
            "         + window.UploadFileSelect.openUploadFile();\n" +
            "        }\n" +
            "        function wava() {\n" +
            "         + alert(\"hello\");\n" +
            "        }\n" +
            "    </script>\n" +
            "    <body>\n" +
            "     <div data-role=\"content\">" +
            "       <form method=\"POST\" enctype=\"multipart/form-data\">" +
            "        <button value=\"say hello\" onclick=\"window.UploadFileSelect.openUploadFile()\" data-theme=\"e\"></button>" +
            "        <button value=\"get json data\" onclick=\"wava()\" data-theme=\"e\"></button>" +
            "        <input id=\"upload_file\" type=\"file\" value=\"upload\"  name=\"file\"/>" +
            "        <input type=\"submit\" value=\"Submit\" />" +
            "       </form>" +
            "      </div>" +
            "    </body>\n" +
            "</html>";


}
