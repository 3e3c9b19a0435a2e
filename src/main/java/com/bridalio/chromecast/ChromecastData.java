/*
 * Plain holder of what ChromecastManager shows about a cast: the channel, the target route, a
 * player state code, and playback position and duration. The view delegate receives the whole
 * object on each interface update.
 */
package com.bridalio.chromecast;

import android.support.v7.media.MediaRouter;

import com.bridalio.data.Channel;

public class ChromecastData {

    private Channel channel;
    private MediaRouter.RouteInfo chromecast;
    /**
     * One of ChromecastManager's PLAYER_STATE_* codes. clear() leaves it as it is, so it keeps its
     * last value until it is set again.
     */
    private int state;
    private int current;
    private int duration;

    public void clear(){
        duration = 0;
        current = 0;
        channel = null;
        chromecast = null;
    }

    public Channel getChannel() {
        return channel;
    }

    public MediaRouter.RouteInfo getChromecast() {
        return chromecast;
    }

    public int getCurrent() {
        return current;
    }

    public int getDuration() {
        return duration;
    }

    public int getState() {
        return state;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setChromecast(MediaRouter.RouteInfo chromecast) {
        this.chromecast = chromecast;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setState(int state) {
        this.state = state;
    }
}
