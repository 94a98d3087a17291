/*
 * Starts the app the way the launcher does and checks what the main screen shows. launch() builds
 * the launcher intent's SplashScreen and polls in real time until it starts MainActivity, then
 * builds that activity from the intent the splash sent. NATIVE graphics mode lets the screen
 * actually be drawn into a bitmap for the PNG. The back-button case depends on launch() having
 * gone through the splash first.
 */
package fenvotra.com.smobiles.fenvotra.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import fenvotra.com.smobiles.fenvotra.R;
import fenvotra.com.smobiles.fenvotra.app.activity.MainActivity;
import fenvotra.com.smobiles.fenvotra.app.activity.SplashScreen;
import fenvotra.com.smobiles.fenvotra.app.util.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start and the back button. launcherOpensMainScreen is also the README's start command: it
 * prints what the main screen shows and saves its picture as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** Starts the manifest's launcher and follows the splash timer to the main screen. */
    static MainActivity launch() throws InterruptedException {
        // Resolving the launch intent from the package manager checks the manifest's launcher
        // entry rather than naming the class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("fenvotra.com.smobiles.fenvotra");
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, launch).setup();
        Intent next = null;
        // Polls every 50 ms, for up to 5 s in all. The test sleeps in real time and does not
        // advance the looper clock to reach the splash's next activity.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertNotNull("the splash opens nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        splash.pause();
        assertTrue("the splash stays on the back stack", splash.get().isFinishing());
        // Building MainActivity from the intent the splash sent, not a fresh one, keeps any extras
        // the splash put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    @Test
    public void launcherOpensMainScreen() throws Exception {
        MainActivity main = launch();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        ViewPager pager = main.getViewPager();
        assertEquals(3, tabs.getTabCount());
        assertEquals(0, pager.getCurrentItem());
        for (int i = 0; i < 3; i++) {
            // Index 1 of getCompoundDrawables is the top drawable, so each tab must show an icon
            // above its label.
            assertNotNull(((TextView) tabs.getTabAt(i).getCustomView()).getCompoundDrawables()[1]);
        }
        View recordTab = main.getViewPagerAdapter().getItem(0).getView();
        assertTrue(recordTab.isShown());
        assertNotNull(main.findViewById(R.id.adView));
        SharedPreferences prefs = main.getSharedPreferences("appSertings", 0);
        // After the first start the preferences hold a sample rate of 44100, and the in-memory
        // AppSettings matches them.
        assertEquals(44100, prefs.getInt("sampleRate", -1));
        assertEquals(44100, AppSettings.getInstance().getSampleRate());
        assertEquals(prefs.getString("recordPath", null), AppSettings.getInstance().getFilePath());
        // The record tab's summary label must show exactly the text that AppSettings builds from
        // the current values.
        assertEquals(AppSettings.getInstance().getRecordSummary(),
                ((TextView) recordTab.findViewById(R.id.txtRecordSummary)).getText().toString());

        System.out.println("Main screen: " + tabs.getTabCount() + " tabs (record, list, settings), tab "
                + pager.getCurrentItem() + " shown");
        printTexts(recordTab);
        View screen = main.getWindow().getDecorView();
        // The picture is taken at the decor view's laid-out size, which depends on the screen the
        // test runner emulates.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Only visible TextViews are printed, each under its resource entry name.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": "
                    + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void leavingTheSplashDuringItsWaitOpensNothing() throws Exception {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        splash.pause();
        // 3.5 s of real time. If the splash had been left before its wait ended, it should start
        // nothing.
        Thread.sleep(3500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void firstBackOffersTheAdAndSecondLeaves() throws Exception {
        MainActivity main = launch();
        // The first Back does not finish the activity and logs "NOT SHOWING" under the
        // PlayerActivity tag, since no ad is ready in the test.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("PlayerActivity").get(0).msg.contains("NOT SHOWING"));
        // The second Back leaves the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
