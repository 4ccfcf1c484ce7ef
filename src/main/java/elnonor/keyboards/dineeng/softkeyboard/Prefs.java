/*
 * Removes a numeric trim code from the end of a string, then trims the front and back by the
 * counts that code encodes; unPref chains getPref and remPref.
 */
package elnonor.keyboards.dineeng.softkeyboard;

public class Prefs {
    /**
     * Needs at least four characters. For "abHELLOcde3020" the tail reverses to "0203" and both
     * halves parse, so it returns "0203", while "ab12" returns only "21".
     */
    public String getPref(String s) {
        //pref is at end of string
        s = s.substring(s.length() - 4);
        s = new StringBuilder(s).reverse().toString();
        String a = s.substring(0, 2);
        String b = s.substring(2);

        //all four reversed digits if numeric, else only the first two, else none

        try {
            int a1 = Integer.parseInt(a);
        } catch (NumberFormatException n) {
            return "";
        }
        try {
            int b1 = Integer.parseInt(b);
            return s;
        } catch (NumberFormatException n) {

            return a;
        }

    }

    /**
     * A pref longer than two characters splits into its first two characters and the rest, and a
     * shorter one into its first character and the rest. With "0203", "abHELLOcde3020" loses its
     * last four characters, then 2 from the front and 3 from the end, giving "HELLO". An empty
     * pref leaves the input unchanged.
     */
    public String remPref(String input, String pref) {

        String a = "", b = "";
        int intA = 0, intB = 0;
        if (pref.length() == 0 || pref == null) {
            a = "";
            b = "";
        } else {
            if (pref.length() > 2) {
                a = pref.substring(0, 2);
                b = pref.substring(2);
            } else {
                a = pref.substring(0, 1);
                b = pref.substring(1);

            }
        }
        try {
            intA = Integer.parseInt(a);
            intB = Integer.parseInt(b);
        } catch (NumberFormatException n) {
            intB = 0;
        }


        input = input.substring(0, input.length() - (a.length() + b.length()));
        input = input.substring(intA);


        StringBuilder revInput = new StringBuilder(input).reverse(); //inverse the input
        revInput = new StringBuilder(revInput.substring(intB));

        return (revInput.reverse().toString());
    }

    public String unPref(String input) {
        return remPref(input, getPref(input));
    }

}
