/*
 * Previews the image file whose path comes in the launching intent, then either hands it to a
 * share chooser or deletes it. The share button wraps the file in a content URI from the app's
 * FileProvider, whose authority is the package name plus ".provider", and grants the receiving app
 * read access. The delete button removes the file, passes the path to ViewFilesFragment.update and
 * closes the screen.
 */
package com.miverio.stylishmanphotosuit;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows a saved image (extra "temp_savedPath"), shares it through the FileProvider or deletes it.
 */
public class Share_Activity extends AppCompatActivity {
    String savedPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        savedPath = getIntent().getStringExtra("temp_savedPath");
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapFactory.decodeFile(savedPath));
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                // The file path has to lie under a root the FileProvider declares, or
                // getUriForFile throws IllegalArgumentException.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Share_Activity.this,
                        getPackageName() + ".provider", new File(savedPath)));
                // Without this flag the receiving app could not open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.share)));
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new File(savedPath).delete();
                ViewFilesFragment.update(savedPath, true);
                finish();
            }
        });
    }
}
