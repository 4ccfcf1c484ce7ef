/*
 * Shows the bundled guide_b asset in the same zoomable image view as the other guide, with a
 * first-run dialog. On opening, show() reads a flag from the default shared preferences. While the
 * flag is false, a cancelable dialog appears. Only its "don't show" button stores true, so the
 * dialog stops appearing. Up navigation finishes the activity.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Objects;

public class Guide_B extends AppCompatActivity {
    /**
     * This key differs from Guide_A's, so accepting one guide's dialog does not hide the other's.
     */
    private static final String PREF_GUIDE_ACCEPTED = "guide.accepted";
    private static final String FILE = "guide_b";
    private int index;
    private PdfRenderer renderer;
    private PdfRenderer.Page current;
    private SubsamplingScaleImageView imageView;
    private ParcelFileDescriptor parcelFileDescriptor;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);

        imageView = findViewById(R.id.pdf);
        // The asset is loaded by name from the app's assets folder, not through the PdfRenderer
        // fields.
        imageView.setImage(ImageSource.asset(FILE));

        show();
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void show() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as false, so a fresh install always sees the dialog.
        boolean isAccepted = prefs.getBoolean(PREF_GUIDE_ACCEPTED, false);
        if (!isAccepted) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(R.string.guide_title);
            // Back or an outside tap closes the dialog without storing anything, so it returns
            // next time.
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.eula_dontshow, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    accept(prefs);
                }
            });
            // Leaving the flag unset is the whole effect of this button.
            builder.setNegativeButton(R.string.eula_showagain, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Do nothing
                }
            });
            builder.setMessage(R.string.guide_message);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    private static void accept(SharedPreferences prefs) {
        // apply() commits asynchronously, but later reads in this process already see true.
        prefs.edit().putBoolean(PREF_GUIDE_ACCEPTED, true).apply();
    }
}
