import static headless.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class SubmarinesTest {
    @Test
    public void splashThenMainMenu() {
        start("Submarines");
        waitFor("the main menu shows", 5000, () -> current() == GameLoader.mainMenu);
        assertEquals(5, GameLoader.mainMenu.items.size());
    }
}
