/*
 * Holds one screen of UI elements read from a binary layout, either a resource or a caller's
 * stream, and keyed by element id. The layout header gives the clip rectangle, the initial focus
 * id and the content and scroll heights. After the elements are read, focus is set on the initial
 * id. Arrow keys move focus along each element's links and shift scrollOffset so that the focused
 * element's bottom stays inside the clip area. dispatchKey sends keys to the focused element and,
 * using pairState (built from TextButton states), picks focusSlot and activeElement. paint draws
 * every element, draws a flashing focused SpriteButton last, and adds a scroll bar when the
 * content is taller than the clip area.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Stage {

	/**
	 * Counts painted frames and wraps to 0 after 0xffffff.
	 */
	public int frameCounter = 0;
	public byte currentId;
	/**
	 * Pixels the content is shifted up, passed to each element's paint.
	 */
	public short scrollOffset;
	short left;
	short top;
	short clipWidth;
	short clipHeight;
	short contentHeight;
	private short viewTop;
	/**
	 * -1 when no TextButton has been seen, 0 or 1 when only buttons of that state were seen, and 2
	 * when both were seen.
	 */
	byte pairState = -1;
	/**
	 * -1 until dispatchKey matches a key for pairState, then 0 or 1.
	 */
	byte focusSlot = -1;
	/**
	 * -1000 means no key is pending.
	 */
	int pendingAction = -1000;
	/**
	 * Keyed by String.valueOf(id). A repeated id replaces the element loaded earlier.
	 */
	Hashtable elements = new Hashtable();
	Bounds activeElement = null;
	private short anchorX;
	private short anchorY;

	/**
	 * Keys -1 to -4 follow the up, down, left and right links, and a link of -1 keeps focus in
	 * place. If focus stays put, the key is stored in pendingAction. fromId must name a loaded
	 * element.
	 */
	public final void moveFocus(byte fromId, int key) 
	{
		// Cleared first, so a key from an earlier call is never left pending.
		this.pendingAction = -1000;
		
		Bounds curElement = this.getElement(fromId);
		
		if (key == -1) 
		{
			if (curElement.linkUp != -1) 
			{
				this.currentId = curElement.linkUp;
			}
		} 
		else if (key == -2) 
		{
			if (curElement.linkDown != -1) 
			{
				this.currentId = curElement.linkDown;
			}
		} 
		else if (key == -3) 
		{
			if (curElement.linkLeft != -1) 
			{
				this.currentId = curElement.linkLeft;
			}
		} 
		else if (key == -4) 
		{
			if (curElement.linkRight != -1) 
			{
				this.currentId = curElement.linkRight;
			}
		}

		// currentId only changes when a link is followed, so, when fromId is the focused id,
		// equality means focus did not move.
		if (this.currentId == fromId) 
		{
			this.pendingAction = key;
		} 
		else 
		{
			Bounds targetElement = this.getElement(this.currentId);
			
			// Moving between two kind-10 elements clears the highlight of the one being left.
			if ((curElement.kind == 10) && (targetElement.kind == 10)) 
			{
				((ListEntry) curElement).highlighted = false;
			}

			curElement.setActive(false);
			
			targetElement.setActive(true);
			
			// Unlike setFocus, this does not update activeElement.
			this.updateScroll((short) (targetElement.y + targetElement.height));
		}
	}

	public final void setFocus(byte targetId) 
	{
		// With no focus (-1) nothing changes, so this cannot set focus from an empty state.
		if (this.currentId == -1) 
		{
			return;
		}
		
		this.pendingAction = -1000;
		
		Bounds prev = this.getElement(this.currentId);
		
		if (prev == null) 
		{
			return;
		}
		
		prev.setActive(false);
		
		// targetId must name a loaded element, because getElement is used on it without a null
		// check here and below.
		if ((this.currentId != targetId) && (prev.kind == 10) && (this.getElement(targetId).kind == 10)) 
		{
			((ListEntry) prev).highlighted = false;
		}
		
		this.currentId = targetId;
		Bounds next = this.getElement(targetId);
		
		next.setActive(true);
		
		this.activeElement = next;
		
		this.updateScroll((short) (next.y + next.height));
	}

	/**
	 * bottom is the bottom edge of the focused element. For example, with top 40 and clipHeight
	 * 200, bottom 300 gives scrollOffset 60 and bottom 220 gives 0. viewTop keeps bottom minus top
	 * for the scroll bar.
	 */
	private void updateScroll(short bottom) 
	{
	
		if ((bottom - (this.top + this.clipHeight)) > 0) 
		{
			this.scrollOffset = (short) (bottom - (this.top + this.clipHeight));
		} 
		else 
		{
			this.scrollOffset = 0;
		}
		
		this.viewTop = (short) (bottom - this.top);
	}

	public final Bounds getActiveElement() 
	{
		return this.activeElement;
	}

	public final void clearActive() 
	{
		// Also clearing focusSlot keeps dispatchKey from setting activeElement again until a
		// matching key arrives.
		this.activeElement = null;
		this.focusSlot = -1;
	}

	public final void dispatchKey(int key) 
	{
		Bounds elem = null;
		
		// The focused element handles the key first. A focus id with no loaded element stops here,
		// before the pairState check.
		if (this.currentId != -1) 
		{
			elem = this.getElement(this.currentId);
			
			if (elem == null) 
			{
				return;
			}
			
			elem.handleKey(key);
		}
		
		// For example, with pairState 2, key -6 picks slot 0 and key -7 picks slot 1. Key -5 picks
		// slot 0, because it is checked first.
		switch (this.pairState) 
		{
			case 0:
				if (key == -5 || key == -6) 
				{
					this.focusSlot = 0;
				}
				break;
			case 1:
				if (key == -5 || key == -7)
					this.focusSlot = 1;
				break;
			case 2:
				if (key == -5 || key == -6)
					this.focusSlot = 0;
				else if (key == -7)
					this.focusSlot = 1;
				break;
		}
		
		// focusSlot stays set after a match, so every later key sets activeElement to the focused
		// element, which is null when currentId is -1.
		if (this.focusSlot != -1) 
		{
			this.activeElement = elem;
		}
		
	}

	public final void paint(Graphics g) 
	{
		if (this.frameCounter < 0xffffff) 
		{
			this.frameCounter++;
		} 
		else 
		{
			this.frameCounter = 0;
		}
		
		// The clip is only narrowed while scrolled and is set back to the full 240x320 area at the
		// end.
		if (this.scrollOffset > 0) 
		{
			g.setClip(this.left, this.top, this.clipWidth, this.clipHeight);
		}
		
		java.util.Enumeration enumeration = elements.elements();
		
		while (enumeration.hasMoreElements()) 
		{
			Bounds element;
			
			// Flashing SpriteButtons are skipped here, so only the focused one is drawn, and it is
			// drawn after all the others.
			if (((element = (Bounds) enumeration.nextElement()).kind == 7) && ((SpriteButton) element).flashing) 
			{
				continue;
			}
			
			element.paint(g, this.scrollOffset);
		}
		
		if (this.currentId != -1) 
		{
			Bounds curElement;
			
			if (((curElement = this.getElement(this.currentId)) != null) && (curElement.kind == 7) && ((SpriteButton) curElement).flashing) 
			{
				curElement.paint(g, this.scrollOffset);
			}
		}

		int totalHeight 	= this.contentHeight;
		int viewHeight 		= this.clipHeight;
		int scrollY 		= this.viewTop;
		int scrollBarX 		= this.left + this.clipWidth - 3;
		int scrollBarY 		= this.top;
		int scrollBarHeight = this.clipHeight;
		
		// clipHeight must not be zero here, since it divides below.
		if (totalHeight > viewHeight) 
		{
			g.setColor(0x7a654a);
			g.drawRect(scrollBarX - 4, scrollBarY, 4, scrollBarHeight);
			g.setColor(0xf9df00);
			
			// For example, contentHeight 500 and clipHeight 200 give 500/200=2 plus 1 is 3, and
			// remainder 100 adds one, giving 4 segments and a thumb of 50.
			int segmentCount = (totalHeight / viewHeight) + 1;
			
			if ((totalHeight % viewHeight) > 0) 
			{
				segmentCount++;
			}
			
			int thumbHeight = viewHeight / segmentCount;
			
			// With viewTop 450 in that example, segmentIndex is 2 and the thumb top is top + 100 +
			// (50/4=12), that is top + 112. A viewTop up to clipHeight keeps the thumb at the top.
			if (scrollY > viewHeight) 
			{
				int segmentIndex = scrollY / viewHeight;
				
				// When viewTop equals contentHeight the thumb is pinned to the bottom of the bar.
				if (scrollY == totalHeight) 
				{
					g.fillRect(scrollBarX - 3, (scrollBarY + scrollBarHeight) - thumbHeight, 2, thumbHeight);
				} 
				else
				{
					g.fillRect(scrollBarX - 3, scrollBarY + (segmentIndex * thumbHeight) + (((scrollY % viewHeight) / segmentCount)), 2, thumbHeight);
				}
			} 
			else 
			{
				g.fillRect(scrollBarX - 3, scrollBarY, 2, thumbHeight);
			}
		}	
		
		if (this.scrollOffset > 0) 
		{
			g.setClip(0, 0, 240, 320);
		}
	}

	public final void loadFromResource(String resourcePath) {
	
		this.anchorX = (short) 0;
		this.anchorY = (short) 0;
		DataInputStream dis = null;
		
		try 
		{
			// A missing resource makes the first read throw. The catch prints it, and any fields
			// read before the failure keep their new values.
			dis = new DataInputStream(this.getClass().getResourceAsStream(resourcePath));
			
			this.left = dis.readShort();
			this.top = dis.readShort();
			this.clipWidth = dis.readShort();
			this.clipHeight = dis.readShort();
			this.currentId = dis.readByte();
			
			// The header is four shorts, the initial focus byte, a skipped byte, then
			// contentHeight and viewTop, followed by the elements.
			dis.readByte(); // skip unknown
			
			this.contentHeight = dis.readShort();
			this.viewTop = dis.readShort();
			
			// Elements are added to the existing table. Call reset first to clear an earlier
			// layout.
			this.readElements(dis);
			
			// Elements are read before focus is set, so the lookup in setFocus can find the
			// element.
			if (this.currentId != -1) 
			{
				this.setFocus(this.currentId);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally 
		{
			try 
			{
				if (dis != null) 
				{
					dis.close();
				}
			} 
			catch (IOException e) 
			{
			}
		}
		
	}

	/**
	 * Reads the same header as loadFromResource but leaves the caller's stream open.
	 */
	public final void loadFromStream(DataInputStream stream) 
	{	
		this.anchorX 	= 0;
		this.anchorY 	= 0;
		
		try 
		{
			this.left 			= stream.readShort();
			this.top 			= stream.readShort();
			this.clipWidth 		= stream.readShort();
			this.clipHeight 	= stream.readShort();
			this.currentId 		= stream.readByte();
			
			stream.readByte(); // skip unknown
			
			this.contentHeight 	= stream.readShort();
			this.viewTop 		= stream.readShort();
			
			this.readElements(stream);
			
			if (this.currentId != -1) 
			{
				this.setFocus(this.currentId);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private void readElements(DataInputStream dis) throws IOException 
	{
		// A signed byte, so a count byte above 127 reads as negative and no elements are loaded.
		byte count = dis.readByte();
		
		for(int i = 0; i < count; ++i) 
		{
			byte type = dis.readByte();
		
			// Each element reads its own fields. An unlisted type tag reads nothing more, so the
			// bytes after it are read as the next tag.
			if (type == 1) 
			{
				TextLabel label = new TextLabel(this);
				
				label.load(dis);
				
				this.elements.put(String.valueOf(label.id), label);
			} 
			else if (type == 9) 
			{
				ItemList itemList = new ItemList(this);
				
				itemList.load(dis);
				
				this.elements.put(String.valueOf(itemList.id), itemList);
			} 
			else if (type == 11) 
			{
				TextButton sw = new TextButton(this);
				
				sw.load(dis);
				
				this.elements.put(String.valueOf(sw.id), sw);
				
				// For example, a state-0 button and then a state-1 button move pairState from -1
				// to 0 to 2. Other states leave it unchanged.
				if (sw.state == 0) 
				{
					if (this.pairState == -1) 
					{
						this.pairState = 0;
					} 
					else if (this.pairState == 1) 
					{
						this.pairState = 2;
					}
				} 
				else if (sw.state == 1) 
				{
					if (this.pairState == -1) 
					{
						this.pairState = 1;
					} 
					else if (this.pairState == 0) 
					{
						this.pairState = 2;
					}
				}
			} 
			else if (type == 7) 
			{
				SpriteButton spriteButton = new SpriteButton(this);
				
				spriteButton.load(dis);
				
				this.elements.put(String.valueOf(spriteButton.id), spriteButton);
			} 
			else if (type == 4) 
			{
				SpriteEntity sprite = new SpriteEntity(this);
				
				sprite.load(dis);
				
				this.elements.put(String.valueOf(sprite.id), sprite);
			} 
			else if (type == 2) 
			{
				InputField input = new InputField(this);
				
				input.load(dis);
				
				this.elements.put(String.valueOf(input.id), input);
			} 
			else if (type == 8) 
			{
				RowTable rowTable = new RowTable(this);
				
				rowTable.load(dis);
				
				this.elements.put(String.valueOf(rowTable.id), rowTable);
			} 
			else if (type == 6) 
			{
				FrameBox frame = new FrameBox(this);
				
				frame.load(dis);
				
				this.elements.put(String.valueOf(frame.id), frame);
			} 
			else if (type == 10) 
			{
				// Each kind-10 entry is built with its own new nested Stage.
				ListEntry list = new ListEntry(this, new Stage());
				
				list.load(dis);
				
				this.elements.put(String.valueOf(list.id), list);
			} 
			else if (type == 3) 
			{
				TextBox textBox = new TextBox(this);
				
				textBox.load(dis);
				
				this.elements.put(String.valueOf(textBox.id), textBox);
			} 
			else if (type == 5) 
			{
				ColumnTable table = new ColumnTable(this);
				
				table.load(dis);
				
				this.elements.put(String.valueOf(table.id), table);
			} 
			else if (type == 12) 
			{
				ItemGrid invGrid = new ItemGrid(this);
				
				invGrid.load(dis);
				
				this.elements.put(String.valueOf(invGrid.id), invGrid);
			}
		}
		
	}

	public final void unfocusCurrent() 
	{
		
		Bounds element;
		
		if ((element = this.getElement(this.currentId)) != null) 
		{
			element.setActive(false);
		}
		
		// Focus goes to id 0, not -1, so later key handling looks up element 0.
		this.currentId = 0;
		
	}

	/**
	 * Disposes every element before clearing the table. focusSlot and pairState are reset, but
	 * currentId is left as it was.
	 */
	public final void reset() 
	{
		Enumeration enumeration = elements.elements();
		
		while (enumeration.hasMoreElements()) 
		{
			Bounds elem = (Bounds) enumeration.nextElement();
			
			elem.dispose();
		}
	
		this.elements.clear();
		this.focusSlot = -1;
		this.pairState = -1;
	}

	public final Bounds getElement(byte id) 
	{
		// The id is looked up as its decimal string. An unknown id gives null.
		return (Bounds) this.elements.get(String.valueOf(id));
	}
	
}
