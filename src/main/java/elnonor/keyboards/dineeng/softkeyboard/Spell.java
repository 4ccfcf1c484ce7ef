/*
 * Runs a spelling drill in which a word from one of two parallel lists for the chosen topic is
 * shown and its counterpart from the other list must be typed. One button alternates between
 * checking the typed text and moving to the next word, using the rotate flag. A check ends in
 * correct(), which scores it, or wrong(), which opens a dialog to skip or retry. Lifecycle
 * callbacks set static flags on SoftKeyboard while the drill is open, and the running counts drive
 * the percentage label.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class Spell extends AppCompatActivity {
    //Class handling spelling practice
    private MaterialTextView tWord;
    private AppCompatEditText tType;
    /**
     * Groups of these constants form sets of interchangeable answers: when the expected answer
     * belongs to a set, check() accepts any member of that set.
     */
    final static String BLUE = "blue";
    final static String GREEN = "green";
    final static String COLORB_A = "dib\u00e9\u0142ch\u00ed\u00ed'";
    final static String COLORB_B = "dib\u00e9\u0142ch\u00ed'\u00ed";
    final static String DAYSUNA = "damóo";
    final static String DAYSUNB = "dam\u00ed\u0328i\u0328go";
    final static String DAYFRIA = "nida'iiníísh";
    final static String DAYFRIB = "'ashdla'aj\u00ed\u0328 nda'anish";
    /**
     * This variant is its partner without the leading apostrophe, so the special check also
     * accepts input typed without it; ORDINALAa follows the same pattern.
     */
    final static String DAYFRIBa = "ashdla'aj\u00ed\u0328 nda'anish";
    final static String DAYSATA = "damóo yázhí";
    final static String DAYSATB = "yisk\u0105\u0301 dam\u00f3o";
    final static String ORDINALA = "'áłtsé";
    final static String ORDINALAa = "áłtsé";
    final static String ORDINALB = "t'\u00e1\u00e1\u0142\u00e1'\u00ed g\u00f3ne'";
    final static String ORDINALC = "łáá'ii góne'";
    private MaterialButton btn_check;
    /**
     * Holds the expected reply in lower case, while current keeps the shown prompt so a retry can
     * display it again.
     */
    private String answer = "";
    private String current = "";
    private Random rand = new Random(System.currentTimeMillis());
    private Datum datum = new Datum();
    /**
     * Holds the two lists from Datum.getVals; alpha holds prompts and beta answers, kept parallel
     * so index i in one pairs with index i in the other.
     */
    private List<List<String>> result = new ArrayList<>();
    private List<String> alpha = new ArrayList<>();
    private List<String> beta = new ArrayList<>();
    private MaterialTextView textViewPercent;
    /**
     * Doubles, so correct / total gives a fractional percentage without integer truncation.
     */
    private double correct = 0;
    private double total;
    private boolean hit = false;
    /**
     * True once a check has failed and neither dialog button has yet settled it; the button's
     * advance branch then counts that miss.
     */
    private boolean aIncorrect = false;
    /**
     * True means the next button click checks the typed text; false means it advances to a new
     * word.
     */
    private boolean rotate = true;
    /**
     * For the two number topics, true draws words at random and false takes them in list order.
     */
    private boolean order;
    private boolean language;
    private ArrayList<String> wordList = new ArrayList<>();
    private boolean studylang;
    private int padding;
    private static final int ASCEND = 0;
    private String topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spell);
        setPrefs();
        if (language) {
            setTitle(R.string.keyboard_eng);
        } else {
            setTitle(R.string.keyboard_dine);
        }
        final float scale = getResources().getDisplayMetrics().density;
        // Converts 8dp to pixels with rounding, e.g. density 2.0 gives 8 * 2.0 + 0.5 = 16.5, cast
        // to 16 px.
        padding = (int) (8.0f * scale + 0.5f);
        tWord = findViewById(R.id.textWord);
        tType = findViewById(R.id.textType);
        // Gives the typing field the same pixel size as the prompt text.
        tType.setTextSize(TypedValue.COMPLEX_UNIT_PX, tWord.getTextSize());
        textViewPercent = findViewById(R.id.percent);
        if (language) {
            textViewPercent.setText(getString(R.string.percent, correct, total, 0.0));
        } else {
            textViewPercent.setText(getString(R.string.percent_b, correct, total, 0.0));
        }
        btn_check = findViewById(R.id.btn_check);
        btn_check.setText(R.string.thinking);
        btn_check.setPadding(btn_check.getPaddingLeft(), btn_check.getPaddingTop(),
                btn_check.getPaddingRight(), btn_check.getPaddingBottom() + padding);
        // On API 24 and below, fixed sp sizes replace the layout sizes.
        if (Build.VERSION.SDK_INT <= 24) {
            tWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
            tType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            btn_check.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        }
        // Must follow setPrefs(), because topic and studylang are read there and nextNonDefault()
        // calls equals on topic.
        build(studylang);
        tWord.setText(nextNonDefault());
        SoftKeyboard.spellShow = false;
        SoftKeyboard.inSpell = true;
        btn_check.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SoftKeyboard.spellShow) {
                    SoftKeyboard.spellShow = false;
                }
                if (!SoftKeyboard.inSpell) {
                    SoftKeyboard.inSpell = true;
                }
                // Advance branch: clears input, shows a new prompt, and if a failed check was left
                // unanswered in the dialog, counts it as a miss before resetting the flags.
                if (!rotate) {
                    tType.setText("");
                    tWord.setText(nextNonDefault());
                    btn_check.setText(R.string.thinking);
                    if (aIncorrect) {
                        total++;
                        double percent = correct / total * 100.0;
                        if (language) {
                            textViewPercent.setText(getString(R.string.percent, correct, total, percent));
                        } else {
                            textViewPercent.setText(getString(R.string.percent_b, correct, total, percent));
                        }
                    }
                    hit = false;
                    aIncorrect = false;
                } else {
                    // Check branch: the result replaces the prompt text and the button turns into
                    // a next button.
                    check(tType.getText().toString());
                    btn_check.setText(R.string.next);
                }
                // Flips the mode after either branch; the dialog buttons adjust rotate again so
                // the following click behaves as they intend.
                rotate = !rotate;
            }
        });
        // Throws if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    private void reset() {
        btn_check.setText(R.string.thinking);
        build(studylang);
        tWord.setText(nextNonDefault());
        rotate = true;
        hit = false;
    }

    /**
     * Sets keyboard flags and closes; finish() then sets the remaining flags.
     */
    public boolean onSupportNavigateUp() {
        SoftKeyboard.showWindow = true;
        SoftKeyboard.backCorrect = true;
        this.finish();
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        SoftKeyboard.showWindow = true;
        SoftKeyboard.spellShow = true;
        SoftKeyboard.inSpell = false;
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
        SoftKeyboard.spellShow = false;
        SoftKeyboard.inSpell = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        SoftKeyboard.spellShow = true;
        SoftKeyboard.inSpell = false;
    }

    /**
     * With lang true, list 1 supplies prompts and list 0 answers; otherwise the roles swap.
     */
    private void build(boolean lang) {
        clear();
        result = datum.getVals(topic);
        if (lang) {
            alpha.addAll(result.get(1));
            beta.addAll(result.get(0));
        } else {
            alpha.addAll(result.get(0));
            beta.addAll(result.get(1));
        }
    }

    /**
     * Only the two number topics honour the order preference; every other topic draws at random.
     */
    private String nextNonDefault() {
        if (topic.equals(getResources().getString(R.string.a_nums)) ||
                topic.equals(getResources().getString(R.string.a_nums2))) {
            if (order) {
                return runLanguage();
            } else {
                return runOrder();
            }
        } else return runLanguage();
    }

    /**
     * Removing the chosen pair from both lists stops repeats until the lists run out, e.g. five
     * pairs yield five distinct prompts before build() refills them. nextInt needs a positive
     * bound, so the topic must supply at least one pair.
     */
    private String runLanguage() {
        if (alpha.isEmpty()) {
            build(studylang);
        }
        int randomNum = rand.nextInt(alpha.size());
        current = alpha.get(randomNum);
        answer = beta.get(randomNum).toLowerCase();
        alpha.remove(randomNum);
        beta.remove(randomNum);
        return current;
    }

    /**
     * Takes the front pair, so words appear in the order Datum returns them and the sequence
     * restarts after a rebuild.
     */
    private String runOrder() {
        if (alpha.isEmpty()) {
            build(studylang);
        }
        current = alpha.get(0);
        answer = beta.get(0).toLowerCase();
        alpha.remove(0);
        beta.remove(0);
        return current;
    }

    private void clear() {
        alpha.clear();
        beta.clear();
        result.clear();
    }

    void alertIncorrect() {
        String title;
        String neu;
        if (language) {
            title = getResources().getString(R.string.incorrect);
            neu = getResources().getString(R.string.again);
        } else {
            title = getResources().getString(R.string.incorrect_b);
            neu = getResources().getString(R.string.again_b);
        }
        // Shown from wrong(), after the check click has already set rotate to false.
        AlertDialog alertDialog = new MaterialAlertDialogBuilder(this)
                .setMessage(title)
                .setPositiveButton(R.string.next, (dialog, which) -> {
                    // Skip: counts the attempt as a miss without raising correct, e.g. 3 of 4
                    // becomes 3 of 5, or 60%. aIncorrect is cleared so the advance branch does not
                    // count it again, and flipping rotate back to true makes the next click a
                    // check.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        hit = true;
                        aIncorrect = false;
                        rotate = !rotate;
                        tType.setText("");
                        tWord.setText(nextNonDefault());
                        btn_check.setText(R.string.thinking);
                        total++;
                        double percent = correct / total * 100.0;
                        if (language) {
                            textViewPercent.setText(getString(R.string.percent, correct, total, percent));
                        } else {
                            textViewPercent.setText(getString(R.string.percent_b, correct, total, percent));
                        }
                    }
                })
                .setNegativeButton(neu, (dialog, which) -> {
                    // Retry: shows the same prompt again without changing the totals and sets
                    // rotate to true so the next click checks the new input.
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        hit = true;
                        rotate = true;
                        tType.setText("");
                        tWord.setText(current);
                        btn_check.setText(R.string.thinking);
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Tests run in order: the special answer sets first, then an exact match after lower-casing
     * the input, then, for an answer starting with an apostrophe, the answer without it; e.g.
     * expected "'abc" accepts typed "abc".
     */
    private void check(String checkAnswer) {
        if (answer.equals(BLUE) || answer.equals(GREEN)) {
            wordList.clear();
            wordList.add(BLUE);
            wordList.add(GREEN);
            specialCheck(checkAnswer, wordList);
        } else if (answer.equals(COLORB_A) || answer.equals(COLORB_B)) {
            wordList.clear();
            wordList.add(COLORB_A);
            wordList.add(COLORB_B);
            specialCheck(checkAnswer, wordList);
        } else if (answer.equals(ORDINALA) || answer.equals(ORDINALAa) || answer.equals(ORDINALB)||
                answer.equals(ORDINALC)) {
            wordList.clear();
            wordList.add(ORDINALA);
            wordList.add(ORDINALAa);
            wordList.add(ORDINALB);
            wordList.add(ORDINALC);
            specialCheck(checkAnswer, wordList);
        } else if (answer.equals(DAYSUNA) || answer.equals(DAYSUNB)) {
            wordList.clear();
            wordList.add(DAYSUNA);
            wordList.add(DAYSUNB);
            specialCheck(checkAnswer, wordList);
        } else if (answer.equals(DAYFRIA) || answer.equals(DAYFRIB) ||
                answer.equals(DAYFRIBa)) {
            wordList.clear();
            wordList.add(DAYFRIA);
            wordList.add(DAYFRIB);
            wordList.add(DAYFRIBa);
            specialCheck(checkAnswer, wordList);
        } else if (answer.equals(DAYSATA) || answer.equals(DAYSATB)) {
            wordList.clear();
            wordList.add(DAYSATA);
            wordList.add(DAYSATB);
            specialCheck(checkAnswer, wordList);
        } else if (checkAnswer.toLowerCase().equals(answer)) {
            correct();
        } else if (answer.indexOf('\'') == 0) {
            String aPos = answer.substring(1);
            if (checkAnswer.toLowerCase().equals(aPos)) {
                correct();
            } else {
                wrong();
            }
        } else {
            wrong();
        }
    }

    /**
     * Replaces the prompt with a success message; rotate is already false, so the next click
     * advances.
     */
    private void correct() {
        tWord.setText(R.string.correct);
        tType.setText("");
        correct++;
        total++;
        double percent = correct / total * 100.0;
        if (language) {
            textViewPercent.setText(getString(R.string.percent, correct, total, percent));
        } else {
            textViewPercent.setText(getString(R.string.percent_b, correct, total, percent));
        }
        hit = false;
        aIncorrect = false;
    }

    private void wrong() {
        tWord.setText(R.string.wrong);
        aIncorrect = true;
        alertIncorrect();
    }

    /**
     * Compares case-insensitively against every alternative and scores at most once, returning on
     * the first match.
     */
    private void specialCheck(String aString, ArrayList<String> aList) {
        for (String aEntry: aList) {
            if (aString.toLowerCase().equals(aEntry.toLowerCase())) {
                correct();
                return;
            }
        }
        wrong();
    }

    /**
     * Defaults when unset: language true selects the first set of UI strings, studylang false
     * takes prompts from list 0, order true draws at random, and the topic is the first numbers
     * topic.
     */
    private void setPrefs() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        language = sp.getBoolean(getResources().getString(R.string.key_language), true);
        studylang = sp.getBoolean(getResources().getString(R.string.key_studylang), false);
        order = sp.getBoolean(getResources().getString(R.string.key_order), true);
        topic = sp.getString(getResources().getString(R.string.key_topic), getResources().getString(R.string.a_nums));
    }
}
