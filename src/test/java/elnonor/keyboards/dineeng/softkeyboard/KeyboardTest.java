/*
 * Drives the soft keyboard service through a Host harness under Robolectric and checks what
 * typing, shift, delete, long-press popups, the symbols page, hardware keys, cursor moves, colour
 * settings and the enter key leave in the field or on screen. start() calls Host.subscriber(0) and
 * builds a fresh Host before each test, so no keyboard state carries over between tests. key() and
 * popup() reach the service's private input view by reflection, find keys by their first code and
 * long-press them directly. Picker replaces InputMethodManager's picker with a static flag, so a
 * test can see that the picker was asked for.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardTest.Picker.class)
public class KeyboardTest {
    /**
     * Records the input method picker, which Android shows over everything.
     */
    @Implements(InputMethodManager.class)
    public static class Picker extends ShadowInputMethodManager {
        /**
         * Static so the test can read it without the shadow instance; nothing resets it, so a test
         * sets it false before the action it checks.
         */
        static boolean shown;

        @Implementation
        protected void showInputMethodPicker() {
            // Setting the flag replaces the real picker, so nothing is drawn and the request can
            // still be asserted.
            shown = true;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private Host host;

    @Before
    public void start() {
        // The subscription state is set before the Host is built;
        // withoutTheSubscriptionKeysSwitchAway sets 3 and then rebuilds the Host in the same
        // order.
        Host.subscriber(0);
        host = new Host();
    }

    private LatinKeyboardView view() {
        // Reads the private field mInputView by name, so renaming that field breaks every helper
        // here; each call reads it again, so a view recreated by onCreateInputView is picked up.
        return ReflectionHelpers.getField(host.ime, "mInputView");
    }

    private Keyboard.Key key(int code) {
        // Only codes[0], the key's primary code, is compared, and the first key in layout order
        // wins; a code missing from the current keyboard, such as a letter while symbols show,
        // fails the test instead of returning null.
        for (Keyboard.Key key : view().getKeyboard().getKeys()) if (key.codes[0] == code) return key;
        throw new AssertionError("no key " + code);
    }

    /**
     * Long-presses the key and taps the popup's button.
     */
    private void popup(int code, int button, String label) throws Exception {
        // onLongPress is called directly instead of faking touch timing; idle() then runs posted
        // work such as showing the popup before isShowing is checked.
        view().onLongPress(key(code));
        host.idle();
        assertTrue(view().popup.isShowing());
        Button b = view().popup.getContentView().findViewById(button);
        // Checking the label before the click makes a popup with reordered buttons fail here
        // instead of inserting the wrong text.
        assertEquals(label, b.getText().toString());
        b.performClick();
        host.idle();
    }

    @Test
    public void lettersComposeAndSpaceCommits() throws Exception {
        host.type("yes");
        // A composing span starting at 0 shows that the word is still composing and not yet
        // committed.
        assertEquals(0, BaseInputConnection.getComposingSpanStart(host.field.getText()));
        host.type(" no ");
        // The first letter of the empty field is capitalised, and the trailing space commits the
        // word, so no composing span remains and the start reads -1.
        assertEquals("Yes no ", host.text());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.field.getText()));
    }

    @Test
    public void shiftGivesOneCapitalAndTwoQuickTapsLockCaps() throws Exception {
        host.type("ab");
        host.type(-1);
        host.type("cd");
        // The sleep keeps the earlier shift tap from pairing with the next one; quick() then sends
        // two shifts close together, which locks caps. Trace: "ab" gives "Ab", shift plus "cd"
        // gives "Cd", and lock plus "ef" gives "EF".
        Thread.sleep(900);
        host.quick(-1, -1);
        host.type("ef");
        assertEquals("AbCdEF", host.text());
    }

    @Test
    public void deleteRemovesOneCharacterOrAWholeVowel() throws Exception {
        host.type("ab");
        // -1001 inserts a vowel built from more than one character; one delete (-5) removes all of
        // it, and the next delete removes a single letter.
        host.type(-1001);
        assertEquals("Abą́", host.text());
        host.type(-5);
        assertEquals("Ab", host.text());
        host.type(-5);
        assertEquals("A", host.text());
    }

    @Test
    public void navajoKeysInsertTheirTextInTheCaseOfShift() throws Exception {
        host.type("x");
        assertEquals("tł", key(-1007).label.toString());
        // With shift off, codes -1001 to -1008 insert their lower-case text, including the two
        // letters "tł" from -1007.
        host.type(-1001, -1002, -1003, -1004, -1005, -1006, -1007, -1008);
        assertEquals("Xą́ę́į́įǫ́ǫtłń", host.text());
        // One shift capitalises only the first letter of a key's text ("Tł") and lasts for one
        // key; caps lock capitalises all of it ("TŁ").
        host.type(-1);
        assertEquals("Tł", key(-1007).label.toString());
        host.type(-1001);
        assertEquals("Xą́ę́į́įǫ́ǫtłńĄ́", host.text());
        Thread.sleep(900);
        host.quick(-1, -1);
        assertEquals("TŁ", key(-1007).label.toString());
        host.type(-1007);
        assertTrue(host.text().endsWith("Ą́TŁ"));
    }

    @Test
    public void longPressShowsThePopupKeys() throws Exception {
        host.type("x");
        // The first long-press on -1001 offers "á" on button one, the second offers "ą" on button
        // two, and 'q' offers the digit "1"; all three picks append to "X".
        popup(-1001, R.id.buttonOne, "á");
        view().onLongPress(key(-1001));
        host.idle();
        assertEquals("ą", ((Button) view().popup.getContentView().findViewById(R.id.buttonTwo)).getText().toString());
        view().popup.getContentView().findViewById(R.id.buttonTwo).performClick();
        host.idle();
        popup('q', R.id.buttonOne, "1");
        assertEquals("Xáą1", host.text());
    }

    @Test
    public void commaAndPeriodPopupsHideOpenClearPickAndSet() throws Exception {
        popup(',', R.id.buttonOne, "↓");
        // The comma popup's first button hides the keyboard, which shows up as a hideMySoftInput
        // call; its second button starts the Clear screen.
        assertTrue(host.system().contains("hideMySoftInput"));
        popup(',', R.id.buttonTwo, "☰");
        assertEquals(Clear.class.getName(), host.started().getComponent().getClassName());
        Picker.shown = false;
        // The flag is cleared first because it is static and an earlier test may have set it.
        popup('.', R.id.buttonOne, "⇄");
        assertTrue(Picker.shown);
        popup('.', R.id.buttonTwo, "☰");
        assertEquals(ImePreferences.class.getName(), host.started().getComponent().getClassName());
    }

    @Test
    public void symbolsKeySwitchesAndShiftSwapsPages() throws Exception {
        host.type(-2);
        // Key 0 shows which page is up: "1" on the first symbols page, "~" after shift, and "q"
        // back on letters; the suggestion bar is hidden while symbols show.
        assertEquals("1", view().getKeyboard().getKeys().get(0).label.toString());
        assertEquals(View.GONE, host.bar().getVisibility());
        host.type(-1);
        assertEquals("~", view().getKeyboard().getKeys().get(0).label.toString());
        // Shift returns to the first symbols page, '1' types a digit, and -2 goes back to letters,
        // so the field holds only "1".
        host.type(-1, '1', -2);
        assertEquals("q", view().getKeyboard().getKeys().get(0).label.toString());
        assertEquals("1", host.text());
    }

    @Test
    public void quickDoubleSpaceEndsTheSentence() throws Exception {
        host.type("hi");
        // Two spaces sent quickly after "Hi" become ". ", and the next word starts with a capital.
        host.quick(' ', ' ');
        host.type("ok");
        assertEquals("Hi. Ok", host.text());
    }

    @Test
    public void languageKeyAndHardwareKeys() throws Exception {
        host.type(-101);
        assertTrue(host.system().contains("switchToNextInputMethod"));
        host.press(KeyEvent.KEYCODE_Z);
        assertEquals("Z", host.text());
        // A space and a doubled letter follow the letter before them; only a dead accent combines.
        host.press(KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_L, KeyEvent.KEYCODE_SPACE,
                KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_K);
        assertEquals("Z all ok", host.text());
        // Enter before the keyboard was ever shown goes to the editor.
        SoftKeyboard unshown = Robolectric.setupService(SoftKeyboard.class);
        // false means the service does not consume Enter, so the event goes on to the editor.
        assertFalse(unshown.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
    }

    @Test
    public void aMovedCursorStaysAndComposesTheWordThere() throws Exception {
        StringBuilder text = new StringBuilder();
        // 1100 copies of the 10-character "word word " make 11000 characters, a long text ahead of
        // the cursor.
        for (int i = 0; i < 1100; i++) text.append("word word ");
        host.field.setText(text);
        host.field.setSelection(text.length());
        host.idle();
        host.type("ok");
        // 10502 lies inside the copy that starts at 10500, in its "word" (10500 to 10504); after
        // searched() the cursor must stay there and that whole word becomes the composing span.
        host.field.setSelection(10502);
        host.searched();
        assertEquals(10502, host.field.getSelectionStart());
        assertEquals(10500, BaseInputConnection.getComposingSpanStart(host.field.getText()));
        assertEquals(10504, BaseInputConnection.getComposingSpanEnd(host.field.getText()));
    }

    @Test
    public void everyColourAndBorderInflatesItsLayoutWithReadableLabels() throws Exception {
        int[] colours = {R.string.a_black, R.string.a_light, R.string.a_blue, R.string.a_turquoise, R.string.a_green,
                R.string.a_magenta, R.string.a_red, R.string.a_yellow, R.string.a_white, R.string.b_red};
        int[] backgrounds = {R.color.candidate_black, R.color.keyboardgray, R.color.candidate_blue, R.color.candidate_cyan,
                R.color.candidate_green, R.color.candidate_magenta, R.color.candidate_red, R.color.candidate_yellow,
                R.color.candidate_white, R.color.candidate_red};
        // colours and backgrounds are parallel arrays: entry i is a colour setting and the
        // background it must produce; b_red expects the same candidate_red as a_red.
        for (int i = 0; i < colours.length; i++) {
            for (boolean border : new boolean[] {false, true}) {
                // commit() writes synchronously, so the onCreateInputView call that follows reads
                // the new values.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString(context.getString(R.string.key_color), context.getString(colours[i]))
                        .putBoolean(context.getString(R.string.key_border), border).commit();
                View layout = host.ime.onCreateInputView();
                int background = ((ColorDrawable) layout.getBackground()).getColor();
                assertEquals(ContextCompat.getColor(context, backgrounds[i]), background);
                // The keyboard view itself is fully transparent, so the layout's background shows
                // through.
                assertEquals(0, layout.findViewById(R.id.keyboard).getBackground().getAlpha());
                // shadowOf reports the resource that the key background was created from, which
                // tells key_border from key_plain.
                int keyBackground = shadowOf((android.graphics.drawable.Drawable) ReflectionHelpers.getField(
                        layout.findViewById(R.id.keyboard), "mKeyBackground")).getCreatedFromResId();
                assertEquals(border ? R.drawable.key_border : R.drawable.key_plain, keyBackground);
                int text = ReflectionHelpers.getField(layout.findViewById(R.id.keyboard), "mKeyTextColor");
                // 4.5 is the WCAG AA minimum contrast for normal text; the failure message names
                // the colour setting.
                assertTrue(context.getString(colours[i]), contrast(text, background) >= 4.5);
            }
        }
    }

    private static double contrast(int a, int b) {
        // Contrast ratio is (lighter luminance + 0.05) / (darker + 0.05); white (1.0) on black
        // (0.0) gives 1.05 / 0.05 = 21, the highest possible.
        double la = Color.luminance(a) + 0.05, lb = Color.luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    @Test
    public void enterKeyShowsTheEditorsAction() {
        LatinKeyboard keyboard = new LatinKeyboard(context, R.xml.qwerty);
        Keyboard.Key enter = null;
        // Code 10 is newline; the loop keeps the last match.
        for (Keyboard.Key key : keyboard.getKeys()) if (key.codes[0] == 10) enter = key;
        keyboard.setImeOptions(context.getResources(), EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Search", enter.label.toString());
        assertNull(enter.icon);
        // With IME_FLAG_NO_ENTER_ACTION the key drops the action label and shows the return icon
        // instead.
        keyboard.setImeOptions(context.getResources(), EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        assertNull(enter.label);
        assertEquals(R.drawable.sym_keyboard_return, shadowOf(enter.icon).getCreatedFromResId());
    }

    @Test
    public void withoutTheSubscriptionKeysSwitchAway() throws Exception {
        // With subscriber(3) instead of 0, building the Host starts the Act screen, and a letter
        // key switches to the next input method instead of typing.
        Host.subscriber(3);
        host = new Host();
        assertEquals(Act.class.getName(), host.started().getComponent().getClassName());
        host.type("a");
        assertTrue(host.system().contains("switchToNextInputMethod"));
    }
}
