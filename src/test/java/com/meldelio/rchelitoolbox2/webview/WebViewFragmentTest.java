/*
 * Robolectric tests for WebViewFragment hosted in a plain Activity. open() adds the fragment with
 * url and title arguments. loaded() plays the WebView engine's part: it pushes a history entry and
 * calls the client's onPageFinished. click() presses the fragment's buttons. One test covers
 * navigation, link handling and the screenshot gate's toast; the other checks that a blank url
 * finishes the host.
 */
package com.meldelio.rchelitoolbox2.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldelio.rchelitoolbox2.Host;
import com.meldelio.rchelitoolbox2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    private static final String PAGE = "https://toolbox.example/rc-helicopter-manuals/";

    private Activity host;

    @Before
    public void setUp() {
        Host.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void linksBackForwardAndRefreshActOnThePageAndCloseTheScreenshotGate() {
        WebView webView = open(PAGE);
        ShadowWebView page = shadowOf(webView);
        WebViewClient client = page.getWebViewClient();
        // The first load must be reported before any button is pressed; history then holds one
        // entry, so back and forward have nowhere to go.
        loaded(webView, PAGE);

        // Nowhere to go yet: back and forward do nothing.
        click(R.id.go_backward);
        click(R.id.go_forward);
        // Summing both counters checks in one assert that neither goBack nor goForward reached the
        // WebView.
        assertEquals(0, page.getGoBackInvocations() + page.getGoForwardInvocations());

        // Other schemes are blocked; a web link loads inside and closes the gate until it has loaded.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:pilot@toolbox.example"));
        // Returning false lets the WebView load the link itself, and this closes the gate, so the
        // screenshot press below only shows the toast.
        assertFalse(client.shouldOverrideUrlLoading(webView, PAGE + "blade"));
        click(R.id.take_screenshot);
        assertEquals("website has not loaded yet!", ShadowToast.getTextOfLatestToast());
        loaded(webView, PAGE + "blade");

        // History is now PAGE, then PAGE plus blade, so back lands on PAGE and forward returns to
        // blade.
        click(R.id.go_backward);
        assertEquals(PAGE, webView.getUrl());
        click(R.id.go_forward);
        assertEquals(PAGE + "blade", webView.getUrl());

        // Refresh loads the first url again and closes the gate until it has loaded.
        click(R.id.do_refresh);
        // Refresh goes to the first url, PAGE, not the blade page currently shown.
        assertEquals(PAGE, webView.getUrl());
        click(R.id.take_screenshot);
        assertEquals("website has not loaded yet!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBlankUrlClosesTheScreen() {
        // A url of only spaces must count as blank, not just an empty string.
        open("  ");
        assertTrue(host.isFinishing());
    }

    private WebView open(String url) {
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        arguments.putString("title", "Heli Manuals");
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(arguments);
        // commitNow builds the fragment's view at once, so the findViewById on the next line can
        // find the WebView.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host.findViewById(R.id.webView);
    }

    /** The host's part: the phone's WebView engine records the page in its history and reports it. */
    private static void loaded(WebView webView, String url) {
        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    private void click(int id) {
        host.findViewById(id).performClick();
    }
}
