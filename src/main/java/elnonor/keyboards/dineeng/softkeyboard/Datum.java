package elnonor.keyboards.dineeng.softkeyboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The word lists of the study screens. The Navajo words are written as the keyboard types them
 * (ASCII apostrophe; į́ as í followed by U+0328), so that Multi's and Spell's constants match.
 */
public class Datum {
    /**
     * The value of the string a_nums2, as stored for the topic.
     */
    static final String NUMS2 = "Numbers 11 to 20";

    private static final String[][] NUMBERS = {
            {"one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten"},
            {"t'\u00e1\u00e1\u0142\u00e1'\u00ed", "naaki", "t\u00e1\u00e1'", "d\u00ed\u0328\u00ed\u0328'", "ashdla'",
                    "hast\u0105\u0301\u0105\u0301", "tsosts'id", "tseeb\u00ed\u00ed", "n\u00e1h\u00e1st'\u00e9\u00ed", "neezn\u00e1\u00e1"}};
    private static final String[][] NUMBERS2 = {
            {"eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen", "twenty"},
            {"\u0142\u00e1'ts'\u00e1adah", "naakits'\u00e1adah", "t\u00e1\u00e1'ts'\u00e1adah", "d\u00ed\u0328\u00ed\u0328'ts'\u00e1adah",
                    "ashdla'\u00e1adah", "hast\u0105\u0301'\u00e1adah", "tsosts'idts'\u00e1adah", "tseeb\u00ed\u00edts'\u00e1adah",
                    "n\u00e1h\u00e1st'\u00e9\u00edts'\u00e1adah", "naadiin"}};
    private static final String[][] DAYS = {
            {"Monday", "Tuesday", "Wednesday", "Thursday", Multi.DAYFRI, Multi.DAYFRI, Multi.DAYSAT, Multi.DAYSAT, Multi.DAYSUN, Multi.DAYSUN},
            {"Dam\u00f3o biisk\u00e1n\u00ed", "Naakij\u00ed\u0328 nda'anish", "T\u00e1g\u00edj\u00ed\u0328 nda'anish",
                    "D\u00ed\u0328'\u00edj\u00ed\u0328 nda'anish", Multi.DAYFRIA, Multi.DAYFRIB, Multi.DAYSATA, Multi.DAYSATB,
                    Multi.DAYSUNA, Multi.DAYSUNB}};
    private static final String[][] ORDINALS = {
            {Multi.ORDINAL, Multi.ORDINAL, Multi.ORDINAL, "second", "third", "fourth", "fifth"},
            {Multi.ORDINALA, Multi.ORDINALB, Multi.ORDINALC, "naaki g\u00f3ne'", "t\u00e1\u00e1' g\u00f3ne'",
                    "d\u00ed\u0328\u00ed\u0328' g\u00f3ne'", "ashdla' g\u00f3ne'"}};
    private static final String[][] COLORS = {
            {"red", Multi.COLORB, Multi.COLORG, "yellow", "white", "black", Multi.COLORBR, Multi.COLORBR},
            {"\u0142ich\u00ed\u00ed'", Multi.COLOR, Multi.COLOR, "\u0142itso", "\u0142igai", "\u0142izhin", Multi.COLORB_A, Multi.COLORB_B}};

    /**
     * A new pair of index-aligned lists for the topic: English at 0, Navajo at 1. The numbers 1 to 10
     * are the default topic, a_nums.
     */
    public List<List<String>> getVals(String topic) {
        String[][] words;
        switch (topic) {
            case NUMS2: words = NUMBERS2; break;
            case Multi.DAYS: words = DAYS; break;
            case Multi.ORDINALS: words = ORDINALS; break;
            case Multi.COLORS: words = COLORS; break;
            default: words = NUMBERS;
        }
        List<List<String>> vals = new ArrayList<>();
        vals.add(new ArrayList<>(Arrays.asList(words[0])));
        vals.add(new ArrayList<>(Arrays.asList(words[1])));
        return vals;
    }
}
