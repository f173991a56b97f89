/*
 * Opens the library's MainActivity and types a request count into it. It then presses btnTest and
 * waits on the screen's public counters until every request has finished, then checks how many
 * succeeded.
 */
package com.obderia.android.activity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import cn.com.symedor.Host;
import com.obderia.basic.R;

/** The library's request test screen, opened by its explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firesTheTypedCountOfRequestsAndCountsTheAnswers() {
        // An explicit ComponentName is built with the app's package name and the class name of the
        // library's MainActivity.
        MainActivity screen = (MainActivity) host.start(new Intent().setComponent(
                new ComponentName(host.app.getPackageName(), MainActivity.class.getName())));
        ((EditText) screen.findViewById(R.id.etNumber)).setText("7");
        host.click(R.id.btnTest);
        // Polls at most 60 times, settling one second each, and stops once seven requests have
        // finished; all seven must have succeeded.
        for (int i = 0; i < 60 && screen.finish_count < 7; i++) {
            host.settle(1000);
        }
        assertEquals(7, screen.finish_count);
        assertEquals(7, screen.success_count);
        assertEquals(0, screen.failed_count);
    }

    @Test
    public void anEmptyCountFiresTheDefaultHundredAndAnEmptyListIsAnswered() {
        // Enterprise 600 gets an empty product list from the bank, and that answer must still
        // count as a success.
        host.bank.noProductTypes("600");
        MainActivity screen = (MainActivity) host.start(new Intent().setComponent(
                new ComponentName(host.app.getPackageName(), MainActivity.class.getName())));
        ((EditText) screen.findViewById(R.id.etNumber)).setText(""); // the count cleared
        host.click(R.id.btnTest);
        // With the count field empty the screen falls back to 100 requests, each waited for under
        // the same 60-round bound.
        for (int i = 0; i < 60 && screen.finish_count < 100; i++) {
            host.settle(1000);
        }
        assertEquals(100, screen.success_count);
    }
}
