/*
 * Runs repeated camera discovery on a background thread by alternating IPCamScannerONVIF and
 * IPCamScannerFlexwatch passes and merging their results into ipcam_list. add_new_ipcam decides
 * whether each found camera is new, an upgrade of a known one, or a duplicate. Progress and
 * completion go to the DVRControlListener given to scan(). stop() clears run_flag, which the
 * worker checks after each pass. getNumCameraInfo and getCameraInfo read ipcam_list, which scan()
 * empties at the start.
 */
package com.garnotro.DVRoid.datahandler;

import android.util.Log;

import java.util.ArrayList;

public class IPCamScannerTest{

    String encoding;
    ArrayList<IPCam> ipcam_list;
    volatile boolean run_flag;
    boolean run_ack;
    DVRControlListener eventListener = null;

    public IPCamScannerTest(String encoding){
        ipcam_list = new ArrayList<IPCam>();

        this.encoding = encoding;
        run_flag = false;

    }
    /**
     * Two entries match when their addresses are equal and their MACs are equal or either MAC is
     * all zeros. On a match the newcomer wins only if its protocol number is higher: it inherits
     * the old onvif_url, the old entry is removed and the new one is appended at the end. Example:
     * a known entry with protocol 1 and a new one with protocol 3 at the same address swap; with
     * equal protocols, false is returned. Returns true for new or replacing entries.
     */
    boolean add_new_ipcam(IPCam cam)
    {
        IPCam tmp_cam = null;
        int same = -1;

        for(int i=0; i<ipcam_list.size(); i++) {
            tmp_cam = ipcam_list.get(i);

            if(tmp_cam.address.equals(cam.address) &&
                (tmp_cam.mac.equals("00:00:00:00:00:00") ||
                 cam.mac.equals("00:00:00:00:00:00") ||
                 tmp_cam.mac.equals(cam.mac))) {
                same = i;
                break;
            }
        }

        if(same != -1){
            if(tmp_cam.protocol < cam.protocol) {
                cam.onvif_url = tmp_cam.onvif_url;
                ipcam_list.remove(same);
                ipcam_list.add(cam);
                Log.d("IPCamScanner", "   Update    : IP=" + cam.address + ", MAC=" + cam.mac + ", Name=" + cam.camera_name + ", Model=" + cam.model_name + ", control_port=" + cam.control_port + ", Wifi=" + cam.wifi_exist);
            }
            else{
                Log.d("IPCamScanner", "   Duplicate : IP=" + cam.address + ", MAC=" + cam.mac + ", Name=" + cam.camera_name + ", Model=" + cam.model_name + ", control_port=" + cam.control_port + ", Wifi=" + cam.wifi_exist);
                return false;
            }
        }

        else{
            ipcam_list.add(cam);
            Log.d("IPCamScanner", "   New       : IP=" + cam.address + ", MAC=" + cam.mac +", Name=" + cam.camera_name + ", Model=" + cam.model_name + ", control_port=" + cam.control_port + ", Wifi=" + cam.wifi_exist);
        }
        return true;
    }

    public void scan(DVRControlListener l)
    {
        eventListener = l;

        run_flag = true;
        ipcam_list.clear();

        new Thread(new Runnable() {

            @Override
            public void run() {


                IPCamScannerONVIF onvif_scanner = new IPCamScannerONVIF();
                IPCamScannerFlexwatch flex_scanner = new IPCamScannerFlexwatch();

                int max_retry = 3;
                // Each of the three rounds has two passes; 100/6 gives 16, so ONVIF passes report
                // 16, 48 and 80, and FlexWatch passes report 32, 64 and 96.
                int progress = 100 / (max_retry*2);

                for (int i = 0; i < max_retry; i++){
                    int n_new = 0;
                    ArrayList<IPCam> tmp_list;
                    // ipcam_list is passed as the known list, so the FlexWatch pass sends the MACs
                    // found so far.
                    tmp_list = onvif_scanner.scan(ipcam_list, 5, encoding);
                    if(tmp_list != null) {
                        for(int j=0; j<tmp_list.size(); j++) {
                            if(add_new_ipcam(tmp_list.get(j))) n_new++;
                        }
                    }
                    int percent_done = (i*2+1) * progress;
                    if (n_new > 0) {
                        if (eventListener != null) eventListener.onProcessResponse(DVRControlListener.PROCESS_NEW_DATA, percent_done);
                    } else {
                        if (eventListener != null) eventListener.onProcessResponse(DVRControlListener.PROCESS_PROGRESS, percent_done);
                    }

                    if (!run_flag) {
                        if (eventListener != null) eventListener.onProcessResponse(DVRControlListener.PROCESS_DONE, 0);
                        return;
                    }

                // Flexwatch Scan

                    tmp_list = flex_scanner.scan(ipcam_list, 5, encoding);
                    if(tmp_list != null) {
                        for(int j=0; j<tmp_list.size(); j++) {
                            // FlexWatch results are merged without counting, so n_new in the next
                            // report still reflects only this round's ONVIF pass.
                            add_new_ipcam(tmp_list.get(j));
                        }
                    }
                    percent_done = (i*2+2) * progress;
                    if (n_new > 0) {
                        if (eventListener != null) eventListener.onProcessResponse(DVRControlListener.PROCESS_NEW_DATA, percent_done);
                    } else {
                        if (eventListener != null) eventListener.onProcessResponse(DVRControlListener.PROCESS_PROGRESS, percent_done);
                    }

                    if (!run_flag) {
                        if (eventListener != null) eventListener.onProcessResponse(DVRControlListener.PROCESS_DONE, 0);
                        return;
                    }
                }
                if (eventListener != null) eventListener.onProcessResponse(DVRControlListener.PROCESS_DONE, 0);
                run_flag = false;
            }
        }).start();
    }

    public void stop()
    {
        run_flag = false;
    }
    public int getNumCameraInfo(){
        return ipcam_list.size();
    }

    /**
     * Returns null for an index at or past the end; a negative index throws from ArrayList.get.
     */
    public IPCam getCameraInfo(int index){
        if(index >= ipcam_list.size()) return null;
        return ipcam_list.get(index);

    }
}
