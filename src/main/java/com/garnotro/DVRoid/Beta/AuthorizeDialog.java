/*
 * Shows a login form for one camera and returns the typed user id and password to the activity
 * that started it. onCreate reads the camera index, retry count and target name from the launching
 * intent. onClick and onBackPressed then write the outcome back onto that same intent with
 * setResult before finishing. The retry count passed in comes back unchanged with the credentials,
 * so the caller can track repeated attempts.
 */
package com.garnotro.DVRoid.Beta;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.IPInstaller.basic.R;

public class AuthorizeDialog extends Activity implements OnClickListener {
    /**
     * Copied from the "cam_id" extra (0 when absent) and put back into both the OK and the cancel
     * result, so the caller knows which camera the answer is for.
     */
    int camera_index;
    int retry_cnt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_authorize);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Setup dialog buttons
        findViewById(R.id.authorize_ok_btn).setOnClickListener(this);
        findViewById(R.id.authorize_cancel_btn).setOnClickListener(this);
        findViewById(R.id.dialog_frame).setOnClickListener(this);
        findViewById(R.id.login_bg_image).setOnClickListener(this);

        // Retrieve camera target
        Intent intent = getIntent();
        camera_index = intent.getIntExtra("cam_id", 0); // camera index
        retry_cnt = intent.getIntExtra("retry_cnt", 0); // number of retries

        // The failure message appears only from the second retry on; a count of 0 or 1 clears the
        // message line.
        if (retry_cnt > 1)
            ((TextView)findViewById(R.id.authorize_msg)).setText(getString(R.string.authorize_dialog_login_failed));
        else
            ((TextView)findViewById(R.id.authorize_msg)).setText("");

        // Generate title
        String target = intent.getStringExtra("target");
        // If the "target" extra is missing, string concatenation puts the text "null" after the
        // colon.
        String camera_str = getString(R.string.authorize_dialog_title_camera);
        ((TextView)findViewById(R.id.authorize_title)).setText(camera_str + " : " + target);
    }

    @Override
    public void onBackPressed() {
        // Back returns the launching intent as it arrived, so only the extras the caller put in
        // are present.
        setResult(DVRoidResult.RESULT_CANCEL, getIntent());
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.authorize_ok_btn: { // OK button
                // Check empty fields
                EditText edit = (EditText)findViewById(R.id.edit_authorize_id);
                // An empty field only moves focus to it and leaves the dialog open; no result is
                // set.
                if (edit.getText().length() == 0) {
                    edit.requestFocus();
                    break;
                }
                edit = (EditText)findViewById(R.id.edit_authorize_passwd);
                if (edit.getText().length() == 0) {
                    edit.requestFocus();
                    break;
                }

                // Send login data to parent
                Intent data = getIntent();
                // The reply reuses the incoming intent, so extras such as "target" go back as
                // well, with id, password and retry count added.
                data.putExtra("cam_id", camera_index);
                data.putExtra("id", ((EditText)findViewById(R.id.edit_authorize_id)).getText().toString());
                data.putExtra("password", ((EditText)findViewById(R.id.edit_authorize_passwd)).getText().toString());
                data.putExtra("retry_cnt", retry_cnt);
                setResult(DVRoidResult.RESULT_OK, data);

                finish();
                } break;

            // Taps on the frame behind the form fall through to the same cancel path as the cancel
            // button.
            case R.id.dialog_frame: // use cancel even when user taps outside form area. empty area cancel.
            case R.id.authorize_cancel_btn: {
                Intent data = getIntent();
                data.putExtra("cam_id", camera_index);
                setResult(DVRoidResult.RESULT_CANCEL, data);
                finish();
                } break;

            default:
                break;
        }
    }
}
