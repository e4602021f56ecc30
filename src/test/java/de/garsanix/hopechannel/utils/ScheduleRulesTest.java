/*
 * Checks that ScheduleManager treats a schedule as current only when its stored start date is
 * today. Also checks that a load whose answer lacks the channels array returns false and stores no
 * channels.
 */
package de.garsanix.hopechannel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.garsanix.hopechannel.AppTestCase;
import de.garsanix.hopechannel.config.AppSettings;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

public class ScheduleRulesTest extends AppTestCase {

	@Test
	public void scheduleIsOutOfDateUnlessItStartsToday() {
		// With no start date stored at all, the schedule is out of date.
		assertTrue(ScheduleManager.isScheduleOutOfDate(app));
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, -1);
		AppSettings.setScheduleStartDate(app, day);
		assertTrue(ScheduleManager.isScheduleOutOfDate(app));
		AppSettings.setScheduleStartDate(app, Calendar.getInstance());
		assertFalse(ScheduleManager.isScheduleOutOfDate(app));
	}

	@Test
	public void aScheduleWithoutItsArraysFailsAndChangesNothing() throws Exception {
		// Without "channels", the web service's schedule() throws and answers 404, so the load
		// must fail.
		writeData("schedule.json", "{'languages': [], 'shows': [], 'mediastories': []}");
		assertFalse(ScheduleManager.loadSchedule(app, Calendar.getInstance(), 1, Arrays.<Long>asList(), true));
		assertEquals(Arrays.asList(), new de.garsanix.hopechannel.db.ChannelsAdapter(app).getChannelIds());
	}
}
