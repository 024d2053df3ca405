/*
 * Maps the File element inside a Message Pack; its optional FileInfolist child stays null when the
 * XML omits it.
 */
package com.hikvision.petrel.video.data.record;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class File {
    @Element(required = false)
    private FileInfolist FileInfolist;

    public FileInfolist getFileInfolist() {
        return FileInfolist;
    }

    public void setFileInfolist(FileInfolist fileInfolist) {
        FileInfolist = fileInfolist;
    }

}
