/*
 * Shows a web page in a fragment with its own title bar and toolbar. onCreateView reads the url
 * and title arguments, binds the views and calls startWebview, which finishes the host activity
 * for a blank url and otherwise loads it with JavaScript enabled. A WebViewClient keeps
 * isWebViewLoaded false while navigating and true once a page finishes, and the screenshot button
 * does nothing but warn until it is true. Other buttons close through the activity's back
 * handling, reload the original url or step through history. The host is held in portrait while
 * attached and set to landscape on detach.
 */
package com.meldelio.rchelitoolbox2.pitchGauge;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelio.rchelitoolbox2.R;
import com.meldelio.rchelitoolbox2.utils.TakeAScreenshot;
import com.facebook.FacebookSdk;

@SuppressWarnings("NullableProblems")
public class WebViewPitchFragment extends Fragment implements View.OnClickListener {

    private WebView webView;
    private TextView show_title;
    private ImageView take_screenshot;
    private ImageView go_backward;
    private ImageView do_cancel;
    private ImageView do_refresh;
    private ImageView go_forward;
    private String url = "";
    /**
     * False from each navigation start until onPageFinished; gates the screenshot button.
     */
    private boolean isWebViewLoaded = false;

    private void initVariables(View rootView) {
        webView = rootView.findViewById(R.id.webView);
        show_title = rootView.findViewById(R.id.show_title);
        take_screenshot = rootView.findViewById(R.id.take_screenshot);
        go_backward = rootView.findViewById(R.id.go_backward);
        do_cancel = rootView.findViewById(R.id.do_cancel);
        do_refresh = rootView.findViewById(R.id.do_refresh);
        go_forward = rootView.findViewById(R.id.go_forward);

        take_screenshot.setOnClickListener(this);
        go_backward.setOnClickListener(this);
        do_cancel.setOnClickListener(this);
        do_refresh.setOnClickListener(this);
        go_forward.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);

        // Arguments are used without a null check, so the fragment must be created with a bundle
        // holding url and title, as PitchGaugeActivity does.
        final Bundle bundle = getArguments();
        url = bundle.getString("url");
        TextView titleBar = rootView.findViewById(R.id.show_title);
        titleBar.setText(bundle.getString("title"));

        initVariables(rootView);

        startWebview();

        return rootView;
    }

    private void startWebview(){

        // A blank url closes the whole host activity, not just this fragment.
        if (url.trim().isEmpty()){
            getActivity().finish();
            return;
        }
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Only http and https URLs stay in this WebView and reset the loaded flag; any other
            // scheme returns true, so the WebView does not load it.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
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

            // An error only shows a toast with its description; the loaded flag is left to
            // onPageFinished.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(FacebookSdk.getApplicationContext(), "Error occured! " + description, Toast.LENGTH_SHORT).show();
            }
        });

        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.do_cancel:
                // Goes through the activity's back handling, which pops this fragment's back-stack
                // entry.
                getActivity().onBackPressed();
                break;
            case R.id.do_refresh:
                // Refresh reruns startWebview, so it reloads the url from the arguments rather
                // than the page currently shown.
                isWebViewLoaded = false;
                startWebview();
                break;
            case R.id.go_backward:
                webGoBackward();
                break;
            case R.id.go_forward:
                webGoForward();
                break;
            case R.id.take_screenshot:
                if (!isWebViewLoaded) {
                    Toast.makeText(FacebookSdk.getApplicationContext(), "website has not loaded yet!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(FacebookSdk.getApplicationContext(), "just took a screenshot!", Toast.LENGTH_SHORT).show();
                new TakeAScreenshot(getActivity(),webView).takeScreenShot();
                break;
        }
    }

    private void webGoBackward(){
        // The loaded flag is cleared only when there is history to move to.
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

    @Override
    public void onAttach(Context context) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Detaching always requests landscape, whatever the orientation was before the fragment
        // attached.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onDetach();
    }
}
