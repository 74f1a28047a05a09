/*
 * Drives a two-level popup menu held in host.menu. onKey forwards each key to the current Menu,
 * reads its pending result and acts on it. A result of -1 means nothing was chosen, -2 means back,
 * and any other value is an item index into parallel arrays. The main level uses labels, actions,
 * flags and hasChildren; the submenu uses subLabels, subActions and subFlags indexed by
 * [item][sub]. level records which of the two Menus is showing, and mode decides what a chosen
 * leaf does, through host and host.gameState. setHost must run before any other method, since each
 * one reaches host.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The controller for the in-game popup UI
 */
public final class MenuController {
    int anchorX, anchorY;
    public byte[] hasChildren, flags;
    public String[] labels; // main menu labels
    public String[][] subLabels; // sub menu labels
    byte[] menuTypes;
    public int[] actions;
    public int[][] subActions;
    public byte[][] subFlags;
    public GameScreen host;
    public byte mode = 0;
    private byte level; /* Current menu level. 0=main, 1=sub */
    public byte selectedItem, selectedSub; /* current main-sub menu items */
    public int depth = 0;

    /**
     * Replaces the shown Menu with a fresh one over the main labels; level and selectedItem are
     * left as they are.
     */
    public final void rebuildMenu() {
        host.menu = new Menu(labels);
    }

    public final void setHost(GameScreen parent) {
        host = parent;
    }

    /**
     * The Menu gets the key first, so the result read below reflects this key press.
     */
    public final void onKey(int keyCode) {
        host.menu.handleKey(keyCode);

        if (level == 0) {
            selectedItem = host.menu.takePendingAction();

            if (selectedItem != -1) {
                // Back at main level: mode 3 uses the highlighted item's back bits (5 clears
                // keepMenu, 3 sends with bit 1). Other modes pick screen 11 or 17 from menuOrigin and
                // then set menuOrigin to 2.
                if (selectedItem == -2) {
                    if (mode == 3) {
                        if (((flags[host.menu.selectedIndex] >> 5) & 1) == 1) {
                            host.gameState.keepMenu = false;
                        }
                        if (((flags[host.menu.selectedIndex] >> 3) & 1) == 1) {
                            host.gameState.sendPacket(false, actions[host.menu.selectedIndex],
                                    (byte) ((flags[host.menu.selectedIndex] >> 1) & 1));
                        }
                    } else {
                        if (host.gameState.menuOrigin == 2) {
                            host.showScreen((byte) 11, false);
                        } else {
                            host.showScreen((byte) 17, true);
                        }
                        host.gameState.menuOrigin = 2;
                    }
                } else if (hasChildren[selectedItem] == -1) {
                    // An action of -100 makes the leaf behave like back: mode 3 uses bits 5 and 3
                    // of that item, and the other modes show screen 11.
                    if (actions[selectedItem] != -100) {
                        if (mode == 0) {
                            // In mode 0, action 8 opens screen 23 and activates serverPage instead
                            // of sending a selection.
                            if (actions[selectedItem] == 8) {
                                host.showScreen((byte) 23, true);
                                host.gameState.serverPage.activate();
                            } else {
                                host.gameState.sendSelectOption(actions[selectedItem],
                                        (byte) 0);
                                host.caption = labels[selectedItem];
                            }
                        } else if (mode == 1) {
                            // Mode 1 sends the range request with GameData.maxVisibleRows and
                            // keeps both the caption and the action on host.
                            host.gameState.sendSelectRange(
                                    actions[selectedItem], GameData.maxVisibleRows, (byte) 0);
                            host.rangeCaption = labels[selectedItem];
                            host.rangeAction = actions[selectedItem];
                        } else if (mode == 2) {
                            if (actions[selectedItem] == 6) {
                                host.gameState.sendStartRequest((byte) 6);
                            } else if (actions[selectedItem] == 3) {
                                host.openChat();
                            }
                        } else if (mode == 3) {
                            // Leaf bits in mode 3: bit 4 clears keepMenu, bit 2 sends with bit 0 as
                            // the last argument.
                            if (((flags[selectedItem] >> 4) & 1) == 1) {
                                host.gameState.keepMenu = false;
                            }
                            if (((flags[selectedItem] >> 2) & 1) == 1) {
                                host.gameState.sendPacket(true, actions[selectedItem],
                                        (byte) (flags[selectedItem] & 1));
                            }
                        }
                    } else {
                        if (mode == 3) {
                            if (((flags[selectedItem] >> 5) & 1) == 1) {
                                host.gameState.keepMenu = false;
                            }
                            if (((flags[selectedItem] >> 3) & 1) == 1) {
                                host.gameState.sendPacket(false, actions[selectedItem],
                                        (byte) ((flags[selectedItem] >> 1) & 1));
                            }
                        } else {
                            host.showScreen((byte) 11, false);
                        }
                    }
                } else {
                    // The new submenu starts at sub item 0. In mode 2, the main item's action is
                    // stored in flagByte before any sub item is chosen.
                    host.menu = null;
                    host.menu = new Menu(subLabels[selectedItem]);
                    level = 1;
                    selectedSub = 0;

                    if (mode == 2) {
                        host.gameState.flagByte = (byte) actions[selectedItem];
                    }
                }
            }
        } else if (level == 1) {
            selectedSub = host.menu.takePendingAction();

            if (selectedSub != -1) {
                // Back from the submenu rebuilds the main Menu with its highlight restored to the
                // item that opened the submenu.
                if (selectedSub == -2) {
                    host.menu = null;
                    host.menu = new Menu(labels);
                    host.menu.selectedIndex = selectedItem;
                    level = 0;
                } else if (mode == 0) {
                    host.gameState.sendSelectOption(
                            subActions[selectedItem][selectedSub], (byte) 0);
                    host.caption = subLabels[selectedItem][selectedSub];
                } else if (mode == 1) {
                    host.gameState.sendSelectRange(subActions[selectedItem][selectedSub],
                            GameData.maxVisibleRows, (byte) 0);
                    host.rangeCaption = subLabels[selectedItem][selectedSub];
                    host.rangeAction = subActions[selectedItem][selectedSub];
                } else if (mode == 2) {
                    // Indexes by detailMenu's selection, not this controller's. Column 1 parses
                    // to flagByte and column 0 to requestId; a non-numeric cell throws
                    // NumberFormatException.
                    host.gameState.flagByte = Byte.parseByte(host.gameState.detailTable[host.gameState.detailMenu.selectedItem][host.gameState.detailMenu.selectedSub][1]);
                    host.gameState.requestId = Integer.parseInt(host.gameState.detailTable[host.gameState.detailMenu.selectedItem][host.gameState.detailMenu.selectedSub][0]);

                    // Actions 0, 1 and 2 all send the current context. Action 4 sends the
                    // requestId parsed just above, and action 5 sends the sub item's own action
                    // code.
                    if (actions[selectedItem] == 0) {
                        host.gameState.sendCurrentContext();
                    } else if (actions[selectedItem] == 1) {
                        host.gameState.sendCurrentContext();
                    } else if (actions[selectedItem] == 2) {
                        host.gameState.sendCurrentContext();
                    } else if (actions[selectedItem] == 4) {
                        host.gameState.sendRequestById(host.gameState.requestId);
                    } else if (actions[selectedItem] == 5) {
                        host.gameState.sendRequestCode(subActions[selectedItem][selectedSub]);
                    }
                } else if (mode == 3) {
                    if (((subFlags[selectedItem][selectedSub] >> 4) & 1) == 1) {
                        host.gameState.keepMenu = false;
                    }
                    if (((subFlags[selectedItem][selectedSub] >> 2) & 1) == 1) {
                        host.gameState.sendPacket(true, subActions[selectedItem][selectedSub],
                                (byte) (subFlags[selectedItem][selectedSub] & 1));
                    }
                }
            }
        }

        // Clears the pending result on the Menu now held; after a level change, that is the one
        // just built.
        if (host.menu != null) {
            host.menu.clearPendingAction();
        }
    }

    /**
     * Needs host.menu to exist, for instance after rebuildMenu.
     */
    public final void render(Graphics g) {
        host.menu.paint(g);
    }
}
