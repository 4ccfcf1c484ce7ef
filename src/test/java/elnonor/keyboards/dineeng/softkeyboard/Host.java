package elnonor.keyboards.dineeng.softkeyboard;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * The host's part, as Android plays it: the keyboard started on an editable field, the field's
 * selection reported back after each key, and the subscriber's saved state.
 */
class Host {
    final SoftKeyboard ime;
    final EditText field;
    private int selStart, selEnd, candStart = -1, candEnd = -1;

    /**
     * A subscriber offline: the saved counter (0 to 2 lets the keyboard type) and no network.
     */
    static void subscriber(int counter) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.key_counter), counter).commit();
        offline();
    }

    /**
     * No network, and the overlay permission that the keyboard asks for granted.
     */
    static void offline() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowSettings.setCanDrawOverlays(true);
    }

    Host() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new EditText(activity);
        activity.setContentView(field);
        field.requestFocus();
        ime = Robolectric.setupService(SoftKeyboard.class);
        // The window token that the system hands the keyboard's window.
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", from(IBinder.class, new Binder()));
        attachSystem();
        EditorInfo info = new EditorInfo();
        // Android hands key events to the field in order with the other calls of the connection.
        InputConnection connection = new InputConnectionWrapper(field.onCreateInputConnection(info), false) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                return field.dispatchKeyEvent(event);
            }
        };
        info.inputType = InputType.TYPE_CLASS_TEXT;
        ReflectionHelpers.callInstanceMethod(ime, "doStartInput", from(InputConnection.class, connection),
                from(EditorInfo.class, info), from(boolean.class, false));
        ime.showWindow(true);
        idle();
    }

    /**
     * What the keyboard asked of the system (a switch to another input method, hiding itself), as
     * the names of the calls.
     */
    List<String> system() {
        return system;
    }

    private final List<String> system = new ArrayList<>();

    private void attachSystem() {
        Object ops = Proxy.newProxyInstance(IInputMethodPrivilegedOperations.class.getClassLoader(),
                new Class<?>[] {IInputMethodPrivilegedOperations.class}, (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) return new Binder();
                    system.add(method.getName());
                    // Calls that wait for an answer get one: the switch went through.
                    for (Object arg : args == null ? new Object[0] : args) {
                        if (arg instanceof CompletableFuture) ((CompletableFuture<Object>) arg).complete(method.getName().startsWith("switch") ? true : null);
                    }
                    return null;
                });
        Object privOps = ReflectionHelpers.getField(ime, "mPrivOps");
        ReflectionHelpers.callInstanceMethod(privOps, "set", from(IInputMethodPrivilegedOperations.class, ops));
    }

    /**
     * Runs what is queued on the main thread, then reports a changed selection as the field would.
     */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Editable text = field.getText();
        int s = Selection.getSelectionStart(text), e = Selection.getSelectionEnd(text);
        int cs = BaseInputConnection.getComposingSpanStart(text), ce = BaseInputConnection.getComposingSpanEnd(text);
        if (s != selStart || e != selEnd || cs != candStart || ce != candEnd) {
            ime.onUpdateSelection(selStart, selEnd, s, e, cs, ce);
            selStart = s; selEnd = e; candStart = cs; candEnd = ce;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Each key as a tap at a person's pace; the keyboard times taps by the wall clock.
     */
    void type(int... codes) throws InterruptedException {
        for (int code : codes) {
            Thread.sleep(250);
            quick(code);
        }
    }

    /**
     * Taps in quick succession; after each, the suggestion search it started is awaited.
     */
    void quick(int... codes) throws InterruptedException {
        for (int code : codes) {
            ime.onKey(code, null);
            searched();
        }
    }

    /**
     * Awaits the suggestion search that the last key or cursor move started.
     */
    void searched() throws InterruptedException {
        idle();
        Thread search = ReflectionHelpers.getField(ime, "mThread");
        search.join();
        idle();
    }

    /**
     * Hardware keys, each pressed and released at a person's pace.
     */
    void press(int... keyCodes) throws InterruptedException {
        for (int code : keyCodes) {
            Thread.sleep(250);
            ime.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
            ime.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
            searched();
        }
    }

    void type(String keys) throws InterruptedException {
        for (char c : keys.toCharArray()) type(c);
    }

    /**
     * Waits for the dictionaries that the service loads on start.
     */
    void loaded() throws InterruptedException {
        while (ReflectionHelpers.getField(ime, "alpha") == null || ReflectionHelpers.getField(ime, "beta") == null) {
            Thread.sleep(20);
        }
    }

    String text() {
        return field.getText().toString();
    }

    CandidateView bar() {
        return ReflectionHelpers.getField(ime, "mCandidateView");
    }

    List<String> suggestions() {
        List<String> words = new ArrayList<>();
        for (String word : ReflectionHelpers.<List<String>>getField(bar(), "mSuggestions")) words.add(word.trim());
        return words;
    }

    Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
