package de.garsanix.common.helpers;

import java.util.List;

public class StringHelpers {
	public static boolean isNullOrEmpty(CharSequence value) {
		return value == null || value.length() == 0;
	}
	
	public static String getCsv(List<Long> values) {
		StringBuilder valueList = new StringBuilder();
	
		// Each value gets a leading comma, so [1,2,3] becomes ",1,2,3" and then "1,2,3". An empty
		// list gives "".
		for (Object value : values) {
			valueList.append(",").append(value);
		}
		
		// Remove first comma if there is at least one value 
		 return values.size() > 0 ? valueList.substring(1) : valueList.toString();
	}
}
