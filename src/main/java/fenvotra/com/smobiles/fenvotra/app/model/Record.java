/*
 * Plain holder for one recording row. Every field, the id included, is kept as a String with a
 * getter and setter, and nothing is checked or derived. recDesc is the note, size and duration
 * joined by underscores, for example "Call_2Kb_00:00:07".
 */
package fenvotra.com.smobiles.fenvotra.app.model;

/**
 * One saved recording, as read from a DBHelper row. recDesc holds "note_size_duration".
 */
public class Record {

    /**
     * Kept as text even though the table's id column is an integer.
     */
    private String id;
    private String recName;
    private String recPath;
    private String recDate;
    private String recDesc;
    private String recTitle;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRecName() {
        return recName;
    }

    public void setRecName(String recName) {
        this.recName = recName;
    }

    public String getRecPath() {
        return recPath;
    }

    public void setRecPath(String recPath) {
        this.recPath = recPath;
    }

    public String getRecDate() {
        return recDate;
    }

    public void setRecDate(String recDate) {
        this.recDate = recDate;
    }

    public String getRecDesc() {
        return recDesc;
    }

    public void setRecDesc(String recDesc) {
        this.recDesc = recDesc;
    }

    public String getRecTitle() {
        return recTitle;
    }

    public void setRecTitle(String recTitle) {
        this.recTitle = recTitle;
    }
}
