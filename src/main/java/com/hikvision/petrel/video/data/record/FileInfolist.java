/*
 * Holds the FileInfolist element, whose single optional Item child is read into a
 * MagMessageNcgItem or left null.
 */
package com.hikvision.petrel.video.data.record;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class FileInfolist {
    @Element(required = false)
    private MagMessageNcgItem Item;

    public MagMessageNcgItem getItem() {
        return Item;
    }

    public void setItem(MagMessageNcgItem item) {
        Item = item;
    }

}
