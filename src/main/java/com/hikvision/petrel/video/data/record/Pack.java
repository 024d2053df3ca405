/*
 * Wraps the optional File element inside a Message; getFile returns null when the element is
 * absent.
 */
package com.hikvision.petrel.video.data.record;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Pack {

    @Element(required = false)
    private File File;

    public File getFile() {
        return File;
    }

    public void setFile(File file) {
        File = file;
    }

}
