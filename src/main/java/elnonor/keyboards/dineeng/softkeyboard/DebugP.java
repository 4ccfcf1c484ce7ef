/*
 * Lets other code obtain the shared Debug instance through a single getter.
 */
package elnonor.keyboards.dineeng.softkeyboard;

public interface DebugP {
    public Debug getDebug();
}
