import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The new-player tutorial against the stand-in: a character just created enters the game, is
 * guided to Th&aacute;i V&acirc;n Ti&ecirc;n T&#7917; and talks to her, and the server hears that
 * the tutorial ended.
 */
public class TutorialTest {

    @Test
    public void aNewCharacterIsGuidedToTheNpcAndTheServerHearsTheEnd() throws Exception {
        final StandInServer server = new StandInServer(0, 0);
        server.addAccount("tanthu", "matkhau1");
        CharacterCreateTest.logInAndChooseServer(server, "tanthu", "matkhau1");
        final GameSession session = CharacterCreateTest.session;
        // the empty list opens creation; the first template is taken as it is
        CharacterCreateTest.waitMode(1);
        Phone.press(-5);
        CharacterCreateTest.typeInForm("Moi1");
        CharacterCreateTest.waitFor("the tutorial", new Phone.Check() {
            public boolean ok() {
                return session.tutorial != null;
            }
        });
        final TutorialController tutorial = session.tutorial;
        assertEquals(0, tutorial.stepId);
        assertTrue(session.player.guideText, session.player.guideText.endsWith("sang ph\u1ea3i t\u1edbi ch\u1ed7 Th\u1ea5u V\u00e2n Ti\u00ean T\u1eed"));
        // the step takes the arrows only: the left soft key, which asks for the menu, is dropped
        Phone.press(-6);
        Thread.sleep(300);
        assertNull(session.client.menu);
        // 80 px right of the player: four steps of 8 px leave her 52 px away, the fifth 45
        for (int i = 0; i < 4; i++) {
            Phone.press(-4);
        }
        assertEquals(0, tutorial.stepId);
        Phone.press(-4);
        CharacterCreateTest.waitFor("the fire key's hint", new Phone.Check() {
            public boolean ok() {
                return tutorial.stepId == 1;
            }
        });
        // fire talks to her (the world); the tutorial leaves the dialog's keys to it
        Phone.press(-5);
        CharacterCreateTest.waitFor("her dialog", new Phone.Check() {
            public boolean ok() {
                return session.client.dialog != null && tutorial.stepId == 2;
            }
        });
        for (int i = 0; i < 5 && session.client.dialog != null; i++) {
            Phone.press(-5);
        }
        assertNull(session.client.dialog);
        assertEquals(0, server.game.tutorialReports.size());
        // talking to her again ends the sequence: 427 goes out, the layer goes
        Phone.press(-5);
        CharacterCreateTest.waitFor("427", new Phone.Check() {
            public boolean ok() {
                return server.game.tutorialReports.size() == 1;
            }
        });
        assertEquals("Moi1 0", server.game.tutorialReports.elementAt(0));
        assertEquals(2, tutorial.state);
        assertNull(session.client.tutorial);
        assertNull(session.player.guideText);
        server.stop();
    }
}
