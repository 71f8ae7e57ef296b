/*
 * Keeps one shared list of every hero's learned skills and answers per-hero questions by filtering
 * that list on owner id. addSkill takes the owner from the skill table. learnSkill makes the
 * chosen hero the owner and adds the skill only while that hero holds fewer than 12. Both go
 * through add, which drops a skill whose id the owner already holds. serialize and load turn the
 * whole list into bytes and back, with each skill's fields in the same order: id, level, owner.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The heroes' learned skills. A skill given by the script goes to the hero it belongs to; a skill
 * taught or read from a book goes to the chosen hero, who holds at most 12.
 */
public final class SkillStore {
    private static SkillStore instance = null;
    /**
     * All heroes' skills sit in one vector. skillsOf builds a new vector on each call, so changing
     * a returned vector leaves the store as it was.
     */
    private Vector skills = new Vector();

    public static SkillStore getInstance() {
        if (instance == null) {
            instance = new SkillStore();
        }
        return instance;
    }

    /**
     * Only makes sure the single instance exists; a second call does nothing.
     */
    public static void init() {
        getInstance();
    }

    /**
     * Empties the list but keeps the same instance, so a SkillStore reference held elsewhere still
     * sees the now empty list.
     */
    public static void reset() {
        getInstance().skills.removeAllElements();
    }

    public final void addSkill(int skillId, int level) {
        add(new Skill(level, skillId));
    }

    /**
     * Removes only the first skill that matches both id and level, whoever owns it; a skill with
     * the same id at another level stays.
     */
    public final void removeSkill(int skillId, int level) {
        for (int i = 0; i < skills.size(); i++) {
            Skill skill = (Skill) skills.elementAt(i);
            if (skill.getId() == skillId && skill.getLevel() == level) {
                skills.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * The new skill starts at level 1, and its owner from the table is replaced by heroIndex.
     */
    public final void learnSkill(int heroIndex, int skillId) {
        Skill skill = new Skill(1, skillId);
        skill.ownerId = heroIndex;
        // The limit is checked before add's duplicate check: a hero with 12 skills learns nothing,
        // and a hero with 11 still cannot learn an id he already holds.
        if (skillsOf(heroIndex).size() < 12) {
            add(skill);
        }
    }

    /**
     * Duplicates are judged by id within one owner only, and the level is ignored. Holding id 0 at
     * level 1 makes an add of id 0 at level 2 a no-op, while another hero may still hold id 0.
     */
    private void add(Skill skill) {
        Vector owned = skillsOf(skill.getOwnerId());
        for (int i = 0; i < owned.size(); i++) {
            if (((Skill) owned.elementAt(i)).getId() == skill.getId()) {
                return;
            }
        }
        skills.addElement(skill);
    }

    /**
     * The result keeps the order in which skills were added.
     */
    public final Vector skillsOf(int heroIndex) {
        Vector result = new Vector();
        for (int i = 0; i < skills.size(); i++) {
            Skill skill = (Skill) skills.elementAt(i);
            if (skill.getOwnerId() == heroIndex) {
                result.addElement(skill);
            }
        }
        return result;
    }

    public static Vector listSkills(int heroIndex) {
        return getInstance().skillsOf(heroIndex);
    }

    /**
     * Format: an int count, then id, level and owner of each skill.
     */
    public final byte[] serialize() {
        // Returns null if writing fails, so callers get no partial record.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(skills.size());
            for (int i = 0; i < skills.size(); i++) {
                Skill skill = (Skill) skills.elementAt(i);
                out.writeInt(skill.getId());
                out.writeInt(skill.getLevel());
                out.writeInt(skill.getOwnerId());
            }
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The list is cleared before reading. If the data ends early, the skills read before the
     * failure stay loaded and the error is only printed.
     */
    public final void load(byte[] data) {
        skills.removeAllElements();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                int id = in.readInt();
                // The constructor takes the level first and the id second, while the record stores
                // the id first, so the id is read into a local before the level is read.
                Skill skill = new Skill(in.readInt(), id);
                // The owner is set after construction because the constructor takes it from the
                // skill table, and a learned skill may belong to another hero.
                skill.ownerId = in.readInt();
                skills.addElement(skill);
            }
        } catch (Exception e) {
            System.err.println("恢复技能时出错" + e.toString());
        }
    }
}
