/*
 * Lets the user view and edit a camera's network settings: DHCP or static addressing, the four
 * static addresses and the HTTP port. onCreate wires the views, shows a progress bar and asks
 * ipcam.getNetworkInfo for the camera's settings, and onProcessResponse redraws the form once the
 * result is reported. Address buttons open DialogIPInput, and onActivityResult writes the edited
 * address back onto the button that opened it. Save runs check_input, which copies the form into
 * net_info, then ipcam.setNetworkInfo sends it. After a successful save a rescan message is shown,
 * and confirming it closes the screen with RESULT_OK.
 */
package com.garnotro.DVRoid.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garnotro.DVRoid.Beta.DialogIPInput;
import com.garnotro.DVRoid.Beta.IPCamSettingView;
import com.garnotro.DVRoid.datahandler.DVRoidResult;
import com.garnotro.DVRoid.datahandler.IPCamNetworkInfo;
import com.garnotro.DVRoid.datahandler.IPCamStreamInfo;
import com.garnotro.IPInstaller.basic.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkSettingView extends IPCamSettingView
{
	/**
	 * Shared by the load and save paths: the same object is passed to ipcam.getNetworkInfo, read
	 * by set_content, overwritten by check_input and sent by ipcam.setNetworkInfo.
	 */
	IPCamNetworkInfo net_info;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_setting);
				
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		findViewById(R.id.button_save).setOnClickListener(this);
		findViewById(R.id.button_close).setOnClickListener(this);
		
		findViewById(R.id.radio_network_dhcp).setOnClickListener(this);
		findViewById(R.id.radio_network_static).setOnClickListener(this);
		
		findViewById(R.id.btn_network_address).setOnClickListener(this);
		findViewById(R.id.btn_netmask).setOnClickListener(this);
		findViewById(R.id.btn_gateway).setOnClickListener(this);
		findViewById(R.id.btn_dns).setOnClickListener(this);
		
		// Starts in the DHCP state with the address buttons disabled until the camera's settings
		// arrive.
		setButtonState(findViewById(R.id.radio_network_dhcp));
		
		showProgressbar(true);
		net_info = new IPCamNetworkInfo();
		// Fills the views from a fresh object before the request goes out; set_content runs again
		// when onProcessResponse reports PROCESS_DONE_GET_NETWORK_INFO.
		set_content();
		ipcam.getNetworkInfo(cam_id, net_info);
	}
	
	
	/**
	 * The radios are tracked with setSelected, and check_input reads isSelected of the static
	 * radio, so this method records the DHCP/static choice. Any view other than the static radio
	 * selects DHCP, and the four address buttons are enabled only for static.
	 */
	void setButtonState(View v)
	{
    	
    	if( v == findViewById(R.id.radio_network_static) )
    	{
    		findViewById(R.id.radio_network_dhcp).setSelected(false);
    		findViewById(R.id.radio_network_static).setSelected(true);
    		
    		findViewById(R.id.btn_network_address).setEnabled(true);
    		findViewById(R.id.btn_netmask).setEnabled(true);
    		findViewById(R.id.btn_gateway).setEnabled(true);
    		findViewById(R.id.btn_dns).setEnabled(true);
    	}
    	else
    	{
    		findViewById(R.id.radio_network_dhcp).setSelected(true);
    		findViewById(R.id.radio_network_static).setSelected(false);
    		
    		findViewById(R.id.btn_network_address).setEnabled(false);
    		findViewById(R.id.btn_netmask).setEnabled(false);
    		findViewById(R.id.btn_gateway).setEnabled(false);
    		findViewById(R.id.btn_dns).setEnabled(false);
    	}		
	}
	
	
	/**
	 * Any type other than NETWORK_TYPE_DHCP is shown as static. The addresses live as button text,
	 * which is also where check_input and the IP dialog read and write them.
	 */
	void set_content()
	{
		// type 0 = DHCP, otherwise static IP
		if( net_info.type == IPCamNetworkInfo.NETWORK_TYPE_DHCP )
		{
			setButtonState(findViewById(R.id.radio_network_dhcp));
		}
		else 
		{
			setButtonState(findViewById(R.id.radio_network_static));
		}
		
		
		((Button)findViewById(R.id.btn_network_address)).setText(net_info.ip);
		((Button)findViewById(R.id.btn_netmask)).setText(net_info.netmask);
		((Button)findViewById(R.id.btn_gateway)).setText(net_info.gateway);
		((Button)findViewById(R.id.btn_dns)).setText(net_info.dns);
		
		((EditText)findViewById(R.id.edit_http_port)).setText(Integer.toString(net_info.http_port));
	}
	
	
	/**
	 * Only literal addresses should be passed; getAllByName also resolves host names, so a name
	 * that resolves counts as valid. Empty text, which getAllByName takes as loopback, does not.
	 */
	boolean is_valid_ip_address(String addr)
	{
		boolean ret=false;
		InetAddress[] ipAddr;
		
		try
		{
			// Calling through Inet4Address still runs InetAddress.getAllByName, so an IPv6 literal
			// passes too; input that cannot be resolved throws UnknownHostException and leaves ret
			// false.
			ipAddr = Inet4Address.getAllByName(addr);
			if( addr.length() != 0 && ipAddr.length != 0 )
			{
				ret = true;
			}
		} catch (UnknownHostException e)
		{
		}
		
		return ret;
	}
	
	
	/**
	 * Returns 1 when every field passes and -1 at the first failure, after showing that field's
	 * error. In DHCP mode only the type is set, so the addresses keep their loaded values. In
	 * static mode the four addresses are checked in order and copied into net_info only once all
	 * four pass.
	 */
	int check_input()
	{
		if( !findViewById(R.id.radio_network_static).isSelected() )
		{
			net_info.type = IPCamNetworkInfo.NETWORK_TYPE_DHCP;
		}
		else
		{
			String ip_addr = ((Button)findViewById(R.id.btn_network_address)).getText().toString();
			if( !is_valid_ip_address(ip_addr) )
			{
				showError(getString(R.string.error_invalid_ip_address));
				return -1;
			}
			
			String netmask = ((Button)findViewById(R.id.btn_netmask)).getText().toString();
			if( !is_valid_ip_address(netmask) )
			{
				showError(getString(R.string.error_invalid_netmask));
				return -1;
			}
			
			String gateway = ((Button)findViewById(R.id.btn_gateway)).getText().toString();
			if( !is_valid_ip_address(gateway) )
			{
				showError(getString(R.string.error_invalid_gateway));
				return -1;
			}
			
			String dns_addr = ((Button)findViewById(R.id.btn_dns)).getText().toString();
			if( !is_valid_ip_address(dns_addr) )
			{
				showError(getString(R.string.error_invalid_dns));
				return -1;
			}
			
			
			net_info.type  = IPCamNetworkInfo.NETWORK_TYPE_STATIC;
			net_info.ip 	 = ip_addr;
			net_info.netmask = netmask;
			net_info.gateway = gateway;
			net_info.dns     = dns_addr;
		}
		
		// The port is checked in both modes after the addressing has been stored, so on a port
		// failure net_info already holds the new type and addresses.
		int ret=1;
		String port = ((EditText)findViewById(R.id.edit_http_port)).getText().toString();
		int port_num;
		try
		{
			port_num = Integer.parseInt(port);
		} catch (NumberFormatException e)
		{
			// Empty or non-numeric text becomes -1, which falls into the out-of-range branch.
			port_num = -1;
		}
		// Accepts 1 to 65535: "8080" is stored, while "0", "70000" or "abc" show the port error.
		if( port_num>0 && port_num<=65535 )
		{
			net_info.http_port = port_num;
		}
		else
		{
			Log.d("check_input()", "HTTP port="+port);
			showError(getString(R.string.error_invalid_http_port));
			ret =-1;
		}
		
		return ret;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d("NetworkSettingView", "requestCode="+requestCode+", resultCode="+resultCode);
		switch( requestCode )
		{
			// IP input dialog
			case DVRoidResult.MODE_DATA_INPUT:
				if( resultCode == DVRoidResult.RESULT_OK )
				{
					Log.d("NetworkSettingView", "RESULT_OK");
					String address = data.getStringExtra("address");
					Log.d("NetworkSettingView", "Address="+address);
					// This is the resource id of the address button that opened the dialog, sent
					// out by onClick and handed back by the dialog, so the text lands on that same
					// button.
					int id = data.getIntExtra("id", 0);
					Log.d("NetworkSettingView", "ID="+id);
															
					Log.d("NetworkSettingView", "id="+id+", address="+address);
					
					((Button)findViewById(id)).setText(address);
				}
				break;
			
			// rescan request message
			case DVRoidResult.MODE_CONFIRM_FINISH:
				// Reached after the rescan message from a successful save; this closes with
				// RESULT_OK whatever result code the message returns.
				close(DVRoidResult.RESULT_OK);
				break;
		}
	}


	public void onClick(View v) 
	{
		switch( v.getId() )
		{
			case R.id.radio_network_dhcp:
			case R.id.radio_network_static:
				setButtonState(v);
				break;
			
			// The four address cases differ only in the dialog title; each passes its own view id
			// and current text so onActivityResult can write the edited address back to that
			// button.
			case R.id.btn_network_address:
			{
				Intent i = new Intent(NetworkSettingView.this, DialogIPInput.class);
				i.putExtra("title", getResources().getString(R.string.network_setting_address_label));
				i.putExtra("id", v.getId());
				i.putExtra("address", ((Button)v).getText().toString());
				startActivityForResult(i, DVRoidResult.MODE_DATA_INPUT);
				break;
			}
			
			case R.id.btn_netmask:
			{
				Intent i = new Intent(NetworkSettingView.this, DialogIPInput.class);
				i.putExtra("title", getResources().getString(R.string.network_setting_netmask_label));
				i.putExtra("id", v.getId());
				i.putExtra("address", ((Button)v).getText().toString());
				startActivityForResult(i, DVRoidResult.MODE_DATA_INPUT);
				break;
			}
			
			case R.id.btn_gateway:
			{
				Intent i = new Intent(NetworkSettingView.this, DialogIPInput.class);
				i.putExtra("title", getResources().getString(R.string.network_setting_gateway_label));
				i.putExtra("id", v.getId());
				i.putExtra("address", ((Button)v).getText().toString());
				startActivityForResult(i, DVRoidResult.MODE_DATA_INPUT);
				break;
			}
			
			case R.id.btn_dns:
			{
				Intent i = new Intent(NetworkSettingView.this, DialogIPInput.class);
				i.putExtra("title", getResources().getString(R.string.network_setting_dns_label));
				i.putExtra("id", v.getId());
				i.putExtra("address", ((Button)v).getText().toString());
				startActivityForResult(i, DVRoidResult.MODE_DATA_INPUT);
				break;
			}
			
			case R.id.button_save:
			{	
				// Nothing is sent when validation fails; on success the progress bar stays up
				// until onProcessResponse reports the set result.
				if( check_input() >= 0 )
				{				
					Log.d("networkSettingView", "Change !!");
								
					showProgressbar(true);
					ipcam.setNetworkInfo(cam_id, net_info);					
				}
				break;
			}
			
			case R.id.button_close:
				close(DVRoidResult.RESULT_CANCEL);
				break;
		}
	}


	/**
	 * Left empty: this screen acts only on onProcessResponse events.
	 */
	@Override
	public void onStreamData(IPCamStreamInfo stream_info, byte[] frame_buf) 
	{
		
	}


	@Override
	public void onResponseData(int pktId, byte[] pktBuf, int pktlen) 
	{
		
	}


	@Override
	public void onProcessResponse(int event_id, int result_code) 
	{
		// The UI work in each branch is posted with runOnUiThread so the views are touched only on
		// the main thread.
		switch( event_id )
		{
			// get network info
			case PROCESS_DONE_GET_NETWORK_INFO:
				if( result_code == 0 )
				{
					runOnUiThread(new Runnable() 
					{
	        			public void run() 
	        			{
	        				showProgressbar(false);
        					set_content();        					
	        			}
	        		});
				}
				else
				{
					runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							// Hides the bar directly instead of through showProgressbar;
							// set_content is not called, so the form keeps what onCreate showed.
							findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE); 
							showError(getString(R.string.error_get_network_info));
						}
					});
				}
				break;

			// set network info
			case PROCESS_DONE_SET_NETWORK_INFO:
				if( result_code == 0 )
				{
					runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							// The change is recorded on the activity's own intent before the
							// rescan message is shown; that message's result returns as
							// MODE_CONFIRM_FINISH, and onActivityResult then closes the screen.
							Intent i = getIntent();
							i.putExtra("network_changed",  true);
							i.putExtra("net_type", net_info.type);
							i.putExtra("ip_address", net_info.ip);
							showMessageForResult(getString(R.string.message_rescan_request), DVRoidResult.MODE_CONFIRM_FINISH);
						}
					});
				}
				else
				{
					Log.d("NetworkSettingView", "Error set !! ");
					runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							showProgressbar(false);
							showError(getString(R.string.error_set_network_info));
						}
					});
				}
				
				break;
		}		
		
	}


	@Override
	public void onConnectionEvent(int event_code) 
	{
		
	}

}
