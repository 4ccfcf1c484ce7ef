package elnonor.keyboards.dineeng.generator;

/**
 * The Navajo dictionary's text form. The keyboard types some vowels as two code points (ą́ ę́ į́ į
 * ǫ́ ǫ, a letter and a combining mark) and the glottal stop as an apostrophe; in the dictionary each
 * is one character, so that the search can compare single characters. A high tone on a one-code-point
 * letter (á é í ó ń) is the plain letter followed by the combining acute, so that a word typed with
 * the plain letter finds the toned one.
 */
public class TestGen {
    private static final String[] TYPED = {"\u0105\u0301", "\u0119\u0301", "\u00ed\u0328", "i\u0328", "\u00f3\u0328", "o\u0328", "'",
            "\u00e1", "\u00e9", "\u00ed", "\u00f3", "\u0144"};
    private static final String[] FORM = {"\ue001", "\ue002", "\ue003", "\ue004", "\ue005", "\ue006", "\u02bc",
            "a\u0301", "e\u0301", "i\u0301", "o\u0301", "n\u0301"};

    /**
     * From typed text to the dictionary's form.
     */
    public String toDictionary(String typed) {
        for (int i = 0; i < TYPED.length; i++) typed = typed.replace(TYPED[i], FORM[i]);
        return typed;
    }

    /**
     * From the dictionary's form back to the text the keyboard types.
     */
    public String toTyped(String form) {
        for (int i = FORM.length - 1; i >= 0; i--) form = form.replace(FORM[i], TYPED[i]);
        return form;
    }

    /**
     * True when the typed text holds a capital, whose combining marks the dictionary's lowercase
     * form would not match.
     */
    public boolean cap(String typed) {
        return !typed.equals(typed.toLowerCase());
    }

    /**
     * The search text for what is being typed: lowercased first when cap says it holds a capital.
     */
    public String searchText(String typed, boolean capital) {
        return toDictionary(capital ? typed.toLowerCase() : typed);
    }
}
