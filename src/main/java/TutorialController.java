/*
 * Runs a scripted tutorial. Each stepTable row is a sequence of hint ids: step selects the row,
 * subIndex the position in it, and stepId the current id, which indexes hintTexts and allowedKeys.
 * state 2 is idle, 1 waits until the player is near one of two named units so startSequence can
 * choose a row, and 0 runs the row. update, called each tick, advances ids 0 and 10 on proximity,
 * finishes row 4 on a timer, and advances other ids once filterKey has set needsTarget and the
 * expected screen is shown. When a row ends, state returns to 2 and a one-byte message with
 * command 427 is sent.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/// <summary>
/// Tutorial system — step-by-step guide for new players.
/// </summary>
public final class TutorialController
{
    private Bubble box;  // hint bubble
    /**
     * 0 = running a row, 1 = waiting for proximity to choose a row, 2 = idle.
     */
    public byte state;
    /**
     * Row index into stepTable, or -1 when idle.
     */
    public byte step;
    /**
     * Current hint id, an index into hintTexts and allowedKeys; filterKey treats a negative value
     * as having no current id.
     */
    public byte stepId;
    private byte subIndex;
    /**
     * 1 while this class has put text in the player's guide fields; clearGuide resets it to 0.
     */
    private byte usingGuide = 0;
    /**
     * Set by filterKey when an accepted key was pressed for the current id; update clears it once
     * that id's screen gate passes.
     */
    private boolean needsTarget = false;

    // Sequence table: 10 steps, each a list of hint ids
    private static byte[][] stepTable = new byte[][]
    {
        new byte[] { 0, 1, 2 },         // step 0: walk to the NPC and talk
        new byte[] { 3 },               // step 1: check quest details
        new byte[] { 4, 5, 6, 7 },      // step 2: quest list and quest pathfinding
        new byte[] { 8 },               // step 3: complete the quest
        new byte[] { 9, 10 },           // step 4: select and attack a monster
        new byte[] { 11, 12, 13, 14, 15, 16 },  // step 5: inventory and equipping a weapon
        new byte[] { 17, 18, 19, 20 },  // step 6: learning talents
        new byte[] { 21, 22, 23, 24, 25 },  // step 7: skill key setup
        new byte[] { 26, 27, 28, 29, 30, 31 },  // step 8: auto attack setup
        new byte[] { 32 },              // step 9: accept a quest
    };

    /**
     * One row per hint id, 33 rows matching hintTexts. filterKey accepts only the key codes in the
     * current id's row. Example: id 0 accepts -3, -4, -1 and -2.
     */
    private byte[][] allowedKeys = new byte[][]
    {
        new byte[] { -3, -4, -1, -2 },
        new byte[] { -5 },
        new byte[] { -5 },
        new byte[] { -5, -6 },
        new byte[] { -6 },
        new byte[] { -5, -6 },
        new byte[] { -5, -6 },
        new byte[] { -5, -6 },
        new byte[] { -5, -6 },
        new byte[] { -5 },
        new byte[] { -5 },
        new byte[] { -6 },
        new byte[] { -5, -6 },
        new byte[] { -5, -6 },
        new byte[] { -5, -6 },
        new byte[] { -5, -6 },
        new byte[] { -7 },
        new byte[] { -6 },
        new byte[] { -5, -6 },
        new byte[] { -5, -6 },
        new byte[] { -5, -6 },
        new byte[] { -6 },
        new byte[] { -5, -6 },
        new byte[] { -4 },
        new byte[] { Canvas.KEY_NUM1 },
        new byte[] { -6 },
        new byte[] { -6 },
        new byte[] { -5, -6 },
        new byte[] { -5, -6 },
        new byte[] { -4 },
        new byte[] { Canvas.KEY_NUM1 },
        new byte[] { -6 },
        new byte[] { -5, -6 }
    };

    private boolean unusedFlag = false;

    /**
     * Indexed by hint id and shown either through the player's guide text or in the bubble.
     */
    private String[] hintTexts = new String[]
    {
        "\u1ea4n ph\u00edm h\u01b0\u1edbng d\u1eabn \u0111\u1ec3 di chuy\u1ec3n, di chuy\u1ec3n sang ph\u1ea3i t\u1edbi ch\u1ed7 Th\u1ea5u V\u00e2n Ti\u00ean T\u1eed",                    // 0
        "\u00c2\u0301n phi\u0301m gi\u01b0\u0303a cho\u0323n tha\u0301i v\u00e2n ti\u00ean t\u01b0\u0309",                           // 1
        "\u00c2\u0301n phi\u0301m gi\u01b0\u0303a no\u0301i chuy\u00ea\u0323n v\u01a1\u0301i tha\u0301i v\u00e2n ti\u00ean t\u01b0\u0309",                 // 2
        "\u00c2\u0301n phi\u0301m tra\u0301i ho\u0103\u0323c gi\u01b0\u0303a ki\u00ea\u0309m tra chi ti\u00ea\u0301t nhi\u00ea\u0323m vu\u0323",             // 3
        "\u00c2\u0301n phi\u0301m tra\u0301i m\u01a1\u0309 menu",                                           // 4
        "\u00c2\u0301n phi\u0301m tra\u0301i ho\u0103\u0323c gi\u01b0\u0303a va\u0300o danh sa\u0301ch nhi\u00ea\u0323m vu\u0323",                  // 5
        "\u00c2\u0301n phi\u0301m tra\u0301i ho\u0103\u0323c gi\u01b0\u0303a m\u01a1\u0309 menu",                                 // 6
        "\u00c2\u0301n phi\u0301m tra\u0301i ho\u0103\u0323c gi\u01b0\u0303a ti\u0300m \u0111\u01b0\u01a1\u0300ng nhi\u00ea\u0323m vu\u0323",                      // 7
        "\u00c2\u0301n phi\u0301m tra\u0301i ho\u0103\u0323c gi\u01b0\u0303a hoa\u0300n tha\u0300nh nhi\u00ea\u0323m vu\u0323",                     // 8
        "Phi\u0301m gi\u01b0\u0303a cho\u0323n qua\u0301i v\u00e2\u0323t",                                         // 9
        "\u00c2\u0301n phi\u0301m gi\u01b0\u0303a t\u00e2\u0301n c\u00f4ng qua\u0301i v\u00e2\u0323t",                                 // 10
        "\u00c2\u0301n phi\u0301m tra\u0301i m\u01a1\u0309 menu",                                           // 11
        "Phi\u0301m tra\u0301i ho\u0103\u0323c phi\u0301m gi\u01b0\u0303a m\u01a1\u0309 ha\u0300nh trang",                         // 12
        "Phi\u0301m tra\u0301i ho\u0103\u0323c phi\u0301m gi\u01b0\u0303a va\u0300o ha\u0300nh trang",                        // 13
        "\u00c2\u0301n phi\u0301m tra\u0301i m\u01a1\u0309 menu",                                           // 14
        "\u00c2\u0301n phi\u0301m tra\u0301i ho\u0103\u0323c phi\u0301m gi\u01b0\u0303a trang bi\u0323 vu\u0303 khi\u0301",                       // 15
        "\u00c2\u0301n phi\u0301m pha\u0309i quay la\u0323i",                                           // 16
        "Phi\u0301m tra\u0301i ti\u00ea\u0301n ha\u0300nh thao ta\u0301c",                                    // 17
        "Phi\u0301m tra\u0301i ho\u0103\u0323c phi\u0301m gi\u01b0\u0303a thao ta\u0301c",                               // 18
        "Phi\u0301m tra\u0301i ho\u0103\u0323c phi\u0301m gi\u01b0\u0303a ho\u0323c thi\u00ean t\u01b0",                          // 19
        "Phi\u0301m tra\u0301i ho\u0103\u0323c phi\u0301m gi\u01b0\u0303a ti\u00ea\u0301n ha\u0300nh ho\u0323c",                         // 20
        "Phi\u0301m tra\u0301i ti\u00ea\u0301n ha\u0300nh thao ta\u0301c",                                    // 21
        "Phi\u0301m tra\u0301i ho\u0103\u0323c phi\u0301m gi\u01b0\u0303a ti\u00ea\u0301n ha\u0300nh thi\u00ea\u0301t l\u00e2\u0323p",                    // 22
        "\u00c2\u0301n phi\u0301m h\u01b0\u01a1\u0301ng pha\u0309i cho\u0323n ki\u0303 n\u0103ng",                                 // 23
        "\u00c2\u0301n phi\u0301m s\u00f4\u0301 1 thi\u00ea\u0301t l\u00e2\u0323p phi\u0301m \u00e2\u0301n",                                  // 24
        "\u00c2\u0301n phi\u0301m tra\u0301i n\u00f4\u0323p thi\u00ea\u0301t l\u00e2\u0323p",                                      // 25
        "Phi\u0301m tra\u0301i m\u01a1\u0309 menu",                                               // 26
        "Phi\u0301m tra\u0301i ho\u0103\u0323c phi\u0301m gi\u01b0\u0303a thao ta\u0301c",                               // 27
        "Phi\u0301m tra\u0301i ho\u0103\u0323c phi\u0301m gi\u01b0\u0303a thao ta\u0301c",                               // 28
        "\u00c2\u0301n phi\u0301m h\u01b0\u01a1\u0301ng pha\u0309i cho\u0323n ki\u0303 n\u0103ng",                                 // 29
        "\u00c2\u0301n phi\u0301m s\u00f4\u0301 1 t\u01b0\u0323 thi\u00ea\u0301t l\u00e2\u0323p t\u00e2\u0301n c\u00f4ng",                             // 30
        "\u00c2\u0301n phi\u0301m tra\u0301i n\u00f4\u0323p thi\u00ea\u0301t l\u00e2\u0323p",                                      // 31
        "Phi\u0301m tra\u0301i ho\u0103\u0323c phi\u0301m gi\u01b0\u0303a xa\u0301c nh\u00e2\u0323n nh\u00e2\u0323n nhi\u00ea\u0323m vu\u0323",                // 32
    };

    // NPC names checked for proximity
    private String[] npcNames;

    /**
     * Used only by row 4; 0 means its timer has not started yet.
     */
    private long timeoutMillis = 0;
    private long startTime = 0;

    public TutorialController()
    {
        box = new Bubble((short) 0);
        unusedFlag = false;
        // Start disabled
        state = 2;
        // Index 0 drives stepId 0 and sequence 1, index 1 drives stepId 10 and sequence 4 (its row).
        npcNames = new String[] { "Tha\u0301i v\u00e2n ti\u00ean t\u01b0\u0309", "Ho\u0309a h\u00f4\u0300 y\u00eau" };
    }

    /// <summary>
    /// Per-tick: check quest progress and advance sequence.
    /// </summary>
    public void update(GameSession session)
    {
        // When idle, update does nothing at all.
        if (state == 2) return;

        if (state == 0)
        {
            // Checking quest progress
            if (usingGuide == 1)
            {
                // If the player's guideState has dropped back to 0 while the guide is in use, it
                // is restarted with the current time.
                Unit player = session.player;
                if (player.guideState == 0)
                {
                    player.guideStart = ScreenUtils.currentTimeMillis();
                    player.guideState = 1;
                }
            }

            // Step 4: timed hint, then the tutorial finishes
            if (step == 4)
            {
                // The first tick in row 4 starts an 8000 ms timer and shows hint 10 through the
                // guide. Example: a timer started at t = 1000 finishes on the first tick after t =
                // 9000.
                if (timeoutMillis == 0)
                {
                    timeoutMillis = 8000;
                    startTime = ScreenUtils.currentTimeMillis();
                    // Show hint + update guide
                    Unit player = session.player;
                    usingGuide = 1;
                    player.guideState = 1;
                    player.guideStart = ScreenUtils.currentTimeMillis();
                    player.guideText = hintTexts[10];
                }
                // Finishing row 4 resets every index and the timer, so a later startSequence
                // starts fresh.
                if (ScreenUtils.currentTimeMillis() - startTime > timeoutMillis)
                {
                    clearGuide(session);
                    state = 2;
                    stepId = -1;
                    step = -1;
                    subIndex = -1;
                    timeoutMillis = 0;
                    startTime = 0;
                    sendTutorialDone(session);
                    return;
                }
                // While row 4 runs, update returns here, so neither the proximity check nor the
                // screen gates apply.
                return;
            }

            // Check specific quest steps
            boolean questOk = false;
            // Only ids 0 and 10 advance on proximity, checking against the first and second names
            // in npcNames.
            switch (stepId)
            {
                case 0:
                    if (npcNames != null)
                        questOk = matchesQuest(npcNames[0], session);
                    break;
                case 10:
                    if (npcNames != null)
                        questOk = matchesQuest(npcNames[1], session);
                    break;
                default:
                    questOk = false;
                    break;
            }

            if (questOk)
            {
                switch (stepId)
                {
                    case 0:
                    case 10:
                        // The idle timer is restarted and the guide cleared before the next id's
                        // hint is shown.
                        session.restartIdle();
                        clearGuide(session);
                        break;
                }
                advanceStep(session);
                return;
            }

            // A matching key was pressed; wait for the expected screen before advancing
            if (needsTarget)
            {
                GameScreen client = session.client;
                boolean gateOk = true;
                // Each case sets the gate for its own id; ids with no case keep gateOk true and
                // advance on the first tick after an accepted key.
                switch (stepId)
                {
                    case 4:
                    case 11:
                    case 17:
                    case 21:
                    case 26:
                    {
                        // Wait for screen mode 11 with a menu
                        gateOk = client.screenCode == 11 && client.menu != null;
                        // When the gate passes, a menu entry is preselected for that id. Example:
                        // id 4 selects entry 3 and id 26 selects entry 8.
                        if (gateOk)
                            switch (stepId)
                            {
                                case 4: client.menu.selectedIndex = 3; break;
                                case 8: client.menu.selectedIndex = 5; break;
                                case 11: client.menu.selectedIndex = 6; break;
                                case 17: client.menu.selectedIndex = 2; break;
                                case 21: client.menu.selectedIndex = 7; break;
                                case 26: client.menu.selectedIndex = 8; break;
                            }
                        break;
                    }
                    case 5:
                    case 13:
                    case 19:
                    case 23:
                    case 28:
                    {
                        // Wait for screen mode 30, then act on the active tab
                        if (client.screenCode == 30)
                            switch (client.activeTab)
                            {
                                case 0: if (step == 2) client.getPanelAt(0).handleKey(-2); break;
                                case 3: if (step == 5) { client.getPanelAt(2).handleKey(-2); client.getPanelAt(2).getGrid(0); } break;
                            }
                        else
                            gateOk = false;
                        break;
                    }
                    case 6:
                    {
                        // Wait for mainMenu to open (state=1)
                        gateOk = client.screenCode == 30 && client.mainMenu != null && client.state == 1;
                        break;
                    }
                    case 14:
                    {
                        // Wait for mainMenu (state=2) with a menu
                        gateOk = client.screenCode == 30 && client.mainMenu != null && client.state == 2 && client.menu != null;
                        break;
                    }
                    case 15:
                    {
                        // Wait for mainMenu to open (state=0)
                        gateOk = client.screenCode == 30 && client.mainMenu != null && client.state == 0;
                        break;
                    }
                    case 12:
                    case 18:
                    case 27:
                    {
                        // Wait for screen mode 12 with a menu
                        gateOk = client.screenCode == 12 && client.menu != null;
                        if (gateOk)
                            switch (stepId)
                            {
                                case 5: client.menu.selectedIndex = 3; break;
                                case 12: client.menu.selectedIndex = 0; break;
                                case 16: client.menu.selectedIndex = 1; break;
                                case 18: client.menu.selectedIndex = 0; break;
                                case 22: client.menu.selectedIndex = 2; break;
                                case 27: client.menu.selectedIndex = 2; break;
                            }
                        break;
                    }
                }

                // Once the gate passes, guide-class ids clear the guide text and the others hide
                // the bubble before moving to the next id.
                if (gateOk)
                {
                    needsTarget = false;
                    state = 0;
                    switch (stepId)
                    {
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                        case 10:
                        case 11:
                        case 17:
                        case 21:
                        case 26:
                            clearGuide(session);
                            break;
                        default:
                            box.hide();
                            break;
                    }
                    advanceStep(session);
                }
            }
        }
        else if (state == 1)
        {
            // Waiting at step 0 — watch which NPC the player is near
            int sequence = -1;
            // Checked every tick. Being near the first name starts row 1 and the second starts row
            // 4; otherwise -1 is passed, which startSequence ignores.
            if (npcNames != null && matchesQuest(npcNames[0], session))
                sequence = 1;
            else if (npcNames != null && matchesQuest(npcNames[1], session))
                sequence = 4;

            startSequence((byte)sequence, session);
        }
    }

    // --- Private helpers ---

    private void clearGuide(GameSession session)
    {
        usingGuide = 0;
        session.player.guideState = 0;
        session.player.guideStart = 0;
        session.player.guideText = null;
    }

    private static boolean matchesQuest(String name, GameSession session)
    {
        // A name rejected by ScreenUtils.isNull never matches.
        if (ScreenUtils.isNull(name)) return false;
        PlayerData player = session.player;
        Enumeration units = session.world.units.elements();
        while (units.hasMoreElements())
        {
            Unit unit = (Unit)units.nextElement();
            // The first matching unit decides the result
            if (unit.questName.equals(name)
                && ScreenUtils.isWithinRadius(unit.posX, unit.posY, player.posX, player.posY, player.range)
                && unit.questActive && unit.questStatus == 1)
                return ScreenUtils.isWithinRadius(unit.posX, unit.posY, player.posX, player.posY, 50);
        }
        return false;
    }

    /// <summary>
    /// Advance to next sub-step or finish.
    /// </summary>
    private void advanceStep(GameSession session)
    {
        // Example: row 1 holds only id 3, so subIndex goes from 0 to 1, which equals the row
        // length, and the tutorial finishes.
        subIndex++;
        if (subIndex < stepTable[step].length)
        {
            stepId = stepTable[step][subIndex];
            showStepHint(session);
        }
        else
        {
            // Steps exhausted — disable
            state = 2;
            stepId = -1;
            step = -1;
            subIndex = -1;
            sendTutorialDone(session);
        }
    }

    /// <summary>
    /// Update guide visuals and show tooltip bubble for the current stepId.
    /// </summary>
    private void showStepHint(GameSession session)
    {
        // Per-stepId position + text
        int anchorX = 0;
        short anchorY = 0;
        // Direction defaults to 5 and anchors default to 0; the bubble is drawn only when both
        // anchors end up positive.
        int direction = 5;

        switch (stepId)
        {
            // Guide-class ids leave anchorX and anchorY at 0, so no bubble is shown; their text goes
            // to the player guide instead.
            case 0:
            case 1:
            case 2:
            case 4:
            case 9:
            case 10:
            case 11:
            case 17:
            case 21:
            case 26:
                // Guide-class step: update player guide
                Unit player = session.player;
                usingGuide = 1;
                player.guideState = 1;
                player.guideStart = ScreenUtils.currentTimeMillis();
                player.guideText = hintTexts[stepId];
                break;
            case 3:
                anchorX = 61; anchorY = 194; direction = 4;
                break;
            case 5:
                anchorX = 123; anchorY = 124; direction = 2;
                break;
            case 6:
                anchorX = 120; anchorY = 80; direction = 4;
                break;
            case 7:
                anchorX = 48; anchorY = 160; direction = 0;
                break;
            case 8:
            case 25:
            case 31:
                // Ids 8, 25 and 31 share one anchor derived from GameData.glyphWidth.
                anchorX = GameData.glyphWidth; anchorY = 293; direction = 1;
                break;
            case 12:
                anchorX = 124; anchorY = 175; direction = 5;
                break;
            case 13:
                anchorX = 124; anchorY = 138; direction = 4;
                break;
            case 14:
            {
                // Id 14 reads the bounds of grid 0 on panel 2 at the moment it is shown and points
                // 18 px inside them.
                Bounds activeItem = session.client.getPanelAt(2).getGrid(0);
                anchorX = (short)(activeItem.x + 18);
                anchorY = (short)(activeItem.y + 18);
                direction = 0;
                break;
            }
            case 15:
                anchorX = 98; anchorY = 128; direction = 5;
                break;
            case 16:
                anchorX = 240 - GameData.glyphWidth; anchorY = 293; direction = 3;
                break;
            case 18:
                anchorX = 124; anchorY = 105; direction = 4;
                break;
            case 19:
                anchorX = 125; anchorY = 139; direction = 2;
                break;
            case 20:
                anchorX = 98; anchorY = 50; direction = 4;
                break;
            case 22:
                anchorX = 126; anchorY = 194; direction = 5;
                break;
            case 23:
                anchorX = 29; anchorY = 158; direction = 0;
                break;
            case 24:
                anchorX = 50; anchorY = 159; direction = 0;
                break;
            case 27:
                anchorX = 124; anchorY = 206; direction = 5;
                break;
            case 28:
                anchorX = 124; anchorY = 107; direction = 5;
                break;
            case 29:
                anchorX = 65; anchorY = 92; direction = 0;
                break;
            case 30:
                anchorX = 85; anchorY = 93; direction = 0;
                break;
            case 32:
                anchorX = GameData.glyphWidth + 5; anchorY = 307; direction = 1;
                break;
        }

        if (anchorX > 0 && anchorY > 0)
        {
            box.show(hintTexts[stepId], (short)anchorX, anchorY, (byte)direction);
        }

        // The bubble timer is reset on every call, including for guide-class ids that show no
        // bubble.
        box.resetTimer();
    }

    public void paint(Graphics g, GameSession session)
    {
        // While waiting in state 1, the bubble is hidden while session.dialogShown is set.
        if (state == 0 || (state == 1 && !session.dialogShown))
        {
            box.paint(g);
        }
    }

    public void startSequence(byte sequence, GameSession session)
    {
        // -1 (state 1 with no unit near) is ignored; any other value is used directly as a
        // stepTable row, so it must be between 0 and 9. The sequence then runs (state 0).
        if (sequence == -1) return;
        state = 0;
        step = sequence;
        subIndex = 0;
        // The first id of the chosen row becomes current. A sequence outside 0 to 9 would index
        // past stepTable.
        stepId = stepTable[step][subIndex];

        // Show bubble immediately and reset timer
        showStepHint(session);
        session.restartIdle();
    }

    public int filterKey(int key, GameSession session)
    {
        // Returns the key to pass it on, or -1000 to swallow it. Filtering applies only while
        // GameData.loggedIn is false and session.state is 0; in every other situation every key
        // becomes -1000.
        if (!GameData.loggedIn && session.state == 0)
        {
            // With no tutorial running, dialogShown set, or no current id, keys pass through unchanged.
            if ((state == 0 || state == 1) && !session.dialogShown && stepId >= 0)
            {
                // While a row runs, any key missing from the current id's row is swallowed with
                // -1000.
                for (int i = 0; i < allowedKeys[stepId].length; i++)
                {
                    if (key == allowedKeys[stepId][i])
                    {
                        // Check if the screen for this step is now open
                        GameScreen client = session.client;
                        boolean menuOpen = true; // default: allow
                        switch (stepId)
                        {
                            // For these ids the key is accepted only to arm needsTarget when the
                            // right screen is shown: screen 11 with a menu for 5, 12, 18, 22 and
                            // 27, screen 30 for 6, 14, 24 and 29, and screen 12 with a menu for
                            // 13, 19 and 28. Otherwise the key still passes but nothing is armed.
                            case 5:
                            case 12:
                            case 18:
                                // Screen mode 11 with a menu (-6/-5 keys)
                                menuOpen = client.screenCode == 11 && client.menu != null && (key == -6 || key == -5);
                                if (menuOpen) needsTarget = true;
                                break;
                            case 22:
                            case 27:
                                menuOpen = client.screenCode == 11 && client.menu != null && (key == -6 || key == -5);
                                if (menuOpen) needsTarget = true;
                                break;
                            case 6:
                            case 14:
                            case 24:
                            case 29:
                                // Screen mode 30
                                menuOpen = client.screenCode == 30;
                                if (menuOpen) needsTarget = true;
                                break;
                            case 13:
                            case 19:
                            case 28:
                                menuOpen = client.screenCode == 12 && client.menu != null && (key == -6 || key == -5);
                                if (menuOpen) needsTarget = true;
                                break;
                            // menuOpen stays true here, so the check below arms needsTarget for
                            // every other id except 0.
                            default:
                                // Other steps: allow and wait for the target
                                break;
                        }
                        // Step 0 never waits for a target
                        if (stepId == 0) menuOpen = false;
                        if (menuOpen) needsTarget = true;
                        // An accepted key is always returned unchanged, whether or not needsTarget
                        // was armed.
                        return key;
                    }
                }
                return -1000;
            }
            return key;
        }
        return -1000;
    }

    // --- Static helpers ---

    private static boolean sendTutorialDone(GameSession session)
    {
        // Reuses the session's shared writer: it is cleared, given a single 0 byte and sent as
        // command 427, and the connection's send result is returned.
        ByteReader writer = session.writer;
        writer.clear();
        writer.writeByte((byte)0);
        return session.connection.send(427, writer.toBytes());
    }
}
