/*
 * Checks the Clear screen, which the keyboard opens for key code -9. Each clear button asks for
 * confirmation before blanking one of SoftKeyboard's three static recent-word lists. The licence
 * button shows the myeula asset. Each guide button opens a screen with an image and a dialog that
 * stays hidden once confirmed. The setup fills the lists with "word" by reflection, so a blanked
 * list can be told apart from one left untouched.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClearTest {
    private Clear clear;

    @Before
    public void openFromTheKeyboard() throws Exception {
        // Saves counter 0 and cuts the network, so the keyboard types without a licence check.
        Host.subscriber(0);
        Host host = new Host();
        for (String list : new String[] {"mostUsed", "mostUsed2", "mostUsed3"}) {
            List<String> words = ReflectionHelpers.getStaticField(SoftKeyboard.class, list);
            // fill keeps each list's size, so the later check can count its blank entries against
            // that size.
            Collections.fill(words, "word");
        }
        host.type(-9);
        // The intent the -9 key started is used to build Clear.
        clear = Robolectric.buildActivity(Clear.class, host.started()).setup().get();
    }

    private static List<String> recent(String list) {
        return ReflectionHelpers.getStaticField(SoftKeyboard.class, list);
    }

    private AlertDialog press(int button) {
        clear.findViewById(button).performClick();
        // Running the looper lets the confirmation dialog show, so getLatestDialog finds it.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsBlankTheirRecentListAfterConfirming() {
        int[] buttons = {R.id.buttonA, R.id.buttonB, R.id.buttonU};
        String[] lists = {"mostUsed", "mostUsed2", "mostUsed3"};
        for (int i = 0; i < 3; i++) {
            // The negative answer must leave the list as it was.
            answer(press(buttons[i]), DialogInterface.BUTTON_NEGATIVE);
            assertTrue(recent(lists[i]).contains("word"));
            answer(press(buttons[i]), DialogInterface.BUTTON_POSITIVE);
            // After the positive answer, every entry is "", since the count of "" equals the
            // list's size.
            assertEquals(Collections.frequency(recent(lists[i]), ""), recent(lists[i]).size());
            // A snackbar reports the clearing.
            assertEquals("Success!", ((TextView) clear.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        }
    }

    @Test
    public void licenceShowsItsText() throws Exception {
        Dialog dialog = press(R.id.buttonLicense);
        String eula;
        try (InputStream in = clear.getAssets().open("myeula")) {
            // The asset is read as UTF-8 so the dialog text can be compared exactly.
            eula = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals(eula, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private Activity guide(int button, Class<? extends Activity> screen) throws Exception {
        clear.findViewById(button).performClick();
        // The click must start the given guide screen; its intent is then used to build it.
        Intent started = shadowOf(clear).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    @Test
    public void guidesShowTheirImageAndRememberDontShowAgain() throws Exception {
        int[] buttons = {R.id.buttonGuide_a, R.id.buttonGuide_b};
        List<Class<? extends Activity>> screens = List.of(Guide_A.class, Guide_B.class);
        for (int i = 0; i < 2; i++) {
            Activity guide = guide(buttons[i], screens.get(i));
            SubsamplingScaleImageView image = guide.findViewById(R.id.pdf);
            // The image decodes off the main thread, so each try runs the looper, lays the view
            // out at 600 by 800 and draws it, until the source width is known or 500 tries have
            // passed.
            for (int tries = 0; image.getSWidth() == 0 && tries < 500; tries++) {
                shadowOf(Looper.getMainLooper()).idle();
                image.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                image.layout(0, 0, 600, 800);
                image.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(600, 800, android.graphics.Bitmap.Config.ARGB_8888)));
                Thread.sleep(20);
            }
            // A nonzero width shows the image was decoded; the source is 600 pixels wide.
            assertEquals(600, image.getSWidth());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The positive answer is remembered, so reopening the same guide shows no dialog.
            answer(dialog, DialogInterface.BUTTON_POSITIVE);
            ShadowDialog.reset();
            guide(buttons[i], screens.get(i));
            assertNull(ShadowDialog.getLatestDialog());
        }
    }
}
