package elnonor.keyboards.dineeng.softkeyboard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    @Test
    public void typesWords() throws Exception {
        Host.subscriber(0);
        Host host = new Host();
        host.type("yes no");
        assertEquals("Yes no", host.text());
    }
}
