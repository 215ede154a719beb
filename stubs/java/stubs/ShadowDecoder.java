package stubs;

import com.garnotro.DVRoid.datahandler.Decoder;
import com.garnotro.DVRoid.datahandler.IPCam;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native decoder of the ipcam_api library (a renderer is not rebuilt): a
 * Robolectric shadow of Decoder. Video "decoding" turns the frame records of ShadowIPCamAPI's
 * H.264 profiles into pixels; audio decoding is real G.711 mu-law to 16-bit PCM.
 */
@Implements(className = "com.garnotro.DVRoid.datahandler.Decoder", isInAndroidSdk = false)
public class ShadowDecoder {
	static final byte[] MAGIC = { 'S', 'I', 'M', 'F' };
	static final int RECORD_SIZE = 4 + 4 + 4 + 4 + 1 + 4;
	static final int ERR_WAIT_I_FRAME = -5;

	static class Context {
		int encoding;
		boolean got_i;
		int width, height, frame, color;
	}

	static final Map<Long, Context> contexts = new HashMap<Long, Context>();
	static long next_handle = 1;

	@Resetter
	public static void reset() {
		synchronized (contexts) {
			contexts.clear();
		}
	}

	static Context context(long instance) {
		synchronized (contexts) {
			return contexts.get(instance);
		}
	}

	@Implementation
	protected static long openDecoder(int encoding) {
		if (encoding != Decoder.STREAM_ENCODING_H264 && encoding != Decoder.STREAM_ENCODING_G711) {
			return IPCam.IPCAM_ERR_UNSUPPORTED;
		}
		Context c = new Context();
		c.encoding = encoding;
		synchronized (contexts) {
			contexts.put(next_handle, c);
			return next_handle++;
		}
	}

	@Implementation
	protected static void closeDecoder(long instance) {
		synchronized (contexts) {
			contexts.remove(instance);
		}
	}

	@Implementation
	protected static int decodeVideo(long instance, byte[] encoded_data, int encoded_size) {
		Context c = context(instance);
		if (c == null || c.encoding != Decoder.STREAM_ENCODING_H264) return IPCam.IPCAM_ERR_INVALID_PARAM;
		ByteBuffer b = ByteBuffer.wrap(encoded_data, 0, encoded_size);
		// Only the SIMF frame records built by ShadowIPCamAPI.frameRecord decode here; a real
		// H.264 stream does not start with these bytes, so it gets IPCAM_ERR_BAD_RESPONSE in this
		// stub.
		if (encoded_size < RECORD_SIZE || b.get() != MAGIC[0] || b.get() != MAGIC[1] || b.get() != MAGIC[2] || b.get() != MAGIC[3]) {
			return IPCam.IPCAM_ERR_BAD_RESPONSE;
		}
		int width = b.getInt(), height = b.getInt(), frame = b.getInt(), type = b.get(), color = b.getInt();
		if (type == IPCam.PICTURE_TYPE_I) {
			c.got_i = true;
		} else if (!c.got_i) {
			return ERR_WAIT_I_FRAME;
		}
		c.width = width;
		c.height = height;
		c.frame = frame;
		c.color = color;
		return width * height * 4;
	}

	/** The picture of the last frame: its colour with a white bar that moves each frame. */
	@Implementation
	protected static int getDecodedVideoData(long instance, int[] decoded_data, int decoded_size) {
		Context c = context(instance);
		if (c == null || c.width == 0) return IPCam.IPCAM_ERR_NOT_EXIST;
		int size = c.width * c.height;
		if (decoded_size < size * 4 || decoded_data.length < size) return IPCam.IPCAM_ERR_TOO_BIG;
		int bar = (c.frame * 16) % c.width, bar_width = Math.max(c.width / 16, 1);
		for (int y = 0; y < c.height; y++) {
			for (int x = 0; x < c.width; x++) {
				boolean on_bar = x >= bar && x < bar + bar_width;
				decoded_data[y * c.width + x] = on_bar ? 0xFFFFFFFF : (0xFF000000 | c.color);
			}
		}
		return size * 4;
	}

	@Implementation
	protected static int getVideoWidth(long instance) {
		Context c = context(instance);
		return c == null ? 0 : c.width;
	}

	@Implementation
	protected static int getVideoHeight(long instance) {
		Context c = context(instance);
		return c == null ? 0 : c.height;
	}

	@Implementation
	protected static int getAudioBufferSize(long instance, int encoded_size) {
		return encoded_size * 2;
	}

	@Implementation
	protected static int decodeAudio(long instance, byte[] encoded_data, int encoded_size, byte[] decoded_data, int decoded_size) {
		Context c = context(instance);
		if (c == null || c.encoding != Decoder.STREAM_ENCODING_G711) return IPCam.IPCAM_ERR_INVALID_PARAM;
		if (decoded_size < encoded_size * 2) return IPCam.IPCAM_ERR_TOO_BIG;
		for (int i = 0; i < encoded_size; i++) {
			int sample = ulawToLinear(encoded_data[i]);
			decoded_data[2 * i] = (byte)sample;
			decoded_data[2 * i + 1] = (byte)(sample >> 8);
		}
		return encoded_size * 2;
	}

	static int ulawToLinear(byte code) {
		int u = ~code & 0xFF;
		int t = ((u & 0x0F) << 3) + 0x84;
		t <<= (u & 0x70) >> 4;
		return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
	}
}
