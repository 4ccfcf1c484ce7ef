package elnonor.keyboards.dineeng.softkeyboard;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the keyboard on a field as Android does and types the text of -Dtext into it (README):
 * mvn -q test -Dtest=Start -Dtext="yes no". Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Host.subscriber(0);
        Host host = new Host();
        host.loaded();
        host.type(System.getProperty("text", "yes no"));
        System.out.println("Field: " + host.text());
        System.out.println("Suggestions: " + host.suggestions());
        for (Intent screen = host.started(); screen != null; screen = host.started()) {
            System.out.println("Started: " + screen.getComponent().getClassName());
        }
    }
}
