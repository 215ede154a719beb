package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Stand-in for the cameras' discovery answers (devices, not rebuilt): the simulated cameras of
 * ShadowIPCamAPI answer a Flexwatch UFMP SCAN on UDP 51000 and a WS-Discovery Probe on UDP 3702,
 * both bound on 127.0.0.1 only, once per JVM; a later start only points them at its cameras.
 */
public class CameraResponder {
	static final int UFMP_PORT = 51000;
	static final int WSD_PORT = 3702;
	static final int UFMP_HEADER_SIZE = 28;
	static final int UFMP_REPLY_SIZE = 248;
	static final String UFMP_KEY = "ipcam.stub.ufmp.responder";
	static final String WSD_KEY = "ipcam.stub.wsd.responder";

	/**
	 * Points the responders at the calling sandbox's cameras, and binds them the first time in this
	 * JVM. The answers are kept in system properties, which every Robolectric sandbox shares, so
	 * the sockets bound by one sandbox answer with the cameras of the sandbox that is running.
	 */
	static void start() {
		Function<byte[], List<byte[]>> ufmp = request -> ufmpReplies(request, request.length);
		Function<byte[], List<byte[]>> probe = request -> probeReplies(new String(request, StandardCharsets.UTF_8));
		System.getProperties().put(UFMP_KEY, ufmp);
		System.getProperties().put(WSD_KEY, probe);
		serve(UFMP_PORT, UFMP_KEY);
		serve(WSD_PORT, WSD_KEY);
	}

	static void serve(int port, final String key) {
		final DatagramSocket socket;
		try {
			socket = new DatagramSocket(null);
			socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		} catch (IOException e) {
			// Already bound in this JVM by an earlier start: that responder answers.
			return;
		}
		Thread t = new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				byte[] buf = new byte[64 * 1024];
				for (;;) {
					DatagramPacket request = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(request);
						Function<byte[], List<byte[]>> answer = (Function<byte[], List<byte[]>>)System.getProperties().get(key);
						for (byte[] reply : answer.apply(Arrays.copyOf(buf, request.getLength()))) {
							socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
						}
					} catch (Exception e) {
						// one bad request: go on answering
					}
				}
			}
		}, key);
		t.setDaemon(true);
		t.start();
	}

	static byte[] macBytes(String mac) {
		byte[] b = new byte[6];
		String[] p = mac.split(":");
		for (int i = 0; i < 6; i++) b[i] = (byte)Integer.parseInt(p[i], 16);
		return b;
	}

	/** One reply per Flexwatch camera whose MAC the request does not list. */
	static List<byte[]> ufmpReplies(byte[] req, int len) {
		List<byte[]> replies = new ArrayList<byte[]>();
		if (len < UFMP_HEADER_SIZE || req[0] != 0x53 || req[1] != 0x46 || req[2] != 0x4a || (req[10] & 0xFF) != 0x5a) {
			return replies;
		}
		Set<String> known = new HashSet<String>();
		for (int off = UFMP_HEADER_SIZE; off + 8 <= len; off += 8) {
			StringBuilder sb = new StringBuilder();
			for (int i = 2; i < 8; i++) sb.append(String.format(i == 2 ? "%02x" : ":%02x", req[off + i] & 0xFF));
			known.add(sb.toString());
		}
		for (SimCamera c : ShadowIPCamAPI.cameras()) {
			if ((c.protocol != 3 && c.protocol != 4) || known.contains(c.mac.toLowerCase())) continue;
			ByteBuffer b = ByteBuffer.allocate(UFMP_REPLY_SIZE).order(ByteOrder.LITTLE_ENDIAN);
			b.put(0, (byte)0x53).put(1, (byte)0x46).put(2, (byte)0x4a);
			b.putInt(4, UFMP_REPLY_SIZE);
			b.position(30);
			b.put(macBytes(c.mac));
			put(b, 36, c.model.getBytes(StandardCharsets.UTF_8), 12);
			put(b, 52, c.name, 64);
			try {
				byte[] addr = InetAddress.getByName(c.address).getAddress();
				for (int i = 0; i < 4; i++) b.put(116 + i, addr[i]);
			} catch (IOException e) {
				continue;
			}
			b.putShort(136, (short)c.net.http_port);
			b.putInt(244, c.wifi_exist ? 1 : 0);
			replies.add(b.array());
		}
		return replies;
	}

	/** Copies at most size - 1 bytes, so the field keeps a closing zero. */
	static void put(ByteBuffer b, int pos, byte[] value, int size) {
		for (int i = 0; i < Math.min(value.length, size - 1); i++) b.put(pos + i, value[i]);
	}

	static String percent(byte[] value) {
		StringBuilder sb = new StringBuilder();
		for (byte v : value) {
			int c = v & 0xFF;
			if (Character.isLetterOrDigit(c) && c < 0x80 || c == '-' || c == '_' || c == '.') sb.append((char)c);
			else sb.append(String.format("%%%02X", c));
		}
		return sb.toString();
	}

	/** One ProbeMatches message per ONVIF camera, and per Flexwatch camera with an ONVIF url. */
	static List<byte[]> probeReplies(String probe) {
		List<byte[]> replies = new ArrayList<byte[]>();
		if (!probe.contains("Probe") || !probe.contains("NetworkVideoTransmitter")) return replies;
		for (SimCamera c : ShadowIPCamAPI.cameras()) {
			boolean onvif = c.protocol == 1 || c.protocol == 2;
			if (!onvif && c.onvif_url.length() == 0) continue;
			String url = c.onvif_url.length() > 0 ? c.onvif_url : "http://" + c.address + "/onvif/device_service";
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\""
				+ " xmlns:wsa=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\""
				+ " xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\">"
				+ "<SOAP-ENV:Header><wsa:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/ProbeMatches</wsa:Action></SOAP-ENV:Header>"
				+ "<SOAP-ENV:Body><d:ProbeMatches><d:ProbeMatch>"
				+ "<wsa:EndpointReference><wsa:Address>urn:uuid:" + c.uuid() + "</wsa:Address></wsa:EndpointReference>"
				+ "<d:Types>dn:NetworkVideoTransmitter</d:Types>"
				+ "<d:Scopes>onvif://www.onvif.org/type/video_encoder onvif://www.onvif.org/name/" + percent(c.name)
				+ " onvif://www.onvif.org/hardware/" + percent(c.model.getBytes(StandardCharsets.UTF_8)) + "</d:Scopes>"
				+ "<d:XAddrs>" + url + "</d:XAddrs>"
				+ "<d:MetadataVersion>1</d:MetadataVersion>"
				+ "</d:ProbeMatch></d:ProbeMatches></SOAP-ENV:Body></SOAP-ENV:Envelope>";
			replies.add(xml.getBytes(StandardCharsets.UTF_8));
		}
		return replies;
	}
}
