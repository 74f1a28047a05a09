/*
 * Runs a recharge screen as a state machine over state and subState. requestMenu sends command
 * 497, and its reply fills label and code arrays and builds the menu. Row 5 opens an SMS notice
 * (state 2); any other row opens a card form (state 1). The form sends command 470, and the notice
 * sends 508, whose reply gives the number and text handed to SmsSender. LoginView.networkBusy is
 * set on each send and cleared on each reply; while it is set, keys are ignored and paint draws a
 * slider.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class RechargeMenu implements Screen {
	private static final String[] NAPTHE_LIST;
			
	private GameSession client;
	/**
	 * 0 shows the menu, 1 the card form, 2 the SMS notice.
	 */
	private byte state = 0;
	/**
	 * 0 while the dialog is in use; nonzero once a reply message is drawn over it, and then only
	 * -7 acts.
	 */
	private byte subState = 0;
	private String message = "";
	
	/**
	 * Only ever set to -1 here; paint and handleKey act only while it is -1.
	 */
	private byte mode = -1;
	private Stage dialog;
	private int frameCounter = 0;
	
	/**
	 * Parallel with valueCodes: the menu shows the codes, while a chosen row stores the label at
	 * the same index.
	 */
	private String[] valueLabels;

	private String[] valueCodes;

	private String selectedValue = "";
	
	/**
	 * Both the count and the offset of the form's inputs: elements 3 to 5 follow the three label
	 * tables at 0 to 2.
	 */
	private byte fieldCount = 3;
	
	private Menu menu = null;
	
	private String destination;
	private String payload;
	
	static {
		NAPTHE_LIST = (new String[] {"mobi", "vina", "viettel", "vtc", "gate", "sms"});
	}
	
	public RechargeMenu(final GameSession client) {
		this.client = client;
	}

	public final void paint(final Graphics g) {
		if(mode == -1) {
			if (state == 0) {
				if(menu != null)
					menu.paint(g);
			} else if (state == 1) {
				ScreenUtils.drawScreenTitle("Ta\u0300i khoa\u0309n na\u0323p", g);
				ScreenUtils.drawSoftKeys("Na\u0323p the\u0309", "quay l\u1ea1i", g);
				if(dialog != null) {
					dialog.paint(g);
					if(subState != 0)
						ScreenUtils.drawDialogButtons(g, message, (byte)1);
				}
			} else if (state == 2) {
				ScreenUtils.drawScreenTitle("Ta\u0300i khoa\u0309n na\u0323p", g);
				ScreenUtils.drawSoftKeys("G\u1eedi tin nh\u1eafn", "quay l\u1ea1i", g);
				if(dialog != null) {
					dialog.paint(g);
	    			if(subState != 0)
	    				ScreenUtils.drawDialogButtons(g, message, (byte)1);
				}
			} 
		}
		
		if(LoginView.networkBusy)
			ScreenUtils.drawPageSlider(frameCounter, g);
		
		frameCounter++;
		// On reaching Integer.MAX_VALUE the counter restarts at 0 and networkBusy is also cleared.
		if(frameCounter >= Integer.MAX_VALUE) {
			frameCounter = 0;
			LoginView.networkBusy = false;
		}
	}
	
    public final void handleKey(final int keyCode) {
    	if(LoginView.networkBusy) return;	
    	
		if(mode == -1) {
	    	if (state == 0) {
	    		// The menu exists only after reply 497; the busy flag set by requestMenu holds
	    		// keys back until then.
	    		menu.handleKey(keyCode);
		    	byte index;
		    	// -1 means no row was chosen and -2 leaves for screen 3; any other value is a row
		    	// index.
		    	if ((index = (menu.takePendingAction())) != -1) {
                	if (index == -2)
                        client.setScreen((byte)3, true);
                    else if (index == 5) {
                    	if (dialog != null) dialog = null;
                        dialog = new Stage();
                        dialog.loadFromResource("/data/ui/sms_recharge.bin");
                        ((TextBox)dialog.getElement((byte)0)).setLines(new String[] {
                        		"1. Ng\u01b0\u1eddi ch\u01a1i c\u00f3 c\u1ea5p \u0111\u1ed9 20 tr\u1edf l\u00ean m\u1edbi c\u00f3 th\u1ec3 n\u1ea1p ti\u1ec1n qua SMS", 
                        		"2. Ng\u01b0\u1eddi ch\u01a1i ch\u1ec9 c\u00f3 th\u1ec3 s\u1eed d\u1ee5ng t\u1ed1i \u0111a 5 SMS/ng\u00e0y", 
                        		"3. Ng\u01b0\u1eddi ch\u01a1i ch\u1ec9 c\u00f3 th\u1ec3 s\u1eed d\u1ee5ng t\u1ed1i \u0111a 50 SMS/th\u00e1ng", 
                        		"4. C\u00e1c tin nh\u1eafn g\u1eedi \u0111\u1ebfn h\u1ec7 th\u1ed1ng ph\u1ea3i c\u00e1ch nhau t\u1ed1i thi\u1ec3u 1 ti\u1ebfng",
                        		"5. V\u1edbi m\u1ed7i tin nh\u1eafn, ng\u01b0\u1eddi ch\u01a1i s\u1ebd t\u1ed1n 15.000vn\u0111 v\u00e0 nh\u1eadn \u0111\u01b0\u1ee3c 24 xu"});
                        state = 2;
                        subState = 0;
                    } else {
                    	// E.g. picking row 2 stores valueLabels[2], which napThe sends as the
                    	// value.
                    	selectedValue = valueLabels[index];
                    	if (dialog != null) dialog = null;
                        dialog = new Stage();
                        dialog.pairState = 2;
                        dialog.loadFromResource("/data/ui/card_recharge1.bin");
                        // Elements 0 to 2 are tables whose first cell labels each input row.
                        itemAt(0).cells[0] = "Ta\u0300i khoa\u0309n:";
                        itemAt(1).cells[0] = "M\u00e3 the\u0309:";
                        itemAt(2).cells[0] = "S\u1ed1 Seri:";
                        
                        // Field 3 is filled with the account name; napThe sends what the field
                        // holds then as the username.
                        fieldAt(3).setText(GameData.fieldValues[0], true);
                        
                        state = 1;
                        subState = 0;
                    }
                }
		    	
		    	// Cleared after every key, so a choice is acted on only once.
		    	menu.clearPendingAction();
	    	} else if (state == 1) {
	    		if (dialog == null) {
					state = 1;
					return;
				}
	
				if (subState == 0) {
					InputField[] _dialogComponent = new InputField[fieldCount];
	
					// Slots 0, 1 and 2 map to fields 3, 4 and 5 (account, card code, serial);
					// every key sets all three back to digitMode 1 before it is dispatched.
					for (int i = 0; i < _dialogComponent.length; ++i) {                                   
						_dialogComponent[i] = fieldAt((i + fieldCount));
						_dialogComponent[i].digitMode = 1;
					}
					
					dialog.dispatchKey(keyCode);
	
					// The card code is checked before the serial, so with both empty only the code
					// prompt shows; with both filled, the form is sent and the screen waits for
					// reply 470.
					if (keyCode == -6) { 
						if (_dialogComponent[1].text.equals("")) client.showMessage("M\u01a1\u0300i nh\u00e2\u0323p ma\u0303 the\u0309!");
						else if (_dialogComponent[2].text.equals("")) client.showMessage("M\u01a1\u0300i nh\u00e2\u0323p s\u00f4\u0301 seri!");
						else {
							String _value = selectedValue;
							String _code = _dialogComponent[1].text;
							String _serial = _dialogComponent[2].text;
							napThe(_value, _code, _serial);
						}
					} else if (keyCode == -7) {
						dialog.reset();
						dialog = null;
						state = 0;
						subState = 0;
					} else if (keyCode == Canvas.KEY_POUND && dialog.currentId == 2) {
						// Only while focus id is 2: 1 - digitMode flips slot 0 between 1 and 0;
						// sound pauses at 0 and resumes at 1.
						_dialogComponent[dialog.currentId - 2].digitMode = (byte) (1 - _dialogComponent[dialog.currentId - 2].digitMode);
						if (_dialogComponent[dialog.currentId - 2].digitMode == 0)
							ScreenManager.sound.pause();
						else
							ScreenManager.sound.resume();
					}
	
					if (dialog != null)
						dialog.clearActive();
				} else if (subState == 1) {
					// After either reply message, -7 closes the form and returns to the menu.
					if (keyCode == -7) {
						state = 0;
						subState = 0;
						dialog.reset();
						dialog = null;
				    }
				} else if (subState == 2) {
					if (keyCode == -7) {
						state = 0;
						subState = 0;
						dialog.reset();
						dialog = null;
				    }
				}
			} else if (state == 2) {
				if (subState == 0) {
	    			// Keys reach the notice first; -7 goes back to the menu but keeps the dialog,
	    			// which the next row choice replaces.
	    			if(dialog != null)
						dialog.dispatchKey(keyCode);
					if (keyCode == -6) // left soft key: send
			    		requestSMSConfig();
					else if (keyCode == -7) {
						state = 0;
			       		subState = 0;
			    	}
				} else if (subState == 1) {
					// After an error reply to 508, -7 returns to the notice rather than the menu.
					if (keyCode == -7) {
						state = 2;
			       		subState = 0;
				    }
				}
			}
		}
    }

    /**
     * Each case clears networkBusy, then reads its fields from client.reader in a fixed order;
     * other commands are ignored.
     */
    public final void handleReply(final int command) {
		byte result;
		switch (command) {
			// The reply is a count byte followed by that many label/code string pairs. A count of
			// zero or less leaves menu and the arrays unchanged; with no menu yet, one with only the
			// back row is shown, so that the screen can be left.
			case 497:
	    		LoginView.networkBusy = false;
	    		if((result = client.reader.readByte()) > 0) {
	    			valueLabels = new String[result];
	    			valueCodes = new String[result];
	    			for(int i = 0; i < valueLabels.length; i++) {
	    				valueLabels[i] = client.reader.readString();
	    				valueCodes[i] = client.reader.readString();
	    			} 
	    			
	    			// A later reply replaces both arrays and the menu.
	    			menu = new Menu(valueCodes);
	    			mode = -1;
	    			return;
	    		}
	    		if(menu == null)
	    			menu = new Menu(new String[0]);
	    		return;
			case 508:
	    		LoginView.networkBusy = false;
	    		// A result of 1 carries a number and text, sent as one SMS and reported by
	    		// SmsSender's status; any other result carries a message shown over the notice.
	    		if((result = client.reader.readByte()) == 1) {
					destination = client.reader.readString();
	    			payload = client.reader.readString();
	    			if(new SmsSender().sendMessage(destination, payload, 1) == 0)
	    				client.showMessage("Tin nh\u0103\u0301n \u0111a\u0303 g\u01b0\u0309i, xin ha\u0303y ki\u00ea\u0309m tra tin nh\u0103\u0301n tra\u0309 l\u01a1\u0300i sau \u0111o\u0301 ti\u00ea\u0301p tu\u0323c thao ta\u0301c");
					else
						client.showMessage("G\u01b0\u0309i tin nh\u0103\u0301n na\u0323p the\u0309 th\u00e2\u0301t ba\u0323i, ha\u0303y g\u01b0\u0309i la\u0323i");
	    		} else {
					message = client.reader.readString();
					state = 2;
					subState = 1;
	    		}
	    		break;
			case 470:
				LoginView.networkBusy = false;
				// Either way the form shows the reply message: subState 1 for a result of 1,
				// otherwise 2.
				if((result = client.reader.readByte()) == 1) {
					state = 1;
					subState = 1;
					message = client.reader.readString();
				} else {
					state = 1;
					subState = 2;
					message = client.reader.readString();
				}
				return;
		}
    }
    
    public final boolean requestMenu() {
    	// The request body is empty; the return value is what connection.send reports.
    	LoginView.networkBusy = true;
    	
    	client.writer.reset();
    	return client.connection.send(497, client.writer.toBytes());
    }
    
    private void requestSMSConfig() {
    	LoginView.networkBusy = true;
    	
    	client.writer.reset();
    	// Unlike requestMenu, the send result is dropped.
    	client.connection.send(508, client.writer.toBytes());
    }
    
    private void napThe(final String _value, final String _code, final String _serial) {
    	LoginView.networkBusy = true;
    	
    	client.writer.reset();
    	// The fields go out as value, code, account, serial; the account is taken from field 3,
    	// not from a parameter.
    	client.writer.writeString(_value); // type
    	client.writer.writeString(_code); // code
    	client.writer.writeString(fieldAt(3).text); // username
    	client.writer.writeString(_serial); // serial
    	client.connection.send(470, client.writer.toBytes());
    }
    
    public final void reset() {
    	// Goes back to the menu without touching subState or dialog.
    	state = 0;
    	mode = -1;
    }
    
	/**
	 * Both helpers cast dialog elements by id, so the dialog must be loaded first.
	 */
	private InputField fieldAt(final int index) {
		return ((InputField) dialog.getElement((byte) index));
	}
	
	private ColumnTable itemAt(final int index) {
		return ((ColumnTable) dialog.getElement((byte) index));
	}

	public final void release() {
		if(dialog != null) dialog.reset();
		// Most methods use client, so none of them may run after release.
		client = null;
	}
}
