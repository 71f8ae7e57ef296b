/*
 * Keeps quest entries in one shared list reached through getInstance, adds or replaces them by id,
 * filters them by tab type for display, and turns them into bytes and back for saving. toBytes and
 * load use the same field order, so a change to one needs the same change in the other.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The quest log. Script command 19 saves an entry; the type is the quest tab (GameConstants.questTypes).
 * Saving an id that is already logged updates that entry and marks it done.
 */
public final class QuestLog {
    /**
     * Created on the first getInstance and then kept for the whole run; clear and load reset its
     * entries instead of replacing the object.
     */
    private static QuestLog instance = null;
    private Vector entries = new Vector();

    public static QuestLog getInstance() {
        if (instance == null) {
            instance = new QuestLog();
        }
        return instance;
    }

    public final void clear() {
        entries.removeAllElements();
    }

    public final void saveEntry(int id, String name, int type, String comment) {
        // A new task replaces any entry with the same id, so the old comment is lost and the
        // status becomes 1; a new id is appended with QuestTask's own starting status.
        QuestTask task = new QuestTask(id, type, name);
        task.setComment(comment);
        for (int i = 0; i < entries.size(); i++) {
            if (((QuestTask) entries.elementAt(i)).getId() == id) {
                task.setStatus(1);
                entries.setElementAt(task, i);
                return;
            }
        }
        entries.addElement(task);
    }

    /**
     * Returns a new Vector in log order, so adding to or removing from it leaves the log
     * unchanged.
     */
    public final Vector getEntriesByType(int type) {
        Vector result = new Vector();
        for (int i = 0; i < entries.size(); i++) {
            QuestTask task = (QuestTask) entries.elementAt(i);
            if (task.getType() == type) {
                result.addElement(task);
            }
        }
        return result;
    }

    /**
     * Format: an int count, then per entry id, name, type, comment and status.
     */
    public final byte[] toBytes() {
        // writeUTF writes a two-byte length and then modified UTF-8; any failure returns null
        // rather than partial bytes.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(entries.size());
            for (int i = 0; i < entries.size(); i++) {
                QuestTask task = (QuestTask) entries.elementAt(i);
                out.writeInt(task.getId());
                out.writeUTF(task.getName());
                out.writeInt(task.getType());
                out.writeUTF(task.getComment());
                out.writeInt(task.getStatus());
            }
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public final void load(byte[] data) {
        // Old entries are dropped first; if the data is cut short, the entries read before the
        // error stay loaded.
        clear();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                int id = in.readInt();
                String name = in.readUTF();
                // The type is read after the name to match the write order, although the
                // constructor takes it before the name.
                QuestTask task = new QuestTask(id, in.readInt(), name);
                task.setComment(in.readUTF());
                task.setStatus(in.readInt());
                entries.addElement(task);
            }
        } catch (Exception e) {
            System.err.println("恢复任务时出错" + e.toString());
        }
    }
}
