/*
 * Browses the file system one directory per activity instance so the user can pick or create a
 * folder for recordings. Tapping a directory stores its path in the AppSettings singleton and
 * starts a new FilePicker with that path in the "path" extra, so each level sits on the back
 * stack. The Save button and the new-folder dialog end the same way: the AppSettings path is
 * written as "recordPath" to the "appSertings" preferences, the settings flag is raised and
 * MainActivity is brought to the front.
 */
package fenvotra.com.smobiles.fenvotra.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import fenvotra.com.smobiles.fenvotra.R;
import fenvotra.com.smobiles.fenvotra.app.adapter.CustomFileBrowserListAdapter;
import fenvotra.com.smobiles.fenvotra.app.util.AppSettings;

public class FilePicker extends Activity {

    private ImageButton btnCancelPath;
    private ImageButton btnSavePath, btnCreateFolder;
    private ListView fileListView;
    /**
     * Directory being listed; it is "/" unless the starting intent carries a "path" extra.
     */
    private String path;
    /**
     * Visible entry names of path in sorted order; a tapped list position indexes straight into
     * it, so it must stay in the adapter's order.
     */
    private ArrayList<String> values;


    private TextView txtFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.file_browser);
        Window window = getWindow();

        // Lets the window draw the status bar background itself instead of leaving it translucent.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        txtFilePath = (TextView) findViewById(R.id.txtFileName);
        fileListView = (ListView) findViewById(R.id.fileList);
        btnCreateFolder = (ImageButton) findViewById(R.id.createFolder);
        btnCreateFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSavedPopup();
            }
        });
        btnCancelPath = (ImageButton) findViewById(R.id.cancelPath);
        btnCancelPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity without the reorder flag the Save button uses, and writes
                // nothing to the preferences.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
            }
        });

        btnSavePath = (ImageButton) findViewById(R.id.savePath);
        btnSavePath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // commit writes synchronously, so the new "recordPath" is stored before
                // MainActivity is brought forward and reads the same preferences.
                SharedPreferences settings = getApplicationContext().getSharedPreferences("appSertings", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("recordPath", AppSettings.getInstance().getFilePath());
                editor.commit();
                AppSettings.getInstance().setSettingWillLoaded(true);
                Intent intent = new Intent(FilePicker.this, MainActivity.class);
                // With this flag a MainActivity already in the task is moved to the front rather
                // than a second one being created; the FilePicker instances stay beneath it.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        // Shows the last directory tapped, which the previous FilePicker stored just before
        // starting this one, so the label follows the browsed folder.
        if(AppSettings.getInstance().getFilePath()!=null){
           txtFilePath.setText(AppSettings.getInstance().getFilePath());
        }


        path = "/";



        if (getIntent().hasExtra("path")) {
            path = getIntent().getStringExtra("path");
        }

        setTitle(path);

        values = new ArrayList<String>();

        File f = new File(path);
        // An unreadable directory is still listed; File.list then returns null, which is handled
        // below, and the list stays empty.
        if (!f.canRead()) {
            setTitle(getTitle() + " (inaccessible)");
        }



        String[] list = f.list();
        if (list != null)
            for (String name: list)
                if (!name.startsWith("."))
                    values.add(name);
         // Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
         Collections.sort(values);

        CustomFileBrowserListAdapter adapter = new CustomFileBrowserListAdapter(this, values);
        fileListView.setAdapter(adapter);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long id) {

                String value = values.get(position);

                String filename = null;
                // Avoids a doubled separator at the root: "/" plus "sdcard" gives "/sdcard", while
                // "/sdcard" plus "Music" gives "/sdcard/Music".
                if (path.endsWith(File.separator)) {
                    filename = path + value;
                } else {
                    filename = path + File.separator + value;
                }

                if ((new File(filename)).isDirectory()) {

                    // Set before starting the next level, so the new instance's label and its Save
                    // button both see this directory.
                    AppSettings.getInstance().setFilePath(filename);
                    txtFilePath.setText(filename);

                    Intent intent = new Intent(getApplicationContext(), FilePicker.class);
                    intent.putExtra("path", filename);
                    startActivity(intent);
                } else {
                    // Only directories can be chosen; tapping a file just shows a toast.
                    Toast.makeText(getApplicationContext(),
                            filename + " is not a directory", Toast.LENGTH_LONG)
                            .show();
                }

            }

        });
    }

    /**
     * Shows a one-field dialog for a folder name. It cannot be dismissed by Back or an outside
     * tap, and Save with empty text closes it without creating anything.
     */
    private void loadSavedPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(parms);
        layout.setGravity(Gravity.CLIP_VERTICAL);
        layout.setPadding(2, 2, 2, 2);

        final EditText inputDesc = new EditText(this);
        inputDesc.setHint("File Name");
        inputDesc.setInputType(InputType.TYPE_CLASS_TEXT);

        LinearLayout.LayoutParams descParms = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        descParms.bottomMargin = 5;
        layout.addView(inputDesc, descParms);


        builder.setView(layout);
        builder.setCancelable(false);

        builder.setTitle(Html.fromHtml("<font color='#D32F2F'>Create New File</font>"));
        builder.setMessage("");
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                if (!inputDesc.getText().toString().equalsIgnoreCase("")) {
                    createFilePath(inputDesc.getText().toString());
                }
            }
        });


        builder.show();
    }

    private void createFilePath(String text) {

        // The new folder goes under the displayed label text, not the path field, so it lands in
        // the folder last tapped. File.mkdir creates only the last segment, so that parent has to
        // exist.
        String path = txtFilePath.getText().toString()+"/"+text;
        File dir = new File(path + File.separator);
        if (!dir.exists()) {
            dir.mkdir(); // this will create folder.
        }

        // From here the steps repeat the Save button: the new path is stored, committed as
        // "recordPath" and MainActivity is brought to the front.
        AppSettings.getInstance().setFilePath(path);

        SharedPreferences settings = getApplicationContext().getSharedPreferences("appSertings", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("recordPath", AppSettings.getInstance().getFilePath());
        editor.commit();
        AppSettings.getInstance().setSettingWillLoaded(true);
        Intent intent = new Intent(FilePicker.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
}
