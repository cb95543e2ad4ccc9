/*
 * Shows a fixed page in an in-app WebView with JavaScript enabled, keeps every followed link
 * inside the same view, and maps the back key onto the page history.
 */
package com.renlavex.babyworks.ui.infocenter;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlavex.babyworks.R;
import com.renlavex.babyworks.model.MyApplication;
import com.renlavex.babyworks.ui.login.UmengActivity;

public class OfficialWeiboActivity extends UmengActivity {

	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.official_weibo);
		MyApplication.getInstance().addActivity(this);
		
		webview = (WebView) findViewById(R.id.webview);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		webview.loadUrl("http://weibo.example/officialpage");
		//如果不设置WebViewClient，请求会跳转系统浏览器
		webview.setWebViewClient(new MyWebViewClient());
	}
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back steps through the WebView's history first and finishes the activity once none is
        // left; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {  
        	webview.goBack(); //goBack()表示返回WebView的上一页面  
            return true;  
        } else if(keyCode == KeyEvent.KEYCODE_BACK && !webview.canGoBack()){
        	finish();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }  
	
	public class MyWebViewClient extends WebViewClient { 
		
		/**
		 * Loading each requested URL in the same view and returning true keeps the system browser
		 * from opening it.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
			view.loadUrl(url);
			//相应完成返回true
			return true;
		}
	}

}
