/*
 * Holds a context, subject and body passed to the constructor; the class defines no other
 * behaviour.
 */
package de.garsanix.common.helpers;

import android.content.Context;

public class ShareHelpers {
	Context context;
	String subject;
	String body;
	
	public ShareHelpers(Context context, String subject, String body) {
		this.context = context;
		this.subject = subject;
		this.body = body;
	}
}
