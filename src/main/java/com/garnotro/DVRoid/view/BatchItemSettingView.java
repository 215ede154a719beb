/*
 * Lets the user choose which settings a batch job will change on IP cameras, and values for the
 * name, admin login, network, Wi‑Fi, time sync and two stream profiles. A single
 * IPCamBatchProcessData object holds the state: it is loaded from IPCamAPI defaults at creation,
 * drawn by set_content(), changed by clicks and by results from picker activities, then read back
 * and checked by check_input(). Each checkbox and radio keeps its state in the View's selected
 * flag, which is the value that clicks and validation read. Only a valid OK saves the data back
 * through IPCamAPI; close and back return a cancel result without saving.
 */
package com.garnotro.DVRoid.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garnotro.DVRoid.Beta.DialogIPInput;
import com.garnotro.DVRoid.Beta.MyAlertDialog;
import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamAPI;
import com.garnotro.DVRoid.datahandler.IPCamBatchProcessData;
import com.garnotro.IPInstaller.basic.R;

/**
 * One onClick and one onEditorAction handle all controls, branching on the view id, so a new
 * control needs both a listener registration in onCreate and a case in the matching switch.
 */
public class BatchItemSettingView extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {
    
    /**
     * The one model behind the screen; set_content() copies it into the widgets and check_input()
     * copies the widgets back into it.
     */
    IPCamBatchProcessData batch_data;
    
    /**
     * Taken from the launching intent and only passed on to WifiSettingView. getProfileSummary has
     * an int parameter of the same name that hides this field inside that method.
     */
    String encoding;
    /**
     * Never changed here; it is only sent to WifiSettingView as the "protocol" extra.
     */
    int protocol = IPCam.IPCAM_PROTOCOL_FLEXWATCH_ONVIF;
    /**
     * -1 when the launching intent has no such extra; in that case set_content() hides the Wi‑Fi
     * row. It is also passed to WifiSettingView as "cam_id".
     */
    int wifi_camera_index;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_item_setting);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        findViewById(R.id.button_ok).setOnClickListener(this);
        findViewById(R.id.button_close).setOnClickListener(this);
        findViewById(R.id.check_camera_name).setOnClickListener(this);
        findViewById(R.id.check_admin_id).setOnClickListener(this);
        findViewById(R.id.check_network).setOnClickListener(this);
        findViewById(R.id.radio_network_dhcp).setOnClickListener(this);
        findViewById(R.id.radio_network_static).setOnClickListener(this);
        findViewById(R.id.btn_network_address).setOnClickListener(this);
        findViewById(R.id.check_wifi).setOnClickListener(this);
        findViewById(R.id.button_wifi).setOnClickListener(this);
        findViewById(R.id.check_time).setOnClickListener(this);
        findViewById(R.id.check_profile_1).setOnClickListener(this);
        findViewById(R.id.button_profile_1).setOnClickListener(this);
        findViewById(R.id.check_profile_2).setOnClickListener(this);
        findViewById(R.id.button_profile_2).setOnClickListener(this);

        ((EditText)findViewById(R.id.edit_camera_name)).setOnEditorActionListener(this);
        ((EditText)findViewById(R.id.edit_admin_id)).setOnEditorActionListener(this);
        ((EditText)findViewById(R.id.edit_admin_password)).setOnEditorActionListener(this);
        
        // wifi_camera_index must be read before set_content() runs, because set_content() uses it
        // to decide whether the Wi‑Fi controls are shown.
        Intent intent = getIntent();
        
        encoding = intent.getStringExtra("encoding");
        wifi_camera_index = intent.getIntExtra("wifi_camera_index", -1);
        
        // The defaults are loaded into a fresh object before the first set_content(), which reads
        // every field of batch_data.
        batch_data = new IPCamBatchProcessData();
        IPCamAPI.batchProcessGetDefaultData(batch_data);
        set_content();
    }
    
    /**
     * The selected flag is the checkbox's real state; onClick inverts it and check_input reads it.
     * The background only shows that state.
     */
    void setCheckboxState(View v, boolean state)
    {
        if (state) {
            v.setSelected(true);
            v.setBackgroundResource(R.drawable.button_checkbox_active);
        }
        else {
            v.setSelected(false);
            v.setBackgroundResource(R.drawable.button_checkbox_normal);
        }
    }
    
    /**
     * Turns a profile's codec constant and size into a button label. For example, H.264 at 1920 by
     * 1080 gives "H.264 1920x1080", and an unknown codec with zero size gives "??? 0x0".
     */
    String getProfileSummary(int encoding, int width, int height) {
        String encoding_str;
        switch (encoding) {
        case IPCam.IPCAM_ENCODING_JPEG: encoding_str = "M-JPEG"; break;
        case IPCam.IPCAM_ENCODING_MPEG4: encoding_str = "MPEG4"; break;
        case IPCam.IPCAM_ENCODING_H264: encoding_str = "H.264"; break;
        default: encoding_str = "???"; break;
        }
        return String.format("%s %dx%d", encoding_str, width, height);
    }

    /**
     * Opens MyAlertDialog with the message as the "msg" extra; callers return -1 right after it.
     */
    void showError(String msg)
    {
        Intent intent = new Intent(this, MyAlertDialog.class);
        intent.putExtra("msg", msg);
        startActivity(intent);
        onPause();
    }
    
    /**
     * Redraws every control from batch_data and can be called again at any time. Each click
     * handler and each accepted picker result calls it after updating batch_data. Text fields are
     * overwritten with the stored strings, so typed text only survives a redraw if it has already
     * been copied into batch_data.
     */
    void set_content() {
        Log.d("BatchItemSettingView", "set_content() ");
        
        // Each group follows the same pattern: draw the checkbox from its flag, fill the value,
        // then enable the value widgets only while the flag is set.
        setCheckboxState(findViewById(R.id.check_camera_name), batch_data.name_change);
        ((EditText)findViewById(R.id.edit_camera_name)).setText(batch_data.name);
        if (batch_data.name_change) {
            findViewById(R.id.edit_camera_name).setEnabled(true);
        }
        else {
            findViewById(R.id.edit_camera_name).setEnabled(false);
        }
        
        setCheckboxState(findViewById(R.id.check_admin_id), batch_data.admin_change);
        ((EditText)findViewById(R.id.edit_admin_id)).setText(batch_data.admin_id);
        ((EditText)findViewById(R.id.edit_admin_password)).setText(batch_data.admin_password);
        if (batch_data.admin_change) {
            findViewById(R.id.edit_admin_id).setEnabled(true);
            findViewById(R.id.edit_admin_password).setEnabled(true);
        }
        else {
            findViewById(R.id.edit_admin_id).setEnabled(false);
            findViewById(R.id.edit_admin_password).setEnabled(false);
        }
        
        setCheckboxState(findViewById(R.id.check_network), batch_data.network_change);
        ((Button)findViewById(R.id.btn_network_address)).setText(batch_data.ip_address);
        Log.d("BatchItemSettingView", "batch_data.network_change=" + batch_data.network_change);
        
        // The DHCP and static radios are drawn only while network change is on; otherwise they
        // keep their last selected state and are just disabled.
        if (batch_data.network_change) {
            Log.d("BatchItemSettingView", "batch_data.network_change enabled");
            findViewById(R.id.radio_network_dhcp).setEnabled(true);
            findViewById(R.id.radio_network_static).setEnabled(true);
            findViewById(R.id.btn_network_address).setEnabled(true);
            // Any network_type other than static is drawn as DHCP. The address button can be used
            // only for a static address, because a DHCP setup has no address to enter.
            if (batch_data.network_type == IPCam.NETWORK_TYPE_STATIC) {
                findViewById(R.id.radio_network_dhcp).setSelected(false);
                findViewById(R.id.radio_network_dhcp).setBackgroundResource(R.drawable.button_radio_normal);
                findViewById(R.id.radio_network_static).setSelected(true);
                findViewById(R.id.radio_network_static).setBackgroundResource(R.drawable.button_radio_active);
                findViewById(R.id.btn_network_address).setEnabled(true);
            }
            else {
                findViewById(R.id.radio_network_dhcp).setSelected(true);
                findViewById(R.id.radio_network_dhcp).setBackgroundResource(R.drawable.button_radio_active);
                findViewById(R.id.radio_network_static).setSelected(false);
                findViewById(R.id.radio_network_static).setBackgroundResource(R.drawable.button_radio_normal);
                findViewById(R.id.btn_network_address).setEnabled(false);
            }
        }
        else {
            Log.d("BatchItemSettingView", "batch_data.network_change disabled");
            findViewById(R.id.radio_network_dhcp).setEnabled(false);
            findViewById(R.id.radio_network_static).setEnabled(false);
            findViewById(R.id.btn_network_address).setEnabled(false);
        }
        
        Log.d("BatchItemSettingView", "btn_network_address.isEnabled()=" + findViewById(R.id.btn_network_address).isEnabled());
        
        // When the row is hidden, its checkbox and button are still drawn from batch_data below,
        // so wifi_change still keeps its value.
        if (wifi_camera_index == -1) {
            findViewById(R.id.check_wifi).setVisibility(View.INVISIBLE);
            findViewById(R.id.button_wifi).setVisibility(View.INVISIBLE);
            findViewById(R.id.label_wifi).setVisibility(View.INVISIBLE);
        }
        setCheckboxState(findViewById(R.id.check_wifi), batch_data.wifi_change);
        ((Button)findViewById(R.id.button_wifi)).setText(batch_data.ssid);
        if (batch_data.wifi_change) {
            findViewById(R.id.button_wifi).setEnabled(true);
        }
        else {
            findViewById(R.id.button_wifi).setEnabled(false);
        }
        
        setCheckboxState(findViewById(R.id.check_time), batch_data.sync_time);
        
        // Each profile button's label comes from getProfileSummary, so it changes after a profile
        // picker returns an accepted result.
        setCheckboxState(findViewById(R.id.check_profile_1), batch_data.change_profile1);
        ((Button)findViewById(R.id.button_profile_1)).setText(getProfileSummary(batch_data.profile1_encoding, batch_data.profile1_width, batch_data.profile1_height));
        if (batch_data.change_profile1) {
            findViewById(R.id.button_profile_1).setEnabled(true);
        }
        else {
            findViewById(R.id.button_profile_1).setEnabled(false);
        }

        setCheckboxState(findViewById(R.id.check_profile_2), batch_data.change_profile2);
        ((Button)findViewById(R.id.button_profile_2)).setText(getProfileSummary(batch_data.profile2_encoding, batch_data.profile2_width, batch_data.profile2_height));
        if (batch_data.change_profile2) {
            findViewById(R.id.button_profile_2).setEnabled(true);
        }
        else {
            findViewById(R.id.button_profile_2).setEnabled(false);
        }
    }
    
    /**
     * Returns 0 when the input is valid, or -1 after showing one error. Checks run in a fixed
     * order (name, admin login, static address, then at least one change selected), and the first
     * failure stops the method. Fields read before a failure stay written in batch_data, but
     * nothing is saved unless OK passes.
     */
    int check_input()
    {
        batch_data.name_change = findViewById(R.id.check_camera_name).isSelected();
        batch_data.name = ((EditText)findViewById(R.id.edit_camera_name)).getText().toString();
        // An empty name is rejected only when the name change is selected; a blank name is
        // otherwise kept without error.
        if (batch_data.name_change && batch_data.name.length() == 0) {
            showError(getString(R.string.batch_data_error_no_camera_name));
            return -1;
        }
        
        batch_data.admin_change = findViewById(R.id.check_admin_id).isSelected();
        batch_data.admin_id = ((EditText)findViewById(R.id.edit_admin_id)).getText().toString();
        batch_data.admin_password = ((EditText)findViewById(R.id.edit_admin_password)).getText().toString();
        // The ID and the password must both be non-empty when the admin change is on.
        if (batch_data.admin_change && (batch_data.admin_id.length() == 0 || batch_data.admin_password.length() == 0)) {
            showError(getString(R.string.batch_data_error_no_id_password));
            return -1;
        }
        
        batch_data.sync_time = findViewById(R.id.check_time).isSelected();

        batch_data.network_change = findViewById(R.id.check_network).isSelected();
        // DHCP maps to 0 and static to 1, matching the values used in set_content(). With
        // neither radio drawn (network change off from the start) the type stays as it is.
        if (findViewById(R.id.radio_network_dhcp).isSelected()) {
            batch_data.network_type = IPCam.NETWORK_TYPE_DHCP;
        }
        else if (findViewById(R.id.radio_network_static).isSelected()) {
            batch_data.network_type = IPCam.NETWORK_TYPE_STATIC;
        }
        // The address is read back from the button label, which set_content() and the IP dialog
        // result both fill from batch_data.ip_address.
        batch_data.ip_address = ((Button)findViewById(R.id.btn_network_address)).getText().toString();
        // An empty address fails only for a static setup with network change on; DHCP or an
        // unselected network change lets it pass.
        if (batch_data.network_change && batch_data.network_type == IPCam.NETWORK_TYPE_STATIC && batch_data.ip_address.length() == 0) {
            showError(getString(R.string.batch_data_error_no_ip_address));
            return -1;
        }
        
        batch_data.wifi_change = findViewById(R.id.check_wifi).isSelected();
        
        batch_data.change_profile1 = findViewById(R.id.check_profile_1).isSelected();
        batch_data.change_profile2 = findViewById(R.id.check_profile_2).isSelected();
        
        // This rejects a batch with no change selected at all, even when each value above is
        // valid.
        if (!batch_data.name_change && !batch_data.admin_change && !batch_data.sync_time
                && !batch_data.network_change && !batch_data.wifi_change
                && !batch_data.change_profile1 && !batch_data.change_profile2) {
            showError(getString(R.string.batch_data_error_nothing_to_change));
            return -1;
        }
        
        return 0;
    }

    /**
     * Copies the edited text into batch_data when the keyboard action fires, so a later
     * set_content() redraw puts the same text back into the field.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
        case R.id.edit_camera_name:
            batch_data.name = ((EditText)findViewById(R.id.edit_camera_name)).getText().toString();
        break;
        case R.id.edit_admin_id:
            batch_data.admin_id = ((EditText)findViewById(R.id.edit_admin_id)).getText().toString();
        break;
        case R.id.edit_admin_password:
            batch_data.admin_password = ((EditText)findViewById(R.id.edit_admin_password)).getText().toString();
        break;
        }
        // Returning false leaves the action unconsumed, so the keyboard's default handling of the
        // action still runs.
        return false;
    }
    
  // Request codes: 14 = wifi, 15/16 = profile 1/2, 17 = IP address; result 0 means accepted
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Each picker is started with its DVRoidResult mode as the request code. The cases below
      // store a result only when it is RESULT_OK; cancelled pickers leave batch_data as it was.
      Log.d("BatchItemSettingView", "onActivityResult: " + DVRoidResult.getModeName(requestCode) + ", " + DVRoidResult.getResultName(resultCode));
      
      switch (requestCode) {
      
      case DVRoidResult.MODE_GET_WIFI_INFO:
          if (resultCode == DVRoidResult.RESULT_OK) {
              // An accepted Wi‑Fi result turns the Wi‑Fi change on by itself, so the checkbox is
              // drawn selected after the redraw. Missing integer extras become 0.
              batch_data.wifi_change = true;
              batch_data.ssid = data.getStringExtra("ssid");
              batch_data.security_type = data.getIntExtra("security_type", 0);
              batch_data.encrypt_type = data.getIntExtra("encrypt_type", 0);
              batch_data.wep_enc_bits = data.getIntExtra("wep_enc_bits", 0);
              batch_data.wep_key_id = data.getIntExtra("wep_key_id", 0);
              batch_data.wep_key_type = data.getIntExtra("wep_key_type", 0);
              batch_data.encrypt_password = data.getStringExtra("password");
              
              set_content();
          }
          break;
          
      case DVRoidResult.MODE_GET_PROFILE_1:
          if (resultCode == DVRoidResult.RESULT_OK) {
              // As with Wi‑Fi, an accepted profile result turns on the profile 1 change; fps and
              // gop are stored but are not shown in the label.
              batch_data.change_profile1 = true;
              batch_data.profile1_encoding = data.getIntExtra("encoding", 0);
              batch_data.profile1_width = data.getIntExtra("width", 0);
              batch_data.profile1_height = data.getIntExtra("height", 0);
              batch_data.profile1_fps = data.getIntExtra("fps", 0);
              batch_data.profile1_gop = data.getIntExtra("gop", 0);
              
              set_content();
          }
          break;

      case DVRoidResult.MODE_GET_PROFILE_2:
          if (resultCode == DVRoidResult.RESULT_OK) {
              batch_data.change_profile2 = true;
              batch_data.profile2_encoding = data.getIntExtra("encoding", 0);
              batch_data.profile2_width = data.getIntExtra("width", 0);
              batch_data.profile2_height = data.getIntExtra("height", 0);
              batch_data.profile2_fps = data.getIntExtra("fps", 0);
              batch_data.profile2_gop = data.getIntExtra("gop", 0);
              
              set_content();
          }
          break;

      case DVRoidResult.MODE_GET_IP_ADDRESS:
          if (resultCode == DVRoidResult.RESULT_OK) {
              // Unlike the other results, this one does not turn on network_change; the network
              // checkbox stays as the user left it.
              batch_data.ip_address = data.getStringExtra("address");
              set_content();
          }
          break;
              
      }
  }
  

    /**
     * Checkbox cases invert the clicked view's current selected flag into batch_data, then redraw
     * from it. Button cases send the current values to a picker whose result comes back through
     * onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_ok:
            if (check_input() >= 0) {
                // The settings are saved as the new defaults only after validation passes, so an
                // invalid form closes nothing and saves nothing.
                IPCamAPI.batchProcessSetDefaultData(batch_data);
                setResult(DVRoidResult.RESULT_OK);
                finish();
            }
        break;
        
        case R.id.button_close:
            // Close returns a cancel result without saving; edits made on this screen are lost.
            setResult(DVRoidResult.RESULT_CANCEL);
            finish();
        break;
        
        case R.id.check_camera_name:
            batch_data.name_change = !v.isSelected();
            set_content();
        break;
        
        case R.id.check_admin_id:
            batch_data.admin_change = !v.isSelected();
            set_content();
        break;

        case R.id.check_network:
            batch_data.network_change = !v.isSelected();
            set_content();
        break;
        
        // The radios only respond while they are enabled, and set_content() enables them only when
        // network change is on.
        case R.id.radio_network_dhcp:
            batch_data.network_type = IPCam.NETWORK_TYPE_DHCP;
            set_content();
        break;
        
        case R.id.radio_network_static:
            batch_data.network_type = IPCam.NETWORK_TYPE_STATIC;
            set_content();
        break;
        
        case R.id.btn_network_address:
            {
            Intent intent = new Intent(this, DialogIPInput.class);
            intent.putExtra("title", getResources().getString(R.string.network_setting_address_label));
            // The dialog gets the current address so it can start from it; its result comes back
            // as the "address" extra under MODE_GET_IP_ADDRESS.
            intent.putExtra("id", v.getId());
            intent.putExtra("address", batch_data.ip_address);
            startActivityForResult(intent, DVRoidResult.MODE_GET_IP_ADDRESS);
            }
        break;
        
        case R.id.check_wifi:
            batch_data.wifi_change = !v.isSelected();
            set_content();
        break;
        
        case R.id.button_wifi:
            {
                // Sends the current Wi‑Fi values as extras, using the same keys that
                // onActivityResult reads back. The "from_batch_setting" flag is set to true for
                // this call.
                Intent intent = new Intent(this, WifiSettingView.class);
                intent.putExtra("cam_id", wifi_camera_index);
                intent.putExtra("protocol", protocol);
                intent.putExtra("encoding", encoding);
                intent.putExtra("from_batch_setting", true);
                intent.putExtra("ssid", batch_data.ssid);
                intent.putExtra("security_type", batch_data.security_type);
                intent.putExtra("encrypt_type", batch_data.encrypt_type);
                intent.putExtra("wep_enc_bits", batch_data.wep_enc_bits);
                intent.putExtra("wep_key_id", batch_data.wep_key_id);
                intent.putExtra("wep_key_type", batch_data.wep_key_type);
                intent.putExtra("password", batch_data.encrypt_password);
                startActivityForResult(intent, DVRoidResult.MODE_GET_WIFI_INFO);
                onPause();
            }
        break;
        
        case R.id.check_time:
            batch_data.sync_time = !v.isSelected();
            set_content();
        break;
        
        case R.id.check_profile_1:
            batch_data.change_profile1 = !v.isSelected();
            set_content();
        break;
        
        case R.id.button_profile_1:
            {
                Intent intent = new Intent(this, BatchProfileSettingView.class);
                // The profile picker gets the slot number and the current values; profile 2 below
                // is the same except for its fields and request code.
                intent.putExtra("profile_id", 1);
                intent.putExtra("encoding", batch_data.profile1_encoding);
                intent.putExtra("width", batch_data.profile1_width);
                intent.putExtra("height", batch_data.profile1_height);
                intent.putExtra("fps", batch_data.profile1_fps);
                intent.putExtra("gop", batch_data.profile1_gop);
                startActivityForResult(intent, DVRoidResult.MODE_GET_PROFILE_1);
                onPause();
            }
        break;
        
        case R.id.check_profile_2:
            batch_data.change_profile2 = !v.isSelected();
            set_content();
        break;
        
        case R.id.button_profile_2:
            {
                Intent intent = new Intent(this, BatchProfileSettingView.class);
                intent.putExtra("profile_id", 2);
                intent.putExtra("encoding", batch_data.profile2_encoding);
                intent.putExtra("width", batch_data.profile2_width);
                intent.putExtra("height", batch_data.profile2_height);
                intent.putExtra("fps", batch_data.profile2_fps);
                intent.putExtra("gop", batch_data.profile2_gop);
                startActivityForResult(intent, DVRoidResult.MODE_GET_PROFILE_2);
                onPause();
            }
        break;
        
        }
    }
    
    /**
     * Back gives the same cancel result as the close button, and batch_data is not saved.
     */
    @Override
    public void onBackPressed() {
        setResult(DVRoidResult.RESULT_CANCEL);
        super.onBackPressed();
    }
}
