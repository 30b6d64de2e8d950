/*
 * Hosts a full-screen WebView that loads the customer service page, with query parameters for the
 * game, login token, device and role, and passes the page's requests back to the SDK caller. The
 * page can reach Java in two ways: by navigating to a URL that starts with url_scheme, which
 * shouldOverrideUrlLoading catches, or by calling jsdatatosdk through the "rnsdkobj" bridge. Both
 * paths are accepted only while the shown page has the same scheme and host as CUS_URL, and both
 * end as a string map in handleJsDataMap. In that map, code 100 forwards text as OPEN_GM through
 * the static RNCallbackRef, and code 1 closes the screen. A file chooser request from the page
 * checks the storage permission, opens the image picker and answers the stored ValueCallback with
 * the picked Uri or with null.
 */
package com.rn.sdk.model;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.rn.sdk.PermissionRequestActivity;
import com.rn.sdk.RNCallback;
import com.rn.sdk.RNCode;
import com.rn.sdk.util.CurrentLoginUserUtil;
import com.rn.sdk.util.DeviceInfoUtil;
import com.rn.sdk.util.Logger;
import com.rn.sdk.util.MetadataUtil;
import com.rn.sdk.util.PermissionUtil;
import com.rn.sdk.util.ResIdUtil;
import com.rn.sdk.widget.LoadingView;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class RnCustomerServiceActivity extends Activity {

    /**
     * Callbacks reach the SDK caller only while this is non-null. quit() clears it, so it has to
     * be set again before each opening for results to arrive.
     */
    public static RNCallback RNCallbackRef;

    public static String CUS_URL = "https://faqs.example/";

    private int csWebViewContainerId;
    private LinearLayout csWebViewContainer;
    private WebView csWebView;
    /**
     * Guards onResume so the page is loaded only once. onResume runs again whenever the image
     * picker or the permission screen returns.
     */
    private volatile boolean isLoadingCalled=false;
    public static final String OPEN_SOURCE="open_source";
    public static final int FROM_SOURCE_DEFAULT=0;//From Others
    public static final int FROM_SOURCE_GAME=1;//From RN Game
    public static final int FROM_SOURCE_USER_CENTER=100;//From User Center
    public static final int FROM_SOURCE_LOGIN=200;//From Login
    /**
     * Only FROM_SOURCE_GAME changes behaviour: callClose sends CLOSE to the callback only for that
     * value.
     */
    private volatile int open_source=0;//From Whom?

    /**
     * Read from the Intent extras. A missing extra stays null, and buildParam then leaves that
     * parameter out of the URL.
     */
    private volatile String uid,roleid,serverid;

    /**
     * Prefix of navigation URLs that carry page-to-SDK requests. What follows it is an &-separated
     * key=value list, which handleJsDataUrl parses.
     */
    private String url_scheme="rnsdkjs://jstosdk/?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResIdUtil.getLayoutResId(getBaseContext(),"rn_customer_service_activity"));
        Intent intent=getIntent();
        if(intent!=null){
            open_source=intent.getIntExtra(OPEN_SOURCE,FROM_SOURCE_DEFAULT);
            uid=intent.getStringExtra("uid");
            roleid=intent.getStringExtra("roleid");
            serverid=intent.getStringExtra("serverid");
        }else{
            open_source=FROM_SOURCE_DEFAULT;
            uid=roleid=serverid="";
        }
        Logger.d("RnCustomerServiceActivity.onCreate called,open_source = "+open_source);
        // The container id is looked up by name at run time. The WebView is built in code and
        // fills that container.
        csWebViewContainerId=ResIdUtil.getIdResId(getBaseContext(),"rn_cs_wv_container");
        csWebViewContainer=(LinearLayout)findViewById(csWebViewContainerId);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        csWebView=new WebView(RnCustomerServiceActivity.this);
        csWebView.setLayoutParams(layoutParams);
        csWebViewContainer.addView(csWebView);
        WebSettings settings=csWebView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);//Must be true
        // Exposes the @JavascriptInterface method jsdatatosdk as window.rnsdkobj to any page
        // loaded in this view. For that reason jsdatatosdk checks the page origin itself.
        csWebView.addJavascriptInterface(this,"rnsdkobj");//Provide Java Interface To Js
        csWebView.setWebViewClient(webViewClient);
        csWebView.setWebChromeClient(webChromeClient);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!isLoadingCalled) {
            isLoadingCalled = true;
            showLoadingView();
            loading();
        }
    }

    /**
     * The query starts with "?gameid=" and gameid is appended unencoded. Each later parameter goes
     * through buildParam, which adds "&key=value" or nothing. For example, gameid 12, token "a b"
     * and no roleid give CUS_URL+"?gameid=12&token=a+b&deviceid=...".
     */
    private void loading(){
                //加载URL
                String gameid=MetadataUtil.getGameId(getBaseContext());
                String token= CurrentLoginUserUtil.getUser(getBaseContext()).getToken();
                String deviceid= DeviceInfoUtil.getDeviceId(getBaseContext());
                String brand=DeviceInfoUtil.getBrand();
                String appversion=DeviceInfoUtil.getAppVersionCode(getBaseContext());
                String sdkversion="v5.0.2";
                String roleid=buildParam("roleid",this.roleid);
                String server=buildParam("server",serverid);
                String deviceversion=buildParam("deviceversion",DeviceInfoUtil.getOsVersion());
                String os=buildParam("os","android");
                String params="?gameid="+gameid;
                params+=buildParam("token",token);
                params+=buildParam("deviceid",deviceid);
                params+=buildParam("brand",brand);
                params+=buildParam("appversion",appversion);
                params+=buildParam("sdkversion",sdkversion);
                params+=roleid;
                params+=server;
                params+=deviceversion;
                params+=os;
                String url=CUS_URL+params;//拼接完成，可以加载
                csWebView.loadUrl(url);//最后加载

    }

    /**
     * Returns "" when the key or value is null or empty, or when encoding throws. URLEncoder turns
     * a space into "+" and "&" into "%26", so a value cannot split the query into extra
     * parameters.
     */
    private String buildParam(String key,String param){
        if(!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(param)){
            try{
                String encodedParam= URLEncoder.encode(param,"utf-8");
                return "&"+key+"="+encodedParam;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return "";
    }

    //Drops the query part so the login token is not written to the log
    private static String stripQuery(String url){
        if(url==null){
            return null;
        }
        int index=url.indexOf('?');
        return index>=0?url.substring(0,index):url;
    }

    //Whether the given page belongs to the customer service site (same scheme and host as CUS_URL)
    private static boolean isServicePage(String pageUrl){
        if(TextUtils.isEmpty(pageUrl)){
            return false;
        }
        Uri base=Uri.parse(CUS_URL);
        Uri page=Uri.parse(pageUrl);
        String baseHost=base.getHost();
        String baseScheme=base.getScheme();
        return baseHost!=null&&baseScheme!=null
                &&baseHost.equalsIgnoreCase(page.getHost())
                &&baseScheme.equalsIgnoreCase(page.getScheme());
    }

    private WebViewClient webViewClient=new WebViewClient(){

        //用户与Js交互的入口
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("try to load => "+url);
            //首先判断是否为通信链接
            if(url.startsWith(url_scheme)){
                //Js请求功能
                if(isServicePage(view.getUrl())){
                    handleJsDataUrl(url);
                }else{
                    Logger.e("ignored js request from page => "+stripQuery(view.getUrl()));
                }
            }else{
                //页面加载
                view.loadUrl(url);
            }
            // Returning true for every URL means the WebView never navigates by itself. Ordinary
            // URLs are loaded again through loadUrl in this same view, and scheme URLs are
            // consumed without any navigation.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.d("onPageStarted => "+stripQuery(url));
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.d("onPageFinished => "+stripQuery(url));
            super.onPageFinished(view, url);
            // Runs after every page, not only the first. dismissLoadingView does nothing once the
            // dialog is hidden.
            dismissLoadingView();
        }
    };

    public void handleJsDataUrl(String dataUrl){
        Logger.e("handleJsDataUrl => "+dataUrl);
        HashMap<String,String> dataMap=new HashMap<>();
        if(!TextUtils.isEmpty(dataUrl)) {
            dataUrl = dataUrl.replace(url_scheme, "");
            Logger.d("parsing js callback data => "+dataUrl);
            String[] params = dataUrl.split("&");
            if (params != null && params.length > 0) {
                for (String param : params) {
                    if (param != null && param.contains("=")) {
                        String[] valArray = param.split("=");
                        // Pairs that split into anything other than two parts are skipped. This
                        // covers "a=b=c", and also "text=", because split drops the trailing empty
                        // part. With a duplicate key, the last pair wins. Decoding then gives
                        // {code:"100", text:"hi there"}.
                        if (valArray != null && valArray.length == 2) {
                            dataMap.put(valArray[0], URLDecoder.decode(valArray[1]));
                        }
                    }
                }
            }
        }
        // A null or empty URL reaches this call with an empty map, which handleJsDataMap treats as
        // no request.
        handleJsDataMap(dataMap);
    }

    //All In HashMap
    public void handleJsDataMap(HashMap<String,String> jsDataMap){
        Logger.e("handleJsDataMap called in thread = "+Thread.currentThread().getId());

        // MIN_VALUE means "no code", and neither branch below matches it. A non-numeric code
        // throws NumberFormatException, which the catch absorbs, so it also does nothing.
        int code=Integer.MIN_VALUE;
        try{
            String data="";
            String codeStr=jsDataMap.get("code");
            if(codeStr!=null&&!TextUtils.isEmpty(codeStr)){
                code=Integer.parseInt(codeStr);
            }

            // Codes other than 100 and 1 are ignored. A missing or empty text is sent as "", never
            // as null.
            if(code==100){
                data=jsDataMap.get("text");
                if(data==null||TextUtils.isEmpty(data)){
                    data="";
                }
                callGM(data);
            }else if(code==1){
                callClose();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The back key, a close request from the page and a cancelled loading dialog all end here. The
     * CLOSE callback has to run before quit(), because quit() sets RNCallbackRef to null.
     */
    private void callClose(){//code = 1
        Logger.d("RnCustomerServiceActivity.callClose");
        if(open_source==FROM_SOURCE_GAME){
            callback(RNCode.CLOSE,"close",null);
        }
        quit();
    }

    private void callGM(String data){//code = 100
        Logger.d("RnCustomerServiceActivity.callGM => "+data);
        callback(RNCode.OPEN_GM,data,null);
    }

    /**
     * Exceptions thrown by the caller's callback are caught and printed, so they do not reach the
     * WebView or UI code that triggered it.
     */
    private void callback(int code, String message, Object data) {
        try {
            if(RNCallbackRef!=null){
                RNCallbackRef.onCompleted(code,message,data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cancelling the loading dialog closes the whole screen through callClose, the same as a close
     * request from the page.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            loadingCancelled();
        }
    };

    private void loadingCancelled(){
        Log.e("rn", "loading orders is cancelled");
        callClose();
    }

    private LoadingView mLoadingView = null;
    private volatile boolean loadingCalled = false;
    /**
     * The dialog is created and shown at most once per activity, because both loadingCalled and
     * the null check block a second show. dismissLoadingView only hides it, so later pages never
     * show it again.
     */
    private void showLoadingView(){
        if(!loadingCalled){
            if(mLoadingView == null){
                mLoadingView = new LoadingView(RnCustomerServiceActivity.this);
                mLoadingView.setOnCancelListener(cancelListener);
                loadingCalled = true;
                mLoadingView.show();
            }
        }
    }

    private void dismissLoadingView(){
        if(mLoadingView != null && mLoadingView.isShowing()){
            mLoadingView.dismiss();
        }
    }

    /**
     * The WebView calls bridge methods on its own background thread. The work is moved to the UI
     * thread because csWebView.getUrl() and handleJsDataMap, which can finish the activity, must
     * run there.
     */
    @JavascriptInterface
    public void jsdatatosdk(String jsJSONData){
        Logger.e("Js Passed Data => "+jsJSONData);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After quit() or onDestroy, csWebView is null. pageUrl is then null,
                // isServicePage returns false, and late data is dropped.
                String pageUrl=csWebView==null?null:csWebView.getUrl();
                if(!isServicePage(pageUrl)){
                    Logger.e("ignored js data from page => "+stripQuery(pageUrl));
                    return;
                }
                HashMap<String,String> dataMap=new HashMap<>();
                try{
                    // optString turns each value into a string, so {"code":1} gives "1", the same
                    // as the URL path. Malformed JSON leaves the map empty, and then nothing
                    // happens.
                    JSONObject json=new JSONObject(jsJSONData);
                    Iterator<String> keys=json.keys();
                    while(keys.hasNext()){
                        String key=keys.next();
                        dataMap.put(key,json.optString(key));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                handleJsDataMap(dataMap);
            }
        });
    }

    private WebChromeClient webChromeClient=new WebChromeClient(){

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        // Not a public WebChromeClient method: older WebViews call it by name.
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            Logger.d("webChromeClient.openFileChooser(...) called");
            // Only one pending callback of each kind is kept. A newer request replaces the stored
            // one.
            uploadMessage = valueCallback;
            checkPermissionBeforeSelecting();
        }

        @Override
        //ANDROID L+,必须是 public boolean onShowFileChooser(
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Logger.d("webChromeClient.onShowFileChooser(...) called");
            // Returning true tells the WebView that this code will answer filePathCallback.
            // displayImage or failedToSelectTheImage answers it with the picked Uri or with null.
            uploadMessageAboveL = filePathCallback;
            checkPermissionBeforeSelecting();
            return true;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never goes back in the WebView history. It closes the screen through
        // callClose, so a game-opened screen still reports CLOSE.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Log.e("rn", "try to go back");
            callClose();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Removes the WebView from its parent before destroying it. Setting the field to null makes
     * onDestroy skip a second release, and it makes jsdatatosdk drop late data.
     */
    public void quit(){
        if(csWebView!=null){
            Log.e("rn", "try to destroy the csWebView");
            try{
                csWebView.clearHistory();
                ((ViewGroup)csWebView.getParent()).removeView(csWebView);
                csWebView.destroy();
                csWebView=null;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        RNCallbackRef=null;
        finish();
    }


    /**
     * onActivityResult uses this value to recognise the picker's result among other activity
     * results.
     */
    private static final int SELECT_IMAGE_REQUEST_CODE=2001;
    private volatile Uri currentSelectedImageUri;
    private volatile ValueCallback<Uri[]> uploadMessageAboveL;
    private volatile ValueCallback<Uri> uploadMessage;

    //Open System Image Gallery
    private void checkPermissionBeforeSelecting() {

        Logger.d("checkPermissionBeforeSelecting() called");

        boolean isPermissionGranted = PermissionUtil.isPermissionGranted(
                getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        // When the permission is denied, the pending chooser callback gets null, so the page is
        // not left waiting for an answer.
        if (isPermissionGranted) {
                selectImage();
        } else {
            PermissionRequestActivity.launchActivity(RnCustomerServiceActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    "",
                    new PermissionRequestActivity.ResultCallback() {
                        @Override
                        public void onCompleted(int code,
                                                   String message, HashSet<String> permissions) {
                            if (code == RNCode.OK) {
                                selectImage();
                            } else {
                                Logger.e("Manifest.permission.READ_EXTERNAL_STORAGE is not granted");
                                failedToSelectTheImage();
                            }
                        }
                    });
        }
    }

    private void selectImage(){
        Logger.d("selectImage() called");
        Intent intent;
        // Below API 19, GET_CONTENT with an image type is used. From API 19 on, ACTION_PICK opens
        // the external media images table.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            //Kitkat-
            intent=new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }else{
            //Kitkat+
            intent=new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        }
        startActivityForResult(intent,SELECT_IMAGE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==SELECT_IMAGE_REQUEST_CODE){
            // With no pending chooser callback there is nothing to answer, so the result is
            // ignored.
            if(uploadMessage==null&&uploadMessageAboveL==null){
                return;
            }
            if(resultCode==RESULT_OK&&data.getData()!=null){
                //Result Callback With Image Uri
                handleSelectedImage(data.getData());
            }else{
                Logger.e("onActivityResult => failed to select the image");
                failedToSelectTheImage();
            }
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    //Image Uri Should Be Processed
    private void handleSelectedImage(Uri uri){
        // Stored because displayImage hands this Uri back to the page, not the resolved path. The
        // path serves only to confirm that the image resolves.
        currentSelectedImageUri=uri;
        Logger.d("selected image uri => "+currentSelectedImageUri);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            //Kitkat+
            handleImageOnKitKat(currentSelectedImageUri);
        }else {
            //Before Kitkat
            handleImageBeforeKitKat(currentSelectedImageUri);
        }
    }

    //Kitkat+
    private void handleImageOnKitKat(Uri uri){
        String imagePath=null;
        // A media document id such as "image:42" is split at the colon and queried as _id=42 in
        // the external images table. A numeric downloads id is resolved through public_downloads.
        // Other document authorities leave imagePath null, which counts as a failure.
        if(DocumentsContract.isDocumentUri(this,uri)){
            String docId=DocumentsContract.getDocumentId(uri);
            if("com.android.providers.media.documents".equals(uri.getAuthority())){
                //Parse With ID Number
                String id=docId.split(":")[1];
                String selection=MediaStore.Images.Media._ID+"="+id;
                imagePath=getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,selection);
            }else if("com.android.providers.downloads.documents".equals(uri.getAuthority())&&TextUtils.isDigitsOnly(docId)){
                Uri contentUri=ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),Long.valueOf(docId));
                imagePath=getImagePath(contentUri,null);
            }
        }else if("content".equalsIgnoreCase(uri.getScheme())){
            //Ordinary File
            imagePath=getImagePath(uri,null);
        }else if("file".equalsIgnoreCase(uri.getScheme())){
            imagePath=uri.getPath();
        }
        displayImage(imagePath);
    }

    //Before Kitkat
    private void handleImageBeforeKitKat(Uri uri){
        String imagePath=getImagePath(uri,null);
        displayImage(imagePath);
    }

    private String getImagePath(Uri uri,String selection){
        String path=null;
        // Reads the DATA column of the first row. The result is null when the query returns no
        // cursor or no rows, and the cursor is closed in every case.
        Cursor cursor=getContentResolver().query(uri,null,selection,null,null);
        if(cursor!=null){
            try{
                if(cursor.moveToFirst()){
                    path=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
            }finally{
                cursor.close();
            }
        }
        return path;
    }

    private void displayImage(String imagePath){
        // A null or empty path counts as a failure. At most one callback is answered, and the
        // Uri[] callback takes priority when both are set.
        if(!TextUtils.isEmpty(imagePath)){
            Logger.d("successfully selected image,file path => "+imagePath);
            if(uploadMessageAboveL!=null){
                uploadMessageAboveL.onReceiveValue(new Uri[]{currentSelectedImageUri});
                uploadMessageAboveL=null;
            }else if(uploadMessage!=null){
                uploadMessage.onReceiveValue(currentSelectedImageUri);
                uploadMessage=null;
            }
        }else{
            failedToSelectTheImage();
        }
    }

    private void failedToSelectTheImage(){
        Logger.e("failed to select the image for uploading");
        // The callback is answered with null and then cleared, so it can be answered only once.
        if(uploadMessageAboveL!=null){
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL=null;
        }else if(uploadMessage!=null){
            uploadMessage.onReceiveValue(null);
            uploadMessage=null;
        }
    }

    @Override
    protected void onDestroy() {
        // quit() has already released the page when it closed this screen; any other end of the
        // screen releases it here.
        if(csWebView!=null){
            ((ViewGroup)csWebView.getParent()).removeView(csWebView);
            csWebView.destroy();
            csWebView=null;
        }
        super.onDestroy();
    }

}
