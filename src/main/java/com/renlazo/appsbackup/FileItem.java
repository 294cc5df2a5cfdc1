/*
 * Wraps a File, fixed at construction, with a selection flag and a display name that stays empty
 * until setName is called.
 */
package com.renlazo.appsbackup;

import java.io.File;

public class FileItem{
    private boolean selected = false;
    private String name = "";
    private File file;
    private long size = 0;
    private long modified = 0;

    public FileItem(File file){
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
