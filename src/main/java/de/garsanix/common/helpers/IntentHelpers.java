/*
 * Declares a helper class that has no members.
 */
package de.garsanix.common.helpers;

public class IntentHelpers {
	
}
