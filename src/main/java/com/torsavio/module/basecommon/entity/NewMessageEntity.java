package com.torsavio.module.basecommon.entity;

/**
 * Unread message state: pushes counted since the last read, and whether a new system message waits.
 */
public class NewMessageEntity {
    private int pushMessageCount;
    private boolean newMessageType;

    public int getPushMessageCount() { return pushMessageCount; }

    public void setPushMessageCount(int pushMessageCount) { this.pushMessageCount = pushMessageCount; }

    public void setNewMessageType(boolean newMessageType) { this.newMessageType = newMessageType; }

    public boolean hasNew() {
        return pushMessageCount > 0 || newMessageType;
    }
}
