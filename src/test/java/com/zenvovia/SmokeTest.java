package com.zenvovia;

import static org.junit.Assert.assertNotNull;

import com.zenvovia.smallactivity.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        assertNotNull(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }
}
