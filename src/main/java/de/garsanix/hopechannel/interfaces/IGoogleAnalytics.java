package de.garsanix.hopechannel.interfaces;

/**
 * Interface for Google Analytics usage.
 * 
 */
public interface IGoogleAnalytics {

	/**
	 * Starts the Google Analytics session.
	 */
	public abstract void startTrackingSession();

	/**
	 * Sets a custom dimension for tracking purposes.
	 * 
	 * @param screenName
	 *            The screen name.
	 * @param trackingDimension
	 *            The dimension name.
	 * @param trackingValue
	 *            The dimension value.
	 */
	public abstract void setTrackingDimension(String screenName,
			int trackingDimension, String trackingValue);

	/**
	 * Tracks an event.
	 * 
	 * @param category
	 *            The event category.
	 * @param action
	 *            The event action.
	 * @param label
	 *            The event label.
	 * @param value
	 *            The event value.
	 */
	public abstract void trackEvent(String category, String action,
			String label, Long value);

	/**
	 * Tracks an error.
	 * 
	 * @param ex
	 *            Throwable class with the exception.
	 */
	public abstract void trackError(Throwable ex);
}
