/*
 * Shows a web page passed in the fragment arguments, with a toolbar for screenshot, back, forward,
 * refresh and close. onCreateView reads the url and title, wires the buttons, and starts loading;
 * a WebViewClient keeps network links inside the view and marks when a page finishes. That loaded
 * flag is shared state: navigation clears it, page completion sets it, and the screenshot button
 * only works while it is set.
 */
package com.meldelio.rchelitoolbox2.webview;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelio.rchelitoolbox2.R;
import com.meldelio.rchelitoolbox2.utils.TakeAScreenshot;
import com.facebook.FacebookSdk;

public class WebViewFragment extends Fragment implements View.OnClickListener {

    private WebView webView;
    private TextView show_title;
    private ImageView take_screenshot, go_backward, do_cancel, do_refresh, go_forward;
    /**
     * True only from a page finishing until the next navigation, refresh, back or forward.
     */
    private boolean isWebViewLoaded = false;
    private String url = "";

    private void initVariables(View v){

        webView = v.findViewById(R.id.webView);
        show_title = v.findViewById(R.id.show_title);
        take_screenshot  = v.findViewById(R.id.take_screenshot);
        go_backward  = v.findViewById(R.id.go_backward);
        do_cancel  = v.findViewById(R.id.do_cancel);
        do_refresh  = v.findViewById(R.id.do_refresh);
        go_forward  = v.findViewById(R.id.go_forward);

        // Every button goes to onClick, which dispatches on the view id.
        take_screenshot.setOnClickListener(this);
        go_backward.setOnClickListener(this);
        do_cancel.setOnClickListener(this);
        do_refresh.setOnClickListener(this);
        go_forward.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_web_view, container, false);

        //RECEIVE DATA FROM BUNDLE
        Bundle bundle = getArguments();

        //set data to text views
        url = bundle.getString("url");

        TextView show_title = v.findViewById(R.id.show_title);
        show_title.setText(bundle.getString("title"));

        // Must run before startWebview, which uses the webView field it assigns.
        initVariables(v);

        startWebview();

        return v;
    }

    private void startWebview() {
        // A blank or whitespace-only url closes the hosting activity and loads nothing.
        if(url.trim().isEmpty()){
            getActivity().finish();
            return;
        }
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links load in this view and clear the loaded flag; returning true
                // for any other scheme means the view does not load it.
                if (URLUtil.isNetworkUrl(url)) {
                    isWebViewLoaded = false;
                    return false;
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                isWebViewLoaded = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors only show a message; the loaded flag is left as it was.
                Toast.makeText(FacebookSdk.getApplicationContext(), "Error occured! " + description, Toast.LENGTH_SHORT).show();

            }
        });

        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.take_screenshot:
                // Screenshots are refused until onPageFinished has set the flag, so a half-drawn
                // page is not captured.
                if(!isWebViewLoaded){
                    Toast.makeText(FacebookSdk.getApplicationContext(), "website has not loaded yet!", Toast.LENGTH_SHORT).show();
                    return;
                } else{
                    Toast.makeText(FacebookSdk.getApplicationContext(), "just took a screenshot!", Toast.LENGTH_SHORT).show();
                    TakeAScreenshot takeAScreenshot = new TakeAScreenshot(getActivity(), webView);
                    takeAScreenshot.takeScreenShot();
                }
                break;
            case R.id.go_backward:
                webGoBackward();
                break;
            case R.id.do_cancel:
                // Close is handled as a back press by the hosting activity.
                getActivity().onBackPressed();
                break;
            case R.id.do_refresh:
                // Refresh reloads the url from the arguments, not the current page: after
                // following a link, it returns to the starting page.
                isWebViewLoaded = false;
                startWebview();
                break;
            case R.id.go_forward:
                webGoForward();
                break;
            default:
                break;
        }
    }

    /**
     * Back and forward do nothing when there is no history in that direction. Otherwise they clear
     * the loaded flag until the page they go to finishes.
     */
    private void webGoBackward(){
        if (webView.canGoBack()) {
            isWebViewLoaded = false;
            webView.goBack();
        }
    }

    private void webGoForward(){
        if (webView.canGoForward()) {
            isWebViewLoaded = false;
            webView.goForward();
        }
    }
}
