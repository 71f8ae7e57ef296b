/*
 * Walks from the title menu to its exit item, and checks that F2 backs out of the exit prompt
 * while F1 on it ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.handinfo.zhou.mid.ZhouYuMID;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

    @Test
    public void exitPromptGoesBackOrEndsTheMidlet() throws Exception {
        Play.toTitleMenu();
        // Five RIGHTs after six LEFTs reach the item that opens the exit prompt, MainMenuScreen
        // state 8.
        Play.press(Play.LEFT, 6);
        Play.press(Play.RIGHT, 5);
        Play.press(Play.OK);
        assertEquals(8, MainMenuScreen.state);
        Play.press(Play.F2);
        assertEquals(3, MainMenuScreen.state);
        Play.press(Play.OK);
        // F1 is pressed but never released, because the MIDlet ends on it and the emulator then
        // reports a different current MIDlet.
        Play.display().keyPressed(Play.F1);
        Play.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != ZhouYuMID.instance);
        assertNotSame(ZhouYuMID.instance, MIDletBridge.getCurrentMIDlet());
    }
}
