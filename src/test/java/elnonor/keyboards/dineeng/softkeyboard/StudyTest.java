/*
 * Exercises the three study screens Flash, Multi and Spell: flash-card paging, multiple-choice
 * scoring with retry and counted misses, spelling checks, every topic in both directions, and the
 * title language. Each screen reads mode, topic, direction and order from the default preferences,
 * so settings() writes them before the screen is built. fromStudyKey opens a screen the way the
 * keyboard does, through the study key and the intent it starts. answers() rebuilds the accepted
 * answers from Datum, so a test can find right and wrong buttons whatever order the screen shows
 * them in, and OTHER supplies alternative spellings that Spell also accepts.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StudyTest {
    private static final String[] TOPICS = {"Numbers 1 to 10", "Numbers 11 to 20", "Days", "Ordinals", "Colors"};
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    private void settings(int mode, String topic, boolean navajoFirst) {
        // key_order is always false, and the flash test relies on the words coming in list order,
        // "one" before "two"; commit() writes synchronously so the screen built next reads these
        // values.
        prefs.edit().putString(context.getString(R.string.key_mode), context.getString(mode))
                .putString(context.getString(R.string.key_topic), topic)
                .putBoolean(context.getString(R.string.key_studylang), navajoFirst)
                .putBoolean(context.getString(R.string.key_order), false).commit();
    }

    /**
     * The study screen that the keyboard's study key opens.
     */
    private <T extends Activity> T fromStudyKey(int mode, String topic, Class<T> screen) throws Exception {
        settings(mode, topic, false);
        Host.subscriber(0);
        Host host = new Host();
        // -102 is the study key; which screen it starts depends on key_mode, and the assertion
        // checks that class.
        host.type(-102);
        Intent started = host.started();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The answers that the topic gives the prompt, in the direction asked.
     */
    private static Set<String> answers(String topic, boolean navajoFirst, String prompt) {
        List<List<String>> vals = new Datum().getVals(topic);
        // List 0 holds the words shown first when navajoFirst is false ("one"), and list 1 their
        // translations; navajoFirst swaps which list gives the prompts.
        List<String> prompts = vals.get(navajoFirst ? 1 : 0), answers = vals.get(navajoFirst ? 0 : 1);
        Set<String> set = new HashSet<>();
        // A set, because a prompt may appear on several rows, and the answer on each of those rows
        // counts as right.
        for (int i = 0; i < prompts.size(); i++) if (prompts.get(i).equals(prompt)) set.add(answers.get(i));
        return set;
    }

    @Test
    public void flashCardsShowWordTranslationNextAndPrevious() throws Exception {
        Activity flash = fromStudyKey(R.string.a_flash, context.getString(R.string.a_nums), Flash.class);
        assertEquals("one", text(flash, R.id.word));
        click(flash, R.id.proceed);
        assertEquals("t'ááłá'í", text(flash, R.id.word));
        click(flash, R.id.proceed);
        assertEquals("two", text(flash, R.id.word));
        click(flash, R.id.previous);
        assertEquals("one", text(flash, R.id.word));
    }

    @Test
    public void multipleChoiceScoresRetriesAndCountsMisses() throws Exception {
        Activity multi = fromStudyKey(R.string.a_multi, "Days", Multi.class);
        int[] buttons = {R.id.btn_a, R.id.btn_b, R.id.btn_c, R.id.btn_d};
        Set<String> right = answers("Days", false, text(multi, R.id.t));
        int wrong = 0;
        // Clicks the right answer and keeps the last wrong button it passes; one right click gives
        // "1 of 1".
        for (int button : buttons) {
            if (right.contains(text(multi, button))) {
                click(multi, button);
            } else {
                wrong = button;
            }
        }
        assertEquals("Correct: 1 of 1 (100%)", text(multi, R.id.percent));
        // After an answer, btn_a moves on to the next prompt, whose text and four choices are read
        // next.
        click(multi, R.id.btn_a);
        String prompt = text(multi, R.id.t);
        Set<String> four = new HashSet<>();
        for (int button : buttons) four.add(text(multi, button));
        right = answers("Days", false, prompt);
        for (int button : buttons) if (!right.contains(text(multi, button))) wrong = button;
        click(multi, wrong);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button retries: the same prompt and the same four choices come back, and
        // the score is unchanged.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(prompt, text(multi, R.id.t));
        Set<String> again = new HashSet<>();
        for (int button : buttons) again.add(text(multi, button));
        assertEquals(four, again);
        for (int button : buttons) if (!right.contains(text(multi, button))) wrong = button;
        click(multi, wrong);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Correct: 1 of 2 (50%)", text(multi, R.id.percent));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void spellingScoresAndAWrongAnswerOpensTheDialog() throws Exception {
        Activity spell = fromStudyKey(R.string.a_spell, context.getString(R.string.a_nums), Spell.class);
        assertEquals("one", text(spell, R.id.textWord));
        // The answer is typed in the prompt's size, on a dense screen too.
        assertEquals(((TextView) spell.findViewById(R.id.textWord)).getTextSize(),
                ((TextView) spell.findViewById(R.id.textType)).getTextSize(), 0.01f);
        ((TextView) spell.findViewById(R.id.textType)).setText("t'ááłá'í");
        // The first check scores the correct answer; a second check with the field unchanged moves
        // on to the next word, where the typed text is then wrong.
        click(spell, R.id.btn_check);
        assertEquals("Correct: 1 of 1 (100%)", text(spell, R.id.percent));
        click(spell, R.id.btn_check);
        ((TextView) spell.findViewById(R.id.textType)).setText("naaki naaki");
        click(spell, R.id.btn_check);
        // A wrong answer shows a dialog and replaces the prompt with the wrong string.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(context.getString(R.string.wrong), text(spell, R.id.textWord));
    }

    /**
     * Other spellings that Spell accepts for an answer.
     */
    private static final Map<String, String> OTHER = new HashMap<>();

    static {
        // Keys are answers as Datum gives them, and values are the spellings typed in their place,
        // so the topic loop shows that Spell accepts the alternatives.
        OTHER.put(Spell.BLUE, Spell.GREEN);
        OTHER.put(Spell.GREEN, Spell.BLUE);
        OTHER.put(Spell.COLORB_A, Spell.COLORB_B);
        OTHER.put(Spell.COLORB_B, Spell.COLORB_A);
        OTHER.put(Multi.DAYSUNA, Spell.DAYSUNB);
        OTHER.put(Multi.DAYSUNB, Spell.DAYSUNA);
        OTHER.put(Multi.DAYSATA, Spell.DAYSATB);
        OTHER.put(Multi.DAYSATB, Spell.DAYSATA);
        OTHER.put(Multi.DAYFRIA, Spell.DAYFRIBa);
        OTHER.put(Multi.DAYFRIB, Spell.DAYFRIA);
        OTHER.put(Multi.ORDINALA, Spell.ORDINALAa);
    }

    @Test
    public void everyTopicInBothDirections() {
        for (String topic : TOPICS) {
            for (boolean navajoFirst : new boolean[] {false, true}) {
                settings(R.string.a_spell, topic, navajoFirst);
                // Row count of list 0; each word gets one spelling answer and one multiple-choice
                // answer.
                int words = new Datum().getVals(topic).get(0).size();
                Activity spell = Robolectric.buildActivity(Spell.class).setup().get();
                Activity multi = Robolectric.buildActivity(Multi.class).setup().get();
                for (int i = 0; i < words; i++) {
                    // Takes one accepted answer and types its alternative spelling when OTHER has
                    // one.
                    String answer = answers(topic, navajoFirst, text(spell, R.id.textWord)).iterator().next();
                    ((TextView) spell.findViewById(R.id.textType)).setText(OTHER.getOrDefault(answer, answer));
                    click(spell, R.id.btn_check);
                    // The second check moves Spell on to the next word.
                    click(spell, R.id.btn_check);
                    Set<String> right = answers(topic, navajoFirst, text(multi, R.id.t));
                    for (int button : new int[] {R.id.btn_a, R.id.btn_b, R.id.btn_c, R.id.btn_d}) {
                        if (right.contains(text(multi, button))) click(multi, button);
                    }
                    // btn_a moves Multi on to its next prompt.
                    click(multi, R.id.btn_a);
                }
                // %% prints a literal percent sign; five words give "Correct: 5 of 5 (100%)".
                String score = String.format("Correct: %d of %d (100%%)", words, words);
                assertEquals(topic + " " + navajoFirst, score, text(spell, R.id.percent));
                assertEquals(topic + " " + navajoFirst, score, text(multi, R.id.percent));
            }
        }
    }

    @Test
    public void wordsFollowTheLanguageSetting() {
        // With key_language false, each screen's title is keyboard_dine and Spell's score line
        // uses its Navajo wording.
        prefs.edit().putBoolean(context.getString(R.string.key_language), false).commit();
        for (Class<? extends Activity> screen : Arrays.asList(Flash.class, Multi.class, Spell.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertEquals(context.getString(R.string.keyboard_dine), activity.getTitle().toString());
        }
        Activity spell = Robolectric.buildActivity(Spell.class).setup().get();
        assertNotEquals(-1, text(spell, R.id.percent).indexOf("Ałtsʼíísígo"));
    }
}
