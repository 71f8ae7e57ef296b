/*
 * PlayerData is a plain mutable holder of public fields: a position and size, a second box
 * rectangle, ids, direction, rage, animation path, talk lines and a script string. It has no
 * behaviour beyond the defaults set in its constructor.
 */
package unnamed;

import java.util.Vector;

public class PlayerData
{
    public String name;
    public int x;
    public int y;
    public int width;
    public int height;
    public int boxX;
    public int boxY;
    public int boxWidth;
    public int boxHeight;
    public int id;
    public int direction;
    public int rage;
    public int emote;
    public String animPath;
    public Vector talkLines;
    public String script;
    public int kind;
    public int roleId;
    
    
    /**
     * emote starts at -1, and talkLines starts as an empty Vector rather than null.
     */
    public PlayerData() {
        
        this.emote = -1;
        this.animPath = "";
        this.talkLines = new Vector();
        this.script = "";
        this.kind = 0;
        this.roleId = 0;
    }
}
