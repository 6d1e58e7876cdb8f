package unnamed;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The screens' shared parts: the activity as their context, the database and the downloader of the
 * chosen language.
 */
public class BaseActivity extends AppCompatActivity {

    public Context appContext;
    public MusicDatabaseHelper dbHelper;
    public S3Downloader downloader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        dbHelper = new MusicDatabaseHelper(this);
        downloader = LanguageConfig.setupLanguage();
    }

    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public ActionBar supportActionBar() {
        return getSupportActionBar();
    }
}
