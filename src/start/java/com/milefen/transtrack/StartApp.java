package com.milefen.transtrack;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milefen.transtrack.activity.HomeActivity;

import org.junit.Test;

/**
 * The README's start command: the launcher activity under Robolectric against stubs/server,
 * signed in through the login form with the sample User account, then prints what the screen it
 * lands on shows. Not a test; the test run leaves it out.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        HomeActivity home = signIn(false, "demo", "demo123", "9876543210");
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        System.out.println("==== " + home.textViewToolBarTitle.getText() + " ====");
        print(home.findViewById(R.id.content_frame));
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
