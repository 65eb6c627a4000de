/*
 * Shows the splash screen and first sends the user to AgreementActivity when the stored
 * isAgreement preference is true, which is also its default. MainActivity opens after one second
 * or at the first touch, whichever comes first. A CountDownLatch of one is the shared gate: a
 * timer thread and onTouchEvent both count it down, while a second thread waits on it and then
 * posts the switch to MainActivity onto the UI thread. Leaving the agreement with a canceled
 * result closes the splash instead.
 */
package com.garvevel.dvr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;

import com.garvevel.util.AppLog;
import com.summitech.avdeo.R;

import java.util.concurrent.CountDownLatch;

public class SplashActivity extends BaseActivity
{
    private static final String TAG = "SplashActivity";

    // Released after one second or on the first touch, whichever comes first
    private final CountDownLatch latch = new CountDownLatch(1);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SharedPreferences pref = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        boolean showStatement = pref.getBoolean("isAgreement", true);
        if (showStatement)
        {
            Intent intent = new Intent(this, AgreementActivity.class);
            // Request code 20 is matched in onActivityResult.
            startActivityForResult(intent, 20);
        }
        else
        {
            startCountdown();
            awaitAndStartMain();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20)
        {
            if (resultCode == Activity.RESULT_CANCELED)
            {
                finish();
            }
            else if (resultCode == Activity.RESULT_OK)
            {
                startCountdown();
                awaitAndStartMain();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        AppLog.logWithTag(TAG, "countDown...");
        // Counting down a latch already at zero does nothing, so later touches and the timer
        // cannot release it twice.
        latch.countDown();
        return true;
    }

    private void startCountdown()
    {
        Thread countDownTask = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                AppLog.logWithTag(TAG, "countDown...");
                latch.countDown();
            }
        });
        countDownTask.start();
    }

    private void awaitAndStartMain()
    {
        Thread mainTask = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Waiting on a background thread leaves the UI thread free to deliver the
                    // touch that may release the latch.
                    latch.await();
                    AppLog.logWithTag(TAG, "await completely");
                }
                catch (InterruptedException e)
                {
                    // An interrupted wait still goes on to open MainActivity.
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The user left the splash during the wait: the app stays closed.
                        if (isFinishing())
                        {
                            return;
                        }
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
        mainTask.start();
    }
}
