/*
 * Static helpers used by the keyboard: default suggestion lists, groups of key codes, shift,
 * delete, globe and return icons chosen from a current keyboard name, and checks on how text or a
 * key code ends. list3Helper turns the custom codes -1001 to -1008 into the strings those keys
 * type. check2 and check3 record their match in the static field found, which callers read right
 * after the call, so each call overwrites the previous result.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Wrap {

    /**
     * Two-character endings checked by check2 on the whole input. Its later glottalCheck pass
     * drops the first character, so a two-character input equal to one of these would be missed
     * without this pass.
     */
    private static String[] special = {"\u0105\u0301", "\u0119\u0301", "\u00ed\u0328", "i\u0328", "\u00f3\u0328", "o\u0328"};
    private static String[] glottalCheck = {"a", "\u00e1", "\u0105", "\u0105\u0301", "e", "\u00e9", "\u0119",
            "\u0119\u0301", "i", "\u00ed", "i\u0328", "\u00ed\u0328", "o", "\u00f3", "o\u0328", "\u00f3\u0328", "u"};
    /**
     * Last match from check2 or check3, or "" when none matched. It is shared by every caller.
     */
    public static String found = "";

    /**
     * Returns a fresh array on every call: the six special endings plus one more string.
     */
    public static String[] specialChars() {
        return new String[] {"\u0105\u0301", "\u0119\u0301", "\u00ed\u0328", "i\u0328", "\u00f3\u0328", "o\u0328", "t\u0142"};}

    /**
     * pkField 0, 1 or 2 picks a list, and any other value returns an empty list. allCaps switches
     * to first-letter-capitalized entries. Entries carry padding spaces, and field 2 has five
     * entries while 0 and 1 have six.
     */
    public static ArrayList<String> defsug(int pkField, boolean allCaps) {
        ArrayList<String> defSug = new ArrayList<>();
        if (allCaps) {
            if (pkField == 0) {
                defSug.add("  I  ");
                defSug.add("  'Aoo'  ");
                defSug.add("  Yes  ");
                defSug.add("  Dooda  ");
                defSug.add("  No  ");
                defSug.add("  Dóó  ");
            } else if (pkField == 1) {
                defSug.add("  I  ");
                defSug.add("  You  ");
                defSug.add("  Yes  ");
                defSug.add("  No  ");
                defSug.add("  And  ");
                defSug.add("  When  ");
            } else if (pkField == 2) {
                defSug.add("  'Aoo'  ");
                defSug.add(" Dooda  ");
                defSug.add("  Dóó  ");
                defSug.add("  Doo  ");
                defSug.add("  Da  ");
            }
        } else {
            if (pkField == 0) {
                defSug.add("  I  ");
                defSug.add("  'aoo'  ");
                defSug.add("  yes  ");
                defSug.add("  dooda  ");
                defSug.add("  no  ");
                defSug.add("  dóó  ");
            } else if (pkField == 1) {
                defSug.add("  I  ");
                defSug.add("  you  ");
                defSug.add("  yes  ");
                defSug.add("  no  ");
                defSug.add("  and  ");
                defSug.add("  when  ");
            } else if (pkField == 2) {
                defSug.add("  'aoo'  ");
                defSug.add(" dooda  ");
                defSug.add("  dóó  ");
                defSug.add("  doo  ");
                defSug.add("  da  ");
            }
        }
        return defSug;
    }

    /**
     * Returns three lists by index. Index 2 holds exactly the codes -1001 to -1008 that
     * list3Helper maps to text.
     */
    public static ArrayList<ArrayList<Integer>> keys() {
        ArrayList<ArrayList<Integer>> key = new ArrayList<>();
        ArrayList<Integer> keysUp = new ArrayList<>();
        ArrayList<Integer> keysDown = new ArrayList<>();
        ArrayList<Integer> keysNums = new ArrayList<>();

        keysUp.add(193);
        keysUp.add(260);
        keysUp.add(201);
        keysUp.add(280);
        keysUp.add(205);
        keysUp.add(211);
        key.add(keysUp);

        keysDown.add(225);
        keysDown.add(261);
        keysDown.add(233);
        keysDown.add(281);
        keysDown.add(237);
        keysDown.add(243);
        key.add(keysDown);

        keysNums.add(-1001);
        keysNums.add(-1002);
        keysNums.add(-1003);
        keysNums.add(-1004);
        keysNums.add(-1005);
        keysNums.add(-1006);
        keysNums.add(-1007);
        keysNums.add(-1008);

        key.add(keysNums);
        return key;
    }

    /**
     * Needs keyboards to hold at least five lists. Lists 0 to 2 choose shift icons and lists 3 and
     * 4 choose delete, globe and return icons. Shift counts as on when either kv.isShifted() or
     * kv.shift is true.
     */
    public static void makeShiftRight(List<Keyboard.Key> keyboard, LatinKeyboardView kv, String currentKeyboard, Context c, ArrayList<ArrayList<String>> keyboards, boolean allCaps) {
        for (int i = 0; i < keyboard.size(); i++) {
            Keyboard.Key key = keyboard.get(i);
            if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                if (keyboards.get(0).contains(currentKeyboard))
                    if (!kv.isShifted() && !kv.shift)
                        key.icon = ContextCompat.getDrawable(c, R.drawable.shift);
                    else
                        key.icon = ContextCompat.getDrawable(c, R.drawable.shiftlight);
                else if (keyboards.get(1).contains(currentKeyboard))
                    if (!kv.isShifted() && !kv.shift)
                        key.icon = ContextCompat.getDrawable(c, R.drawable.shift);
                    else key.icon = ContextCompat.getDrawable(c, R.drawable.shiftblack);
                else if (keyboards.get(2).contains(currentKeyboard))
                    if (!kv.isShifted() && !kv.shift)
                        key.icon = ContextCompat.getDrawable(c, R.drawable.shiftlight);
                    else key.icon = ContextCompat.getDrawable(c, R.drawable.shiftblack);
                else if (!kv.isShifted() && !kv.shift)
                    key.icon = ContextCompat.getDrawable(c, R.drawable.shift);
                else key.icon = ContextCompat.getDrawable(c, R.drawable.shiftgray);
            }
            if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
                // These checks are separate ifs, so when currentKeyboard is in both list 3 and
                // list 4, the list 4 icon wins.
                if (keyboards.get(3).contains(currentKeyboard))
                    key.icon = ContextCompat.getDrawable(c, R.drawable.sym_keyboard_delete_black);
                if (keyboards.get(4).contains(currentKeyboard))
                    key.icon = ContextCompat.getDrawable(c, R.drawable.sym_keyboard_delete);
            }
            if (key.codes[0] == LatinKeyboardView.KEYCODE_LANGUAGE_SWITCH) {
                if (keyboards.get(3).contains(currentKeyboard))
                    key.icon = ContextCompat.getDrawable(c, R.drawable.sym_globe_black);
                if (keyboards.get(4).contains(currentKeyboard))
                    key.icon = ContextCompat.getDrawable(c, R.drawable.sym_globe_white);
            }
            // Code 10 is the newline character, so this is the return key.
            if (key.codes[0] == 10) {
                if (keyboards.get(3).contains(currentKeyboard))
                    key.icon = ContextCompat.getDrawable(c, R.drawable.sym_keyboard_return_black);
                if (keyboards.get(4).contains(currentKeyboard))
                    key.icon = ContextCompat.getDrawable(c, R.drawable.sym_keyboard_return);
            }
            // The -1007 key label has three cases: all caps, unshifted, and shifted with only the
            // first letter raised.
            if (key.codes[0] == -1007) {
                if (allCaps) key.label = "T\u0141";
                else if (!kv.isShifted() && !kv.shift) key.label = "t\u0142";
                else key.label = "T\u0142";
            }
        }
    }

    /**
     * Three lists by index: four codes, two custom codes, and the letter codes Q to P in upper
     * case plus w to q in lower case.
     */
    public static ArrayList<ArrayList<Integer>> keyboardViewLists() {

        ArrayList<ArrayList<Integer>> key = new ArrayList<>();
        ArrayList<Integer> rowTop = new ArrayList<>();
        ArrayList<Integer> rowMid = new ArrayList<>();
        ArrayList<Integer> keys = new ArrayList<>();

        rowTop.add(-1001);
        rowTop.add(-1002);
        rowTop.add(44);
        rowTop.add(46);
        key.add(rowTop);

        rowMid.add(-1003);
        rowMid.add(-1005);
        key.add(rowMid);

        keys.add((int) 'Q');
        keys.add((int) 'W');
        keys.add((int) 'E');
        keys.add((int) 'R');
        keys.add((int) 'T');
        keys.add((int) 'Y');
        keys.add((int) 'U');
        keys.add((int) 'I');
        keys.add((int) 'O');
        keys.add((int) 'P');
        keys.add((int) 'w');
        keys.add((int) 'e');
        keys.add((int) 'r');
        keys.add((int) 't');
        keys.add((int) 'y');
        keys.add((int) 'u');
        keys.add((int) 'i');
        keys.add((int) 'o');
        keys.add((int) 'p');
        keys.add((int) 'q');
        key.add(keys);
        return key;
    }

    /**
     * Returns false when t is one of the listed codes and true for any other code.
     */
    public static boolean glottal(int t) {  // check keys for glottal stops
        int[] txs = {97, 225, 261, -1001, 101, 233, 281, -1002, 105, -1004, 237, -1003, 111, 243, -1006, -1005, 117 };
        for (int n : txs) if (n == t) return false;
        return true;
    }

    /**
     * Returns false when s ends with any glottalCheck entry, and true otherwise, including for "".
     */
    public static boolean glottal2(String s) {  // check keys for glottal stops
        for (String n : glottalCheck) if (s.endsWith(n)) return false;
        return true;
    }

    /**
     * dkCheck must be non-empty, since substring(1) is taken. For "xa", no special ending matches,
     * "a" ends with "a", found becomes "a" and the method returns false.
     */
    public static boolean check2(String dkCheck) {
        for (String n : special) if (dkCheck.endsWith(n)) {
            found = n; return false; }
        String rest = dkCheck.substring(1);
        for (String n : glottalCheck) if (rest.endsWith(n)) {
            found = n; return false; }
        found = ""; return true;
    }

    /**
     * Requires an exact glottalCheck match, not an ending. "ta" returns true and sets found to "".
     */
    public static boolean check3(String s) {
        for (String n : glottalCheck) if (s.equals(n)) {
            found = n; return false; }
        found = ""; return true;
    }

    /**
     * Returns the fully qualified class name as a plain string.
     */
    public static String getAct() {
        return "elnonor.keyboards.dineeng.softkeyboard.Act";
    }

    /**
     * isUpper selects upper or lower forms, and allCaps only changes code -1007, raising both of
     * its letters. Codes outside -1001 to -1008 return null.
     */
    public static String list3Helper(boolean isUpper, int charCode, boolean allCaps) {
        if (isUpper) {
            if (charCode == -1001) return "\u0104\u0301";
            if (charCode == -1002) return "\u0118\u0301";
            if (charCode == -1003) return "\u00CD\u0328";
            if (charCode == -1004) return "I\u0328";
            if (charCode == -1005) return "\u00D3\u0328";
            if (charCode == -1006) return "O\u0328";
            if ((charCode == -1007) && allCaps) return "T\u0141";
            if ((charCode == -1007)) return "T\u0142";
            if ((charCode == -1008)) return "\u0143"; }

        else {
            if (charCode == -1001) return "\u0105\u0301";
            if (charCode == -1002) return "\u0119\u0301";
            if (charCode == -1003) return "\u00ED\u0328";
            if (charCode == -1004) return "i\u0328";
            if (charCode == -1005) return "\u00F3\u0328";
            if (charCode == -1006) return "o\u0328";
            if (charCode == -1007) return "t\u0142";
            if (charCode == -1008) return "\u0144"; }
        return null;
    }
}
