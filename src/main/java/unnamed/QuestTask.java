/*
 * QuestTask stores an id, type, name, comment and integer status, and only comment and status can
 * change after construction. getStatusText turns status 0 and status 1 into two fixed texts and
 * any other value into "".
 */
package unnamed;

public final class QuestTask
{
    private int type;
    private String comment;
    private String name;
    private int id;
    private int status;
    
    /**
     * Sets the defaults so the public constructor only overrides id, name and type. The comment
     * starts as "" and the status as 0.
     */
    private QuestTask() {
        this.type = 0;
        this.comment = "";
        this.name = "";
        this.id = 0;
        this.status = 0;
    }
    
    public QuestTask(final int id, final int type, final String name) {
        this();
        this.id = id;
        this.name = name;
        this.type = type;
    }
    
    public final String getComment() {
        return this.comment;
    }
    
    public final void setComment(final String comment) {
        this.comment = comment;
    }
    
    public final int getId() {
        return this.id;
    }
    
    public final int getType() {
        return this.type;
    }
    
    public final String getName() {
        return this.name;
    }
    
    /**
     * setStatus accepts any int, so after setStatus(2) this returns the empty string rather than
     * either fixed text.
     */
    public final String getStatusText() {
        String text = "";
        if (this.status == 0) {
            text = "\u4efb\u52a1\u672a\u5b8c\u6210";
        }
        else if (this.status == 1) {
            text = "\u4efb\u52a1\u5df2\u5b8c\u6210";
        }
        return text;
    }
    
    public final int getStatus() {
        return this.status;
    }
    
    public final void setStatus(final int status) {
        this.status = status;
    }
}
