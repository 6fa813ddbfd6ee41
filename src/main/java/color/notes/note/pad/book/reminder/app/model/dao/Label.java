/*
 * Database row for one label, with an id and timestamps, whose equality and hash depend only on
 * the label text, so two rows with the same text count as one in sets and maps.
 */
package color.notes.note.pad.book.reminder.app.model.dao;

/**
 * A label row (table LABEL). Two labels are equal when their texts are.
 */
public class Label {

    /**
     * Boxed, so unlike the timestamps it can be null.
     */
    private Long id;
    private String label;
    private long createTime;
    private long lastModifyTime;

    public Label() {
    }

    public Label(Long id, String label, long createTime, long lastModifyTime) {
        this.id = id;
        this.label = label;
        this.createTime = createTime;
        this.lastModifyTime = lastModifyTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Label)) return false;
        // Ids and times are ignored: labels "Work" with ids 1 and 2 are equal, and two labels with
        // null text are equal too.
        return label != null ? label.equals(((Label) o).label) : ((Label) o).label == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: the same text gives the same hash, and null text hashes to 0.
        return label != null ? label.hashCode() : 0;
    }
}
