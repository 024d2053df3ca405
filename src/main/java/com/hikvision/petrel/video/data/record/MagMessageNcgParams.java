package com.hikvision.petrel.video.data.record;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Params block of a cascaded (NCG) record query reply: a completion flag followed by one Message
 * per record file, each holding the Message > Pack > File > FileInfolist > Item chain. A missing
 * BComplete reads as 0 and missing messages as null.
 */
@Root(name = "Params", strict = false)
public class MagMessageNcgParams {
    @Element(required = false)
    private int BComplete;
    @ElementList(inline = true, entry = "Message", required = false)
    private List<Message> Messages;

    public int getBComplete() {
        return BComplete;
    }

    public void setBComplete(int BComplete) {
        this.BComplete = BComplete;
    }

    public List<Message> getMessages() {
        return Messages;
    }

    public void setMessages(List<Message> messages) {
        Messages = messages;
    }
}
