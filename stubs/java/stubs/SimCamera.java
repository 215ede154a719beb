package stubs;

import com.garnotro.DVRoid.datahandler.IPCam;
import com.garnotro.DVRoid.datahandler.IPCamEncodingParam;
import com.garnotro.DVRoid.datahandler.IPCamNetworkInfo;
import com.garnotro.DVRoid.datahandler.IPCamUserInfo;
import com.garnotro.DVRoid.datahandler.IPCamWifiInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for an IP camera (a device, not rebuilt): one simulated camera of stubs/cameras.txt
 * with the settings the app reads and writes, starting from plain defaults.
 */
public class SimCamera {
	/** System property naming another camera file. */
	public static final String FILE_PROPERTY = "ipcam.stub.cameras";

	public String address;
	public final String mac;
	public final String model;
	public final String vendor;
	public final int protocol;
	public final String onvif_url;
	public final boolean wifi_exist;
	final String file_name;
	final List<IPCamUserInfo> file_users;

	public byte[] name;
	public List<IPCamUserInfo> users;
	public long clock_offset;
	public String time_zone;
	public boolean use_ntp;
	public String ntp_server;
	public boolean summer_time;
	public IPCamNetworkInfo net;
	public IPCamWifiInfo wifi;
	public IPCamEncodingParam[] profiles;
	public boolean[] audio;
	public boolean[] motion;

	SimCamera(String line) {
		String[] f = line.split("\\|", -1);
		address = f[0];
		mac = f[1];
		model = f[2];
		file_name = f[3];
		vendor = f[4];
		protocol = Integer.parseInt(f[5]);
		onvif_url = f[6];
		wifi_exist = f[7].equals("yes");
		file_users = new ArrayList<IPCamUserInfo>();
		for (String u : f[8].split(",")) {
			String[] p = u.split(":");
			file_users.add(user(p[0], p[1], Integer.parseInt(p[2])));
		}
		reset();
	}

	static IPCamUserInfo user(String id, String password, int level) {
		IPCamUserInfo u = new IPCamUserInfo();
		u.id = id;
		u.password = password;
		u.level = level;
		return u;
	}

	/** Factory settings: what a configuration reset restores. */
	void reset() {
		name = file_name.getBytes(StandardCharsets.UTF_8);
		users = new ArrayList<IPCamUserInfo>();
		for (IPCamUserInfo u : file_users) {
			users.add(user(u.id, u.password, u.level));
		}
		clock_offset = 0;
		time_zone = TimeZone.getDefault().getID();
		use_ntp = false;
		ntp_server = "pool.ntp.org";
		summer_time = false;

		net = new IPCamNetworkInfo();
		net.token = "eth0";
		net.type = IPCam.NETWORK_TYPE_STATIC;
		net.ip = address;
		net.netmask = "255.255.255.0";
		net.gateway = address.substring(0, address.lastIndexOf('.')) + ".1";
		net.dns = net.gateway;
		net.http_port = 80;

		wifi = new IPCamWifiInfo();
		wifi.wifi_exists = wifi_exist;

		profiles = new IPCamEncodingParam[] {
				profile(1, IPCam.IPCAM_ENCODING_H264, 1920, 1080),
				profile(2, IPCam.IPCAM_ENCODING_JPEG, 640, 480) };
		audio = new boolean[] { true, false };
		motion = new boolean[] { false, false };
	}

	IPCamEncodingParam profile(int n, int encoding, int width, int height) {
		IPCamEncodingParam p = new IPCamEncodingParam();
		p.profile_token = "profile_" + n;
		p.encoder_token = "encoder_" + n;
		p.rtsp_url = "rtsp://" + address + ":554/" + p.profile_token;
		p.encoding = encoding;
		p.width = width;
		p.height = height;
		p.fps = 30;
		p.gop = 30;
		p.quality_type = IPCam.IPCAM_QUALITY_TYPE_VBR;
		p.vbr_quality = 3;
		p.cbr_bps = 2048;
		return p;
	}

	public String nameString() {
		return new String(name, StandardCharsets.UTF_8);
	}

	public String uuid() {
		return UUID.nameUUIDFromBytes(mac.getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** Index of the profile with this token, or -1. */
	public int profileIndex(String token) {
		for (int i = 0; i < profiles.length; i++) {
			if (profiles[i].profile_token.equals(token) || profiles[i].encoder_token.equals(token)) {
				return i;
			}
		}
		return -1;
	}

	public IPCamUserInfo findUser(String id) {
		for (IPCamUserInfo u : users) {
			if (u.id.equals(id)) return u;
		}
		return null;
	}

	public boolean accepts(String id, String password) {
		IPCamUserInfo u = findUser(id);
		return u != null && u.password.equals(password);
	}

	/** Reads the camera file: stubs/cameras.txt unless the system property names another. */
	public static List<SimCamera> load() {
		List<SimCamera> list = new ArrayList<SimCamera>();
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty(FILE_PROPERTY, "stubs/cameras.txt")), StandardCharsets.UTF_8)) {
				if (line.trim().length() > 0 && !line.startsWith("#")) {
					list.add(new SimCamera(line.trim()));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("camera file not readable", e);
		}
		return list;
	}
}
