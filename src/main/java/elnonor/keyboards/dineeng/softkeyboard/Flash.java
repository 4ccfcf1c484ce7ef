/*
 * Runs a flashcard quiz: preferences choose the topic, the study direction and whether number
 * topics go in sequence, and build() loads two parallel lists of prompts (alpha) and answers
 * (beta) from Datum. Each tap on proceed alternates between revealing the current answer and
 * drawing the next card, which is removed from the deck. The card being left is pushed onto the
 * alphaPrev/betaPrev history, and previous pops that history while returning the current card to
 * the front of the deck. The rotate flag records which half of a card is showing. SoftKeyboard's
 * static flags are set when the activity resumes or leaves.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class Flash extends AppCompatActivity {
    /**
     * Chooses the title only; study direction comes from studylang.
     */
    private boolean language;
    private boolean studylang;
    private boolean order;
    /**
     * True while a prompt is showing and its answer is hidden; false once the answer is revealed.
     */
    private boolean rotate;
    private static final int ASCEND = 0;
    private int padding;
    private Random rand = new Random(System.currentTimeMillis());
    private String topic;
    private String answer;
    /**
     * prevA/prevB always hold the card currently on screen, so it can be pushed to history or put
     * back in the deck.
     */
    private String prevA;
    private String prevB;
    private MaterialTextView textView;
    private MaterialButton btn_proceed;
    private MaterialButton btn_previous;
    private List<List<String>> result = new ArrayList<>();
    private List<String> alpha = new ArrayList<>();
    private List<String> beta = new ArrayList<>();
    private List<String> alphaPrev = new ArrayList<>();
    private List<String> betaPrev = new ArrayList<>();
    private Datum datum = new Datum();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rotate = true;
        prevB = "";
        setContentView(R.layout.flash);

        setPrefs();
        if (language) setTitle(R.string.keyboard_eng);
        else setTitle(R.string.keyboard_dine);

        // Rounds 16 dp to whole pixels; for example, density 2.0 gives 32.0 + 0.5, truncated to 32
        // px.
        int densityDpi = (int) (getResources().getDisplayMetrics().density * 16.0f + 0.5f); // translate 16 dp to pixels
        padding = densityDpi;

        btn_proceed = findViewById(R.id.proceed);
        btn_proceed.setText(R.string.thinking);

        btn_previous = findViewById(R.id.previous);
        // The previous button gets this extra bottom padding once, while proceed gains and loses
        // it as the answer is shown and hidden.
        btn_previous.setPadding(btn_previous.getPaddingLeft(), btn_previous.getPaddingTop(), btn_previous.getPaddingRight(), btn_previous.getPaddingBottom() + padding);

        textView = findViewById(R.id.word);
        // Devices at API 24 or lower get fixed text sizes in sp instead of the layout's sizes.
        if (Build.VERSION.SDK_INT <= 24) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
            btn_previous.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            btn_proceed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        }

        build(studylang);
        // The first card is drawn before any listener exists, so rotate starts true with a prompt
        // showing.
        textView.setText(nextNonDefault());

        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answer showing: the card moves to history, a new prompt is drawn, and the
                // padding added on reveal is removed.
                if (!rotate) {
                    if (!btn_previous.isClickable()) btn_previous.setClickable(true);
                    alphaPrev.add(prevA);
                    betaPrev.add(prevB);
                    textView.setText(nextNonDefault());
                    btn_proceed.setText(R.string.thinking);
                    btn_proceed.setPadding(btn_proceed.getPaddingLeft(), btn_proceed.getPaddingTop(), btn_proceed.getPaddingRight(), btn_proceed.getPaddingBottom() - padding);
                }
                else {
                    textView.setText(answer);
                    btn_proceed.setText(R.string.next);
                    btn_proceed.setPadding(btn_proceed.getPaddingLeft(), btn_proceed.getPaddingTop(), btn_proceed.getPaddingRight(), btn_proceed.getPaddingBottom() + padding);
                }
                rotate = !rotate;
            }
        });

        btn_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A shown answer gave the proceed button extra padding, which goes with it.
                if (!rotate) btn_proceed.setPadding(btn_proceed.getPaddingLeft(), btn_proceed.getPaddingTop(), btn_proceed.getPaddingRight(), btn_proceed.getPaddingBottom() - padding);
                rotate = true;
                textView.setText(nextPrevious());
                btn_proceed.setText(R.string.thinking);
                // ASCEND is 0, so this disables previous once the history is empty; nextPrevious
                // must not run on an empty history.
                if (alphaPrev.size() <= ASCEND) btn_previous.setClickable(false);
            }
        });

        // History is empty at start, so there is nothing to step back to.
        btn_previous.setClickable(false);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Restarts from a fresh deck in the prompt-showing state; build() also empties the history,
     * hence previous is disabled.
     */
    private void reset() {
        btn_proceed.setText(R.string.thinking);
        build(studylang);
        textView.setText(nextNonDefault());
        rotate = true;
        btn_previous.setClickable(false);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // showWindow is cleared in onResume and set again on each way out; backCorrect is set here
        // and on back, but not in finish().
        SoftKeyboard.showWindow = true;
        SoftKeyboard.backCorrect = true;
        finish();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        SoftKeyboard.showWindow = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SoftKeyboard.showWindow = true;
        SoftKeyboard.backCorrect = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        SoftKeyboard.showWindow = false;
    }

    private void build(boolean studylang) {
        // Clearing first also drops the history, because a rebuilt deck no longer matches the old
        // cards.
        clear();
        result = datum.getVals(topic);
        // List 0 and list 1 of getVals are paired by index; studylang true prompts with list 1 and
        // answers with list 0.
        if (studylang) {
            alpha.addAll(result.get(1));
            beta.addAll(result.get(0));
        } else {
            alpha.addAll(result.get(0));
            beta.addAll(result.get(1));
        }
    }

    private String nextNonDefault() {
        String temp;
        // Only the two number topics honour the order preference: order false walks the deck from
        // the front, order true draws at random like every other topic.
        if (topic.equals(getResources().getString(R.string.a_nums)) || topic.equals(getResources().getString(R.string.a_nums2))) {
            if(order) temp = runLanguage();
            else temp = runOrder();
        }
        else temp = runLanguage();
        return temp;
    }

    private String runLanguage() {
        String temp;
        // An exhausted deck is rebuilt, which also wipes history, so previous is disabled. Datum
        // must return at least one pair, because nextInt(0) throws.
        if (alpha.isEmpty()) { build(studylang); btn_previous.setClickable(false); }
        int index = rand.nextInt(alpha.size());
        temp = alpha.get(index);
        answer = beta.get(index);
        prevA = temp;
        prevB = answer;
        // Removing the same index from both lists keeps prompts and answers paired and shows each
        // card once per pass.
        alpha.remove(index);
        beta.remove(index);
        return temp;
    }

    private String runOrder() {
        String temp;
        if (alpha.isEmpty()) { build(studylang); btn_previous.setClickable(false); }
        temp = alpha.get(ASCEND);
        answer = beta.get(ASCEND);
        prevA = temp;
        prevB = answer;
        alpha.remove(ASCEND);
        beta.remove(ASCEND);
        return temp;
    }

    private String nextPrevious() {
        // Example: with history [A, B] and card C on screen, C goes back to the deck front, B is
        // shown, and history becomes [A].
        int index = alphaPrev.size() - 1;
        alpha.add(ASCEND, prevA);
        beta.add(ASCEND, prevB);
        String temp = alphaPrev.get(index);
        answer = betaPrev.get(index);
        prevA = temp;
        prevB = answer;
        alphaPrev.remove(index);
        betaPrev.remove(index);
        return temp;
    }

    private void clear() {
        alpha.clear();
        beta.clear();
        alphaPrev.clear();
        betaPrev.clear();
        result.clear();
    }

    private void setPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        language = prefs.getBoolean(getResources().getString(R.string.key_language), true);
        studylang = prefs.getBoolean(getResources().getString(R.string.key_studylang), true);
        order = prefs.getBoolean(getResources().getString(R.string.key_order), true);
        // Every boolean defaults to true and the topic defaults to the a_nums string, so a fresh
        // install quizzes numbers in random order.
        topic = prefs.getString(getResources().getString(R.string.key_topic), getResources().getString(R.string.a_nums));
    }
}
