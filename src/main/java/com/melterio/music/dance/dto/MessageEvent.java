package com.melterio.music.dance.dto;

/**
 * EventBus message between screens; the type tells what happened (6 registered, 7 user changed,
 * 17 mobile changed, 18-21 menu entries).
 */
public class MessageEvent {
    private final int type;

    public MessageEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
