/*
 * Name and modification time are read once, in the constructor; later changes to the file on disk
 * are not reflected here.
 */
package color.notes.note.pad.book.reminder.app.model;

import java.io.File;

/**
 * An export archive in the list, with its selection state.
 */
public class FileEntry {
    public File file;
    public String name;
    public long lastModified;
    public boolean selected;

    public FileEntry(File file) {
        this.file = file;
        this.name = file.getName();
        this.lastModified = file.lastModified();
    }
}
