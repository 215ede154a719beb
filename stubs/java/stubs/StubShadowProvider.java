package stubs;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Registers the stand-ins for the ipcam_api library with Robolectric, so that their @Resetter
 * methods run after each test (what Robolectric's annotation processor would generate).
 */
public class StubShadowProvider implements ShadowProvider {
	@Override
	public void reset(ClassTracker tracker) {
		ShadowIPCamAPI.reset();
		ShadowDecoder.reset();
	}

	@Override
	public String[] getProvidedPackageNames() {
		return new String[0];
	}

	@Override
	public Collection<Map.Entry<String, String>> getShadows() {
		return Arrays.<Map.Entry<String, String>>asList(
				new AbstractMap.SimpleEntry<String, String>("com.garnotro.DVRoid.datahandler.IPCamAPI", ShadowIPCamAPI.class.getName()),
				new AbstractMap.SimpleEntry<String, String>("com.garnotro.DVRoid.datahandler.Decoder", ShadowDecoder.class.getName()));
	}
}
