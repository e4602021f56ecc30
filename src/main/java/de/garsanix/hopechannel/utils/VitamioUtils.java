package de.garsanix.hopechannel.utils;

import android.content.Context;

import io.vov.vitamio.VitamioInstaller;

/**
 * Vitamio helper class.
 * 
 */
public class VitamioUtils {

	/**
	 * Checks if the Vitamio plugin is installed.
	 * 
	 * @param context
	 *            The package context.
	 * @return True, if the Vitamio player plugin is installed.
	 */
	public static boolean isVitamioPluginInstalled(Context context) {
		// Both "not found" and "not compatible" count as not installed; any other exception passes
		// to the caller.
		try {
			VitamioInstaller.checkVitamioInstallation(context);
			return true;
		}
		catch (VitamioInstaller.VitamioNotFoundException e) {
			return false;
		}
		catch (VitamioInstaller.VitamioNotCompatibleException e) {
			return false;
		}
	}

}
