package unnamed;

import java.util.Vector;

public class PlayerData
{
    public String name;
    public int level;
    public int exp;
    public int gold;
    public int attack;
    public int defense;
    public int speed;
    public int mp;
    public int maxHp;
    public int maxMp;
    public int luck;
    public int rage;
    public int targetId;
    public String description;
    public Vector items;
    public String title;
    public int count;
    public int position;
    
    
    /**
     * targetId starts at -1, and items starts as an empty Vector rather than null.
     */
    public PlayerData() {
        
        this.targetId = -1;
        this.description = "";
        this.items = new Vector();
        this.title = "";
        this.count = 0;
        this.position = 0;
    }
}
