/*
 * Test helper that joins the default EventBus when constructed and appends each MessageEvent's
 * type to a list until stop unregisters it.
 */
package com.melterio.music.dance;

import com.melterio.music.dance.dto.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/** Records the types of the MessageEvents posted from its creation until stop(). */
public class MessageEvents {
    public final List<Integer> types = new ArrayList<>();

    public MessageEvents() {
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onMessage(MessageEvent event) {
        types.add(event.getType());
    }

    public List<Integer> stop() {
        EventBus.getDefault().unregister(this);
        // The same list is returned, not a copy.
        return types;
    }
}
