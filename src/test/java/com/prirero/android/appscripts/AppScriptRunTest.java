package com.prirero.android.appscripts;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppScriptRunTest {

    @Test
    public void scriptRequiresAnotherModule() throws Throwable {
        try (ActivityScenario<PrireRoActivity> scenario = ScriptEvent.start()) {
            Object result = ScriptEvent.run("tests/greet", Collections.singletonMap("name", "Ada"));
            assertEquals("Hello, Ada!", String.valueOf(result));
        }
    }
}
