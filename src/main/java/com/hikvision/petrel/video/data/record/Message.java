/*
 * Root of the Message document; reading it fills Pack, then File, FileInfolist and Item, each
 * child optional.
 */
package com.hikvision.petrel.video.data.record;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Message")
public class Message {
    @Element(required = false)
    private Pack Pack;

    public Pack getPack() {
        return Pack;
    }

    public void setPack(Pack pack) {
        Pack = pack;
    }

}
