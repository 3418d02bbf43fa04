package dev.jonas.remains.client;

import com.seibel.distanthorizons.api.methods.events.DhApiEventRegister;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBlockColorOverrideEvent;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiBlockStateWrapperCreatedEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

/**
 * Distant Horizons support: blood blocks allow an API colour override, and
 * that override sets their colour to all zeros.
 */
public final class DistantHorizonsCompat {

	private DistantHorizonsCompat() {
	}

	/** Whether a block state serial belongs to a blood block. */
	static boolean blood(String serial) {
		// A null serial counts as not blood. The match is by prefix, so every state whose serial
		// starts with "remains:blood" counts.
		return serial != null && serial.startsWith("remains:blood");
	}

	public static void init() {
		DhApiEventRegister.on(DhApiBlockStateWrapperCreatedEvent.class,
				new DhApiBlockStateWrapperCreatedEvent() {
					@Override
					public void blockStateWrapperCreated(DhApiEventParam<EventParam> e) {
						// Overrides are allowed only for blood states. Every other state keeps its
						// default.
						if (blood(e.value.getBlockStateWrapper().getSerialString()))
							e.value.setAllowApiColorOverride(true);
					}
				});
		DhApiEventRegister.on(DhApiBlockColorOverrideEvent.class,
				new DhApiBlockColorOverrideEvent() {
					@Override
					public void onBlockColorOverridden(DhApiEventParam<EventParam> e) {
						// The check is repeated because this event is not limited to blood states.
						// Every blood state gets the same zeros, whatever its properties.
						if (blood(e.value.getBlockStateWrapper().getSerialString()))
							e.value.setColor(0, 0, 0, 0);
					}
				});
	}
}
