package elnonor.keyboards.dineeng.softkeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

/**
 * A keyboard read from one of the res/xml layouts, whose Enter key follows the editor's action.
 */
public class LatinKeyboard extends Keyboard {

    private Key mEnterKey;

    public LatinKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
        for (Key key : getKeys()) {
            if (key.codes[0] == 10) {
                mEnterKey = key;
            }
        }
    }

    /**
     * The Enter key shows the word of the editor's action (Go, Next, Search, Send), or the return
     * icon when the action is none of those.
     */
    void setImeOptions(Resources res, int options) {
        if (mEnterKey == null) {
            return;
        }
        int label;
        switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO: label = R.string.label_go_key; break;
            case EditorInfo.IME_ACTION_NEXT: label = R.string.label_next_key; break;
            case EditorInfo.IME_ACTION_SEARCH: label = R.string.label_search_key; break;
            case EditorInfo.IME_ACTION_SEND: label = R.string.label_send_key; break;
            default:
                mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return, null);
                mEnterKey.label = null;
                return;
        }
        mEnterKey.icon = null;
        mEnterKey.label = res.getText(label);
    }
}
