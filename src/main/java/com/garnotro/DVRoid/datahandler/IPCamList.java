/*
 * Keeps the in-memory camera list alongside its IPCamDB store. add and update write through to the
 * database, and update and loading also register cameras with IPCamAPI. loadFromDB clears the
 * IPCamAPI table, then lets IPCamDB call LoadItemFromDB for each stored row. Each camera's
 * display_name puts fields in an order that follows the current sort type, so sort rebuilds those
 * names after reordering. The selected flags set here are what IPCamBatchProcessor reads to pick
 * cameras.
 */
package com.garnotro.DVRoid.datahandler;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class IPCamList implements Serializable
{
	private static final long serialVersionUID = -8368910627461303609L;

	/**
	 * Passing this to setSelected applies the state to every camera instead of to one position.
	 */
	public static final int SELECT_ALL = -1;
	private ArrayList<IPCam> camera_list;
	private IPCamDB camera_db;

	private int sort_type = 0;
	/**
	 * Character set used to turn camera names into bytes for IPCamAPI.
	 */
	String encoding;

	public IPCamList(Context _context, String force_encoding)
	{
		encoding = force_encoding;
		camera_list = new ArrayList<IPCam>();
		camera_db = new IPCamDB(_context);
	}
	public int getCount(){
		return camera_list.size();
	}

	public void dump()
	{
		IPCam cam;
		Iterator<IPCam> camera_iterator = camera_list.iterator();

		Log.d("IPCAM_LIST", "Start of camera list");
		int i = 0;
		while(camera_iterator.hasNext()) {
			cam = camera_iterator.next();
			Log.d("IPCAM_LIST", "["+i+"] : INDEX="+cam.index+", IP="+cam.address+", Name="+cam.display_name+", Protocol="+IPCam.getProtocolName(cam.protocol));
			i++;
		}
		camera_db.dump();
	}

	/**
	 * index is a list position, not IPCam.index, and any value other than SELECT_ALL outside 0 to
	 * size-1 makes get throw.
	 */
	public void setSelected(int index, boolean state)
	{
		if(index==SELECT_ALL) {
			Iterator<IPCam> camera_iterator = camera_list.iterator();
			IPCam cam;
			while(camera_iterator.hasNext()) {
				cam = camera_iterator.next();
				cam.selected = state;
			}
		}
		else {
			IPCam cam = camera_list.get(index);
			cam.selected = state;
		}
	}

	public int getSelectedCount()
	{
		int cnt = 0;
		IPCam cam;
		Iterator<IPCam> camera_iterator = camera_list.iterator();
		while(camera_iterator.hasNext()) {
			cam = camera_iterator.next();
			if(cam.selected) {
				cnt += 1;
			}
		}

		return cnt;
	}

	String s_cvt_address(String addr)
	{
		int start = 0, end;
		int addr_byte[] = new int[4];
		String new_addr;
		String octet_str;

		end = addr.indexOf('.', start);
		octet_str = addr.substring(start, end);
		addr_byte[0] = Integer.parseInt(octet_str);

		start = end+1;
		end = addr.indexOf('.', start);
		addr_byte[1] = Integer.parseInt(addr.substring(start, end));

		start = end+1;
		end = addr.indexOf('.', start);
		addr_byte[2] = Integer.parseInt(addr.substring(start, end));

		start = end+1;
		end = addr.indexOf('.', start);
		addr_byte[3] = Integer.parseInt(addr.substring(start));

		new_addr = String.format("%03d.%03d.%03d.%03d", addr_byte[0], addr_byte[1], addr_byte[2], addr_byte[3]);
		return new_addr;
	}

	private void sortByAddress(ArrayList<IPCam> list)
	{
	    Comparator<IPCam> comparator = new Comparator<IPCam>() {
	        public int compare(IPCam obj1, IPCam obj2) {
	            return Collator.getInstance().compare(s_cvt_address(obj1.address),  s_cvt_address(obj2.address));
	        }
	    };
	    Collections.sort(list, comparator);
	}

	private void sortByModel(ArrayList<IPCam> list)
	{
	    Comparator<IPCam> comparator = new Comparator<IPCam>() {
	        public int compare(IPCam obj1, IPCam obj2) {
	            return Collator.getInstance().compare(obj1.model_name,  obj2.model_name);
	        }

	    };
	    Collections.sort(list, comparator);
	}

	private void sortByName(ArrayList<IPCam> list)
	{
	    Comparator<IPCam> comparator = new Comparator<IPCam>() {
	        public int compare(IPCam obj1, IPCam obj2) {
	            return Collator.getInstance().compare(obj1.camera_name,  obj2.camera_name);
	        }
	    };
	    Collections.sort(list, comparator);
	}

	public void sort(int new_sort_type)
	{
		sort_type = new_sort_type;
		IPCam cam;
		// Sorting a copy and then refilling camera_list lets each display_name be rebuilt under
		// the new sort_type in the same pass.
		ArrayList<IPCam> tmp_list = new ArrayList<IPCam>();
		int i;
		for(i=0;i<camera_list.size();i++) {
			tmp_list.add(camera_list.get(i));
		}
		// 1 = by model, 3 = by name, anything else = by address
		switch(sort_type) {
		case 1:
			sortByModel(tmp_list);
			break;
		case 3:
			sortByName(tmp_list);
			break;
		default:
			sortByAddress(tmp_list);
			break;
		}

		// Fix display_name;
		camera_list.clear();

		for(i=0;i<tmp_list.size();i++) {
			cam = tmp_list.get(i);
			cam.display_name = make_display_name(cam);
			camera_list.add(cam);
		}
		tmp_list.clear();
	}

	/**
	 * Leads with the field the list is sorted on and uses the same type codes as sort.
	 */
	private String make_display_name(IPCam cam)
	{
		String display_name;
		String cam_name = cam.camera_name;

		switch(sort_type)
		{
		case 1:
			display_name = cam.model_name + " " + cam.address + " " + cam.mac + " "+cam_name;
			break;
		case 3:
			display_name = cam_name + " " + cam.model_name + " " + cam.address + " " + cam.mac;
			break;
		default:
			display_name = cam.address + " " + cam.mac + " " + cam.model_name + " " + cam_name;
			break;
		}
		return display_name;
	}

	public void add(IPCam ipcam)
	{
		// The camera is inserted first so it has its row id before it joins the list. A failed
		// insert leaves db_index at -1, and the camera is still listed.
		ipcam.db_index = camera_db.add(ipcam);
		camera_list.add(ipcam);
		ipcam.display_name = make_display_name(ipcam);
	}

	/**
	 * Matches on IPCam.index, not on list position or row id, and the old entry's db_index picks
	 * the database row. If no camera matches, only a log line results.
	 */
	public void update(int camera_index, IPCam new_cam)
	{
		int i, cnt = camera_list.size();
		IPCam cam;

		for(i=0;i<cnt;i++) {
			cam = camera_list.get(i);
			if(cam.index == camera_index) {
				camera_db.update(cam.db_index, new_cam);
				IPCamAPI.CameraInfoUpdate(cam.index, new_cam);
				new_cam.display_name = make_display_name(new_cam);
				// The list now holds new_cam itself in place of the old object.
				camera_list.set(i, new_cam);
				return;
			}
		}
		Log.d("IPCAM_LIST", "UPDATE : error no CAMER INDEX="+camera_index);
	}

	public IPCam getItem(int i){
		return camera_list.get(i);
	}

	public void clear()
	{
		// Empties both the list and the stored table, and does not call IPCamAPI.
		camera_list.clear();
		camera_db.cleardb();
	}
	/**
	 * Leaves the database untouched, so a later loadFromDB brings the stored cameras back.
	 */
	public void clearListOnly()
	{
		camera_list.clear();
	}


	/**
	 * Callback for IPCamDB.load_items. Unlike add, it writes nothing to the database, and it
	 * passes the name to IPCamAPI as bytes in the list's encoding together with their length.
	 */
	public void LoadItemFromDB(IPCam cam)
	{
		camera_list.add(cam);
		cam.display_name = make_display_name(cam);
		IPCamAPI.CameraInfoAdd(cam);
		byte [] buf = null;
		try { buf = cam.camera_name.getBytes(encoding);
		} catch (UnsupportedEncodingException e) { e.printStackTrace(); }
		IPCamAPI.CameraInfoSetName(cam.index, buf, buf.length);
	}

	public void loadFromDB()
	{
		// Clearing the API table first keeps a reload from registering the same cameras twice.
		IPCamAPI.CameraInfoClear();
		camera_db.load_items(this);
	}
}
