/*
 * Runs an Android input method that draws a soft keyboard with a suggestion bar and keeps the word
 * around the caret as composing text in mComposing. Soft and hardware keys meet in onKey, which
 * sends separators and digits through before, after and spaceHelper, deletes through
 * handleBackspace or twiceBackspace, and other keys through handleCharacter and myAppend. Most
 * edits then reach precursor, which starts updateCandidates on a worker thread and posts the
 * result back to the view. Picks go through pickSuggestionManually and insertSuggestion, and
 * updateLists records each one in three static recent-word lists that are saved to shared
 * preferences in onDestroy and read back in onStartInput or setPrefs. Lifecycle callbacks and key
 * paths also call start, doubt and forceSwitch, which depend on a counter, network state and the
 * Act activity and can switch to another input method.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.InputType;
import android.text.method.MetaKeyKeyListener;
import android.view.HapticFeedbackConstants;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

import elnonor.keyboards.dineeng.generator.TestGen;

/**
 * Input method implementation for Qwerty'ish keyboard.
 */
public class SoftKeyboard extends InputMethodService 
        implements KeyboardView.OnKeyboardActionListener {
    
    static final boolean DEBUG = false;
    /**
     * Together with mPredictionOn, this makes onKeyDown feed hardware keys to translateKeyDown and
     * makes onKeyUp update mMetaState.
     */
    private static final boolean PROCESS_HARD_KEYS = true;
    
    private InputMethodManager mInputMethodManager;
    
    private LatinKeyboardView mInputView;
    /**
     * Holds the whole word around the caret, not only the typed part: myAppend inserts at length
     * minus afterLength, so text that follows the caret stays at the end of the builder.
     */
    private StringBuilder mComposing = new StringBuilder();
    /**
     * Set from the editor's input type in onStartInput and copied into suggestion there, so
     * password, email and number fields get no suggestion bar.
     */
    private boolean mPredictionOn;
    private boolean mCompletionOn;
    private boolean spaceAdded = false;
    boolean isConnected = false;
    private CompletionInfo[] mCompletions;
    private CandidateView mCandidateView;
    /**
     * Timestamps for the tap windows: 800 ms for the caps-lock double tap, 150 ms for quick delete
     * and 200 ms for double space.
     */
    private long mLastShiftTime;
    private long mLastDeleteTime;
    private long mLastSpaceTime;
    private LatinKeyboard mQwertyKeyboard;
    private LatinKeyboard mSymbolsKeyboard;
    private LatinKeyboard mSymbolsShiftedKeyboard;
    /**
     * Chosen in onStartInput and installed in onStartInputView. setSuggestions returns early while
     * it is still null.
     */
    private LatinKeyboard mCurKeyboard;
    private int mLastDisplayWidth;
    private boolean mCapsLock;
    /**
     * Meta key state kept by MetaKeyKeyListener across hardware key downs and ups.
     */
    private long mMetaState;
    /**
     * True when the previous hardware key produced a combining accent, so that the next key can
     * merge with it.
     */
    private boolean mDeadAccent;
    
    /**
     * When any of these strings occurs in the two characters before the caret, a delete removes
     * two characters instead of one.
     */
    private final String[] specialChars = Wrap.specialChars();
    
    /**
     * Built on a background thread in onCreate and null until that finishes. The suggestion
     * workers catch the resulting NullPointerException and show a loading entry.
     */
    private Spelling alpha;
    private Spelling beta;
    /**
     * The list now shown in the bar. Indexes that come back from a pick are looked up in it.
     */
    private ArrayList<String> mSuggestions;
    private String color = "dark";
    private boolean border = true;
    private boolean suggestion = true;
    private boolean preview = true;
    private boolean alphaSuggest = true;
    private boolean betaSuggest = true;
    private boolean addSpace = true;
    private boolean specialspace = false;
    private boolean recentlyUsed = true;
    private boolean vibration = false;
    private boolean sound = false;
    private boolean defsug = true;
    private boolean language = true;
    public static boolean offensive = true;
    /**
     * Replaced by each posted updateCandidates result, which builds it index for index with the
     * shown list. Each entry is a word, a space and a source letter d, e or u, which updateLists
     * reads.
     */
    private ArrayList<String> suggestionsList = new ArrayList<String>();
    
    private static AudioManager audioManager;
    /**
     * Read from preferences with -1 as the default and saved in onDestroy. start and doubt add one
     * to it only while it is between 0 and 2 and there is no internet.
     */
    public static int counter = -1;
    public static String update = "0";
    /**
     * Recent picks in three static lists stored under the preference keys "0" to "49": 20 entries
     * here, 20 in mostUsed2 and 10 in mostUsed3. The oldest entry sits at index 0.
     */
    private static ArrayList<String> mostUsed = new ArrayList<String>();
    private static ArrayList<String> mostUsed2 = new ArrayList<String>();
    private static ArrayList<String> mostUsed3 = new ArrayList<String>();
    private LinearLayout linear;
    /**
     * When set, onStartInputView rebuilds the input view and clears the flag again. While it is
     * false, onCreateInputView runs start.
     */
    public static boolean createViewOnce = false;
    public static boolean start = false;
    /**
     * Set by ba, bb and bu after a list is cleared. onStartInput then reopens the keyboard window
     * once.
     */
    public static boolean showWindow = false;
    public static boolean minimizeWindow = false;
    public static int testInt = 0;
    public static boolean backCorrect = true;
    public static boolean wasHit = false;
    /**
     * cursorPos is the caret as last reported or as moved by this class. previousCursorPos is the
     * previous selection start.
     */
    private int cursorPos = 0;
    private int cursorEnd = 0;
    private int previousCursorPos = 0;
    private int previousCursorEnd = 0;
    private boolean selectionFromUser = false;
    public boolean s = true;
    /**
     * Zero until the first onStartInputView stores the current time. After seven days from that
     * time, start runs again.
     */
    public static long time;
    private long difference;
    /**
     * The latest suggestion worker. A posted result is applied only while it is still this thread,
     * so an older search never overwrites a newer one.
     */
    private Thread mThread = new Thread();
    public static boolean clear = false;
    public static boolean past = false;
    public static int inoc = 0;
    public static boolean grade = false;
    public static boolean spellShow = true;
    public static boolean inSpell = false;
    public static int granting = 0;
    public static String domain;
    private TestGen testGen;
    public static boolean glottal = true;
    private String mode; 
    NetworkCapabilities networkCaps;
    ConnectivityManager cm;
    public static boolean performTimeCheck = false;
    /**
     * Start of the hourly window in which onStartInputView checks the network again while
     * performTimeCheck is set.
     */
    private long timeCheck = System.currentTimeMillis();
    private boolean ready = false;
    /**
     * Remembers the alphabet keyboard's shift state while the symbols keyboard is shown.
     */
    private boolean shifted = true;
    /**
     * Starts at 0, and sir() sets it to -1 at the start of start and doubt. onStartInputView calls
     * start only while it is still 0.
     */
    private int sir = 0;
    private boolean forceSwitch = false;
    /**
     * Code of the latest key handled by onKey, with the key before it in previousKeytouched. Enter
     * (10) and period (46) change the shift state through them.
     */
    private int lastKeyTouched = -1;
    private int previousKeytouched = -1;
    /**
     * Context read around the caret by previousWordRecent, previousCharRecent and postWordRecent.
     * An empty postWordTouchedS means no word follows the caret.
     */
    private String previousWordTouchedS = "";
    private String previousCharTouchedS = "";
    
    //defsug
    private final ArrayList<String> listBothU = Wrap.defsug(0, true);
    private final ArrayList<String> listAlphaU = Wrap.defsug(1, true);
    private final ArrayList<String> listBetaU = Wrap.defsug(2, true);
    private final ArrayList<String> listBothL = Wrap.defsug(0, false);
    private final ArrayList<String> listAlphaL = Wrap.defsug(1, false);
    private final ArrayList<String> listBetaL = Wrap.defsug(2, false);
    
    /**
     * precursor skips a new search and only recases the bar while the composing text equals this.
     * onStartInputView resets it to "]".
     */
    private String searchWord = "]";
    /**
     * True once the caret reaches the start of text. buildDefaultSug then shows the uppercase
     * defaults, and precursor shows defaults instead of searching.
     */
    private boolean begin = false;
    /**
     * Key code groups used by handleCharacter: index 0 for codes that are appended when shifted, 1
     * for codes that are appended when not shifted, and 2 for codes that are replaced by
     * Wrap.list3Helper's string.
     */
    private final ArrayList<ArrayList<Integer>> keysList = Wrap.keys();
    /**
     * Twelve groups of color preference values built by shiftList. setup picks the layout from it
     * and makeShiftRight passes it on to Wrap.
     */
    public static ArrayList<ArrayList<String>> shiftL = null;
    /**
     * Set by quickDeleteCheck when two deletes come within 150 ms. precursor then clears the bar
     * instead of searching.
     */
    private boolean mQuickDelete = false;
    private boolean mQuickSpace = false;
    /**
     * quickSpaceCheck keeps the composing text seen at the last space here. A second space within
     * 200 ms copies it to beforeDoubleSpace, which makes spaceHelper write ". ".
     */
    private String beforeSingleSpace = "";
    private String beforeDoubleSpace = "";
    private boolean manPicked = false;
    /**
     * Decides whether a leading apostrophe is stripped from the next picked suggestion. After each
     * pick it is set again from Wrap.check2 on the inserted word.
     */
    private boolean glottalRemove = true;
    /**
     * Limits myAppend to one retry after a failure.
     */
    private boolean once = false;
    /**
     * Counts the characters of the current word before and after the caret, as measured by the
     * last before or after call.
     */
    private int beforeLength = 0;
    private int afterLength = 0;
    private String postWordTouchedS = "";
    
    @Override public void onCreate() {
        super.onCreate();
        // rand may call onDestroy before anything else is set up.
        rand();
        testGen = new TestGen();
        mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        
        // Loading the two Spelling objects is kept off the main thread. On IOException they stay
        // null and the suggestion workers show their loading entry.
        new Thread(new Runnable() { public void run() {   
            try {
                clear = false;
                alpha = new Spelling("output",SoftKeyboard.this.getApplicationContext());
                beta = new Spelling("test",SoftKeyboard.this.getApplicationContext());
            } catch (IOException e) {}
        }}).start();
    }
    
    @Override public void onInitializeInterface() {
        // On later calls the keyboards are rebuilt only when the available width has changed.
        if (mQwertyKeyboard != null) {
            int displayWidth = getMaxWidth();
            if (displayWidth == mLastDisplayWidth) return;
            mLastDisplayWidth = displayWidth;
        }
        
        mQwertyKeyboard = new LatinKeyboard(this, R.xml.qwerty);
        mSymbolsKeyboard = new LatinKeyboard(this, R.xml.symbols);
        mSymbolsShiftedKeyboard = new LatinKeyboard(this, R.xml.symbols_shift);
    }
    
    /**
     * This is the point where you can do all of your UI initialization.  It
     * is called after creation and any configuration change.
     */
    @Override public View onCreateInputView() {
        // A view flagged special is reused as it is, without reading the preferences or inflating
        // again.
        if (mInputView != null && mInputView.special) { return mInputView; }    
        
        // setPrefs has to run first, because color, border, preview and the suggestion flags used
        // below come from it.
        setPrefs();
        
        final Resources res = getResources();
        // isWordSeparator reads this string, so no separator check works until the input view has
        // been created once.
        mWordSeparators = res.getString(R.string.word_separators);
        // With both suggestion sources turned off there is nothing to show, so the bar is hidden.
        if (suggestion && !alphaSuggest && !betaSuggest) { suggestion = false; }
        // shiftL must exist before setup, which indexes groups 0 and 4 to 11 of it.
        shiftL = shiftList();      
        // setup inflates linear and assigns mInputView and mCandidateView, which every following
        // line uses.
        setup(color, border);
        
        mInputView.setOnKeyboardActionListener(this);
        mInputView.setPreviewEnabled(preview);
        setLatinKeyboard(mQwertyKeyboard);
        mInputView.setHapticFeedbackEnabled(vibration);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mInputView.sound = sound;
      
        // Only when the view is not being rebuilt through createViewOnce are the gate flags reset
        // and start run.
        if (!createViewOnce) {
            wasHit = false;
            ready = false;
            start = false;
            past = false;
            start();  
        }
        
        // The returned layout holds both the keyboard and the candidate bar, which is why
        // onCreateCandidatesView returns null.
        return linear;
    }
    
    private void setLatinKeyboard(LatinKeyboard nextKeyboard) { 
        mInputView.setKeyboard(nextKeyboard); 
    }
    
    @Override public View onCreateCandidatesView() { return null; }
    
    @Override public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        
        // The recent lists are static, so preferences are read only while they are still empty.
        // Key "25", for example, goes to mostUsed2 at index 25 minus 20, which is 5.
        if (mostUsed.size() == 0) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            for (int i = 0; i < 50; i++) {
                if (i < 20) {
                    mostUsed.add(i, sharedPrefs.getString(String.valueOf(i), ""));
                } else if (i < 40) {
                    mostUsed2.add(i - 20, sharedPrefs.getString(String.valueOf(i), ""));
                } else {
                    mostUsed3.add(i - 40, sharedPrefs.getString(String.valueOf(i), ""));
                }
            }
        }
        
        // Reset our state.  We want to do this even if restarting, because
        // the underlying state of the text editor could have changed in any way.
        mComposing.setLength(0);
        if (!restarting) { mMetaState = 0; }
        
        mPredictionOn = false;
        mCompletionOn = false;
        mCompletions = null;
        
        // We are now going to initialize our state based on the type of
        // text being edited.
        switch (attribute.inputType&InputType.TYPE_MASK_CLASS) {
            
            // Text fields get the alphabet keyboard with prediction on. The variation checks below
            // can turn prediction off again or force a switch away.
            case InputType.TYPE_CLASS_TEXT:
                mCurKeyboard = mQwertyKeyboard;
                mPredictionOn = true;
                // We now look for a few special variations of text that will modify our behavior.
                int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                // In password fields prediction is turned off and the service asks to switch to
                // another input method given by a fixed component name. If that throws, the system
                // picker is shown.
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD ||
                        variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                    mPredictionOn = false;
                    try {
                        mInputMethodManager.setInputMethod(getToken(), "com.google.android.inputmethod.latin/com.android.inputmethod.latin.LatinIME");
                    } catch (Exception e) { mInputMethodManager.showInputMethodPicker(); }
                }
                
                // Do not display predictions / what the user is typing when they are entering e-mail address
                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) { mPredictionOn = false; }
                // The auto-complete flag turns prediction back on, even for an email variation.
                if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) { mPredictionOn = true; }
                
                // We also want to look at the current state of the editor to decide whether our alphabetic keyboard should start out shifted.
                updateShiftKeyState(attribute);
                break;
                
            // Number, phone and date fields start on the symbols keyboard, and prediction stays
            // off.
            case InputType.TYPE_CLASS_NUMBER: mCurKeyboard = mSymbolsKeyboard; break;
            case InputType.TYPE_CLASS_PHONE: mCurKeyboard = mSymbolsKeyboard; break;
            case InputType.TYPE_CLASS_DATETIME: mCurKeyboard = mSymbolsKeyboard; break;
            case InputType.TYPE_NULL:
            // TYPE_NULL and unknown classes are handled like plain text.
            default: mCurKeyboard = mQwertyKeyboard; mPredictionOn = true; updateShiftKeyState(attribute);
        }
        
        // The bar follows prediction for this field, overriding the preference loaded by setPrefs.
        suggestion = mPredictionOn;
        mCurKeyboard.setImeOptions(getResources(), attribute.imeOptions);
        
        // After ba, bb or bu has cleared a list, the first matching input start shows the window
        // once and clears the flags. A testInt outside 0 to 1 is set back to 0.
        if (testInt < 1 && showWindow && backCorrect) {
            showWindow = false;
            ImePreferences.from = false;
            testInt = 0;    
            backCorrect = false;
            if (!isInputViewShown()) { showWindow(true); }
        } else if (testInt < 0 || testInt > 1) { testInt = 0; }
    }
    
    /**
     * This is called when the user is done editing a field.  We can use
     * this to reset our state.
     */
    @Override public void onFinishInput() {
        super.onFinishInput();
        mComposing.setLength(0);
        // Clearing the bar here keeps the last field's suggestions from showing in the next field.
        setSuggestions(null, false, false);
        mQuickDelete = false;
        setCandidatesViewShown(false);
        mCurKeyboard = mQwertyKeyboard;
        if (mInputView != null) { mInputView.closing(); }
    }
    
    @Override public void onDestroy() {
        super.onDestroy();
        
        // Any pending request from ba, bb or bu to reopen the window is dropped.
        if (showWindow) { showWindow = !showWindow; }
        
        // Saves the counter, update, domain and recent lists on a background thread with a
        // blocking commit.
        new Thread(new Runnable() { public void run() {  
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putInt(getResources().getString(R.string.key_counter), counter);
            editor.putString(getResources().getString(R.string.key_update), update);
            editor.putString(getResources().getString(R.string.key_domain), domain);
            
            // The editor is committed only inside this block, so when the recent lists were never
            // loaded none of these edits are written. Each list is assumed to hold 20, 20 and 10
            // entries.
            if (mostUsed.size() > 0) {
                for (int i = 0; i < 50; i++) {
                    if (i < 20)      { editor.putString(String.valueOf(i), mostUsed.get(i)); } 
                    else if (i < 40) { editor.putString(String.valueOf(i), mostUsed2.get(i - 20)); } 
                    else             { editor.putString(String.valueOf(i), mostUsed3.get(i - 40)); }
                }
                editor.commit();
            }
        }}).start();
    }
    
    /**
     * This is the main point where we do our initialization of the input method
     * to begin operating on an application.  At this point we have been bound to
     * the client, and are now receiving all of the detailed information about the
     * target of our edits.
     */
    @Override public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        
        // The keyboard chosen in onStartInput is installed now that the view exists.
        setLatinKeyboard(mCurKeyboard);
        mInputView.closing();
        final InputMethodSubtype subtype = mInputMethodManager.getCurrentInputMethodSubtype();
        mInputView.setSubtypeOnSpaceKey(subtype);
        
        // Rebuilds the whole view, for example with new colors, when createViewOnce was set.
        if (createViewOnce) {
            setInputView(onCreateInputView());
            
            //change back to false after the inflater is created
            createViewOnce = false;
        }
        
        if (forceSwitch) {  forceSwitch(); }
        
        // A zero time means the first start. It is stored so later starts can measure the days
        // since then.
        if (time == 0) { time = System.currentTimeMillis(); }            
        difference = System.currentTimeMillis() - time;
        // The difference is cast to int before dividing by the 86,400,000 ms in a day. Eight days,
        // 691,200,000 ms, gives 8, which reaches the seven-day check.
        int daysDifference = (int) difference / (1000 * 60 * 60 * 24);
       
        if (daysDifference >= 7) {
            wasHit = false;
            ready = false;
            start();
        }
        
        // While the offline allowance is in use, at most once an hour (3,600,000 ms) the network
        // is checked again, and start runs when it is back.
        if (performTimeCheck) {
            long timeCheck2 = System.currentTimeMillis() - timeCheck;
            int hourDifference = (int) timeCheck2 / (1000 * 60 * 60);
           
            if (hourDifference >= 1) {
                timeCheck = System.currentTimeMillis();
                
                if (netCheck()) {
                    wasHit = false;
                    ready = false;
                    start();
                }
            }
        }
        
        // start stays false when start or doubt left the counter outside the offline range, and
        // past must be set as well before the service switches away.
        if (!start && past) { forceSwitch(); }   
        if (!ready) { doubt(); }
        
        // clear is a static request from elsewhere to empty both Spelling objects. It is served
        // here and again on the next key.
        if (clear) {
            alpha.clear();
            beta.clear();
            clear = false;
        }
        
        // Runs start on the first view start, before sir() has marked it as done.
        if (sir == 0) { start(); }        
        searchWord = "]";
        
        // The keyboard is shifted unless the last key was not a separator and the caret is past
        // position 0. Both branches then refresh the shift key through updateShiftKeyState.
        if (!isWordSeparator(lastKeyTouched) && cursorPos != 0) { ; }
        else { mInputView.setShifted(true); mInputView.shift = true; }
        
        updateShiftKeyState(getCurrentInputEditorInfo());
        // controller moves the caret to the editor's selection start and recomposes the word
        // there.
        controller();
    }
    
    @Override public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
        mInputView.setSubtypeOnSpaceKey(subtype);
    }
    
    /**
     * Deal with the editor reporting movement of its cursor.
     */
    @Override public void onUpdateSelection(int oldSelStart, int oldSelEnd,
            int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        // The positions are kept for the cursor arithmetic elsewhere. onKey and insertSuggestion
        // clear selectionFromUser, so the update caused by the keyboard's own edit is skipped. The
        // next update whose start has moved runs controller to recompose the word at the new
        // position.
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        
        // cursorPos is later changed by hand in handleBackspace, twiceBackspace and controller
        // between these updates.
        cursorPos = newSelStart;
        cursorEnd = newSelEnd;
        previousCursorPos = oldSelStart;
        previousCursorEnd = oldSelEnd;
        if (newSelStart == oldSelStart) { selectionFromUser = false; }
        
        if (selectionFromUser) {
            mQuickDelete = false;
            controller();
        }
        
        selectionFromUser = true;
    }
    
    /**
     * This tells us about completions that the editor has determined based on the current text in it.  We want to use this in fullscreen mode
     * to show the completions ourself, since the editor can not be seen in that situation.
     */
    @Override public void onDisplayCompletions(CompletionInfo[] completions) {
        if (mCompletionOn) {
            mCompletions = completions;
            if (completions == null) {
                setSuggestions(null, false, false);
                return;
            }
            
            ArrayList<String> stringList = new ArrayList<String>();
            for (int i = 0; i < completions.length; i++) {
                CompletionInfo ci = completions[i];
                // Null completions are skipped, so list indexes can differ from those of
                // mCompletions.
                if (ci != null) stringList.add(ci.getText().toString());
            }
            
            setSuggestions(stringList, true, true);
        }
    }
    
    private boolean translateKeyDown(int keyCode, KeyEvent event) {
        // The meta state goes through its three steps in order: record this key, resolve the
        // character with the current modifiers, then release one-shot modifiers.
        mMetaState = MetaKeyKeyListener.handleKeyDown(mMetaState, keyCode, event);
        int c = event.getUnicodeChar(MetaKeyKeyListener.getMetaState(mMetaState));
        mMetaState = MetaKeyKeyListener.adjustMetaAfterKeypress(mMetaState);
        InputConnection ic = getCurrentInputConnection();
        // Zero means the key has no printable character. Returning false lets onKeyDown fall
        // through to the default handling.
        if (c == 0 || ic == null) { return false; }
        
        // A combining accent comes with a flag bit. The mask leaves the bare accent character,
        // which is kept until the next key.
        boolean dead = (c & KeyCharacterMap.COMBINING_ACCENT) != 0;
        if (dead) {
            c = c & KeyCharacterMap.COMBINING_ACCENT_MASK;
        }
        
        // If the last composing character is a dead accent typed just before, it combines with the
        // new key: the accent is removed and the combined character is sent.
        if (mDeadAccent && mComposing.length() > 0) {
            char accent = mComposing.charAt(mComposing.length() - 1);
            int composed = KeyEvent.getDeadChar(accent, c);
            
            if (composed != 0) {
                c = composed;
                mComposing.setLength(mComposing.length() - 1);
            }
        }
        mDeadAccent = dead;
        
        // The translated character goes through the same onKey path as a soft key. keyCodes is
        // null because there are no alternative codes.
        onKey(c, null);
        return true;
    }
    
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            
            case KeyEvent.KEYCODE_BACK:
                // The InputMethodService already takes care of the back key for us, to dismiss the input method if it is shown.
                if (event.getRepeatCount() == 0 && mInputView != null) {
                    // handleBack lets the keyboard view consume Back, for example to close a
                    // popup, before the service dismisses the window.
                    if (mInputView.handleBack()) {
                        return true;
                    }
                }
                
                break;
                
            case KeyEvent.KEYCODE_DEL:
                // Handle delete key press logically
                if (mComposing.length() > 0) {
                    onKey(Keyboard.KEYCODE_DELETE, null);
                    return  true;
                }
                
                break;
                
            case KeyEvent.KEYCODE_ENTER:
                // Let the underlying text editor always handle these, though sometimes it might be better for us to do suggested action
                mComposing.setLength(0);
                setSuggestions(null, false, false);
                // Before the soft input view is first created there is no view to shift.
                if (mInputView != null) {
                    // After Enter the next letter starts shifted, and the defaults replace the
                    // cleared bar.
                    mInputView.setShifted(true); mInputView.shift = true;
                    updateShiftKeyState(getCurrentInputEditorInfo());
                    if (defsug) { buildDefaultSug(); }
                }
                // Returning false passes Enter on to the editor.
                return false;
            default:
                // For all other keys, if we want to do transformations on text being entered with a hard keyboard, we need to process the event.
                if (PROCESS_HARD_KEYS && mPredictionOn) {  if (translateKeyDown(keyCode, event)) return true; }
                
                break;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key-up side of the meta tracking in translateKeyDown, done under the same condition.
        if (PROCESS_HARD_KEYS && mPredictionOn) { mMetaState = MetaKeyKeyListener.handleKeyUp(mMetaState, keyCode, event); }
        
        return super.onKeyUp(keyCode, event);
    }
    
    private void commitTyped(InputConnection inputConnection) {
        if (mComposing.length() > 0) {
            // A cursor position of 1 puts the caret after the committed text.
            inputConnection.commitText(mComposing, 1);
            mComposing.setLength(0);
        }
    }
   
    private void updateShiftKeyState(EditorInfo attr) {
        if (attr != null && mInputView != null) {
            EditorInfo ei = getCurrentInputEditorInfo();
            if (ei != null && ei.inputType != InputType.TYPE_NULL && getCurrentInputConnection() != null) { getCurrentInputConnection().getCursorCapsMode(attr.inputType); }
            // Caps lock, or Enter (code 10) as the last key, forces shift. makeShiftRight then
            // redraws the shift key to match.
            if (mCapsLock || lastKeyTouched == 10) { mInputView.setShifted(true); mInputView.shift = true; } 
            makeShiftRight();
        }
    }
    
    private boolean isAlphabet(int code) { return Character.isLetter(code); }
        
    /**
     * Sends a full press and release pair, so the editor handles the key as if it were typed.
     */
    private void keyDownUp(int keyEventCode) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
        }
    }
    
    // Enter and digits are sent as key events, anything else is committed as text
    private void sendKey(int keyCode) {
        switch (keyCode) {
            case '\n': keyDownUp(KeyEvent.KEYCODE_ENTER); break;
            default:
                // Digits are mapped onto the matching key codes: '7' is 55, minus '0' (48), plus
                // KEYCODE_0 gives KEYCODE_7.
                if (keyCode >= '0' && keyCode <= '9') { keyDownUp(keyCode - '0' + KeyEvent.KEYCODE_0); } 
                else { InputConnection ic = getCurrentInputConnection(); if (ic != null) ic.commitText(String.valueOf((char) keyCode), 1); }
                break;
        }
    }

    public void onKey(int primaryCode, int[] keyCodes) {
        // Clearing this makes onUpdateSelection skip the selection update caused by this key's own
        // edit.
        selectionFromUser = false;
        previousKeytouched = lastKeyTouched;
        lastKeyTouched = primaryCode;
        
        begin = false;
        mQuickDelete = false;
        
        // The same gate runs before every key: forceSwitch when the flag is set or when wasHit or
        // start is false, and doubt when not ready.
        if (forceSwitch) {  forceSwitch(); }
        if (!wasHit) { forceSwitch(); } 
        if (!start) { forceSwitch(); }
        if (!ready) { doubt(); }
        
        if (clear) {
            alpha.clear();
            beta.clear();
            clear = false;
        }
       
        // While the overlay permission is missing, every key opens the system screen for granting
        // it, in a new task.
        if (!Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()))
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        
        // Flag value 2 is HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING, so the tap vibrates
        // whenever the vibration preference is on.
        if (vibration) { mInputView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, 2); }
        
        if (sound) {
            if (lastKeyTouched == Keyboard.KEYCODE_DELETE)           { audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_DELETE); } 
            else if (lastKeyTouched == 10)                           { audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN); } 
            else if (lastKeyTouched == ' ')                          { audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR); } 
            else                                                     { audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD); }
        }
        
        // normally, spaceAdded false for not: word separators, numbers, space
        if (!specialspace && isWordSeparator(lastKeyTouched) 
                    || specialspace && lastKeyTouched != ' ' && isWordSeparator(lastKeyTouched) 
                    || (lastKeyTouched >= 48 && lastKeyTouched <= 57)) {
            // This branch takes separators (all of them with specialspace off, all but space with
            // it on) and the digits 0 to 9 (codes 48 to 57). quickSpaceCheck runs before the
            // composing text changes, so it sees the word just typed.
            if (lastKeyTouched == ' ') { quickSpaceCheck(); }
            InputConnection ic = getCurrentInputConnection();
            // before and after refresh beforeLength and afterLength, which choose between the
            // mid-word, end-of-word and empty cases below.
            before(ic); //generates beforeLength
            String afterWord = after(ic);
            
            // The cursor is inside a word. The separator is inserted at the cursor, and the part
            // after it becomes the new composing region. That region starts one past cursorPos
            // because one character was just inserted: with cursorPos 10 and afterWord "ing", it
            // spans 11 to 14.
            if (beforeLength >= 0 && afterLength > 0) {
                // For Enter the rest of the word is made the composing region first, and then the
                // key event splits the line in front of it.
                if (lastKeyTouched == 10) {
                    mComposing.setLength(0);
                    mComposing.append(afterWord);
                    ic.setComposingRegion(cursorPos + 1, cursorPos + afterWord.length() + 1);
                    sendKey(lastKeyTouched);
                } else {
                    // For other separators myAppend inserts the character at the caret inside the
                    // current word.
                    myAppend(true, (char) lastKeyTouched, "");
                    
                    mComposing.setLength(0);
                    mComposing.append(afterWord);
                    ic.setComposingRegion(cursorPos + 1, cursorPos + afterWord.length() + 1);
                }
            } else if (beforeLength > 0 && afterLength == 0) {
                // At the end of a word, and in the case with no word at all below, spaceHelper
                // handles auto-space, punctuation and double-space.
                spaceHelper(lastKeyTouched, ic);
            } else if (beforeLength == 0 && afterLength == 0) {
                spaceHelper(lastKeyTouched, ic);
                
                beforeSingleSpace = "";
                beforeDoubleSpace = "";
            }
           
            // Every separator ends the pick and auto-space state, so a later separator is not
            // merged with an earlier pick.
            manPicked = false;
            spaceAdded = false;
            mQuickSpace = false;
            
            // Suggestions are searched only on the alphabet keyboard. Elsewhere the bar is
            // emptied.
            if (suggestion && mInputView.getKeyboard() == mQwertyKeyboard) {
                precursor();
            } else {
                setSuggestions(null, false, false);
            }
        } else if (lastKeyTouched == Keyboard.KEYCODE_DELETE) {
            // quickDeleteCheck must come first so that precursor sees mQuickDelete during this
            // delete.
            quickDeleteCheck();
            InputConnection ic = getCurrentInputConnection();
            boolean isDoubleDelete = false;
            try {
                String preText = "";
               
                // The two characters before the caret are lowercased and checked for any special
                // string. A null read throws NullPointerException, which the catch turns into a
                // single delete.
                if (ic != null) { preText = ic.getTextBeforeCursor(2,0).toString().toLowerCase(); } 
                
                for (String s : specialChars) {
                    if (!preText.equals("") && preText.contains(s)) {
                        isDoubleDelete = true;
                        break;
                    }
                }
            } catch (NullPointerException e) { }
            
            if (isDoubleDelete) { twiceBackspace(); } 
            else { handleBackspace(true); }
        } 
        
        else if (lastKeyTouched == Keyboard.KEYCODE_SHIFT)      { handleShift(); }
        else if (lastKeyTouched == Keyboard.KEYCODE_CANCEL)     { handleClose(); }
        else if (lastKeyTouched == LatinKeyboardView.KEYCODE_LANGUAGE_SWITCH) { handleLanguageSwitch();    showWindow(true); }
        else if (lastKeyTouched == LatinKeyboardView.KEYCODE_OPTIONS) { /* this key has no action */ }
        else if (lastKeyTouched == Keyboard.KEYCODE_MODE_CHANGE && mInputView != null) {
            // The mode key toggles between the alphabet and symbols keyboards. The symbols side
            // always hides the bar, and makeShiftRight redraws the shift key for the new layout.
            Keyboard current = mInputView.getKeyboard();
            
            if (current != mSymbolsKeyboard && current != mSymbolsShiftedKeyboard) {
                // The alphabet shift state is saved in shifted before leaving for the symbols
                // keyboard.
                shifted = current.isShifted();
                setLatinKeyboard(mSymbolsKeyboard);
                mCandidateView.setVisibility(View.GONE);
                makeShiftRight();
            } else {
                setLatinKeyboard(mQwertyKeyboard);
                // Back on the alphabet keyboard the bar is shown only when suggestions are on and
                // spell mode (inSpell) is off.
                if (inSpell)         { mCandidateView.setVisibility(View.GONE); } 
                else if (suggestion) { mCandidateView.setVisibility(View.VISIBLE); }
                else                 { mCandidateView.setVisibility(View.GONE); }
                makeShiftRight();
                current.setShifted(shifted);
            }
        } else {
            // All remaining codes, including letters and the negative action codes, go to
            // handleCharacter, and only while an input connection exists.
            spaceAdded = false;
            if (getCurrentInputConnection() != null) { handleCharacter(lastKeyTouched, keyCodes); }
        }
    }
    
    /**
     * Commits a separator or space typed with no word after the cursor. spaceAdded is true right
     * after a suggestion was committed with its automatic trailing space.
     */
    private void spaceHelper(int ltStored, InputConnection inputConnection) {
        if (spaceAdded) {
            // After a pick with its automatic trailing space, punctuation replaces that space.
            // Committed "word " plus "." becomes "word. ". A period shifts the view, and '!' (33)
            // or '?' (63) shift the alphabet keyboard.
            if (isWordSeparator(ltStored) && ltStored != ' ' && ltStored != 10) {
                handleBackspace(true);
                mComposing.append((char)ltStored);
                mComposing.append(" ");
                
                if (ltStored == 46) {
                    mInputView.setShifted(true);
                    mInputView.shift = true;
                } else if (ltStored == 33 || ltStored == 63) {
                    mQwertyKeyboard.setShifted(true);
                }
                
                commitTyped(inputConnection);
            } else if (beforeDoubleSpace.length() > 0) {
                handleBackspace(false);
                mComposing.setLength(0);
                mComposing.append(". ");
                mInputView.setShifted(true);
                mInputView.shift = true;
                commitTyped(inputConnection);
            } else {
                // Any other key after a pick is sent unchanged.
                sendKey(ltStored);
            }
        } else if (isWordSeparator(ltStored) && ltStored != ' ' && ltStored != 10) {
            // Without an auto space, punctuation is added to the composing word and committed
            // together with it.
            mComposing.append((char)ltStored);
            
            if (ltStored == 33 || ltStored == 63) { mQwertyKeyboard.setShifted(true); }
            commitTyped(inputConnection);
        } else if (beforeDoubleSpace.length() > 0) {
            handleBackspace(true);
            mComposing.append(". ");
            mInputView.setShifted(true);
            mInputView.shift = true;
            commitTyped(inputConnection);
        } else if (previousKeytouched == 46 && ltStored == 32) { // a space after a period shifts the next letter
            mInputView.setShifted(true);
            mInputView.shift = true;
            commitTyped(inputConnection);
            sendKey(ltStored);
        } else {
            commitTyped(inputConnection);
            sendKey(ltStored);
        }
        
        // After any of these cases the shift key is refreshed and, when enabled, the defaults fill
        // the bar for the next word.
        updateShiftKeyState(getCurrentInputEditorInfo());
        
        if (defsug) { buildDefaultSug(); }
    }
    
    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;
        // The batch groups the commit of the pending word with the new text, so the editor reports
        // a single update.
        ic.beginBatchEdit();
        if (mComposing.length() > 0) { commitTyped(ic); }
        ic.commitText(text, 0);
        ic.endBatchEdit();
        updateShiftKeyState(getCurrentInputEditorInfo());
    }
    
    /**
     * Builds suggestions for the composing text on a worker thread, with recent words placed in
     * front. Beta uses correctDineMulti, alpha uses correctMulti, and with both enabled the two
     * are merged. With nothing composed, default suggestions are shown when defsug is on,
     * otherwise none. With both sources off, no thread starts.
     */
    private void updateCandidates() {
        if (mComposing.length() > 0) {
            // The workers search this copy; mComposing changes on the main thread as keys come.
            final String composing = mComposing.toString();
            final ArrayList<String> list2 = new ArrayList<String>();
            final ArrayList<String> list = new ArrayList<String>();
            // reuse scans the recent lists for words starting with the composing text. Index 0
            // holds the plain words and index 1 the same words tagged with their source letter.
            final ArrayList<ArrayList<String>> reusables = reuse();
            final ArrayList<String> list3 = reusables.get(0);   // strings
            final ArrayList<String> suggestionsList2 = reusables.get(1); //strings with letter behind
            
            if (alphaSuggest) {
                if (betaSuggest) {
                    mThread = new Thread(new Runnable() { public void run() {
                        final Thread self = Thread.currentThread();
                        try {
                            // These checks test this worker itself, which precursor interrupts
                            // when a newer key replaces it.
                            if (self.isAlive() && !self.isInterrupted()) {
                                // Beta results come from a search through testGen, and each one is
                                // tagged " d" in list.
                                list2.addAll(beta.correctDineMulti(testGen.searchText(composing, testGen.cap(composing))));
                            } else { throw new InterruptedException(); }
                            
                            if (!self.isAlive() || self.isInterrupted()) { throw new InterruptedException(); }
                            
                            for (String x : list2) { list.add(x + " d"); }
                            
                            if (!self.isAlive() || self.isInterrupted()) { throw new InterruptedException(); } 
                            
                            // Alpha results are merged after the beta results are in, with a check
                            // for interruption between each step.
                            ArrayList<String> a2 = alpha.correctMulti(composing);
                            if (!self.isAlive() || self.isInterrupted()) { throw new InterruptedException(); }
                            
                            // Alpha words are interleaved into odd positions: with beta
                            // [b0,b1,b2,b3] and alpha [x,y,z], list2 becomes [b0,x,b1,y,b2,z,b3].
                            // Words already present are skipped, and once the target index passes
                            // the end they are appended.
                            int size = list2.size();
                            int jv = a2.size();
                          
                            for (int jj = 0; jj < jv; jj++) {
                                String s = a2.get(jj);
                                int now = (jj + jj + 1);
                                
                                if (!list2.contains(s)) {
                                    if (now < size) { list2.add(now, s); list.add(now, s + " e"); } 
                                    else            { list2.add(s);      list.add(s + " e"); }
                                }
                                
                                size = list2.size();
                            }
                            
                            if (!self.isAlive() || self.isInterrupted()) { throw new InterruptedException(); }
                           
                            if (list3.size() > 0) {
                                for (int ii = 0; ii < list3.size(); ii++) {
                                    String word = list3.get(ii);
                                    String sug = suggestionsList2.get(ii); // this has a letter behind it
                                    
                                    // Recent words go to the front, and one already present is
                                    // moved there, so the last matching entry of list3 ends up
                                    // first. The entry at its index in list goes with it, and its
                                    // recent tagged form is added at the front at the same time.
                                    if (!list2.contains(word)) {
                                        list2.add(0, word); 
                                        list.add(0, sug);
                                    } else {
                                        list.remove(list2.indexOf(word));
                                        list2.remove(word);
                                        list2.add(0, word);
                                        list.add(0, sug);
                                    }
                                }
                            }
                        } catch (StringIndexOutOfBoundsException e) {
                        } catch (InterruptedException e) { list.clear(); list2.clear(); list3.clear(); reusables.clear(); suggestionsList2.clear();
                        } catch (NullPointerException e2){ list2.clear(); list2.add("  Loading, keep typing...  "); }
                        
                        // Results reach the bar through the view's handler, so setSuggestions and
                        // suggestionsList are only touched on the main thread.
                        mInputView.post(new Runnable() {  public void run() {
                            // An interrupted run has already emptied its lists. It still posts
                            // this runnable, which returns here without touching the bar, as
                            // does a run that a newer worker has replaced.
                            if (mThread != self || self.isInterrupted()) { return; }
                            
                            // checker is true only when at most two results exist and every one is
                            // shorter than the composing text. For composing "hello" and results
                            // ["hel"], the typed text itself is shown first.
                            boolean checker = false;
                            if (list2.size() <= 2) { for (String s : list2) { if (mComposing.length() > s.length()) { checker = true; } else { checker = false; break; } } }
                            // Caps lock uppercases every result. Otherwise alpha.uppercase, given
                            // the composing text and shift state, decides whether to capitalize
                            // them.
                            if (alpha != null) {
                                if (mCapsLock)                    { alpha.capsLockInPlace(list2); } 
                                else if (alpha.uppercase(mComposing.toString(), mInputView.isShifted())) { alpha.capMultiInPlace(list2); }
                            }
                            
                            // With nothing useful found, the typed text is offered tagged " u".
                            // Otherwise every entry gets two spaces on each side, which
                            // pickSuggestionManually trims off.
                            if (list2.size() == 0 || checker) {
                                if (mComposing.length() > 0) { list2.add(0, "  " + mComposing.toString() + "  "); list.add(0, mComposing.toString() + " u"); }
                            } else { for (int jj = 0; jj < list2.size(); jj++) { String s = list2.get(jj); list2.set(jj, "  " + s + "  "); } }
                            
                            if (mThread != self || self.isInterrupted()) { return; }
                            if (list2.size() > 0) { setSuggestions(list2, true, true); }
                            suggestionsList.clear();
                            // Swapping in list keeps suggestionsList index-aligned with the bar,
                            // which updateLists relies on.
                            suggestionsList = list;
                        } 
                    }); }});
                    
                    mThread.start();
                } else { 
                    // Alpha-only worker: the same steps without the beta search, with results
                    // tagged " e".
                    mThread = new Thread(new Runnable() { public void run() {
                        final Thread self = Thread.currentThread();
                        try {
                            if (self.isAlive() && !self.isInterrupted()) {
                                list2.addAll(alpha.correctMulti(composing));
                            } else { throw new InterruptedException(); }
                            
                            if (!self.isAlive() || self.isInterrupted()) { throw new InterruptedException(); } 
                            for (String x : list2) { list.add(x + " e"); }
                            
                            if (!self.isAlive() || self.isInterrupted()) { throw new InterruptedException(); }
                            
                            if (list3.size() > 0) {  
                                for (int ii = 0; ii < list3.size(); ii++) {
                                    String word = list3.get(ii);
                                    String sug = suggestionsList2.get(ii);  //has a letter behind it
                                    
                                    if (!list2.contains(word)) {
                                        list2.add(0, word); 
                                        list.add(0, sug);
                                    } else {
                                        list.remove(list2.indexOf(word));
                                        list2.remove(word);
                                        list2.add(0, word);
                                        list.add(0, sug);
                                    }
                                }
                            }
                        } catch (StringIndexOutOfBoundsException e) { 
                        } catch (InterruptedException e) { list.clear(); list2.clear(); list3.clear(); reusables.clear(); suggestionsList2.clear();
                        } catch (NullPointerException e2){ list2.clear(); list2.add("  Loading, keep typing...  "); }
                        
                        mInputView.post(new Runnable() {  
                            public void run() {
                                if (mThread != self || self.isInterrupted()) { return; }
                                boolean checker = false;
                                
                                if (list2.size() <= 2) {
                                    for (String s : list2) { if (mComposing.length() > s.length()) { checker = true; } else { checker = false; break; } }
                                }
                                
                                if (alpha != null) {
                                    if (mCapsLock) { alpha.capsLockInPlace(list2); } 
                                    else if (alpha.uppercase(mComposing.toString(), mInputView.isShifted())) { alpha.capMultiInPlace(list2); }
                                }
                       
                                if (list2.size() == 0 || checker) {
                                    if (mComposing.length() > 0) { list2.add(0, "  " + mComposing.toString() + "  "); list.add(0, mComposing.toString() + " u"); }
                                } else { for (int jj = 0; jj < list2.size(); jj++) { String s = list2.get(jj); list2.set(jj, "  " + s + "  "); } }
                        
                                if (mThread != self || self.isInterrupted()) { return; }
                      
                                if (list2.size() > 0) { setSuggestions(list2, true, true); }
                                suggestionsList.clear();
                                suggestionsList = list;
                            }
                        }); } });
                        
                    mThread.start();
                }
            } else if (betaSuggest) {
                // Beta-only worker: the same steps without the alpha merge. Its first catch takes
                // any index error, not only string index errors.
                mThread = new Thread(new Runnable() { public void run() { 
                    final Thread self = Thread.currentThread();
                    try {
                        if (self.isAlive() && !self.isInterrupted()) {
                            list2.addAll(beta.correctDineMulti(testGen.searchText(composing, testGen.cap(composing))));
                        } else { throw new InterruptedException(); } 
                        if (!self.isAlive() || self.isInterrupted()) { throw new InterruptedException(); }
                        for (String x : list2) { list.add(x + " d"); }
                        
                        if (!self.isAlive() || self.isInterrupted()) { throw new InterruptedException(); }
                        if (list3.size() > 0) {
                            for (int ii = 0; ii < list3.size(); ii++) {
                                String word = list3.get(ii);
                                String sug = suggestionsList2.get(ii);
                                
                                if (!list2.contains(word)) {
                                    list2.add(0, word); 
                                    list.add(0, sug);
                                } else {
                                    list.remove(list2.indexOf(word));
                                    list2.remove(word);
                                    list2.add(0, word);
                                    list.add(0, sug);
                                }
                            }
                        }
                    } catch (IndexOutOfBoundsException e) {}
                    catch (InterruptedException e) { list.clear(); list2.clear(); list3.clear(); reusables.clear(); suggestionsList2.clear();
                    } catch (NullPointerException e2) { list2.clear(); list2.add("  Loading, keep typing...  "); }
                    
                    mInputView.post(new Runnable() {  public void run() {
                        if (mThread != self || self.isInterrupted()) { return; }
                        boolean checker = false;
                        if (list2.size() <= 2) { for (String s : list2) { if (mComposing.length() > s.length()) { checker = true; } else { checker = false; break; } } }
                        if (alpha != null) {
                            if (mCapsLock)                    { alpha.capsLockInPlace(list2); } 
                            else if (alpha.uppercase(mComposing.toString(), mInputView.isShifted())) { alpha.capMultiInPlace(list2); }
                        }
                        
                        if (list2.size() == 0 || checker) {
                            if (mComposing.length() > 0) { list2.add(0, "  " + mComposing.toString() + "  "); list.add(0, mComposing.toString() + " u"); }
                        } else { for (int jj = 0; jj < list2.size(); jj++) { String s = list2.get(jj); list2.set(jj, "  " + s + "  "); } }         
                        if (mThread != self || self.isInterrupted()) { return; }
                        if (list2.size() > 0) { setSuggestions(list2, true, true); }
                        suggestionsList.clear();
                        suggestionsList = list;
                    } }); } });
                mThread.start();
            }
        } else if (defsug) {  buildDefaultSug();
        } else { setSuggestions(null, false, false); } 
    }
    
    private void buildDefaultSug() {
        Keyboard current = mInputView.getKeyboard();
        // The symbols keyboards never show defaults, and the bar keeps its current content.
        if (current == mSymbolsKeyboard || current == mSymbolsShiftedKeyboard) { return; }
        
        // Caps lock shows the uppercase defaults passed through alpha.capsLock, chosen by the
        // enabled sources in the same way as the other two cases.
        if (mCapsLock) {
            if (alphaSuggest) { 
                if (betaSuggest) { setSuggestions(alpha.capsLock(listBothU),true,true); } 
                else             { setSuggestions(alpha.capsLock(listAlphaU),true,true); } 
            } else if (betaSuggest) { setSuggestions(alpha.capsLock(listBetaU),true,true); } 
            else                    { setSuggestions(null, false, false); }
        } else if (!mInputView.isShifted() && !begin) {  
            if (alphaSuggest) { 
                if (betaSuggest) { setSuggestions(listBothL,true,true); } 
                else             { setSuggestions(listAlphaL,true,true); } 
            } else if (betaSuggest) { setSuggestions(listBetaL,true,true); } 
            else                    { setSuggestions(null, false, false); }
        } else {
            if (alphaSuggest) { 
                if (betaSuggest) { setSuggestions(listBothU,true,true); } 
                else             { setSuggestions(listAlphaU,true,true); } 
            } else if (betaSuggest) { setSuggestions(listBetaU,true,true); } 
            else                    { setSuggestions(null, false, false); }
        } 
    }
    
    private void precursor() {
        // The same word as the last search, which is stored lowercased, only needs its case
        // redone, so no worker starts.
        if (searchWord.equals(mComposing.toString())) { suggestionsShift(); mQuickDelete = false; return; }
        
        // Interrupting the old worker makes both its own checks and its posted runnable drop its
        // result.
        if (mThread != null) { mThread.interrupt(); }
      
        // On a quick delete no search starts and the bar is emptied, so a burst of deletes does
        // not launch one worker per character.
        if (mQuickDelete) {
            mQuickDelete = false;
            begin = false;
            searchWord = "";
            setSuggestions(null, false, false);
            return;
        }
        
        // At the start of text with nothing composed, the defaults are shown instead of searching.
        if (begin && mComposing.length() == 0) {
            mQuickDelete = false;
            searchWord = "";       
            if (defsug) { buildDefaultSug(); }
            return;
        }
        
        // The lowercased word is remembered so that an unchanged word can be recognized on the
        // next call.
        searchWord = mComposing.toString().toLowerCase();  // passed on to mThread  (where suggestions are generated)
        updateCandidates();
    }
    
    private void setSuggestions(ArrayList<String> list, boolean valued, boolean changed) {
        // Before onStartInput has chosen a keyboard, nothing is changed.
        if (mCurKeyboard == null) { return; }
        // A non-empty list shows the bar only with suggestions on, an alphabet keyboard in use and
        // spellShow set. An empty list changes visibility only when the extract view is shown.
        if (list != null && list.size() > 0) {
            if (suggestion && mCurKeyboard != mSymbolsKeyboard && mCurKeyboard != mSymbolsShiftedKeyboard && spellShow) { mCandidateView.setVisibility(View.VISIBLE); }
            else { mCandidateView.setVisibility(View.GONE); }
        } else if (isExtractViewShown()) {
            if (suggestion && mCurKeyboard != mSymbolsKeyboard && mCurKeyboard != mSymbolsShiftedKeyboard && spellShow) { mCandidateView.setVisibility(View.VISIBLE); }
            else { mCandidateView.setVisibility(View.GONE); }
        }
        
        // mSuggestions is replaced even by null, and later picks index into whatever is stored
        // here.
        mSuggestions = list;
        if (mCandidateView != null) { mCandidateView.setSuggestions(list,valued,changed); }
    }
    
    /**
     * Deletes one character before the cursor and tracks cursorPos by hand. With changed true,
     * the word now around the cursor is recomposed. Reaching position 1 or 0 counts as the start
     * of text, which means shifted with default suggestions.
     */
    private void handleBackspace(boolean changed) {
        if (cursorPos > 0) { //where the arrow is
            // The delete goes to the editor as a key event, so the editor removes the character or
            // the selection itself.
            keyDownUp(KeyEvent.KEYCODE_DEL);
            // cursorPos is lowered by hand because singleWord below needs the new position before
            // the editor reports it. Deleting at position 2 leaves 1, which sets begin.
            cursorPos--;
            if (cursorPos <= 1) { begin = true; }
            if (changed) {
                spaceAdded = false;
                manPicked = false;
                singleWord();
            }
            
            if (mComposing.length() == 0 && begin) {
                mInputView.setShifted(true);
                mInputView.shift = true;
                if (defsug) { buildDefaultSug(); } else { setSuggestions(null, false, false); }
            }
            
            updateShiftKeyState(getCurrentInputEditorInfo());
        } else {
            if (mComposing.length() == 0) {
                begin = true;
                mInputView.setShifted(true);
                mInputView.shift = true;
                if (defsug) { buildDefaultSug(); } else { setSuggestions(null, false, false); }
            }
            
            updateShiftKeyState(getCurrentInputEditorInfo());
        }
    }
    
    private void twiceBackspace() {
        // Two characters must exist before the caret. From 3 it drops to 1, which is within the
        // threshold of 2 that sets begin.
        if (cursorPos > 1) {
            keyDownUp(KeyEvent.KEYCODE_DEL);
            keyDownUp(KeyEvent.KEYCODE_DEL);
            cursorPos = cursorPos - 2;
            spaceAdded = false;
           
            if (cursorPos <= 2) { begin = true; }
            singleWord();
            
            if (mComposing.length() == 0 && begin) {
                mInputView.setShifted(true);
                mInputView.shift = true;
                if (defsug) { buildDefaultSug(); } else { setSuggestions(null, false, false); }
            }
        } else if (mComposing.length() == 0) {
            begin = true;
            mInputView.setShifted(true);
            mInputView.shift = true;
            if (defsug) { buildDefaultSug(); } else { setSuggestions(null, false, false); }
        }
        
        updateShiftKeyState(getCurrentInputEditorInfo());
    }
    
    private void handleShift() {
        if (mInputView == null) { return; }
        
        Keyboard currentKeyboard = mInputView.getKeyboard();
        if (mQwertyKeyboard == currentKeyboard) {
            // Alphabet keyboard
            checkToggleCapsLock();
            mInputView.setShifted(!mInputView.isShifted());
            mInputView.shift = mInputView.isShifted();
            updateShiftKeyState(getCurrentInputEditorInfo());
            // The bar is recased for the new shift state without a new search.
            suggestionsShift();
        } else if (currentKeyboard == mSymbolsKeyboard) {
            // On the symbols keyboards shift swaps between the plain and shifted symbol layouts
            // and keeps the bar hidden.
            setLatinKeyboard(mSymbolsShiftedKeyboard);
            mCandidateView.setVisibility(View.GONE);
            makeShiftRight();
        } else if (currentKeyboard == mSymbolsShiftedKeyboard) {
            setLatinKeyboard(mSymbolsKeyboard);
            mCandidateView.setVisibility(View.GONE);
            makeShiftRight();
        }
    }
    
    /**
     * Redoes the case of the shown suggestions in place after a shift change, without a new
     * search. The uppercase path trims the two-space padding before capMultiInPlace and puts it
     * back afterwards. Any failure, such as there being no list yet, clears the bar.
     */
    private void suggestionsShift() {
        try {
            if (mComposing.length() == 0 && defsug) {
                buildDefaultSug();
            } else {
                // sug is the same list object as mSuggestions, so the two loops below change the
                // shown list in place.
                ArrayList<String> sug = mSuggestions;
                boolean uppercase = alpha.uppercase(mComposing.toString(), mInputView.isShifted());
                
                if (mCapsLock) {   
                    sug = alpha.capsLock(mSuggestions);
                    setSuggestions(sug, true, true); 
                } else if (uppercase) {
                    // Padding is trimmed and the text lowercased first so capMultiInPlace sees
                    // bare words, and then the padding is put back.
                    for (int i = 0; i < sug.size(); i++) { sug.set(i, sug.get(i).toLowerCase().trim()); }
                    alpha.capMultiInPlace(sug);
                    for (int i = 0; i < sug.size(); i++) { sug.set(i, "  " + sug.get(i) + "  "); }
                    setSuggestions(sug, true, true); 
                } else { //stop caps lock
                    for (int i = 0; i < sug.size(); i++) { sug.set(i, sug.get(i).toLowerCase()); }
                    setSuggestions(sug, true, true); 
                }
            }
        } catch (Exception e) { setSuggestions(null, false, false); }
    }
    
    private void handleCharacter(int primaryCode, int[] keyCodes) {
        manPicked = false;  
        
        // handleCharacter repeats the gate, clear and overlay checks of onKey, which calls it.
        if (forceSwitch) {  forceSwitch(); }
        if (!wasHit) { forceSwitch(); } 
        if (!start) { forceSwitch(); }
        if (!ready) { doubt(); }
        
        if (clear) {
            alpha.clear();
            beta.clear();
            clear = false;
        }
       
        if (!Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()))
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
       
        // Letters typed while predicting are uppercased when shifted, and shift is released after
        // one letter.
        if (isAlphabet(primaryCode) && mPredictionOn) {
            if (mInputView.isShifted()) { primaryCode = Character.toUpperCase(primaryCode); }              
            myAppend(true, (char) primaryCode, ""); 
            mInputView.setShifted(false);
            mInputView.shift = false;
            updateShiftKeyState(getCurrentInputEditorInfo());
        } else if (mInputView.isShifted() && keysList.get(0).contains(primaryCode)) {
            myAppend(true, (char) primaryCode, ""); 
            mInputView.setShifted(false);
            mInputView.shift = false;
            updateShiftKeyState(getCurrentInputEditorInfo());
        } else if (!mInputView.isShifted() && keysList.get(1).contains(primaryCode)) {
            myAppend(true, (char) primaryCode, ""); 
            updateShiftKeyState(getCurrentInputEditorInfo());
        } else if (keysList.size() > 2 && keysList.get(2).contains(primaryCode)) {
            myAppend(false, (char) primaryCode, Wrap.list3Helper(mInputView.isShifted(), primaryCode, mCapsLock));
            mInputView.setShifted(false);
            mInputView.shift = false;
            updateShiftKeyState(getCurrentInputEditorInfo());
        } else if (primaryCode == ' ') {
            // A space with nothing composed is handled like a separator in spaceHelper. Otherwise
            // it becomes part of the composing word.
            if (mComposing.length() == 0) { spaceHelper(primaryCode, getCurrentInputConnection());
            } else { myAppend(true, (char) primaryCode, ""); updateShiftKeyState(getCurrentInputEditorInfo()); }
        } else if (primaryCode == -9) {
            // The negative codes are action keys: -9 and -10 hide the keyboard and open the Clear
            // or ImePreferences activity, -300 shows the input method picker and -301 hides the
            // keyboard.
            requestHideSelf(0);
            startActivity(new Intent(this, Clear.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
        } else if (primaryCode == -10) {
            requestHideSelf(0);
            startActivity(new Intent(this, ImePreferences.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            ImePreferences.from = true;
        } else if (primaryCode == -102) {
            requestHideSelf(0);
            // Which activity -102 opens depends on the mode preference value. A mode matching none
            // of the three pairs opens nothing after hiding.
            if (mode.equals(getResources().getString(R.string.a_flash)) || mode.equals(getResources().getString(R.string.b_flash))) {
                startActivity(new Intent(this, Flash.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            } else if (mode.equals(getResources().getString(R.string.a_multi)) || mode.equals(getResources().getString(R.string.b_multi))) {
                startActivity(new Intent(this, Multi.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            } else if (mode.equals(getResources().getString(R.string.a_spell)) || mode.equals(getResources().getString(R.string.b_spell))) {
                startActivity(new Intent(this, Spell.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            }
        } else if (primaryCode == -103) {
            if (grade) {
                int num = granting / 2;
            }
        } else if (primaryCode == -300) {
            mInputMethodManager.showInputMethodPicker();
        } else if (primaryCode == -301) {
            requestHideSelf(0);
        } else {
            // Every other code is appended to the word. For an apostrophe (39) the shift key is
            // refreshed only once the word is longer than one character.
            myAppend(true, (char) primaryCode, "");
            if (primaryCode == 39) {
                if (mComposing.length() > 1) { updateShiftKeyState(getCurrentInputEditorInfo()); }
            } else { 
                updateShiftKeyState(getCurrentInputEditorInfo());
            }
        }
        
        // After any character key the suggestions are searched again, but only on the alphabet
        // keyboard.
        if (suggestion && mInputView.getKeyboard() == mQwertyKeyboard) { precursor(); } 
    }
    
    private void handleClose() {
        if (getCurrentInputConnection() != null) {
            // The word being composed is committed before the window hides, so it is not lost.
            commitTyped(getCurrentInputConnection());
            requestHideSelf(0);
            mInputView.closing();
        }
    }
    
    private IBinder getToken() {
        // The window token identifies this input method to InputMethodManager. Without a window,
        // null is returned.
        final Dialog dialog = getWindow();
        if (dialog == null) { return null; }
        
        final Window window = dialog.getWindow();
        if (window == null) { return null; }
        
        return window.getAttributes().token;
    }
    
    private void handleLanguageSwitch() {
        changer();
    }
    
    private void forceSwitch() {
        // Sets forceSwitch and empties the word, then switches away through changer.
        forceSwitch = true;
        mComposing.setLength(0);
        changer();
    }
    
    private void changer() {
        boolean switched = false;
        // Before API level 28 the switch goes through InputMethodManager with the token. From 28
        // on it uses the service's own methods, with the previous method as the fallback.
        if (Build.VERSION.SDK_INT < 28) {
            switched = mInputMethodManager.switchToNextInputMethod(getToken(), false);
           
            if (!switched) { switched = mInputMethodManager.switchToLastInputMethod(getToken()); }
        } else {
            switched = switchToNextInputMethod(false);
            if (!switched) { switched = switchToPreviousInputMethod(); }
        }
        // If no switch took place, a fixed component name is tried, and the picker is shown if
        // that throws.
        if (!switched) {
            try { 
                mInputMethodManager.setInputMethod(getToken(), "com.google.android.inputmethod.latin/com.android.inputmethod.latin.LatinIME"); 
            } catch (Exception e) { mInputMethodManager.showInputMethodPicker(); }
        }
    }
    
    private void checkToggleCapsLock() {
        long now = System.currentTimeMillis();
        // Two shift taps within 800 ms toggle caps lock. With taps at 1000 and 1500 ms, 1800 is
        // greater than 1500, so it toggles. The time is reset to 0 so that a third tap starts a
        // new pair.
        if (mLastShiftTime + 800 > now) { mCapsLock = !mCapsLock; mLastShiftTime = 0; } 
        else { mLastShiftTime = now; }
    }
    
    private void quickDeleteCheck() {
        long time = System.currentTimeMillis();
        // A delete within 150 ms of the previous one counts as quick. The time is updated either
        // way, so holding delete keeps every later press quick.
        if (mLastDeleteTime + 150 > time) { mQuickDelete = true; }
        mLastDeleteTime = time;
    }
    
    private void quickSpaceCheck() {
        long time = System.currentTimeMillis();
        // On a second space within 200 ms, the word seen at the first space moves to
        // beforeDoubleSpace. Then the current word is stored for the next check.
        if (mLastSpaceTime + 200 > time) { mQuickSpace = true; beforeDoubleSpace = beforeSingleSpace; }
        beforeSingleSpace = mComposing.toString();
        mLastSpaceTime = time;
    }
    
    private String mWordSeparators;
    
    private String getWordSeparators() { return mWordSeparators; }
    /**
     * The code is cast to char and looked up in the separator string, so codes above 0xFFFF wrap
     * around and negative codes become large chars.
     */
    private boolean isWordSeparator(int code) {  return getWordSeparators().contains(String.valueOf((char) code)); }
    
    /**
     * A swipe right picks the first entry in the bar.
     */
    private void pickDefaultCandidate() { pickSuggestionManually(0); }
    
    public void pickSuggestionManually(int index) {
        // The glottal path reads the context on both sides first: lengths, previous word, previous
        // character and following word. They decide glottalRemove and whether a space is added.
        if (glottal) {
            InputConnection inputConnection = getCurrentInputConnection();
            before(inputConnection);
            after(inputConnection);
            previousWordRecent(inputConnection);
            previousCharRecent(inputConnection);
            postWordRecent(inputConnection);
            
            // The previous word's test wins when one was found. Otherwise the key before the last
            // one is tested, and lastKeyTouched is overwritten with it.
            if (previousWordTouchedS.length() > 0) { glottalRemove = Wrap.glottal2(previousWordTouchedS); } 
            else { lastKeyTouched = previousKeytouched; glottalRemove = Wrap.glottal(lastKeyTouched); }
        } else {
            // insertSuggestion reads the word after the cursor whether or not glottal is on.
            InputConnection inputConnection = getCurrentInputConnection();
            after(inputConnection);
            postWordRecent(inputConnection);
        }
        
        // Editor completions are committed directly when completion mode is on and the index is
        // valid.
        if (mCompletionOn && mCompletions != null && index >= 0 && index < mCompletions.length) {
            CompletionInfo ci = mCompletions[index];
            getCurrentInputConnection().commitCompletion(ci);
            if (mCandidateView != null) { mCandidateView.clear(); }
            updateShiftKeyState(getCurrentInputEditorInfo());
        } else if (mComposing.length() > 0) {
           
            searchWord = "";
            begin = false;
            
            // With a composed word, the pick is first recorded in the recent lists through
            // updateLists. The padding is then trimmed before inserting.
            if (mPredictionOn && mSuggestions != null && index >= 0) {
                manPicked = true;
                updateLists(index);
                String suggestion = mSuggestions.get(index).trim();
                
                // When glottalRemove is set, one leading apostrophe is stripped from the pick, and
                // the flag is cleared.
                if (glottal && glottalRemove) {
                    glottalRemove = false;
                    if (suggestion.startsWith("'")) { suggestion = suggestion.substring(1); } 
                    insertSuggestion(suggestion);
                } else {
                    insertSuggestion(suggestion);
                }
                
                // The inserted word decides glottalRemove for the next pick, and the bar is
                // recased with shift released.
                glottalRemove = Wrap.check2(suggestion);
                mInputView.setShifted(false);
                mInputView.shift = false;
                suggestionsShift();
                updateShiftKeyState(getCurrentInputEditorInfo());
            }
        } else if (mComposing.length() == 0 && mSuggestions != null) {
            searchWord = "";
            manPicked = true;
            begin = false;
            String suggestion = mSuggestions.get(index).trim();
            
            if (glottal && glottalRemove && cursorPos >= 0) {
                glottalRemove = false;
                if (suggestion.startsWith("'")) { suggestion = suggestion.substring(1); }
                insertSuggestion(suggestion);
            } else {
                insertSuggestion(suggestion);
            } 
            
            glottalRemove = Wrap.check2(suggestion);
            mInputView.setShifted(false);
            mInputView.shift = false;
            suggestionsShift();
            updateShiftKeyState(getCurrentInputEditorInfo());
        }
    }
    
    /**
     * Commit arbitrary text as a result of pick.
     *
     * @param suggestion the suggestion.
     */
    private void insertSuggestion(String suggestion) {
        // With addSpace on and no word right after the cursor, the pick is committed with a
        // trailing space and spaceAdded is set, so spaceHelper can later swap that space for
        // punctuation. Next to a following word, no space is added.
        if (addSpace && postWordTouchedS.length() == 0) {
            mComposing.setLength(0);
            mComposing.append(suggestion);
            mComposing.append(" ");
            spaceAdded = true;
            commitTyped(getCurrentInputConnection());
            // Clearing selectionFromUser makes onUpdateSelection skip the update caused by this
            // commit.
            selectionFromUser = false;
        } else {
            // The whole composing word is replaced, so the text on both sides of the caret becomes
            // the pick.
            mComposing.replace(0, mComposing.length(), suggestion);
            spaceAdded = false;
            commitTyped(getCurrentInputConnection());
            selectionFromUser = false;
        }
        
        // After every insert the bar moves on to the defaults, or is emptied.
        if (defsug) { buildDefaultSug(); } else { setSuggestions(null, false, false); }
    }
        
    public void swipeRight() {
        // Swipes pick the first suggestion (right), delete one character (left) or close the
        // keyboard (down).
        if (mCompletionOn || mPredictionOn) { pickDefaultCandidate(); }
    }

    public void swipeLeft() {
        handleBackspace(true);
    }

    public void swipeDown() {
        handleClose();
    }

    public void swipeUp() {
    }
    
    public void onPress(int primaryCode) {
        // Key previews are turned off for language switch, space (32), Enter (10), delete, mode
        // change and shift, and follow the preference for other keys.
        if (primaryCode == LatinKeyboardView.KEYCODE_LANGUAGE_SWITCH || primaryCode == 32 || primaryCode == 10
                  || primaryCode == Keyboard.KEYCODE_DELETE || primaryCode == Keyboard.KEYCODE_MODE_CHANGE
                  || primaryCode == Keyboard.KEYCODE_SHIFT) { mInputView.setPreviewEnabled(false); } 
        else { mInputView.setPreviewEnabled(preview); }
    }
    
    public void onRelease(int primaryCode) { }
    
    /**
     * Callback that ba, bb and bu call once their list has been emptied.
     */
    public interface bListen { void bListenFinish(boolean finish); }
    
    private ArrayList<ArrayList<String>> shiftList() {
        // Builds the twelve color groups by index: 0 black, 1 six colors, 2 white and yellow, 3
        // five light colors, 4 the dark colors drawn with white text, and 5 to 11 one color each.
        // Every group holds both the a_ and b_ value of each color.
        ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
        ArrayList<String> list1 = new ArrayList<String>();
        ArrayList<String> list2 = new ArrayList<String>();
        ArrayList<String> list3 = new ArrayList<String>();
        ArrayList<String> list4 = new ArrayList<String>();
        ArrayList<String> list5 = new ArrayList<String>();
        ArrayList<String> list6 = new ArrayList<String>();
        ArrayList<String> list7 = new ArrayList<String>();
        ArrayList<String> list8 = new ArrayList<String>();
        ArrayList<String> list9 = new ArrayList<String>();
        ArrayList<String> list10 = new ArrayList<String>();
        ArrayList<String> list11 = new ArrayList<String>();
        ArrayList<String> list12 = new ArrayList<String>();
        
        String a1 = getResources().getString(R.string.a_black);
        String b1 = getResources().getString(R.string.b_black);
        String a2 = getResources().getString(R.string.a_light);
        String b2 = getResources().getString(R.string.b_light);
        String a3 = getResources().getString(R.string.a_blue);
        String b3 = getResources().getString(R.string.b_blue);
        String a4 = getResources().getString(R.string.a_turquoise);
        String b4 = getResources().getString(R.string.b_turquoise);
        String a5 = getResources().getString(R.string.a_green);
        String b5 = getResources().getString(R.string.b_green);
        String a6 = getResources().getString(R.string.a_magenta);
        String b6 = getResources().getString(R.string.b_magenta);
        String a7 = getResources().getString(R.string.a_red);
        String b7 = getResources().getString(R.string.b_red);
        String a8 = getResources().getString(R.string.a_yellow);
        String b8 = getResources().getString(R.string.b_yellow);
        String a9 = getResources().getString(R.string.a_white);
        String b9 = getResources().getString(R.string.b_white);
        
        //black
        list1.add(a1);
        list1.add(b1);
        list.add(list1);
        
        list2.add(a2); list2.add(a3); list2.add(a4); list2.add(a5); list2.add(a6); list2.add(a7);
        list2.add(b2); list2.add(b3); list2.add(b4); list2.add(b5); list2.add(b6); list2.add(b7);
        list.add(list2);
        
        //white and yellow
        list3.add(a9); list3.add(a8); list3.add(b9); list3.add(b8);
        list.add(list3);
        
        list4.add(a2); list4.add(a4); list4.add(a5); list4.add(a8); list4.add(a9);
        list4.add(b2); list4.add(b4); list4.add(b5); list4.add(b8); list4.add(b9);
        list.add(list4);
        
        //dark backgrounds, drawn with white text
        list5.add(a1); list5.add(a3); list5.add(a6); list5.add(a7);
        list5.add(b1); list5.add(b3); list5.add(b6); list5.add(b7);
        list.add(list5);
        
        //red
        list6.add(a7);
        list6.add(b7);
        list.add(list6);
        
        //white
        list7.add(a9);
        list7.add(b9);
        list.add(list7);
        
        //blue
        list8.add(a3);
        list8.add(b3);
        list.add(list8);
        
        //turquoise
        list9.add(a4); 
        list9.add(b4);
        list.add(list9);
        
        //green
        list10.add(a5); 
        list10.add(b5);
        list.add(list10);
        
        //magenta
        list11.add(a6); 
        list11.add(b6);
        list.add(list11);
        
        //yellow
        list12.add(a8); 
        list12.add(b8);
        list.add(list12);
        
        return list;
    }
    
    private void makeShiftRight() { 
        // Wrap redraws the shift key of the current keyboard from the color, the color groups and
        // the caps-lock state.
        Wrap.makeShiftRight(mInputView.getKeyboard().getKeys(), mInputView, color, this, shiftL, mCapsLock); 
    }
    
    private void setup(String color, boolean border) { 
        int textColor = Color.BLACK;
        int candidateColor = 0;
        
        // Only the dark group 4 gets white key text. Every other color keeps black.
        if (shiftL.get(4).contains(color)) { textColor = Color.WHITE; }

        // The first matching group picks the layout and bar color, each with or without a border.
        // A color in none of groups 0 and 5 to 11, such as the light ones, falls through to the
        // gray layout.
        if (shiftL.get(0).contains(color)) { 
            if (border) { linear = (LinearLayout) getLayoutInflater().inflate(R.layout.inputborder, null); } 
            else        { linear = (LinearLayout) getLayoutInflater().inflate(R.layout.input, null); }
            candidateColor = ContextCompat.getColor(this, R.color.candidate_black);
        } else if (shiftL.get(5).contains(color)) { 
            if (border) { linear = (LinearLayout) getLayoutInflater().inflate(R.layout.inputredborder, null); } 
            else        { linear = (LinearLayout) getLayoutInflater().inflate(R.layout.inputred, null); }
            candidateColor = ContextCompat.getColor(this, R.color.candidate_red);
        } else if (shiftL.get(6).contains(color)) {
            if (border) { linear = (LinearLayout) getLayoutInflater().inflate(R.layout.inputwhiteborder, null); } 
            else        { linear = (LinearLayout) getLayoutInflater().inflate(R.layout.inputwhite, null); }
            candidateColor = ContextCompat.getColor(this, R.color.candidate_white);
        } else if (shiftL.get(7).contains(color)) {
            if (border) { linear = (LinearLayout) getLayoutInflater().inflate(R.layout.inputblueborder, null); } 
            else        { linear = (LinearLayout) getLayoutInflater().inflate(R.layout.inputblue, null); }
            candidateColor = ContextCompat.getColor(this, R.color.candidate_blue);
        } else if (shiftL.get(8).contains(color)) {
            if (border) { linear = (LinearLayout) getLayoutInflater().inflate(R.layout.inputcyanborder, null); } 
            else        { linear = (LinearLayout) getLayoutInflater().inflate(R.layout.inputcyan, null); }
            candidateColor = ContextCompat.getColor(this, R.color.candidate_cyan);
        } else if (shiftL.get(9).contains(color)) {
            if (border) { linear = (LinearLayout) getLayoutInflater().inflate(R.layout.inputgreenborder, null); } 
            else        { linear = (LinearLayout) getLayoutInflater().inflate(R.layout.inputgreen, null); }
            candidateColor = ContextCompat.getColor(this, R.color.candidate_green);
        } else if (shiftL.get(10).contains(color)) {
            if (border) { linear = (LinearLayout) getLayoutInflater().inflate(R.layout.inputmagentaborder, null); } 
            else        { linear = (LinearLayout) getLayoutInflater().inflate(R.layout.inputmagenta, null); }
            candidateColor = ContextCompat.getColor(this, R.color.candidate_magenta);
        } else if (shiftL.get(11).contains(color)) {
            if (border) { linear = (LinearLayout) getLayoutInflater().inflate(R.layout.inputyellowborder, null); } 
            else        { linear = (LinearLayout) getLayoutInflater().inflate(R.layout.inputyellow, null); }
            candidateColor = ContextCompat.getColor(this, R.color.candidate_yellow);
        } else {
            if (border) { linear = (LinearLayout) getLayoutInflater().inflate(R.layout.inputgrayborder, null); } 
            else        { linear = (LinearLayout) getLayoutInflater().inflate(R.layout.inputgray, null); }
            candidateColor = ContextCompat.getColor(this, R.color.keyboardgray);
        }
        
        // Both views are found inside the inflated layout, so every layout must contain the
        // keyboard and candidate ids.
        mInputView = linear.findViewById(R.id.keyboard);
        mInputView.setTextColor(textColor);
        
        mCandidateView = linear.findViewById(R.id.candidate);
        mCandidateView.setService(this);     //this also links service call to mCandidatesView
        mCandidateView.setColors(candidateColor, textColor);
        
        if (suggestion) { mCandidateView.setVisibility(View.VISIBLE); } else { mCandidateView.setVisibility(View.GONE); }
    }
    
    // Recently used words that start with the composing text, plain and with their source letter
    private ArrayList<ArrayList<String>> reuse() {
        ArrayList<ArrayList<String>> list = new ArrayList<ArrayList<String>>();
        ArrayList<String> returning = new ArrayList<String>();
        ArrayList<String> one = new ArrayList<String>();
        
        // With recent words off, two empty lists keep the caller's indexing valid.
        if (!recentlyUsed) {
            list.add(returning);
            list.add(one);
            return list;
        }
       
        // Beta only: indexes 20 to 49 are scanned, that is mostUsed2 tagged " d" and mostUsed3
        // tagged " u".
        if (betaSuggest && !alphaSuggest) {
            for (int i = 20; i < 50; i++) {
                if (i >= 40) {
                    String check = mostUsed3.get(i - 40);
                    String original = check;
                    
                    int length = check.length();
                    int length2 = mComposing.length();
                    
                    // An entry matches when its first n characters equal the lowercased composing
                    // text of length n. Composing "Ca" matches "cat", while empty or shorter
                    // entries are skipped.
                    if (length2 > 0 && length2 <= length) {
                        length2 = mComposing.length();
                        check = check.substring(0, length2);
                        
                        if (check.equals(mComposing.substring(0, length2).toLowerCase())) {
                            returning.add(original);
                            one.add(original + " u");
                        }
                    }   
                } else {
                    String check = mostUsed2.get(i - 20);
                    String original = check;
                    
                    int length = check.length();
                    int length2 = mComposing.length();
                    
                    if (length2 > 0 && length2 <= length) {
                        length2 = mComposing.length();
                        
                        check = check.substring(0, length2);
                        if (check.equals(mComposing.substring(0, length2).toLowerCase())) {
                            if (mComposing.charAt(0) == '\'') {
                                returning.add(original); one.add(original + " d");
                            } else { returning.add(original); one.add(original + " d"); }
                        }
                    }  
                }
            }
        } else if (alphaSuggest && !betaSuggest) {
            for (int i = 0; i < 50; i++) {
                if (i < 20) {
                    String check = mostUsed.get(i);
                    String original = check;
                    
                    int length = check.length();
                    int length2 = mComposing.length();
          
                    if (length2 > 0 && length2 <= length) {
                        length2 = mComposing.length();
                        check = check.substring(0, length2);
                        
                        if (check.equals(mComposing.substring(0, length2).toLowerCase())) { returning.add(original);  one.add(original + " e"); }
                    }
                } else if (i >= 40) {
                    String check = mostUsed3.get(i - 40);
                    String original = check;
                    
                    int length = check.length();
                    int length2 = mComposing.length();
   
                    if (length2 > 0 && length2 <= length) {
                        length2 = mComposing.length();
                        check = check.substring(0, length2);
                        
                        if (check.equals(mComposing.substring(0, length2).toLowerCase())) { returning.add(original); one.add(original + " u"); }
                    }
                }
            }
        } else if (betaSuggest && alphaSuggest) {
            for (int i = 0; i < 50; i++) {
                if (i < 20) {
                    String check = mostUsed.get(i);  //A
                    String original = check;
                    
                    int length = check.length();
                    int length2 = mComposing.length();
          
                    if (length2 > 0 && length2 <= length) {
                        length2 = mComposing.length();
                        check = check.substring(0, length2);
                        if (check.equals(mComposing.substring(0, length2).toLowerCase())) { returning.add(original);  one.add(original + " e"); }
                    }
                } else if (i < 40) {
                    String check = mostUsed2.get(i - 20);   //B
                    String original = check;
                    
                    int length = check.length();
                    int length2 = mComposing.length();
   
                    if (length2 > 0 && length2 <= length) {
                        length2 = mComposing.length();
                        check = check.substring(0, length2);
                        if (check.equals(mComposing.substring(0, length2).toLowerCase())) {
                            if (mComposing.charAt(0) == '\'') {
                                returning.add(original); one.add(original + " d");
                            } else  { returning.add(original); one.add(original + " d"); }
                        }
                    }
                } else {
                    String check = mostUsed3.get(i - 40); //U
                    String original = check;
                    
                    int length = check.length();
                    int length2 = mComposing.length();
  
                    if (length2 > 0 && length2 <= length) {
                        length2 = mComposing.length();
                        check = check.substring(0, length2);
                        if (check.equals(mComposing.substring(0, length2).toLowerCase())) { returning.add(original); one.add(original + " u"); }
                    }
                }
            }
        }
        
        list.add(returning);
        list.add(one);
        
        return list;
    }
    
    private void myAppend(boolean kind, char chara, String string) {
        InputConnection ic = getCurrentInputConnection();
        int sLength = string.length();
       
        try {
            // The insert position is length minus afterLength, which is the caret inside the word.
            // For "catch" with the caret after "ca" and afterLength 3, 'X' goes to index 2 and
            // gives "caXtch".
            if (kind) { mComposing.insert(mComposing.length() - afterLength, chara); } 
            else      { mComposing.insert(mComposing.length() - afterLength, string); }
            
            // setComposingText leaves the caret at the end of the word, so setSelection puts it
            // back one past the old caret, or past the inserted string.
            ic.setComposingText(mComposing, 1);
            
            if (kind) { ic.setSelection(cursorPos + 1, cursorPos + 1); } 
            else      { ic.setSelection(cursorPos + sLength, cursorPos + sLength); }
        } catch (Exception e) {
            if (once) { once = false; return; }
            
            ic.setSelection(0, 0);
            cursorPos = 0;
            singleWord();
            
            once = true;
            myAppend(kind, chara, string);
        }
        
        // With specialspace on, the word is measured again. A measured word longer than the
        // composing text sets afterLength to 0, so later inserts go to the end.
        if (specialspace) {
            before(ic);
            after(ic);
            
            if (beforeLength + afterLength > mComposing.length()) { afterLength = 0; }
        }
    }
    
    private void updateLists(int index) {
        try {
            // The tag after the space picks the list: "d" goes to mostUsed2, "e" to mostUsed and
            // "u" to mostUsed3. For "word d", mostUsed2 drops its oldest entry and gets "word" at
            // index 19, so the sizes stay 20, 20 and 10.
            String value = suggestionsList.get(index).toLowerCase();
            String[] sArray = value.split(" ");
            
            if (sArray.length > 1) {
                if (sArray[1].equals("d")) {
                    mostUsed2.remove(0);
                    mostUsed2.add(19, sArray[0]);
                } else if (sArray[1].equals("e")) {
                    mostUsed.remove(0);
                    mostUsed.add(19, sArray[0]);
                } else if (sArray[1].equals("u")) {
                    mostUsed3.remove(0);
                    mostUsed3.add(9, sArray[0]);
                }
            }
          
        } catch (IndexOutOfBoundsException e) { }
    }
    
    private void setPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Loads every preference with its default. The mode defaults to the a_flash value, and the
        // color to a_black.
        update = prefs.getString(getResources().getString(R.string.key_update), "0");
        
        counter = prefs.getInt(getResources().getString(R.string.key_counter), -1);
        language = prefs.getBoolean(getResources().getString(R.string.key_language), true);
        color = prefs.getString(getResources().getString(R.string.key_color), getResources().getString(R.string.a_black));
        border = prefs.getBoolean(getResources().getString(R.string.key_border), true);
        preview = prefs.getBoolean(getResources().getString(R.string.key_preview), true);
        
        alphaSuggest = prefs.getBoolean(getResources().getString(R.string.key_alpha), true);
        betaSuggest = prefs.getBoolean(getResources().getString(R.string.key_beta), true);
        addSpace = prefs.getBoolean(getResources().getString(R.string.key_space), true);
        
        specialspace = prefs.getBoolean(getResources().getString(R.string.key_special), false);
        recentlyUsed = prefs.getBoolean(getResources().getString(R.string.key_frequent), true);
        vibration = prefs.getBoolean(getResources().getString(R.string.key_vibrate), false);
        sound = prefs.getBoolean(getResources().getString(R.string.key_sound), false);
        defsug = prefs.getBoolean(getResources().getString(R.string.key_defsug), true);
        offensive = prefs.getBoolean(getResources().getString(R.string.key_off), true);
        glottal = prefs.getBoolean(getResources().getString(R.string.key_glottal), true);
        domain = prefs.getString(getResources().getString(R.string.key_domain), "BBoGGFQAFwABFA4=");
        mode = prefs.getString(getResources().getString(R.string.key_mode), getResources().getString(R.string.a_flash));
       
        // Loads the recent lists the same way as onStartInput, whichever of the two runs first.
        if (mostUsed.size() == 0) {
            for (int i = 0; i < 50; i++) {
                if (i < 20)   { mostUsed.add(i, prefs.getString(String.valueOf(i), "")); } 
                else if (i < 40) { mostUsed2.add(i - 20, prefs.getString(String.valueOf(i), "")); } 
                else        { mostUsed3.add(i - 40, prefs.getString(String.valueOf(i), "")); }
            }
        }
    }
    
    // Makes the word around the cursor the composing text
    private void singleWord() {  
        try {
            InputConnection ic = getCurrentInputConnection();
            String beforeX = before(ic);
            String afterX = after(ic);
            
            mComposing.setLength(0);
            // The word is the text before the caret up to a separator joined with the text after
            // it, trimmed.
            mComposing.append((beforeX + afterX).trim());
            
            // When trimming made the word shorter than the two measured parts, the region end is
            // pulled in by one.
            if (beforeLength + afterLength > mComposing.length()) {
                // This composing region should be displayed in use , to be underlined
                ic.setComposingRegion(cursorPos - beforeLength, cursorPos + afterLength - 1);
            } else {
                // The region reaches beforeLength to the left and afterLength to the right of the
                // caret. With the caret at 10, before 3 and after 2, it spans 7 to 12.
                ic.setComposingRegion(cursorPos - beforeLength, cursorPos + afterLength);
            }
            
            // Recomposing triggers a new search for the word, and any failure above is ignored.
            if (suggestion && mInputView.getKeyboard() == mQwertyKeyboard) { precursor(); }
        } catch (Exception e) { }
    }
    
    private String before(InputConnection ic){
        beforeLength = 0;
        StringBuilder sb = new StringBuilder();
        int before = 0;
        boolean y = true;
        int length = 1;
        
        try {
            // The read window grows one character at a time. It stops when it no longer grows, at
            // the start of text, or when its first character is a separator.
            while (y) {
                sb.setLength(0);
                sb.append(ic.getTextBeforeCursor(length,0).toString());
                if (sb.length() > 0 && sb.length() > before) {  
                    before = sb.length();
                } else { y = false; continue; }
                 
                char chara = sb.charAt(0);
                
                if (cursorPos > 1 && length == 1) {
                    String gettextBC = ic.getTextBeforeCursor(2,0).toString();
                    if (!isWordSeparator(gettextBC.charAt(0))) { chara = gettextBC.charAt(1); }
                }
                
                // For "the cat|" the windows are "t", "at", "cat" and " cat", and the space stops
                // it with "cat" returned and beforeLength 3. A separator right before the caret
                // gives "" and 0.
                if (isWordSeparator(chara)) {
                    if (sb.length() == 1) {
                        sb.setLength(0);
                        return sb.toString();
                    }
                    beforeLength = sb.length() - 1;
           
                    return sb.substring(1);
                }
                
                length++;
                beforeLength = sb.length();
            }
            return sb.toString();
        } catch (Exception e) {
            sb.setLength(0);
            beforeLength = 0;
            
            return sb.toString();
        }
    }
    
    private String after(InputConnection ic) {
        afterLength = 0;
        StringBuilder sb = new StringBuilder();
        int after = 0;
        boolean y = true;
        int length = 1;
        
        try {
            while (y) {
                sb.setLength(0);
                sb.append(ic.getTextAfterCursor(length,0).toString());
                // The same scan forward from the caret, testing the last character of each window.
                // For "|dog." it returns "dog" with afterLength 3.
                if (sb.length() > 0 && sb.length() > after) {  
                    after = sb.length();
                } else { y = false; continue; }
                 
                char chara = sb.charAt(after - 1);
                
                if (isWordSeparator(chara)) {
                    if (sb.length() == 1) {
                        sb.setLength(0);
                        return sb.toString();
                    }
                    
                    afterLength = sb.length() - 1;
                   
                    return sb.substring(0, sb.length() - 1);
                }
                
                length++;
                afterLength = sb.length();
            }
            return sb.toString();
        } catch (Exception e) { sb.setLength(0); afterLength = 0; return sb.toString(); }
    }

    private void rand() {
        try {
            // Loads the class named by Wrap.getAct(). If it is missing, or Act.i is not 1,
            // onDestroy is called.
            Class.forName(Wrap.getAct());
            
            if (Act.i != 1) { 
                onDestroy(); 
            }
        } catch (ClassNotFoundException e) { 
            onDestroy(); 
        }
    }
    
    private boolean netCheck() {
        boolean set = false;
        cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the capabilities are null and the result is false.
        networkCaps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (networkCaps != null) { set = networkCaps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); } 
        return set;
    }
        
    public void start() {
        // sir() marks that start has run, which onStartInputView checks.
        sir();
            
        // Offline with the counter at 0 to 2, the gate flags are set, the counter goes up by one
        // and the hourly network check starts. Counter 2 becomes 3, so the next call opens Act. A
        // counter of -1, a counter above 2, or a working connection opens the Act activity
        // instead.
        if (counter >= 0 && counter <= 2 && !netCheck()) {
            if (counter != -1) {
                ready = true;
                wasHit = true;
                start = true;
                counter = counter + 1;
                performTimeCheck = true;
                timeCheck = System.currentTimeMillis();
            }
        } else {
            ready = true;
            performTimeCheck = false;
            startActivity(new Intent(this, Act.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
    
    /**
     * Called from onUpdateSelection and onStartInputView. With text before the cursor, it puts the
     * caret at the selection's start as the editor reports it (collapsing any selection), and
     * makes the word there the composing text. With no text before the cursor, or when the read
     * fails, the caret goes to 0.
     */
    private void controller() {
        InputConnection inputConnection = getCurrentInputConnection();
        try {
            CharSequence cs = inputConnection.getTextBeforeCursor(2,0);
            
            if (cs.length() > 0) {
                ExtractedText cs2 = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
                // The extracted text's offset plus the smaller selection end gives the absolute
                // caret. With offset 0 and selection 9 to 5, the caret goes to 5.
                int newCursorPos = cs2.startOffset + Math.min(cs2.selectionStart, cs2.selectionEnd);
               
                inputConnection.setSelection(newCursorPos, newCursorPos);
                cursorPos = newCursorPos;
                singleWord();
            } else if (cursorPos != 0 && cs.length() != 0) {
                inputConnection.setSelection(previousCursorPos, previousCursorPos);
                cursorPos = previousCursorPos;
                singleWord();
            } else {
                inputConnection.setSelection(0, 0);
                cursorPos = 0;
                singleWord();
            }
        } catch (Exception e) {
            if (inputConnection != null) {
                inputConnection.setSelection(0, 0);
                cursorPos = 0;
                singleWord();
            }
        }
    }
    
    public void doubt() {
        // Same steps as start. It is called whenever ready is false.
        sir();
        if (counter >= 0 && counter <= 2 && !netCheck()) {
            if (counter != -1) {
                ready = true;
                wasHit = true;
                start = true;
                counter = counter + 1;
                performTimeCheck = true;
                timeCheck = System.currentTimeMillis();
            }
        } else {
            ready = true;
            performTimeCheck = false;
            startActivity(new Intent(this, Act.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
    
    //clear
    public static void  ba(bListen bListen) {
        // Entries are set to empty instead of removed, so the list keeps its size and the index
        // loops elsewhere stay valid. showWindow makes the next input start reopen the keyboard.
        for (int i = 0; i < 20; i++) { mostUsed.set(i, ""); }
        bListen.bListenFinish(true);
        showWindow = true;
    }
    
    public static void  bb(bListen bListen) {
        for (int i = 0; i < 20; i++) { mostUsed2.set(i, ""); }
        bListen.bListenFinish(true);
        showWindow = true;
    }
    
    public static void  bu(bListen bListen) {
        // mostUsed3 holds only ten entries, so only ten are emptied.
        for (int i = 0; i < 10; i++) { mostUsed3.set(i, ""); }
        bListen.bListenFinish(true);
        showWindow = true;
    }
    
    private void sir() {
        sir = -1;
    }
    
    // Skips separators before the current word and checks the start of the previous word with Wrap.check3
    private void previousWordRecent(InputConnection inputConnection) {
        // The scan starts just past the current word and walks left over separators, giving up
        // once it passes the caret's distance from the start.
        int length = beforeLength;
        while (true) {
            int next = length + 1;
            try {
                char beforeCursor = inputConnection.getTextBeforeCursor(next,0).toString().charAt(0);
                if (isWordSeparator(beforeCursor)) {
                    if (length > cursorPos) { previousWordTouchedS = "";  break; }
                    length = next;
                    continue;
                }
                
                if (next > cursorPos) { previousWordTouchedS = "";  break; }
                String first = inputConnection.getTextBeforeCursor(next,0).toString().toLowerCase().substring(0,1);
                // The first letter of the previous word is tested with Wrap.check3, then its first
                // two letters. Depending on the result, the two letters or Wrap.found are kept.
                if (!Wrap.check3(first)) { previousWordTouchedS = Wrap.found; break; }
                
                String word = inputConnection.getTextBeforeCursor(length + 2,0).toString().toLowerCase();
                String final2 = word.substring(0,2);
              
                if (Wrap.check3(final2)) { previousWordTouchedS = final2; } 
                else { previousWordTouchedS = Wrap.found; }
                break;
            } catch (Exception e) { previousWordTouchedS = "";  break; }
        }
    }
    
    private void previousCharRecent(InputConnection inputConnection) {
        // Walks left from the caret over separators to the nearest other character. It then tests
        // it alone and with the next character through Wrap.check3, keeping Wrap.found or "".
        int length = 1;
        while (true) {
            try {
                char beforeCursor = inputConnection.getTextBeforeCursor(length,0).toString().toLowerCase().charAt(0);
                if (isWordSeparator(beforeCursor)) {
                    if (length > cursorPos) { previousCharTouchedS = "";  break; }
                    length++;
                    continue;
                } else {
                    String first = inputConnection.getTextBeforeCursor(length,0).toString().toLowerCase().substring(0,1);
                    if (!Wrap.check3(first)) { previousCharTouchedS = Wrap.found; break; }
                    
                    String firstTwo = inputConnection.getTextBeforeCursor(length + 1,0).toString().toLowerCase().substring(0,2);
                    if (!Wrap.check3(firstTwo)) { previousCharTouchedS = Wrap.found; } 
                    else { previousCharTouchedS = ""; }
                    break;
                }
            } catch (Exception e) { previousCharTouchedS = "";  break; }
        }
    }
    
    private void postWordRecent(InputConnection inputConnection) {
        // Starts just past the current word and widens to the right while the last character is a
        // separator. With nothing after the caret, charAt(-1) throws and the catch leaves
        // postWordTouchedS empty, which lets insertSuggestion add a space.
        int length = afterLength;
        int length2 = -1;
        
        while (true) {
            int next = length + 1;
            try {
                String postWordStart = inputConnection.getTextAfterCursor(next,0).toString();
                if (length2 == postWordStart.length() || !isWordSeparator(postWordStart.charAt(postWordStart.length() - 1))) {
                    String postCursor2 = inputConnection.getTextAfterCursor(next,0).toString().toLowerCase();
                    if (!Wrap.check3(postCursor2.substring(postCursor2.length()-1))) { postWordTouchedS = Wrap.found; }
                    
                    // Two more characters are read from the old length, and the last two are
                    // tested. On success the whole window becomes postWordTouchedS.
                    length += 2;
                    String postCursor3 = inputConnection.getTextAfterCursor(length,0).toString().toLowerCase();
                    if (Wrap.check3(postCursor3.substring(postCursor3.length()-2))) { postWordTouchedS = postCursor3; } else { postWordTouchedS = Wrap.found; }
                    break;
                }
                
                length2 = postWordStart.length();
                length = next;
            } catch (Exception e) { postWordTouchedS = "";  break; }
        }
    }
}
