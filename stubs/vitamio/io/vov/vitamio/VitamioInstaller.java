// Stand-in for the player plug-in's installer check (io.vov.vitamio); no registry serves the
// plug-in. It only asks the PackageManager whether the plug-in package is installed.
package io.vov.vitamio;

import android.content.Context;
import android.content.pm.PackageManager;

public class VitamioInstaller {

	private static final String PLUGIN_PACKAGE = "io.vov.vitamio";

	public static String getCompatiblePackage() {
		return PLUGIN_PACKAGE;
	}

	public static void checkVitamioInstallation(Context context)
			throws VitamioNotCompatibleException, VitamioNotFoundException {
		try {
			context.getPackageManager().getPackageInfo(getCompatiblePackage(), 0);
		}
		catch (PackageManager.NameNotFoundException e) {
			throw new VitamioNotFoundException();
		}
	}

	public static class VitamioNotFoundException extends Exception {
	}

	public static class VitamioNotCompatibleException extends Exception {
	}
}
