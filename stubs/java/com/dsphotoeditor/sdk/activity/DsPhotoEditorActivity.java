/* Stand-in for the DS photo editor SDK: shows the image of its data URI with a Done control; Done saves it as a new JPEG in the named output folder and returns its URI, Back cancels. */
package com.dsphotoeditor.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DsPhotoEditorActivity extends Activity {

    public static final String OUTPUT_DIRECTORY = "ds_photo_editor_output_directory";

    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        ImageView imageView = new ImageView(this);
        imageView.setId(android.R.id.icon);
        root.addView(imageView);
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText("Done");
        done.setOnClickListener(v -> onDone());
        root.addView(done, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setContentView(root);

        Uri data = getIntent().getData();
        if (data != null) {
            try (InputStream in = getContentResolver().openInputStream(data)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException | SecurityException ignored) {
            }
        }
        imageView.setImageBitmap(bitmap);
        setResult(RESULT_CANCELED);
    }

    private void onDone() {
        if (bitmap == null) {
            finish();
            return;
        }
        String folder = getIntent().getStringExtra(OUTPUT_DIRECTORY);
        File dir = new File(Environment.getExternalStorageDirectory(), folder == null ? "" : folder);
        dir.mkdirs();
        File out = new File(dir, "edited_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            // Unlike the real DS photo editor, which offers tools to change the picture, this stub
            // offers none, so the saved JPEG holds the image just as it was decoded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
        } catch (IOException e) {
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        finish();
    }
}
