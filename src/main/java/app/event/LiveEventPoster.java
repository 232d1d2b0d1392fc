/*
 * Wraps a byte status in a new StatusEvent and posts it on one of three LiveEventBus channels,
 * each keyed by a string taken from AppConstants. An observer receives the event only if it
 * subscribes with the same key and with the StatusEvent type. The methods are static, and the
 * private constructor leaves the instance field as the only object of this class.
 */
package app.event;

import com.jeremyliao.liveeventbus.LiveEventBus;

import app.core.AppConstants;

public final class LiveEventPoster {
    public static final LiveEventPoster instance = new LiveEventPoster();

    public static void postFirstChannel(byte code) {
        StatusEvent event = new StatusEvent(code);
        String key = AppConstants.INSTANCE.getAlbumFragmentImageKey();
        LiveEventBus.get(key, StatusEvent.class).post(event);
    }

    public static void postSecondChannel(byte code) {
        StatusEvent event = new StatusEvent(code);
        String key = AppConstants.INSTANCE.getPhotoFragmentImageKey();
        LiveEventBus.get(key, StatusEvent.class).post(event);
    }

    public static void postThirdChannel(byte code) {
        StatusEvent event = new StatusEvent(code);
        String key = AppConstants.INSTANCE.getPhotoListImageKey();
        LiveEventBus.get(key, StatusEvent.class).post(event);
    }

    private LiveEventPoster() {
    }
}
