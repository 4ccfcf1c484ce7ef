/*
 * Settings-style screen whose buttons either confirm and then trigger one of three static
 * SoftKeyboard operations, show text read from a bundled asset in a dialog, or open one of two
 * guide screens. It shares state with the keyboard through the static flags
 * SoftKeyboard.showWindow and backCorrect. Resuming this screen clears showWindow. Leaving it by
 * the up arrow or the back key sets both flags to true, so the keyboard sees the change only after
 * the user exits this way.
 */
package elnonor.keyboards.dineeng.softkeyboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;

public class Clear extends AppCompatActivity {

    private MaterialButton btnA, btnB, btnU, btnLicense, btnGuide_b, btnGuide_a;
    private static final String ASSET_EULA = "myeula";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear);
        setTitle(R.string.keyboard_eng);
        btnA = findViewById(R.id.buttonA);
        btnB = findViewById(R.id.buttonB);
        btnU = findViewById(R.id.buttonU);
        btnLicense = findViewById(R.id.buttonLicense);
        btnGuide_b = findViewById(R.id.buttonGuide_b);
        btnGuide_a = findViewById(R.id.buttonGuide_a);

        btnA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                alert(1);
            }
        });
        
        btnB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                alert(2);
            }
        });
        
        btnU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                alert(3);
            }
        });
        
        btnLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                alertLicense();
            }
        });
        
        btnGuide_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                alertGuide_b();
            }
        });
        
        btnGuide_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                alertGuide_a();
            }
        });
        
        // Throws NullPointerException if the activity's theme provides no action bar, instead of
        // silently skipping the up arrow.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        
    }

    /**
     * Sets the same flags as onBackPressed, then finishes explicitly, so both exit paths leave
     * SoftKeyboard in the same state.
     */
    @Override
    public boolean onSupportNavigateUp() {
        super.onSupportNavigateUp();
        SoftKeyboard.showWindow = true;
        SoftKeyboard.backCorrect = true;
        finish();
        return true;
    }
    
    /**
     * The type picks the operation: 1 runs ba, 2 runs bb and 3 runs bu. Any other value shows the
     * dialog but does nothing on confirm. The cancel button only dismisses the dialog.
     */
    public void alert(final int type) {

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.warning)
                .setMessage(R.string.reset)
                .setPositiveButton(R.string.eula_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        if (type == 1) {
                            // The snackbar appears only when the listener reports true. A false
                            // result gives no feedback.
                            SoftKeyboard.ba(new SoftKeyboard.bListen() {
                            @Override
                            public void bListenFinish(boolean finish) {
                                if (finish) {
                            	    // The snackbar attaches to the view with id coordinator,
                            	    // looked up when the callback fires, so the clear layout must
                            	    // contain that id.
                            	    Snackbar.make(findViewById(R.id.coordinator), "Success!", BaseTransientBottomBar.LENGTH_SHORT).show();
                                }
                            }});
                        } else if (type == 2) {
                            SoftKeyboard.bb(new SoftKeyboard.bListen() {
                            @Override
                            public void bListenFinish(boolean finish) {
                                if (finish) {
                            	    Snackbar.make(findViewById(R.id.coordinator), "Success!", BaseTransientBottomBar.LENGTH_SHORT).show();
                                }
                            }});
                        } else if (type == 3) {
                            SoftKeyboard.bu(new SoftKeyboard.bListen() {
                            @Override
                            public void bListenFinish(boolean finish) {
                                if (finish) {
                            	    Snackbar.make(findViewById(R.id.coordinator), "Success!", BaseTransientBottomBar.LENGTH_SHORT).show();
                                }
                            }});
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {

                    }
                })
                .create()
                .show();
    }
    
    private void alertLicense() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.eula_title)
                .setMessage(readEula(this))
                .setPositiveButton(R.string.eula_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {

                    }
                })
                .create()
                .show();
    }
    
    /**
     * Reads the asset line by line and returns the StringBuilder itself as the message text. If
     * opening or reading fails, it returns an empty string, and the dialog shows the title with no
     * body.
     */
    private static CharSequence readEula(final AppCompatActivity activity) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(activity.getAssets().open(ASSET_EULA)));
            String line;
            final StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) {
                // readLine strips line terminators, so each line gets a newline appended. A file
                // of "a\r\nb" becomes "a\nb\n", with a trailing newline even when the file had
                // none.
                buffer.append(line).append('\n');
            }
            return buffer;
        } catch (final IOException e) {
            return "";
        } finally {
            // Runs after the return value is computed. The reader is null here when open failed,
            // which closeStream tolerates.
            closeStream(in);
        }
    }
    
    /**
     * An IOException on close is swallowed, so a close failure never replaces the text already
     * read.
     */
    private static void closeStream(final Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (final IOException e) {
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SoftKeyboard.showWindow = true;
        SoftKeyboard.backCorrect = true;
    }
    
    /**
     * Clears showWindow each time this screen comes to the front, including on return from a guide
     * screen. It is set back to true only by the two exit paths.
     */
    @Override
    public void onResume() {
        super.onResume();
        SoftKeyboard.showWindow = false;
    }
    
    private void alertGuide_b() {
        Intent myIntent = new Intent(this, Guide_B.class);
        // FLAG_ACTIVITY_NEW_TASK starts the guide in a new task. Finishing it therefore need not
        // bring the user back to this screen, and the flags above stay as onResume left them.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent);
    }
    
    private void alertGuide_a() {
        Intent myIntent = new Intent(this, Guide_A.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent);
    }
}
