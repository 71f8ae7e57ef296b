package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The turn-based battle.
 */
public final class BattleScreen {
    private GameScreen owner;

    public BattleScreen(GameScreen owner, int stat0, int name0, int stat1, int name1, int stat2, int name2) {
        this.owner = owner;
    }

    public BattleScreen(GameScreen owner, PlayerData trigger, int stat0, int name0, int stat1, int name1, int stat2, int name2) {
        this(owner, stat0, name0, stat1, name1, stat2, name2);
    }

    public final void paint(Graphics g) {
    }

    public final boolean onKey(int key) {
        return false;
    }

    public final void checkBattleEnd() {
    }
}
