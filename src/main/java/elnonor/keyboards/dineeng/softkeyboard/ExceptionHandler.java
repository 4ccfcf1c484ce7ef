/*
 * Holds three fixed public strings set in the constructor; Debug passes an instance to the Generic
 * it builds.
 */
package elnonor.keyboards.dineeng.softkeyboard;

public class ExceptionHandler {
    public String xmd;

    public String qor;

    public String appak;

    public ExceptionHandler() {
        xmd = "hmmmm interesting keyboard";
        qor = "pick using something else";
        appak = "no I do not think so lol";
    }
}
