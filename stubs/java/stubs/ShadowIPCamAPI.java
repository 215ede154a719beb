package stubs;

import com.garnotro.DVRoid.datahandler.Decoder;
import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamAudioInfo;
import com.garnotro.DVRoid.datahandler.IPCamBatchProcessData;
import com.garnotro.DVRoid.datahandler.IPCamEncodingOption;
import com.garnotro.DVRoid.datahandler.IPCamEncodingParam;
import com.garnotro.DVRoid.datahandler.IPCamMotionInfo;
import com.garnotro.DVRoid.datahandler.IPCamNetworkInfo;
import com.garnotro.DVRoid.datahandler.IPCamProfile;
import com.garnotro.DVRoid.datahandler.IPCamSSIDInfo;
import com.garnotro.DVRoid.datahandler.IPCamStreamInfo;
import com.garnotro.DVRoid.datahandler.IPCamSystemInfo;
import com.garnotro.DVRoid.datahandler.IPCamTimeInfo;
import com.garnotro.DVRoid.datahandler.IPCamUserInfo;
import com.garnotro.DVRoid.datahandler.IPCamWifiInfo;
import com.garnotro.DVRoid.view.BatchProcessingListView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the native ipcam_api library that IPCamAPI bridges to (a protocol client that can't
 * be had): a Robolectric shadow of IPCamAPI's native calls, working on the simulated cameras of
 * SimCamera. The camera table maps camera indexes to entries; an entry reaches its camera by
 * address, and every camera call needs the entry's login to match one of the camera's users.
 */
@Implements(className = "com.garnotro.DVRoid.datahandler.IPCamAPI", isInAndroidSdk = false)
public class ShadowIPCamAPI {
	static final Object LOCK = new Object();

	static class Entry {
		IPCam cam = new IPCam();
		byte[] name = new byte[0];
	}

	static class Stream {
		SimCamera cam;
		int channel;
		long start = System.currentTimeMillis();
		int frames;
		int audio_packets;
		boolean audio_due;
	}

	static List<SimCamera> cameras;
	static final TreeMap<Integer, Entry> table = new TreeMap<Integer, Entry>();
	static final Map<Integer, Stream> streams = new HashMap<Integer, Stream>();
	static IPCamBatchProcessData batch = new IPCamBatchProcessData();
	static int batch_stage;
	static int batch_result;
	static List<?> open_list;
	static int open_pos;
	static int error;

	@Resetter
	public static void reset() {
		synchronized (LOCK) {
			cameras = null;
			table.clear();
			streams.clear();
			batch = new IPCamBatchProcessData();
			batch_stage = 0;
			batch_result = 0;
			open_list = null;
		}
	}

	/** The simulated cameras, read from the camera file on first use; the UDP responders start with them. */
	public static List<SimCamera> cameras() {
		synchronized (LOCK) {
			if (cameras == null) {
				cameras = SimCamera.load();
				CameraResponder.start();
			}
			return new ArrayList<SimCamera>(cameras);
		}
	}

	public static SimCamera byAddress(String address) {
		for (SimCamera c : cameras()) {
			if (c.address.equals(address)) return c;
		}
		return null;
	}

	/** The camera behind a table entry, with its login checked; null sets error. */
	static SimCamera reach(int handle) {
		Entry e = table.get(handle);
		if (e == null) {
			error = IPCam.IPCAM_ERR_NOT_EXIST;
			return null;
		}
		SimCamera c = byAddress(e.cam.address);
		if (c == null) {
			error = IPCam.IPCAM_ERR_NO_RESPONSE;
			return null;
		}
		if (!c.accepts(e.cam.loginId, e.cam.loginPasswd)) {
			error = IPCam.IPCAM_ERR_UNATHORIZED;
			return null;
		}
		return c;
	}

	static void copy(Object from, Object to) {
		try {
			for (Field f : from.getClass().getFields()) {
				if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.set(to, f.get(from));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	// Camera table

	@Implementation
	protected static int CameraInfoClear() {
		synchronized (LOCK) {
			cameras();
			table.clear();
			return 0;
		}
	}

	@Implementation
	protected static int CameraInfoAdd(IPCam camera) {
		synchronized (LOCK) {
			cameras();
			int index = camera.index >= 0 ? camera.index : (table.isEmpty() ? 0 : table.lastKey() + 1);
			Entry e = new Entry();
			copy(camera, e.cam);
			e.cam.index = index;
			e.name = camera.camera_name.getBytes(StandardCharsets.UTF_8);
			table.put(index, e);
			return index;
		}
	}

	@Implementation
	protected static int CameraInfoUpdate(int index, IPCam camera) {
		synchronized (LOCK) {
			Entry e = table.get(index);
			if (e == null) return IPCam.IPCAM_ERR_NOT_EXIST;
			copy(camera, e.cam);
			e.cam.index = index;
			return 0;
		}
	}

	@Implementation
	protected static int CameraInfoSetName(int index, byte[] name, int size) {
		synchronized (LOCK) {
			Entry e = table.get(index);
			if (e == null) return IPCam.IPCAM_ERR_NOT_EXIST;
			e.name = Arrays.copyOf(name, size);
			return 0;
		}
	}

	@Implementation
	protected static int CameraInfoGetName(int index, byte[] name, int size) {
		synchronized (LOCK) {
			Entry e = table.get(index);
			if (e == null) return IPCam.IPCAM_ERR_NOT_EXIST;
			int len = Math.min(size, e.name.length);
			System.arraycopy(e.name, 0, name, 0, len);
			return len;
		}
	}

	@Implementation
	protected static int scanGetNumCameraInfo() {
		synchronized (LOCK) {
			return table.size();
		}
	}

	@Implementation
	protected static int scanGetCameraInfo(int index, IPCam camera) {
		synchronized (LOCK) {
			Entry e = table.get(index);
			if (e == null) return IPCam.IPCAM_ERR_NOT_EXIST;
			copy(e.cam, camera);
			return 0;
		}
	}

	@Implementation
	protected static String scanMakeUUID() {
		return UUID.randomUUID().toString();
	}

	// Scan: the cameras of one protocol that the table does not hold yet

	@Implementation
	protected static int scanCameras(int protocol) {
		synchronized (LOCK) {
			int found = 0;
			for (SimCamera c : cameras()) {
				if (c.protocol != protocol) continue;
				boolean known = false;
				for (Entry e : table.values()) {
					known |= e.cam.mac.equals(c.mac);
				}
				if (known) continue;
				IPCam cam = new IPCam();
				cam.index = table.isEmpty() ? 0 : table.lastKey() + 1;
				cam.address = c.address;
				cam.mac = c.mac;
				cam.model_name = c.model;
				cam.camera_name = c.nameString();
				cam.vendor_name = c.vendor;
				cam.protocol = c.protocol;
				cam.onvif_url = c.onvif_url;
				cam.wifi_exist = c.wifi_exist;
				cam.control_port = c.net.http_port;
				Entry e = new Entry();
				e.cam = cam;
				e.name = c.name.clone();
				table.put(cam.index, e);
				found++;
			}
			return found;
		}
	}

	@Implementation
	protected static int scanCancel() {
		// Returns 0 and stops nothing: in this stub scanCameras finishes under the lock before it
		// returns, so no scan is ever left running to cancel.
		return 0;
	}

	// System

	@Implementation
	protected static int getSystemInfo(int handle, IPCamSystemInfo info) {
		synchronized (LOCK) {
			SimCamera c = reach(handle);
			if (c == null) return error;
			info.camera_name = c.nameString();
			info.model_name = c.model;
			info.vendor_name = c.vendor;
			// Every camera reports the same fixed firmware and hardware versions in this stub, not
			// versions read from a device.
			info.fw_version = "1.0.0";
			info.hw_version = "1.0";
			info.uuid = c.uuid();
			return 0;
		}
	}

	@Implementation
	protected static int setCameraName(int index, byte[] name, int size) {
		synchronized (LOCK) {
			SimCamera c = reach(index);
			if (c == null) return error;
			c.name = Arrays.copyOf(name, size);
			table.get(index).name = c.name.clone();
			return 0;
		}
	}

	@Implementation
	protected static int restart(int handle, int mode) {
		synchronized (LOCK) {
			SimCamera c = reach(handle);
			if (c == null) return error;
			if (mode == IPCam.RESTART_CONFIG_RESET) c.reset();
			return 0;
		}
	}

	// Clock: the camera keeps an offset from the phone's clock

	@Implementation
	protected static int getTimeInfo(int handle, IPCamTimeInfo info) {
		synchronized (LOCK) {
			SimCamera c = reach(handle);
			if (c == null) return error;
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(c.time_zone));
			cal.setTimeInMillis(System.currentTimeMillis() + c.clock_offset);
			info.year = cal.get(Calendar.YEAR);
			info.month = cal.get(Calendar.MONTH) + 1;
			info.day = cal.get(Calendar.DAY_OF_MONTH);
			info.hour = cal.get(Calendar.HOUR_OF_DAY);
			info.min = cal.get(Calendar.MINUTE);
			info.sec = cal.get(Calendar.SECOND);
			info.time_zone = c.time_zone;
			info.use_ntp_server = c.use_ntp;
			info.ntp_server = c.ntp_server;
			info.summer_time = c.summer_time;
			return 0;
		}
	}

	@Implementation
	protected static int setTimeInfo(int handle, IPCamTimeInfo info) {
		synchronized (LOCK) {
			SimCamera c = reach(handle);
			if (c == null) return error;
			c.use_ntp = info.use_ntp_server;
			c.ntp_server = info.ntp_server;
			c.summer_time = info.summer_time;
			if (info.time_zone != null && !info.time_zone.equals("Unknown")) c.time_zone = info.time_zone;
			if (!info.use_ntp_server) {
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(c.time_zone));
				cal.clear();
				cal.set(info.year, info.month - 1, info.day, info.hour, info.min, info.sec);
				c.clock_offset = cal.getTimeInMillis() - System.currentTimeMillis();
			}
			return 0;
		}
	}

	// Network and Wi-Fi

	@Implementation
	protected static int getNetworkInfo(int handle, IPCamNetworkInfo info) {
		synchronized (LOCK) {
			SimCamera c = reach(handle);
			if (c == null) return error;
			copy(c.net, info);
			return 0;
		}
	}

	@Implementation
	protected static int setNetworkInfo(int handle, IPCamNetworkInfo info) {
		synchronized (LOCK) {
			SimCamera c = reach(handle);
			if (c == null) return error;
			copy(info, c.net);
			if (info.type == IPCam.NETWORK_TYPE_STATIC) {
				// The camera moves: the table entry keeps the old address until a rescan.
				c.address = info.ip;
			} else {
				// With DHCP this stub keeps the camera's current address, where a real camera
				// takes the address a DHCP server hands out.
				c.net.ip = c.address;
			}
			return 0;
		}
	}

	@Implementation
	protected static int getWifiInfo(int handle, IPCamWifiInfo info) {
		synchronized (LOCK) {
			SimCamera c = reach(handle);
			if (c == null) return error;
			copy(c.wifi, info);
			return 0;
		}
	}

	@Implementation
	protected static int setWifiInfo(int handle, IPCamWifiInfo info) {
		synchronized (LOCK) {
			SimCamera c = reach(handle);
			if (c == null) return error;
			if (!c.wifi_exist) return IPCam.IPCAM_ERR_UNSUPPORTED;
			copy(info, c.wifi);
			c.wifi.wifi_exists = true;
			return 0;
		}
	}

	/**
	 * Every camera with Wi-Fi lists these same three networks, with signal levels 90, 65 and 40,
	 * where a real camera lists the networks it can see.
	 */
	static final String[] SSIDS = { "Office", "Warehouse-AP", "Guest" };

	@Implementation
	protected static int openWifiSSIDList(int handle) {
		synchronized (LOCK) {
			SimCamera c = reach(handle);
			if (c == null) return error;
			if (!c.wifi_exist) return IPCam.IPCAM_ERR_UNSUPPORTED;
			List<IPCamSSIDInfo> list = new ArrayList<IPCamSSIDInfo>();
			for (int i = 0; i < SSIDS.length; i++) {
				IPCamSSIDInfo s = new IPCamSSIDInfo();
				s.ssid = SSIDS[i];
				s.signal_level = 90 - 25 * i;
				list.add(s);
			}
			return open(list);
		}
	}

	@Implementation
	protected static int getNextWifiSSID(IPCamSSIDInfo info) {
		return next(info);
	}

	@Implementation
	protected static void closeWifiSSIDList() {
		close();
	}

	// The lists: one open at a time, read one item a call

	static int open(List<?> list) {
		open_list = list;
		open_pos = 0;
		return list.size();
	}

	static int next(Object target) {
		synchronized (LOCK) {
			if (open_list == null || open_pos >= open_list.size()) return IPCam.IPCAM_ERR_NOT_EXIST;
			copy(open_list.get(open_pos++), target);
			return 0;
		}
	}

	static void close() {
		synchronized (LOCK) {
			open_list = null;
		}
	}

	// Users

	@Implementation
	protected static int openUserList(int handle) {
		synchronized (LOCK) {
			SimCamera c = reach(handle);
			if (c == null) return error;
			return open(new ArrayList<IPCamUserInfo>(c.users));
		}
	}

	@Implementation
	protected static int getNextUser(IPCamUserInfo info) {
		return next(info);
	}

	@Implementation
	protected static void closeUserList() {
		close();
	}

	@Implementation
	protected static int getUserInfo(int handle, String login_id, IPCamUserInfo info) {
		synchronized (LOCK) {
			SimCamera c = reach(handle);
			if (c == null) return error;
			IPCamUserInfo u = c.findUser(login_id);
			if (u == null) return IPCam.IPCAM_ERR_NOT_FOUND;
			copy(u, info);
			return 0;
		}
	}

	@Implementation
	protected static int addUser(int handle, IPCamUserInfo info) {
		synchronized (LOCK) {
			SimCamera c = reach(handle);
			if (c == null) return error;
			if (c.findUser(info.id) != null) return IPCam.IPCAM_ERR_INVALID_PARAM;
			c.users.add(SimCamera.user(info.id, info.password, info.level));
			return 0;
		}
	}

	@Implementation
	protected static int updateUser(int handle, IPCamUserInfo info) {
		synchronized (LOCK) {
			SimCamera c = reach(handle);
			if (c == null) return error;
			IPCamUserInfo u = c.findUser(info.id);
			if (u == null) return IPCam.IPCAM_ERR_NOT_FOUND;
			u.password = info.password;
			u.level = info.level;
			return 0;
		}
	}

	@Implementation
	protected static int deleteUser(int handle, String login_id) {
		synchronized (LOCK) {
			SimCamera c = reach(handle);
			if (c == null) return error;
			IPCamUserInfo u = c.findUser(login_id);
			if (u == null) return IPCam.IPCAM_ERR_NOT_FOUND;
			c.users.remove(u);
			return 0;
		}
	}

	// Profiles

	@Implementation
	protected static int openProfileList(int handle) {
		synchronized (LOCK) {
			SimCamera c = reach(handle);
			if (c == null) return error;
			List<IPCamProfile> list = new ArrayList<IPCamProfile>();
			for (IPCamEncodingParam p : c.profiles) {
				IPCamProfile profile = new IPCamProfile();
				profile.token = p.profile_token;
				list.add(profile);
			}
			return open(list);
		}
	}

	@Implementation
	protected static int getNextProfile(IPCamProfile profile) {
		return next(profile);
	}

	@Implementation
	protected static void closeProfileList() {
		close();
	}

	/** The reached camera of the last profileIndex call. */
	static SimCamera reached;

	/** The index of a token's profile on a reached camera, or -1 with error set. */
	static int profileIndex(int handle, String token) {
		reached = reach(handle);
		if (reached == null) return -1;
		int i = reached.profileIndex(token);
		if (i < 0) error = IPCam.IPCAM_ERR_NOT_FOUND;
		return i;
	}

	/** The profile of a token on a reached camera, or null with error set. */
	static IPCamEncodingParam profile(int handle, String token) {
		int i = profileIndex(handle, token);
		return i < 0 ? null : reached.profiles[i];
	}

	@Implementation
	protected static int getEncodingParam(int handle, String profile_token, IPCamEncodingParam param) {
		synchronized (LOCK) {
			IPCamEncodingParam p = profile(handle, profile_token);
			if (p == null) return error;
			boolean audio = param.enable_audio, motion = param.enable_motion;
			copy(p, param);
			param.enable_audio = audio;
			param.enable_motion = motion;
			return 0;
		}
	}

	@Implementation
	protected static int setEncodingParam(int handle, String profile_token, IPCamEncodingParam param) {
		synchronized (LOCK) {
			IPCamEncodingParam p = profile(handle, profile_token);
			if (p == null) return error;
			p.encoding = param.encoding;
			p.width = param.width;
			p.height = param.height;
			p.fps = param.fps;
			p.gop = param.gop;
			p.quality_type = param.quality_type;
			p.vbr_quality = param.vbr_quality;
			p.cbr_bps = param.cbr_bps;
			return 0;
		}
	}

	@Implementation
	protected static int getAudio(int handle, String profile_token, IPCamAudioInfo audio) {
		synchronized (LOCK) {
			int i = profileIndex(handle, profile_token);
			if (i < 0) return error;
			// Audio is reported as present on every profile of every camera in this stub; only the
			// enabled flag comes from the camera.
			audio.exists = true;
			audio.enabled = reached.audio[i];
			return 0;
		}
	}

	@Implementation
	protected static int setAudio(int handle, String profile_token, IPCamAudioInfo audio) {
		synchronized (LOCK) {
			int i = profileIndex(handle, profile_token);
			if (i < 0) return error;
			reached.audio[i] = audio.enabled;
			return 0;
		}
	}

	@Implementation
	protected static int getMotion(int handle, String profile_token, IPCamMotionInfo motion) {
		synchronized (LOCK) {
			int i = profileIndex(handle, profile_token);
			if (i < 0) return error;
			motion.enabled = reached.motion[i];
			return 0;
		}
	}

	@Implementation
	protected static int setMotion(int handle, String profile_token, IPCamMotionInfo motion) {
		synchronized (LOCK) {
			int i = profileIndex(handle, profile_token);
			if (i < 0) return error;
			reached.motion[i] = motion.enabled;
			return 0;
		}
	}

	static IPCamEncodingOption option(String name, int value_1, int value_2) {
		IPCamEncodingOption o = new IPCamEncodingOption();
		o.name = name;
		o.value_1 = value_1;
		o.value_2 = value_2;
		return o;
	}

	/** The choices of one option type (IPCamEncodingParam.IPCAM_ENCODING_OPTION_*), as the screens show them. */
	static List<IPCamEncodingOption> options(int type) {
		List<IPCamEncodingOption> list = new ArrayList<IPCamEncodingOption>();
		switch (type) {
		case IPCamEncodingParam.IPCAM_ENCODING_OPTION_ENCODING:
			list.add(option("M-JPEG", IPCam.IPCAM_ENCODING_JPEG, 0));
			list.add(option("H.264", IPCam.IPCAM_ENCODING_H264, 0));
			break;
		case IPCamEncodingParam.IPCAM_ENCODING_OPTION_RESOLUTION:
			for (int[] r : new int[][] { { 1920, 1080 }, { 1280, 720 }, { 640, 480 }, { 320, 240 } }) {
				list.add(option(r[0] + "x" + r[1], r[0], r[1]));
			}
			break;
		case IPCamEncodingParam.IPCAM_ENCODING_OPTION_FPS:
			for (int v : new int[] { 1, 5, 10, 15, 20, 25, 30 }) list.add(option(v + " fps", v, 0));
			break;
		case IPCamEncodingParam.IPCAM_ENCODING_OPTION_GOP:
			for (int v : new int[] { 1, 10, 15, 30, 60 }) list.add(option("" + v, v, 0));
			break;
		case IPCamEncodingParam.IPCAM_ENCODING_OPTION_VBR_QUALITY:
			for (int v = 1; v <= 5; v++) list.add(option("" + v, v, 0));
			break;
		case IPCamEncodingParam.IPCAM_ENCODING_OPTION_CBR_BPS:
			for (int v : new int[] { 512, 1024, 2048, 4096, 8192 }) list.add(option(v + " kbps", v, 0));
			break;
		}
		return list;
	}

	@Implementation
	protected static int openEncodingOptionList(int handle, String profile_token, int encoding) {
		synchronized (LOCK) {
			if (profile(handle, profile_token) == null) return error;
			List<IPCamEncodingOption> list = options(encoding);
			if (list.isEmpty()) return IPCam.IPCAM_ERR_INVALID_PARAM;
			return open(list);
		}
	}

	@Implementation
	protected static int getNextEncodingOption(IPCamEncodingOption option) {
		return next(option);
	}

	@Implementation
	protected static void closeEncodingOptionList() {
		close();
	}

	// Batch: one set of changes applied to camera after camera, in stage order

	@Implementation
	protected static int batchProcessSetDefaultData(IPCamBatchProcessData data) {
		synchronized (LOCK) {
			copy(data, batch);
			return 0;
		}
	}

	@Implementation
	protected static int batchProcessGetDefaultData(IPCamBatchProcessData data) {
		synchronized (LOCK) {
			copy(batch, data);
			return 0;
		}
	}

	@Implementation
	protected static String batchProcessGetReferenceName() {
		synchronized (LOCK) {
			return batch.name_change ? batch.name : "";
		}
	}

	@Implementation
	protected static String batchProcessGetReferenceAddress() {
		synchronized (LOCK) {
			return batch.network_change && batch.network_type == IPCam.NETWORK_TYPE_STATIC ? batch.ip_address : "";
		}
	}

	@Implementation
	protected static int batchProcessGetLastStage() {
		synchronized (LOCK) {
			return batch_stage;
		}
	}

	@Implementation
	protected static int batchProcessGetResult() {
		synchronized (LOCK) {
			return batch_result;
		}
	}

	/** Ends the run at the current stage with the result that this error code stands for. */
	static int fail(int code) {
		switch (code) {
		case IPCam.IPCAM_ERR_UNATHORIZED:
			batch_result = BatchProcessingListView.BATCH_RESULT_ERROR_UNAUTHORIZED;
			break;
		case IPCam.IPCAM_ERR_NO_RESPONSE:
		case IPCam.IPCAM_ERR_NOT_EXIST:
			batch_result = BatchProcessingListView.BATCH_RESULT_ERROR_NO_RESPONSE;
			break;
		default:
			batch_result = BatchProcessingListView.BATCH_RESULT_ERROR_CONNECT;
			break;
		}
		return code;
	}

	@Implementation
	protected static int batchProcessExecute(int index, String new_address, byte[] name, int name_size) {
		byte[] new_name = Arrays.copyOf(name, name_size);
		synchronized (LOCK) {
			IPCamBatchProcessData d = batch;
			boolean[] flags = { d.name_change, d.admin_change, d.network_change, d.wifi_change,
					d.sync_time, d.change_profile1, d.change_profile2 };
			batch_result = BatchProcessingListView.BATCH_RESULT_INPROCESS;
			for (int stage = 1; stage <= flags.length; stage++) {
				if (!flags[stage - 1]) continue;
				batch_stage = stage;
				SimCamera c = reach(index);
				if (c == null) return fail(error);
				Entry e = table.get(index);
				switch (stage) {
				case BatchProcessingListView.BATCH_STAGE_NAME_CHANGE:
					c.name = new_name;
					e.name = new_name.clone();
					break;
				case BatchProcessingListView.BATCH_STAGE_PASSWORD_CHANGE: {
					IPCamUserInfo u = c.findUser(d.admin_id);
					if (u == null) c.users.add(SimCamera.user(d.admin_id, d.admin_password, 0));
					else u.password = d.admin_password;
					e.cam.loginId = d.admin_id;
					e.cam.loginPasswd = d.admin_password;
					}
					break;
				case BatchProcessingListView.BATCH_STAGE_NETWORK_CHANGE:
					c.net.type = d.network_type;
					if (d.network_type == IPCam.NETWORK_TYPE_STATIC && new_address.length() > 0) {
						c.address = new_address;
						c.net.ip = new_address;
						e.cam.address = new_address;
					}
					break;
				case BatchProcessingListView.BATCH_STAGE_WIFI_CHANGE:
					if (!c.wifi_exist) return fail(IPCam.IPCAM_ERR_UNSUPPORTED);
					c.wifi.enabled = true;
					c.wifi.ssid = d.ssid;
					c.wifi.password = d.encrypt_password;
					c.wifi.security_type = d.security_type;
					c.wifi.encrypt_type = d.encrypt_type;
					c.wifi.wep_key_id = d.wep_key_id;
					c.wifi.wep_enc_bits = d.wep_enc_bits;
					c.wifi.wep_key_type = d.wep_key_type;
					break;
				case BatchProcessingListView.BATCH_STAGE_TIME_CHANGE:
					// The time stage here only turns NTP off and sets the camera clock back to the
					// phone's, with an offset of 0.
					c.use_ntp = false;
					c.clock_offset = 0;
					break;
				case BatchProcessingListView.BATCH_STAGE_PROFILE1_CHANGE:
					setProfile(c.profiles[0], d.profile1_encoding, d.profile1_width, d.profile1_height, d.profile1_fps, d.profile1_gop);
					break;
				case BatchProcessingListView.BATCH_STAGE_PROFILE2_CHANGE:
					setProfile(c.profiles[1], d.profile2_encoding, d.profile2_width, d.profile2_height, d.profile2_fps, d.profile2_gop);
					break;
				}
			}
			batch_stage = BatchProcessingListView.BATCH_STAGE_DONE;
			batch_result = BatchProcessingListView.BATCH_RESULT_SUCCESS;
			return 0;
		}
	}

	static void setProfile(IPCamEncodingParam p, int encoding, int width, int height, int fps, int gop) {
		p.encoding = encoding;
		p.width = width;
		p.height = height;
		p.fps = fps;
		p.gop = gop;
	}

	// Streams: frames paced at the profile's frame rate, audio packets between them when audio is on

	@Implementation
	protected static int streamStart(int index, int channel) {
		synchronized (LOCK) {
			SimCamera c = reach(index);
			if (c == null) return error;
			Stream s = new Stream();
			s.cam = c;
			s.channel = Math.min(Math.max(channel, 0), c.profiles.length - 1);
			streams.put(index, s);
			return 0;
		}
	}

	@Implementation
	protected static boolean streamIsConnected(int handle) {
		synchronized (LOCK) {
			return streams.containsKey(handle);
		}
	}

	@Implementation
	protected static void streamClose(int handle) {
		synchronized (LOCK) {
			streams.remove(handle);
		}
	}

	@Implementation
	protected static int streamGetNext(int handle, IPCamStreamInfo info, byte[] data, int data_size) {
		Stream s;
		long wait;
		synchronized (LOCK) {
			s = streams.get(handle);
			if (s == null) return IPCam.IPCAM_ERR_NOT_CONNECTED;
			if (s.audio_due) {
				s.audio_due = false;
				return audioPacket(s, info, data);
			}
			IPCamEncodingParam p = s.cam.profiles[s.channel];
			wait = s.start + s.frames * 1000L / Math.max(p.fps, 1) - System.currentTimeMillis();
		}
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				return IPCam.IPCAM_ERR_SYSTEM;
			}
		}
		synchronized (LOCK) {
			if (streams.get(handle) != s) return IPCam.IPCAM_ERR_NOT_CONNECTED;
			IPCamEncodingParam p = s.cam.profiles[s.channel];
			byte[] frame = p.encoding == IPCam.IPCAM_ENCODING_JPEG ? jpegFrame(s, p) : frameRecord(s, p);
			if (frame.length > data_size) return IPCam.IPCAM_ERR_TOO_BIG;
			System.arraycopy(frame, 0, data, 0, frame.length);
			long now = System.currentTimeMillis();
			info.stream_id = s.channel;
			info.data_type = IPCam.IPCAM_DATA_TYPE_VIDEO;
			info.encoding = p.encoding;
			info.video_width = p.width;
			info.video_height = p.height;
			info.picture_type = s.frames % Math.max(p.gop, 1) == 0 ? IPCam.PICTURE_TYPE_I : IPCam.PICTURE_TYPE_P;
			info.stream_size = frame.length;
			info.sec = now / 1000;
			info.u_sec = (now % 1000) * 1000;
			s.frames++;
			s.audio_due = s.cam.audio[s.channel];
			return frame.length;
		}
	}

	/** The colour of frame n: it moves round the hue circle, so each frame differs from the last. */
	static int frameColor(int n) {
		return Color.HSBtoRGB((n % 60) / 60f, 0.6f, 0.8f) & 0xFFFFFF;
	}

	/** The stand-in's own frame record for H.264 profiles; ShadowDecoder turns it into pixels. */
	static byte[] frameRecord(Stream s, IPCamEncodingParam p) {
		ByteBuffer b = ByteBuffer.allocate(ShadowDecoder.RECORD_SIZE);
		b.put(ShadowDecoder.MAGIC);
		b.putInt(p.width);
		b.putInt(p.height);
		b.putInt(s.frames);
		b.put((byte)(s.frames % Math.max(p.gop, 1) == 0 ? IPCam.PICTURE_TYPE_I : IPCam.PICTURE_TYPE_P));
		b.putInt(frameColor(s.frames));
		return b.array();
	}

	/** A real JPEG of a plain picture: a coloured field with a bar that moves each frame. */
	static byte[] jpegFrame(Stream s, IPCamEncodingParam p) {
		BufferedImage img = new BufferedImage(p.width, p.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(frameColor(s.frames)));
		g.fillRect(0, 0, p.width, p.height);
		g.setColor(Color.WHITE);
		g.fillRect((s.frames * 16) % p.width, 0, p.width / 16, p.height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	static final int AUDIO_SAMPLES = 160;

	/** 20 ms of a 440 Hz tone, G.711 mu-law at 8 kHz. */
	static int audioPacket(Stream s, IPCamStreamInfo info, byte[] data) {
		for (int i = 0; i < AUDIO_SAMPLES; i++) {
			double t = (s.audio_packets * AUDIO_SAMPLES + i) / 8000.0;
			data[i] = linearToUlaw((int)(8000 * Math.sin(2 * Math.PI * 440 * t)));
		}
		s.audio_packets++;
		long now = System.currentTimeMillis();
		info.stream_id = s.channel;
		info.data_type = IPCam.IPCAM_DATA_TYPE_AUDIO;
		info.encoding = Decoder.STREAM_ENCODING_G711;
		info.stream_size = AUDIO_SAMPLES;
		info.sec = now / 1000;
		info.u_sec = (now % 1000) * 1000;
		return AUDIO_SAMPLES;
	}

	static byte linearToUlaw(int sample) {
		int sign = (sample >> 8) & 0x80;
		if (sign != 0) sample = -sample;
		if (sample > 32635) sample = 32635;
		sample += 0x84;
		int exponent = 7;
		for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		int mantissa = (sample >> (exponent + 3)) & 0x0F;
		return (byte)~(sign | (exponent << 4) | mantissa);
	}
}
