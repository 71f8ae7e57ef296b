package unnamed;

/**
 * One learned skill: a skill id (its name is GameConstants.skillNames[id]) at a level. The level
 * is the stage, 1 to 3; damage and cost grow with it, and each level asks for more wisdom. The
 * owner is the hero who holds this copy.
 */
public final class Skill {
    private int level;
    private int id;
    int ownerId;

    public Skill(int level, int id) {
        this.level = level;
        this.id = id;
        this.ownerId = GameData.skillTable[id][0];
    }

    public final int getId() {
        return id;
    }

    public final int getLevel() {
        return level;
    }

    public final String getName() {
        return GameConstants.skillNames[id];
    }

    public final int getStage() {
        return level > 3 ? 3 : level;
    }

    public final int getRequiredWisdom() {
        return GameData.skillTable[id][5] * (level - 1);
    }

    public final int getOwnerId() {
        return ownerId;
    }

    public final int getDamage() {
        return GameData.skillTable[id][1] + GameData.skillTable[id][2] * (level - 1);
    }

    public final int getDamageGrowth() {
        return GameData.skillTable[id][2];
    }

    public final int getCost() {
        return GameData.skillTable[id][3] + GameData.skillTable[id][4] * (level - 1);
    }

    public final int getCostGrowth() {
        return GameData.skillTable[id][4];
    }

    public final int getIconIndex() {
        return GameData.skillTable[id][6];
    }
}
