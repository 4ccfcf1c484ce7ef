/*
 * Runs a four-choice matching quiz: a prompt is shown and the learner picks its paired item from
 * four buttons. setPrefs reads the display language, study direction and topic. build fills
 * parallel prompt and answer lists from Datum, and runLanguage draws a random pair, adds three
 * distractors through pull and deals all four onto the buttons with load. Clicks alternate through
 * btn_click between grading a pick and advancing, tracked by rotate, while correct and total drive
 * the score line. A wrong pick opens a dialog that either moves on or reshuffles the same options
 * via loadAgain.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class Multi extends AppCompatActivity {

    private static final int ASCEND = 0;

    private Random rand = new Random(System.currentTimeMillis());

    private Datum datum = new Datum();

    /**
     * Answered questions, kept as a double so the percentage division is floating-point. It is
     * raised at once for a correct pick, and for a wrong one only when the learner moves past it.
     */
    private double total;

    private int padding;
    private MaterialTextView textView, textViewPercent;

    /**
     * Options for the current question: the answer first, then three distractors from pull. load
     * deals and clears it, so it is empty before each draw.
     */
    private List<String> randGrab = new ArrayList<>();
    private List<String> randGrabCopy = new ArrayList<>();
    /**
     * The two lists Datum returns for the topic, paired by index; studylang decides which side is
     * prompted.
     */
    private List<List<String>> result = new ArrayList<>();
    private List<String> alpha = new ArrayList<>();
    private List<String> beta = new ArrayList<>();
    private List<String> alphaPrev = new ArrayList<>();
    private MaterialButton btn_a, btn_b, btn_c, btn_d;
    private List<String> betaPrev = new ArrayList<>();

    /**
     * aIncorrect stays true after a wrong pick until Next in the dialog or a later check clears
     * it, so an advance can still count the miss. language picks between the two string resource
     * sets for title, score and dialog.
     */
    private boolean rotate = true, aIncorrect = false, studylang, language;
    private String answer = "", current = "";

    //ROTATE FALSE == NEXT TRUE == ANSWER

    private String topic;
    private String prevA = "", prevB = "";
    private double correct = 0.0;

    /**
     * Matched against the stored topic in listMaker; any other topic only removes the answer from
     * the distractor pool.
     */
    static final String DAYS = "Days", ORDINALS = "Ordinals", COLORS = "Colors";

    //ENGLISH
    static final String DAYSUN = "Sunday";
    static final String DAYSAT = "Saturday";
    static final String DAYFRI = "Friday";

    static final String ORDINAL = "first";

    static final String COLOR = "doot\u0142'izh";
    static final String COLORB = "blue";
    static final String COLORBR = "brown";
    static final String COLORG = "green";

    //NAVAJO
    static final String DAYSUNB = "Dam\u00ed\u0328i\u0328go";
    /**
     * Groups of these constants are removed together in listMaker, so when the answer is one
     * member the others are never offered as distractors.
     */
    static final String DAYSATB = "Yisk\u0105\u0301 dam\u00f3o";
    static final String DAYSUNA = "Dam\u00f3o";
    static final String DAYSATA = "Dam\u00f3o y\u00e1zh\u00ed";
    static final String DAYFRIB = "'Ashdla'aj\u00ed\u0328 nda'anish";
    static final String DAYFRIA = "Nida'iin\u00ed\u00edsh";

    static final String ORDINALA = "'\u00e1\u0142ts\u00e9";
    static final String ORDINALB = "t'\u00e1\u00e1\u0142\u00e1'\u00ed g\u00f3ne'";
    static final String ORDINALC = "\u0142\u00e1\u00e1'ii g\u00f3ne'";

    static final String COLORB_A = "dib\u00e9\u0142ch\u00ed\u00ed'";
    static final String COLORB_B = "dib\u00e9\u0142ch\u00ed'\u00ed";

    /**
     * setPrefs runs before anything else because the title, score text, build direction and topic
     * all read the fields it sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi);
        setPrefs();


        if (language) {
            setTitle(R.string.keyboard_eng);
        } else {
            setTitle(R.string.keyboard_dine);
        }

        textView = findViewById(R.id.t);

        textViewPercent = findViewById(R.id.percent);
        if (language) {
            // The percentage is passed as 0.0 because correct / total with total at zero would
            // give NaN.
            textViewPercent.setText(getString(R.string.percent, correct, total, 0.0));
        } else {
            textViewPercent.setText(getString(R.string.percent_b, correct, total, 0.0));
        }

        btn_a = findViewById(R.id.btn_a);
        btn_b = findViewById(R.id.btn_b);
        btn_c = findViewById(R.id.btn_c);
        btn_d = findViewById(R.id.btn_d);

        //Older versions get fixed text sizes
        if (Build.VERSION.SDK_INT <= 24) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
            btn_a.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            btn_b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            btn_c.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            btn_d.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        }

        build(studylang);
        textView.setText(nextNonDefault());


        btn_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_click(btn_a.getText().toString());
            }
        });

        btn_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_click(btn_b.getText().toString());
            }
        });

        btn_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_click(btn_c.getText().toString());
            }
        });

        btn_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                btn_click(btn_d.getText().toString());
            }
        });

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    private void reset() {
        build(studylang);
        textView.setText(nextNonDefault());
        rotate = true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Static flags on SoftKeyboard are set before closing; finish sets showWindow as well, so
        // it ends up true on each exit route shown here.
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

    /**
     * Clears all round state, including the history stacks, then fills alpha with prompts and beta
     * with answers. With calc true the prompts come from list 1 and the answers from list 0, and
     * with false the reverse, which matches the side listMaker uses for distractors.
     */
    private void build(boolean calc) {
        clear();

        result = datum.getVals(topic);

        if (calc) {
            alpha.addAll(result.get(1));
            beta.addAll(result.get(0));
        } else {
            alpha.addAll(result.get(0));
            beta.addAll(result.get(1));
        }
    }

    private String nextNonDefault() {
        return runLanguage();
    }

    /**
     * Rebuilds once the round is used up, then takes the prompt and answer at one random index, so
     * alpha and beta must stay aligned. With 5 left, nextInt(5) may give 2: both lists drop index
     * 2, randGrab gets the answer plus three distractors, and load deals them. Datum must return
     * non-empty lists, as nextInt(0) throws.
     */
    private String runLanguage() {
        if (alpha.isEmpty()) {
            build(studylang);
        }

        int number = rand.nextInt(alpha.size());
        current = alpha.get(number);
        answer = beta.get(number);
        randGrab.add(answer);

        prevA = alpha.get(number);
        prevB = beta.get(number);

        alpha.remove(number);
        beta.remove(number);
        // randGrab already holds the answer, so after pull it has the four entries load expects.
        pull(studylang, answer);
        load();
        return current;
    }

    /**
     * Steps back one question: the pair on screen goes back to the front of alpha and beta, and
     * the last pushed pair becomes the answer. With alphaPrev empty, size is -1 and get throws.
     */
    private String nextPrevious() {
        int size = alphaPrev.size() - 1;

        alpha.add(0, prevA);
        beta.add(0, prevB);

        String previous = alphaPrev.get(size);
        answer = betaPrev.get(size);

        randGrab.add(answer);

        prevA = alphaPrev.get(size);
        prevB = betaPrev.get(size);

        alphaPrev.remove(size);
        betaPrev.remove(size);
        pull(studylang, answer);


        load();
        return previous;
    }

    /**
     * Keeps the prompt and answer; only the saved options are reordered.
     */
    private String nextTryAgain() {
        loadAgain();
        return current;
    }


    private void clear() {
        alpha.clear();
        beta.clear();

        alphaPrev.clear();
        betaPrev.clear();

        result.clear();
    }

    /**
     * A correct pick is counted at once, for example 3 of 4 gives 3 / 4 * 100 = 75.0. A wrong one
     * sets aIncorrect and opens the dialog, leaving total to be raised when the learner moves on.
     */
    private void check(String pick) {
        if (pick.equals(answer)) {
            textView.setText(R.string.correct);
            correct++;
            total += 1;
            double percent = correct / total * 100.0;

            if (language) {
                textViewPercent.setText(getString(R.string.percent, correct, total, percent));
            } else {
                textViewPercent.setText(getString(R.string.percent_b, correct, total, percent));
            }

            aIncorrect = false;
        } else {

            textView.setText(R.string.wrong);
            aIncorrect = true;
            alertIncorrect();
        }
    }

    private void pull(boolean calc, String ans) {
        setRandGrab(listMaker(calc, ans));
    }

    /**
     * Copies the answer-side list and removes the answer. For the three grouped topics it also
     * removes every member of the answer's group plus some fixed entries. List.remove(Object)
     * drops only the first equal element, and the pool must keep at least three entries for
     * setRandGrab.
     */
    private List<String> listMaker(boolean calc, String ans) {
        List<String> temp = new ArrayList<>();

        if (calc) {
            temp.addAll(result.get(0));
        } else {
            temp.addAll(result.get(1));
        }

        switch (topic) {
            case DAYS:

                if (calc) {
                    temp.remove(DAYFRI);
                    temp.remove(DAYSAT);
                    temp.remove(DAYSUN);

                    temp.remove(ans);
                } else {
                    // A pair is removed whole when the answer is either member; for example, an
                    // answer equal to DAYSATA also drops DAYSATB.
                    if (ans.equals(DAYFRIA) || ans.equals(DAYFRIB)) {
                        temp.remove(DAYFRIA);
                        temp.remove(DAYFRIB);
                    } else if (ans.equals(DAYSATA) || ans.equals(DAYSATB)) {
                        temp.remove(DAYSATA);
                        temp.remove(DAYSATB);

                    } else if (ans.equals(DAYSUNA) || (ans.equals(DAYSUNB))) {
                        temp.remove(DAYSUNA);
                        temp.remove(DAYSUNB);

                    } else {
                        temp.remove(ans);
                    }
                }

                break;

            case ORDINALS:

                if (calc) {
                    temp.remove(ORDINAL);
                    temp.remove(ORDINAL);

                    temp.remove(ans);
                } else {
                    if (ans.equals(ORDINALA) || ans.equals(ORDINALB) || ans.equals(ORDINALC)) {

                        temp.remove(ORDINALA);
                        temp.remove(ORDINALB);
                        temp.remove(ORDINALC);
                    } else {
                        temp.remove(ans);
                    }
                }

                break;

            case COLORS:


                if (calc) {
                    // COLORBR always leaves the pool; COLORB and COLORG leave together when the
                    // answer is either.
                    temp.remove(COLORBR);
                    if (ans.equals(COLORB) || (ans.equals(COLORG))) {
                        temp.remove(COLORB);
                        temp.remove(COLORG);
                    } else {
                        temp.remove(ans);
                    }
                } else {
                    temp.remove(COLOR);
                    if (ans.equals(COLORB_A) || ans.equals(COLORB_B)) {
                        temp.remove(COLORB_A);
                        temp.remove(COLORB_B);
                    } else {
                        temp.remove(ans);
                    }
                }
                break;
            default:

                temp.remove(ans);
        }

        return temp;
    }

    /**
     * Samples three different entries without replacement, removing each pick, so a pool of 6 uses
     * nextInt(6), nextInt(5) and nextInt(4). Fewer than three entries makes nextInt(0) throw.
     */
    private void setRandGrab(List<String> list) {
        int number;

        for (int i = 0; i < 3; i++) {
            number = rand.nextInt(list.size());
            randGrab.add(list.get(number));
            list.remove(number);
        }
    }

    /**
     * Saves the four options for loadAgain, then deals them randomly: buttons a, b and c pick from
     * 4, 3 and 2 remaining entries, and d takes the last.
     */
    private void load() {
        randGrabCopy.clear();
        randGrabCopy.addAll(randGrab);
        int number;
        number = rand.nextInt(randGrab.size());
        btn_a.setText(randGrab.get(number));
        randGrab.remove(number);

        number = rand.nextInt(randGrab.size());
        btn_b.setText(randGrab.get(number));
        randGrab.remove(number);

        number = rand.nextInt(randGrab.size());
        btn_c.setText(randGrab.get(number));
        randGrab.remove(number);

        btn_d.setText(randGrab.get(0));

        randGrab.clear();

    }

    /**
     * Shuffles positions 0 to 3 of the saved copy as load does, but leaves the copy intact so it
     * can be reshuffled again.
     */
    private void loadAgain() {
        List<Integer> indexes = new ArrayList<>();
        indexes.add(0);
        indexes.add(1);
        indexes.add(2);
        indexes.add(3);

        int number;
        number = rand.nextInt(indexes.size());
        btn_a.setText(randGrabCopy.get(indexes.get(number)));
        indexes.remove(number);

        number = rand.nextInt(indexes.size());
        btn_b.setText(randGrabCopy.get(indexes.get(number)));
        indexes.remove(number);

        number = rand.nextInt(indexes.size());
        btn_c.setText(randGrabCopy.get(indexes.get(number)));
        indexes.remove(number);

        btn_d.setText(randGrabCopy.get(indexes.get(0)));
    }

    private void setNext() {
        btn_a.setText(R.string.next);
        btn_b.setText(R.string.next);
        btn_c.setText(R.string.next);
        btn_d.setText(R.string.next);

    }

    /**
     * Next draws a new question, clears aIncorrect, flips rotate back to grading and counts the
     * miss in total. The other button keeps the question and reshuffles its options without
     * counting.
     */
    void alertIncorrect() {
        String correctAns;

        if (language) {
            correctAns = getResources().getString(R.string.incorrect);
        } else {
            correctAns = getResources().getString(R.string.incorrect_b);
        }

        String again;
        if (language) {
            again = getResources().getString(R.string.again);
        } else {
            again = getResources().getString(R.string.again_b);
        }

        // show() does not block, so check returns and btn_click runs setNext and sets rotate false
        // before either dialog button is pressed.
        new MaterialAlertDialogBuilder(Multi.this)
                .setMessage(correctAns)
                .setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            textView.setText(nextNonDefault());
                            aIncorrect = false;
                            rotate = !rotate;
                            total += 1;
                            double percent = correct / total * 100.0;
                            if (language) {
                                textViewPercent.setText(getString(R.string.percent, correct, total, percent));
                            } else {
                                textViewPercent.setText(getString(R.string.percent_b, correct, total, percent));
                            }
                        }
                    }
                })
                .setNegativeButton(again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            rotate = true;
                            textView.setText(nextTryAgain());
                        }

                    }
                })
                .create()
                .show();
    }

    /**
     * With rotate true the pick is graded and every label becomes next. With rotate false the
     * label is ignored, the finished pair is pushed onto the history stacks and a new question is
     * drawn. rotate flips either way.
     */
    private void btn_click(String str) {
        if (!rotate) {
            // True here when a wrong pick's dialog was closed without Next or Again, so the miss
            // is counted now.
            if (aIncorrect) {
                total += 1;
                double percent = correct / total * 100.0;
                if (language) {
                    textViewPercent.setText(getString(R.string.percent, correct, total, percent));
                } else {
                    textViewPercent.setText(getString(R.string.percent_b, correct, total, percent));
                }
            }

            aIncorrect = false;

            alphaPrev.add(prevA);
            betaPrev.add(prevB);

            textView.setText(nextNonDefault());
        } else {
            check(str);
            setNext();
        }

        rotate = !rotate;
    }

    /**
     * Defaults are language true, studylang false, and the a_nums string resource as the topic.
     */
    private void setPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        language = prefs.getBoolean(getResources().getString(R.string.key_language), true);

        studylang = prefs.getBoolean(getResources().getString(R.string.key_studylang), false);

        topic = prefs.getString(getResources().getString(R.string.key_topic), getResources().getString(R.string.a_nums));
    }
}
