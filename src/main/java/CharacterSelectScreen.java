/*
 * Runs the character list, character creation and delete-confirmation screens of a MIDP client.
 * Key presses arrive in onKey, drawing happens in paint and server replies arrive in onResponse,
 * and all three are steered by the shared fields mode, subMode, stage and phase. mode picks the
 * screen: -4 a message with two choices, -3 waiting or a reply result, 0 the role list, 1 the
 * creation form and 2 the confirmation text entry. subMode records which screen or request led
 * there, and stage holds the decoded reply result, with 0 meaning no reply yet. Requests are
 * written into the session's shared packetWriter and sent with commands 16, 18, 20 and 22, and
 * their replies are read back from packetReader before enterMode moves to the next screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

public final class CharacterSelectScreen implements TextListener {

   /**
    * Set from each reply's result code in onResponse and reset to 0 by enterMode and by every send
    * method, so paint shows the loading animation until a reply arrives. It is volatile because
    * replies and key or paint calls may come from different threads.
    */
   private volatile int stage = 0;
   private Graphics graphics;
   private Menu menu;
   /**
    * Last key code handed to onKey. -1000 only marks that no key has arrived yet.
    */
   private volatile int keyCode = -1000;
   /**
    * Counts paint calls from 0 to 10 and wraps back to 0. Entering mode -3 restarts it.
    */
   private byte frameCounter = 0;
   /**
    * Creation form values as strings: [0] the name, [1] the job index, [2] the gender index and
    * [3] the country index. Entries 1 to 3 are parsed with Integer.parseInt and Byte.parseByte, so
    * they must always hold decimal digits.
    */
   public String[] formValues = new String[]{"", "0", "0", "0"};
   /**
    * Text last placed in the panel's text box element 4. Field 1 has no hint of its own, so
    * choosing it keeps the previous text.
    */
   private String hint = "";
   private Vector tempList = new Vector(3);
   /**
    * Incremented on each successful create reply and decremented on each successful delete.
    */
   private int roleCount = 0;
   /**
    * Current screen as described above. It starts at -3 so the loading view shows first.
    */
   private byte mode = -3;
   private byte subMode = -3;
   /**
    * Focused row of the creation form, copied from uiPanel.currentId on up and down keys. Rows 0
    * to 2 are job, gender and country and map to formValues[fieldIndex + 1].
    */
   private int fieldIndex = 0;
   /**
    * Value of the focused row, kept equal to formValues[fieldIndex + 1] after every left or right
    * key.
    */
   private int fieldValue = 0;
   private ByteReader packetReader;
   private ByteReader packetWriter;
   private GameConnection connection;
   GameSession gameContext;
   private StringItem infoItem = null;
   /**
    * Creation avatars decoded from reply 18, two per job. The entry for a job j sits at j * 2 for
    * gender 0 and j * 2 + 1 otherwise.
    */
   private AvatarView[] templates;
   /**
    * Set to 1 when the confirmation text is rejected. paint then shows the error hint for seven
    * frames and clears it again.
    */
   private int errorShown = 0;
   /**
    * Id of the role that the next command 22 will name.
    */
   private int selectedRoleId = 0;
   /**
    * While false, paint draws nothing. It becomes false only just before the application is
    * stopped.
    */
   private boolean active = true;
   /**
    * Text drawn by paint in mode -4.
    */
   private String message = "";
   /**
    * Description texts indexed by job value, shown through setHint(0, job). The index must stay
    * below the array length of four.
    */
   private String[] descriptions = new String[]{"L\u01b0\u0323c si\u0303, anh hu\u0300ng \u0111\u00f4\u0323i tr\u01a1\u0300i \u0111a\u0323p \u0111\u00e2\u0301t, y\u0301 chi\u0301 ki\u00ean c\u01b0\u01a1\u0300ng, pho\u0300ng thu\u0309 hoa\u0300n mi\u0303, la\u0300 la\u0301 ch\u0103\u0301n di d\u00f4\u0323ng va\u0300 qu\u00e2n ti\u00ean phong tr\u00ean mo\u0323i chi\u00ea\u0301n tr\u01b0\u01a1\u0300ng chi\u00ea\u0301n tr\u01b0\u01a1\u0300ng, l\u00e2\u0301y ma\u0301u thi\u0323t cu\u0309a mi\u0300nh \u0111\u00ea\u0309 ba\u0309o v\u00ea\u0323 cho ba\u0323n be\u0300.", "Thi\u0301ch kha\u0301ch, \u0111a da\u0323ng v\u00ea\u0300 phe\u0301p thu\u00e2\u0323t va\u0300 \u0111\u00f4\u0323c thu\u00e2\u0323t, ta\u0323o sa\u0301t th\u01b0\u01a1ng l\u01a1\u0301n trong th\u01a1\u0300i gian ng\u0103\u0301n. Trong tr\u00e2\u0323n va\u0323n qu\u00e2n co\u0301 th\u00ea\u0309 kh\u00f4ng m\u00e2\u0301t 1 gio\u0323t ma\u0301u ma\u0300 v\u00e2\u0303n gi\u00ea\u0301t \u0111\u01b0\u01a1\u0323c \u0111i\u0323ch.", "Hoa\u0301n l\u00f4i s\u01b0, s\u01a1\u0309 tr\u01b0\u01a1\u0300ng t\u00e2\u0301n c\u00f4ng t\u00e2\u0323p th\u00ea\u0309, gi\u00ea\u0301t ng\u01b0\u01a1\u0300i trong ch\u01a1\u0301p m\u0103\u0323t, trong t\u00f4\u0309 \u0111\u00f4\u0323i lu\u00f4ng la\u0300 ng\u01b0\u01a1\u0300i ra nh\u01b0\u0303ng \u0111o\u0300n chi\u0301 ma\u0323ng va\u0300o ke\u0309 thu\u0300.", "Thi\u00ean s\u01b0, tinh th\u00f4ng bu\u0300a chu\u0301 tr\u00e2\u0323n pha\u0301p. La\u0300 linh h\u00f4\u0300n trong nh\u01b0\u0303ng tr\u00e2\u0323n chi\u00ea\u0301n . \u0110em vinh quang cho ng\u01b0\u01a1\u0300i kha\u0301c, la\u0300 \u0111i\u00ea\u0309m t\u01b0\u0323a v\u00ea\u0300 sinh m\u00ea\u0323nh cho toa\u0300n \u0111\u00f4\u0323i."};
   private Image roleListImage = null;
   private Image createRoleImage = null;
   private Image[] jobImages = null;
   private Image selectedImage = null;
   private Image selectionImage = null;
   private Image genderImage = null;
   private Image[] focusImages = null;
   private Stage uiPanel = null;
   /**
    * Counts frames between hint scroll steps. The text box advances one line each time this
    * reaches scrollPeriod, which is every 30 frames.
    */
   private byte scrollTimer = 0;
   private byte scrollPeriod = 30;
   /**
    * Heading drawn at the top of the role list.
    */
   private static String title = "Danh sa\u0301ch nh\u00e2n v\u00e2\u0323t";
   /**
    * After a role list reply it holds exactly four entries, one per slot, with null marking an
    * empty slot. The delete handler keeps its size by padding with nulls.
    */
   private Vector roleSlots = new Vector();
   /**
    * Index of the highlighted slot, kept from 0 to 3 by the up and down keys.
    */
   private byte selectedSlot = 0;
   /**
    * Overlay on the role list: 0 plain list, 1 action menu, 2 all slots full notice, 3 bad name
    * notice. drawScreen and onKey both branch on it.
    */
   private byte phase = 0;
   /**
    * Action menu for a normal role. onKey maps action 0 to entering the game, 1 to delete and 2 to
    * create.
    */
   private String[] roleMenuItems = new String[]{"Va\u0300o tro\u0300 ch\u01a1i", "Xo\u0301a nh\u00e2n v\u00e2\u0323t", "Ta\u0323o nh\u00e2n v\u00e2\u0323t"};
   /**
    * Menu for a role flagged needsRename. Each action is shifted by one: 0 opens the rename
    * dialog, 1 shows the bad name notice, 2 deletes and 3 creates.
    */
   private String[] renameMenuItems = new String[]{"S\u01b0\u0309a t\u00ean", "Va\u0300o tro\u0300 ch\u01a1i", "Xo\u0301a nh\u00e2n v\u00e2\u0323t", "Ta\u0323o nh\u00e2n v\u00e2\u0323t"};
   /**
    * Set true by the first successful create reply and never reset here.
    */
   static boolean roleCreated;
   /**
    * Counts the frames for which the delete error hint has been shown.
    */
   private byte errorFrames = 0;
   /**
    * Text typed in the shared editor, stored by onText only while mode is 2. It is sent as the
    * confirmation string with command 22.
    */
   private String inputText = "";
   /**
    * Prompt drawn above the input box in mode 2, taken from getDeleteHint(false).
    */
   private String statusText = "";
   private NameInputForm dialog = null;
   /**
    * Created on first use and reused for every later alert.
    */
   private Alert alert = null;


   /**
    * Copies the connection, reader and writer from the session. Because the writer is shared, each
    * send method resets it before writing its fields.
    */
   public CharacterSelectScreen(GameSession session) {
      String[] fieldLabels = new String[]{"Pha\u0301i", "Gi\u01a1\u0301i ti\u0301nh", "Qu\u00f4\u0301c gia", "T\u00ean"};
      String[] columnLabels = new String[]{"T\u00ean", "C\u00e2\u0301p", "Qu\u00f4\u0301c gia"};
      this.gameContext = session;
      this.connection = session.connection;
      this.packetReader = session.reader;
      this.packetWriter = session.writer;
   }

   /**
    * Releases every role avatar and creation template, the session's resources, the loading
    * frames, the player and the cached images. It runs the same release sequence that onKey runs
    * before leaving with stage 6, but it does not call leaveCharacterScreen.
    */
   public final void reset() {
      for (int slot = 0; slot < this.roleSlots.size(); ++slot) {
         AvatarView slotRole;
         if ((slotRole = (AvatarView)this.roleSlots.elementAt(slot)) != null) {
            slotRole.release();
         }
      }

      this.roleSlots.removeAllElements();
      if (this.templates != null) {
         for (int index = 0; index < this.templates.length; ++index) {
            if (this.templates[index] != null) {
               this.templates[index].release();
            }

            this.templates[index] = null;
         }
      }

      this.templates = null;
      this.gameContext.releaseResources();
      ScreenUtils.loadingFrameOne = null;
      ScreenUtils.loadingFrameTwo = null;
      this.gameContext.player = null;
      GameData.loadJobIcon(false);
      this.clearRoleImages();
      this.clearImages();
   }

   /**
    * resets the field, the loading progress and stage to 0, so mode -3 shows the loading screen
    * until a reply arrives. Images that are already loaded are kept, but the job and focus images
    * are reloaded each time.
    */
   public final void enterMode(byte newMode, byte newSubMode) {
      this.mode = newMode;
      this.subMode = newSubMode;
      this.fieldIndex = 0;
      ScreenUtils.loadingProgress = 0;
      this.stage = 0;
      switch(newMode) {
         // The loading screen restarts its frame count each time it is entered.
         case -3:
            this.frameCounter = 0;
            break;
         case 0:
            // List images load once and stay until clearImages drops them, so returning to the
            // list from a later screen does not reload them.
            if (this.roleListImage == null) {
               this.roleListImage = ScreenUtils.loadImage("/login/roleList.png");
            }

            if (this.selectionImage == null) {
               this.selectionImage = ScreenUtils.loadImage("/login/xuanzhong2.png");
            }
            break;
         case 1:
            if (this.createRoleImage == null) {
               this.createRoleImage = ScreenUtils.loadImage("/login/createRole.png");
            }

            // The array is sized from Constants.jobNames but four slots are filled directly, so
            // jobNames must have at least four entries or this throws.
            this.jobImages = new Image[Constants.jobNames.length];
            this.jobImages[0] = ScreenUtils.loadImage("/login/zy0.png");
            this.jobImages[1] = ScreenUtils.loadImage("/login/zy1.png");
            this.jobImages[2] = ScreenUtils.loadImage("/login/zy2.png");
            this.jobImages[3] = ScreenUtils.loadImage("/login/zy3.png");
            if (this.selectedImage == null) {
               this.selectedImage = ScreenUtils.loadImage("/login/xuanzhong1.png");
            }

            if (this.genderImage == null) {
               this.genderImage = ScreenUtils.loadImage("/login/men.png");
            }

            this.focusImages = new Image[3];
            this.focusImages[0] = ScreenUtils.loadImage("/login/focus0.png");
            this.focusImages[1] = ScreenUtils.loadImage("/login/focus1.png");
            this.focusImages[2] = ScreenUtils.loadImage("/login/focus2.png");
            // The panel is built only once per visit to the creation screen. It is discarded on
            // back or create, so the next visit loads it again and fills the hint with the
            // description of the current job.
            if (this.uiPanel == null) {
               this.uiPanel = null;
               this.uiPanel = new Stage();
               this.uiPanel.loadFromResource("/data/ui/createRole.bin");
               // Element 4 is the hint text box. It is placed at x 8, y 210, with width 240 - 2 *
               // 8 + 1 = 225 and height 73.
               Bounds box;
               (box = (TextBox)this.uiPanel.getElement((byte)4)).x = 8;
               box.y = 210;
               box.width = (short)(240 - 2 * box.x + 1);
               box.height = 73;
               this.setHint(0, this.fieldValue);
               this.resetScroll();
            }
            break;
         case 2:
            // Shows the shared text editor and registers this screen as its listener, so typed
            // text reaches onText and is kept in inputText.
            ScreenManager.textEditor.visible = true;
            ScreenManager.textEditor.listener = this;
            ScreenManager.textEditor.setText(this.inputText);
            // securityMode 0 means typing "delete", which is six characters. Otherwise a password
            // of up to 16 characters is typed.
            byte securityMode = this.gameContext.client.securityMode;
            this.gameContext.client.getClass();
            if (securityMode == 0) {
               ScreenManager.textEditor.setMaxLength(6);
            } else {
               ScreenManager.textEditor.setMaxLength(16);
            }
            break;
         default:
            break;
      }

   }

   /**
    * Handles one key for the current mode. The key is stored first, so every branch below reads
    * this.keyCode.
    */
   public final void onKey(int keyCode) {
      this.keyCode = keyCode;
      // A pending session message takes the key. It only dismisses the message, and the current
      // mode does not see the key.
      if (this.gameContext.hasMessage) {
         this.gameContext.hasMessage = false;
      } else {
         switch(this.mode) {
            case -4:
               // On the message screen, confirm with subMode 0 sends the delete request for
               // selectedRoleId and waits. Back with subMode 0 returns to the list, and either key
               // with subMode 1 returns to the creation form.
               if (this.keyCode == -6 || this.keyCode == -5) {
                  if (this.subMode == 0) {
                     this.sendRoleOperation(this.selectedRoleId, this.inputText);
                     this.enterMode((byte)-3, (byte)0);
                     return;
                  }

                  if (this.subMode == 1) {
                     this.enterMode((byte)1, (byte)-4);
                     return;
                  }
               } else if (this.keyCode == -7) {
                  if (this.subMode == 0) {
                     this.enterMode(this.subMode, (byte)-4);
                     return;
                  }

                  if (this.subMode == 1) {
                     this.enterMode((byte)1, (byte)-4);
                     return;
                  }
               }
               break;
            case -3:
               // While stage is 0 no reply has arrived, so every key is ignored.
               if (this.stage > 0) {
                  if (this.keyCode != -6 && this.keyCode != -5) {
                     if (this.keyCode == -7 && this.subMode == 0) {
                        // Back on rename questions 3 to 5 returns to the list. Back on stage 6
                        // asks for the role list again under subMode -5, whose reply either opens
                        // the list or starts creation.
                        if (this.stage != 3 && this.stage != 4 && this.stage != 5) {
                           if (this.stage == 6) {
                              this.phase = 0;
                              this.templates = null;
                              this.sendRoleQuery(false);
                              this.enterMode((byte)-3, (byte)-5);
                              return;
                           }
                        } else {
                           this.enterMode(this.subMode, (byte)-3);
                           return;
                        }
                     }
                  } else if (this.subMode == -5) {
                     this.active = false;
                     this.gameContext.app.stopAll();
                     return;
                  } else if (this.subMode == 0) {
                     // the chosen role's fields are copied into roleFields before everything is
                     // released, because the role object is released below with the rest.
                     if (this.stage == 6) {
                        AvatarView role;
                        if ((role = this.selectedRole()) != null) {
                           GameData.roleFields[0] = Integer.toString(role.id);
                           GameData.roleFields[GameData.roleNameIndex] = role.name;
                           GameData.roleFields[GameData.roleJobIndex] = String.valueOf(role.job);
                           GameData.roleFields[GameData.roleGenderIndex] = String.valueOf(role.gender);
                           GameData.roleFields[GameData.roleCountryIndex] = String.valueOf(role.country);
                           GameData.roleFields[GameData.roleLevelIndex] = String.valueOf(role.level);
                           this.phase = 0;

                           for (int slot = 0; slot < this.roleSlots.size(); ++slot) {
                              AvatarView slotRole;
                              if ((slotRole = (AvatarView)this.roleSlots.elementAt(slot)) != null) {
                                 slotRole.release();
                              }
                           }

                           this.roleSlots.removeAllElements();
                           if (this.templates != null) {
                              for (int index = 0; index < this.templates.length; ++index) {
                                 if (this.templates[index] != null) {
                                    this.templates[index].release();
                                 }

                                 this.templates[index] = null;
                              }
                           }

                           this.templates = null;
                           this.gameContext.releaseResources();
                           ScreenUtils.loadingFrameOne = null;
                           ScreenUtils.loadingFrameTwo = null;
                           this.gameContext.player = null;
                           // The role fields must be copied and the resources released before
                           // leaving the screen with code 16.
                           this.gameContext.leaveCharacterScreen((byte)16);
                           GameData.loadJobIcon(false);
                           return;
                        }
                     } else if (this.stage == 3 || this.stage == 4 || this.stage == 5) {
                        this.showDialog(null, null, true);
                        return;
                     }
                  } else {
                     // For other subModes, confirm returns to the screen named by subMode. A
                     // failed create, with subMode 1, goes back to the form and reopens the name
                     // dialog holding the current name.
                     if (this.subMode == 1) {
                        this.enterMode(this.subMode, (byte)-3);
                        this.showDialog(null, this.formValues[0], false);
                        return;
                     }

                     this.enterMode(this.subMode, (byte)-3);
                  }
               }
               break;
            case 0:
               // In the plain list, back leaves to the screen given by code -11 and marks the
               // account as logged in. Confirm on a filled slot opens its menu, while confirm on
               // an empty slot requests creation data and waits under subMode 1.
               if (this.phase == 0) {
                  switch(this.keyCode) {
                     case -7:
                        this.gameContext.leaveCharacterScreen((byte)-11);
                        GameData.loggedIn = true;
                        return;
                     case -6:
                     case -5:
                        AvatarView slotRole;
                        if ((slotRole = (AvatarView)this.roleSlots.elementAt(this.selectedSlot)) != null) {
                           if (slotRole.needsRename) {
                              this.menu = new Menu(this.renameMenuItems);
                           } else {
                              this.menu = new Menu(this.roleMenuItems);
                           }

                           this.phase = 1;
                           return;
                        }

                        this.requestTemplates();
                        this.enterMode((byte)-3, (byte)1);
                        return;
                     case -2:
                     case -1:
                        // Up and down move the highlight across the four slots.
                        this.selectedSlot = (byte)ScreenUtils.cycleIndexUpDown(this.selectedSlot, 4, this.keyCode);
                  }
               } else {
                  if (this.phase == 1) {
                     // The menu is only opened on a filled slot, so role is not null here.
                     AvatarView role = (AvatarView)this.roleSlots.elementAt(this.selectedSlot);
                     this.menu.handleKey(this.keyCode);
                     byte action;
                     // -1 means the menu produced no action for this key, and -2 means the menu
                     // was closed.
                     if ((action = this.menu.takePendingAction()) != -1) {
                        if (action == -2) {
                           this.menu = null;
                           this.phase = 0;
                        } else if (role.needsRename) {
                           if (action == 0) {
                              this.showDialog(null, null, true);
                           } else if (action == 1) {
                              this.phase = 3;
                           } else if (action == 2) {
                              if (role != null) {
                                 this.selectedRoleId = role.id;
                                 ScreenManager.textEditor.clear();
                                 this.closeInputBox();
                                 this.inputText = "";
                                 this.enterMode((byte)2, (byte)0);
                                 this.statusText = this.getDeleteHint(false);
                              }
                           } else if (action == 3) {
                              // Create proceeds only if some slot is empty. In this menu a full
                              // list leaves the screen unchanged, unlike the normal menu below,
                              // which shows the full notice.
                              for (int slot = 0; slot < this.roleSlots.size(); ++slot) {
                                 if (this.roleSlots.elementAt(slot) == null) {
                                    this.requestTemplates();
                                    this.enterMode((byte)1, (byte)0);
                                    return;
                                 }
                              }
                           }
                        } else if (action == 0) {
                           if (role != null) {
                              GameData.roleFields[0] = Integer.toString(role.id);
                              GameData.roleFields[GameData.roleNameIndex] = role.name;
                              GameData.roleFields[GameData.roleJobIndex] = String.valueOf(role.job);
                              GameData.roleFields[GameData.roleGenderIndex] = String.valueOf(role.gender);
                              GameData.roleFields[GameData.roleCountryIndex] = String.valueOf(role.country);
                              GameData.roleFields[GameData.roleLevelIndex] = String.valueOf(role.level);
                              this.phase = 0;
                              // Entering the game sends the account field values and role id,
                              // switches the session to its active state and hands control to the
                              // client.
                              this.gameContext.sendRoleInfo(GameData.fieldValues[2], GameData.fieldValues[1], GameData.roleFields[0]);
                              this.gameContext.setState(GameSession.MODE_ACTIVE);
                              this.gameContext.client.enterGame();
                           }
                        } else if (action == 1) {
                           if (role != null) {
                              this.selectedRoleId = role.id;
                              ScreenManager.textEditor.clear();
                              this.closeInputBox();
                              this.inputText = "";
                              this.enterMode((byte)2, (byte)0);
                              this.statusText = this.getDeleteHint(false);
                           }
                        } else if (action == 2) {
                           for (int slot = 0; slot < this.roleSlots.size(); ++slot) {
                              if (this.roleSlots.elementAt(slot) == null) {
                                 this.requestTemplates();
                                 this.enterMode((byte)1, (byte)0);
                                 return;
                              }
                           }

                           // every slot is taken
                           this.phase = 2;
                        }
                     }

                     // Clearing the action stops the same choice from running again on the next
                     // key.
                     if (this.menu != null) {
                        this.menu.clearPendingAction();
                     }

                     return;
                  }

                  // The full-list and bad-name notices close on confirm or back and return to the
                  // menu.
                  if (this.phase == 2) {
                     if (this.keyCode == -6 || this.keyCode == -5 || this.keyCode == -7) {
                        this.phase = 1;
                        return;
                     }
                  } else if (this.phase == 3) {
                     if (this.keyCode == -6 || this.keyCode == -5 || this.keyCode == -7) {
                        this.phase = 1;
                        return;
                     }
                  }
               }
               break;
            case 1:
               // The focus may not leave the form through the top of row 0 or the bottom of row 2.
               // A blocked key returns before any of the handling below.
               if (this.uiPanel != null) {
                  // the focus stays inside the first and the third row
                  if (this.keyCode == -1 && this.uiPanel.currentId == 0 || this.keyCode == -2 && this.uiPanel.currentId == 2) {
                     return;
                  }

                  this.uiPanel.dispatchKey(this.keyCode);
               }

               switch(this.keyCode) {
                  case -7:
                     // Back drops the panel, returns to the list under subMode 1 and frees the
                     // creation images. The list images may have been dropped by reply 18 and are
                     // reloaded by enterMode.
                     if (this.uiPanel != null) {
                        this.uiPanel.reset();
                        this.uiPanel = null;
                     }

                     this.enterMode((byte)0, (byte)1);
                     this.clearRoleImages();
                     return;
                  case -6:
                  case -5:
                     // Create needs a non-empty name. The panel is discarded before the request,
                     // and the loading screen waits for reply 16.
                     if (!this.formValues[0].equals("")) {
                        if (this.uiPanel != null) {
                           this.uiPanel.reset();
                           this.uiPanel = null;
                        }

                        this.sendCreateRole();
                        this.enterMode((byte)-3, (byte)1);
                        return;
                     }
                     break;
                  case -4:
                  case -3:
                     // Left and right change the focused value within the length of its own list.
                     // The value is then written back into the form, for example country row 2
                     // into formValues[3], and the job and country rows refresh the hint.
                     if (this.fieldIndex == 0) {
                        this.fieldValue = ScreenUtils.cycleIndexLeftRight(this.fieldValue, Constants.jobNames.length, keyCode);
                     } else if (this.fieldIndex == 1) {
                        this.fieldValue = ScreenUtils.cycleIndexLeftRight(this.fieldValue, Constants.genderNames.length, keyCode);
                     } else if (this.fieldIndex == 2) {
                        this.fieldValue = ScreenUtils.cycleIndexLeftRight(this.fieldValue, Constants.countryNames.length, keyCode);
                     }

                     if (this.fieldIndex >= 0 && this.fieldIndex <= 2) {
                        this.formValues[this.fieldIndex + 1] = String.valueOf(this.fieldValue);
                     }

                     if (this.fieldIndex == 0 || this.fieldIndex == 2) {
                        this.setHint(this.fieldIndex, this.fieldValue);
                     }

                     return;
                  case -2:
                  case -1:
                     // Runs after dispatchKey has moved the focus, so currentId is already the new
                     // row. The value is reloaded only for rows 0 to 2, and row 3 shows the name
                     // hint.
                     this.fieldIndex = this.uiPanel.currentId;
                     if (this.fieldIndex >= 0 && this.fieldIndex <= 2) {
                        this.fieldValue = Integer.parseInt(this.formValues[this.fieldIndex + 1]);
                     }

                     if (this.fieldIndex == 0 || this.fieldIndex == 2 || this.fieldIndex == 3) {
                        this.setHint(this.fieldIndex, this.fieldValue);
                     }

                     return;
                  // The pound key falls out of the switch into the name dialog, and any other key
                  // is ignored.
                  case Canvas.KEY_POUND:
                     break;
                  default:
                     return;
               }

               this.showDialog(null, this.formValues[0], false);
               return;
            case 2:
               // Keys are handled only while the editor accepts them.
               if (ScreenManager.textEditor.acceptsKeys) {
                  if (this.keyCode != -6 && this.keyCode != -5) {
                     if (this.keyCode == -7 && this.subMode == 0) {
                        this.enterMode(this.subMode, (byte)2);
                        this.closeInputBox();
                        this.inputText = "";
                     }
                  } else if (this.subMode == 0) {
                     // Confirm with an empty text opens a native entry form instead. It asks for
                     // the word delete with limit 6 or a password with limit 16, following
                     // securityMode.
                     if (this.keyCode == -5 && this.inputText.equals("")) {
                        this.dialog = null;
                        byte securityMode = this.gameContext.client.securityMode;
                        this.gameContext.client.getClass();
                        if (securityMode == 0) {
                           this.dialog = new NameInputForm(this, "Ha\u0303y nh\u00e2\u0323p delete", "", 6, 0);
                        } else {
                           this.dialog = new NameInputForm(this, "Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p", "", 16, 0);
                        }

                        Display.getDisplay(this.gameContext.app.midlet).setCurrent(this.dialog);
                     } else {
                        byte securityMode = this.gameContext.client.securityMode;
                        this.gameContext.client.getClass();
                        boolean valid;
                        // with securityMode 0 the text must be exactly "delete". Otherwise it
                        // needs 6 to 15 characters.
                        if (securityMode == 0) {
                           valid = this.inputText.equals("delete");
                        } else if (this.inputText.equals("")) {
                           valid = false;
                        } else if (this.inputText.length() >= 6 && this.inputText.length() < 16) {
                           valid = true;
                        } else {
                           valid = false;
                        }

                        // An accepted text sends command 22 and clears the input. A rejected one
                        // leaves everything in place and starts the error hint.
                        if (valid) {
                           this.sendRoleOperation(this.selectedRoleId, this.inputText);
                           this.enterMode((byte)-3, (byte)0);
                           this.closeInputBox();
                           this.inputText = "";
                           this.phase = 0;
                        } else {
                           this.errorShown = 1;
                        }
                     }
                  }
               }

               // Every key in mode 2 also reaches the editor, after the checks above have run.
               ScreenManager.textEditor.handleKey(this.keyCode);
               break;
            default:
               break;
         }

      }
   }

   /**
    * true gives the short error hint, false the prompt shown above the input box. The choice
    * follows securityMode as in mode 2.
    */
   private String getDeleteHint(boolean isError) {
      String text = isError ? "Ha\u0303y nh\u00e2\u0323p delete." : "Xo\u0301a nh\u00e2n v\u00e2\u0323t kh\u00f4ng th\u00ea\u0309 ti\u0300m la\u0323i, ha\u0303y nh\u00e2\u0323p delete \u0111\u00ea\u0309 xa\u0301c nh\u00e2\u0323n.";
      byte securityMode = this.gameContext.client.securityMode;
      this.gameContext.client.getClass();
      if (securityMode != 0) {
         text = isError ? "Nh\u00e2\u0323p 6-12 ky\u0301 t\u01b0\u0323 m\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p" : "Vi\u0300 an toa\u0300n ta\u0300i khoa\u0309n cu\u0309a ba\u0323n, m\u01a1\u0300i ba\u0323n nh\u00e2\u0323p m\u00e2t kh\u00e2\u0309u cao c\u00e2\u0301p:";
      }

      return text;
   }

   /**
    * Returns null for an empty slot. Vector.elementAt throws if roleSlots has fewer entries than
    * selectedSlot + 1, as it does before the first role list reply.
    */
   public final AvatarView selectedRole() {
      return (AvatarView)this.roleSlots.elementAt(this.selectedSlot);
   }

   /**
    * Draws the current mode. For mode -3, drawing also advances the screen once a reply has set
    * stage, so some screen changes happen here and not in onResponse.
    */
   public final void paint(Graphics g) {
      if (this.active) {
         ++this.frameCounter;
         if (this.frameCounter > 10) {
            this.frameCounter = 0;
         }

         g.setFont(GameData.smallFont);
         // Kept for the mode 1 branch, which draws through the field and not the parameter.
         this.graphics = g;
         switch(this.mode) {
            case -3:
               // Stage 0 means no reply yet, and -1 shows a fixed notice with empty soft keys.
               if (this.stage == 0) {
                  ScreenUtils.drawLoading(g);
                  break;
               }

               if (this.stage == -1) {
                  ScreenUtils.drawTimedNotice(g, "Phu\u0300 h\u01a1\u0323p");
                  ScreenUtils.drawSoftKeys(null, null, g);
                  return;
               }

               g.setColor(16777215);
               String text = "";
               boolean showText = false;
               // Stage 10 shows its text whatever the subMode.
               if (this.stage == 10) {
                  text = "M\u00e2\u0301t k\u00ea\u0301t n\u00f4\u0301i!";
                  showText = true;
               }

               switch(this.subMode) {
                  case -5:
                     // A role list with an empty first slot has no roles at all, so creation data
                     // is requested at once. Otherwise the list opens.
                     if (this.stage == 1) {
                        if (this.roleSlots.elementAt(0) == null) {
                           this.requestTemplates();
                           this.enterMode((byte)-3, (byte)1);
                           return;
                        }

                        this.enterMode((byte)0, (byte)-5);
                        break;
                     }

                     if (this.stage == 2) {
                        text = "Ta\u0309i th\u00e2\u0301t ba\u0323i";
                        showText = true;
                     } else if (this.stage == 3) {
                        text = "Phi\u00ean ba\u0309n qua\u0301 th\u00e2\u0301p";
                        showText = true;
                     }
                     break;
                  case 0:
                     if (this.stage == 1) {
                        // Stages 1 to 2 are delete results. Stages 3 to 6 come from the rename
                        // reply and are drawn as questions.
                        this.enterMode((byte)0, (byte)-3);
                        text = "Xo\u0301a tha\u0300nh c\u00f4ng";
                        showText = false;
                     } else if (this.stage == 2) {
                        text = "Xo\u0301a th\u00e2\u0301t ba\u0323i";
                        showText = true;
                     } else if (this.stage == 3) {
                        text = "T\u00ean nh\u00e2n v\u00e2\u0323t tr\u00f4\u0301ng ho\u0103\u0323c v\u01b0\u01a1\u0323t qua\u0301 \u0111\u00f4\u0323 da\u0300i cho phe\u0301p, co\u0301 s\u01b0\u0309a t\u00ean kh\u00f4ng?";
                        showText = true;
                     } else if (this.stage == 4) {
                        text = "T\u00ean nh\u00e2n v\u00e2\u0323t co\u0301 ky\u0301 t\u01b0\u0323 phi pha\u0301p, co\u0301 s\u01b0\u0309a t\u00ean kh\u00f4ng?";
                        showText = true;
                     } else if (this.stage == 5) {
                        text = "T\u00ean nh\u00e2n v\u00e2\u0323t \u0111a\u0303 t\u00f4\u0300n ta\u0323i, co\u0301 s\u01b0\u0309a t\u00ean kh\u00f4ng?";
                        showText = true;
                     } else if (this.stage == 6) {
                        text = "S\u01b0\u0309a t\u00ean nh\u00e2n v\u00e2\u0323t tha\u0300nh c\u00f4ng, \u0111\u0103ng nh\u00e2\u0323p kh\u00f4ng?";
                        showText = true;
                     }
                     break;
                  case 1:
                     // A successful create returns to the list, where the new role is already
                     // selected.
                     if (this.stage == 1) {
                        this.enterMode((byte)0, (byte)1);
                     } else if (this.stage == 2) {
                        text = "T\u00ean nh\u00e2n v\u00e2\u0323t \u0111a\u0303 t\u00f4\u0300n ta\u0323i, ha\u0303y cho\u0323n t\u00ean kha\u0301c!";
                        showText = true;
                     } else if (this.stage == 3) {
                        text = "Ta\u0323o th\u00e2\u0301t ba\u0323i";
                        showText = true;
                     } else if (this.stage == 4) {
                        text = "T\u00ean nh\u00e2n v\u00e2\u0323t na\u0300y kh\u00f4ng th\u00ea\u0309 \u0111\u0103ng ky\u0301, ha\u0303y \u0111\u00f4\u0309i  t\u00ean kha\u0301c!";
                        showText = true;
                     }
                     break;
                  default:
                     break;
               }

               if (showText) {
                  // Rename questions use dialog style 3, matching the confirm and back handling in
                  // onKey, and every other text uses style 0.
                  if (this.subMode == 0 && (this.stage == 6 || this.stage == 5 || this.stage == 4 || this.stage == 3)) {
                     ScreenUtils.drawDialogButtons(g, text, (byte)3);
                     return;
                  }

                  ScreenUtils.drawDialogButtons(g, text, (byte)0);
               }
               break;
            case -4:
               ScreenUtils.drawDialogButtons(g, this.message, (byte)3);
               break;
            case 0:
               this.drawScreen(g);
               break;
            case 1:
               // The form is drawn only after reply 18 has filled templates. Until then mode 1
               // draws nothing.
               if (this.templates != null) {
                  this.graphics.drawImage(this.createRoleImage, 1, 0, GameData.textAnchor);
                  ScreenUtils.drawWindowFrame(0, 0, 240, ScreenUtils.headerHeight, 2828325, 2637893, this.graphics);
                  ScreenUtils.drawCharsText("Ta\u0323o nh\u00e2n v\u00e2\u0323t", 120, 5, GameData.centerAnchor, 16762624, this.graphics);
                  ScreenUtils.drawSoftKeysColor("Nh\u00e2\u0323p", "quay l\u1ea1i", this.graphics);
                  // The form strings are parsed every frame. For example, job 2 shows templates[4]
                  // on the left and templates[5] on the right.
                  int job = Integer.parseInt(this.formValues[1]);
                  int gender = Integer.parseInt(this.formValues[2]);
                  int country = Integer.parseInt(this.formValues[3]);
                  AvatarView leftRole = this.templates[job << 1];
                  AvatarView rightRole = this.templates[(job << 1) + 1];
                  // The gender marker sits at x 17 + 115 = 132 for gender 0 and at x 17 otherwise.
                  this.graphics.drawImage(this.genderImage, 17 + (gender == 0 ? 1 : 0) * 115, 28, GameData.textAnchor);
                  if (leftRole != null) {
                     drawRole(this.graphics, 63, 110, leftRole, (byte)3);
                  }

                  if (rightRole != null) {
                     drawRole(this.graphics, 178, 110, rightRole, (byte)3);
                  }

                  // The focus bar for row r is at y 144 + 28 * r, and row 2 is raised by 3, which
                  // gives 144, 172 and 197. focusImages has three entries, indexed by currentId.
                  int focusY = 144;
                  if (this.uiPanel.currentId == 2) {
                     focusY -= 3;
                  }

                  this.graphics.drawImage(this.focusImages[this.uiPanel.currentId], 3, focusY + this.uiPanel.currentId * 28, GameData.textAnchor);

                  int index;
                  for (index = 0; index < Constants.jobNames.length; ++index) {
                     if (job == index) {
                        this.graphics.drawImage(this.jobImages[index], 20, 45, GameData.textAnchor);
                        this.graphics.drawImage(this.jobImages[index], 140, 45, GameData.textAnchor);
                        // The selected marker is at x 53 + 47 * index while labels start at 55 +
                        // 48 * index. For index 2 these are 147 and 151.
                        this.graphics.drawImage(this.selectedImage, 53 + index * 47, 136, GameData.textAnchor);
                     }

                     ScreenUtils.drawScrollingLabel(Constants.jobNames[index], 55 + index * 48, 135, 42, this.graphics);
                  }

                  // Gender options are fixed text in row y 165, and the marker moves with the
                  // gender value.
                  this.graphics.drawImage(this.selectedImage, 53 + gender * 47, 164, GameData.textAnchor);
                  ScreenUtils.drawCharsText("Nam,", 65, 165, 0, 16777215, this.graphics);
                  ScreenUtils.drawCharsText("N\u01b0\u0303", 113, 165, 0, 16777215, this.graphics);

                  for (index = 0; index < Constants.countryNames.length; ++index) {
                     if (country == index) {
                        this.graphics.drawImage(this.selectedImage, 53 + index * 47, 190, GameData.textAnchor);
                     }

                     ScreenUtils.drawScrollingLabel(Constants.countryNames[index], 55 + index * 48, 190, 42, this.graphics);
                  }

                  this.graphics.setColor(GameData.colorCream);
                  if (this.uiPanel != null) {
                     this.uiPanel.paint(this.graphics);
                     // While the text box itself has focus it is outlined and the hint does not
                     // scroll.
                     if (this.uiPanel.currentId == 4) {
                        Bounds box = (TextBox)this.uiPanel.getElement((byte)4);
                        this.graphics.setColor(5439234);
                        this.graphics.drawRect(box.x, box.y + 3, box.width, box.height);
                     }
                  }

                  if (this.uiPanel == null || this.uiPanel.currentId == 4) {
                     break;
                  }

                  // scroll the hint text one line every scrollPeriod frames
                  if (this.uiPanel != null) {
                     TextBox textBox = (TextBox)this.uiPanel.getElement((byte)4);
                     ++this.scrollTimer;
                     if (this.scrollTimer >= this.scrollPeriod) {
                        this.scrollTimer = 0;
                        if (textBox.scrollLine >= textBox.lineCount) {
                           textBox.scrollLine = 1;
                           return;
                        }

                        ++textBox.scrollLine;
                     }
                  }
               }
               break;
            case 2:
               // For a delete started from the list, the list is drawn behind the input dialog.
               if (this.subMode == 0) {
                  this.drawScreen(g);
               }

               ScreenUtils.drawCenteredDialog(g, this.statusText, this.inputText);
               // errorFrames is incremented before the test, so the hint shows on frames 1 to 7.
               // On the eighth frame both counters reset.
               if (this.errorShown == 1) {
                  String hintText = this.getDeleteHint(true);
                  ++this.errorFrames;
                  if (this.errorFrames < 8) {
                     g.setColor(3932168);
                     g.fillRect(20, 140, 200, 40);
                     // The hint is centred on x 120. A text 100 pixels wide starts at x 70.
                     ScreenUtils.drawCharsText(hintText, 120 - ScreenUtils.stringWidth(hintText) / 2, 150, 20, 16777215, g);
                  } else {
                     this.errorFrames = 0;
                     this.errorShown = 0;
                  }
               }
               break;
            default:
               break;
         }
      }

   }

   /**
    * Chooses the hint for a form row. Field 0 indexes descriptions by job and field 2 indexes
    * countryDescriptions by country, so value must be valid for that array. Field 1 matches no
    * branch and reuses the previous hint.
    */
   private void setHint(int field, int value) {
      if (field == 3) {
         this.hint = "T\u00ean do ch\u01b0\u0303, s\u00f4\u0301, ch\u01b0\u0303 ha\u0301n ta\u0323o tha\u0300nh va\u0300 kh\u00f4ng qua\u0301 6 ky\u0301 t\u01b0\u0323.";
      } else if (field == 0) {
         this.hint = this.descriptions[value];
      } else if (field == 2) {
         this.hint = Constants.countryDescriptions[value];
      }

      if (this.uiPanel != null) {
         TextBox textBox = (TextBox)this.uiPanel.getElement((byte)4);
         if (this.hint != null && !"".equals(this.hint)) {
            textBox.lineCount = 0;
            textBox.setText(this.hint);
            this.resetScroll();
         }
      }

   }

   /**
    * Dropping these references makes enterMode load the list images again on the next visit to the
    * list.
    */
   private void clearImages() {
      this.roleListImage = null;
      this.selectionImage = null;
   }

   /**
    * Dropping these makes enterMode load the creation images again. jobImages and focusImages are
    * rebuilt on every entry to mode 1 anyway.
    */
   private void clearRoleImages() {
      this.createRoleImage = null;
      this.jobImages = null;
      this.selectedImage = null;
      this.genderImage = null;
      this.focusImages = null;
   }

   private void resetScroll() {
      this.scrollTimer = 0;
      if (this.uiPanel != null) {
         TextBox textBox;
         (textBox = (TextBox)this.uiPanel.getElement((byte)4)).scrollLine = 1;
      }
   }

   /**
    * Draws an avatar at the given point with fixed drawing arguments 2 and 3, and draws nothing
    * for a null role.
    */
   private static void drawRole(Graphics g, int x, int y, AvatarView role, byte anchor) {
      if (role != null) {
         role.draw(g, x, y, 2, 3);
      }

   }

   /**
    * Draws the four slot rows. The highlighted filled slot also shows job, level, country and map
    * at the bottom, with its avatar at 167, 143. A highlighted empty slot switches the soft key
    * label to create.
    */
   private void drawRoleList(Graphics g) {
      g.drawImage(this.roleListImage, 1, 0, GameData.textAnchor);
      ScreenUtils.drawWindowFrame(0, 0, 240, ScreenUtils.headerHeight, 2828325, 2637893, g);
      ScreenUtils.drawCharsText(title, 120, 5, GameData.centerAnchor, 16762624, g);
      ScreenUtils.drawSoftKeysColor("Thao ta\u0301c", "quay l\u1ea1i", g);

      try {
         this.roleSlots.elementAt(this.selectedSlot);
      } catch (Exception e) {
      }

      // Reads exactly four slots, so roleSlots must hold at least four entries. For slot 3 the
      // highlight is at y 48 + 78 = 126 and the name at y 50 + 75 = 125.
      for (int slot = 0; slot < 4; ++slot) {
         AvatarView role = (AvatarView)this.roleSlots.elementAt(slot);
         if (this.selectedSlot == slot) {
            g.drawImage(this.selectionImage, 18, 48 + slot * 26, GameData.textAnchor);
            if (role != null) {
               g.setColor(16777215);
               ScreenUtils.drawClippedText(g, role.name, 20, 50 + slot * 25, 60, 20, 10, 16777215, 16777215, true);
               g.setColor(16777215);
               g.drawString(new StringBuffer(String.valueOf(Constants.jobNames[role.job])).append("  ").append(role.level).append("C\u00e2\u0301p").append("  ").append(Constants.countryNames[role.country]).toString(), 20, 230, 0);
               g.drawString(new StringBuffer("\u01a0\u0309 ba\u0309n \u0111\u00f4\u0300").append(role.mapName).toString(), 20, 250, 0);
               drawRole(g, 167, 143, role, (byte)3);
               continue;
            }

            ScreenUtils.drawSoftKeysColor("Ta\u0323o", "quay l\u1ea1i", g);
         } else if (role != null) {
            g.setColor(16777215);
            ScreenUtils.drawClippedText(g, role.name, 20, 50 + slot * 25, 60, 20, 10, 16777215, 16777215, true);
            continue;
         }

         ScreenUtils.drawScrollingLabel("Ta\u0323o", 25, 50 + slot * 25, 60, g);
      }

   }

   private void drawMenu(Graphics g) {
      this.drawRoleList(g);
      this.menu.paint(g);
   }

   /**
    * Draws the list with the overlay chosen by phase. Phases 2 and 3 draw the menu and then their
    * notice on top.
    */
   private void drawScreen(Graphics g) {
      if (this.phase == 0) {
         this.drawRoleList(g);
      } else if (this.phase == 1) {
         this.drawMenu(g);
      } else if (this.phase == 2) {
         this.drawMenu(g);
         ScreenUtils.drawDialogButtons(g, "Nh\u00e2n v\u00e2\u0323t \u0111a\u0303 \u0111\u00e2\u0300y!", (byte)3);
      } else if (this.phase == 3) {
         this.drawMenu(g);
         ScreenUtils.drawDialogButtons(g, "T\u00ean ba\u0323n kh\u00f4ng phu\u0300 h\u01a1\u0323p quy \u0111i\u0323nh ha\u0303y s\u01b0\u0309a t\u00ean kha\u0301c!", (byte)3);
      }

      // A pending session message is drawn above everything, and the next key in onKey dismisses
      // it.
      if (this.gameContext.hasMessage) {
         ScreenUtils.drawDialogButtons(g, this.gameContext.messageText, (byte)1);
      }

   }

   /**
    * Called by the text editor on each change. Text is kept only while the confirmation entry is
    * open.
    */
   public final void onText(String inputText) {
      if (this.mode == 2) {
         this.inputText = inputText;
      }

   }

   /**
    * Asks for creation data with an empty body. The reply is handled as command 18.
    */
   private void requestTemplates() {
      this.packetWriter.reset();
      this.connection.send(18, this.packetWriter.toByteArray());
   }

   /**
    * Sends command 16 with the account field value as an int, then the name, then the job, gender
    * and country bytes. formValues 1 to 3 must parse as bytes.
    */
   private void sendCreateRole() {
      this.stage = 0;
      this.packetWriter.reset();
      this.packetWriter.writeInt(Integer.parseInt(GameData.fieldValues[2]));
      this.packetWriter.writeString(this.formValues[0]);
      this.packetWriter.writeByte(Byte.parseByte(this.formValues[1]));
      this.packetWriter.writeByte(Byte.parseByte(this.formValues[2]));
      this.packetWriter.writeByte(Byte.parseByte(this.formValues[3]));
      this.connection.send(16, this.packetWriter.toByteArray());
   }

   /**
    * Sends command 22 with the role id and the confirmation text. Its reply is handled as command
    * 22, which removes the selected slot on success.
    */
   private void sendRoleOperation(int roleId, String password) {
      this.stage = 0;
      this.packetWriter.reset();
      this.packetWriter.writeInt(roleId);
      this.packetWriter.writeString(password);
      this.connection.send(22, this.packetWriter.toByteArray());
   }

   /**
    * Requests the role list with one boolean. The reply is handled as command 20.
    */
   final void sendRoleQuery(boolean flag) {
      this.stage = 0;
      this.packetWriter.reset();
      this.packetWriter.writeBoolean(flag);
      this.connection.send(20, this.packetWriter.toByteArray());
   }

   // Server replies: 16 create, 18 creation data, 20 role list, 22 delete, 303 rename.
   public final void onResponse(int command) {
      switch(command) {
         case 16: {
            byte result;
            // Result 1 means success. The template matching the chosen job and gender becomes the
            // new role, and the id and map name are then read from the reply in that order.
            if ((result = this.packetReader.readByte()) == 1) {
               roleCreated = true;
               ++this.roleCount;
               new AvatarView();
               int job = Integer.parseInt(this.formValues[1]);
               int gender;
               AvatarView role;
               if ((gender = Integer.parseInt(this.formValues[2])) == 0) {
                  role = this.templates[job << 1];
               } else {
                  role = this.templates[(job << 1) + 1];
               }

               role.id = this.packetReader.readInt();
               role.mapName = this.packetReader.readString();
               role.country = Byte.parseByte(this.formValues[3]);
               role.name = this.formValues[0];
               role.gender = Byte.parseByte(this.formValues[2]);

               // The new role takes the first empty slot and becomes the selection. With no empty
               // slot it is not stored in the list.
               for (int slot = 0; slot < this.roleSlots.size(); ++slot) {
                  if (this.roleSlots.elementAt(slot) == null) {
                     this.roleSlots.setElementAt(role, slot);
                     this.selectedSlot = (byte)slot;
                     break;
                  }
               }

               // Every other template is released, but the chosen one is kept because it now lives
               // in roleSlots.
               if (this.templates != null) {
                  for (int index = 0; index < this.templates.length; ++index) {
                     if (this.templates[index] != null && this.templates[index] != role) {
                        this.templates[index].release();
                     }

                     this.templates[index] = null;
                  }

                  this.templates = null;
               }

               this.formValues[0] = "";
               this.stage = 1;
               GameData.roleFields[0] = Integer.toString(role.id);
               GameData.roleFields[GameData.roleNameIndex] = role.name;
               GameData.roleFields[GameData.roleJobIndex] = String.valueOf(job);
               GameData.roleFields[GameData.roleGenderIndex] = String.valueOf(role.gender);
               GameData.roleFields[GameData.roleCountryIndex] = String.valueOf(role.country);
               GameData.roleFields[GameData.roleLevelIndex] = String.valueOf(role.level);
               // enterMode sets stage back to 0, so the loading view shows until a later reply
               // sets stage again.
               this.gameContext.sendRoleInfo(GameData.fieldValues[2], GameData.fieldValues[1], GameData.roleFields[0]);
               this.enterMode((byte)-3, (byte)1);
               break;
            }

            // Result 4 becomes stage 2, 5 becomes stage 4, and any other failure becomes stage 3.
            // paint shows each with its own text under subMode 1.
            if (result == 4) {
               this.stage = 2;
               break;
            }

            if (result == 5) {
               this.stage = 4;
               break;
            }

            this.stage = 3;
            return;
         }
         case 18: {
            // The templates must be decoded before the two trailing bytes, which are read as
            // default country and then default job.
            if (this.packetReader.readByte() == 1) {
               RoleListDecoder decoder;
               (decoder = new RoleListDecoder()).readTemplates(this.packetReader);
               this.templates = decoder.getTemplates();
               byte defaultCountry = this.packetReader.readByte();
               byte defaultJob = this.packetReader.readByte();
               this.formValues[0] = "";
               this.formValues[1] = String.valueOf(defaultJob);
               this.formValues[3] = String.valueOf(defaultCountry);
               this.fieldIndex = 0;
               this.fieldValue = defaultJob;
               this.setHint(this.fieldIndex, this.fieldValue);
               this.stage = 1;
               this.phase = 0;
            } else {
               this.stage = 2;
            }

            if (this.roleListImage != null) {
               this.clearImages();
            }

            // the switch to the creation screen also happens on failure. paint only draws that
            // screen once templates is non-null.
            this.enterMode((byte)1, (byte)0);
            return;
         }
         case 20: {
            byte result;
            if ((result = this.packetReader.readByte()) == 1) {
               // The slots are rebuilt as exactly four nulls and then filled in order, so the
               // reply must carry no more than four roles.
               this.tempList.removeAllElements();
               this.roleSlots.removeAllElements();

               for (int slot = 0; slot < 4; ++slot) {
                  this.roleSlots.addElement(null);
               }

               RoleListDecoder decoder;
               (decoder = new RoleListDecoder()).readRoles(this.packetReader);
               AvatarView[] received = decoder.getRoles();

               for (int slot = 0; slot < received.length; ++slot) {
                  this.roleSlots.setElementAt(received[slot], slot);
               }

               this.stage = 1;
               break;
            }

            // Result 0 becomes stage 2, -1 becomes stage 3 and -2 becomes stage -1. Any other code
            // leaves stage at 0.
            if (result == 0) {
               this.stage = 2;
               break;
            }

            if (result == -1) {
               this.stage = 3;
               break;
            }

            if (result == -2) {
               this.stage = -1;
            }

            return;
         }
         case 22: {
            byte result;
            if ((result = this.packetReader.readByte()) == 1) {
               // The role is removed from RoleCache by id before its avatar is released and its
               // slot cleared.
               RoleCache.removeRole(((AvatarView)this.roleSlots.elementAt(this.selectedSlot)).id);
               ((AvatarView)this.roleSlots.elementAt(this.selectedSlot)).release();
               this.roleSlots.setElementAt(null, this.selectedSlot);
               --this.roleCount;
               // move the remaining roles to the front and pad back to the old size
               Vector compacted = new Vector();
               // For example, deleting B from [A, B, C, null] gives [A, null, C, null], which
               // compacts to [A, C] and is padded to [A, C, null, null].
               int size = this.roleSlots.size();

               for (int slot = 0; slot < size; ++slot) {
                  if (this.roleSlots.elementAt(slot) != null) {
                     compacted.addElement(this.roleSlots.elementAt(slot));
                  }
               }

               // Padding relies on elementAt throwing for each index past the end of the compacted
               // list.
               for (int slot = 0; slot < size; ++slot) {
                  try {
                     compacted.elementAt(slot);
                  } catch (Exception e) {
                     compacted.addElement(null);
                  }
               }

               this.roleSlots = compacted;
               this.selectedSlot = 0;
               this.gameContext.showMessage("Xo\u0301a tha\u0300nh c\u00f4ng");
            } else if (result == 0) {
               this.gameContext.showMessage("Xo\u0301a th\u00e2\u0301t ba\u0323i");
            } else if (result == 2) {
               this.gameContext.showMessage("M\u00e2\u0323t kh\u00e2\u0309u cao c\u00e2\u0301p l\u00f4\u0303i!");
            } else if (result == 101) {
               // Result 101 carries its own message text in the reply.
               this.gameContext.showMessage(this.packetReader.readString());
            }

            // Every result, including unknown ones, returns to the list, where the session message
            // is shown until the next key.
            this.enterMode((byte)0, (byte)-4);
            return;
         }
         case GameSession.RENAME: {
            byte result;
            // Result 1 becomes stage 6, -1 becomes 3, -2 becomes 4 and -3 becomes 5. The matching
            // questions are drawn only while mode is -3 with subMode 0.
            if ((result = this.packetReader.readByte()) == 1) {
               this.stage = 6;
               return;
            }

            if (result == -1) {
               this.stage = 3;
               return;
            }

            if (result == -2) {
               this.stage = 4;
               return;
            }

            if (result == -3) {
               this.stage = 5;
            }
            break;
         }
         default:
            break;
      }

   }

   /**
    * Closes the shared editor and hides it so it no longer draws or takes keys.
    */
   private void closeInputBox() {
      ScreenManager.textEditor.close();
      ScreenManager.textEditor.visible = false;
   }

   /**
    * Shows the text in the reused alert with a fixed timeout of 2000 ms on the MIDlet's display.
    */
   public final void showAlert(String text, int duration) {
      if (this.alert == null) {
         this.alert = new Alert("");
      }

      this.alert.setString(text);
      this.alert.setTimeout(2000);
      Display.getDisplay(GameMIDlet.getInstance()).setCurrent(this.alert);
   }

   /**
    * A new NameInputForm is built for each call and made the current displayable. rename selects
    * whether it edits an existing role's name or the name of a new role.
    */
   private void showDialog(String caption, String text, boolean rename) {
      this.dialog = null;
      this.dialog = new NameInputForm(this, null, text, rename);
      Display.getDisplay(GameMIDlet.getInstance()).setCurrent(this.dialog);
   }

   /**
    * Makes the session's client the current displayable again after a native form.
    */
   public final void returnToGame() {
      Display.getDisplay(GameMIDlet.getInstance()).setCurrent(this.gameContext.client);
   }

   /**
    * Static accessors that let other classes reach the private info item and the create request.
    */
   static void setInfoItem(CharacterSelectScreen screen, StringItem item) {
      screen.infoItem = item;
   }

   static StringItem getInfoItem(CharacterSelectScreen screen) {
      return screen.infoItem;
   }

   static void requestCreate(CharacterSelectScreen screen) {
      screen.sendCreateRole();
   }
}
