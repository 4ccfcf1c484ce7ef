/*
 * Checks the suggestion bar: mixing of two dictionaries switched by key_alpha and key_beta,
 * tapping a suggestion, default suggestions, recent words kept through the preferences, offensive
 * words, glottal stops, the dictionary text form from TestGen, and the loading message. start()
 * turns off the named switches, builds a Host and waits in loaded() before a test types. tap()
 * turns a word into a touch position on the bar.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.preference.PreferenceManager;

import elnonor.keyboards.dineeng.generator.TestGen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * The switches are written before the Host is built so the new keyboard reads them; start()
     * only turns them off, so a later call keeps them off unless a test turns them back on.
     */
    private Host start(int... switchedOff) throws InterruptedException {
        for (int key : switchedOff) prefs.edit().putBoolean(context.getString(key), false).commit();
        Host.subscriber(0);
        Host host = new Host();
        host.loaded();
        return host;
    }

    /**
     * Taps the word in the suggestion bar.
     */
    private void tap(Host host, String word) {
        List<String> words = host.suggestions();
        assertTrue(words + " has " + word, words.contains(word));
        float x = 0;
        // Adds each word's length plus 4 up to and including the target and touches 2 short of
        // that; for a lone "hello" x is 9 and the touch lands at 7.
        for (String w : words.subList(0, words.indexOf(word) + 1)) x += w.length() + 4;
        CandidateView bar = host.bar();
        long now = SystemClock.uptimeMillis();
        // Down and up share the time and position, so they make a tap and not a swipe.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - 2, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x - 2, 5, 0));
        host.idle();
    }

    @Test
    public void bothDictionariesInterleaved() throws Exception {
        Host host = start();
        host.type("he");
        for (String word : host.suggestions()) assertTrue(word, word.startsWith("He"));
        host.type(" ya");
        List<String> words = host.suggestions();
        assertTrue(words.toString(), words.containsAll(Arrays.asList("yá'át'ééh", "yas", "yard")));
        // "yard" in second place shows the words of the two dictionaries taking turns.
        assertEquals("yard", words.get(1));
        host.type(" 'a");
        assertTrue(host.suggestions().contains("'aoo'"));
        // Two quick keys: the first key's search, done before the second came, shows nothing.
        host.type(" ");
        host.ime.onKey('y', null);
        // Joining the search thread after each key lets both searches finish before the main
        // looper runs; stepping one task at a time then sees exactly one change, holding the
        // second key's results.
        ReflectionHelpers.<Thread>getField(host.ime, "mThread").join();
        host.ime.onKey('a', null);
        ReflectionHelpers.<Thread>getField(host.ime, "mThread").join();
        List<String> before = host.suggestions();
        List<List<String>> shown = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            looper.runOneTask();
            if (!host.suggestions().equals(before)) shown.add(host.suggestions());
        }
        assertEquals(1, shown.size());
        assertTrue(shown.toString(), shown.get(0).contains("yard"));
    }

    @Test
    public void oneDictionaryAlone() throws Exception {
        Host host = start(R.string.key_alpha);
        host.type("ya");
        assertTrue(host.suggestions().contains("Yá'át'ééh"));
        assertFalse(host.suggestions().contains("yard"));
        // key_alpha is turned back on by hand, because start() can only turn switches off.
        prefs.edit().putBoolean(context.getString(R.string.key_alpha), true).commit();
        host = start(R.string.key_beta);
        host.type("ya");
        assertEquals(Arrays.asList("Yard"), host.suggestions());
    }

    @Test
    public void tappedSuggestionReplacesTheWordAndPunctuationReplacesItsSpace() throws Exception {
        Host host = start();
        host.type("ok hel");
        tap(host, "hello");
        assertEquals("Ok hello ", host.text());
        // Punctuation after a picked word takes the space the pick added: "hello " plus "!" gives
        // "hello! ".
        host.type("!");
        assertEquals("Ok hello! ", host.text());
    }

    @Test
    public void defaultSuggestionsWithNothingComposed() throws Exception {
        Host host = start();
        // Defaults are capitalised at the start of the field, lower case after "a ", and
        // capitalised again after shift.
        assertEquals(Arrays.asList("I", "'Aoo'", "Yes", "Dooda", "No", "Dóó"), host.suggestions());
        host.type("a ");
        assertEquals(Arrays.asList("I", "'aoo'", "yes", "dooda", "no", "dóó"), host.suggestions());
        host.type(-1);
        assertEquals("Yes", host.suggestions().get(2));
        // Without them, a swipe right with nothing composed picks nothing.
        host = start(R.string.key_defsug);
        // With key_defsug off, a swipe right with nothing composed leaves the field empty.
        host.ime.swipeRight();
        assertEquals("", host.text());
    }

    @Test
    public void recentWordsComeFirstAndOutliveTheService() throws Exception {
        Host host = start();
        host.type("ok hel");
        tap(host, "hello");
        // The lists are written after onDestroy returns, so the loop polls preference "19" until
        // it holds "hello".
        host.ime.onDestroy();
        while (!"hello".equals(prefs.getString("19", ""))) Thread.sleep(20);
        // A new process: the lists are read back from the preferences.
        for (String list : new String[] {"mostUsed", "mostUsed2", "mostUsed3"}) {
            // Clearing the static lists makes the next start() read them back from the
            // preferences.
            ReflectionHelpers.<List<?>>getStaticField(SoftKeyboard.class, list).clear();
        }
        host = start();
        host.type("he");
        assertEquals("Hello", host.suggestions().get(0));
    }

    @Test
    public void offensiveWordsFilteredOrLast() throws Exception {
        Host host = start();
        host.type("hel");
        // Offensive words are left out by default; with key_off turned off they come last instead.
        assertFalse(host.suggestions().contains("Hell"));
        host = start(R.string.key_off);
        host.type("hel");
        List<String> words = host.suggestions();
        assertEquals("Hell", words.get(words.size() - 1));
    }

    @Test
    public void glottalStopKeptAfterAVowelAndDroppedAfterAConsonant() throws Exception {
        Host host = start();
        host.type("sh");
        // 237 is the code point of "í", so "sh" becomes "shí".
        host.type(237);
        host.type(" 'a");
        tap(host, "'aoo'");
        host.type("kin 'a");
        tap(host, "'aoo'");
        // After the vowel of "Shí" the leading apostrophe of "'aoo'" stays; after the consonant
        // ending "kin" it is dropped, giving "aoo'".
        assertEquals("Shí 'aoo' kin aoo' ", host.text());
    }

    @Test
    public void dictionaryFormHoldsEachVowelAsOneCharacterAndGivesTypedTextBack() {
        TestGen form = new TestGen();
        for (String vowel : Wrap.specialChars()) {
            // Every special entry except those starting with "t" becomes one character in
            // dictionary form.
            if (!vowel.startsWith("t")) assertEquals(vowel, 1, form.toDictionary(vowel).length());
        }
        String typed = "Yiską́ago dį́į́' ǫ́ǫ į 'aoo' ńę́ á";
        // Converting to dictionary form and back must return exactly the typed text.
        assertEquals(typed, form.toTyped(form.toDictionary(typed)));
        // searchText for capitalised input must give the lower-case dictionary form, so capitals
        // find the same words.
        assertEquals(form.toDictionary("ą́ą́"), form.searchText("Ą́ą́", form.cap("Ą́ą́")));
        assertEquals(1, form.toDictionary("'").length());
    }

    @Test
    public void barSaysLoadingBeforeTheDictionaries() throws Exception {
        Host host = start();
        // With both dictionaries null, the bar shows the loading message in place of suggestions.
        ReflectionHelpers.setField(host.ime, "alpha", null);
        ReflectionHelpers.setField(host.ime, "beta", null);
        host.type("a");
        assertEquals(Arrays.asList("Loading, keep typing..."), host.suggestions());
    }
}
