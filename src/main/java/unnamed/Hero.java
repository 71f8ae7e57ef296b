/*
 * Builds one playable hero from a hero index. The index chooses the name, the row of
 * GameData.growthTable and the NPC row that gives the size. Level-1 stats come from the growth
 * getters and are copied into the base fields. Each getter works recursively: it adds a per-level
 * increment to the value of the level below, down to the table value at level 1.
 */
package unnamed;

public final class Hero extends PlayerData {
	public static final String[] heroIds = new String[]{"zhouyu", "daqiao", "xiaoqiao", "sunce"};
	private static String[] heroNames = new String[]{"周瑜", "乔莹", "乔霜", "孙策"};
	public Sprite battleSprite;
	public Role stats;
	public DataRef[] equipment = new DataRef[5];
	public boolean joined = false;
	public boolean moving = false;
	public boolean active = false;
	public int nextExpRequired = 0;
	public int baseExpRequired = 0;
	public int baseDefense = 0;
	public int baseMana = 0;
	public int baseAttack = 0;
	public int baseLuck = 0;
	public int baseMaxHp = 0;
	public int nextMaxHp = 0;
	public int baseGold = 0;
	public int baseDodge = 0;
	public int baseMagic = 0;
	public int baseResist = 0;
	public int baseExp = 0;
	public int baseCritDamage = 0;
	public int baseCrit = 0;
	public int baseSkillCost = 0;
	public int baseSpeed = 0;
	public int baseGoldBonus = 0;

	/**
	 * index must be 0 to 3, the length of heroNames.
	 */
	public Hero(int index) {
		// id holds the hero index. It selects the row of GameData.growthTable and feeds
		// expRequired.
		this.id = index;
		this.name = heroNames[index];
		this.stats = new Role();
		this.stats.level = 1;
		// Each stats field takes its level-1 value from the getter shown here, and the base fields
		// below copy these values. nextExpRequired and nextMaxHp use next-level values.
		this.stats.maxHp = this.getMaxHp(this.stats.level);
		this.stats.gold = this.getIntellect(this.stats.level);
		this.stats.magic = this.getMaxMp(this.stats.level);
		this.stats.exp = this.getLuck(this.stats.level);
		this.stats.attack = this.getAttack(this.stats.level);
		this.stats.defense = this.getHealth(this.stats.level);
		this.stats.crit = this.getCrit(this.stats.level);
		this.stats.speed = this.getDefense(this.stats.level);
		this.stats.hp = this.stats.maxHp;
		this.stats.mp = this.stats.magic;
		this.baseExpRequired = ScreenDrawer.expRequired(this.stats.level, this.id);
		this.nextExpRequired = ScreenDrawer.expRequired(this.stats.level + 1, this.id);
		this.baseMaxHp = this.stats.maxHp;
		this.baseGold = this.stats.gold;
		this.baseMagic = this.stats.magic;
		this.baseExp = this.stats.exp;
		this.baseAttack = this.stats.attack;
		this.baseDefense = this.stats.defense;
		this.baseCrit = this.stats.crit;
		this.baseSpeed = this.stats.speed;
		this.nextMaxHp = this.getMaxHp(this.stats.level + 1);
		// Only hero 0 gets dodge, taken from column 9 of its table row.
		if (this.id == 0) {
			this.stats.dodge = GameData.growthTable[this.id][9];
		}
		// Width and height are parsed by ScreenDrawer.parseIntOr from columns 2 and 3 of this
		// hero's NPC row, which is given 32 and 48.
		this.width = ScreenDrawer.parseIntOr(GameConstants.getNpcRow(this.id)[2], 32);
		this.height = ScreenDrawer.parseIntOr(GameConstants.getNpcRow(this.id)[3], 48);
	}

	public final int getAttack(int level) {
		int previous;
		if (level > 1) {
			previous = this.getAttack(level - 1);
			// Level L adds 3L + 15, so attack at level 3 is the table value plus 21 plus 24, that
			// is plus 45.
			return previous + level * 3 + 15;
		} else {
			return GameData.growthTable[this.id][0];
		}
	}

	public final int getHealth(int level) {
		int previous;
		if (level > 1) {
			previous = this.getHealth(level - 1);
			// Level L adds 2L + 15, so level 2 adds 19.
			return previous + (level << 1) + 15;
		} else {
			return GameData.growthTable[this.id][1];
		}
	}

	public final int getExpRequired(int level) {
		int previous;
		int beforePrevious;
		if (level > 2) {
			previous = this.getExpRequired(level - 1);
			beforePrevious = this.getExpRequired(level - 2);
			// 143 / (level - 2) / 100 is 1 only at level 3 and 0 above it. Level 3 therefore adds
			// twice the level-2 step, and each later level repeats the step before. With a table
			// value of 100: level 3 is 343 + 243 * 2 = 829, and level 4 is 829 + 486 = 1315.
			return previous + (previous - beforePrevious) * (1 + 143 / (level - 2) / 100);
		} else if (level == 1) {
			return GameData.growthTable[this.id][8];
		} else {
			// Level 2 is 343 for every hero; levels below 1 give 0.
			return level == 2 ? 343 : 0;
		}
	}

	public final int getMaxHp(int level) {
		int previous;
		if (level > 1) {
			previous = this.getMaxHp(level - 1);
			// With integer division, level 2 adds 24 / 10 + 5 = 7.
			return previous + (level * 12) / 10 + 5;
		} else {
			return GameData.growthTable[this.id][2];
		}
	}

	public final int getMaxMp(int level) {
		int previous;
		if (level > 1) {
			previous = this.getMaxMp(level - 1);
			// Level 2 adds 16 / 10 + 5 = 6.
			return previous + (level << 3) / 10 + 5;
		} else {
			return GameData.growthTable[this.id][3];
		}
	}

	public final int getLuck(int level) {
		int previous;
		if (level > 1) {
			previous = this.getLuck(level - 1);
			// The increment is 0 below level 10.
			return previous + level / 10;
		} else {
			return GameData.growthTable[this.id][4];
		}
	}

	public final int getIntellect(int level) {
		int previous;
		if (level > 1) {
			previous = this.getIntellect(level - 1);
			// The increment stays 0 until level 9, where 108 / 100 gives 1.
			return previous + (level * 12) / 100;
		} else {
			return GameData.growthTable[this.id][5];
		}
	}

	public final int getDefense(int level) {
		int previous;
		if (level > 1) {
			previous = this.getDefense(level - 1);
			// Level 2 adds 30 / 100 + 1 = 1; the step reaches 2 at level 7 (105 / 100 + 1).
			return previous + (level * 15) / 100 + 1;
		} else {
			return GameData.growthTable[this.id][6];
		}
	}

	public final int getCrit(int level) {
		int previous;
		if (level > 1) {
			previous = this.getCrit(level - 1);
			// Level 2 adds 50 / 100 + 1 = 1, and level 4 adds 100 / 100 + 1 = 2.
			return previous + (level * 25) / 100 + 1;
		} else {
			return GameData.growthTable[this.id][7];
		}
	}
}
