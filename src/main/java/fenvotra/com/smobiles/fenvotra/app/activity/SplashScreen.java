package fenvotra.com.smobiles.fenvotra.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fenvotra.com.smobiles.fenvotra.R;

/**
 * SplashScreen class is used to show Splash Screen
 *
 */


public class SplashScreen extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Waits 3000 ms off the main thread. The finally block opens MainActivity even if the
        // sleep is interrupted, but not once Home or Back finished the splash during the wait (a
        // rotation, which finishes it too, still opens it).
        Thread timer = new Thread() {
            public void run() {
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // start new activity
                    Intent openMain = new Intent(SplashScreen.this, MainActivity.class);
                    if (!isFinishing() || isChangingConfigurations()) {
                        startActivity(openMain);
                    }
                }
            }
        };
        timer.start();


    }

    /**
     * Finishing on pause takes the splash off the back stack once MainActivity covers it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // destroy the current active activity
        finish();
    }


}
