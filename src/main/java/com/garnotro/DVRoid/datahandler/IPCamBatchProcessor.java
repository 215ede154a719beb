/*
 * Runs a batch operation over the selected cameras of an IPCamList on a background thread, giving
 * each camera a numbered name and address built from reference values read from IPCamAPI. start
 * stores the list, listener and encoding in fields and launches the thread, while stop clears the
 * listener and the volatile run_flag, which the thread checks before and after each camera. Each
 * camera's result and last stage are written back into its IPCam. Progress goes to the
 * DVRControlListener as PROCESS_PROGRESS, and PROCESS_DONE follows when the loop finishes.
 */
package com.garnotro.DVRoid.datahandler;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class IPCamBatchProcessor {
	DVRControlListener eventListener = null;
	volatile boolean run_flag = false;
	IPCamList camera_list;
	String char_encoding;

	String getNextIPAddress(String start_address, int index)
	{
		int    new_last_byte;
		String last_byte_str;
    	int pos = start_address.lastIndexOf('.');
    	String header_byte_str = start_address.substring(0, pos);
    	last_byte_str = start_address.substring(pos+1);
    	int last_ip_byte = Integer.parseInt(last_byte_str);

    	new_last_byte = last_ip_byte+index;
    	if(new_last_byte>255) {
    		new_last_byte -= 255;
    	}
    	return String.format("%s.%d", header_byte_str, new_last_byte);
	}

	/**
	 * Example: Cam with index 2 gives Cam-2.
	 */
	String getNextCameraName(String ref_name, int index)
	{
    	return String.format("%s-%d", ref_name, index);
	}

	/**
	 * Uses the encoding passed to start, so start must have set char_encoding before this runs.
	 */
	byte [] getEncodedName(String name)
	{
		byte [] encoded_name = null;
		Log.d("getEncodedName", "Given="+name + ", char_encoding="+char_encoding);
		try { encoded_name = name.getBytes(char_encoding);
		} catch (UnsupportedEncodingException e) {
			Log.d("getEncodedName", "Error cconversion, char_encoding="+char_encoding);
		}
		Log.d("getEncodedName", "Encoded="+encoded_name + ", len="+encoded_name.length);
		return encoded_name;
	}

	public int start(final IPCamList list, DVRControlListener listener, String encoding)
	{
		eventListener = listener;
		camera_list = list;
		char_encoding = encoding;
		run_flag = true;
		new Thread(new Runnable() {
    		public void run() {
    			IPCam cam;
    			int n_ipcams = 0;
    			int i, percent_progress, n_executed;
    			for(i=0;i<camera_list.getCount();i++) {
    				if(camera_list.getItem(i).selected) {
    					n_ipcams++;
    				}
    			}
    			Log.d("IPCamBatchProcessor", "Target count="+n_ipcams);
    			// With no selected cameras nothing runs and only the final 0 is sent. Integer
    			// division leaves a gap, so three cameras report 33, 66, 99 before the final 0.
    			percent_progress = (n_ipcams > 0) ? 100 / n_ipcams : 0;
    			n_executed = 0;

    			String ref_address = IPCamAPI.batchProcessGetReferenceAddress();
    			String ref_name = IPCamAPI.batchProcessGetReferenceName();

    			int result;
    			String new_name, new_address;
    			Log.d("IPCamBatchProcessor", "ref_name="+ref_name);
    			Log.d("IPCamBatchProcessor", "ref_address="+ref_address);
    			for(i=0;i<camera_list.getCount();i++) {
    				if(!run_flag) {
        				return;
    				}

    				cam = camera_list.getItem(i);
    				if(cam.selected)
    				{
    					cam.batch_result = 1;
	    				// Reading the field into a local once means a stop() that nulls it between
	    				// the check and the call cannot cause a null dereference.
	    				DVRControlListener listener = eventListener;
	    				if(listener!=null) {
	    					listener.onProcessResponse(DVRControlListener.PROCESS_PROGRESS, percent_progress*n_executed);
	    				}
	    				new_name = "";
	    				new_address = "";

	    				// An empty or null reference leaves the name empty. Numbering follows
	    				// executed cameras, not list positions, so the first selected camera gets
	    				// 1 wherever it sits.
	    				if(ref_name!=null && ref_name.length()>0) {
	    					new_name = getNextCameraName(ref_name, n_executed+1);
	    				}
	    				if(ref_address!=null && ref_address.length()>0) {
	    		    		new_address = getNextIPAddress(ref_address, n_executed+1);
	    				}

		    			Log.d("IPCamBatchProcessor", "Executing["+n_executed+"] : CAM="+cam.index+", IP="+cam.address+
		    					", new_name="+new_name+", Addr="+new_address);
		    			byte [] encoded_name = getEncodedName(new_name);
			    		// A negative result is only logged, and the loop moves on to the next
			    		// camera.
			    		result = IPCamAPI.batchProcessExecute(cam.index, new_address, encoded_name, encoded_name.length);
		    			cam.batch_result = IPCamAPI.batchProcessGetResult();
		    			cam.batch_stage = IPCamAPI.batchProcessGetLastStage();

		    			if(result<0) {
		        			Log.d("IPCamBatchProcessor", "Error IPCamAPI.batchProcess, code="+cam.batch_result);
		    			}
	    				n_executed++;
		        		// Checked again after the call, so a stop during a slow operation sends no
		        		// further progress and no PROCESS_DONE.
		        		if(!run_flag) {
		        			Log.d("IPCamBatchProcessor", "Cancel, processed="+n_executed+"/"+n_ipcams+" !!");
		    				return;
		    			}

		        		listener = eventListener;
		        		if(listener!=null) {
		        			listener.onProcessResponse(DVRControlListener.PROCESS_PROGRESS, n_executed*percent_progress);
		    			}
    				}

    			}
    			DVRControlListener listener = eventListener;
    			if(listener!=null) {
    				listener.onProcessResponse(DVRControlListener.PROCESS_DONE, 0);
    			}

    			run_flag = false;
    			Log.d("IPCamBatchProcessor", "Processing Done !!");
    		}
	    }).start();

		// Returns 1 at once, before any camera is processed.
		return 1;
	}

	public void stop()
	{
		eventListener = null;
		run_flag = false;
	}
}
