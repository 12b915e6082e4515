package com.quaronia.popmovie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quaronia.popmovie.jsapi.JsApiMediator;
import com.quaronia.popmovie.library.LibraryActivity;
import com.quaronia.popmovie.library.model.LibraryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Starts the stand-in servers and the app in Robolectric, opens its screens and prints what they
 * show: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start("8765", "stubs/accounts.properties", "stubs/folios");
        try {
            System.out.println("popmovie " + MainApplication.VIEWER_VERSION + " started, stand-ins on http://localhost:8765");
            Activity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
            WebView page = (WebView) ((ViewGroup) library.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("Library screen shows " + shadowOf(page).getLastLoadedUrl());
            LibraryModel model = TestSupport.get(LibraryModel.class);
            TestSupport.await(() -> model.getCurrentStateChangingOperation() == null);
            shadowOf(Looper.getMainLooper()).idle();
            ((JsApiMediator) shadowOf(page).getJavascriptInterface(LibraryActivity.BRIDGE_NAME)).out(
                    "[{'event':{'type':'BridgeInitialized','bridgeLocation':'window.bridge'}},"
                    + "{'event':{'type':'LibraryAPIReady','version':'1.0.1','id':'library'}}]");
            System.out.println("The page is sent " + shadowOf(page).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }
}
