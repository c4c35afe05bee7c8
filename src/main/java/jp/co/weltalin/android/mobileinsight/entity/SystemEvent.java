/*
 * Builds a system-type event, taking the first-event flag and the session timestamps from stored
 * preferences according to the event name.
 */
package jp.co.weltalin.android.mobileinsight.entity;

import android.content.Context;

import jp.co.weltalin.android.mobileinsight.model.eventLog.EventLogPrefs;
import jp.co.weltalin.android.mobileinsight.util.Logger;

public final class SystemEvent extends BaseEvent {

    public SystemEvent(final Context context, final long id, final long time, final String event) {
        super(context);

        this.id = id;
        this.time = time;
        this.type = "system";
        this.event = event;

        // The stored flag is set to false right after it is read as true, so only the first
        // SystemEvent built while the flag is true gets first set; later ones read false.
        this.first = EventLogPrefs.isFirstEvent(context);
        if (this.first) {
            Logger.info("This event is First Event.");
            EventLogPrefs.setFirstEvent(context, false);
        }

        // Only session_end carries the stored session start time, and only session_start carries
        // the stored previous session end; every other event name leaves both at 0.
        if (this.event.equals("session_end")) {
            this.startTime = EventLogPrefs.getSessionStartTime(context);
        } else {
            this.startTime = 0;
        }

        if (this.event.equals("session_start")) {
            this.pSessionEnd = EventLogPrefs.getSessionEndTime(context);
        } else {
            this.pSessionEnd = 0;
        }
    }
}
