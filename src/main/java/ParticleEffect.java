/*
 * Animates falling, swaying particles as two overlapping showers drawn from a loaded TileSet.
 * loadSprite fetches the sprite, setup sizes the particle arrays and scatters the first shower,
 * and each render call draws every live particle, moves it down 2 pixels and steps its sway index.
 * Each shower lives 250 renders. At its halfway point the other shower is rescattered while
 * curCycle is below numCycles, so the showers overlap by half. Once curCycle reaches numCycles the
 * effect turns inactive, and render draws nothing until setup runs again.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class ParticleEffect {
    private byte state = 0;
    private TileSet sprite = null;

	// each particle has: x, y, idx, frame

	private Random random = new Random();
	private byte numCycles = 0, curCycle = 0; // number of showers: duration / 125
	private int pCount;

	/**
	 * Particle data of the first shower: position, an index into offsetTable, and a frame value
	 * that render updates and passes to drawFrame.
	 */
	private int[] x;
	private int[] y;
	private int[] idx;
	private byte[] frames;

	/**
	 * Same layout for the second shower; these arrays are allocated only when numCycles > 0.
	 */
	private int[] x2;
	private int[] y2;
	private int[] idx2;
	private byte[] frames2;

	/**
	 * Renders left for each shower, counting down from 250; 125 is the halfway mark that starts
	 * the other shower.
	 */
	private short mCounter = 250;
	private short mCounter2 = 250;

	/**
	 * Index 0 marks the first shower as live, index 1 the second.
	 */
	private boolean mStatus[] = new boolean[2];
	private boolean active = true;

	// horizontal sway applied to each particle, indexed by idx
	private byte[] offsetTable = new byte[] { -21, -19, -17, -15, -13,
		-11, -9, -7, -5, -3, -1, 0, 1, 3, 5, 7, 9, 11, 13, 15, 17, 19,
		21, 21, 19, 17, 15, 13, 11, 9, 7, 5, 3, 1, 0, -1, -3, -5, -7,
		-9, -11, -13, -15, -17, -19, -21, };

	/**
	 * The table has 46 entries, so idx modulo 46 walks one full sway from -21 to 21 and back.
	 */
	private int offsetTableLen = offsetTable.length;

    /**
     * Loads only while state is 0 and no sprite is held yet, so repeated calls keep the first
     * sprite.
     */
    public final void loadSprite(byte effectsType, int effectsID) {
        if (state == 0 && sprite == null) {
            sprite = (TileSet) CacheRegistry.load(effectsType, String.valueOf(effectsID), false);
        }
    }

	public final void setup(int particleCount, int duration, boolean bNegative) {
		pCount = particleCount;
		// Each cycle stands for 125 units of duration, so duration = 1000 gives 8. A duration below 125 gives 0, and
		// the first render then ends the effect.
		numCycles = (byte) (duration / 125);
		curCycle = 0;

		x = new int[pCount];
		y = new int[pCount];
		idx = new int[pCount];
		frames = new byte[pCount];

		// The second shower can only be started at a halfway mark while curCycle < numCycles, so
		// with 0 cycles these arrays are never touched.
		if (numCycles > 0) {
			x2 = new int[pCount];
			y2 = new int[pCount];
			idx2 = new int[pCount];
			frames2 = new byte[pCount];
		}

		scatter();
		active = true;
	}

	private void scatter() {
		mStatus[0] = true;
		mCounter = 250;

		for (int i = 0; i < pCount; i++) {
			// Remainders of nextInt can be negative, so x falls in -19..219, y in -219..39, idx in
			// 0..249 and the starting frame in 0..3.
			x[i] = 100 + random.nextInt() % 120;
			y[i] = -90 + random.nextInt() % 130;
			idx[i] = ScreenUtils.absolute(random.nextInt() % mCounter);
			frames[i] = (byte) (ScreenUtils
					.absolute(random.nextInt() % 4));
		}
	}

    /**
     * Muestra el ParticleEffect por la pantalla del juego.
     */
	public final void render(Graphics graphics) {

		// Nothing is drawn unless state is 0, the sprite exists and is loaded, and the effect is
		// still active.
		if ((state != 0) || (sprite == null)) {
		    return;
		}

		if ((sprite == null) || (!sprite.isLoaded())) {
		    return;
		}
		
		if (!active) {
		    return;
		}
		
		for (int i = 0; i < pCount; i++) {

			if (mStatus[0]) {

				// Particles with frame value 0 always use tile 0; the others switch between tiles
				// 1 and 2 every two renders of this shower's counter.
				if (frames[i] == 0) {
					sprite.drawFrame(graphics, 0, x[i]
							+ offsetTable[idx[i] % offsetTableLen], y[i],
							frames[i]);
				} else {
					if ((mCounter % 4) < 2) {
						sprite.drawFrame(graphics, 1, x[i]
								+ offsetTable[idx[i] % offsetTableLen],
								y[i], frames[i]);
					} else {
						sprite.drawFrame(graphics, 2, x[i]
								+ offsetTable[idx[i] % offsetTableLen],
								y[i], frames[i]);
					}
					// Steps the frame value 1->3->1 or 2->4->2, so a nonzero value never returns
					// to 0.
					frames[i] = (byte) (1 + (frames[i] + 1) % 4);
				}

				y[i] += 2;
				idx[i] = (short) ScreenUtils.absolute(idx[i] + 1);
			}

			if (mStatus[1]) {
				if (frames2[i] == 0) {
					sprite.drawFrame(graphics, 0, x2[i]
							+ offsetTable[idx2[i] % offsetTableLen], y2[i],
							frames2[i]);
				} else {
					if ((mCounter2 % 4) < 2) {
						sprite.drawFrame(graphics, 1, x2[i]
								+ offsetTable[idx2[i] % offsetTableLen],
								y2[i], frames2[i]);
					} else {
						sprite.drawFrame(graphics, 2, x2[i]
								+ offsetTable[idx2[i] % offsetTableLen],
								y2[i], frames2[i]);
					}
					frames2[i] = (byte) (1 + (frames2[i] + 1) % 4);
				}
				y2[i] += 2;
				idx2[i] = (short) ScreenUtils.absolute(idx2[i] + 1);
			}
		}

		// if time gone
		if (mStatus[0]) {
			mCounter--;
			if (mCounter <= 0) {
				curCycle++;
				mStatus[0] = false;
			} else if (mCounter == 125) {
				// At the halfway mark the second shower is scattered; its idx values use the
				// current counter of 125, so they fall in 0..124.
				if (curCycle < numCycles) {
					// next shower needed
					mStatus[1] = true;
					mCounter2 = 250;
					for (int i = 0; i < pCount; i++) {
						x2[i] = 100 + random.nextInt() % 120;
						y2[i] = -90 + random.nextInt() % 130;
						idx2[i] = ScreenUtils.absolute(random.nextInt()
								% mCounter);
						frames2[i] = (byte) (ScreenUtils
								.absolute(random.nextInt() % 4));
					}
					curCycle++;
				}
			}
		}

		if (mStatus[1]) {
			mCounter2--;
			if (mCounter2 <= 0) // time gone!
			{
				curCycle++;
				mStatus[1] = false;
			} else if ((mCounter2 == 125) && (curCycle < numCycles)) {
				// next shower needed
				scatter();
				curCycle++;
			}
		}
		// curCycle grows both when a shower starts and when one ends; with numCycles = 1, starting
		// the second shower already reaches it, so the effect stops at that same render.
		if (curCycle >= numCycles) {
			active = false;
			mStatus[1] = mStatus[0] = false;
        }
	}

	public final void setState(byte state) {
	    this.state = state;
	}
}
