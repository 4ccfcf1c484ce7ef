package elnonor.keyboards.dineeng.softkeyboard;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * The subscription check that the keyboard opens: Debug looks up the purchases and, when there are
 * none, shows the purchase list (Frag).
 */
public class Act extends AppCompatActivity implements DebugP {
    /**
     * SoftKeyboard.rand requires 1.
     */
    public static int i = 1;

    private Debug debug;
    private ProgressBar wait;
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wait = new ProgressBar(this);
        setContentView(wait);
        debug = new Debug(this);
    }

    @Override
    public Debug getDebug() {
        return debug;
    }

    public void setWaitScreen(boolean set) {
        wait.setVisibility(set ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the message; with finish set, its button also closes this screen.
     */
    public void newAlert(String message, boolean finish) {
        alert(new MaterialAlertDialogBuilder(this), message, finish);
    }

    /**
     * Like newAlert, under the title warning.
     */
    public void warning(String message, boolean finish) {
        alert(new MaterialAlertDialogBuilder(this).setTitle(R.string.warning), message, finish);
    }

    private void alert(MaterialAlertDialogBuilder builder, String message, boolean finish) {
        builder.setMessage(message).setPositiveButton(R.string.eula_ok, (dialog, which) -> {
            if (finish) {
                finish();
            }
        }).show();
    }

    public boolean mPaused() {
        return paused;
    }

    /**
     * After a verified purchase: the keyboard types again and this screen closes.
     */
    public void hide() {
        SoftKeyboard.wasHit = true;
        SoftKeyboard.start = true;
        SoftKeyboard.past = true;
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        debug.destroy();
    }
}
