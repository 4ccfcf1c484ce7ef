/*
 * Draws the soft keyboard with small hint glyphs on letter, punctuation and accent keys, and on a
 * long press shows a popup of extra characters or actions for some keys. onLongPress sorts the key
 * against the code lists from Wrap.keyboardViewLists, sets twoButtons and shift, and calls
 * showPopup. showPopup inflates a one- or two-button layout tinted by the colour preference that
 * onDraw last read. Popup buttons pass their codes, held in keyOne and keyTwo, to the
 * OnKeyboardActionListener. showPreview puts a similar button strip straight into the window's
 * content view instead of a PopupWindow. Because color, shift and twoButtons are shared fields,
 * the popup depends on onDraw and onLongPress having run first.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LatinKeyboardView extends KeyboardView {
    /**
     * Sent to the action listener in place of a character code when the cancel key is
     * long-pressed.
     */
    static final int KEYCODE_OPTIONS = -100;
    static final int KEYCODE_LANGUAGE_SWITCH = -101;

    /**
     * Static, so each constructed view replaces the one instance all views share. In this class it
     * only plays the click sound in onLongPress.
     */
    private static AudioManager audioManager;

    /**
     * Colour preference value, refreshed on every onDraw and later used by showPopup to pick the
     * popup tint.
     */
    String color = "";
    boolean border = true;
    /**
     * Shift state captured when a long press starts, so the popup labels keep the case they opened
     * with. It is cleared when a popup button is tapped or the popup closes.
     */
    boolean shift = false;

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        con = context;
        audioManager = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);
    }

    public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        con = context;
        audioManager = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Raised while a long-press popup is open and lowered by the popup's dismiss listener.
     */
    boolean special = false;

    /**
     * Codes sent by the first and second popup buttons. showPopup's listeners read these fields at
     * tap time, so a later popup or preview that rewrites them changes what an open popup sends.
     */
    public int keyOne = 0;
    public int keyTwo = 0;

    Context con;

    /**
     * Chooses the two-button layouts and decides whether the second button gets a listener. It is
     * set by onLongPress and read by showPopup and showPreview.
     */
    boolean twoButtons = false;

    /**
     * Nothing in this class sets it, and it starts false, so the click sound in onLongPress
     * depends on outside code.
     */
    boolean sound = false;

    /**
     * One Paint reused across frames. onDraw resets it first so no setting carries over from the
     * previous frame.
     */
    Paint paint = new Paint();

    /**
     * Only the first three lists are used. Keys in list 0 get a two-button popup, and keys in
     * lists 1 and 2 get a one-button popup.
     */
    private ArrayList<ArrayList<Integer>> list = Wrap.keyboardViewLists();

    @Override
    protected boolean onLongPress(Keyboard.Key popupKey) {
        int popupKeyToSend = popupKey.codes[0];
        // Sampled here so that showPopup labels the buttons in the case the keyboard had when the
        // press began.
        shift = isShifted();
        // FLAG_IGNORE_GLOBAL_SETTING vibrates even when the system haptic setting is off, provided
        // this view has haptics enabled.
        if (isHapticFeedbackEnabled()) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (sound){
            audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
        }
        // A long press on the cancel key opens options instead of a popup.
        if (popupKey.codes[0] == Keyboard.KEYCODE_CANCEL) {
            getOnKeyboardActionListener().onKey(KEYCODE_OPTIONS, null);
        } else if (list.get(0).contains(popupKeyToSend)) {
            special = true;
            twoButtons = true;
            showPopup(popupKey);
        } else if (list.get(1).contains(popupKeyToSend)) {
            special = true;
            twoButtons = false;
            showPopup(popupKey);
        } else if (list.get(2).contains(popupKeyToSend)) {
            special = true;
            twoButtons = false;
            showPopup(popupKey);
        } else {
            // Any other key falls back to KeyboardView's default long-press handling and its
            // result.
            return super.onLongPress(popupKey);
        }
        // Returning true tells KeyboardView the press was handled, so it runs none of its own
        // long-press handling.
        return true;
    }

    /**
     * Ignores the subtype and only redraws every key.
     */
    void setSubtypeOnSpaceKey(final InputMethodSubtype subtype) {
        invalidateAllKeys();
    }

    /**
     * KeyboardView draws the key labels in its key text colour, which it reads only from the layout,
     * so the colour is written into that field and the keys are redrawn.
     */
    public void setTextColor(int textColor) {
        try {
            Field keyTextColor = KeyboardView.class.getDeclaredField("mKeyTextColor");
            keyTextColor.setAccessible(true);
            keyTextColor.setInt(this, textColor);
        } catch (ReflectiveOperationException e) {
            // the labels keep the colour of the layout
        }
        // Runs whether or not the field could be written.
        invalidateAllKeys();
    }


    @Override
    public void onDraw(Canvas canvas) {
        // The standard keys are drawn first so the hint glyphs below land on top of them.
        super.onDraw(canvas);
        paint.reset();
        paint.setTextAlign(Paint.Align.CENTER);
        // Paint text size is in pixels, so the hints do not scale with screen density.
        paint.setTextSize(35);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        // Preferences are read on every draw, so a colour change shows at the next redraw.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
        color = sp.getString(getResources().getString(R.string.key_color), getResources().getString(R.string.a_black));
        border = sp.getBoolean(getResources().getString(R.string.key_border), true);

        // Colours in group 4 of SoftKeyboard.shiftL get white hints, and all others get black.
        if (SoftKeyboard.shiftL.get(4).contains(color)){
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor(Color.BLACK);
        }
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {

            if (key.label != null) {
                String keyLabel = key.label.toString();
                int keyCode = key.codes[0];
                int keyX = key.x;
                int keyY = key.y;
                int keyW = key.width;
                int keyH = key.height;


                // Hints sit at 75% of the key width and 30% of its height from the key's top-left
                // corner. For a key at x=100, y=0 that is 80 wide and 120 high, the hint lands at
                // (160, 36). The digit shown is the one the key's popup offers.
                if (keyLabel.equals("q")){
                    canvas.drawText("1", (float)(keyX + (keyW * 0.75)), (float)(keyY + (keyH * 0.3)), paint);
                } else if (keyLabel.equals("w")) {
                    canvas.drawText("2", (float)(keyX + (keyW * 0.75)), (float)(keyY + (keyH * 0.3)), paint);
                } else if (keyLabel.equals("e")) {
                    canvas.drawText("3", (float)(keyX + (keyW * 0.75)), (float)(keyY + (keyH * 0.3)), paint);
                } else if (keyLabel.equals("r")) {
                    canvas.drawText("4", (float)(keyX + (keyW * 0.75)), (float)(keyY + (keyH * 0.3)), paint);
                } else if (keyLabel.equals("t")) {
                    canvas.drawText("5", (float)(keyX + (keyW * 0.75)), (float)(keyY + (keyH * 0.3)), paint);
                } else if (keyLabel.equals("y")) {
                    canvas.drawText("6", (float)(keyX + (keyW * 0.75)), (float)(keyY + (keyH * 0.3)), paint);
                } else if (keyLabel.equals("u")) {
                    canvas.drawText("7", (float)(keyX + (keyW * 0.75)), (float)(keyY + (keyH * 0.3)), paint);
                } else if (keyLabel.equals("i")) {
                    canvas.drawText("8", (float)(keyX + (keyW * 0.75)), (float)(keyY + (keyH * 0.3)), paint);
                } else if (keyLabel.equals("o")) {
                    canvas.drawText("9", (float)(keyX + (keyW * 0.75)), (float)(keyY + (keyH * 0.3)), paint);
                } else if (keyLabel.equals("p")) {
                    canvas.drawText("0", (float)(keyX + (keyW * 0.75)), (float)(keyY + (keyH * 0.3)), paint);
                } else if (keyLabel.equals(",")) {
                    canvas.drawText("☰", (float)(keyX + (keyW * 0.75)), (float)(keyY + (keyH * 0.3)), paint);
                    canvas.drawText("↓", (float)(keyX + (keyW * 0.25)), (float)(keyY + (keyH * 0.3)), paint);
                } else if (keyLabel.equals(".")) {
                    canvas.drawText("☰", (float)(keyX + (keyW * 0.75)), (float)(keyY + (keyH * 0.3)), paint);
                    canvas.drawText("⇄", (float)(keyX + (keyW * 0.25)), (float)(keyY + (keyH * 0.3)), paint);
                } else if (keyCode == -1001) {
                    if (isShifted()) {
                        canvas.drawText("Ą", (float) (keyX + (keyW * 0.75)), (float) (keyY + (keyH * 0.3)), paint);
                        canvas.drawText("Á", (float) (keyX + (keyW * 0.25)), (float) (keyY + (keyH * 0.3)), paint);
                    } else {
                        canvas.drawText("ą", (float) (keyX + (keyW * 0.75)), (float) (keyY + (keyH * 0.3)), paint);
                        canvas.drawText("á", (float) (keyX + (keyW * 0.25)), (float) (keyY + (keyH * 0.3)), paint);
                    }
                } else if (keyCode == -1002) {
                    if (isShifted()) {
                        canvas.drawText("Ę", (float) (keyX + (keyW * 0.75)), (float) (keyY + (keyH * 0.3)), paint);
                        canvas.drawText("É", (float) (keyX + (keyW * 0.25)), (float) (keyY + (keyH * 0.3)), paint);
                    } else {
                        canvas.drawText("ę", (float) (keyX + (keyW * 0.75)), (float) (keyY + (keyH * 0.3)), paint);
                        canvas.drawText("é", (float) (keyX + (keyW * 0.25)), (float) (keyY + (keyH * 0.3)), paint);
                    }
                } else if (keyCode == -1003) {
                    if (isShifted()) {
                        canvas.drawText("Í", (float) (keyX + (keyW * 0.75)), (float) (keyY + (keyH * 0.3)), paint);
                    } else {
                        canvas.drawText("í", (float) (keyX + (keyW * 0.75)), (float) (keyY + (keyH * 0.3)), paint);
                    }
                } else if (keyCode == -1005) {
                    if (isShifted()) {
                        canvas.drawText("Ó", (float) (keyX + (keyW * 0.75)), (float) (keyY + (keyH * 0.3)), paint);
                    } else {
                        canvas.drawText("ó", (float) (keyX + (keyW * 0.75)), (float) (keyY + (keyH * 0.3)), paint);
                    }
                }
            }
        }
    }

    PopupWindow popup;



    /**
     * The key's code must be one of the cases handled below, because button is used after the
     * chain without a null check.
     */
    public void showPopup(Keyboard.Key popupKey) {

        final int popupCode = popupKey.codes[0];
        View layout;
        Button button = null;
        Button button2 = null;

        // twoButtons (set in onLongPress) picks the two-button layout. Otherwise the _2 variants
        // are used. The color group picks the tint, and gray is the fallback.
        if (twoButtons) {
            if (SoftKeyboard.shiftL.get(0).contains(color)) {
                layout = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout, null);
            } else if (SoftKeyboard.shiftL.get(5).contains(color)) {
                layout = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout_red, null);
            } else if (SoftKeyboard.shiftL.get(6).contains(color)) {
                layout = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout_white, null);
            } else if (SoftKeyboard.shiftL.get(7).contains(color)) {
                layout = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout_blue, null);
            } else if (SoftKeyboard.shiftL.get(8).contains(color)) {
                layout = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout_cyan, null);
            } else if (SoftKeyboard.shiftL.get(9).contains(color)) {
                layout = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout_green, null);
            } else if (SoftKeyboard.shiftL.get(10).contains(color)) {
                layout = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout_magenta, null);
            } else if (SoftKeyboard.shiftL.get(11).contains(color)) {
                layout = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout_yellow, null);
            } else {
                layout = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout_gray, null);
            }
        } else {
            if (SoftKeyboard.shiftL.get(0).contains(color)) {
                layout = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout_2, null);
            } else if (SoftKeyboard.shiftL.get(5).contains(color)) {
                layout = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout_red_2, null);
            } else if (SoftKeyboard.shiftL.get(6).contains(color)) {
                layout = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout_white_2, null);
            } else if (SoftKeyboard.shiftL.get(7).contains(color)) {
                layout = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout_blue_2, null);
            } else if (SoftKeyboard.shiftL.get(8).contains(color)) {
                layout = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout_cyan_2, null);
            } else if (SoftKeyboard.shiftL.get(9).contains(color)) {
                layout = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout_green_2, null);
            } else if (SoftKeyboard.shiftL.get(10).contains(color)) {
                layout = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout_magenta_2, null);
            } else if (SoftKeyboard.shiftL.get(11).contains(color)) {
                layout = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout_yellow_2, null);
            } else {
                layout = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout_gray_2, null);
            }
        }

        // WRAP_CONTENT sizes the window to the inflated buttons.
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // keyOne and keyTwo hold Unicode code points: 225 is á and 261 is ą, so a tap sends the
        // character itself. Shift changes only the labels, not the codes.
        if (popupCode == -1001) {
            button = layout.findViewById(R.id.buttonOne);
            button2 = layout.findViewById(R.id.buttonTwo);
            if (shift) {
                button.setText("Á".toUpperCase());
                button2.setText("Ą".toUpperCase());
            } else {
                button.setText("á");
                button2.setText("ą");
            }
            keyOne = 225;
            keyTwo = 261;

        } else if (popupCode == -1002) {
            button = layout.findViewById(R.id.buttonOne);
            button2 = layout.findViewById(R.id.buttonTwo);
            if (shift) {
                button.setText("é".toUpperCase());
                button2.setText("ę".toUpperCase());
            } else {
                button.setText("é");
                button2.setText("ę");
            }
            keyOne = 233;
            keyTwo = 281;

        } else if (popupCode == -1003) {
            button = layout.findViewById(R.id.buttonOne);
            if (shift) {
                button.setText("í".toUpperCase());
            } else {
                button.setText("í");
            }
            keyOne = 237;

        } else if (popupCode == -1005) {
            button = layout.findViewById(R.id.buttonOne);
            if (shift) {
                button.setText("ó".toUpperCase());
            } else {
                button.setText("ó");
            }
            keyOne = 243;

        } else if (popupCode == 'Q' || popupCode == 'q') {
            button = layout.findViewById(R.id.buttonOne);
            button.setText("1");
            keyOne = 49;
        } else if (popupCode == 'W' || popupCode == 'w') {
            button = layout.findViewById(R.id.buttonOne);
            button.setText("2");
            keyOne = 50;
        } else if (popupCode == 'E' || popupCode == 'e') {
            button = layout.findViewById(R.id.buttonOne);
            button.setText("3");
            keyOne = 51;
        } else if (popupCode == 'R' || popupCode == 'r') {
            button = layout.findViewById(R.id.buttonOne);
            button.setText("4");
            keyOne = 52;
        } else if (popupCode == 'T' || popupCode == 't') {
            button = layout.findViewById(R.id.buttonOne);
            button.setText("5");
            keyOne = 53;
        } else if (popupCode == 'Y' || popupCode == 'y') {
            button = layout.findViewById(R.id.buttonOne);
            button.setText("6");
            keyOne = 54;
        } else if (popupCode == 'U' || popupCode == 'u') {
            button = layout.findViewById(R.id.buttonOne);
            button.setText("7");
            keyOne = 55;
        } else if (popupCode == 'I' || popupCode == 'i') {
            button = layout.findViewById(R.id.buttonOne);
            button.setText("8");
            keyOne = 56;
        } else if (popupCode == 'O' || popupCode == 'o') {
            button = layout.findViewById(R.id.buttonOne);
            button.setText("9");
            keyOne = 57;
        } else if (popupCode == 'P' || popupCode == 'p') {
            button = layout.findViewById(R.id.buttonOne);
            button.setText("0");
            keyOne = 48;
        } else if (popupCode == ',') {
            button = layout.findViewById(R.id.buttonOne);
            button2 = layout.findViewById(R.id.buttonTwo);
            button.setText("↓");
            button2.setText("☰");
            keyOne = -301;
            keyTwo = -9;
        } else if (popupCode == '.') {
            button = layout.findViewById(R.id.buttonOne);
            button2 = layout.findViewById(R.id.buttonTwo);
            button.setText("⇄");
            button2.setText("☰");
            keyOne = -300;
            keyTwo = -10;
        }



        // dismiss runs the dismiss listener, which also clears shift and special, before the code
        // is delivered.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
                shift = false;
                getOnKeyboardActionListener().onKey(keyOne, null);
            }
        });
        // Only in two-button mode does the second button get a listener, matching the layout
        // chosen above.
        if (twoButtons) {
            button2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    popup.dismiss();
                    shift = false;
                    getOnKeyboardActionListener().onKey(keyTwo, null);
                }
            });
        }
        // A touch outside closes the popup, and that also fires the dismiss listener.
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shift = false;
                special = false;
            }
        });
        // Placed at the key's left edge, 50 pixels above its top.
        popup.showAtLocation(this, Gravity.NO_GRAVITY, popupKey.x, popupKey.y - 50);
    }

    View preview;

    /**
     * Adds the button strip as a child of the window's content view. It stays until one of its
     * buttons is tapped or the next call replaces it.
     */
    public void showPreview(Keyboard.Key popupKey) {

        // Returns without showing anything when there is no keyboard, root view or content view.
        if (getKeyboard() == null) {
            return;
        }
        final View rootView = getRootView();
        if (rootView == null) {
            return;
        }
        final ViewGroup windowContentView = rootView.findViewById(android.R.id.content);
        if (windowContentView == null) {
            return;
        }
        Button button = null;
        Button button2 = null;
        // The previous preview is removed first, so repeated calls do not stack previews.
        windowContentView.removeView(preview);
        if (twoButtons) {
            // Always uses the red layouts, whatever the colour preference. Inflating into a new
            // FrameLayout attaches the layout to it and returns that frame, so preview is the
            // wrapper and its buttons are found inside it.
            preview = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout_red, new FrameLayout(con));
        } else {
            preview = LayoutInflater.from(con).inflate(R.layout.kbd_popup_layout_red_2, new FrameLayout(con));

        }

        if (popupKey.codes[0] == -1001) {
            button = preview.findViewById(R.id.buttonOne);
            button2 = preview.findViewById(R.id.buttonTwo);
            if (shift) {
                button.setText("Á".toUpperCase());
                button2.setText("Ą".toUpperCase());
            } else {
                button.setText("á");
                button2.setText("ą");
            }
            keyOne = 225;
            keyTwo = 261;
            // Only the horizontal position follows the key, and the vertical position stays where
            // the content view lays it out.
            preview.setX(popupKey.x);
        } else if (popupKey.codes[0] == -1002) {
            button = preview.findViewById(R.id.buttonOne);
            button2 = preview.findViewById(R.id.buttonTwo);
            if (shift) {
                button.setText("é".toUpperCase());
                button2.setText("ę".toUpperCase());
            } else {
                button.setText("é");
                button2.setText("ę");
            }
            keyOne = 233;
            keyTwo = 281;
            preview.setX(popupKey.x);
        } else if (popupKey.codes[0] == -1003) {
            button = preview.findViewById(R.id.buttonOne);
            if (shift) {
                button.setText("í".toUpperCase());
            } else {
                button.setText("í");
            }
            keyOne = 237;
            preview.setX(popupKey.x);
        } else if (popupKey.codes[0] == -1005) {
            button = preview.findViewById(R.id.buttonOne);
            if (shift) {
                button.setText("ó".toUpperCase());
            } else {
                button.setText("ó");
            }
            keyOne = 243;
            preview.setX(popupKey.x);
        }

        // Sends the code before removing the preview. The codes are kept as this preview set them,
        // so a later popup or preview that changes keyOne leaves what these buttons send.
        final int one = keyOne, two = keyTwo;
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                getOnKeyboardActionListener().onKey(one, null);
                windowContentView.removeView(preview);
            }
        });
        if (twoButtons) {
            button2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    getOnKeyboardActionListener().onKey(two, null);
                    windowContentView.removeView(preview);
                }
            });
        }
        // Added only after its listeners are set, so the strip can take taps as soon as it
        // appears.
        windowContentView.addView(preview);
    }

}
