/*
 * Builds word-to-number dictionaries from asset files and ranks up to six suggestions for a typed
 * fragment. The constructor picks the loader: the asset named "test" fills nWords through
 * loadDine, and any other asset fills eWords through loadEnglish. Each loader Base64-decodes every
 * line and XORs it with a key made by sockThree from a string resource (loadDine also shifts bytes
 * with testTwo first), then reads "word=number" entries. If no entry containing "*" is seen, both
 * maps are emptied. correctMulti and correctDineMulti then search the filled map, and the cap and
 * capsLock helpers reshape the case of their results.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import elnonor.keyboards.dineeng.generator.TestGen;

 class Spelling {
    /**
     * HashMap rounds 129010 up to a 131072-slot table, and with load factor 1.0 it resizes only
     * after more entries than that are added. The value's sign matters later: the offensive filter
     * keeps only positive values, and zero values rank last.
     */
    private final HashMap<String, Integer> eWords = new HashMap<>(129010, 1.0f);
    private final HashMap<String, Integer> nWords = new HashMap<>(22750, 1.0f);
    /**
     * Entries are Strings rather than chars, so editsDine inserts or substitutes each one as a
     * whole string.
     */
    private final String[] alphabet = {"a", "á", "à", "â", "ả", "ã", "ă", "ạ",
            "e", "è", "é", "ê", "ẹ", "ẻ", "ẽ", "ĕ",
            "i", "ì", "í", "î", "ĩ", "ỉ", "ị",
            "o", "ò", "ó", "ô", "õ", "ọ", "ỏ",
            "u", "ù", "ú", "ũ", "ụ", "ủ",
            "y", "ý", "ỳ", "ỵ", "ỷ", "ỹ", "ł", "ń"};
    /**
     * Letters plus the apostrophe, used by edits for every replacement and insertion.
     */
    private final char[] englishAlphabet= {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '\''};
    private Prefs prefs = new Prefs();

    /**
     * Compares by length only. Collections.sort is stable, so words of equal length stay in
     * HashMap iteration order.
     */
    Comparator<String> comparator = new Comparator<String>() {
        @Override
        public int compare( String i1, String i2){
            return Integer.compare( i1.length(), i2.length() ); }};
    private final TestGen testGen = new TestGen();

    public Spelling(String fileName, Context context) throws IOException {
        // the "test" asset holds the Dine dictionary, anything else is English
        if (fileName.equals("test")) loadDine(fileName, context);
        else loadEnglish(fileName, context);
    }

    public void loadEnglish(String fileName, android.content.Context context) throws IOException {
        // The XOR key is the resource text with each byte raised by one in sockThree. The Dine
        // loader uses a different resource.
        String k = sockThree(context.getResources().getString(R.string.deuce));
        String index;
        String[] word;
        BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
        index = br.readLine();
        byte[] bs;
        // Counts entries containing "*". Those entries are not stored; they only mark the data as
        // acceptable.
        int star=0;
        while (index != null) {
            // The line is Base64 text; sockTwo decodes these bytes before XORing them.
            bs = index.trim().getBytes();
            word = sockTwo(bs, k).split(" ");
            for (String w : word) {
                if (w.contains("*")) {
                    star++;
                    continue;
                }
                // A value that is not an integer skips the entry. A repeated word keeps the last
                // value read.
                String [] wd = w.split("=");
                try {
                    eWords.put(wd[0], Integer.valueOf(wd[1]));
                } catch (java.lang.NumberFormatException e) { continue; }
            }
            index = br.readLine();
        }
        // Without a single starred entry, clear() empties both maps, leaving no suggestions.
        if (star == 0) clear();
        br.close();
    }

    /**
     * Same as loadEnglish, but lines first go through testTwo with a per-line offset, entries are
     * split on "~", and each passes through prefs.unPref.
     */
    public void loadDine(String fileName, android.content.Context context) throws IOException {
        String k = sockThree(context.getResources().getString(R.string.keyboard));
        String index;
        String[] word;
        BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
        index = br.readLine();
        byte[] bs;
        // count1 is the per-line offset passed to testTwo. It runs 1 to 10 and wraps, so the
        // eleventh line gets 1 again.
        int star=0, count1 = 1;
        while (index != null) {
            if (count1 >= 11)
                count1 = 1;
            bs = testTwo(index.trim(), count1);
            word = sockTwo(bs, k).split("~");
            for (String w1 : word) {
                // prefs.unPref runs on each "~"-separated entry before the star check and the "="
                // split. The length guard lets empty results go to the split instead of being
                // counted.
                String w = prefs.unPref(w1);
                if (w.length() > 0 && w.contains("*")) {
                    star++;
                    continue;
                }
                String [] wd = w.split("=");
                try {
                    nWords.put(wd[0], Integer.valueOf(wd[1]));
                } catch (java.lang.NumberFormatException e) { continue; }
            } count1++;
            index = br.readLine();
        }
        if (star == 0) clear();
        br.close();
    }

    /**
     * Lists every one-edit variant: each deletion, each swap of neighbours, each replacement and
     * each insertion from englishAlphabet. A word of length n gives n + (n-1) + 27n + 27(n+1)
     * strings; for "cat" that is 3 + 2 + 81 + 108 = 194. Duplicates are not removed.
     */
    private ArrayList<String> edits(String word) {
        ArrayList<String> result = new ArrayList<>();
        for (int i=0; i < word.length(); ++i) result.add(word.substring(0, i) + word.substring(i+1));
        for (int i=0; i < word.length()-1; ++i) result.add(word.substring(0, i) + word.substring(i+1, i+2) + word.substring(i, i+1) + word.substring(i+2));
        for (int i=0; i < word.length(); ++i) for (char c : englishAlphabet) result.add(word.substring(0, i) + String.valueOf(c) + word.substring(i+1));
        for (int i=0; i <= word.length(); ++i) for (char c : englishAlphabet)result.add(word.substring(0, i) + String.valueOf(c) + word.substring(i));
        return result;
    }

    /**
     * Same four edit kinds as edits, but replacements and insertions use the alphabet strings,
     * giving n + (n-1) + (alphabet size)·(2n+1) results.
     */
    private ArrayList<String> editsDine(String word) {
        ArrayList<String> result = new ArrayList<>();
        for (int i=0; i < word.length(); ++i) result.add(word.substring(0, i) + word.substring(i+1));
        for (int i=0; i < word.length()-1; ++i) result.add(word.substring(0, i) + word.substring(i+1, i+2) + word.substring(i, i+1) + word.substring(i+2));
        for (int i=0; i < word.length(); ++i) for (String c : alphabet) result.add(word.substring(0, i) + c + word.substring(i+1));
        for (int i=0; i <= word.length(); ++i) for (String c : alphabet)result.add(word.substring(0, i) + c + word.substring(i));
        return result;
    }

    /**
     * When eWords is not empty, paramString must not be empty: every key contains "", so charAt(0)
     * is read. The result is at most six words.
     */
    public final ArrayList<String> correctMulti(String paramString) {
        ArrayList<String> sug = new ArrayList<>();
        paramString = paramString.toLowerCase();

        HashMap<String, Integer> hmWords = new HashMap<>();
        for (String key: eWords.keySet()) {
            // A key matches only if it contains the lowercased text and starts with the same
            // character. For "ca", "cat" matches but "scan" does not.
            if (key.contains(paramString)) if (paramString.charAt(0) == key.charAt(0)) {
                int wordVal = eWords.get(key);
                // with the offensive filter on, only positive values are kept
                if (SoftKeyboard.offensive && wordVal > 0) hmWords.put(key, wordVal);
                else
                    if (!SoftKeyboard.offensive) hmWords.put(key, wordVal); }}

        if (hmWords.size() > 0) {
            ArrayList<String> zeroes = new ArrayList<>(); // values equal to zero
            ArrayList<String> notZeroes = new ArrayList<>(); // values other than zero
            ArrayList<String> allGroups = new ArrayList<>(); // all groups combined
            boolean isExactWord = false;
            // The exact match is held apart so it can be put first. Other keys split by whether
            // their value is zero. For {"th":2, "the":5, "that":0}, the result is ["th", "the",
            // "that"].
            for (String key : hmWords.keySet()) {
                if (paramString.equals(key)) {
                    isExactWord = true;
                    continue;
                }
                else if (hmWords.get(key) == 0) zeroes.add(key);
                else notZeroes.add(key);
            }
            // Each group is sorted shortest first. Non-zero words then precede zero-valued ones.
            Collections.sort(zeroes, comparator); Collections.sort(notZeroes, comparator);
            allGroups.addAll(notZeroes); allGroups.addAll(zeroes);
            if (isExactWord) allGroups.add(0, paramString);
            // Stops at six suggestions. Fewer matches return a shorter list.
            for (int i=0; i < allGroups.size(); ++i) {
                sug.add(allGroups.get(i));
                if (sug.size() == 6) return sug; }
            return sug;
        }
        return sug; // empty
    }

    /**
     * Same ranking as correctMulti over nWords. A key longer than one character also matches when
     * its first character is that of testGen.toDictionary("'") and its second equals the typed
     * first character. Every result passes through testGen.toTyped.
     */
    public final ArrayList<String> correctDineMulti(String paramString) {
        paramString = paramString.toLowerCase();
        ArrayList<String> sug = new ArrayList<>();

        HashMap<String, Integer> hmWords = new HashMap<>();
        for (String key : nWords.keySet()) {
            // Only keys longer than one character are tested against their second character, which
            // keeps key.charAt(1) in range.
            if (key.length() > 1) {
                if (key.contains(paramString)) if (paramString.charAt(0) == key.charAt(0)
                || (paramString.charAt(0) == key.charAt(1)) && (key.charAt(0) == testGen.toDictionary("'").charAt(0))) {
                    int wordVal = nWords.get(key);
                    if (SoftKeyboard.offensive && wordVal > 0) hmWords.put(key, wordVal);
                    else
                        if (!SoftKeyboard.offensive) hmWords.put(key, wordVal); }}
            else {
                if (key.contains(paramString)) if (paramString.charAt(0) == key.charAt(0)) {
                    int wordVal = nWords.get(key);
                    // with the offensive filter on, only positive values are kept
                    if (SoftKeyboard.offensive && wordVal > 0) hmWords.put(key, wordVal);
                    else
                    if (!SoftKeyboard.offensive) hmWords.put(key, wordVal); }}}


        if (hmWords.size() > 0) {
            ArrayList<String> zeroes = new ArrayList<>();
            ArrayList<String> notZeroes = new ArrayList<>();
            ArrayList<String> allGroups = new ArrayList<>();
            boolean isExactWord = false;
            for (String key : hmWords.keySet()) {
                if (paramString.equals(key)) {
                    isExactWord = true;
                    continue;
                }
                else if (hmWords.get(key) == 0) zeroes.add(key);
                else notZeroes.add(key);
            }
            Collections.sort(zeroes, comparator); Collections.sort(notZeroes, comparator);
            allGroups.addAll(notZeroes); allGroups.addAll(zeroes);
            if (isExactWord) allGroups.add(0, paramString);
            for (int i=0; i < allGroups.size(); ++i) {
                // Results are converted with toTyped after ranking, so the order comes from
                // dictionary forms.
                sug.add(testGen.toTyped(allGroups.get(i)));
                if (sug.size() == 6) return sug; }
            return sug; }
        return sug; // empty
    }


    /**
     * Uppercases only the first character and leaves the rest as is. An empty string throws.
     */
    public String cap(String str) {
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * Returns a new list. A word starting with an apostrophe has its second character uppercased,
     * and the rest is lowercased, so "'aOO" becomes "'Aoo".
     */
    public ArrayList<String> capMulti(ArrayList<String> words) {
        ArrayList<String> sug = new ArrayList<>();
        String capWord;
        for (int i=0; i < words.size(); i++) {
            if (words.get(i).charAt(0) == '\'') {
                capWord = words.get(i);
                sug.add("'" + capWord.substring(1, 2).toUpperCase() + capWord.substring(2).toLowerCase()); }
            else {
            capWord = words.get(i);
            sug.add(capWord.substring(0, 1).toUpperCase() + capWord.substring(1).toLowerCase()); }
        }
        return sug;
    }

    /**
     * Like capMulti but overwrites the list entries and keeps the case of the remaining
     * characters.
     */
    public void capMultiInPlace(ArrayList<String> words) {
        String capWord;
        for (int i=0; i < words.size(); i++) {
            if (words.get(i).charAt(0) == '\'') {
                capWord = words.get(i);
                words.set(i, "'" +capWord.substring(1, 2).toUpperCase() + capWord.substring(2)); }
            else {
            capWord = words.get(i);
            words.set(i, capWord.substring(0, 1).toUpperCase() + capWord.substring(1)); }
        }
    }

    /**
     * Returns a new list of fully uppercased words; capsLockInPlace below overwrites the given
     * list instead.
     */
    public ArrayList<String> capsLock(ArrayList<String> words) {
        ArrayList<String> sug = new ArrayList<>();
        for (String word: words) sug.add(word.toUpperCase());
        return sug;
    }

    public void capsLockInPlace(ArrayList<String> words) {
        for (int i=0; i < words.size(); i++) words.set(i, (words.get(i)).toUpperCase());
    }

    /**
     * Byte i of the decoded data is XORed with key byte i % (keyLength - 1). With a 5-byte key,
     * bytes 0 to 3 of the key repeat and byte 4 is never used. The text is rebuilt with the
     * platform default charset.
     */
    protected static String sockTwo(byte[] decoded, String k) {
        byte[] tmp1 = Base64.decode(decoded, Base64.DEFAULT);
        int l1 = tmp1.length; byte[] result = new byte[l1]; int l2 = k.getBytes().length - 1;
        // XOR against the key, skipping its last byte
        for(int i=0; i < l1; i++) result[i] = (byte)(tmp1[i] ^ k.getBytes()[i % l2]);
        return new String(result); }

    /**
     * Adds one to every byte of the resource text, for example 97 becomes 98. The byte cast wraps
     * 127 to -128.
     */
    protected String sockThree(String k) {
        byte[] tmp1 = k.getBytes();
        int l = tmp1.length; byte[] result = new byte[l];
        for (int j=0; j < l; j++) result[j]= (byte)(tmp1[j] + 1);
        return new String(result); }

    /**
     * Base64-decodes, then subtracts the line offset and the byte's position. For example, 100 at
     * position 2 with c = 3 becomes 95. c % 11 leaves the 1..10 used by loadDine unchanged.
     */
    protected static byte[] testTwo(String e, int c) {
    byte[] tmp1 = Base64.decode(e, Base64.DEFAULT);
    // Byte i loses c + i, so a position past 255 wraps around through the byte cast.
    int len = tmp1.length; c = c % 11; byte[] result = new byte[len];
    // shift each byte down by the line offset and its position
    for(int i=0; i < len; i++) result[i]= (byte)(tmp1[i] - c - i);
        return result; }

    /**
     * Empties both maps. Each instance fills only one, so this clears that instance's dictionary.
     */
    public void clear() {
        eWords.clear(); nWords.clear();
    }

    /**
     * Returns true for a lone apostrophe-like character when dine is set. For a word led by '\''
     * or the dictionary apostrophe it tests the second character, and otherwise the first. "'Aoo"
     * gives true. Any exception, such as a lone apostrophe with dine false or an empty string,
     * leaves false.
     */
    public boolean uppercase(String s, boolean dine) {
    boolean b = false;
        try { b = ((s.charAt(0) == '\'') || (s.charAt(0) == testGen.toDictionary("'").charAt(0))) && dine && (s.length() == 1) ? true :
                (s.charAt(0) == '\'') || (s.charAt(0) == testGen.toDictionary("'").charAt(0)) ? Character.isUpperCase(s.charAt(1)) :
                    Character.isUpperCase(s.charAt(0)); }
        catch (Exception e) {}
        return b;
    }
}
