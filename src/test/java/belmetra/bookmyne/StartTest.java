package belmetra.bookmyne;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

    @Test
    public void freshInstallLoadsTheDefaultUrlBehindTheSplash() {
        start();
        assertEquals("https://library-app.example/mobile/app.html#home", loadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(appView.getPluginManager().shouldAllowBridgeAccess("https://library-app.example/mobile/app.html"));
    }
}
